// Stand-in for the outside barcode library's older barcode storage: the barcode id (the key
// BarcodeManager.setBarcodeId writes) and a barcode kept under rpc.barcode.* keys in the app's
// package-named preferences, which BarcodeSession moves into its cache.
package barcode;

import android.content.Context;
import android.content.SharedPreferences;

public final class BarcodeStore {
    private static final String NUMBER = "rpc.barcode.number";
    private static final String ISSUED = "rpc.barcode.issued";
    private static final String RENEW = "rpc.barcode.renew";
    private static final String USABLE = "rpc.barcode.usable";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /** "" until a barcode id is set. */
    public static String getBarcodeId(Context context) {
        return preferences(context).getString("rpc.barcode.id", "");
    }

    public static String getBarcodeNumber(Context context) {
        return preferences(context).getString(NUMBER, null);
    }

    public static long getIssuedTime(Context context) {
        return preferences(context).getLong(ISSUED, 0);
    }

    public static long getRenewTime(Context context) {
        return preferences(context).getLong(RENEW, 0);
    }

    public static boolean isUsable(Context context) {
        return preferences(context).getBoolean(USABLE, false);
    }

    public static void clearBarcode(Context context) {
        preferences(context).edit().remove(NUMBER).remove(ISSUED).remove(RENEW).remove(USABLE).apply();
    }
}
