/*
 * Extends ReservationStatusFragment with the setup it relies on. On creation it fills the
 * preference, helper and string fields, and it inflates fragment_reservation_status when the
 * superclass supplies no view. Once the view exists it binds the view fields, attaches click
 * handlers and calls afterViews. Several display methods are re-posted to the main thread, while
 * the loading, cancel and new-reservation methods run as background tasks, so each can be started
 * from either kind of thread. The order is fixed: onCreate registers for view callbacks,
 * onViewCreated fires them, and onDestroyView clears every view field.
 */
package jp.co.garnetia.fragment.reservationStatus;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.helper.RealmHelper_;
import jp.co.garnetia.helper.UserHelper_;
import jp.co.garnetia.service.KuraApiErrorHelper_;
import jp.co.garnetia.service.KuraApiHelper_;
import jp.co.garnetia.util.KuraPreference_;
import jp.co.garnetia.util.ReservationPreference_;
import jp.co.garnetia.util.ReservationUtil_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * This subclass is the one actually instantiated, through builder(), so the overrides below wrap
 * the parent's methods in threading and view binding.
 */
public final class ReservationStatusFragment_
        extends ReservationStatusFragment
        implements HasViews, OnViewChangedListener, BeanHolder {

    /**
     * Holds the listeners registered during this instance's onCreate; onViewCreated fires them
     * once the view hierarchy exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Per-instance bean registry: getBean returns null for a class never stored, and putBean for a
     * class already present replaces the earlier bean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    /**
     * Root of the inflated layout, and the only source for internalFindViewById; it is null before
     * onCreateView and again after onDestroyView.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier makes the registration inside init_ land here
        // rather than in whatever notifier was current.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate so the parent's onCreate already sees the preferences,
        // helpers and strings set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restoring the previous notifier keeps later registrations by other components out of
        // this fragment's list.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null when no view exists yet or it was destroyed, which is why each listener
        // below is attached only after a null check.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins; the default layout is inflated only when it
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        if (contentView_ == null ) { contentView_ = inflater.inflate(R.layout.fragment_reservation_status, container, false); }
        
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the view fields after the superclass has finished lets the destroyed hierarchy
        // be released while the fragment instance itself lives on, for example on the back stack.
        super.onDestroyView();
        contentView_ = null;
        autoGuideMessageArea = null;
        btnCheckinArea = null;
        autoGuideMassage = null;
        llStatusNoTicketWrapper = null;
        llStatusTicketWrapper = null;
        llStatusCanceledWrapper = null;
        llStatusDetailWrapper = null;
        llBtnQrCodeWrapper = null;
        tvShopName = null;
        tvReserveMonth = null;
        tvReserveDate = null;
        tvReserveDay = null;
        tvReserveTimeStart = null;
        tvNumPeople = null;
        tvNumReceipt = null;
        tvSeatType = null;
        mBtnAdvanceWrapper = null;
        btnAdvanceReservation = null;
        mAdvanceNote = null;
        btnCancelReservation = null;
        btnNewReservation = null;
        ivQrCode = null;
    }

    /**
     * Needs an attached activity, since every helper and every resource string here is obtained
     * through getActivity().
     */
    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier currently installed, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        kuraPrefs = new KuraPreference_(getActivity());
        reservationPrefs = new ReservationPreference_(getActivity());
        mApiHelper = KuraApiHelper_.getInstance_(getActivity(), this);
        mErrorHelper = KuraApiErrorHelper_.getInstance_(getActivity(), this);
        mUserHelper = UserHelper_.getInstance_(getActivity(), this);
        mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
        mRealmHelper = RealmHelper_.getInstance_(getActivity(), this);
        reservationUtil = ReservationUtil_.getInstance_(getActivity(), this);
        Resources resources_ = getActivity().getResources();
        dialogTitleCancelReservation = resources_.getString(R.string.dialogTitleCancelReservation);
        dialogBodyCancelReservation = resources_.getString(R.string.dialogBodyCancelReservation);
        dialogBodyCancelReservationFinish = resources_.getString(R.string.dialogBodyCancelReservationFinish);
        dialogButtonYes = resources_.getString(R.string.dialogButtonYes);
        dialogButtonNo = resources_.getString(R.string.dialogButtonNo);
        dialogDefaultOk = resources_.getString(R.string.dialog_default_ok);
        // Like the dialog texts, the access key is read once at creation, so a configuration
        // change after onCreate does not refresh these strings.
        takeoutServerAccessKey = resources_.getString(R.string.takeout_server_access_key);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires only after the parent's onViewCreated, so the parent works before the fields are
        // bound and onViewChanged runs afterwards.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Builder whose build() yields this subclass with the collected arguments attached.
     */
    public static ReservationStatusFragment_.FragmentBuilder_ builder() {
        return new ReservationStatusFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through internalFindViewById, so an id missing from the layout leaves
        // its field null instead of throwing.
        autoGuideMessageArea = (RelativeLayout) hasViews.internalFindViewById(R.id.rl_auto_guide_massage);
        btnCheckinArea = (LinearLayout) hasViews.internalFindViewById(R.id.ll_btn_checkin_area);
        autoGuideMassage = (TextView) hasViews.internalFindViewById(R.id.tv_auto_guide_massage);
        llStatusNoTicketWrapper = (LinearLayout) hasViews.internalFindViewById(R.id.ll_status_no_ticket_wrapper);
        llStatusTicketWrapper = (LinearLayout) hasViews.internalFindViewById(R.id.ll_status_ticket_wrapper);
        llStatusCanceledWrapper = (LinearLayout) hasViews.internalFindViewById(R.id.ll_status_canceled_wrapper);
        llStatusDetailWrapper = (LinearLayout) hasViews.internalFindViewById(R.id.ll_status_detail_wrapper);
        llBtnQrCodeWrapper = (LinearLayout) hasViews.internalFindViewById(R.id.ll_btn_qr_code_wrapper);
        tvShopName = (TextView) hasViews.internalFindViewById(R.id.tv_shop_name);
        tvReserveMonth = (TextView) hasViews.internalFindViewById(R.id.tv_reserve_month);
        tvReserveDate = (TextView) hasViews.internalFindViewById(R.id.tv_reserve_date);
        tvReserveDay = (TextView) hasViews.internalFindViewById(R.id.tv_reserve_day);
        tvReserveTimeStart = (TextView) hasViews.internalFindViewById(R.id.tv_reserve_time_start);
        tvNumPeople = (TextView) hasViews.internalFindViewById(R.id.tv_num_people);
        tvNumReceipt = (TextView) hasViews.internalFindViewById(R.id.tv_num_receipt);
        tvSeatType = (TextView) hasViews.internalFindViewById(R.id.tv_seat_type);
        mBtnAdvanceWrapper = (RelativeLayout) hasViews.internalFindViewById(R.id.rl_btn_advance_wrapper);
        btnAdvanceReservation = (ImageView) hasViews.internalFindViewById(R.id.btn_advance_reservation);
        mAdvanceNote = (TextView) hasViews.internalFindViewById(R.id.tv_advance_details_body);
        btnCancelReservation = (ImageView) hasViews.internalFindViewById(R.id.btn_cancel_reservation);
        btnNewReservation = (ImageView) hasViews.internalFindViewById(R.id.btn_new_reservation);
        ivQrCode = (ImageView) hasViews.internalFindViewById(R.id.iv_qr_code);
        // These views are only needed for attaching click handlers, so they stay local and are not
        // kept in fields.
        View view_iv_btn_easy_reservation = hasViews.internalFindViewById(R.id.iv_btn_easy_reservation);
        View view_btn_shop_map = hasViews.internalFindViewById(R.id.btn_shop_map);
        View view_btn_shop_details = hasViews.internalFindViewById(R.id.btn_shop_details);
        View view_iv_advance_reservation_massage = hasViews.internalFindViewById(R.id.iv_advance_reservation_massage);
        View view_btn_manual_input = hasViews.internalFindViewById(R.id.btn_manual_input);
        View view_iv_reservation_history_button = hasViews.internalFindViewById(R.id.iv_reservation_history_button);
        View view_iv_auto_guide_checkin = hasViews.internalFindViewById(R.id.iv_auto_guide_checkin);
        View view_iv_auto_guide_reload = hasViews.internalFindViewById(R.id.iv_auto_guide_reload);

        // Every handler is skipped when its view is absent, and each delegates to a parent method
        // through this instance, so overridden threading wrappers such as cancelReservation still
        // apply.
        if (view_iv_btn_easy_reservation!= null) {
            view_iv_btn_easy_reservation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReservationStatusFragment_.this.gotoReservation();
                }
            });
        }

        if (view_btn_shop_map!= null) {
            view_btn_shop_map.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReservationStatusFragment_.this.gotoShopMap();
                }
            });
        }

        if (view_btn_shop_details!= null) {
            view_btn_shop_details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReservationStatusFragment_.this.gotoShopDetail();
                }
            });
        }

        // The advance and cancel buttons use the fields bound above rather than fresh lookups, so
        // they share the null check of the field itself.
        if (btnAdvanceReservation!= null) {
            btnAdvanceReservation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReservationStatusFragment_.this.advanceReservation();
                }
            });
        }

        if (view_iv_advance_reservation_massage!= null) {
            view_iv_advance_reservation_massage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReservationStatusFragment_.this.showAdvanceReservationMessage();
                }
            });
        }

        if (btnCancelReservation!= null) {
            btnCancelReservation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReservationStatusFragment_.this.cancelReservation();
                }
            });
        }

        if (view_btn_manual_input!= null) {
            view_btn_manual_input.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReservationStatusFragment_.this.showManualInputDialog();
                }
            });
        }

        if (btnNewReservation!= null) {
            btnNewReservation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReservationStatusFragment_.this.newReservation();
                }
            });
        }

        if (view_iv_reservation_history_button!= null) {
            view_iv_reservation_history_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReservationStatusFragment_.this.clickReservationHistory();
                }
            });
        }

        if (view_iv_auto_guide_checkin!= null) {
            view_iv_auto_guide_checkin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReservationStatusFragment_.this.openReceptHelp1();
                }
            });
        }

        if (view_iv_auto_guide_reload!= null) {
            view_iv_auto_guide_reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReservationStatusFragment_.this.reloadReservationStatus();
                }
            });
        }

        if (autoGuideMassage!= null) {
            autoGuideMassage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ReservationStatusFragment_.this.openReceptHelp2();
                }
            });
        }

        // afterViews comes last so it sees every field bound and every click handler in place.
        afterViews();
    }

    @Override
    public void showScreen() {
        // Posts the parent's method to the main thread with no delay; because it is queued, the
        // body runs after the caller returns, even when the caller is already on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReservationStatusFragment_.super.showScreen();
            }
        }
        , 0L);
    }

    @Override
    public void visibleTicket() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReservationStatusFragment_.super.visibleTicket();
            }
        }
        , 0L);
    }

    @Override
    public void enabledPreOrderButton() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReservationStatusFragment_.super.enabledPreOrderButton();
            }
        }
        , 0L);
    }

    @Override
    public void disabledPreOrderButton() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReservationStatusFragment_.super.disabledPreOrderButton();
            }
        }
        , 0L);
    }

    @Override
    public void invisibleCancelAndReloadButton() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReservationStatusFragment_.super.invisibleCancelAndReloadButton();
            }
        }
        , 0L);
    }

    @Override
    public void visiblePreorderButtonWrapper() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReservationStatusFragment_.super.visiblePreorderButtonWrapper();
            }
        }
        , 0L);
    }

    @Override
    public void invisiblePreorderButtonWrapper() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReservationStatusFragment_.super.invisiblePreorderButtonWrapper();
            }
        }
        , 0L);
    }

    @Override
    public void invisibleTicket() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ReservationStatusFragment_.super.invisibleTicket();
            }
        }
        , 0L);
    }

    @Override
    public void fixedCancelReservation() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // Same main-thread posting as the other display wrappers, so the background tasks
                // below can call it directly.
                ReservationStatusFragment_.super.fixedCancelReservation();
            }
        }
        , 0L);
    }

    @Override
    public void getReservationAllShop() {
        // Runs the parent's loading code on a background executor thread, so the caller returns at
        // once and any view updates inside must go through the main-thread wrappers.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ReservationStatusFragment_.super.getReservationAllShop();
                } catch (Throwable e) {
                    // Any failure is handed to the thread's default uncaught-exception handler, so
                    // errors are not silently dropped on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getTakeoutOrderNumber() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ReservationStatusFragment_.super.getTakeoutOrderNumber();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * shopId is final so the task can capture it; the value seen by the parent method is the one
     * passed at call time.
     */
    @Override
    public void getSmartOrderShopListJson(final String shopId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ReservationStatusFragment_.super.getSmartOrderShopListJson(shopId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void checkStoreOpened(final String shopId) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ReservationStatusFragment_.super.checkStoreOpened(shopId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void cancelReservation() {
        // Reached from the cancel button's click handler, so the parent's cancel logic runs off
        // the main thread and its dialogs or view changes must be posted back.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ReservationStatusFragment_.super.cancelReservation();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void newReservation() {
        // Also started from a click handler, so the parent's new-reservation logic runs on a
        // worker thread rather than the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    ReservationStatusFragment_.super.newReservation();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Its type parameter is the parent class, so callers receive a ReservationStatusFragment while
     * the instance behind it is this subclass.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<ReservationStatusFragment_.FragmentBuilder_, ReservationStatusFragment> {
        @Override
        public ReservationStatusFragment build() {
            // Arguments collected on the builder become the fragment's arguments before it is
            // handed out, so they survive recreation.
            ReservationStatusFragment_ fragment_ = new ReservationStatusFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
