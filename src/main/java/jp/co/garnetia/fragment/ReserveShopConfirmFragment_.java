/*
 * Subclass of ReserveShopConfirmFragment that fills in its arguments, helpers and views. The
 * builder writes shopName, shopId, departmentId, selectedNumber and dateTime into a Bundle under
 * the key constants. init_ copies them back into fields before the parent's onCreate runs. After
 * the view is created, onViewChanged binds seven text views, wires the cancel and reserve buttons
 * to clickReserveCancel and clickReserveConfirm, and calls afterViews. createReservation runs the
 * parent's implementation on a background executor.
 */
package jp.co.garnetia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.helper.RegisterPushSdkHelper_;
import jp.co.garnetia.service.KuraApiErrorHelper_;
import jp.co.garnetia.service.KuraApiHelper_;
import jp.co.garnetia.util.KuraPreference_;
import jp.co.garnetia.util.ReservationUtil_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReserveShopConfirmFragment_
    extends ReserveShopConfirmFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These keys are shared by the builder setters and injectFragmentArguments_; both sides must
     * use the same constant or the value is silently dropped.
     */
    public final static String DATE_TIME_ARG = "dateTime";
    public final static String SELECTED_NUMBER_ARG = "selectedNumber";
    public final static String SHOP_ID_ARG = "shopId";
    public final static String SHOP_NAME_ARG = "shopName";
    public final static String DEPARTMENT_ID_ARG = "departmentId";
    /**
     * Made current during onCreate so init_ registers this fragment on it, and fired from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean store for BeanHolder; a class that was never put yields null.
     */
    private Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier for the length of init_ and restores the previous one
        // even though super.onCreate runs in between.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null outside the span from onCreateView to onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates fragment_reserve_shop_confirm only when the parent supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_reserve_shop_confirm, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view and every bound text view after teardown; onViewChanged sets them again
        // for a new view.
        contentView_ = null;
        tv_shop_name = null;
        tv_num_people = null;
        tv_reserve_year = null;
        tv_reserve_month = null;
        tv_reserve_date = null;
        tv_reserve_day = null;
        tv_reserve_time_start = null;
    }

    private void init_(Bundle savedInstanceState) {
        // The preference object is built from the activity, so getActivity must already be
        // available when onCreate runs.
        kuraPrefs = new KuraPreference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are copied before super.onCreate, so the string fields hold the builder values
        // by the time the parent's onCreate runs.
        injectFragmentArguments_();
        mApiHelper = KuraApiHelper_.getInstance_(getActivity(), this);
        mErrorHelper = KuraApiErrorHelper_.getInstance_(getActivity(), this);
        mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
        resrUtil = ReservationUtil_.getInstance_(getActivity(), this);
        mRegiPushHelper = RegisterPushSdkHelper_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged once the parent has finished onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * For example, builder().shopName("A").shopId("12").build() stores two keys and leaves the
     * other three absent, so those fields keep their defaults.
     */
    public static ReserveShopConfirmFragment_.FragmentBuilder_ builder() {
        return new ReserveShopConfirmFragment_.FragmentBuilder_();
    }

    public<T >T getBean(Class<T> beanClass) {
        return(T) beans_.get(beanClass);
    }

    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup yields null when the id is not in the current layout.
        tv_shop_name = hasViews.internalFindViewById(R.id.tv_shop_name);
        tv_num_people = hasViews.internalFindViewById(R.id.tv_num_people);
        tv_reserve_year = hasViews.internalFindViewById(R.id.tv_reserve_year);
        tv_reserve_month = hasViews.internalFindViewById(R.id.tv_reserve_month);
        tv_reserve_date = hasViews.internalFindViewById(R.id.tv_reserve_date);
        tv_reserve_day = hasViews.internalFindViewById(R.id.tv_reserve_day);
        tv_reserve_time_start = hasViews.internalFindViewById(R.id.tv_reserve_time_start);
        // The two buttons are only needed for their click handlers and are not stored.
        View view_btn_cancel = hasViews.internalFindViewById(R.id.btn_cancel);
        View view_btn_reserve = hasViews.internalFindViewById(R.id.btn_reserve);
        if (view_btn_cancel!= null) {
            view_btn_cancel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Pressing cancel calls clickReserveCancel on this fragment.
                    ReserveShopConfirmFragment_.this.clickReserveCancel();
                }

            }
            );
        }
        if (view_btn_reserve!= null) {
            view_btn_reserve.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // Pressing reserve calls clickReserveConfirm; the parent decides whether that
                    // leads to createReservation.
                    ReserveShopConfirmFragment_.this.clickReserveConfirm();
                }

            }
            );
        }
        // Runs after the fields and handlers are set, so afterViews can fill the text views.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Without arguments, for example when the fragment was not made by the builder, nothing is
        // assigned. Each key is checked separately, so only the keys that are present overwrite
        // their fields.
        if (args_!= null) {
            if (args_.containsKey(SHOP_NAME_ARG)) {
                // A key that is present but holds null still sets the field to null, since
                // containsKey checks only the key.
                shopName = ((String) args_.getString(SHOP_NAME_ARG));
            }
            if (args_.containsKey(SHOP_ID_ARG)) {
                shopId = ((String) args_.getString(SHOP_ID_ARG));
            }
            if (args_.containsKey(DEPARTMENT_ID_ARG)) {
                departmentId = ((String) args_.getString(DEPARTMENT_ID_ARG));
            }
            if (args_.containsKey(SELECTED_NUMBER_ARG)) {
                // selectedNumber and dateTime arrive as plain strings and are not parsed here.
                selectedNumber = ((String) args_.getString(SELECTED_NUMBER_ARG));
            }
            if (args_.containsKey(DATE_TIME_ARG)) {
                dateTime = ((String) args_.getString(DATE_TIME_ARG));
            }
        }
    }

    @Override
    public void createReservation() {
        // Runs the parent's createReservation off the main thread, with no id, no serial group and
        // no delay; the call returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ReserveShopConfirmFragment_.super.createReservation();
                } catch (Throwable throwable) {
                    // A failure is passed to the default uncaught-exception handler instead of
                    // staying inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }


        );
    }

    /**
     * Collects arguments in a Bundle and always builds this subclass.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ReserveShopConfirmFragment_.FragmentBuilder_, ReserveShopConfirmFragment>
    {


        @Override
        public ReserveShopConfirmFragment build() {
            ReserveShopConfirmFragment_ fragment_ = new ReserveShopConfirmFragment_();
            // Hands over the bundle filled by the setters below.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter returns the builder for chaining; setting the same key twice keeps the last
         * value.
         */
        public ReserveShopConfirmFragment_.FragmentBuilder_ shopName(String shopName) {
            args.putString(SHOP_NAME_ARG, shopName);
            return this;
        }

        public ReserveShopConfirmFragment_.FragmentBuilder_ shopId(String shopId) {
            args.putString(SHOP_ID_ARG, shopId);
            return this;
        }

        public ReserveShopConfirmFragment_.FragmentBuilder_ departmentId(String departmentId) {
            args.putString(DEPARTMENT_ID_ARG, departmentId);
            return this;
        }

        public ReserveShopConfirmFragment_.FragmentBuilder_ selectedNumber(String selectedNumber) {
            args.putString(SELECTED_NUMBER_ARG, selectedNumber);
            return this;
        }

        /**
         * dateTime goes in unchanged as a string, and its format is whatever the caller passes.
         */
        public ReserveShopConfirmFragment_.FragmentBuilder_ dateTime(String dateTime) {
            args.putString(DATE_TIME_ARG, dateTime);
            return this;
        }

    }

}
