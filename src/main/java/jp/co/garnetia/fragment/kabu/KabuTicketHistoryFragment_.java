/*
 * Extends the ticket-history fragment with lifecycle wiring. Before the superclass's onCreate
 * runs, onCreate assigns the preferences wrapper, the API helper and the dialog helper, and
 * registers this fragment with its own view-change notifier. onViewCreated fires the notifier, so
 * onViewChanged binds the swipe layout, history list, progress bar and empty and error views, then
 * calls afterViews. getTicketHistoryList is overridden to run the superclass's implementation on a
 * background thread, and onDestroyView clears the root and bound views.
 */
package jp.co.garnetia.fragment.kabu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.service.KuraApiHelper_;
import jp.co.garnetia.util.KuraPreference_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KabuTicketHistoryFragment_
    extends KabuTicketHistoryFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap is limited to init_'s registration. The previously current notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null whenever no root is stored, that is, before onCreateView or after
        // onDestroyView.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The history layout is inflated only when the superclass returns no view of its own.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(jp.co.garnetia.R.layout.fragment_kabu_ticket_history, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        historySwipeLayout = null;
        noHistoryView = null;
        historyApiErrorView = null;
        historyListView = null;
        historyListProgressBar = null;
    }

    private void init_(Bundle savedInstanceState) {
        // The preferences and both helpers are assigned here, before super.onCreate, so the
        // superclass can use them from its own onCreate onward.
        kuraPrefs = new KuraPreference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApiHelper = KuraApiHelper_.getInstance_(getActivity(), this);
        mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static KabuTicketHistoryFragment_.FragmentBuilder_ builder() {
        return new KabuTicketHistoryFragment_.FragmentBuilder_();
    }

    @Override
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        historySwipeLayout = hasViews.internalFindViewById(jp.co.garnetia.R.id.history_swipe_layout);
        noHistoryView = hasViews.internalFindViewById(jp.co.garnetia.R.id.tv_kabu_no_history_available);
        historyApiErrorView = hasViews.internalFindViewById(jp.co.garnetia.R.id.tv_kabu_history_api_error);
        historyListView = hasViews.internalFindViewById(jp.co.garnetia.R.id.rv_kabu_ticket_history);
        historyListProgressBar = hasViews.internalFindViewById(jp.co.garnetia.R.id.pb_kabu_history_list);
        // No handlers are attached on this screen. afterViews follows the lookups so every bound
        // field is set when it runs.
        afterViews();
    }

    @Override
    void getTicketHistoryList() {
        // Returns to the caller at once. The superclass's getTicketHistoryList body then runs
        // later on a background thread, off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // Calling through super reaches the base implementation directly. A plain
                    // getTicketHistoryList() call here would dispatch back to this override and
                    // only queue another task.
                    KabuTicketHistoryFragment_.super.getTicketHistoryList();
                } catch (final Throwable e) {
                    // Any throwable, errors included, is handed to the default uncaught-exception
                    // handler rather than being swallowed inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<KabuTicketHistoryFragment_.FragmentBuilder_, KabuTicketHistoryFragment>
    {


        @Override
        public KabuTicketHistoryFragment build() {
            // Builds this subclass so the helper injection and background dispatch above are in
            // effect, and attaches the builder's arguments.
            KabuTicketHistoryFragment_ fragment_ = new KabuTicketHistoryFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
