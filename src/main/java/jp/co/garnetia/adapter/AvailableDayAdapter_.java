/*
 * Subclass built through getInstance_ that copies the given context into mContext and then runs
 * initAdapter, so the holiday lookup has a context to read from. refreshList is routed through
 * UiThreadExecutor, so the list swap and notifyDataSetChanged run on the main thread even when the
 * caller is on another thread.
 */
package jp.co.garnetia.adapter;

import android.content.Context;

import java.util.ArrayList;

import jp.co.garnetia.model.AvailableDay;

import org.androidannotations.api.UiThreadExecutor;

public final class AvailableDayAdapter_
    extends AvailableDayAdapter
{

    private Context context_;
    private Object rootFragment_;

    private AvailableDayAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private AvailableDayAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static AvailableDayAdapter_ getInstance_(Context context) {
        return new AvailableDayAdapter_(context);
    }

    public static AvailableDayAdapter_ getInstance_(Context context, Object fragment) {
        return new AvailableDayAdapter_(context, fragment);
    }

    /**
     * The order matters: mContext must be set before initAdapter reads the application from it.
     */
    private void init_() {
        mContext = context_;
        initAdapter();
    }

    /**
     * Rebinding also empties the item list, reloads the holidays and tells the view.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
        notifyDataSetChanged();
    }

    @Override
    public void refreshList(final ArrayList<AvailableDay> list, final int realFirstPosition, final int selectedPosition) {
        // Queues the parent's refresh onto the main thread with no delay; the arguments are
        // captured as finals.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AvailableDayAdapter_.super.refreshList(list, realFirstPosition, selectedPosition);
            }
        }
        , 0L);
    }

}
