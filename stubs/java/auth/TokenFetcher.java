// Stand-in for the outside auth library's token fetcher: gets the signed-in user's access token of
// an auth type off the main thread and reports on the main thread.
package auth;

import app.logging.LoginManager;
import session.SessionManager;

public final class TokenFetcher {
    public static void fetch(String authType, SessionManager.Callback<String> callback) {
        SessionManager.run(() -> LoginManager.instance.getLoginService().authRequest2(authType).getAccessToken(),
                callback);
    }
}
