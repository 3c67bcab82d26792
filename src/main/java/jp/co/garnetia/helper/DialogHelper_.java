/*
 * Creates DialogHelper instances from a Context and fills the inherited activity field when that
 * context is an AppCompatActivity.
 */
package jp.co.garnetia.helper;

import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public final class DialogHelper_ extends DialogHelper {

    private Context context_;
    private Object rootFragment_;

    private DialogHelper_(Context context) {
        context_ = context;
        init_();
    }

    private DialogHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    /**
     * Each call returns a new instance; nothing is cached or shared between them.
     */
    public static DialogHelper_ getInstance_(Context context) {
        return new DialogHelper_(context);
    }

    public static DialogHelper_ getInstance_(Context context, Object rootFragment) {
        return new DialogHelper_(context, rootFragment);
    }

    private void init_() {
        // For any other context type a warning is logged and activity is left unchanged, so after
        // rebind the previously bound activity stays in place.
        if (context_ instanceof AppCompatActivity) {
            activity = ((AppCompatActivity) context_);
        } else {
            Log.w("DialogHelper_", (("Due to Context class " + context_.getClass().getSimpleName()) + ", the @RootContext AppCompatActivity won't be populated"));
        }
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }
}
