/*
 * Subclass of ShopMapFragment that wires a map screen. onCreate reads the shopId argument and
 * fetches the preferences and helper instances, onCreateView inflates the shop map layout, and
 * onViewCreated leads to onViewChanged, which binds the MapView and calls afterViews. drawMarker
 * and setCameraPosition are moved onto the main thread, setMarkers runs on a background thread,
 * and FragmentBuilder_ creates instances carrying the shop id.
 */
package jp.co.garnetia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.RealmHelper_;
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

public final class ShopMapFragment_
    extends ShopMapFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String SHOP_ID_ARG = "shopId" ;
    private View contentView_;
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?>,Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so that init_ registers with it, and restores the
        // earlier one after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so that shopId and the helpers are set when the parent's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins; fragment_shop_map is inflated only when the parent returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_shop_map, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The MapView reference is dropped after the parent's teardown, which can therefore still
        // reach it.
        mMapView = null;
    }

    private void init_(Bundle savedInstanceState) {
        kuraPrefs = new KuraPreference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        mApiHelper = KuraApiHelper_.getInstance_(getActivity(), this);
        mErrorHelper = KuraApiErrorHelper_.getInstance_(getActivity(), this);
        mRealmHelper = RealmHelper_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ShopMapFragment_ .FragmentBuilder_ builder() {
        return new ShopMapFragment_ .FragmentBuilder_();
    }

    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    public void onViewChanged(HasViews hasViews) {
        // Null when the layout has no shop_map id; afterViews is called either way.
        mMapView = ((MapView) hasViews.internalFindViewById(R.id.shop_map));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Without arguments, or without the key, shopId keeps its earlier value.
        if (args_!= null) {
            if (args_.containsKey(SHOP_ID_ARG)) {
                shopId = args_.getString(SHOP_ID_ARG);
            }
        }
    }

    @Override
    public void drawMarker(final MarkerOptions marker) {
        // Hands the marker to the parent's drawMarker on the main thread with zero delay, so
        // background work can place markers.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ShopMapFragment_ .super.drawMarker(marker);
            }

        }
        , 0 );
    }

    @Override
    public void setCameraPosition(final LatLng latLng) {
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                ShopMapFragment_ .super.setCameraPosition(latLng);
            }

        }
        , 0 );
    }

    @Override
    public void setMarkers() {
        // Runs the parent's setMarkers on a worker thread; any Throwable is passed to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    ShopMapFragment_ .super.setMarkers();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ShopMapFragment>
    {


        @Override
        public ShopMapFragment build() {
            // Builds this subclass so the argument injection and view binding take place.
            ShopMapFragment_ fragment_ = new ShopMapFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ShopMapFragment_ .FragmentBuilder_ shopId(String shopId) {
            args.putString(SHOP_ID_ARG, shopId);
            return this;
        }

    }

}
