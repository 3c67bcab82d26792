/*
 * Subclass whose factory methods create a new instance for a Context. When that Context is an
 * Activity, it is stored in the static mActivity shared with KuraApiAlive. A non-Activity context
 * only logs a warning and leaves mActivity unchanged. A later client build therefore relies on
 * some earlier Activity having been bound.
 */
package jp.co.garnetia.service;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class KuraApiAlive_
    extends KuraApiAlive
{

    private Context context;
    private Object rootFragment;

    private KuraApiAlive_(Context context) {
        this.context = context;
        init();
    }

    private KuraApiAlive_(Context context, Object rootFragment) {
        this.context = context;
        this.rootFragment = rootFragment;
        init();
    }

    public static KuraApiAlive_ getInstance_(Context context) {
        return new KuraApiAlive_(context);
    }

    public static KuraApiAlive_ getInstance_(Context context, Object rootFragment) {
        return new KuraApiAlive_(context, rootFragment);
    }

    private void init() {
        Context context_ = context;
        if (context_ instanceof Activity) {
            KuraApiAlive_.mActivity = ((Activity) context_);
        } else {
            Log.w("KuraApiAlive_", ("Due to Context class "+ context_ .getClass().getSimpleName()+", the @RootContext Activity won't be populated"));
        }
    }

    /**
     * Rebinding also overwrites the static mActivity for every instance, but an already cached
     * client keeps the base URL it was built with.
     */
    public void rebind(Context context) {
        this.context = context;
        init();
    }

}
