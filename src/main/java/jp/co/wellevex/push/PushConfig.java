package jp.co.wellevex.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The push SDK's settings, read from the app manifest's meta-data: jp.co.wellevex.push.app_id and
 * jp.co.wellevex.push.host (the push server, which replaces ApiEndpoint's default host).
 */
public class PushConfig {
    public static String APP_ID;

    public static void configure(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = ai.metaData;
            if (metaData == null) return;
            APP_ID = metaData.getString("jp.co.wellevex.push.app_id");
            ApiEndpoint.USER_DEFINE_HOST = metaData.getString("jp.co.wellevex.push.host");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("PushConfig", e.getMessage());
        }
    }
}
