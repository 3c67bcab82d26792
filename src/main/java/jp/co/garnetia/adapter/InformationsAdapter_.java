/*
 * Builds an InformationsAdapter and supplies its dependencies. The factory methods take a context
 * and an optional root fragment. init_ uses them to fill infoUtil, mRealmHelper and mContext, and
 * only then calls initAdapter. refreshList is routed through UiThreadExecutor, so the parent's
 * refreshList runs on the main thread whichever thread calls it.
 */
package jp.co.garnetia.adapter;

import android.content.Context;

import java.util.List;

import jp.co.garnetia.helper.RealmHelper_;
import jp.co.garnetia.model.api.InfomationsResponse;
import jp.co.garnetia.util.InformationUtil_;

import org.androidannotations.api.UiThreadExecutor;

public final class InformationsAdapter_ extends InformationsAdapter {
    private Context context_;
    /**
     * Stays null when the instance comes from the one-argument factory, and both helper factories
     * then receive null.
     */
    private Object rootFragment_;

    private InformationsAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private InformationsAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static InformationsAdapter_ getInstance_(Context context) {
        return new InformationsAdapter_(context);
    }

    public static InformationsAdapter_ getInstance_(Context context, Object rootFragment) {
        return new InformationsAdapter_(context, rootFragment);
    }

    private void init_() {
        // The helpers are assigned before initAdapter runs, so initAdapter can already use them.
        infoUtil = InformationUtil_.getInstance_(context_, rootFragment_);
        mRealmHelper = RealmHelper_.getInstance_(context_, rootFragment_);
        mContext = context_;
        initAdapter();
    }

    /**
     * Swaps the context and re-runs init_, which builds new helpers and calls initAdapter again.
     * rootFragment_ is kept. The view is then told that the list is now empty.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
        notifyDataSetChanged();
    }

    @Override
    public void refreshList(final List<? extends InfomationsResponse.Information> itemList) {
        // The task has an empty id and zero delay, so it is queued on the main thread to run as
        // soon as possible.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                InformationsAdapter_.super.refreshList(itemList);
            }
        }, 0);
    }

}
