/*
 * Stand-in for the FCM registration token service, which can't be reached here. Firebase
 * Messaging takes its token from an optional FirebaseInstanceIdInternal component when one is
 * registered; this registrar (listed in the manifest's ComponentDiscoveryService) provides one that
 * keeps a token of its own on the device. Messages themselves come from the push server stand-in.
 */
package firebase.token;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.Dependency;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class LocalTokenRegistrar implements ComponentRegistrar {

    @Override
    public List<Component<?>> getComponents() {
        return Collections.singletonList(Component.builder(FirebaseInstanceIdInternal.class)
                .add(Dependency.required(FirebaseApp.class))
                .factory(c -> new LocalInstanceId(c.get(FirebaseApp.class).getApplicationContext()))
                .build());
    }

    /** A token made on the device and kept until it is deleted. */
    static class LocalInstanceId implements FirebaseInstanceIdInternal {
        private static final String KEY = "token";
        private final SharedPreferences prefs;
        private final List<NewTokenListener> listeners = new ArrayList<>();

        LocalInstanceId(Context context) {
            prefs = context.getSharedPreferences("local_fcm_token", Context.MODE_PRIVATE);
        }

        @Override
        public String getId() {
            return getToken().substring(0, 11);
        }

        @Override
        public synchronized String getToken() {
            String token = prefs.getString(KEY, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "") + ":local";
                prefs.edit().putString(KEY, token).apply();
                for (NewTokenListener listener : listeners) listener.onNewToken(token);
            }
            return token;
        }

        @Override
        public Task<String> getTokenTask() {
            return Tasks.forResult(getToken());
        }

        @Override
        public synchronized void deleteToken(String senderId, String scope) {
            prefs.edit().remove(KEY).apply();
        }

        @Override
        public synchronized void addNewTokenListener(NewTokenListener listener) {
            listeners.add(listener);
        }
    }
}
