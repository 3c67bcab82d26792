/*
 * Subclass of ShopDialogHelper that fills its activity field from the context. Each getInstance_
 * call builds a new object. The constructors and rebind run init_, which casts the context to
 * AppCompatActivity when it is one and otherwise only logs a warning.
 */
package jp.co.garnetia.helper;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public final class ShopDialogHelper_
    extends ShopDialogHelper
{

    private Context context_;
    private Object rootFragment_;

    private ShopDialogHelper_(Context context) {
        context_ = context;
        init_();
    }

    private ShopDialogHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static ShopDialogHelper_ getInstance_(Context context) {
        return new ShopDialogHelper_(context);
    }

    public static ShopDialogHelper_ getInstance_(Context context, Object rootFragment) {
        return new ShopDialogHelper_(context, rootFragment);
    }

    private void init_() {
        if (context_ instanceof AppCompatActivity) {
            activity = ((AppCompatActivity) context_);
        } else {
            // Here activity is not assigned, so it stays null after the first init or keeps its
            // earlier value after a rebind.
            Log.w("ShopDialogHelper_", (("Due to Context class " + context_ .getClass().getSimpleName()) + ", the @RootContext AppCompatActivity won't be populated"));
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
