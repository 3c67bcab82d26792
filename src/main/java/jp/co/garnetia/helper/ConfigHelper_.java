/*
 * Builds a ConfigHelper for a Context. The helper's activity field is set only when that context
 * is an Activity, and its API helper and API info configs come from the KuraApiHelper_ and
 * KuraApiInfoConfigs_ factories. Both getInstance_ overloads go through the one private
 * constructor.
 */
package jp.co.garnetia.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import jp.co.garnetia.service.KuraApiHelper_;
import jp.co.garnetia.service.KuraApiInfoConfigs_;

/**
 * Wires ConfigHelper's Activity and API helpers. Every getInstance_ call returns a new instance.
 */
public final class ConfigHelper_
    extends ConfigHelper
{

    private ConfigHelper_(Context context, Object rootFragment) {
        // Any other kind of context leaves activity unassigned; the constructor only logs a
        // warning.
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            Log.w("ConfigHelper_", "Due to Context class " + context.getClass().getSimpleName() + ", the @RootContext Activity won't be populated");
        }
        // Both helpers get the same context and rootFragment, and they are created whatever the
        // result of the Activity check.
        mApiHelper = KuraApiHelper_.getInstance_(context, rootFragment);
        mApiInfoConfigs = KuraApiInfoConfigs_.getInstance_(context, rootFragment);
    }

    /**
     * Same as the two-argument form with a null rootFragment.
     */
    public static ConfigHelper_ getInstance_(Context context) {
        return new ConfigHelper_(context, null);
    }

    public static ConfigHelper_ getInstance_(Context context, Object rootFragment) {
        return new ConfigHelper_(context, rootFragment);
    }
}
