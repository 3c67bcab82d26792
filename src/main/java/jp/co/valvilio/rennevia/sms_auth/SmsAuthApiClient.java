package jp.co.valvilio.rennevia.sms_auth;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.RequestQueue;

/**
 * Sends the SMS auth status check, code request and code verification on the SDK's queue, which
 * adds the signed-in user's token.
 */
public class SmsAuthApiClient implements SmsAuthCallbacks {

    /** SmsAuthConfig's method when the screens authenticate the user (rather than only check). */
    static final int MODE_AUTHENTICATE = 1;

    private final SmsAuthConfig config;
    private final RequestQueue queue;
    private final String supportUrl;

    private SmsAuthApiClient(SmsAuthConfig config, RequestQueue queue, String supportUrl) {
        this.config = config;
        this.queue = queue;
        this.supportUrl = supportUrl;
    }

    /**
     * supportUrl is the page the locked-account screen opens.
     */
    public static SmsAuthApiClient create(Context context, RequestQueue queue, String domain,
                                          String appId, String appKey, String supportUrl) {
        String appVersion;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            appVersion = "";
        }
        SmsAuthConfig config = new SmsAuthConfig.Builder()
                .setDomain(domain)
                .setAppId(appId)
                .setAppKey(appKey)
                .setAppVersion(appVersion)
                .setMethod(MODE_AUTHENTICATE)
                .setDeviceId(SmsAuthPreferences.getOrCreateDeviceId(context))
                .build();
        return new SmsAuthApiClient(config, queue, supportUrl);
    }

    /**
     * The support page for a locked account (SmsAuthActivity opens it as a URL).
     */
    public String getSupportUrl() {
        return supportUrl;
    }

    public boolean isAuthenticateMode() {
        return config.getMethod() == MODE_AUTHENTICATE;
    }

    public void checkAuthStatus(Listener listener) {
        new CheckSmsAuthStatusRequest(config, listener::onAuthStatus, listener::onAuthError).queue(queue);
    }

    public void requestAuthCode(String phoneNumber, Listener listener) {
        new RequestSmsAuthCodeRequest(config, listener::onAuthStatus, listener::onAuthError, phoneNumber).queue(queue);
    }

    public void verifyAuthCode(String pinCode, Listener listener) {
        new VerifySmsAuthCodeRequest(config, listener::onAuthStatus, listener::onAuthError, pinCode).queue(queue);
    }
}
