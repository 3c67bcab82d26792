/*
 * Subclass of RegisterPushSdkHelper that supplies the API helper and error helper its logged-in
 * flow needs. Each getInstance_ call builds a new object. The constructors and rebind run init_ to
 * create both helpers from the stored context and root fragment.
 */
package jp.co.garnetia.helper;

import android.content.Context;

import jp.co.garnetia.service.KuraApiErrorHelper_;
import jp.co.garnetia.service.KuraApiHelper_;

public final class RegisterPushSdkHelper_
    extends RegisterPushSdkHelper
{

    private Context context_;
    private Object rootFragment_;

    private RegisterPushSdkHelper_(Context context) {
        context_ = context;
        init_();
    }

    private RegisterPushSdkHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static RegisterPushSdkHelper_ getInstance_(Context context) {
        return new RegisterPushSdkHelper_(context);
    }

    public static RegisterPushSdkHelper_ getInstance_(Context context, Object rootFragment) {
        return new RegisterPushSdkHelper_(context, rootFragment);
    }

    private void init_() {
        mApiHelper = KuraApiHelper_.getInstance_(context_, rootFragment_);
        mErrorHelper = KuraApiErrorHelper_.getInstance_(context_, rootFragment_);
    }

    /**
     * rebind replaces the context and rebuilds both helpers, keeping the root fragment from
     * construction.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
