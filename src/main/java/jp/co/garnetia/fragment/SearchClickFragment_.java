/*
 * Sets up a shop modal fragment, built on SearchClickFragment, with its fields, views and
 * threading. Before the parent's onCreate runs, onCreate fills in the preferences, a server key
 * string resource, the shop arguments and the helper objects. Once the view exists, onViewChanged
 * looks up each widget in the inflated layout. It then attaches click handlers that call the
 * parent's handlers and finally calls afterViews. Most UI and navigation methods are overridden to
 * post the parent's version onto the main thread, and the nested builder packs the arguments that
 * onCreate later reads back.
 */
package jp.co.garnetia.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.helper.NavigationHelper_;
import jp.co.garnetia.helper.ShopDialogHelper_;
import jp.co.garnetia.helper.UserHelper_;
import jp.co.garnetia.service.KuraApiErrorHelper_;
import jp.co.garnetia.service.KuraApiHelper_;
import jp.co.garnetia.util.KuraPreference_;
import jp.co.garnetia.util.ReservationUtil_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchClickFragment_ extends SearchClickFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Keys read back by injectFragmentArguments_. The builder writes the same literal strings, so
     * a key renamed in only one place leaves the matching field unset without any error.
     */
    public final static String IS_ON_HOME_SCREEN_ARG = "isOnHomeScreen";
    public final static String SHOP_ID_ARG = "shopId";
    public final static String SHOP_NAME_ARG = "shopName";
    /**
     * Holds this fragment as its registered view listener. Firing it in onViewCreated is what
     * triggers onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view returned by onCreateView, kept so internalFindViewById has something to search. It
     * is null before creation and again after onDestroyView.
     */
    private View contentView_;
    /**
     * Store behind getBean and putBean, keyed by class, so each class maps to one value and a
     * second put for the same class replaces the first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one while init_ runs, so the
        // registerOnViewChangedListener call inside it attaches to this notifier. The previous
        // notifier is restored right after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the parent's onCreate already sees the preferences,
        // the arguments and the helpers set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Without a content view every lookup yields null. onViewChanged then leaves the fields
        // null and skips every listener.
        if (contentView_ == null) {
            return null;
        }
        // Unchecked cast: the type the caller expects must match the widget in the layout, or a
        // ClassCastException appears where the result is assigned.
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view takes priority, and the modal layout is inflated only when the parent
        // returns null. Passing false for attachToRoot leaves attaching the view to the fragment
        // framework.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_shop_map_modal, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears every widget field once the view is gone, so the fragment keeps no reference to
        // the old view hierarchy. onViewChanged fills them again when a new view is created.
        super.onDestroyView();
        contentView_ = null;
        mHolidayMessageLayout = null;
        mNearestReservationTimeLayout = null;
        mNearestReservationCloseLayout = null;
        mShopName = null;
        mNearestReservationTime = null;
        mNearestReservationClose = null;
        mReservationButton = null;
        mTakeoutButton = null;
        mDeliveryButton = null;
        btnGoToEat = null;
        mTakeoutMessage = null;
        mDeliveryMessage = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Needs the fragment to be attached, since getActivity() supplies the resources, the
        // preferences and every helper below.
        Resources resources_ = this.getActivity().getResources();
        kuraPrefs = new KuraPreference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        takeoutServerAccessKey = resources_.getString(R.string.takeout_server_access_key);
        // Arguments are copied into fields before any helper is fetched.
        injectFragmentArguments_();
        // Each helper comes from its getInstance_ factory, given the activity and this fragment.
        // Whether the instance is shared or new is decided inside those factories.
        mApiHelper = KuraApiHelper_.getInstance_(getActivity(), this);
        mErrorHelper = KuraApiErrorHelper_.getInstance_(getActivity(), this);
        mUserHelper = UserHelper_.getInstance_(getActivity(), this);
        mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
        reservationUtil = ReservationUtil_.getInstance_(getActivity(), this);
        mNavigationHelper = NavigationHelper_.getInstance_(getActivity(), this);
        mShopDialogHelper = ShopDialogHelper_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated and calls onViewChanged with this fragment as the
        // view source, so widgets are bound only once the view exists.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Starting point for creating the fragment, e.g.
     * builder().shopId(id).shopName(name).isOnHomeScreen(flag).build().
     */
    public static SearchClickFragment_.FragmentBuilder_ builder() {
        return new SearchClickFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        return ((T) beans_.get(key));
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Every lookup goes through internalFindViewById. A view missing from the layout leaves
        // its field null rather than throwing.
        mHolidayMessageLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_holiday_wrapper));
        mNearestReservationTimeLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_reservation_time_wrapper));
        mNearestReservationCloseLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_reservation_close_wrapper));
        mShopName = ((TextView) hasViews.internalFindViewById(R.id.tv_shop_name));
        mNearestReservationTime = ((TextView) hasViews.internalFindViewById(R.id.tv_reservation_time));
        mNearestReservationClose = ((TextView) hasViews.internalFindViewById(R.id.tv_reservation_close));
        mReservationButton = ((ImageView) hasViews.internalFindViewById(R.id.iv_btn_reservation));
        mTakeoutButton = ((ImageView) hasViews.internalFindViewById(R.id.iv_btn_takeout));
        mDeliveryButton = ((ImageView) hasViews.internalFindViewById(R.id.iv_btn_delivery));
        btnGoToEat = ((ImageView) hasViews.internalFindViewById(R.id.iv_btn_go_to_eat));
        mTakeoutMessage = ((TextView) hasViews.internalFindViewById(R.id.tv_takeout_message));
        mDeliveryMessage = ((TextView) hasViews.internalFindViewById(R.id.tv_delivery_message));
        // These three views are only needed to hang click handlers on, so they stay local rather
        // than becoming fields.
        View iv_btn_details = hasViews.internalFindViewById(R.id.iv_btn_details);
        View iv_btn_close = hasViews.internalFindViewById(R.id.iv_btn_close);
        View rl_modal_wrapper = hasViews.internalFindViewById(R.id.rl_modal_wrapper);
        // Each listener is attached only when its view was found. Each one simply calls the
        // matching parent click method with no arguments.
        if (btnGoToEat != null) {
            btnGoToEat.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchClickFragment_.this.clickGoToEatButton();
                }

            });
        }
        if (mReservationButton != null) {
            mReservationButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchClickFragment_.this.clickReservationButton();
                }

            });
        }
        if (mTakeoutButton != null) {
            mTakeoutButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchClickFragment_.this.clickBtnTakeout();
                }

            });
        }
        if (mDeliveryButton != null) {
            mDeliveryButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchClickFragment_.this.clickBtnDelivery();
                }

            });
        }
        if (iv_btn_details != null) {
            iv_btn_details.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchClickFragment_.this.clickShopDetailButton();
                }

            });
        }
        if (iv_btn_close != null) {
            iv_btn_close.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchClickFragment_.this.clickCloseButton();
                }

            });
        }
        // The wrapper covers the modal's background, so a tap outside the buttons goes to
        // clickBackground.
        if (rl_modal_wrapper != null) {
            rl_modal_wrapper.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchClickFragment_.this.clickBackground();
                }

            });
        }
        // Called last, after every field is bound and every listener set, so afterViews can rely
        // on them.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // With no bundle, or with a key absent, the field keeps its current value. A present key
        // overwrites it, even when the stored value is null.
        if (args_!= null) {
            if (args_.containsKey(SHOP_NAME_ARG)) {
                shopName = args_.getString(SHOP_NAME_ARG);
            }
            if (args_.containsKey(SHOP_ID_ARG)) {
                shopId = args_.getString(SHOP_ID_ARG);
            }
            if (args_.containsKey(IS_ON_HOME_SCREEN_ARG)) {
                // Read as a String, since the builder stores it that way.
                isOnHomeScreen = args_.getString(IS_ON_HOME_SCREEN_ARG);
            }
        }
    }

    @Override
    public void initViews() {
        // Posts the parent's initViews to the main thread with no delay instead of calling it
        // directly, so it may be called from any thread and may return before the work runs. Each
        // UI method below follows the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchClickFragment_.super.initViews();
            }

        }, 0L);
    }

    @Override
    public void showTakeoutUI() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchClickFragment_.super.showTakeoutUI();
            }

        }, 0L);
    }

    @Override
    public void hideTakeoutUI() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchClickFragment_.super.hideTakeoutUI();
            }

        }, 0L);
    }

    @Override
    public void deactivateTakeoutButton() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchClickFragment_.super.deactivateTakeoutButton();
            }

        }, 0L);
    }

    @Override
    public void showDeliveryUI() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchClickFragment_.super.showDeliveryUI();
            }

        }, 0L);
    }

    @Override
    public void hideDeliveryUI() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchClickFragment_.super.hideDeliveryUI();
            }

        }, 0L);
    }

    @Override
    public void deactivateDeliveryButton() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchClickFragment_.super.deactivateDeliveryButton();
            }

        }, 0L);
    }

    @Override
    public void setNearestTime(final String time) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchClickFragment_.super.setNearestTime(time);
            }

        }, 0L);
    }

    @Override
    public void setNearestClose(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchClickFragment_.super.setNearestClose(msg);
            }

        }, 0L);
    }

    @Override
    public void gotoReserveShop(final boolean isHome) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchClickFragment_.super.gotoReserveShop(isHome);
            }

        }, 0L);
    }

    @Override
    public void gotoShopDetail() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchClickFragment_.super.gotoShopDetail();
            }

        }, 0L);
    }

    @Override
    public void gotoLogin() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchClickFragment_.super.gotoLogin();
            }

        }, 0L);
    }

    @Override
    public void gotoEmailAuth() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchClickFragment_.super.gotoEmailAuth();
            }

        }, 0L);
    }

    /**
     * Collects values in the inherited args bundle. build then creates the fragment and attaches
     * that bundle to it.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<SearchClickFragment_.FragmentBuilder_, SearchClickFragment>
    {


        @Override
        public SearchClickFragment build() {
            SearchClickFragment_ fragment_ = new SearchClickFragment_();
            // Attaching the bundle here is what lets injectFragmentArguments_ read it in onCreate.
            // Fragment arguments also survive the fragment being recreated.
            fragment_.setArguments(args);
            return fragment_;
        }

        public SearchClickFragment_.FragmentBuilder_ shopName(String shopName) {
            // The literal key must stay equal to SHOP_NAME_ARG. The same holds for the shopId and
            // isOnHomeScreen keys below.
            args.putString("shopName", shopName);
            return this;
        }

        public SearchClickFragment_.FragmentBuilder_ shopId(String shopId) {
            args.putString("shopId", shopId);
            return this;
        }

        public SearchClickFragment_.FragmentBuilder_ isOnHomeScreen(String isOnHomeScreen) {
            args.putString("isOnHomeScreen", isOnHomeScreen);
            return this;
        }

    }

}
