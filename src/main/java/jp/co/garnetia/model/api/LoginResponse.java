/*
 * Carries the access token, refresh token and expires_in. The snake_case names are the JSON keys,
 * and a missing expires_in reads as 0.
 */
package jp.co.garnetia.model.api;

/**
 * The tokens of v1/customer/accesstoken and v1/customer/refreshtoken.
 */
public class LoginResponse extends KuraApiResponse {
    private String access_token;
    private String refresh_token;
    private int expires_in;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public int getExpires_in() {
        return expires_in;
    }
}
