/*
 * Builds KuraTokenHelper objects bound to an Android context and an optional root fragment,
 * filling the three inherited collaborators in init_. Each getInstance_ call returns a new object;
 * only one registered through KuraTokenHelper.initInstance becomes the shared instance.
 */
package jp.co.garnetia.service;

import android.content.Context;

import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.helper.UserHelper_;

public final class KuraTokenHelper_
    extends KuraTokenHelper
{

    private Context context_;
    private Object rootFragment_;

    private KuraTokenHelper_(Context context) {
        context_ = context;
        init_();
    }

    private KuraTokenHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static KuraTokenHelper_ getInstance_(Context context) {
        return new KuraTokenHelper_(context);
    }

    public static KuraTokenHelper_ getInstance_(Context context, Object rootFragment) {
        return new KuraTokenHelper_(context, rootFragment);
    }

    private void init_() {
        mApiToken = KuraApiToken_.getInstance_(context_);
        mUserHelper = UserHelper_.getInstance_(context_, rootFragment_);
        mDialogHelper = DialogHelper_.getInstance_(context_, rootFragment_);
    }

    /**
     * Rebuilds all three collaborators for the new context; the root fragment passed at
     * construction is kept.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
