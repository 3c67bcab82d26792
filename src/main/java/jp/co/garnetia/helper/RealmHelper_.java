/*
 * Subclass of RealmHelper whose constructors, getInstance_ factories and rebind store a context
 * and copy it into mContext. Every getInstance_ call returns a new object.
 */
package jp.co.garnetia.helper;

import android.content.Context;

public final class RealmHelper_
    extends RealmHelper
{

    private Context context_;
    private Object rootFragment_;

    private RealmHelper_(Context context) {
        context_ = context;
        init_();
    }

    private RealmHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static RealmHelper_ getInstance_(Context context) {
        return new RealmHelper_(context);
    }

    public static RealmHelper_ getInstance_(Context context, Object rootFragment) {
        return new RealmHelper_(context, rootFragment);
    }

    private void init_() {
        mContext = context_;
    }

    /**
     * rebind swaps in a new context but keeps the root fragment given at construction.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
