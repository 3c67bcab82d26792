/*
 * Network probe built on static state. init stores the context, whether ACCESS_NETWORK_STATE is
 * granted, and the ConnectivityManager, then returns the shared instance, or null when no
 * ConnectivityManager exists. isConnected needs init to have stored a non-null context.
 * getNetworkType reports the active network as a small integer code.
 */
package app.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkState implements BackgroundDataReceiver.BackgroundDataListener {
    private static Context context = null;
    private static int accessPermission = PackageManager.PERMISSION_DENIED;
    private static ConnectivityManager connectivityManager;
    private static NetworkState instance = new NetworkState();

    public static NetworkState init(Context context) {
        NetworkState.context = context;
        // A null context is stored and the shared instance returned without a permission check, so
        // the previous permission value stays.
        if (context != null) {
            // Permission is checked once at init, so a grant made later is not seen until init
            // runs again.
            NetworkState.accessPermission = context.getPackageManager().checkPermission(
                    "android.permission.ACCESS_NETWORK_STATE", context.getPackageName());
            connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return null;
            }
        }
        return instance;
    }

    public boolean isConnected() {
        // Fetches the ConnectivityManager again from the stored context instead of using the
        // cached one. The result is true for a network that is connected or still connecting.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    public int getNetworkType() {
        NetworkInfo networkInfo;
        // Without the permission the active network is not queried, so the method returns -1.
        if (accessPermission == PackageManager.PERMISSION_GRANTED) {
            networkInfo = connectivityManager.getActiveNetworkInfo();
        } else {
            int unknownType = NetworkConstants.TYPE_UNKNOWN;
            networkInfo = null;
        }
        // Result codes: -1 for no network, unknown type or unmapped subtype, 1 for Wi-Fi, and 2 or
        // 3 for mobile subtypes.
        int type = -1;
        if (networkInfo == null) {
            return type;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        if (networkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
            return type;
        }
        // Mobile subtypes 1, 2, 4 and 7 map to 2, and 3, 5, 6, 8, 9 and 10 map to 3. Any other
        // subtype gives -1, while subtype 8, for example, returns 3.
        switch (networkInfo.getSubtype()) {
            case 1:
            case 2:
            case 4:
            case 7:
                return 2;
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
                return 3;
            default:
                return type;
        }
    }
}
