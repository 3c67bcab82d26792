/*
 * Supplies the API helper with a dialog helper and its context, then runs init(); getInstance_
 * returns a new instance on every call.
 */
package jp.co.garnetia.service;

import android.content.Context;

import jp.co.garnetia.helper.DialogHelper_;

public final class KuraApiHelper_
        extends KuraApiHelper {

    private Context context_;
    private Object rootFragment_;

    private KuraApiHelper_(Context context_) {
        super();
        this.context_ = context_;
        init_();
    }

    private KuraApiHelper_(Context context_, Object rootFragment) {
        super();
        this.context_ = context_;
        rootFragment_ = rootFragment;
        init_();
    }

    public static KuraApiHelper_ getInstance_(Context context_) {
        return new KuraApiHelper_(context_);
    }

    public static KuraApiHelper_ getInstance_(Context context_, Object rootFragment) {
        return new KuraApiHelper_(context_, rootFragment);
    }

    private void init_() {
        // The dialog helper and context are both set before init() runs.
        mDialogHelper = DialogHelper_.getInstance_(context_, rootFragment_);
        context = context_;
        init();
    }

    /**
     * Swaps the context and repeats the setup, including creating a new dialog helper.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
