// Stand-in for the outside token library's stored token: an access token with its provider data and
// expiry, kept by TokenStore.
package app.token;

public class StoredToken {
    private final String id;
    private final String accessToken;
    private final String data;
    /** Wall-clock epoch ms; 0 means the token never expires. */
    private final long expiresAt;

    public StoredToken(String id, String accessToken, String data, long expiresAt) {
        this.id = id;
        this.accessToken = accessToken;
        this.data = data;
        this.expiresAt = expiresAt;
    }

    public String getId() {
        return id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getData() {
        return data;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public boolean isExpired() {
        return expiresAt != 0 && System.currentTimeMillis() >= expiresAt;
    }
}
