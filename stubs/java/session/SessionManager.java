// Stand-in for the outside session library: runs the login service's blocking calls (logout, token
// refresh, sign-in with an authorization code) on a worker thread and reports on the main thread.
package session;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.logging.LoginManager;

public final class SessionManager {

    public interface Callback<T> {
        void onSuccess(T value);

        void onError(Exception exception);
    }

    public interface Call<T> {
        T run() throws Exception;
    }

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    public static void logout(Callback<Void> callback) {
        run(() -> {
            LoginManager.instance.getLoginService().logout2();
            return null;
        }, callback);
    }

    /** Makes sure a valid token of the auth type is stored, refreshing an expired one. */
    public static void refreshToken(String authType, Callback<Void> callback) {
        run(() -> {
            LoginManager.instance.getLoginService().authRequest2(authType);
            return null;
        }, callback);
    }

    public static void loginWithCode(String code, Callback<Void> callback) {
        run(() -> {
            LoginManager.instance.getLoginService().login2(code);
            return null;
        }, callback);
    }

    public static <T> void run(Call<T> call, Callback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        WORKER.execute(() -> {
            try {
                T value = call.run();
                main.post(() -> callback.onSuccess(value));
            } catch (Exception e) {
                main.post(() -> callback.onError(e));
            }
        });
    }
}
