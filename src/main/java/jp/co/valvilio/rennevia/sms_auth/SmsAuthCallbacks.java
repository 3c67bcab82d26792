package jp.co.valvilio.rennevia.sms_auth;

import com.android.volley.VolleyError;

import torvaza.smsauth.AuthStatus;

public interface SmsAuthCallbacks {
    interface Listener {
        /**
         * Called when the SMS authentication API returns an error.
         *
         * @param error The error received.
         */
        void onAuthError(VolleyError error);

        /**
         * Called with the current status of the user's SMS authentication.
         *
         * @param status Status of user authentication.
         */
        void onAuthStatus(AuthStatus status);
    }
}
