/*
 * Wraps FavoriteShopAdapter so it can be built from a Context, fills the dependencies the base
 * class reads, and moves selected base methods onto the right thread. Construction goes through
 * getInstance_, which runs init_. That creates the preference objects, loads the takeout access
 * key string and obtains API, error and Realm helpers before the base initAdapter() runs. The
 * refresh and draw methods are posted to the UI thread, while the get methods that fetch shop data
 * run on a background executor, so callers of either kind return before the work is done.
 */
package jp.co.garnetia.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.google.gson.JsonObject;

import java.util.List;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.RealmHelper_;
import jp.co.garnetia.model.api.FavoriteShopResponse;
import jp.co.garnetia.model.api.OpenTexts;
import jp.co.garnetia.model.api.ReservationResponse;
import jp.co.garnetia.service.KuraApiErrorHelper_;
import jp.co.garnetia.service.KuraApiHelper_;
import jp.co.garnetia.util.KuraPreference_;
import jp.co.garnetia.util.ReservationPreference_;
import jp.co.garnetia.view.FavoriteShopViewHolder;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

import retrofit2.Response;

public final class FavoriteShopAdapter_
    extends FavoriteShopAdapter {

    private Context context_;
    /**
     * Optional owner handed to each helper's getInstance_; it stays null when the one-argument
     * factory is used, so the helpers then receive null as their root.
     */
    private Object rootFragment_;

    private FavoriteShopAdapter_(Context context_) {
        this.context_ = context_;
        init_();
    }

    private FavoriteShopAdapter_(Context context_, Object rootFragment_) {
        this.context_ = context_;
        this.rootFragment_ = rootFragment_;
        init_();
    }

    public static FavoriteShopAdapter_ getInstance_(Context context_) {
        return new FavoriteShopAdapter_(context_);
    }

    public static FavoriteShopAdapter_ getInstance_(Context context_, Object rootFragment_) {
        return new FavoriteShopAdapter_(context_, rootFragment_);
    }

    /**
     * Every dependency field is assigned before initAdapter() is called, so the base
     * initialisation can rely on them; calling initAdapter() earlier would let it see null helpers
     * and preferences.
     */
    private void init_() {
        Resources resources_ = context_.getResources();
        kuraPrefs = new KuraPreference_(context_);
        reservationPrefs = new ReservationPreference_(context_);
        takeoutServerAccessKey = resources_.getString(R.string.takeout_server_access_key);
        mApiHelper = KuraApiHelper_.getInstance_(context_, rootFragment_);
        mErrorHelper = KuraApiErrorHelper_.getInstance_(context_, rootFragment_);
        mRealmHelper = RealmHelper_.getInstance_(context_, rootFragment_);
        mContext = context_;
        initAdapter();
    }

    /**
     * Points the adapter at a new Context and runs the full init_ again, so preferences and
     * helpers are obtained anew for that Context and initAdapter() runs a second time on the same
     * object.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void refreshList(final List<? extends FavoriteShopResponse.Items> itemList, final ReservationResponse.Reservation reservationInfo) {
        // Posted with no delay to the UI thread, so this method returns at once and the base
        // refresh touches views only from the UI thread, whichever thread called it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FavoriteShopAdapter_.super.refreshList(itemList, reservationInfo);
            }
        }, 0L);
    }

    @Override
    public void drawOpenText(final List<? extends OpenTexts> lists, final TableLayout tl) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FavoriteShopAdapter_.super.drawOpenText(lists, tl);
            }
        }, 0L);
    }

    @Override
    public void drawShopBanner(final ImageView iv, final String url) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FavoriteShopAdapter_.super.drawShopBanner(iv, url);
            }
        }, 0L);
    }

    @Override
    public void setNearestInfo(final Response<JsonObject> defaultResponse, final FavoriteShopViewHolder mHolder, final int position) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FavoriteShopAdapter_.super.setNearestInfo(defaultResponse, mHolder, position);
            }
        }, 0L);
    }

    @Override
    public void getDeliveryAndTakeoutInformation(final FavoriteShopViewHolder holder, final String shopId) {
        // The base fetch runs off the calling thread and this method returns immediately; any
        // Throwable it raises is passed to the default uncaught-exception handler instead of being
        // lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FavoriteShopAdapter_.super.getDeliveryAndTakeoutInformation(holder, shopId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getShopBanner(final String shopId, final ImageView iv) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FavoriteShopAdapter_.super.getShopBanner(shopId, iv);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getReservationNearestTime(final FavoriteShopViewHolder mHolder, final int position) {
        // Same background pattern as the other fetches; the holder and position are captured when
        // the call is made, not when the task actually runs.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FavoriteShopAdapter_.super.getReservationNearestTime(mHolder, position);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

}
