/*
 * Wires the error helper to its dependencies and moves its two thread-sensitive steps onto
 * executors. The token refresh and retry runs as a BackgroundExecutor task, and the logout dialog
 * is shown through UiThreadExecutor. Each getInstance_ call creates a new helper.
 */
package jp.co.garnetia.service;

import android.content.Context;

import jp.co.garnetia.helper.NavigationHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

import retrofit2.Call;
import retrofit2.Callback;

public final class KuraApiErrorHelper_<T> extends KuraApiErrorHelper<T> {

    private Context context_;
    private Object rootFragment_;

    private KuraApiErrorHelper_(Context context_) {
        super();
        this.context_ = context_;
        init_();
    }

    private KuraApiErrorHelper_(Context context_, Object rootFragment) {
        super();
        this.context_ = context_;
        this.rootFragment_ = rootFragment;
        init_();
    }

    public static KuraApiErrorHelper_<?> getInstance_(Context context_) {
        return new KuraApiErrorHelper_<>(context_);
    }

    public static KuraApiErrorHelper_<?> getInstance_(Context context_, Object rootFragment) {
        return new KuraApiErrorHelper_<>(context_, rootFragment);
    }

    /**
     * mContext is assigned before init() because init reads its strings from it; new API and
     * navigation helpers are created on every call.
     */
    private void init_() {
        mApiHelper = KuraApiHelper_.getInstance_(context_, rootFragment_);
        mNavigationHelper = NavigationHelper_.getInstance_(context_, rootFragment_);
        mContext = context_;
        init();
    }

    /**
     * Replaces the context and re-runs the whole setup, building new helpers for it.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void showAutoLogoutDialog() {
        // refreshTokenAndRetry calls this from a background task, so the dialog work is posted to
        // the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                KuraApiErrorHelper_.super.showAutoLogoutDialog();
            }
        }, 0L);
    }

    @Override
    void refreshTokenAndRetry(final Call<T> call, final Callback<T> callback) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    KuraApiErrorHelper_.super.refreshTokenAndRetry(call, callback);
                } catch (Throwable e) {
                    // Errors in the background task are handed to the default uncaught exception
                    // handler instead of being dropped with the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
