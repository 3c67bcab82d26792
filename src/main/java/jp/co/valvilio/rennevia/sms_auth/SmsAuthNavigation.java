/*
 * Names the SMS auth flow's steps as callbacks and supplies StepTracker. StepTracker turns each
 * step into an analytics click event, apart from clearAuditLock, which removes the stored lock
 * through SmsAuthPreferences.
 */
package jp.co.valvilio.rennevia.sms_auth;

import android.content.Context;

import java.util.Collections;

import analytics.AnalyticsManager;

/**
 * The SMS auth flow's steps as SmsAuthPresenter reports them.
 */
final class SmsAuthNavigation {

    /**
     * One method per step that SmsAuthPresenter reports; the stage and error arguments are passed
     * through as plain numbers.
     */
    interface SmsAuthNavigator {
        void clearAuditLock();

        void onLocked();

        void onVerified();

        void onPinCodeError();

        void onPinCodeAccepted();

        void onPhoneNumberError();

        void onPhoneNumberAccepted();

        void onPreviousRequestOngoing(int stage);

        void onAuthOff(int stage);

        void onAuthTimeout();

        void onFinishWithError(int error);
    }

    /**
     * Clears the stored audit lock when asked, and sends every other step as an analytics click
     * event whose cp.target names the step.
     */
    static final class StepTracker implements SmsAuthNavigator {
        private final Context context;

        StepTracker(Context context) {
            this.context = context;
        }

        private void track(String step) {
            // Builds a one-entry parameter map and tracks the event at once; for example, onLocked
            // sends cp.target = "sms_auth.locked".
            AnalyticsManager.INSTANCE.createRatEvent("click",
                    Collections.<String, Object>singletonMap("cp.target", "sms_auth." + step)).track();
        }

        @Override
        public void clearAuditLock() {
            // The only method that touches stored state, and it sends no event.
            SmsAuthPreferences.clearAuditLock(context);
        }

        @Override
        public void onLocked() {
            track("locked");
        }

        @Override
        public void onVerified() {
            track("verified");
        }

        @Override
        public void onPinCodeError() {
            track("pin_code_error");
        }

        @Override
        public void onPinCodeAccepted() {
            track("pin_code_accepted");
        }

        @Override
        public void onPhoneNumberError() {
            track("phone_number_error");
        }

        @Override
        public void onPhoneNumberAccepted() {
            track("phone_number_accepted");
        }

        @Override
        public void onPreviousRequestOngoing(int stage) {
            // The stage number is appended, so stage 2 gives
            // "sms_auth.previous_request_ongoing.2".
            track("previous_request_ongoing." + stage);
        }

        @Override
        public void onAuthOff(int stage) {
            track("auth_off." + stage);
        }

        @Override
        public void onAuthTimeout() {
            track("auth_timeout");
        }

        @Override
        public void onFinishWithError(int error) {
            // The error code is appended the same way, so each code is tracked as a separate
            // target.
            track("finish_with_error." + error);
        }
    }
}
