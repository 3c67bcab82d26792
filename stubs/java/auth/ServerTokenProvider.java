// Stand-in for the outside sign-in engine client behind the SDK's token provider
// (app.auth.EngineTokenProvider stays out of the build): trades an authorization code or a refresh
// token for tokens at the server's /engine/token endpoint, cancels tokens and asks for the user's
// encrypted id. Each call waits up to 10 seconds.
package auth;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.auth.AccessToken;
import app.auth.TokenProvider;
import jp.co.valvilio.api.core.a_2;

public class ServerTokenProvider extends TokenProvider<ServerTokenProvider.TokenResult> {

    public static final class TokenResult {
        @SerializedName("access_token")
        String accessToken;
        @SerializedName("refresh_token")
        String refreshToken;
        @SerializedName("token_type")
        String tokenType;
        @SerializedName("expires_in")
        long expiresIn;
    }

    private final String domain;
    private final String clientId;
    private final String clientSecret;
    private final String serviceId;
    private final Gson gson = new Gson();

    public ServerTokenProvider(String domain, String clientId, String clientSecret, String serviceId) {
        this.domain = domain;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.serviceId = serviceId;
    }

    @Override
    public String getName() {
        return "domain=" + domain + ";clientid=" + clientId + ";serviceid=" + serviceId;
    }

    @Override
    public AccessToken fetchToken(RequestQueue requestQueue, String code) throws VolleyError {
        return token(requestQueue, "authorization_code", "code", code);
    }

    @Override
    public AccessToken refreshToken(RequestQueue requestQueue, TokenResult result) throws VolleyError {
        return refreshTokenForResult(requestQueue, result.refreshToken);
    }

    @Override
    public AccessToken refreshTokenForResult(RequestQueue requestQueue, String refreshToken) throws VolleyError {
        return token(requestQueue, "refresh_token", "refresh_token", refreshToken);
    }

    @Override
    public void cancelToken(RequestQueue requestQueue, String accessToken, TokenResult result) throws VolleyError {
        post(requestQueue, "/engine/token_cancel", null, "access_token", accessToken);
    }

    /** Null when the request fails. */
    @Override
    public String getEncryptedEasyId(RequestQueue requestQueue, String accessToken) {
        try {
            return post(requestQueue, "/engine/api/IdInformation/GetEncryptedUserId", accessToken)
                    .get("encrypted_user_id").getAsString();
        } catch (VolleyError e) {
            return null;
        }
    }

    @Override
    public TokenResult parse(String contents) {
        return gson.fromJson(contents, TokenResult.class);
    }

    @Override
    public String serialize(TokenResult result) {
        return gson.toJson(result);
    }

    /** The expiry is set 60 seconds before the server's, so a token is renewed before it lapses. */
    private AccessToken token(RequestQueue queue, String grantType, String name, String value) throws VolleyError {
        TokenResult result = gson.fromJson(post(queue, "/engine/token", null, "grant_type", grantType, name, value,
                "client_id", clientId, "client_secret", clientSecret, "service_id", serviceId), TokenResult.class);
        return new AccessToken(result.accessToken, System.currentTimeMillis() + (result.expiresIn - 60) * 1000L, result);
    }

    private JsonObject post(RequestQueue queue, String path, String accessToken, String... params) throws VolleyError {
        RequestFuture<JsonObject> future = RequestFuture.newFuture();
        a_2<JsonObject> request = new a_2<JsonObject>(future, future) {
            @Override
            protected JsonObject parseResponse(String body) {
                return JsonParser.parseString(body).getAsJsonObject();
            }
        };
        request.setDomain(domain);
        request.setUrlPath(path);
        request.setMethod(Request.Method.POST);
        for (int i = 0; i < params.length; i += 2) {
            request.setBodyParam(params[i], params[i + 1]);
        }
        if (accessToken != null) {
            request.setHeader("Authorization", "OAuth2 " + accessToken);
        }
        request.queue(queue);
        try {
            return future.get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw e.getCause() instanceof VolleyError ? (VolleyError) e.getCause() : new VolleyError(e.getCause());
        } catch (InterruptedException | TimeoutException e) {
            request.cancel();
            throw new TimeoutError();
        }
    }
}
