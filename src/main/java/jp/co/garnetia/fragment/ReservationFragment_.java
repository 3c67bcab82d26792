/*
 * Subclass of ReservationFragment that supplies its fields, views and threading. onCreate sets up
 * the preferences and helper instances before the parent's onCreate runs. onCreateView inflates
 * fragment_reservation when the parent returns no view. onViewCreated then triggers onViewChanged,
 * which looks up the views, attaches two click handlers and finally calls afterViews. showScreen,
 * visibleNoItem and visibleFavoriteShop hand the parent's code to the main thread, while
 * getReservationAllShop and getFavoriteShop run the parent's code on a background executor.
 */
package jp.co.garnetia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.adapter.FavoriteShopAdapter_;
import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.helper.NavigationHelper_;
import jp.co.garnetia.helper.ShopDialogHelper_;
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

public final class ReservationFragment_
    extends ReservationFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Owned by this fragment. It is made the current notifier during onCreate so that the
     * registration in init_ lands on it, and it is fired in onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for the bean holder. getBean returns null for a class that was never put, and
     * putting the same class twice keeps only the later bean.
     */
    private Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    /**
     * Set from onCreateView until onDestroyView. While it is null, every view lookup returns null.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current before. init_ must run while this
        // fragment's notifier is installed, and the old one is restored afterwards so that
        // anything registering later does not attach to this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups before onCreateView or after onDestroyView give null, so onViewChanged then
        // leaves its fields null and attaches no listeners.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent wins. Only a null result falls back to inflating the
        // layout, with attachToRoot false because the container attaches it later.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_reservation, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the parent's teardown so the destroyed hierarchy is not held. The fields
        // are filled again by the next onViewChanged.
        contentView_ = null;
        noItemView = null;
        hasItemView = null;
        favoriteListView = null;
        reservationGoToEat = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Runs before super.onCreate, so all of these fields are already set when the parent's
        // onCreate executes.
        kuraPrefs = new KuraPreference_(getActivity());
        reservationPrefs = new ReservationPreference_(getActivity());
        // Registers with whichever notifier is current, which is onViewChangedNotifier_ because of
        // the swap in onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApiHelper = KuraApiHelper_.getInstance_(getActivity(), this);
        mErrorHelper = KuraApiErrorHelper_.getInstance_(getActivity(), this);
        mUserHelper = UserHelper_.getInstance_(getActivity(), this);
        mFavoriteShopAdapter = FavoriteShopAdapter_.getInstance_(getActivity(), this);
        mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
        reservationUtil = ReservationUtil_.getInstance_(getActivity(), this);
        mNavigationHelper = NavigationHelper_.getInstance_(getActivity(), this);
        mShopDialogHelper = ShopDialogHelper_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the parent's onViewCreated, calling onViewChanged with this fragment as the
        // view source, so lookups go through contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Typical use is builder().build(); the builder's argument bundle becomes the fragment's
     * arguments.
     */
    public static ReservationFragment_.FragmentBuilder_ builder() {
        return new ReservationFragment_.FragmentBuilder_();
    }

    public<T >T getBean(Class<T> beanClass) {
        return(T) beans_.get(beanClass);
    }

    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // An id that is not in the inflated layout leaves its field null.
        noItemView = hasViews.internalFindViewById(R.id.sv_favorite_no_item);
        hasItemView = hasViews.internalFindViewById(R.id.ll_favorite_shops);
        favoriteListView = hasViews.internalFindViewById(R.id.rv_favorite_list);
        reservationGoToEat = hasViews.internalFindViewById(R.id.iv_reservation_go_to_eat);
        // Needed only to attach a click handler, so it is kept in a local rather than a field.
        View view_iv_reservation = hasViews.internalFindViewById(R.id.iv_reservation);
        if (reservationGoToEat!= null) {
            reservationGoToEat.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReservationFragment_.this.gotoGoToEatWebPage();
                }

            }
            );
        }
        if (view_iv_reservation!= null) {
            view_iv_reservation.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ReservationFragment_.this.gotoReservation();
                }

            }
            );
        }
        // Called last so that every view field and click handler is already in place when the
        // parent's setup runs.
        afterViews();
    }

    @Override
    public void showScreen() {
        // An empty id and a zero delay hand the parent's method to the main thread at once. The
        // caller returns without waiting, so view changes are safe from any thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReservationFragment_.super.showScreen();
            }

        }


        , 0);
    }

    @Override
    public void visibleNoItem() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReservationFragment_.super.visibleNoItem();
            }

        }


        , 0);
    }

    @Override
    public void visibleFavoriteShop() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ReservationFragment_.super.visibleFavoriteShop();
            }

        }


        , 0);
    }

    @Override
    public void getReservationAllShop() {
        // An empty id and serial with zero delay mean the task is not grouped or ordered with
        // other tasks and starts immediately. The call returns before the parent's work finishes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    ReservationFragment_.super.getReservationAllShop();
                } catch (Throwable throwable) {
                    // Forwards any failure to the default uncaught-exception handler on the worker
                    // thread, so it is reported instead of being held by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }


        );
    }

    @Override
    public void getFavoriteShop() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    // Same background handoff as getReservationAllShop; results must reach the
                    // views through the main-thread methods above.
                    ReservationFragment_.super.getFavoriteShop();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }


        );
    }

    /**
     * build() is typed as ReservationFragment but always returns this subclass, so the wiring
     * above is present.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<ReservationFragment_.FragmentBuilder_, ReservationFragment>
    {


        @Override
        public ReservationFragment build() {
            ReservationFragment_ fragment_ = new ReservationFragment_();
            // args is the bundle built up by FragmentBuilder. With no setters called it stays
            // empty.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
