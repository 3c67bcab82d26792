/*
 * Subclass of KabuUUIDHelper that fills its collaborators from a Context. It is created only
 * through getInstance_. init_ builds an API helper and a dialog helper for the same context and
 * optional root fragment, and sets activity only when the context is an Activity; otherwise it
 * logs a warning and leaves activity unset.
 */
package jp.co.garnetia.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import jp.co.garnetia.service.KuraApiHelper_;

public final class KabuUUIDHelper_
        extends KabuUUIDHelper {

    private Context context_;
    private Object rootFragment_;

    private KabuUUIDHelper_(Context context) {
        context_ = context;
        init_();
    }

    private KabuUUIDHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static KabuUUIDHelper_ getInstance_(Context context) {
        return new KabuUUIDHelper_(context);
    }

    public static KabuUUIDHelper_ getInstance_(Context context, Object rootFragment) {
        return new KabuUUIDHelper_(context, rootFragment);
    }

    private void init_() {
        mApiHelper = KuraApiHelper_.getInstance_(context_, rootFragment_);
        mDialogHelper = DialogHelper_.getInstance_(context_, rootFragment_);
        // checkDeviceId and the soft-deleted alert both read activity, so callers need an Activity
        // context.
        if (context_ instanceof Activity) {
            activity = ((Activity) context_);
        } else {
            Log.w("KabuUUIDHelper_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext Activity won't be populated");
        }
    }

    /**
     * Rebuilds both helpers for the new context but keeps rootFragment_, the listener and the
     * retry state.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
