/*
 * Immutable settings for SMS auth requests, created only through Builder. The builder collects the
 * values. build rejects a missing domain, app ID, app key or device ID before the private
 * constructor copies every field across.
 */
package jp.co.valvilio.rennevia.sms_auth;

class SmsAuthConfig {
    private final String domain;
    private final String token;
    private final String appId;
    /**
     * Whatever int Builder.setMethod received, or 0 if it was never set.
     */
    private final int method;
    private final String appKey;
    private final String deviceId;
    private final String appVersion;

    private SmsAuthConfig(Builder builder) {
        domain = builder.domain;
        token = builder.token;
        appId = builder.appId;
        method = builder.method;
        appKey = builder.appKey;
        deviceId = builder.deviceId;
        appVersion = builder.appVersion;
    }

    String getToken() {
        return token;
    }

    String getAppId() {
        return appId;
    }

    String getAppKey() {
        return appKey;
    }

    int getMethod() {
        return method;
    }

    String getDeviceId() {
        return deviceId;
    }

    String getDomain() {
        return domain;
    }

    String getAppVersion() {
        return appVersion;
    }

    static class Builder {
        private String domain = null;
        private String token = null;
        private String appId = null;
        /**
         * Unset means 0, the int default; build does not check it.
         */
        private int method;
        private String appKey = null;
        private String deviceId;
        private String appVersion;

        Builder setDomain(String _domain) { domain = _domain; return this; }

        Builder setToken(String _token) { token = _token; return this; }

        Builder setAppId(String _appId) {
            appId = _appId;
            return this;
        }

        Builder setMethod(int mode) {
            method = mode;
            return this;
        }

        Builder setAppKey(String _appKey) {
            appKey = _appKey;
            return this;
        }

        Builder setAppVersion(String _appVersion) {
            appVersion = _appVersion;
            return this;
        }

        Builder setDeviceId(String _deviceId) {
            deviceId = _deviceId;
            return this;
        }

        /**
         * The checks run in order, so only the first missing value is reported. For example, a
         * builder with a domain and an app ID but neither an app key nor a device ID throws App
         * Key not set. Token and app version may stay null.
         */
        SmsAuthConfig build() {
            if (domain == null)
                throw new IllegalArgumentException("Domain not set");
            if (appId == null)
                throw new IllegalArgumentException("App ID not set");
            if (appKey == null)
                throw new IllegalArgumentException("App Key not set");
            if (deviceId == null)
                throw new IllegalArgumentException("Device ID not set");

            return new SmsAuthConfig(this);
        }
    }
}
