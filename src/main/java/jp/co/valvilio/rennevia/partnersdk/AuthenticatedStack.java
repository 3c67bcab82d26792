/*
 * Network hook that puts an access token on requests. For a TokenRequest it gets a token through
 * the login service's authRequest2("jid") and sets it, or throws LoginException when no user is
 * logged in. It returns true only for TokenRequest instances and false for every other request.
 */
package jp.co.valvilio.rennevia.partnersdk;

import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import auth.AuthNetwork;
import jp.co.valvilio.api.core.TokenRequest;
import app.logging.LoginException;
import app.logging.LoginManager;
import app.logging.LoginService;

class AuthenticatedStack extends AuthNetwork {

  AuthenticatedStack(Network network) {
    super(network);
  }

  @Override protected boolean authenticate(Request<?> request)
      throws VolleyError, LoginException {
    if (request instanceof TokenRequest) {
      LoginService loginService = LoginManager.instance.getLoginService();
      if (LoginManager.instance.isLoggedIn()) {
        String token = loginService.authRequest2("jid").getAccessToken();
        ((TokenRequest) request).setToken(token);
      }
      else {
        throw new LoginException("Not logged in.");
      }
      return true;
    }
    return false;
  }
}
