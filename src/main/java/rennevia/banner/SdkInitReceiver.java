/*
 * Broadcast receiver that initializes the SDK on any received intent, but only while the user is
 * not logged in; the intent's action and extras are not read.
 */
package rennevia.banner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.logging.LoginManager;
import sdk.SdkManager;

public class SdkInitReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!LoginManager.instance.isLoggedIn()) {
            try {
                SdkManager.INSTANCE.getInitializer().initialize();
            } catch (Exception e) {
                // failures are ignored
            }
        }
    }
}
