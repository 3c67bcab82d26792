/*
 * Subclass of NavigationPushHelper that fills its collaborators from a Context. init_ creates a
 * dialog helper and a push-SDK registration helper for the same context and optional root
 * fragment. It sets mActivity only when the context is an Activity, logging a warning otherwise.
 * rebind reruns init_ with a new context while keeping the root fragment.
 */
package jp.co.garnetia.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class NavigationPushHelper_
        extends NavigationPushHelper {

    private Context context_;
    private Object rootFragment_;

    private NavigationPushHelper_(Context context) {
        context_ = context;
        init_();
    }

    private NavigationPushHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static NavigationPushHelper_ getInstance_(Context context) {
        return new NavigationPushHelper_(context);
    }

    public static NavigationPushHelper_ getInstance_(Context context, Object rootFragment) {
        return new NavigationPushHelper_(context, rootFragment);
    }

    private void init_() {
        // Both helpers receive the same context and root fragment as this one, so they stay bound
        // to the same screen.
        mDialogHelper = DialogHelper_.getInstance_(context_, rootFragment_);
        mRegiPushHelper = RegisterPushSdkHelper_.getInstance_(context_, rootFragment_);
        if (context_ instanceof Activity) {
            mActivity = ((Activity) context_);
        } else {
            Log.w("NavigationPushHelper_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext Activity won't be populated");
        }
    }

    /**
     * Builds fresh dialog and registration helpers, so any state held in the previous ones is
     * discarded.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
