/*
 * Obtains, refreshes and cancels access tokens from the engine service through an EngineClient,
 * and fetches the encrypted easy id with a separate request. Each network call queues a Volley
 * request whose listener and error listener are the same RequestFuture, then blocks the calling
 * thread on that future for up to 10 seconds. Successful token results become AccessToken objects
 * via toToken(). Failures on the token paths go through handleException(), which rethrows them as
 * Volley error types. Instances are configured only through EngineTokenProviderBuilder, and
 * serialize()/parse() convert TokenResult to and from JSON.
 */
package app.auth;

import android.text.TextUtils;
import android.util.Log;

import auto.parcelgson.gson.AutoParcelGsonTypeAdapterFactory;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.easyid.EasyIdRequest;
import jp.co.valvilio.api.rae.engine.EngineClient;
import jp.co.valvilio.api.rae.engine.EngineException;
import jp.co.valvilio.api.rae.engine.model.GrantType;
import jp.co.valvilio.api.rae.engine.model.TokenParam;
import jp.co.valvilio.api.rae.engine.model.TokenResult;
import jp.co.valvilio.api.rae.idinformation.model.GetEncryptedEasyIdResult;

public class EngineTokenProvider extends TokenProvider<TokenResult> {

    private final String logTag = "b";

    private final String domain;
    private final Set<String> scopes;
    private final TokenType tokenType;
    private final boolean refreshable;
    private final boolean hasExpiry;
    private final int expiryMarginSeconds;
    /**
     * Returned by getName(); built from the domain, client id, a service-id segment and the
     * formatted scopes.
     */
    private final String cacheKey;

    private final EngineClient client;

    private EngineTokenProvider(EngineTokenProviderBuilder builder) {

        client = EngineClient.builder()
                .clientId(builder.clientId)
                .clientSecret(builder.clientSecret)
                .domain(builder.domain)
                .build();

        domain = builder.domain;
        // Copies the scopes, so changing the caller's set after build() does not alter later token
        // requests.
        scopes = new HashSet<>(builder.scopes);
        tokenType = builder.tokenType;
        // Refresh support, expiry handling and the 60-second margin are fixed here rather than
        // taken from the builder.
        refreshable = true;
        hasExpiry = true;
        expiryMarginSeconds = 60;
        cacheKey = "domain=" + builder.domain +
                ";clientid=" + builder.clientId +
                ";serviceid=" + null +
                ";scopes=" + ScopeFormatter.format(builder.scopes);
    }

    public static EngineTokenProviderBuilder builder() {
        // Presets JAPAN_ID, so build()'s token-type check fails only if the caller explicitly
        // passes null to setTokenType().
        return new EngineTokenProviderBuilder()
                .setTokenType(TokenType.JAPAN_ID);
    }

    /**
     * Exchanges a refresh token for a new access token using the REFRESH_TOKEN grant and the
     * stored scopes. refreshToken() and refreshTokenForResult() both end up here and differ only
     * in where the refresh token string comes from.
     */
    private AccessToken requestRefresh(RequestQueue requestQueue, String refreshToken)
            throws VolleyError {

        if (!refreshable)
            throw new UnsupportedOperationException(String.valueOf(EngineTokenProvider.class)
                    + ".refreshToken() not supported");

        try {
            TokenParam tokenParam = TokenParam.builder()
                    .grantType(GrantType.REFRESH_TOKEN)
                    .refreshToken(refreshToken)
                    .scopes(scopes)
                    .build();

            RequestFuture<TokenResult> responseFuture = RequestFuture.newFuture();
            client.token(tokenParam, responseFuture, responseFuture)
                    .setTag("user__ignoreAuthRequest")
                    .queue(requestQueue);
            // A timeout raises TimeoutException and an error response arrives wrapped in
            // ExecutionException; handleException() converts both.
            TokenResult result = responseFuture.get(10, TimeUnit.SECONDS);
            return toToken(result);
        } catch (Exception e) {
            handleException(e);
        }

        // handleException always throws
        throw null;
    }

    @Override
    public String getName() {
        return cacheKey;
    }

    @Override
    public AccessToken refreshToken(RequestQueue requestQueue, TokenResult result) throws AuthFailureError, VolleyError, UnsupportedOperationException {
        return requestRefresh(requestQueue, result.getRefreshToken());
    }

    @Override
    public AccessToken refreshTokenForResult(RequestQueue requestQueue, String refreshToken)
            throws AuthFailureError, VolleyError, UnsupportedOperationException {

        return requestRefresh(requestQueue, refreshToken);
    }

    /**
     * Converts the relative expiry into an absolute wall-clock time in milliseconds, shortened by
     * the margin. For example, expiresIn 3600 with the 60-second margin gives now + 3,540,000 ms,
     * and an expiresIn below 60 yields a time already in the past. The whole TokenResult is kept
     * as the token's data.
     */
    protected AccessToken toToken(TokenResult result) {

        long expiresAt;
        if (hasExpiry) {
            expiresAt = System.currentTimeMillis()
                    + (((result.getExpiresIn() - expiryMarginSeconds) * 1000L));
        } else {
            expiresAt = 0;
        }

        return new AccessToken(result.getAccessToken(), expiresAt, result);
    }

    /**
     * Exchanges an authorization code for tokens, using the grant type tied to the configured
     * TokenType and no service id.
     */
    @Override
    public AccessToken fetchToken(RequestQueue requestQueue, String code)
            throws AuthFailureError, VolleyError {

        try {
            TokenParam tokenParam = TokenParam.builder()
                    .grantType(tokenType.grantType)
                    .authorizationCode(code)
                    .scopes(scopes)
                    .serviceId(null)
                    .build();

            RequestFuture<TokenResult> responseFuture = RequestFuture.newFuture();
            client.token(tokenParam, responseFuture, responseFuture)
                    .setTag("user__ignoreAuthRequest")
                    .queue(requestQueue);
            TokenResult result = responseFuture.get(10, TimeUnit.SECONDS);
            return toToken(result);
        } catch (Exception e) {
            handleException(e);
            return null;
        }
    }

    /**
     * Unlike the token calls, this one validates its arguments up front and adds an EasyIdRequest
     * for the configured domain straight to the queue. On interruption, failure or timeout it logs
     * the message and returns null instead of throwing.
     */
    @Override
    public String getEncryptedEasyId(RequestQueue requestQueue, String accessToken)
            throws RuntimeException {
        if (requestQueue == null) {
            throw new IllegalArgumentException("RequestQueue is null");
        }
        if (TextUtils.isEmpty(accessToken)) {
            throw new IllegalArgumentException("Token is empty");
        }

        RequestFuture<GetEncryptedEasyIdResult> responseFuture = RequestFuture.newFuture();
        requestQueue.add(EasyIdRequest
                .builder()
                .setAccessToken(accessToken)
                .setDomain(domain)
                .build()
                .createRequest(responseFuture, responseFuture));

        try {
            GetEncryptedEasyIdResult result = responseFuture.get(10, TimeUnit.SECONDS);
            return result.a();
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            Log.e(logTag, String.valueOf(e.getMessage()));
            return null;
        }
    }

    /**
     * Sends a token-cancel request identified only by appId and waits up to 10 seconds. The
     * response body is discarded, and failures are converted by handleException().
     */
    @Override
    public void cancelToken(RequestQueue requestQueue, String appId, TokenResult result) throws VolleyError, UnsupportedOperationException {

        try {
            RequestFuture<Void> responseFuture = RequestFuture.newFuture();
            client.tokenCancel(appId, responseFuture, responseFuture)
                    .setTag("user__ignoreAuthRequest")
                    .queue(requestQueue);
            responseFuture.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            handleException(e);
        }
    }

    @Override
    public String serialize(TokenResult result) {

        // A new Gson with the AutoParcel type adapter factory is built on each call, and parse()
        // builds the same configuration, so it reads back what serialize() wrote.
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new AutoParcelGsonTypeAdapterFactory()).create();
        return gson.toJson(result);
    }

    @Override
    public TokenResult parse(String contents) {

        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new AutoParcelGsonTypeAdapterFactory()).create();
        return gson.fromJson(contents, TokenResult.class);
    }

    /**
     * Converts a failure into a thrown Volley error. An ExecutionException from a RequestFuture is
     * first unwrapped to its cause. An engine error with code invalid_grant, or invalid_request
     * with the message "required parameter is wrong", becomes AuthFailureError; other engine
     * errors are rethrown unchanged. A TimeoutException becomes TimeoutError and an existing
     * VolleyError is rethrown. Anything else, such as InterruptedException, is wrapped in a plain
     * VolleyError.
     */
    protected void handleException(Exception exception) throws AuthFailureError, VolleyError {

        if (exception instanceof ExecutionException
                && exception.getCause() instanceof Exception) {

            exception = (Exception) exception.getCause();
        }

        if (exception instanceof EngineException) {

            EngineException engineException = (EngineException) exception;
            if ("invalid_request".equals(engineException.getErrorCode())
                    && "required parameter is wrong".equals(engineException.getMessage())) {

                throw new AuthFailureError(engineException.getMessage(), exception);
            } else if ("invalid_grant".equals(engineException.getErrorCode())) {

                throw new AuthFailureError(engineException.getMessage(), exception);
            } else {
                throw engineException;
            }

        } else if (exception instanceof TimeoutException) {
            throw new TimeoutError();
        } else if (exception instanceof ExecutionException
                && exception.getCause() instanceof VolleyError) {
            throw (VolleyError) exception.getCause();
        } else if (exception instanceof VolleyError) {
            throw (VolleyError) exception;
        } else {
            throw new VolleyError(exception.getMessage(), exception);
        }
    }

    /**
     * Each type carries the grant type that fetchToken() sends; JAPAN_ID maps to the
     * authorization-code grant.
     */
    public enum TokenType {
        JAPAN_ID(GrantType.AUTHORIZATION_CODE);

        private final GrantType grantType;

        TokenType(GrantType grantType) {

            this.grantType = grantType;
        }
    }

    public static class EngineTokenProviderBuilder {

        /**
         * Used when setDomain() is never called; passing null or an empty string makes build()
         * fail.
         */
        private String domain = "https://engine.example";
        private String clientId;
        private String clientSecret;
        private TokenType tokenType = null;
        private Set<String> scopes;

        public EngineTokenProviderBuilder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public EngineTokenProviderBuilder setClientCredentials(String clientId, String clientSecret) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            return this;
        }

        public EngineTokenProviderBuilder setScopes(Set<String> scopes) {
            this.scopes = scopes;
            return this;
        }

        public EngineTokenProviderBuilder setTokenType(TokenType tokenType) {
            this.tokenType = tokenType;
            return this;
        }

        /**
         * The checks run in order (domain, client id, client secret, token type, scopes), and the
         * first missing value decides the exception message.
         */
        public EngineTokenProvider build() {
            if (TextUtils.isEmpty(domain)) {
                throw new IllegalArgumentException("Domain not set");
            }
            if (TextUtils.isEmpty(clientId)) {
                throw new IllegalArgumentException("Client-Id not set");
            }
            if (TextUtils.isEmpty(clientSecret)) {
                throw new IllegalArgumentException("Client-Secret not set");
            }
            if (tokenType == null) {
                throw new IllegalArgumentException("Tokentype not set");
            }
            if (scopes == null) {
                throw new IllegalArgumentException("Scope not set");
            }

            return new EngineTokenProvider(this);
        }
    }

}
