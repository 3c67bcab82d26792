/*
 * Subclass built through getInstance_ that copies the given context into mContext before
 * initAdapter empties the list. refreshList posts the parent's list swap and redraw to the main
 * thread through UiThreadExecutor. rebind runs the same setup again with a new context, which
 * drops the current list.
 */
package jp.co.garnetia.adapter;

import android.content.Context;

import java.util.ArrayList;

import jp.co.garnetia.model.AvailableDayAll;

import org.androidannotations.api.UiThreadExecutor;

public final class AvailableDayAllAdapter_
    extends AvailableDayAllAdapter
{

    private Context context_;
    private Object rootFragment_;

    private AvailableDayAllAdapter_(Context context) {
        context_ = context;
        init_();
    }

    private AvailableDayAllAdapter_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static AvailableDayAllAdapter_ getInstance_(Context context) {
        return new AvailableDayAllAdapter_(context);
    }

    public static AvailableDayAllAdapter_ getInstance_(Context context, Object fragment) {
        return new AvailableDayAllAdapter_(context, fragment);
    }

    /**
     * Keeps the parent's mContext in step with context_; rebind depends on this to switch
     * contexts.
     */
    private void init_() {
        mContext = context_;
        initAdapter();
    }

    /**
     * Rebinding replaces the context, resets the item list to empty and tells the view.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
        notifyDataSetChanged();
    }

    @Override
    public void refreshList(final ArrayList<AvailableDayAll> list) {
        // The list reference is captured and passed on unchanged when the task runs, so any
        // changes made to it before then are included.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                AvailableDayAllAdapter_.super.refreshList(list);
            }
        }
        , 0L);
    }

}
