package jp.co.valvilio.rennevia.sms_auth;

import android.util.Log;

import com.android.volley.VolleyError;

/**
 * Holds the SMS auth client the screens use (smsAuthClient, set when the SDK is configured) and logs the
 * SMS auth calls that fail.
 */
public final class ErrorReporter {

    public static volatile SmsAuthApiClient smsAuthClient;

    public static final ErrorReporter INSTANCE = new ErrorReporter();

    private final Reporter reporter = new Reporter();

    public Reporter getReporter() {
        return reporter;
    }

    public static final class Reporter {
        /** A reply whose result status is not SUCCESS. */
        public void report(String url, String resultStatus) {
            Log.w("SmsAuth", url + " -> " + resultStatus);
        }

        public void report(String url, VolleyError error) {
            Log.w("SmsAuth", url + " failed", error);
        }
    }
}
