/*
 * Subclass of PagerTabHelper that supplies its helper fields and moves its fragment-adding calls
 * onto the UI thread. Each getInstance_ call builds a new object. The constructors and rebind run
 * init_, which builds the user, information, reservation and dialog helpers from the same context
 * and root fragment. It also sets activity when the context is a MainActivity.
 */
package jp.co.garnetia.helper;

import android.content.Context;
import android.util.Log;

import jp.co.garnetia.MainActivity;
import jp.co.garnetia.util.InformationUtil_;
import jp.co.garnetia.util.ReservationUtil_;

import org.androidannotations.api.UiThreadExecutor;

public final class PagerTabHelper_
    extends PagerTabHelper
{

    private Context context_;
    private Object rootFragment_;

    private PagerTabHelper_(Context context) {
        context_ = context;
        init_();
    }

    private PagerTabHelper_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static PagerTabHelper_ getInstance_(Context context) {
        return new PagerTabHelper_(context);
    }

    public static PagerTabHelper_ getInstance_(Context context, Object rootFragment) {
        return new PagerTabHelper_(context, rootFragment);
    }

    private void init_() {
        mUserHelper = UserHelper_.getInstance_(context_, rootFragment_);
        infoUtil = InformationUtil_.getInstance_(context_, rootFragment_);
        resrUtil = ReservationUtil_.getInstance_(context_, rootFragment_);
        mDialogHelper = DialogHelper_.getInstance_(context_, rootFragment_);
        if (context_ instanceof MainActivity) {
            activity = ((MainActivity) context_);
        } else {
            // Here activity is not assigned, so it stays null after the first init or keeps its
            // earlier value after a rebind.
            Log.w("PagerTabHelper_", (("Due to Context class " + context_ .getClass().getSimpleName()) + ", the @RootContext MainActivity won't be populated"));
        }
    }

    /**
     * rebind replaces only the context and rebuilds the four helpers; rootFragment_ keeps the
     * value given at construction.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }


    public void addLoginFragment() {
        // The task has an empty id and zero delay, so the superclass method runs on the main
        // thread as soon as it can. This call returns before the fragment is added.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PagerTabHelper_.super.addLoginFragment();
            }

        }
        , 0L);
    }

    public void addEmailAuthFragment() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PagerTabHelper_.super.addEmailAuthFragment();
            }

        }
        , 0L);
    }

}
