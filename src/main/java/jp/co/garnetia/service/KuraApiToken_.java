/*
 * Keeps one process-wide token service bound to the application context, which it copies into
 * KuraApiToken's static context on first creation.
 */
package jp.co.garnetia.service;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KuraApiToken_
        extends KuraApiToken {


    private Context context_;
    private Object rootFragment_;
    private static KuraApiToken_ instance_;


    private KuraApiToken_(Context context) {
        super();
        context_ = context;
    }

    private KuraApiToken_(Context context, Object rootFragment) {
        super();
        context_ = context;
        rootFragment_ = rootFragment;
    }

    public static KuraApiToken_ getInstance_(Context context) {
        // Only the first call creates the instance; later calls return it, and their context is
        // ignored.
        if (instance_ == null) {
            // The current OnViewChangedNotifier is swapped for null during creation and restored
            // right after.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            // The application context outlives any activity, so holding it statically does not tie
            // the instance to one screen.
            instance_ = new KuraApiToken_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }



    private void init_() {
        KuraApiToken.context = context_;
    }


}
