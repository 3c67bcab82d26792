/*
 * Common base for SMS auth API calls: the constructor fills in the server domain, the OAuth2
 * Authorization header and the app and device body parameters from SmsAuthConfig, and subclasses
 * add their method, path and own parameters. Response bodies are parsed into AuthStatus with a
 * custom Gson deserializer and handed to the listener; non-SUCCESS results and failures are also
 * sent to the error reporter.
 */
package jp.co.valvilio.rennevia.sms_auth;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import torvaza.smsauth.AuthStatus;

abstract class SmsAuthRequest extends jp.co.valvilio.api.core.a_2<AuthStatus>
        implements jp.co.valvilio.api.core.b_2 {

    SmsAuthRequest(SmsAuthConfig config, Response.Listener<AuthStatus> okay,
                   Response.ErrorListener error) {
        super(okay, error);

        setDomain(config.getDomain());
        setToken(config.getToken());
        setBodyParam("app_id", config.getAppId());
        setBodyParam("app_key", config.getAppKey());
        setBodyParam("app_ver", config.getAppVersion());
        setBodyParam("device_id", config.getDeviceId());
        // A 5 second timeout with zero retries, so a slow reply fails after 5 seconds instead of
        // the POST being sent again.
        setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * Reads only the fields the presenter uses. result_status is expected as an object holding a
     * "value" string; a missing value leaves the status null, which the presenter shows as an
     * error.
     */
    private JsonDeserializer<AuthStatus> responseDeserializer =
            new JsonDeserializer<AuthStatus>() {
        @Override
        public AuthStatus deserialize(JsonElement json, Type typeOfT,
                                      JsonDeserializationContext context)
                throws JsonParseException {
            final JsonObject data = json.getAsJsonObject();
            final AuthStatus response = new AuthStatus();

            if (data.has("result_status")) {
                final JsonObject status = data.getAsJsonObject("result_status");
                final String value;
                if (status.has("value")) {
                    value = status.get("value").getAsString();
                } else {
                    value = null;
                }
                response.setResultStatus(value);
            }

            if (data.has("result_detail")) {
                final JsonObject status = data.getAsJsonObject("result_detail");
                final String value;
                if (status.has("value")) {
                    value = status.get("value").getAsString();
                } else {
                    value = null;
                }
            }

            // Reset first so that a missing or empty auth_status ends up null rather than "".
            response.setAuthStatus(null);
            if (data.has("auth_status")) {
                if (!data.get("auth_status").getAsString().isEmpty()) {
                    String value = data.get("auth_status").getAsString();
                    response.setAuthStatus(value);
                }

            }

            if (data.has("lock_countdown")) {
                int value = data.get("lock_countdown").getAsInt();
            }

            // Lock type defaults to "" when the field is absent.
            String value = "";
            if (data.has("lock_type")) {
                value = data.get("lock_type").getAsString();
            }
            response.setLockType(value);

            return response;
        }
    };

    @Override
    protected AuthStatus parseResponse(String body)
            throws Exception {
        // A fresh Gson carrying the custom adapter is built for each response.
        final GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(AuthStatus.class, responseDeserializer);
        final Gson gson = gsonBuilder.create();
        return gson.fromJson(body, AuthStatus.class);
    }

    @Override
    public void deliverResponse(AuthStatus response) {
        super.deliverResponse(response);
        // Runs after the listener has the response; a null result status also counts as
        // non-SUCCESS and is reported.
        if (response != null && !"SUCCESS".equals(response.getResultStatus())) {
            ErrorReporter.INSTANCE.getReporter().report(this.getUrl(),
                    response.getResultStatus());
        }
    }

    @Override
    public void deliverError(VolleyError error) {
        super.deliverError(error);
        // Each error is reported with the request URL after the error listener has run.
        ErrorReporter.INSTANCE.getReporter().report(this.getUrl(), error);
    }

    @Override
    public void setToken(Object o) {
        // The token is sent as "OAuth2 <token>"; the constructor's setToken call reaches this
        // override.
        setHeader("Authorization", "OAuth2 " + o);
    }
}
