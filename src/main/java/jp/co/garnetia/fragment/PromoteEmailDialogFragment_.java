/*
 * Prepares the email prompt dialog: arguments for the title, text and button labels, a navigation
 * helper, and bindings for a custom dialog layout. The builder writes the four strings into the
 * argument bundle. During onCreate, init_ registers this fragment with its own notifier, copies
 * the arguments into fields and obtains the helper from the host activity. When onViewCreated
 * fires the notifier, onViewChanged binds eight views, wires the positive, negative and background
 * clicks, then calls afterViews. onDestroyView clears these bindings.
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
import jp.co.garnetia.helper.NavigationHelper_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PromoteEmailDialogFragment_
    extends PromoteEmailDialogFragment
    implements HasViews, OnViewChangedListener, BeanHolder
{

    /**
     * These are the key names for the builder arguments. Each matches the literal key used by the
     * builder and the injection.
     */
    public final static String DIALOG_TITLE_ARG = "dialogTitle";
    public final static String DIALOG_TEXT_ARG = "dialogText";
    public final static String DIALOG_POSITIVE_ARG = "dialogPositive";
    public final static String DIALOG_NEGATIVE_ARG = "dialogNegative";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The registration and argument copy in init_ happen before super.onCreate, so the
        // superclass onCreate already sees the injected strings.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to fragment_custom_dialog when the superclass returns no view, regardless
            // of dialog mode.
            contentView_ = inflater.inflate(R.layout.fragment_custom_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Nulling the bound views lets the next onViewChanged rebind them against a fresh layout.
        // mNavigationHelper and the argument strings are kept.
        super.onDestroyView();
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
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // getActivity() is read during onCreate, after the fragment is attached, so the helper
        // gets the host activity. The fragment itself is passed as the second argument.
        mNavigationHelper = NavigationHelper_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged through the listener added in init_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PromoteEmailDialogFragment_ .FragmentBuilder_ builder() {
        return new PromoteEmailDialogFragment_ .FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class with no stored bean.
        return ((T)(beans_.get(beanClass)));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        tv_coustom_dialog_title = ((TextView) hasViews.internalFindViewById(R.id.tv_coustom_dialog_title));
        tv_coustom_dialog_text = ((TextView) hasViews.internalFindViewById(R.id.tv_coustom_dialog_text));
        ll_coustom_dialog_positive_wrapper = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_coustom_dialog_positive_wrapper));
        tv_coustom_dialog_positive = ((TextView) hasViews.internalFindViewById(R.id.tv_coustom_dialog_positive));
        ll_coustom_dialog_neutral_wrapper = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_coustom_dialog_neutral_wrapper));
        tv_coustom_dialog_neutral = ((TextView) hasViews.internalFindViewById(R.id.tv_coustom_dialog_neutral));
        ll_coustom_dialog_negative_wrapper = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_coustom_dialog_negative_wrapper));
        tv_coustom_dialog_negative = ((TextView) hasViews.internalFindViewById(R.id.tv_coustom_dialog_negative));
        // The modal wrapper is needed only for its click listener, so it stays local.
        View view_rl_modal_wrapper = hasViews.internalFindViewById(R.id.rl_modal_wrapper);
        // Listeners are attached only when the lookup found the view. A layout without one of
        // these ids simply has no handler for that click.
        if (ll_coustom_dialog_positive_wrapper!= null) {
            ll_coustom_dialog_positive_wrapper.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PromoteEmailDialogFragment_.this.clickPositiveButton();
                }

            }
            );
        }
        if (ll_coustom_dialog_negative_wrapper!= null) {
            ll_coustom_dialog_negative_wrapper.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PromoteEmailDialogFragment_.this.clickNegativeButton();
                }

            }
            );
        }
        // Clicks on the outer modal wrapper go to clickBackground.
        if (view_rl_modal_wrapper!= null) {
            view_rl_modal_wrapper.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    PromoteEmailDialogFragment_.this.clickBackground();
                }

            }
            );
        }
        // Called after all bindings and listeners are in place, so afterViews can use them.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Each field changes only if its key is present. Absent keys leave the value the
        // superclass initialised, and a key stored as null sets the field to null.
        if (args_!= null) {
            if (args_.containsKey("dialogTitle")) {
                dialogTitle = args_.getString("dialogTitle");
            }
            if (args_.containsKey("dialogText")) {
                dialogText = args_.getString("dialogText");
            }
            if (args_.containsKey("dialogPositive")) {
                dialogPositive = args_.getString("dialogPositive");
            }
            if (args_.containsKey("dialogNegative")) {
                dialogNegative = args_.getString("dialogNegative");
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<PromoteEmailDialogFragment_ .FragmentBuilder_, PromoteEmailDialogFragment>
    {


        @Override
        public PromoteEmailDialogFragment build() {
            PromoteEmailDialogFragment_ fragment_ = new PromoteEmailDialogFragment_();
            // The builder's bundle is handed over as the arguments, which injectFragmentArguments_
            // reads back in onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public PromoteEmailDialogFragment_ .FragmentBuilder_ dialogTitle(String dialogTitle) {
            // Each setter returns the builder so calls chain, for example
            // builder().dialogTitle(t).dialogText(s).build() yields a fragment whose arguments
            // hold both keys.
            args.putString("dialogTitle", dialogTitle);
            return this;
        }

        public PromoteEmailDialogFragment_ .FragmentBuilder_ dialogText(String dialogText) {
            args.putString("dialogText", dialogText);
            return this;
        }

        public PromoteEmailDialogFragment_ .FragmentBuilder_ dialogPositive(String dialogPositive) {
            args.putString("dialogPositive", dialogPositive);
            return this;
        }

        public PromoteEmailDialogFragment_ .FragmentBuilder_ dialogNegative(String dialogNegative) {
            args.putString("dialogNegative", dialogNegative);
            return this;
        }

    }

}
