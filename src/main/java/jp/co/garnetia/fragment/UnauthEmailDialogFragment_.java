/*
 * Extends UnauthEmailDialogFragment with preferences, helpers, argument injection, view binding
 * and background execution. In onCreate, init_ creates kuraPrefs, registers the fragment for view
 * notifications, copies the five dialog strings from the arguments, and fetches four helpers, all
 * before the base class's onCreate. After the view is created, onViewChanged binds the title, text
 * and three button rows, wires them and the modal wrapper to the click handlers, and calls
 * afterViews. checkEmailVerify is rerouted so the base implementation runs on BackgroundExecutor.
 * The builder sets the same argument keys that injection reads.
 */
package jp.co.garnetia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.helper.NavigationHelper_;
import jp.co.garnetia.service.KuraApiErrorHelper_;
import jp.co.garnetia.service.KuraApiHelper_;
import jp.co.garnetia.util.KuraPreference_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UnauthEmailDialogFragment_
    extends UnauthEmailDialogFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{
    /**
     * The builder setters and injectFragmentArguments_ must use these exact keys, the ones that
     * newInstance sets and the base class reads. A renamed key silently leaves its field unset.
     */
    public final static String DIALOG_TITLE_ARG = "dialog_title";
    public final static String DIALOG_TEXT_ARG = "dialog_text";
    public final static String DIALOG_POSITIVE_ARG = "dialog_positive";
    public final static String DIALOG_NEUTRAL_ARG = "dialog_neutral";
    public final static String DIALOG_NEGATIVE_ARG = "dialog_negative";
    /**
     * Current only during onCreate, so the registration in init_ targets this instance.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Keyed by class. A later putBean for the same class replaces the earlier bean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so dialogTitle through dialogNegative and the helpers are
        // set when the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return (T)contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The shared fragment_custom_dialog layout is inflated only when the base class
            // returns no view.
            contentView_ = inflater.inflate(R.layout.fragment_custom_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Also nulls the three row wrappers whose listeners were set in onViewChanged; the next
        // view gets fresh ones.
        contentView_ = null;
        tv_coustom_dialog_title = null;
        tv_coustom_dialog_text = null;
        ll_coustom_dialog_positive_wrapper = null;
        tv_coustom_dialog_positive = null;
        ll_coustom_dialog_neutral_wrapper = null;
        tv_coustom_dialog_neutral = null;
        ll_coustom_dialog_negative_wrapper = null;
        tv_coustom_dialog_negative = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Created first in init_, so kuraPrefs is already set when the later steps of init_ and
        // the base onCreate run.
        kuraPrefs = new KuraPreference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs during onCreate, so the dialog strings are in their fields before onViewChanged and
        // afterViews run.
        injectFragmentArguments_();
        mNavigationHelper = NavigationHelper_.getInstance_(getActivity(), this);
        mApiHelper = KuraApiHelper_.getInstance_(getActivity(), this);
        mErrorHelper = KuraApiErrorHelper_.getInstance_(getActivity(), this);
        mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the base onViewCreated, which binds the views and attaches the listeners.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static UnauthEmailDialogFragment_.FragmentBuilder_ builder() {
        return new UnauthEmailDialogFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T> T getBean(Class<T> beanClass) {
        return((T) beans_.get(beanClass));
    }

    @Override
    public<T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tv_coustom_dialog_title = (TextView) hasViews.internalFindViewById(R.id.tv_coustom_dialog_title);
        tv_coustom_dialog_text = (TextView) hasViews.internalFindViewById(R.id.tv_coustom_dialog_text);
        ll_coustom_dialog_positive_wrapper = (LinearLayout) hasViews.internalFindViewById(R.id.ll_coustom_dialog_positive_wrapper);
        tv_coustom_dialog_positive = (TextView) hasViews.internalFindViewById(R.id.tv_coustom_dialog_positive);
        ll_coustom_dialog_neutral_wrapper = (LinearLayout) hasViews.internalFindViewById(R.id.ll_coustom_dialog_neutral_wrapper);
        tv_coustom_dialog_neutral = (TextView) hasViews.internalFindViewById(R.id.tv_coustom_dialog_neutral);
        ll_coustom_dialog_negative_wrapper = (LinearLayout) hasViews.internalFindViewById(R.id.ll_coustom_dialog_negative_wrapper);
        tv_coustom_dialog_negative = (TextView) hasViews.internalFindViewById(R.id.tv_coustom_dialog_negative);
        // The wrapper is not stored in a field. It only receives the background-click listener.
        View rll_wrapper = hasViews.internalFindViewById(R.id.rl_modal_wrapper);
        // Listeners go on the wrapper rows, not on the text views inside them. A tap anywhere on a
        // row triggers its handler.
        if (ll_coustom_dialog_positive_wrapper!= null) {
            ll_coustom_dialog_positive_wrapper.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UnauthEmailDialogFragment_.this.clickPositiveButton();
                }
            });
        }
        if (ll_coustom_dialog_neutral_wrapper!= null) {
            ll_coustom_dialog_neutral_wrapper.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UnauthEmailDialogFragment_.this.clickNeutralButton();
                }
            });
        }
        if (ll_coustom_dialog_negative_wrapper!= null) {
            ll_coustom_dialog_negative_wrapper.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UnauthEmailDialogFragment_.this.clickNegativeButton();
                }
            });
        }
        // Taps outside the rows reach clickBackground; a tap on a row is consumed by that row's
        // own listener.
        if (rll_wrapper!= null) {
            rll_wrapper.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    UnauthEmailDialogFragment_.this.clickBackground();
                }
            });
        }
        // Runs after binding, so afterViews can fill the bound views from the injected strings.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no arguments bundle, every dialog field keeps the value the base class gave it.
        if (args_!= null) {
            // Each key overwrites its field only when present. builder().dialogTitle("A").build()
            // sets dialogTitle to "A" and leaves the other four fields untouched.
            if (args_.containsKey(UnauthEmailDialogFragment_.DIALOG_TITLE_ARG)) {
                // A key that is present but holds null still assigns null, overriding any default.
                dialogTitle = args_.getString(DIALOG_TITLE_ARG);
            }
            if (args_.containsKey(UnauthEmailDialogFragment_.DIALOG_TEXT_ARG)) {
                dialogText = args_.getString(DIALOG_TEXT_ARG);
            }
            if (args_.containsKey(UnauthEmailDialogFragment_.DIALOG_POSITIVE_ARG)) {
                dialogPositive = args_.getString(DIALOG_POSITIVE_ARG);
            }
            if (args_.containsKey(UnauthEmailDialogFragment_.DIALOG_NEUTRAL_ARG)) {
                dialogNeutral = args_.getString(DIALOG_NEUTRAL_ARG);
            }
            if (args_.containsKey(UnauthEmailDialogFragment_.DIALOG_NEGATIVE_ARG)) {
                dialogNegative = args_.getString(DIALOG_NEGATIVE_ARG);
            }
        }
    }

    @Override
    void checkEmailVerify() {
        // Posts the base implementation to BackgroundExecutor and returns at once. The caller gets
        // no result, and the work runs off the calling thread, so any view updates in it must
        // reach the main thread some other way.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    // Calls the base class's method; calling checkEmailVerify here would post
                    // another task instead.
                    UnauthEmailDialogFragment_.super.checkEmailVerify();
                } catch (Throwable exception) {
                    // Failures are not rethrown to the original caller. They go to the thread's
                    // default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<UnauthEmailDialogFragment_.FragmentBuilder_, UnauthEmailDialogFragment>
    {


        @Override
        public UnauthEmailDialogFragment build() {
            // The builder has no argument keys of its own, so injection reads exactly the strings
            // the setters below stored.
            UnauthEmailDialogFragment_ fragment_ = new UnauthEmailDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public UnauthEmailDialogFragment_.FragmentBuilder_ dialogTitle(String dialogTitle) {
            // Each setter stores one string and returns the builder for chaining. Calling the same
            // setter twice keeps only the last value.
            args.putString(DIALOG_TITLE_ARG, dialogTitle);
            return this;
        }

        public UnauthEmailDialogFragment_.FragmentBuilder_ dialogText(String dialogText) {
            args.putString(DIALOG_TEXT_ARG, dialogText);
            return this;
        }

        public UnauthEmailDialogFragment_.FragmentBuilder_ dialogPositive(String dialogPositive) {
            args.putString(DIALOG_POSITIVE_ARG, dialogPositive);
            return this;
        }

        public UnauthEmailDialogFragment_.FragmentBuilder_ dialogNeutral(String dialogNeutral) {
            args.putString(DIALOG_NEUTRAL_ARG, dialogNeutral);
            return this;
        }

        public UnauthEmailDialogFragment_.FragmentBuilder_ dialogNegative(String dialogNegative) {
            args.putString(DIALOG_NEGATIVE_ARG, dialogNegative);
            return this;
        }

    }

}
