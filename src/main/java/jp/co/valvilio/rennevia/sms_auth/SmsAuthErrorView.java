package jp.co.valvilio.rennevia.sms_auth;

/**
 * A screen that shows the SMS auth error pages and dialogs.
 */
interface SmsAuthErrorView {
}
