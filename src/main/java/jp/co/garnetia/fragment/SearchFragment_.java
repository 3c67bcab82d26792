/*
 * Sets up the map search screen, built on SearchFragment, with its fields, views and threads.
 * onCreate fills in the preferences and helper objects, including the nearest-shop adapter, before
 * the parent's onCreate runs. Once the view exists, onViewChanged binds the map, the search field,
 * both lists and the buttons, attaches click handlers and calls afterViews. Map and list changes
 * are posted to the main thread, while updateShopList and getNearestShopList run the parent's code
 * on a background thread, so both kinds of call can be made from either thread. The builder adds
 * no arguments of its own.
 */
package jp.co.garnetia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.adapter.NearestShopAdapter_;
import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.helper.RealmHelper_;
import jp.co.garnetia.model.api.Shop;
import jp.co.garnetia.service.KuraApiErrorHelper_;
import jp.co.garnetia.service.KuraApiHelper_;
import jp.co.garnetia.util.KuraPreference_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SearchFragment_ extends SearchFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Holds this fragment as its registered view listener. onViewCreated fires it to bind the
     * widgets.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Root view searched by internalFindViewById. It is null before onCreateView and after
     * onDestroyView.
     */
    private View contentView_;
    /**
     * Class-keyed store behind getBean and putBean, one value per class.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so the registration inside init_ lands on it, then
        // restores the previous notifier after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Without a content view every lookup returns null, so onViewChanged binds nothing and
        // attaches no listener.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The search layout is inflated only when the parent's onCreateView returns null.
            contentView_ = inflater.inflate(R.layout.fragment_search, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears the map, list and button fields after the view is destroyed, so no stale widget
        // is kept. onViewChanged rebinds them for the next view.
        super.onDestroyView();
        contentView_ = null;
        mMapView = null;
        mInputSearch = null;
        mSearchResultView = null;
        mNearestShopView = null;
        mNearestShopList = null;
        mNearestShopOpen = null;
        mNearestShopClose = null;
        mBtnRenewal = null;
        mBtnNowPlace = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Only preferences and helpers are set up here. No arguments or string resources are read,
        // matching the builder having no argument methods.
        kuraPrefs = new KuraPreference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApiHelper = KuraApiHelper_.getInstance_(getActivity(), this);
        mErrorHelper = KuraApiErrorHelper_.getInstance_(getActivity(), this);
        mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
        // The nearest-shop adapter is obtained like the other helpers, through its getInstance_
        // factory with the activity and this fragment.
        mNearestShopAdapter = NearestShopAdapter_.getInstance_(getActivity(), this);
        mRealmHelper = RealmHelper_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent's onViewCreated, which leads to onViewChanged and so to afterViews
        // once the layout is in place.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SearchFragment_.FragmentBuilder_ builder() {
        return new SearchFragment_.FragmentBuilder_();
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
        // A widget whose id is missing from the layout stays null, and the listener setup below
        // checks each one before using it.
        mMapView = ((MapView) hasViews.internalFindViewById(R.id.map));
        mInputSearch = ((SearchView) hasViews.internalFindViewById(R.id.sv_input_search));
        mSearchResultView = ((RecyclerView) hasViews.internalFindViewById(R.id.search_result_recycler_view));
        mNearestShopView = ((RecyclerView) hasViews.internalFindViewById(R.id.near_shop_recycler_view));
        mNearestShopList = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_nearest_shop_list));
        mNearestShopOpen = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_open_nearest_shop_button));
        mNearestShopClose = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_close_nearest_shop_button));
        mBtnRenewal = ((ImageView) hasViews.internalFindViewById(R.id.iv_btn_renewal));
        mBtnNowPlace = ((ImageView) hasViews.internalFindViewById(R.id.iv_btn_now_place));
        if (mBtnRenewal != null) {
            mBtnRenewal.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchFragment_.this.refreshMapInfo();
                }

            });
        }
        if (mBtnNowPlace != null) {
            mBtnNowPlace.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchFragment_.this.clickCurrentPositionButton();
                }

            });
        }
        // The click listener sits on the SearchView itself, so only taps that reach that view call
        // onClickSearchView.
        if (mInputSearch != null) {
            mInputSearch.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchFragment_.this.onClickSearchView();
                }

            });
        }
        if (mNearestShopOpen != null) {
            mNearestShopOpen.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchFragment_.this.openNearestShopList();
                }

            });
        }
        if (mNearestShopClose != null) {
            mNearestShopClose.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    SearchFragment_.this.closeNearestShopList();
                }

            });
        }
        // Called after every field is bound and every listener attached.
        afterViews();
    }

    @Override
    public void setCameraPosition(final LatLng position) {
        // Posts the parent's camera move to the main thread with no delay, so a background task
        // can request it. The call may return before the camera moves.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchFragment_.super.setCameraPosition(position);
            }

        }, 0L);
    }

    @Override
    public void setDefaultCameraPosition(final LatLng position) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchFragment_.super.setDefaultCameraPosition(position);
            }

        }, 0L);
    }

    @Override
    public void refreshNearestShopList(final List<? extends Shop> shopList) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchFragment_.super.refreshNearestShopList(shopList);
            }

        }, 0L);
    }

    @Override
    public void drawMarker(final MarkerOptions marker) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchFragment_.super.drawMarker(marker);
            }

        }, 0L);
    }

    @Override
    public void clearMarkers() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SearchFragment_.super.clearMarkers();
            }

        }, 0L);
    }

    @Override
    public void updateShopList(final boolean setNextPositionFlag) {
        // Runs the parent's updateShopList on a background thread, so the caller returns at once
        // and gets no result back.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SearchFragment_.super.updateShopList(setNextPositionFlag);
                } catch (Throwable e) {
                    // An exception from the parent call goes to the default uncaught exception
                    // handler, as if the background thread had thrown it, instead of being lost in
                    // the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    public void getNearestShopList(final LatLng position) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SearchFragment_.super.getNearestShopList(position);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Has no argument setters, so build attaches an empty argument bundle.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<SearchFragment_.FragmentBuilder_, SearchFragment>
    {


        @Override
        public SearchFragment build() {
            SearchFragment_ fragment_ = new SearchFragment_();
            // Attaches the builder's bundle before the fragment is returned, as the framework
            // requires for arguments.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
