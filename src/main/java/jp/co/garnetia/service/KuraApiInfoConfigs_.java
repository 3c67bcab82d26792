/*
 * Creates instances of the settings service and gives it its activity. The context is stored in
 * the static mActivity only when it is an Activity, and init() then reads the base URL through
 * that field. Each getInstance_ call makes a new instance.
 */
package jp.co.garnetia.service;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class KuraApiInfoConfigs_ extends KuraApiInfoConfigs {


    private Context context_;
    private Object rootFragment_;

    private KuraApiInfoConfigs_(Context context_) {
        this.context_ = context_;
        init_();
    }

    private KuraApiInfoConfigs_(Context context_, Object rootFragment) {
        this.context_ = context_;
        this.rootFragment_ = rootFragment;
        init_();
    }

    public static KuraApiInfoConfigs_ getInstance_(Context context_) {
        return new KuraApiInfoConfigs_(context_);
    }

    public static KuraApiInfoConfigs_ getInstance_(Context context_, Object rootFragment) {
        return new KuraApiInfoConfigs_(context_, rootFragment);
    }

    private void init_() {
        if (context_ instanceof Activity) {
            mActivity = (Activity) context_;
        } else {
            // With a non-Activity context, mActivity keeps any value an earlier instance stored,
            // and init() reads from that.
            Log.w("KuraApiInfoConfigs_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext Activity won't be populated");
        }
        init();
    }

    /**
     * Rebinding to an Activity replaces the shared mActivity for every instance and for the
     * interceptor.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
