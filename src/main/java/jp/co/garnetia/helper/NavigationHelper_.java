/*
 * Subclass of NavigationHelper that wires its dependencies from a Context and moves three methods
 * onto other threads. closeNavigationView is handed to the UI thread through UiThreadExecutor.
 * addSubContents and addSubContentsFullWin run the parent code as BackgroundExecutor tasks. init_
 * creates a KabuUUIDHelper_ for the same context and root fragment. It sets mActivity and
 * mFActivity only when the context has the matching type, logging a warning otherwise. Callers of
 * all three overridden methods get control back before the parent code runs.
 */
package jp.co.garnetia.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class NavigationHelper_ extends NavigationHelper {
    private Context context_;
    private Object rootFragment_;

    private NavigationHelper_(Context context) {
        context_ = context;
        init_();
    }

    private NavigationHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static NavigationHelper_ getInstance_(Context context) {
        return new NavigationHelper_(context);
    }

    public static NavigationHelper_ getInstance_(Context context, Object rootFragment) {
        return new NavigationHelper_(context, rootFragment);
    }

    private void init_() {
        // The nested helper shares this helper's context and root fragment, so rebind replaces it
        // too.
        mKabuUUIDHelper = KabuUUIDHelper_.getInstance_(context_, rootFragment_);
        if (context_ instanceof Activity) {
            mActivity = ((Activity) context_);
        } else {
            Log.w("NavigationHelper_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext Activity won't be populated");
        }
        // An Activity that is not a FragmentActivity gets mActivity set but leaves mFActivity
        // unset.
        if (context_ instanceof FragmentActivity) {
            mFActivity = ((FragmentActivity) context_);
        } else {
            Log.w("NavigationHelper_", "Due to Context class " + context_.getClass().getSimpleName() + ", the @RootContext FragmentActivity won't be populated");
        }
    }

    /**
     * Reruns init_, so a new KabuUUIDHelper_ is built and its listener and state are lost.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void closeNavigationView() {
        // The parent method runs later on the UI thread, so it can be called from any thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NavigationHelper_.super.closeNavigationView();
            }
        }, 0L);
    }

    @Override
    public void addSubContents(final Fragment fragment) {
        // The parent method executes on an executor thread, not the caller's thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NavigationHelper_.super.addSubContents(fragment);
                } catch (Throwable e) {
                    // Routes the exception to the default handler so it surfaces like any uncaught
                    // exception instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void addSubContentsFullWin(final Fragment fragment, final String fragmentName) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    NavigationHelper_.super.addSubContentsFullWin(fragment, fragmentName);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
