/*
 * Subclass of ShopDetailFragment that does the wiring its parent relies on. onCreate reads the
 * fragment arguments and a resource string and fetches the helper instances. onCreateView inflates
 * the shop detail layout. onViewCreated then triggers onViewChanged, which binds the view fields,
 * attaches the click handlers and finally calls afterViews. Parent methods that touch views are
 * re-dispatched through UiThreadExecutor, and the favorite create and cancel calls run through
 * BackgroundExecutor. onDestroyView drops the view references, and FragmentBuilder_ creates
 * instances carrying the shop name, shop id and search-click flag as string arguments.
 */
package jp.co.garnetia.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.helper.NavigationHelper_;
import jp.co.garnetia.helper.RegisterPushSdkHelper_;
import jp.co.garnetia.helper.ShopDialogHelper_;
import jp.co.garnetia.helper.UserHelper_;
import jp.co.garnetia.model.api.ShopBannerResponse;
import jp.co.garnetia.model.api.ShopDetailResponse;
import jp.co.garnetia.service.KuraApiErrorHelper_;
import jp.co.garnetia.service.KuraApiHelper_;
import jp.co.garnetia.util.KuraPreference_;
import jp.co.garnetia.util.ReservationPreference_;
import jp.co.garnetia.util.ReservationUtil_;
import jp.co.garnetia.view.LoopCircleIndicator;
import jp.co.garnetia.view.LoopViewPager;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import retrofit2.Response;

public final class ShopDetailFragment_
    extends ShopDetailFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered while onCreate runs; onViewCreated fires it so that
     * onViewChanged runs once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Argument keys shared by FragmentBuilder_ and injectFragmentArguments_; a value stored under
     * one key is read back only under the same key.
     */
    public final static String IS_FROM_SEARCH_CLICK_ARG = "isFromSearchClick" ;
    public final static String SHOP_ID_ARG = "shopId" ;
    public final static String SHOP_NAME_ARG = "shopName" ;
    /**
     * Root view returned from onCreateView. It is null before creation and after onDestroyView,
     * and internalFindViewById returns null for every id in those windows.
     */
    private View contentView_;
    /**
     * Per-fragment BeanHolder storage keyed by class; getBean returns null for a class that was
     * never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?>,Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this fragment's notifier so that the registerOnViewChangedListener call inside
        // init_ attaches to it and not to another one. The previous notifier is restored after
        // super.onCreate so that another creation in progress keeps its own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that the arguments, preferences and helpers are already
        // set when the parent's onCreate uses them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails with a ClassCastException
     * where the result is assigned, not here.
     */
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the parent takes precedence; the layout is inflated only when the
        // parent returns null. Passing false leaves attaching the view to the container to the
        // fragment manager.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_shop_details, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The fields are cleared only after the parent's teardown, so the parent's onDestroyView
        // can still use them.
        super.onDestroyView();
        contentView_ = null;
        mBannerViewPager = null;
        mBannerIndicator = null;
        llShopReserveStatusDisable = null;
        llShopReserveStatusToday = null;
        llShopReserveStatusNextday = null;
        llShopReserveStatusDelivery = null;
        llShopReserveStatusTakeout = null;
        ivBtnShopFav = null;
        ivBtnEasyReservationTomorrow = null;
        ivCommonTimeBalloonTomorrow = null;
        ivCommonTimeBalloonToday = null;
        tvShopName = null;
        tvAddressBody = null;
        tvPhoneNum = null;
        tvBalloonTodayTime = null;
        tvBalloonNextDayTime = null;
        flTimeContainerDelivery = null;
        ivBtnEasyReservationDelivery = null;
        tvBalloonDeliveryTime = null;
        flTimeContainerTakeout = null;
        ivBtnEasyReservationTakeout = null;
        tvBalloonTakeoutTime = null;
        tlShopOpenTextBody = null;
        tlCommonItemListBody = null;
        tvShopNotes = null;
    }

    /**
     * Needs an attached activity, because every line here passes getActivity() on; it is reached
     * from onCreate.
     */
    private void init_(Bundle savedInstanceState) {
        Resources resources_ = this.getActivity().getResources();
        kuraPrefs = new KuraPreference_(getActivity());
        reservationPrefs = new ReservationPreference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        takeoutServerAccessKey = resources_.getString(R.string.takeout_server_access_key);
        // Arguments are injected before the helpers are fetched, so shopName, shopId and
        // isFromSearchClick are already filled when the helpers are created.
        injectFragmentArguments_();
        // Each helper is obtained with the activity and this fragment, one call per field.
        mApiHelper = KuraApiHelper_.getInstance_(getActivity(), this);
        mErrorHelper = KuraApiErrorHelper_.getInstance_(getActivity(), this);
        mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
        mUserHelper = UserHelper_.getInstance_(getActivity(), this);
        reservationUtil = ReservationUtil_.getInstance_(getActivity(), this);
        mRegiPushHelper = RegisterPushSdkHelper_.getInstance_(getActivity(), this);
        mNavigationHelper = NavigationHelper_.getInstance_(getActivity(), this);
        mShopDialogHelper = ShopDialogHelper_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent's onViewCreated finishes first, then the notifier calls onViewChanged to bind
        // the views.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ShopDetailFragment_ .FragmentBuilder_ builder() {
        return new ShopDetailFragment_ .FragmentBuilder_();
    }

    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    /**
     * Each lookup returns null when the layout has no view with that id. Click listeners are
     * attached only to views that were found, and afterViews runs last so that the parent sees
     * every binding in place.
     */
    public void onViewChanged(HasViews hasViews) {
        mBannerViewPager = ((LoopViewPager) hasViews.internalFindViewById(R.id.shop_banner_viewPager));
        mBannerIndicator = ((LoopCircleIndicator) hasViews.internalFindViewById(R.id.shop_banner_indicator));
        llShopReserveStatusDisable = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_shop_reserve_status_disable));
        llShopReserveStatusToday = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_shop_reserve_status_today));
        llShopReserveStatusNextday = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_shop_reserve_status_nextday));
        llShopReserveStatusDelivery = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_shop_reserve_status_delivery));
        llShopReserveStatusTakeout = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_shop_reserve_status_takeout));
        ivBtnShopFav = ((ImageView) hasViews.internalFindViewById(R.id.iv_btn_shop_fav));
        ivBtnEasyReservationTomorrow = ((ImageView) hasViews.internalFindViewById(R.id.iv_btn_easy_reservation_tomorrow));
        ivCommonTimeBalloonTomorrow = ((ImageView) hasViews.internalFindViewById(R.id.iv_common_time_balloon_tomorrow));
        ivCommonTimeBalloonToday = ((ImageView) hasViews.internalFindViewById(R.id.iv_common_time_balloon_today));
        tvShopName = ((TextView) hasViews.internalFindViewById(R.id.tv_shop_name));
        tvAddressBody = ((TextView) hasViews.internalFindViewById(R.id.tv_address_body));
        tvPhoneNum = ((TextView) hasViews.internalFindViewById(R.id.tv_phone_num));
        tvBalloonTodayTime = ((TextView) hasViews.internalFindViewById(R.id.tv_balloon_today_time));
        tvBalloonNextDayTime = ((TextView) hasViews.internalFindViewById(R.id.tv_balloon_next_day_time));
        flTimeContainerDelivery = ((FrameLayout) hasViews.internalFindViewById(R.id.fl_time_container_delivery));
        ivBtnEasyReservationDelivery = ((ImageView) hasViews.internalFindViewById(R.id.iv_btn_easy_reservation_delivery));
        tvBalloonDeliveryTime = ((TextView) hasViews.internalFindViewById(R.id.tv_balloon_delivery_time));
        flTimeContainerTakeout = ((FrameLayout) hasViews.internalFindViewById(R.id.fl_time_container_takeout));
        ivBtnEasyReservationTakeout = ((ImageView) hasViews.internalFindViewById(R.id.iv_btn_easy_reservation_takeout));
        tvBalloonTakeoutTime = ((TextView) hasViews.internalFindViewById(R.id.tv_balloon_takeout_time));
        tlShopOpenTextBody = ((TableLayout) hasViews.internalFindViewById(R.id.tl_shop_open_text_body));
        tlCommonItemListBody = ((TableLayout) hasViews.internalFindViewById(R.id.tl_common_item_list_body));
        tvShopNotes = ((TextView) hasViews.internalFindViewById(R.id.tv_shop_notes));
        // The map button is looked up only to attach its click handler, so no field keeps it.
        View view_iv_btn_shop_map = hasViews.internalFindViewById(R.id.iv_btn_shop_map);
        if (llShopReserveStatusDelivery!= null) {
            llShopReserveStatusDelivery.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ShopDetailFragment_.this.ll_shop_reserve_status_delivery();
                }

            }
            );
        }
        if (llShopReserveStatusTakeout!= null) {
            llShopReserveStatusTakeout.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ShopDetailFragment_.this.ll_shop_reserve_status_takeout();
                }

            }
            );
        }
        if (ivBtnShopFav!= null) {
            ivBtnShopFav.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ShopDetailFragment_.this.iv_btn_shop_fav();
                }

            }
            );
        }
        if (view_iv_btn_shop_map!= null) {
            view_iv_btn_shop_map.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ShopDetailFragment_.this.iv_btn_shop_map();
                }

            }
            );
        }
        if (llShopReserveStatusToday!= null) {
            llShopReserveStatusToday.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ShopDetailFragment_.this.ll_shop_reserve_status_today();
                }

            }
            );
        }
        if (llShopReserveStatusNextday!= null) {
            llShopReserveStatusNextday.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ShopDetailFragment_.this.ll_shop_reserve_status_nextday();
                }

            }
            );
        }
        if (tvAddressBody!= null) {
            tvAddressBody.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ShopDetailFragment_.this.tv_address_body();
                }

            }
            );
        }
        // Called after all bindings and listeners are in place, so afterViews may use any bound
        // field.
        afterViews();
    }

    /**
     * A key that is absent leaves the field at whatever the parent set. isFromSearchClick is read
     * as a String, matching how the builder stores it.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(SHOP_NAME_ARG)) {
                shopName = args_.getString(SHOP_NAME_ARG);
            }
            if (args_.containsKey(SHOP_ID_ARG)) {
                shopId = args_.getString(SHOP_ID_ARG);
            }
            if (args_.containsKey(IS_FROM_SEARCH_CLICK_ARG)) {
                isFromSearchClick = args_.getString(IS_FROM_SEARCH_CLICK_ARG);
            }
        }
    }

    @Override
    public void setDetailView() {
        // Hands the parent's method to UiThreadExecutor with zero delay, so callers on background
        // threads can trigger view updates; the same pattern is repeated for each UI method below.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ShopDetailFragment_ .super.setDetailView();
            }

        }
        , 0 );
    }

    @Override
    public void drawOpenText(final List<ShopDetailResponse.Shop.OpenTexts> lists, final TableLayout tl) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ShopDetailFragment_ .super.drawOpenText(lists, tl);
            }

        }
        , 0 );
    }

    @Override
    public void drawCommonItem(final List<ShopDetailResponse.Shop.CommonItemList> lists, final TableLayout tl) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ShopDetailFragment_ .super.drawCommonItem(lists, tl);
            }

        }
        , 0 );
    }

    @Override
    public void setReservationInfo() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ShopDetailFragment_ .super.setReservationInfo();
            }

        }
        , 0 );
    }

    @Override
    public void setNearestInfo(final Response<JsonObject> response) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ShopDetailFragment_ .super.setNearestInfo(response);
            }

        }
        , 0 );
    }

    @Override
    public void drawShopBanner(final List<? extends ShopBannerResponse.Photo> shopPhotos) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ShopDetailFragment_ .super.drawShopBanner(shopPhotos);
            }

        }
        , 0 );
    }

    @Override
    public void scrollBanners() {
        // Schedules the parent's scrollBanners 5000 ms later on the main thread. Each call
        // schedules one run, and any repetition depends on the parent calling it again.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ShopDetailFragment_ .super.scrollBanners();
            }

        }
        , 5000 );
    }

    @Override
    public void replaceFavoriteImage() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ShopDetailFragment_ .super.replaceFavoriteImage();
            }

        }
        , 0 );
    }

    @Override
    public void gotoReserveShop(final boolean isFree) {
        // isFree is captured and passed through unchanged when the parent's gotoReserveShop runs
        // on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ShopDetailFragment_ .super.gotoReserveShop(isFree);
            }

        }
        , 0 );
    }

    @Override
    public void showLoginWarningDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ShopDetailFragment_ .super.showLoginWarningDialog();
            }

        }
        , 0 );
    }

    @Override
    public void gotoLogin() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ShopDetailFragment_ .super.gotoLogin();
            }

        }
        , 0 );
    }

    @Override
    public void gotoEmailAuth() {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ShopDetailFragment_ .super.gotoEmailAuth();
            }

        }
        , 0 );
    }

    @Override
    public void createFavoriteShop() {
        // Runs the parent's createFavoriteShop on a BackgroundExecutor thread rather than on the
        // caller's.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ShopDetailFragment_ .super.createFavoriteShop();
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught-exception handler, together
                    // with the worker thread, instead of being swallowed.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    public void cancelFavoriteShop() {
        // Same background dispatch and error reporting as createFavoriteShop, for the parent's
        // cancelFavoriteShop.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ShopDetailFragment_ .super.cancelFavoriteShop();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builder for this fragment; the args bundle it fills comes from the FragmentBuilder base
     * class.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ShopDetailFragment>
    {


        @Override
        public ShopDetailFragment build() {
            // Creates this subclass and not the bare parent, so the wiring in onCreate and
            // onViewChanged takes effect.
            ShopDetailFragment_ fragment_ = new ShopDetailFragment_();
            // The bundle becomes the fragment's arguments, which injectFragmentArguments_ reads
            // during onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter stores one string and returns the builder, so calls chain as
         * builder().shopId(id).shopName(name).build().
         */
        public ShopDetailFragment_ .FragmentBuilder_ shopName(String shopName) {
            args.putString(SHOP_NAME_ARG, shopName);
            return this;
        }

        public ShopDetailFragment_ .FragmentBuilder_ shopId(String shopId) {
            args.putString(SHOP_ID_ARG, shopId);
            return this;
        }

        public ShopDetailFragment_ .FragmentBuilder_ isFromSearchClick(String isFromSearchClick) {
            args.putString(IS_FROM_SEARCH_CLICK_ARG, isFromSearchClick);
            return this;
        }

    }

}
