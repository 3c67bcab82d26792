/*
 * Keeps registered token providers per auth type and persists their tokens in a TokenStore under
 * keys of the form "authType/providerName". login2 fetches a token from the first registered
 * provider using an authorization code, looks up the user id, saves login state and broadcasts
 * events. authRequest2 returns a cached token, refreshing it when expired. logout2 cancels and
 * clears every stored token and clears the logged-in flag. Work on one provider's token is
 * serialized by locking that provider object. login2, logout2, storeToken and checkLoggedIn lock
 * this service.
 */
package app.logging;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.auth.TokenProvider;
import app.auth.AccessToken;
import app.auth.WebAuthProvider;
import app.token.StoredToken;
import app.token.TokenStore;

class LoginServiceImpl implements LoginService {
    /**
     * Shared empty array that splitBetween returns for an empty input string.
     */
    public static final String[] EMPTY_STRINGS = new String[0];
    /**
     * LinkedHashMap keeps registration order; login2 relies on this because it always uses the
     * first registered provider.
     */
    Map<String, TokenProvider<?>> authProviders = new LinkedHashMap();
    Map<String, WebAuthProvider> webAuthProviders = new LinkedHashMap();
    Context context;
    LoginState loginState;
    RequestQueue requestQueue;
    TokenStore tokenStore;

    public LoginServiceImpl(Context context, RequestQueue requestQueue, TokenStore tokenStore, LoginState loginState) {
        this.context = context;
        this.requestQueue = requestQueue;
        this.tokenStore = tokenStore;
        this.loginState = loginState;
    }

    /**
     * An unknown authType throws IllegalArgumentException instead of returning null, so callers
     * never get a null provider.
     */
    private TokenProvider<?> getAuthProvider(@NonNull String authType) {
        if (this.authProviders.containsKey(authType)) {
            return this.authProviders.get(authType);
        }
        throw new IllegalArgumentException(String.format("No authentication provider defined for authType '%s'. Forgot to call LoginService.registerAuthProvider()?", new Object[]{authType}));
    }

    public void registerAuthProvider2(@NonNull String authType, @NonNull TokenProvider<?> authProvider) {
        // '/' is forbidden because buildAuthKey joins authType and provider name with '/', and
        // cancelAllTokens recovers authType by taking the text before the first '/'. For example,
        // the stored id "web/Basic" yields "web". An authType of "a/b" would come back as "a".
        if (authType.length() <= 0 || authType.indexOf('/') != -1) {
            throw new IllegalArgumentException("Invalid format of authType");
        }
        UserLog.debug("LoginServiceImpl", ".registerAuthProvider() '%s' -> %s", authType, authProvider.getClass().getSimpleName());
        this.authProviders.put(authType, authProvider);
    }

    /**
     * No format check is done here, because web providers are used only by getWebAuthToken and
     * getWebAuthData and never form store keys.
     */
    public void registerWebAuthProvider2(@NonNull String authType, @NonNull WebAuthProvider authProvider) {
        UserLog.debug("LoginServiceImpl", ".registerWebAuthProvider() '%s' -> %s", authType, authProvider.getClass().getSimpleName());
        this.webAuthProviders.put(authType, authProvider);
    }

    @Override
    public AccessToken authRequest2(@NonNull String authType) throws VolleyError, LoginException {
        if (authType == null) {
            throw new NullPointerException("Authtype must not be null");
        }
        // MainThreadException is unchecked and is thrown before the logging section opens, so no
        // endSection is needed for it.
        LoginUtils.checkNotMainThread();
        // Paired with endSection in the finally block, so every exit path closes the section.
        UserLog.beginSection();
        try {
            try {
                UserLog.debug("LoginServiceImpl", ".authRequest() using %s", authType);
                checkLoggedIn();
                TokenProvider<?> authProvider = getAuthProvider(authType);
                // Locking the provider means concurrent requests for the same provider read,
                // remove and replace its stored token one at a time. Requests for different
                // providers run in parallel.
                synchronized (authProvider) {
                    String key = LoginUtils.buildAuthKey(authType, authProvider);
                    StoredToken token = this.tokenStore.get(key);
                    AccessToken auth;
                    boolean fromCache;
                    if (token != null) {
                        UserLog.debug("LoginServiceImpl", "got cached token, id=%s", key);
                        // An unexpired cached token is returned with its data parsed by the
                        // provider and is not stored again. An expired token is removed first and
                        // then refreshed; a null refresh result leads to logout below.
                        if (!token.isExpired()) {
                            auth = new AccessToken(token.getAccessToken(), token.getExpiresAt(), authProvider.parse(token.getData()));
                            fromCache = true;
                        } else {
                            UserLog.debug("LoginServiceImpl", "token expired -> refresh");
                            this.tokenStore.remove(token.getId());
                            auth = refreshToken(token, authProvider);
                            fromCache = false;
                        }
                    } else {
                        // No stored token under the key is handled like a failed refresh: logout,
                        // then LoginException.
                        auth = null;
                        fromCache = false;
                    }
                    if (auth == null) {
                        UserLog.error("LoginServiceImpl", "account not supported, need manual login");
                        // logout2 cancels and clears all stored tokens and drops the logged-in
                        // flag before the exception reaches the caller.
                        logout2();
                        throw new LoginException("Account not supported, need manual login.");
                    }
                    // Only refreshed tokens are stored. Because the expired token was already
                    // removed, storeToken finds no old token under this key to cancel.
                    if (!fromCache) {
                        storeToken(authType, authProvider, auth);
                    }
                    return auth;
                }
            } catch (LoginException le) {
                UserLog.errorWithThrowable("LoginServiceImpl", "authRequest failed", le);
                throw le;
            } catch (RuntimeException re) {
                if (!(re.getCause() instanceof NumberFormatException)) {
                    UserLog.errorWithThrowable("LoginServiceImpl", "authRequest failed runtime exception", re);
                    throw re;
                }
                UserLog.errorWithThrowable("LoginServiceImpl", "authRequest matches NumberFormatException", re);
                return refreshAuth(authType);
            }
        } finally {
            UserLog.endSection();
        }
    }

    @Override
    public synchronized void login2(@NonNull String authorizationCode) throws VolleyError, LoginException {
        if (authorizationCode == null) {
            throw new NullPointerException("authorizationCode must not be null");
        }
        LoginUtils.checkNotMainThread();
        // With no provider registered, this throws IllegalArgumentException before any network
        // work or logout.
        if (this.authProviders.size() == 0) {
            throw new IllegalArgumentException(String.format("No authentication provider defined. Forgot to call LoginService.registerAuthProvider()?", new Object[0]));
        }
        UserLog.debug("LoginServiceImpl", "mAuthProvider size: " + this.authProviders.size());
        this.authProviders.keySet().iterator().next();
        // The first key in registration order is used; any further providers are never used for
        // login.
        String authType = this.authProviders.keySet().iterator().next();
        TokenProvider<?> authProvider = getAuthProvider(authType);
        UserLog.beginSection();
        try {
            UserLog.debug("LoginServiceImpl", ".login() of '%s'", authType);
            // Logging out first cancels and clears the previous session's tokens and flag before
            // the new token is fetched.
            logout2();
            UserLog.debug("LoginServiceImpl", "requesting token using '%s' [%s]", authType, authProvider.getClass().getSimpleName());
            AccessToken authResult = authProvider.fetchToken(this.requestQueue, authorizationCode);
            // A separate request queue is created for the user-id lookup. The finally block stops
            // it whether the lookup returns or throws.
            RequestQueue easyIdQueue = Volley.newRequestQueue(context);
            String easyId;
            try {
                easyId = authProvider.getEncryptedEasyId(easyIdQueue, authResult.getAccessToken());
            } finally {
                easyIdQueue.stop();
            }
            if (easyId == null) {
                // Storing the fetched token lets logout2 cancel it.
                storeToken(authType, authProvider, authResult);
                logout2();
                throw new LoginException("User id lookup failed.");
            }
            ((LoginStateStore) this.loginState).setUserId(easyId);
            ((LoginStateStore) this.loginState).setLoggedIn(true);
            // The user id and logged-in flag are committed before the token is stored, so
            // isLoggedIn is already true when storeToken runs.
            storeToken(authType, authProvider, authResult);
            // An empty but non-null easyId still counts as a successful login; it only skips the
            // user-id broadcast. The login broadcast below is sent in both cases.
            if (!TextUtils.isEmpty(easyId)) {
                broadcastEvent("com.rakuten.esd.sdk.events.user.easyid", easyId, "easyid");
            }
            broadcastEvent("com.rakuten.esd.sdk.events.user.login", "password", "loginMethod");
        } catch (VolleyError | RuntimeException th) {
            UserLog.errorWithThrowable("LoginServiceImpl", "login failed", th);
            throw th;
        } finally {
            UserLog.endSection();
        }
    }

    // Uses the first split value that is neither the access token nor "BEARER" as refresh token.
    private AccessToken tryRefresh(@NonNull TokenProvider<?> authProvider, @NonNull StoredToken token, @Nullable String[] splits_token) {
        AccessToken auth = null;
        // A null or empty array returns null without touching the store.
        if (!(splits_token == null || splits_token.length <= 0)) {
            List<String> list = new ArrayList<>(Arrays.asList(splits_token));
            String candidate = null;
            // The first value that is neither the access token nor "BEARER" wins. For splits
            // ["abc","BEARER","r1"] with access token "abc", the candidate is "r1". If every value
            // is excluded, the candidate stays null and null is returned.
            for (String str : list) {
                if (!(str.equals(token.getAccessToken()) || str.equals("BEARER"))) {
                    candidate = str;
                    break;
                }
            }
            if (candidate != null) {
                UserLog.debug("LoginServiceImpl", "token expired -> refresh");
                UserLog.debug("LoginServiceImpl", "refresh token, id=%s", candidate);
                String errorMessage = null;
                try {
                    auth = authProvider.refreshTokenForResult(this.requestQueue, candidate);
                } catch (UnsupportedOperationException e) {
                    UserLog.debug("LoginServiceImpl", "refresh not supported");
                } catch (VolleyError volleyError) {
                    if (volleyError instanceof NetworkError) {
                        errorMessage = "Cannot connect to Internet...Please check your connection!";
                    } else if (volleyError instanceof ServerError) {
                        errorMessage = "The server could not be found. Please try again after some time!!";
                    } else if (volleyError instanceof AuthFailureError) {
                        errorMessage = "Cannot connect to Internet...Please check your connection!";
                    } else if (volleyError instanceof ParseError) {
                        errorMessage = "Parsing error! Please try again after some time!!";
                    } else if (volleyError instanceof NoConnectionError) {
                        errorMessage = "Cannot connect to Internet...Please check your connection!";
                    } else if (volleyError instanceof TimeoutError) {
                        errorMessage = "Connection TimeOut! Please check your internet connection.";
                    }
                    throw new RuntimeException(errorMessage, volleyError);
                } catch (Exception e3) {
                    UserLog.error("LoginServiceImpl", "error while auto refreshing token: %s", e3.getMessage());
                }
                // After any attempt that did not throw, the stored token is removed whether or not
                // the refresh worked. refreshAuth then stores a successful result or logs out.
                this.tokenStore.remove(token.getId());
            }
        }
        return auth;
    }

    private AccessToken refreshAuth(@NonNull String authType) throws LoginException {
        try {
            TokenProvider<?> authProvider = getAuthProvider(authType);
            synchronized (authProvider) {
                AccessToken auth = null;
                // Uses the same "authType/providerName" key as authRequest2.
                StoredToken token = this.tokenStore.get(LoginUtils.buildAuthKey(authType, authProvider));
                if (!(token == null || token.getData() == null)) {
                    // Values are cut from the serialized data between :" and ",. For data
                    // {"a":"x","b":"y","c":1} the result is ["x","y"]. Missing data skips the
                    // refresh and leads to logout.
                    auth = tryRefresh(authProvider, token, splitBetween(token.getData(), ":\"", "\","));
                }
                // No usable refresh result means logout followed by LoginException.
                if (auth == null) {
                    UserLog.error("LoginServiceImpl", "account not supported, need manual login");
                    logout2();
                    throw new LoginException("Account not supported, need manual login.");
                }
                storeToken(authType, authProvider, auth);
                return auth;
            }
        } catch (LoginException le) {
            UserLog.errorWithThrowable("LoginServiceImpl", "refresh failed auth exception", le);
            throw le;
        } catch (RuntimeException re) {
            // A VolleyError wrapped by tryRefresh becomes a LoginException with a connectivity
            // message. No logout happens on this path, and the stored token is kept.
            if (re.getCause() instanceof VolleyError) {
                throw new LoginException("No active internet connection available!");
            }
            UserLog.errorWithThrowable("LoginServiceImpl", "refresh failed runtime exception", re);
            throw re;
        }
    }

    /**
     * Returns null when refresh is unsupported or anything fails, including parse of the stored
     * data; authRequest2 treats null as needing manual login. The type parameter lets the parsed
     * data be passed back to the same provider with its own type.
     */
    private <T> AccessToken refreshToken(StoredToken token, @NonNull TokenProvider<T> authProvider) {
        UserLog.debug("LoginServiceImpl", "refresh token, id=%s", token.getId());
        try {
            return authProvider.refreshToken(this.requestQueue, authProvider.parse(token.getData()));
        } catch (UnsupportedOperationException e) {
            UserLog.debug("LoginServiceImpl", "refresh not supported");
            return null;
        } catch (Exception e2) {
            UserLog.error("LoginServiceImpl", "error while refreshing token: %s", e2.getMessage());
            return null;
        }
    }

    /**
     * Returns true when the provider cancelled the token or does not support cancelling, and false
     * on any other error. Failures are logged, not thrown, so logout continues.
     */
    private <T> boolean cancelToken(StoredToken token, @NonNull TokenProvider<T> authProvider) {
        UserLog.debug("LoginServiceImpl", "cancel token, id=%s", token.getId());
        try {
            authProvider.cancelToken(this.requestQueue, token.getAccessToken(), authProvider.parse(token.getData()));
            return true;
        } catch (UnsupportedOperationException e) {
            UserLog.debug("LoginServiceImpl", "cancel not supported");
            return true;
        } catch (Exception e2) {
            UserLog.error("LoginServiceImpl", "error while cancelling token: %s", e2.getMessage());
            return false;
        }
    }

    @Override
    public String getUserId() {
        return ((LoginStateStore) this.loginState).preferences.getString("userId", null);
    }

    /**
     * Throws the no-argument LoginException, whose message is "Not logged in".
     */
    private synchronized void checkLoggedIn() throws LoginException {
        if (!((LoginStateStore) this.loginState).isLoggedIn()) {
            throw new LoginException();
        }
    }

    private synchronized void storeToken(String authType, TokenProvider<?> authProvider, AccessToken result) {
        String key = LoginUtils.buildAuthKey(authType, authProvider);
        // The raw TokenProvider cast lets a wildcard provider serialize data of its own type.
        StoredToken token = new StoredToken(key, result.getAccessToken(), ((TokenProvider) authProvider).serialize(result.getData()), result.getExpiresAt());
        // An already expired result is dropped: it is neither stored nor allowed to cancel the old
        // token.
        if (!token.isExpired()) {
            StoredToken oldToken = this.tokenStore.get(key);
            // An unexpired old token under the same key is cancelled at the provider before put
            // overwrites it. An expired old token is just overwritten.
            if (oldToken != null && !oldToken.isExpired()) {
                UserLog.debug("LoginServiceImpl", "found old token -> cancel");
                cancelToken(oldToken, authProvider);
            }
            UserLog.debug("LoginServiceImpl", "store new token, id=%s", key);
            this.tokenStore.put(token);
        }
    }

    @Override
    public synchronized void logout2() throws LoginException {
        LoginUtils.checkNotMainThread();
        UserLog.beginSection();
        try {
            UserLog.debug("LoginServiceImpl", ".logout()");
            // Cancellation is tried for every stored token before the store is cleared. Individual
            // cancel failures are logged inside cancelToken and do not stop the clear.
            cancelAllTokens(this.tokenStore.getAll());
            this.tokenStore.clear();
            // The logout broadcast is sent only when the flag was set, so repeated logouts send a
            // single event.
            if (((LoginStateStore) this.loginState).isLoggedIn()) {
                ((LoginStateStore) this.loginState).preferences.edit().putBoolean("loggedIn", false).commit();
                broadcastEvent("com.rakuten.esd.sdk.events.user.logout", "single", "logoutMethod");
            }
        } catch (RuntimeException re) {
            UserLog.errorWithThrowable("LoginServiceImpl", "logout failed", re);
            throw re;
        } finally {
            UserLog.endSection();
        }
    }

    private void cancelAllTokens(@NonNull List<StoredToken> storedTokens) {
        UserLog.debug("LoginServiceImpl", "cancel all tokens");
        for (StoredToken storedToken : storedTokens) {
            // The text before the first '/' of the stored id is the auth type. Tokens whose type
            // has no registered provider are not cancelled, but logout2 still clears them from the
            // store.
            String authType = storedToken.getId().split("/")[0];
            if (this.authProviders.containsKey(authType)) {
                cancelToken(storedToken, getAuthProvider(authType));
            }
        }
    }

    // Collects the substrings found between each occurrence of open and the following close.
    public static String[] splitBetween(String str, String open, String close) {
        // Null input or an empty delimiter returns null, and an empty input returns EMPTY_STRINGS.
        // No match also returns null. tryRefresh treats null and empty alike as having no
        // candidate.
        if (str == null || TextUtils.isEmpty(open) || TextUtils.isEmpty(close)) {
            return null;
        }
        int str_len = str.length();
        if (str_len == 0) {
            return EMPTY_STRINGS;
        }
        int close_len = close.length();
        int open_len = open.length();
        List<String> list = new ArrayList();
        int end;
        // Each round finds open from i, then close after the value, and resumes right after close.
        // For {"k":"v","n":"w"} with :" and ",, the first round yields "v". The second finds no ",
        // after w and stops, so the result is ["v"].
        for (int i = 0; i < str_len - close_len; i = end + close_len) {
            int start = str.indexOf(open, i);
            if (start < 0) {
                break;
            }
            start += open_len;
            end = str.indexOf(close, start);
            if (end < 0) {
                break;
            } else {
                list.add(str.substring(start, end));
            }
        }
        if (list.isEmpty()) {
            return null;
        }
        return list.toArray(new String[list.size()]);
    }

    @Override
    public String getWebAuthToken(@NonNull String authType) {
        return this.webAuthProviders.get(authType).getToken();
    }

    /**
     * Sends a local, in-process broadcast whose action is eventType, carrying eventData as a
     * string extra under the key extra.
     */
    private void broadcastEvent(String eventType, String eventData, String extra) {
        Intent data = new Intent(eventType);
        data.putExtra(extra, eventData);
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(data);
    }

    @Override
    public String getWebAuthData(@NonNull String authType) {
        return this.webAuthProviders.get(authType).getData();
    }
}
