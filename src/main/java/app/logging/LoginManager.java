/*
 * Holds the process-wide LoginManager in a static field that starts as a placeholder whose methods
 * throw, and builds the real manager through Builder. Callers get a Builder from builder(context),
 * register token providers, web providers and an optional request queue, then call build. build
 * replaces the placeholder once; a second build throws. The static setLoggingEnabled switches
 * UserLog verbosity for every caller.
 */
package app.logging;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.volley.RequestQueue;

import app.auth.TokenProvider;
import app.auth.WebAuthProvider;

import java.util.HashMap;
import java.util.Map;

public abstract class LoginManager {
    /**
     * Volatile, so a manager built on one thread is seen by other threads reading instance.
     */
    public static volatile LoginManager instance = new UninitializedLoginManager();

    public static class Builder {
        final Context context;
        Map<String, WebAuthProvider> webAuthProviders = new HashMap<String, WebAuthProvider>();
        RequestQueue requestQueue = null;
        Map<String, TokenProvider<?>> authProviders = new HashMap<String, TokenProvider<?>>();

        private Builder(@NonNull Context context) {
            // Keeps the application context rather than the one passed in, because the built
            // manager lives for the whole process.
            this.context = context.getApplicationContext();
        }

        public Builder setRequestQueue(RequestQueue requestQueue) {
            this.requestQueue = requestQueue;
            return this;
        }

        /**
         * Registering the same authType twice keeps only the last provider. The format of authType
         * is checked later, when build registers it on the service.
         */
        public Builder addAuthProvider(String authType, TokenProvider<?> authProvider) {
            this.authProviders.put(authType, authProvider);
            return this;
        }

        public Builder addWebAuthProvider(String authType, WebAuthProvider authProvider) {
            this.webAuthProviders.put(authType, authProvider);
            return this;
        }

        public Builder setLoggingEnabled(boolean isEnabled) {
            return this;
        }

        /**
         * Throws once instance is a LoginManagerImpl, so only the first successful build takes
         * effect. If the constructor throws, instance stays the placeholder and build can be
         * retried.
         */
        public synchronized LoginManager build() {
            if (instance instanceof LoginManagerImpl) {
                throw new IllegalStateException("LoginManager already initialized!");
            }
            instance = new LoginManagerImpl(this);
            return instance;
        }
    }

    public abstract LoginService getLoginService();

    public abstract boolean isLoggedIn();

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static void setLoggingEnabled(boolean isEnabled) {
        UserLog.verbose = isEnabled;
    }
}
