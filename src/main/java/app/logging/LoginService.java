/*
 * Login, logout, access-token lookup by auth type, and web-auth data. In the implementation,
 * authRequest2, login2 and logout2 throw MainThreadException when called on the main thread.
 */
package app.logging;

import androidx.annotation.NonNull;

import com.android.volley.VolleyError;

import app.auth.AccessToken;

public interface LoginService {
    String getUserId();

    AccessToken authRequest2(@NonNull String authType) throws VolleyError, LoginException, MainThreadException;

    void login2(@NonNull String authorizationCode) throws VolleyError, LoginException, MainThreadException;

    void logout2() throws VolleyError, LoginException, MainThreadException;

    String getWebAuthToken(@NonNull String str);

    String getWebAuthData(@NonNull String str);
}
