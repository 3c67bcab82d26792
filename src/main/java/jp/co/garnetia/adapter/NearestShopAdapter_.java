/*
 * Builds a NearestShopAdapter and supplies its dependencies. The factory methods take a context
 * and an optional root fragment. init_ uses them to fill mRealmHelper and mContext, and only then
 * calls initAdapter. refreshList is posted through UiThreadExecutor, so the parent's refreshList
 * always runs on the main thread.
 */
package jp.co.garnetia.adapter;

import android.content.Context;

import java.util.List;

import jp.co.garnetia.helper.RealmHelper_;
import jp.co.garnetia.model.api.Shop;

import org.androidannotations.api.UiThreadExecutor;

public final class NearestShopAdapter_ extends NearestShopAdapter {
    private Context context_;
    /**
     * Null when the instance comes from the one-argument factory. RealmHelper_ then receives null
     * as its root fragment.
     */
    private Object rootFragment_;

    private NearestShopAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private NearestShopAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static NearestShopAdapter_ getInstance_(Context context) {
        return new NearestShopAdapter_(context);
    }

    public static NearestShopAdapter_ getInstance_(Context context, Object rootFragment) {
        return new NearestShopAdapter_(context, rootFragment);
    }

    private void init_() {
        // The helper and context are set before initAdapter, so initAdapter can already use them.
        mRealmHelper = RealmHelper_.getInstance_(context_, rootFragment_);
        mContext = context_;
        initAdapter();
    }

    /**
     * Replaces the context and re-runs init_, which builds a new helper and calls initAdapter
     * again, then tells the view that the list is now empty.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
        notifyDataSetChanged();
    }

    @Override
    public void refreshList(final List<? extends Shop> itemList) {
        // The task has an empty id and zero delay, so the refresh is queued on the main thread
        // without waiting.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                NearestShopAdapter_.super.refreshList(itemList);
            }
        }, 0);
    }

}
