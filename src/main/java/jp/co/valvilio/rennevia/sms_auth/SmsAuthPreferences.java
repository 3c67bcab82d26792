/*
 * Reads and writes SMS auth state in a private preferences file named after the app's package: an
 * audit-lock flag and a device identifier. The device id prefers the system ANDROID_ID and falls
 * back to a stored or newly generated value only when that is empty.
 */
package jp.co.valvilio.rennevia.sms_auth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public final class SmsAuthPreferences {
    /**
     * Returns whether the user is marked as audit-locked.
     */
    public static boolean isAuditLocked(final Context context) {
        String key = "user_audit_locked";
        SharedPreferences preferences =
                context.getSharedPreferences(context.getPackageName(),
                        Activity.MODE_PRIVATE);
        // An absent key counts as not locked.
        return preferences.getBoolean(key, false);
    }

    public static void clearAuditLock(final Context context) {
        String key = "user_audit_locked";
        SharedPreferences preferences =
                context.getSharedPreferences(context.getPackageName(),
                        Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Writes false rather than removing the key; apply() saves asynchronously.
        editor.putBoolean(key, false);
        editor.apply();
    }

    static String getOrCreateDeviceId(final Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // A null or empty ANDROID_ID falls through to the stored id.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        String key = "device_id";
        SharedPreferences preferences =
                context.getSharedPreferences(context.getPackageName(),
                        Activity.MODE_PRIVATE);

        deviceId = preferences.getString(key, "");
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        // Generated once and persisted, so later calls reuse it while ANDROID_ID stays empty.
        deviceId = "rkt" + UUID.randomUUID().toString();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, deviceId);
        editor.apply();
        return deviceId;
    }
}
