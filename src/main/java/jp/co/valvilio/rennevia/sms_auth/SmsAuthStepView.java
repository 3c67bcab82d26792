package jp.co.valvilio.rennevia.sms_auth;

/**
 * A screen that shows the SMS auth steps: phone number, code, completion.
 */
interface SmsAuthStepView {
}
