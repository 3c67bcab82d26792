// Stand-in for the outside auth library's network wrapper: the subclass authenticates each request
// before the wrapped network sends it; a LoginException fails the request as AuthFailureError.
package auth;

import com.android.volley.AuthFailureError;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.logging.LoginException;

public abstract class AuthNetwork implements Network {
    private final Network network;

    protected AuthNetwork(Network network) {
        this.network = network;
    }

    /** Returns whether the request was given credentials. */
    protected abstract boolean authenticate(Request<?> request) throws VolleyError, LoginException;

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        try {
            authenticate(request);
        } catch (LoginException e) {
            throw new AuthFailureError(e.getMessage());
        }
        return network.performRequest(request);
    }
}
