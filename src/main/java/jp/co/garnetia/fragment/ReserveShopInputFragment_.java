/*
 * Subclass of ReserveShopInputFragment that supplies its arguments, helpers, views and main-thread
 * dispatch. The builder stores five string arguments, and init_ copies them into fields before the
 * parent's onCreate runs, together with preferences, helpers and two day adapters. When the view
 * exists, onViewChanged binds fifteen view fields, sets no click handlers, and calls afterViews.
 * initViews, createDaysList, createTimeList, clickConfirm, gotoLogin and gotoSchedule are each
 * handed to the main thread, so they may be called from any thread but run later. onDestroyView
 * clears the same fifteen fields that onViewChanged sets.
 */
package jp.co.garnetia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.adapter.AvailableDayAdapter_;
import jp.co.garnetia.adapter.AvailableDayAllAdapter_;
import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.helper.UserHelper_;
import jp.co.garnetia.service.KuraApiErrorHelper_;
import jp.co.garnetia.service.KuraApiHelper_;
import jp.co.garnetia.util.KuraPreference_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReserveShopInputFragment_
    extends ReserveShopInputFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Keys shared by the builder and injectFragmentArguments_. hasReservation and isShopDialog are
     * stored as strings, not booleans.
     */
    public final static String SHOP_NAME_ARG = "shopName";
    public final static String DEPARTMENT_ID_ARG = "departmentId";
    public final static String SHOP_ID_ARG = "shopId";
    public final static String HAS_RESERVATION_ARG = "hasReservation";
    public final static String IS_SHOP_DIALOG_ARG = "isShopDialog";
    /**
     * Installed as the current notifier during onCreate and fired from onViewCreated, which drives
     * onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * BeanHolder storage; getBean returns null for an unknown class.
     */
    private Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so only registrations made in
        // init_ go to this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // A null root makes every lookup return null, for example after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Falls back to the fragment_reserve_shop layout only if the parent's onCreateView returns
        // null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_reserve_shop, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the root first and then each bound field, so no reference to the destroyed
        // hierarchy remains; the list must match the fields set in onViewChanged.
        contentView_ = null;
        mScrollView = null;
        selectNumberView = null;
        dateView = null;
        timeView = null;
        tvShopName = null;
        tvExtraOpenReason = null;
        tvSelectedNum = null;
        tvSelectedDate = null;
        tvReservationNumBody = null;
        llDateWrapper = null;
        llTimeWrapper = null;
        reserveTitleView = null;
        llNotesNotLoggedIn = null;
        llNotesMaxReservationNum = null;
        linearLayoutWrapper = null;
    }

    private void init_(Bundle savedInstanceState) {
        kuraPrefs = new KuraPreference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are copied before the helpers are obtained and before super.onCreate, so
        // shopId and the other fields are set early.
        injectFragmentArguments_();
        mApiHelper = KuraApiHelper_.getInstance_(getActivity(), this);
        mErrorHelper = KuraApiErrorHelper_.getInstance_(getActivity(), this);
        mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
        mUserHelper = UserHelper_.getInstance_(getActivity(), this);
        // Both adapters come from the same activity and fragment pair as the helpers above.
        mAvailableDayAdapter = AvailableDayAdapter_.getInstance_(getActivity(), this);
        mAvailableDayAllAdapter = AvailableDayAllAdapter_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged after the parent's onViewCreated has run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating the fragment with its arguments, for example
     * builder().shopId("12").isShopDialog("1").build().
     */
    public static ReserveShopInputFragment_.FragmentBuilder_ builder() {
        return new ReserveShopInputFragment_.FragmentBuilder_();
    }

    public<T >T getBean(Class<T> beanClass) {
        return(T) beans_.get(beanClass);
    }

    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each view is looked up in contentView_; a missing id leaves its field null.
        mScrollView = hasViews.internalFindViewById(R.id.sv_reserve_shop);
        selectNumberView = hasViews.internalFindViewById(R.id.sp_select_reservation_num);
        dateView = hasViews.internalFindViewById(R.id.date_recycler_view);
        timeView = hasViews.internalFindViewById(R.id.time_recycler_view);
        tvShopName = hasViews.internalFindViewById(R.id.tv_shop_name);
        tvExtraOpenReason = hasViews.internalFindViewById(R.id.tv_extra_open_reason);
        tvSelectedNum = hasViews.internalFindViewById(R.id.tv_reservation_selected_number);
        tvSelectedDate = hasViews.internalFindViewById(R.id.tv_reservation_selected_date);
        tvReservationNumBody = hasViews.internalFindViewById(R.id.tv_reservation_num_body);
        llDateWrapper = hasViews.internalFindViewById(R.id.ll_reservation_ttl_date_wrapper);
        llTimeWrapper = hasViews.internalFindViewById(R.id.ll_reservation_ttl_time_wrapper);
        reserveTitleView = hasViews.internalFindViewById(R.id.fl_ttl_reserve);
        llNotesNotLoggedIn = hasViews.internalFindViewById(R.id.ll_notes_not_logged_in);
        llNotesMaxReservationNum = hasViews.internalFindViewById(R.id.ll_notes_max_reservation_num);
        linearLayoutWrapper = hasViews.internalFindViewById(R.id.ll_base_wrapper1);
        // afterViews runs only after all fifteen fields have been assigned.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A null arguments bundle assigns nothing; otherwise only the keys that are present
        // overwrite their fields.
        if (args_!= null) {
            if (args_.containsKey(SHOP_NAME_ARG)) {
                shopName = ((String) args_.getString(SHOP_NAME_ARG));
            }
            if (args_.containsKey(SHOP_ID_ARG)) {
                shopId = ((String) args_.getString(SHOP_ID_ARG));
            }
            if (args_.containsKey(DEPARTMENT_ID_ARG)) {
                departmentId = ((String) args_.getString(DEPARTMENT_ID_ARG));
            }
            if (args_.containsKey(HAS_RESERVATION_ARG)) {
                // The string is copied as is; interpreting it is left to the parent.
                hasReservation = ((String) args_.getString(HAS_RESERVATION_ARG));
            }
            if (args_.containsKey(IS_SHOP_DIALOG_ARG)) {
                isShopDialog = ((String) args_.getString(IS_SHOP_DIALOG_ARG));
            }
        }
    }

    @Override
    public void initViews() {
        // Posts the parent's initViews to the main thread with no delay; the caller does not wait
        // for it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReserveShopInputFragment_.super.initViews();
            }

        }


        , 0);
    }

    @Override
    public void createDaysList(final String dateNum) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReserveShopInputFragment_.super.createDaysList(dateNum);
            }

        }


        , 0);
    }

    @Override
    public void createTimeList(final String selectedDate) {
        // selectedDate is captured the same way, and the parent builds the time list on the main
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReserveShopInputFragment_.super.createTimeList(selectedDate);
            }

        }


        , 0);
    }

    @Override
    public void clickConfirm() {
        // Even when called from a click on the main thread, the work is queued and runs after the
        // current event.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReserveShopInputFragment_.super.clickConfirm();
            }

        }


        , 0);
    }

    @Override
    public void gotoLogin() {
        // Like the other wrappers, this posts the parent's gotoLogin with an empty id and zero
        // delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReserveShopInputFragment_.super.gotoLogin();
            }

        }


        , 0);
    }

    @Override
    public void gotoSchedule() {
        // The parent's gotoSchedule likewise runs on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReserveShopInputFragment_.super.gotoSchedule();
            }

        }


        , 0);
    }

    /**
     * Builder whose build always returns this subclass, typed as the parent class.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ReserveShopInputFragment_.FragmentBuilder_, ReserveShopInputFragment>
    {


        @Override
        public ReserveShopInputFragment build() {
            ReserveShopInputFragment_ fragment_ = new ReserveShopInputFragment_();
            // The bundle holds whatever the setters below stored; unset keys are absent.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes one string key and returns the builder for chaining.
         */
        public ReserveShopInputFragment_.FragmentBuilder_ shopName(String shopName) {
            args.putString(SHOP_NAME_ARG, shopName);
            return this;
        }

        public ReserveShopInputFragment_.FragmentBuilder_ shopId(String shopId) {
            args.putString(SHOP_ID_ARG, shopId);
            return this;
        }

        public ReserveShopInputFragment_.FragmentBuilder_ departmentId(String departmentId) {
            args.putString(DEPARTMENT_ID_ARG, departmentId);
            return this;
        }

        /**
         * hasReservation is passed as a string, for example "1", and is not converted here.
         */
        public ReserveShopInputFragment_.FragmentBuilder_ hasReservation(String hasReservation) {
            args.putString(HAS_RESERVATION_ARG, hasReservation);
            return this;
        }

        public ReserveShopInputFragment_.FragmentBuilder_ isShopDialog(String isShopDialog) {
            // A later call with the same key replaces the earlier value in the bundle.
            args.putString(IS_SHOP_DIALOG_ARG, isShopDialog);
            return this;
        }

    }

}
