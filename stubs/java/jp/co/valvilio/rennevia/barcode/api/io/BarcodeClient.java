// Stand-in for the barcode API client (its source is not in the project): POST requests for a
// one-time barcode number, the device's compatibility and the newsletter sign-up, on the given
// domain. They carry the app's credentials and, as token requests, the signed-in user's token.
package jp.co.valvilio.rennevia.barcode.api.io;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;

import jp.co.valvilio.api.core.a_2;
import jp.co.valvilio.api.core.b_2;
import jp.co.valvilio.rennevia.barcode.api.model.CompatibilityResponse;
import jp.co.valvilio.rennevia.barcode.api.model.MailMagazineResponse;
import jp.co.valvilio.rennevia.barcode.api.model.OTBNumberInfo;

/**
 * A builder gathers the gateway domain, app credentials, app version, installation id and an
 * optional access token, and build picks a fixed staging or production host when no domain was
 * set. Each request method wraps one endpoint path in a Call that copies those settings into POST
 * body parameters. The builder itself is kept, so setters called after build still reach calls
 * made later. Gson turns each response body into the requested model, and the token is sent as an
 * "OAuth2" Authorization header.
 */
public final class BarcodeClient {

    public static final class Builder {
        private boolean staging;
        private String domain;
        private String accessToken;
        private String appId;
        private String appKey;
        private String clientType;
        private int appVersion;
        private String appInstallationId;

        public Builder staging(boolean staging) {
            this.staging = staging;
            return this;
        }

        public Builder domain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder appKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public Builder clientType(String clientType) {
            this.clientType = clientType;
            return this;
        }

        public Builder appVersion(int appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder appInstallationId(String appInstallationId) {
            this.appInstallationId = appInstallationId;
            return this;
        }

        /** Without a domain, the gateway of the chosen environment is used. */
        public BarcodeClient build() {
            if (domain == null) {
                domain = staging ? "https://staging-gateway.example" : "https://gateway.example";
            }
            return new BarcodeClient(this);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    private final Builder settings;

    private BarcodeClient(Builder settings) {
        this.settings = settings;
    }

    public a_2<OTBNumberInfo> getBarcodeNumber(Response.Listener<OTBNumberInfo> listener,
                                               Response.ErrorListener errorListener) {
        return new Call<>(OTBNumberInfo.class, "/engine/api/Barcode/GetOTBNumber", listener, errorListener);
    }

    /** Sends the device model, Android version and screen size in pixels. */
    public a_2<CompatibilityResponse> getCompatibility(Context context,
                                                       Response.Listener<CompatibilityResponse> listener,
                                                       Response.ErrorListener errorListener) {
        Call<CompatibilityResponse> call = new Call<>(CompatibilityResponse.class,
                "/engine/api/Barcode/CheckCompatibility", listener, errorListener);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        call.setBodyParam("model", Build.MODEL);
        call.setBodyParam("os_version", Build.VERSION.RELEASE);
        call.setBodyParam("screen", metrics.widthPixels + "x" + metrics.heightPixels);
        return call;
    }

    public a_2<MailMagazineResponse> getMailMagazine(Response.Listener<MailMagazineResponse> listener,
                                                     Response.ErrorListener errorListener) {
        return new Call<>(MailMagazineResponse.class, "/engine/api/Barcode/RegisterMailMagazine",
                listener, errorListener);
    }

    private final class Call<T> extends a_2<T> implements b_2 {
        private final Class<T> type;

        Call(Class<T> type, String path, Response.Listener<T> listener, Response.ErrorListener errorListener) {
            super(listener, errorListener);
            this.type = type;
            setDomain(settings.domain);
            setUrlPath(path);
            setMethod(Request.Method.POST);
            setBodyParam("app_id", settings.appId);
            setBodyParam("app_key", settings.appKey);
            setBodyParam("client_type", settings.clientType);
            setBodyParam("app_ver", Integer.toString(settings.appVersion));
            setBodyParam("installation_id", settings.appInstallationId);
            if (settings.accessToken != null) {
                setToken(settings.accessToken);
            }
        }

        @Override
        protected T parseResponse(String body) {
            return new Gson().fromJson(body, type);
        }

        @Override
        public void setToken(Object token) {
            setHeader("Authorization", "OAuth2 " + token);
        }
    }
}
