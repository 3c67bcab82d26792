/*
 * Real LoginManager created from a Builder. It builds the login service from the given request
 * queue or a newly started one, plus a token store. It then registers every collected provider on
 * that service. isLoggedIn reads the persisted login flag through the service's state.
 */
package app.logging;

import com.android.volley.RequestQueue;

import app.auth.TokenProvider;
import app.auth.WebAuthProvider;
import app.token.TokenStore;
import app.token.TokenStoreFactory;

import java.util.Map;

class LoginManagerImpl extends LoginManager {
    private final LoginService loginService;

    @Override
    public boolean isLoggedIn() {
        // The casts rely on the service being the LoginServiceImpl made by
        // LoginUtils.createLoginService.
        return ((LoginStateStore) ((LoginServiceImpl) this.loginService).loginState).isLoggedIn();
    }

    LoginManagerImpl(Builder builder) {
        // A null queue is replaced by LoginUtils.createRequestQueue, which starts the queue before
        // returning it.
        RequestQueue requestQueue = builder.requestQueue != null ? builder.requestQueue : LoginUtils.createRequestQueue();
        TokenStore tokenStore = TokenStoreFactory.create(builder.context);
        this.loginService = LoginUtils.createLoginService(builder.context, requestQueue, tokenStore);
        // registerAuthProvider2 rejects an empty authType or one containing '/'. That throws
        // IllegalArgumentException here and makes build fail.
        for (Map.Entry<String, TokenProvider<?>> entry : builder.authProviders.entrySet()) {
            ((LoginServiceImpl) this.loginService).registerAuthProvider2(entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, WebAuthProvider> entry : builder.webAuthProviders.entrySet()) {
            ((LoginServiceImpl) this.loginService).registerWebAuthProvider2(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public LoginService getLoginService() {
        return this.loginService;
    }
}
