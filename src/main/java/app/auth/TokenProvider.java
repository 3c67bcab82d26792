package app.auth;

import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

/**
 * Base for token sources, where T is the provider's raw token result. serialize and parse turn it
 * into text and back. Refresh and cancel throw UnsupportedOperationException unless a subclass
 * overrides them.
 */
public abstract class TokenProvider<T> {

    /**
     * Key identifying this provider's configuration.
     */
    public abstract String getName();

    /**
     * Exchanges an authorization code for an access token.
     */
    public abstract AccessToken fetchToken(RequestQueue requestQueue, String code) throws AuthFailureError, VolleyError;

    /**
     * Fetches the encrypted easy id for the given access token.
     *
     * @param requestQueue The queue that will process the request.
     * @param accessToken  The access token to use.
     * @return The encrypted easy id, or null if the request failed.
     */
    public abstract String getEncryptedEasyId(RequestQueue requestQueue, String accessToken) throws RuntimeException;

    /**
     * By default refresh is not supported; subclasses that can refresh override this.
     */
    public AccessToken refreshToken(RequestQueue requestQueue, T tokenResult)
            throws AuthFailureError, VolleyError, UnsupportedOperationException {
        throw new UnsupportedOperationException(String.valueOf(this.getClass()) + ".refreshToken() not supported");
    }

    public AccessToken refreshTokenForResult(RequestQueue requestQueue, String refreshToken)
            throws AuthFailureError, VolleyError, UnsupportedOperationException {
        throw new UnsupportedOperationException(String.valueOf(this.getClass()) + ".refreshTokenForTokenResult() not supported");
    }

    /**
     * can be overridden to cancel token
     */
    public void cancelToken(RequestQueue requestQueue, String appId, T result)
            throws VolleyError, UnsupportedOperationException {
        throw new UnsupportedOperationException(String.valueOf(this.getClass()) + ".cancelToken() not supported");
    }

    /**
     * Reads text produced by serialize back into a result.
     */
    public abstract T parse(String contents);

    public abstract String serialize(T result);

}
