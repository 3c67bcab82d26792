package app.auth;

/**
 * A simple token wrapper holding the access_token, its expiry date and the raw token data.
 */
public class AccessToken {
    private final String accessToken;
    /**
     * Wall-clock epoch ms; toToken stores 0 when the provider has no expiry.
     */
    private final long expiresAt;
    /**
     * The provider's raw result, untyped so any provider's T fits.
     */
    private final Object data;

    public AccessToken(String accessToken, long expiresAt, Object data) {
        this.data = data;
        this.accessToken = accessToken;
        this.expiresAt = expiresAt;
    }

    public Object getData() {
        return data;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresAt() {
        return expiresAt;
    }
}
