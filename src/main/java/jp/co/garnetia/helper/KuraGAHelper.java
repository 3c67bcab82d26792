/*
 * Sends Firebase Analytics events. One overload logs only the event name with an empty Bundle. The
 * other adds category, action, label and extra_data1 string parameters. Both do nothing when the
 * context is null.
 */
package jp.co.garnetia.helper;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

//GA送信用ヘルパ
public class KuraGAHelper {
    //一般
    public static void sendGAEvent(final Context context, String eventName) {
        if (context != null) {
            // getInstance returns the shared analytics instance for the app, so fetching it on
            // each call does not create a new client.
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            firebaseAnalytics.logEvent(eventName, bundle);
        }
    }

    //カテゴリ・アクション・ラベル付き
    public static void sendGAEvent
    (
            final Context context,
            String eventName,
            String value_category,
            String value_action,
            String value_label,
            String value_extra_data
    ) {
        if (context != null) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            // Null arguments are stored as null values under these fixed keys rather than being
            // omitted.
            bundle.putString("category", value_category);
            bundle.putString("action", value_action);
            bundle.putString("label", value_label);
            bundle.putString("extra_data1", value_extra_data);
            firebaseAnalytics.logEvent(eventName, bundle);
        }
    }
}
