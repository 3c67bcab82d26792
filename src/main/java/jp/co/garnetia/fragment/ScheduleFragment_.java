/*
 * Supplies the runtime plumbing for ScheduleFragment: creating the fragment loads preferences,
 * string resources and helper objects and registers it for view-change callbacks. The view is the
 * parent's or an inflated schedule layout. Once the view exists, the notifier calls onViewChanged,
 * which binds every view field, attaches click listeners and then runs afterViews. Overridden
 * worker methods either queue the parent's version on the UI thread or run it on
 * BackgroundExecutor, so callers need not care which thread they are on. onDestroyView drops all
 * view references, and FragmentBuilder_ produces configured instances.
 */
package jp.co.garnetia.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.helper.UserHelper_;
import jp.co.garnetia.service.KuraApiErrorHelper_;
import jp.co.garnetia.service.KuraApiHelper_;
import jp.co.garnetia.util.KuraPreference_;
import jp.co.garnetia.util.ReservationPreference_;
import jp.co.garnetia.util.ReservationUtil_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Implements HasViews so onViewChanged can look views up through internalFindViewById, and
 * OnViewChangedListener so the notifier can call back into this fragment once its view exists.
 */
public final class ScheduleFragment_ extends ScheduleFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this fragment alone; init_ registers the fragment with it, and onViewCreated fires
     * it once for each new view hierarchy.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view from onCreateView; it is null before the view is created and after onDestroyView,
     * and lookups then return null.
     */
    private View contentView_;

    /**
     * The order matters: the static notifier is swapped to this fragment's own before init_
     * registers the listener, and init_ runs before super.onCreate, so the parent's onCreate
     * already sees prefs, helpers and strings filled in.
     */
    public void onCreate(Bundle bundle)
    {
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        // Puts back whichever notifier was current before, so registrations made by other
        // components afterwards do not land on this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
    }

    /**
     * Returns null whenever no content view is held, which is why onViewChanged checks each
     * looked-up view before attaching a listener.
     */
    public <T extends View> T internalFindViewById(int i)
    {
        return contentView_ != null ? contentView_.findViewById(i) : null;
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // The parent gets the first chance to build the view; fragment_schedule is inflated only
        // when it returns null, with attachToRoot false because the fragment framework attaches
        // the returned view itself.
        contentView_ = super.onCreateView(layoutinflater, viewgroup, bundle);
        if(contentView_ == null)
            contentView_ = layoutinflater.inflate(R.layout.fragment_schedule, viewgroup, false);
        return contentView_;
    }

    public void onDestroyView()
    {
        // Parent teardown runs first, while the fields are still set; clearing them afterwards
        // lets the old view hierarchy be collected while the fragment instance lives on, and
        // onViewChanged rebinds them for the next view.
        super.onDestroyView();
        contentView_ = null;
        historyView = null;
        historyListView = null;
        listBooked = null;
        historyNothing = null;
        autoGuideMessageArea = null;
        autoGuideMassage = null;
        reservationBack = null;
        statusDescription = null;
        ll_speech_bubble = null;
        ll_status_no_ticket_wrapper = null;
        ll_status_ticket_wrapper = null;
        ll_status_time_area_wrapper = null;
        ll_status_wait_info_area = null;
        ll_status_canceled_wrapper = null;
        ll_status_detail_wrapper = null;
        ll_btn_qr_code_wrapper = null;
        tv_shop_name = null;
        tv_reserve_month = null;
        tv_reserve_date = null;
        tv_reserve_day = null;
        tv_reserve_time_start = null;
        tv_reserve_wait_info = null;
        tv_num_people = null;
        tv_num_receipt = null;
        tv_seat_type = null;
        mBtnAdvanceWrapper = null;
        btn_advance_reservation = null;
        iv_advance_reservation_massage = null;
        mAdvanceNote = null;
        btn_cancel_reservation = null;
        btn_new_reservation = null;
        iv_qr_code = null;
        btn_manual_input = null;
    }

    private void init_(Bundle bundle)
    {
        // Depends on getActivity() being non-null, which holds while onCreate runs on an attached
        // fragment.
        Resources resources = getActivity().getResources();
        // New preference wrappers are created on each onCreate, bound to the hosting activity.
        kuraPrefs = new KuraPreference_(getActivity());
        reservationPrefs = new ReservationPreference_(getActivity());
        // Registers on the notifier that onCreate just installed, i.e. onViewChangedNotifier_, not
        // on any global one.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Resource strings are read once here and cached in fields, so later dialogs and requests
        // do not look them up again.
        takeoutServerAccessKey = resources.getString(R.string.takeout_server_access_key);
        dialogTitleCancelReservation = resources.getString(R.string.dialogTitleCancelReservation);
        dialogBodyCancelReservation = resources.getString(R.string.dialogBodyCancelReservation);
        dialogBodyCancelReservationFinish = resources.getString(R.string.dialogBodyCancelReservationFinish);
        dialogButtonYes = resources.getString(R.string.dialogButtonYes);
        dialogButtonNo = resources.getString(R.string.dialogButtonNo);
        dialogDefaultOk = resources.getString(R.string.dialog_default_ok);
        // Helper objects are obtained through getInstance_ with the activity as context; all five
        // are set before super.onCreate runs.
        mApiHelper = KuraApiHelper_.getInstance_(getActivity());
        mErrorHelper = KuraApiErrorHelper_.getInstance_(getActivity());
        mUserHelper = UserHelper_.getInstance_(getActivity());
        mDialogHelper = DialogHelper_.getInstance_(getActivity());
        resrUtil = ReservationUtil_.getInstance_(getActivity());
    }

    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        // Runs after the parent's onViewCreated, passing this fragment as the HasViews, so the
        // lookups in onViewChanged search contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Entry point for creating this fragment; the builder's build() returns a ScheduleFragment_ so
     * all wiring here applies.
     */
    public static FragmentBuilder_ builder()
    {
        return new FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasviews)
    {
        // Each lookup is cast to the field's type; an id missing from the layout gives null, while
        // an id on a view of another class would throw ClassCastException here.
        historyView = (LinearLayout)hasviews.internalFindViewById(R.id.ll_history);
        historyListView = (ListView)hasviews.internalFindViewById(R.id.lv_history);
        listBooked = (ImageView)hasviews.internalFindViewById(R.id.iv_list_booked);
        historyNothing = (TextView)hasviews.internalFindViewById(R.id.tv_history_nothing);
        autoGuideMessageArea = (RelativeLayout)hasviews.internalFindViewById(R.id.rl_auto_guide_massage);
        autoGuideMassage = (TextView)hasviews.internalFindViewById(R.id.tv_auto_guide_massage);
        // These two fields are plain Views, so no cast is applied.
        reservationBack = hasviews.internalFindViewById(R.id.bt_reservation_back);
        statusDescription = hasviews.internalFindViewById(R.id.bt_status_description);
        ll_speech_bubble = (LinearLayout)hasviews.internalFindViewById(R.id.ll_speech_bubble);
        ll_status_no_ticket_wrapper = (LinearLayout)hasviews.internalFindViewById(R.id.ll_status_no_ticket_wrapper);
        ll_status_ticket_wrapper = (LinearLayout)hasviews.internalFindViewById(R.id.ll_status_ticket_wrapper);
        ll_status_time_area_wrapper = (LinearLayout)hasviews.internalFindViewById(R.id.ll_status_time_area_wrapper);
        ll_status_wait_info_area = (LinearLayout)hasviews.internalFindViewById(R.id.ll_status_wait_info_area);
        ll_status_canceled_wrapper = (LinearLayout)hasviews.internalFindViewById(R.id.ll_status_canceled_wrapper);
        ll_status_detail_wrapper = (LinearLayout)hasviews.internalFindViewById(R.id.ll_status_detail_wrapper);
        ll_btn_qr_code_wrapper = (LinearLayout)hasviews.internalFindViewById(R.id.ll_btn_qr_code_wrapper);
        tv_shop_name = (TextView)hasviews.internalFindViewById(R.id.tv_shop_name);
        tv_reserve_month = (TextView)hasviews.internalFindViewById(R.id.tv_reserve_month);
        tv_reserve_date = (TextView)hasviews.internalFindViewById(R.id.tv_reserve_date);
        tv_reserve_day = (TextView)hasviews.internalFindViewById(R.id.tv_reserve_day);
        tv_reserve_time_start = (TextView)hasviews.internalFindViewById(R.id.tv_reserve_time_start);
        tv_reserve_wait_info = (TextView)hasviews.internalFindViewById(R.id.tv_reserve_wait_info);
        tv_num_people = (TextView)hasviews.internalFindViewById(R.id.tv_num_people);
        tv_num_receipt = (TextView)hasviews.internalFindViewById(R.id.tv_num_receipt);
        tv_seat_type = (TextView)hasviews.internalFindViewById(R.id.tv_seat_type);
        mBtnAdvanceWrapper = (RelativeLayout)hasviews.internalFindViewById(R.id.rl_btn_advance_wrapper);
        btn_advance_reservation = (ImageView)hasviews.internalFindViewById(R.id.btn_advance_reservation);
        iv_advance_reservation_massage = (ImageView)hasviews.internalFindViewById(R.id.iv_advance_reservation_massage);
        mAdvanceNote = (TextView)hasviews.internalFindViewById(R.id.tv_advance_details_body);
        btn_cancel_reservation = (ImageView)hasviews.internalFindViewById(R.id.btn_cancel_reservation);
        btn_new_reservation = (ImageView)hasviews.internalFindViewById(R.id.btn_new_reservation);
        iv_qr_code = (ImageView)hasviews.internalFindViewById(R.id.iv_qr_code);
        btn_manual_input = (ImageView)hasviews.internalFindViewById(R.id.btn_manual_input);
        // These six views only need click listeners, so they are held in locals and not kept as
        // fields or cleared in onDestroyView.
        View view = hasviews.internalFindViewById(R.id.iv_reservation_history_button);
        View view1 = hasviews.internalFindViewById(R.id.iv_takeout_history_button);
        View view2 = hasviews.internalFindViewById(R.id.iv_auto_guide_massage);
        View view3 = hasviews.internalFindViewById(R.id.iv_btn_easy_reservation);
        View view4 = hasviews.internalFindViewById(R.id.btn_shop_map);
        View view5 = hasviews.internalFindViewById(R.id.btn_shop_details);
        // Every listener is attached only when its view exists, so a layout lacking an id silently
        // skips that handler.
        if(view != null)
            view.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view6)
                {
                    clickReservationHistory();
                }

            }
);
        if(view1 != null)
            view1.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view6)
                {
                    clickTakeoutHistory();
                }

            }
);
        if(reservationBack != null)
            reservationBack.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view6)
                {
                    reservationBack();
                }

            }
);
        if(statusDescription != null)
            statusDescription.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view6)
                {
                    statusDescription();
                }

            }
);
        // The icon view2 and the autoGuideMassage text below open different help entries,
        // openReceptHelp1 and openReceptHelp2.
        if(view2 != null)
            view2.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view6)
                {
                    openReceptHelp1();
                }

            }
);
        if(autoGuideMassage != null)
            autoGuideMassage.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view6)
                {
                    openReceptHelp2();
                }

            }
);
        if(view3 != null)
            view3.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view6)
                {
                    gotoReservation();
                }

            }
);
        if(view4 != null)
            view4.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view6)
                {
                    gotoShopMap();
                }

            }
);
        if(view5 != null)
            view5.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view6)
                {
                    gotoShopDetail();
                }

            }
);
        if(btn_advance_reservation != null)
            btn_advance_reservation.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view6)
                {
                    advanceReservation();
                }

            }
);
        if(iv_advance_reservation_massage != null)
            iv_advance_reservation_massage.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view6)
                {
                    showAdvanceReservationMessage();
                }

            }
);
        // cancelReservation is overridden below to run on BackgroundExecutor, so this click
        // returns at once and the work happens off the UI thread.
        if(btn_cancel_reservation != null)
            btn_cancel_reservation.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view6)
                {
                    cancelReservation();
                }

            }
);
        if(btn_manual_input != null)
            btn_manual_input.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view6)
                {
                    showManualInputDialog();
                }

            }
);
        // newReservation is likewise run on BackgroundExecutor by the override below.
        if(btn_new_reservation != null)
            btn_new_reservation.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view6)
                {
                    newReservation();
                }

            }
);
        // afterViews runs last, after every field is bound and every listener attached, so the
        // parent's setup code can rely on all of them.
        afterViews();
    }

    /**
     * The parent's showScreen is queued on the UI thread with zero delay, so it can be called from
     * background tasks such as the ones below; its effect may come after this call returns.
     */
    void showScreen()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ScheduleFragment_.super.showScreen();
            }

        }, 0L);
    }

    /**
     * Same UI-thread queuing as showScreen; tasks queued this way run in the order they were
     * posted.
     */
    void updateTakeoutSpeechBubble()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ScheduleFragment_.super.updateTakeoutSpeechBubble();
            }

        }, 0L);
    }

    /**
     * visibleTicket and invisibleTicket both go through the same UI-thread queue, so the later
     * call's state is the one left on screen.
     */
    void visibleTicket()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ScheduleFragment_.super.visibleTicket();
            }

        }, 0L);
    }

    /**
     * Queued on the UI thread like visibleTicket.
     */
    void visibleExternalTicket()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ScheduleFragment_.super.visibleExternalTicket();
            }

        }, 0L);
    }

    /**
     * enabledPreOrderButton and disabledPreOrderButton share the queue, so their relative order is
     * kept.
     */
    void enabledPreOrderButton()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ScheduleFragment_.super.enabledPreOrderButton();
            }

        }, 0L);
    }

    void disabledPreOrderButton()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ScheduleFragment_.super.disabledPreOrderButton();
            }

        }, 0L);
    }

    /**
     * Queued on the UI thread, so the cancel button is hidden only once the queued task runs.
     */
    void invisibleCancelButton()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ScheduleFragment_.super.invisibleCancelButton();
            }

        }, 0L);
    }

    /**
     * The wrapper show and hide methods share the UI-thread queue with the rest, keeping call
     * order.
     */
    void visiblePreorderButtonWrapper()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ScheduleFragment_.super.visiblePreorderButtonWrapper();
            }

        }, 0L);
    }

    void invisiblePreorderButtonWrapper()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ScheduleFragment_.super.invisiblePreorderButtonWrapper();
            }

        }, 0L);
    }

    void invisibleTicket()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ScheduleFragment_.super.invisibleTicket();
            }

        }, 0L);
    }

    /**
     * The three fixedCancel methods each queue the parent's version on the UI thread in the same
     * way.
     */
    void fixedCancelReservation()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ScheduleFragment_.super.fixedCancelReservation();
            }

        }, 0L);
    }

    void fixedCancelExternalReservation()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ScheduleFragment_.super.fixedCancelExternalReservation();
            }

        }, 0L);
    }

    void fixedCancelExternalReceive()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                ScheduleFragment_.super.fixedCancelExternalReceive();
            }

        }, 0L);
    }

    /**
     * The parent's getReservationHistry runs on a BackgroundExecutor thread; any Throwable is
     * handed to the default uncaught-exception handler for that thread, so it is not swallowed by
     * the executor.
     */
    void getReservationHistry()
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    ScheduleFragment_.super.getReservationHistry();
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    /**
     * Same background pattern as getReservationHistry.
     */
    void getReservationAllShop()
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    ScheduleFragment_.super.getReservationAllShop();
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    /**
     * Same background pattern; the parent's method runs off the UI thread.
     */
    void getTakeoutOrderNumber()
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    ScheduleFragment_.super.getTakeoutOrderNumber();
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    /**
     * shopId is final so the anonymous task can capture it; the task uses the value passed at call
     * time.
     */
    void getSmartOrderShopListJson(final String shopId)
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    ScheduleFragment_.super.getSmartOrderShopListJson(shopId);
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    /**
     * smartOrderShopId is captured the same way as shopId above and handed unchanged to the
     * parent's method.
     */
    void checkStoreOpened(final String smartOrderShopId)
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    ScheduleFragment_.super.checkStoreOpened(smartOrderShopId);
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    /**
     * Reached from the cancel button's click listener; the parent's cancelReservation runs on a
     * background thread.
     */
    void cancelReservation()
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    ScheduleFragment_.super.cancelReservation();
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    /**
     * Reached from the new-reservation button's listener; failures go to the default handler as in
     * the other background methods.
     */
    void newReservation()
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    ScheduleFragment_.super.newReservation();
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    /**
     * Extends the AndroidAnnotations FragmentBuilder, whose argument bundle is filled before
     * build() is called.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, ScheduleFragment>
    {

        public ScheduleFragment build()
        {
            // Instantiates the subclass, not ScheduleFragment itself, so the lifecycle wiring and
            // thread dispatch above take effect.
            ScheduleFragment_ schedulefragment_ = new ScheduleFragment_();
            // Arguments are attached before the fragment is returned, so they are in place before
            // any fragment transaction adds it.
            schedulefragment_.setArguments(args);
            return schedulefragment_;
        }
    }

}
