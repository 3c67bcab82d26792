package jp.co.garnetia.util;

import android.util.Log;

/**
 * The app's log, under one tag; debug and info lines only in debug builds.
 */
public class LogUtil {
    private static final String TAG = "Kura";

    public static void d(String message) {
        if (jp.co.garnetia.BuildConfig.DEBUG) Log.d(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        if (jp.co.garnetia.BuildConfig.DEBUG) Log.i(TAG, String.valueOf(message));
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
