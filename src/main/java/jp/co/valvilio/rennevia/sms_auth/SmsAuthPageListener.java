package jp.co.valvilio.rennevia.sms_auth;

/**
 * What the SMS auth pages report to their activity.
 */
interface SmsAuthPageListener {
    void onPhoneSubmitted(String number);

    void onCodeSubmitted(String pin);

    /** Enter another phone number. */
    void onNextRequested();

    /** Go to code entry with a code already received. */
    void onRetryRequested();

    /** Check the status again. */
    void onResendRequested();

    /** Open the help page. */
    void onBackRequested();
}
