/*
 * Subclass that fills UserHelper's collaborator fields from a Context and moves runUserInfoApi and
 * runUserCooperationApi onto BackgroundExecutor tasks. Each getInstance_ call builds a new
 * instance, and rebind swaps the context and repeats the wiring.
 */
package jp.co.garnetia.helper;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import jp.co.garnetia.service.KuraApiErrorHelper_;
import jp.co.garnetia.service.KuraApiHelper_;
import jp.co.garnetia.util.InformationUtil_;
import jp.co.garnetia.util.ReservationUtil_;

import org.androidannotations.api.BackgroundExecutor;

public final class UserHelper_
    extends UserHelper
{


    private Context context_;
    private Object rootFragment_;

    private UserHelper_(Context context) {
        context_ = context;
        init_();
    }

    private UserHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static UserHelper_ getInstance_(Context context) {
        return new UserHelper_(context);
    }

    public static UserHelper_ getInstance_(Context context, Object rootFragment) {
        return new UserHelper_(context, rootFragment);
    }

    /**
     * Passes the same context and root fragment to every collaborator factory. activity is
     * assigned only for an Activity context; otherwise it keeps its previous value, which is null
     * on a fresh instance.
     */
    private void init_() {
        infoUtil = InformationUtil_.getInstance_(context_, rootFragment_);
        resrUtil = ReservationUtil_.getInstance_(context_, rootFragment_);
        mApiHelper = KuraApiHelper_.getInstance_(context_, rootFragment_);
        mErrorHelper = KuraApiErrorHelper_.getInstance_(context_, rootFragment_);
        mNavigationHelper = NavigationHelper_.getInstance_(context_, rootFragment_);
        mRegiPushHelper = RegisterPushSdkHelper_.getInstance_(context_, rootFragment_);
        mKabuUUIDHelper = KabuUUIDHelper_.getInstance_(context_, rootFragment_);
        if (context_ instanceof Activity) {
            activity = ((Activity) context_);
        } else {
            Log.w("UserHelper_", "" + ("Due to Context class " + context_.getClass().getSimpleName()) + ", the @RootContext Activity won't be populated");
        }
    }

    /**
     * Keeps rootFragment_, replaces the context and re-creates every collaborator.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    void runUserInfoApi() {
        // Queues a task with no delay and returns at once, so callers such as onLogin carry on
        // before the request is even enqueued. Any Throwable goes to the default uncaught handler
        // instead of propagating.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    UserHelper_.super.runUserInfoApi();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void runUserCooperationApi() {
        // Same background dispatch; it also applies when the base user info callback calls
        // runUserCooperationApi.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    UserHelper_.super.runUserCooperationApi();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
