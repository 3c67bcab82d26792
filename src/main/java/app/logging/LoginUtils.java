/*
 * Static helpers for the login code: a main-thread guard, the factory that wires LoginServiceImpl
 * to a LoginStateStore, the token store key format, and a started request queue with no response
 * cache.
 */
package app.logging;

import android.content.Context;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.util.Locale;

import app.auth.TokenProvider;
import app.token.TokenStore;

public class LoginUtils {
    public static void checkNotMainThread() {
        // The guard compares the main looper's thread with the calling thread and throws only on
        // the main thread.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new MainThreadException();
        }
    }

    public static LoginService createLoginService(Context context, RequestQueue requestQueue, TokenStore tokenStore) {
        return new LoginServiceImpl(context, requestQueue, tokenStore, new LoginStateStore(context));
    }

    static String buildAuthKey(String authType, TokenProvider<?> authProvider) {
        // Locale.ENGLISH keeps the format fixed on every device; authType "web" with provider name
        // "Basic" gives "web/Basic".
        return String.format(Locale.ENGLISH, "%s/%s", new Object[]{authType, authProvider.getName()});
    }

    public static RequestQueue createRequestQueue() {
        // NoCache stores no responses. The queue must be started before it processes any request,
        // so it is returned already running.
        RequestQueue requestQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        requestQueue.start();
        return requestQueue;
    }
}
