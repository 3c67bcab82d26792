/*
 * Wires a TakeoutBranchDialogFragment to its layout, to a boolean isReturnSchedule argument, to a
 * string resource, to helper objects and to seven click handlers, and runs getTakeoutOrderNumber
 * off the main thread. onCreate makes this fragment's notifier current around init_ and the base
 * onCreate, and then restores the previous notifier. onCreateView holds the root view.
 * onViewCreated fires onViewChanged, which fills the view fields, binds the clicks and calls
 * afterViews last. onDestroyView nulls every view field again. The builder's isReturnSchedule
 * setter fills the argument that injectFragmentArguments_ reads back.
 */
package jp.co.garnetia.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.helper.UserHelper_;
import jp.co.garnetia.service.KuraApiErrorHelper_;
import jp.co.garnetia.service.KuraApiHelper_;
import jp.co.garnetia.util.KuraPreference_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TakeoutBranchDialogFragment_
    extends TakeoutBranchDialogFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Argument key; the same literal string is repeated in injectFragmentArguments_ and in the
     * builder setter.
     */
    public final static String IS_RETURN_SCHEDULE_ARG = "isReturnSchedule";
    /**
     * Root view, held from onCreateView until onDestroyView. Lookups return null while it is null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier must be current while init_ registers the listener, and the previous one
        // is restored once the base onCreate has run.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base onCreateView takes priority; otherwise the layout is
        // inflated without being attached to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_takeout_branch_dialog, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The base teardown runs first, and then the root and all eight view fields are cleared.
        super.onDestroyView();
        contentView_ = null;
        mDialogTitle = null;
        mLinkAvailableShopList = null;
        takeout_order_agreement_text = null;
        mBtnOpenMap = null;
        mBtnOrderHistory = null;
        mOrderNumWrapper = null;
        mOrderNumber = null;
        btn_close_modal = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Depends on getActivity() being non-null, which is the case while the fragment is
        // attached during onCreate.
        Resources resources_ = this.getActivity().getResources();
        kuraPrefs = new KuraPreference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The key is read from string resources once per creation, before the base onCreate, so
        // the base class can use it from the start.
        takeoutServerAccessKey = resources_.getString(R.string.takeout_server_access_key);
        // Arguments are read after the resource value and before the helpers are obtained, all
        // ahead of the base onCreate.
        injectFragmentArguments_();
        mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
        mApiHelper = KuraApiHelper_.getInstance_(getActivity(), this);
        mErrorHelper = KuraApiErrorHelper_.getInstance_(getActivity(), this);
        mUserHelper = UserHelper_.getInstance_(getActivity(), this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings({
        "unchecked"
    })
    public<T> T getBean(Class<T> clazz) {
        return ((T) beans_.get(clazz));
    }

    public<T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment only after the base onViewCreated has returned.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Field names do not match the ids: mDialogTitle comes from tv_takeout_branch_title and
        // mLinkAvailableShopList from takeout_dialog_available_shop_list2.
        mDialogTitle = ((TextView) hasViews.internalFindViewById(R.id.tv_takeout_branch_title));
        mLinkAvailableShopList = ((TextView) hasViews.internalFindViewById(R.id.takeout_dialog_available_shop_list2));
        takeout_order_agreement_text = ((TextView) hasViews.internalFindViewById(R.id.takeout_order_agreement_text));
        mBtnOpenMap = ((ImageView) hasViews.internalFindViewById(R.id.btn_open_map));
        mBtnOrderHistory = ((ImageView) hasViews.internalFindViewById(R.id.btn_order_history));
        mOrderNumWrapper = ((RelativeLayout) hasViews.internalFindViewById(R.id.takeout_order_number_wrapper));
        mOrderNumber = ((TextView) hasViews.internalFindViewById(R.id.takeout_order_number_text));
        btn_close_modal = ((ImageView) hasViews.internalFindViewById(R.id.btn_close_modal));
        // These two views are looked up only to bind clicks and are not kept as fields.
        final View view_iv_btn_close = hasViews.internalFindViewById(R.id.iv_btn_close);
        final View view_rl_modal_wrapper = hasViews.internalFindViewById(R.id.rl_modal_wrapper);
        {
            // The map button goes to clickShopSearchButton and the order-history button to
            // clickOrderListButton. A view that is missing from the layout is skipped.
            View view = mBtnOpenMap;
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TakeoutBranchDialogFragment_.this.clickShopSearchButton();
                    }

                }
                );
            }
        }
        {
            View view = mBtnOrderHistory;
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TakeoutBranchDialogFragment_.this.clickOrderListButton();
                    }

                }
                );
            }
        }
        {
            // There are two close controls: iv_btn_close calls clickCloseButton, while
            // btn_close_modal further down calls btn_close_modal().
            View view = ((View) view_iv_btn_close);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TakeoutBranchDialogFragment_.this.clickCloseButton();
                    }

                }
                );
            }
        }
        {
            // A tap on the wrapper around the dialog goes to clickBackground.
            View view = ((View) view_rl_modal_wrapper);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TakeoutBranchDialogFragment_.this.clickBackground();
                    }

                }
                );
            }
        }
        {
            View view = btn_close_modal;
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TakeoutBranchDialogFragment_.this.btn_close_modal();
                    }

                }
                );
            }
        }
        {
            // The available-shop text view acts as a link and calls clickAvailableShopList.
            View view = mLinkAvailableShopList;
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TakeoutBranchDialogFragment_.this.clickAvailableShopList();
                    }

                }
                );
            }
        }
        {
            View view = takeout_order_agreement_text;
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        TakeoutBranchDialogFragment_.this.takeout_order_agreement_text();
                    }

                }
                );
            }
        }
        // Called only after all view fields and listeners have been set.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args = this.getArguments();
        // The containsKey check means an absent key leaves isReturnSchedule at its existing value
        // rather than forcing false.
        if ((args!= null)&&args.containsKey("isReturnSchedule")) {
            isReturnSchedule = args.getBoolean("isReturnSchedule");
        }
    }

    @Override
    void getTakeoutOrderNumber() {
        // The base getTakeoutOrderNumber runs as a BackgroundExecutor task with no id, serial or
        // delay, so it must not update views from that thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                // Any Throwable from the base call is forwarded to the default uncaught exception
                // handler rather than lost inside the task.
                try {
                    TakeoutBranchDialogFragment_.super.getTakeoutOrderNumber();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, TakeoutBranchDialogFragment>
    {


        @Override
        public TakeoutBranchDialogFragment build() {
            // Returns this subclass, typed as the base, with the builder's bundle as its
            // arguments.
            TakeoutBranchDialogFragment_ fragment_ = new TakeoutBranchDialogFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ isReturnSchedule(boolean isReturnSchedule) {
            // Stored as a boolean. A builder that never calls this leaves the key absent.
            args.putBoolean("isReturnSchedule", isReturnSchedule);
            return this;
        }

    }

}
