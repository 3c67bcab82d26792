/*
 * Broadcast receiver created with a listener. It acts only on the background-data-setting-changed
 * action, and only when the listener is non-null and a ConnectivityManager is available. It then
 * reads the background data setting. The listener interface declares no methods, so nothing is
 * called on it.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

public class BackgroundDataReceiver extends BroadcastReceiver {

    private final BackgroundDataListener listener;

    public interface BackgroundDataListener {
    }

    public BackgroundDataReceiver(BackgroundDataListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED) && this.listener != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                BackgroundDataListener currentListener = this.listener;
                connectivityManager.getBackgroundDataSetting();
                currentListener.getClass();
            }
        }
    }
}
