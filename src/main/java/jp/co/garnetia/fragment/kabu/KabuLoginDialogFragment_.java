/*
 * Connects KabuLoginDialogFragment to the AndroidAnnotations runtime. In onCreate it creates the
 * KuraPreference_ and UserHelper_ dependencies, registers for view notifications and copies the
 * isFromLogin flag from the arguments, all before the parent's onCreate runs. When the view
 * exists, onViewChanged binds the title, content, OK-text and close views from the shared kabu
 * dialog layout, sends OK button clicks to clickApproveTransfer and then calls afterViews.
 * FragmentBuilder_ stores isFromLogin in the Bundle that injectFragmentArguments_ reads back.
 */
package jp.co.garnetia.fragment.kabu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.UserHelper_;
import jp.co.garnetia.util.KuraPreference_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KabuLoginDialogFragment_
    extends KabuLoginDialogFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * This key is shared by the builder setter and injectFragmentArguments_, and the two must
     * match.
     */
    public final static String IS_FROM_LOGIN_ARG = "isFromLogin";
    private View contentView_;
    /**
     * This notifier is owned by this instance and receives the listener registered in init_ while
     * it is current.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for BeanHolder, keyed by class; looking up a class that was never put returns
     * null.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs while this instance's notifier is current and before super.onCreate, so the
        // parent sees the preferences, the helper and the isFromLogin flag. The previous notifier
        // is restored afterwards.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // There is no root outside the onCreateView–onDestroyView window, so every lookup returns
        // null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fragment_kabu_dialog is inflated only when the parent's onCreateView returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_kabu_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view fields are cleared so that the destroyed view hierarchy is not retained by the
        // fragment.
        contentView_ = null;
        this.dialogTitle = null;
        this.dialogContent = null;
        this.dialogContent2 = null;
        this.dialogMainContent = null;
        this.dialogOkBtnTxt = null;
        this.dialogCloseBtn = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Both dependencies are built from getActivity(), so this must run once the fragment is
        // attached, which holds during onCreate.
        kuraPrefs = new KuraPreference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mUserHelper = UserHelper_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This fires onViewChanged only after the parent's onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static KabuLoginDialogFragment_ .FragmentBuilder_ builder() {
        return new KabuLoginDialogFragment_ .FragmentBuilder_();
    }

    @Override
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        dialogTitle = ((TextView) hasViews.internalFindViewById(R.id.tv_kabu_dialog_title));
        dialogContent = ((TextView) hasViews.internalFindViewById(R.id.tv_kabu_dialog_content_1));
        dialogContent2 = ((TextView) hasViews.internalFindViewById(R.id.tv_kabu_dialog_content_2));
        // The third content TextView is stored as dialogMainContent; a missing id gives a null
        // field.
        dialogMainContent = ((TextView) hasViews.internalFindViewById(R.id.tv_kabu_dialog_content_3));
        dialogOkBtnTxt = ((TextView) hasViews.internalFindViewById(R.id.btn_kabu_dialog_ok_btn_txt));
        dialogCloseBtn = ((LinearLayout) hasViews.internalFindViewById(R.id.btn_kabu_dialog_no_btn));
        {
            View view = hasViews.internalFindViewById(R.id.btn_kabu_dialog_ok_btn);
            // The OK handler is attached only when the OK button is present in the layout.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        KabuLoginDialogFragment_ .this.clickApproveTransfer();
                    }

                }
                );
            }
        }
        // afterViews sees all bound fields and the attached click listener.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            // If the key is absent, isFromLogin keeps the default declared in the parent.
            if (args.containsKey(IS_FROM_LOGIN_ARG)) {
                isFromLogin = args.getBoolean(IS_FROM_LOGIN_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<KabuLoginDialogFragment_ .FragmentBuilder_, KabuLoginDialogFragment>
    {


        @Override
        public KabuLoginDialogFragment build() {
            // build returns the subclass so that the lifecycle hooks above run; the fragment
            // receives the builder's Bundle as its arguments.
            KabuLoginDialogFragment_ fragment_ = new KabuLoginDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Returns the builder for chaining, e.g. builder().isFromLogin(true).build().
         */
        public KabuLoginDialogFragment_ .FragmentBuilder_ isFromLogin(boolean isFromLogin) {
            args.putBoolean(IS_FROM_LOGIN_ARG, isFromLogin);
            return this;
        }

    }

}
