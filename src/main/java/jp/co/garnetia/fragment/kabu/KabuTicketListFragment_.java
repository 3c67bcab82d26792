/*
 * Extends the ticket-list fragment with lifecycle wiring. onCreate assigns the preferences wrapper
 * and the API, dialog and user helpers, and registers this fragment with its own view-change
 * notifier, all before the superclass's onCreate. onViewCreated fires the notifier; onViewChanged
 * then binds the list, filter buttons, badges, guide text, options and logged-out views, attaches
 * click handlers and calls afterViews. getTicketList is overridden so the superclass's version
 * runs on a background thread with the caller's flag. onDestroyView clears every stored view.
 */
package jp.co.garnetia.fragment.kabu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.helper.UserHelper_;
import jp.co.garnetia.service.KuraApiHelper_;
import jp.co.garnetia.util.KuraPreference_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KabuTicketListFragment_
    extends KabuTicketListFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fragment's own notifier is current only during init_, so the registration there
        // attaches to it. The previous notifier is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The four collaborators are set before super.onCreate, so they are usable from the
        // superclass's onCreate onward.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // A null root means the view hierarchy does not exist yet or was destroyed, and then every
        // lookup yields null.
        View view = contentView_;
        if (view == null) {
            return null;
        }
        return ((T) view.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ticket-list layout is inflated only if the superclass returns no view. attachToRoot
        // is false because the fragment manager adds the view to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(jp.co.garnetia.R.layout.fragment_kabu_ticket_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the root and the fourteen bound view fields, so nothing from the destroyed
        // hierarchy is retained until views are bound again.
        contentView_ = null;
        tvGuide = null;
        noTicketView = null;
        apiErrorView = null;
        kabuTicketRecyclerView = null;
        ticketOptions = null;
        swipeLayout = null;
        ticketListProgressBar = null;
        showAllTicketsBtn = null;
        showOnlyKabuTicketsBtn = null;
        showOnlyMealTicketsBtn = null;
        badgeAllTickets = null;
        badgeOnlyKabuTickets = null;
        badgeOnlyMealTicket = null;
        loggingOutContent = null;
    }

    private void init_(Bundle savedInstanceState) {
        kuraPrefs = new KuraPreference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApiHelper = KuraApiHelper_.getInstance_(getActivity(), this);
        mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
        mUserHelper = UserHelper_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static KabuTicketListFragment_.FragmentBuilder_ builder() {
        return new KabuTicketListFragment_.FragmentBuilder_();
    }

    @Override
    public<T >T getBean(Class<T> beanClass) {
        // Yields null when no bean was put for that class.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        tvGuide = hasViews.internalFindViewById(jp.co.garnetia.R.id.tv_kabu_guide_text);
        noTicketView = hasViews.internalFindViewById(jp.co.garnetia.R.id.tv_kabu_no_ticket_available);
        apiErrorView = hasViews.internalFindViewById(jp.co.garnetia.R.id.tv_kabu_ticket_api_error);
        kabuTicketRecyclerView = hasViews.internalFindViewById(jp.co.garnetia.R.id.kabu_ticket_list_recycler_view);
        ticketOptions = hasViews.internalFindViewById(jp.co.garnetia.R.id.tv_kabu_options);
        swipeLayout = hasViews.internalFindViewById(jp.co.garnetia.R.id.swipe_layout);
        ticketListProgressBar = hasViews.internalFindViewById(jp.co.garnetia.R.id.pb_kabu_ticket_list);
        showAllTicketsBtn = hasViews.internalFindViewById(jp.co.garnetia.R.id.btn_all_tickets);
        showOnlyKabuTicketsBtn = hasViews.internalFindViewById(jp.co.garnetia.R.id.btn_only_kabu_ticket);
        showOnlyMealTicketsBtn = hasViews.internalFindViewById(jp.co.garnetia.R.id.btn_only_meal_ticket);
        badgeAllTickets = hasViews.internalFindViewById(jp.co.garnetia.R.id.badge_all_tickets);
        badgeOnlyKabuTickets = hasViews.internalFindViewById(jp.co.garnetia.R.id.badge_only_kabu_ticket);
        badgeOnlyMealTicket = hasViews.internalFindViewById(jp.co.garnetia.R.id.badge_only_meal_ticket);
        loggingOutContent = hasViews.internalFindViewById(jp.co.garnetia.R.id.ll_kabu_logging_out);
        // The login image and the history button are only given click handlers here and are not
        // stored in fields.
        View view_iv_kabu_login = hasViews.internalFindViewById(jp.co.garnetia.R.id.iv_kabu_login);
        View view_kabu_ticket_history_btn = hasViews.internalFindViewById(jp.co.garnetia.R.id.kabu_ticket_history_btn);
        // Each of the three filter buttons gets its own handler method, and each handler is
        // attached only if its view was found.
        if (showAllTicketsBtn!= null) {
            showAllTicketsBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickShowAllTicketsButton();
                }

            }
            );
        }
        if (showOnlyKabuTicketsBtn!= null) {
            showOnlyKabuTicketsBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickShowOnlyKabuTicketsButton();
                }

            }
            );
        }
        if (showOnlyMealTicketsBtn!= null) {
            showOnlyMealTicketsBtn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickShowOnlyMealTicketsButton();
                }

            }
            );
        }
        if (view_iv_kabu_login!= null) {
            view_iv_kabu_login.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickLoginButton();
                }

            }
            );
        }
        // The guide text is bound to a field and also made clickable.
        if (tvGuide!= null) {
            tvGuide.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickTvGuide();
                }

            }
            );
        }
        if (view_kabu_ticket_history_btn!= null) {
            view_kabu_ticket_history_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClickTicketHistoryButton();
                }

            }
            );
        }
        if (ticketOptions!= null) {
            ticketOptions.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    clickOptions();
                }

            }
            );
        }
        // afterViews is called only after all lookups and handler attachments have finished.
        afterViews();
    }

    @Override
    void getTicketList(final boolean isScreenTransition) {
        // Returns immediately. The superclass's getTicketList then runs on a background thread,
        // off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // isScreenTransition is final so the task can capture it. The super call
                    // reaches the base method directly instead of re-entering this override and
                    // queueing again.
                    KabuTicketListFragment_.super.getTicketList(isScreenTransition);
                } catch (final Throwable e) {
                    // Any throwable thrown in the background is passed to the default
                    // uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<KabuTicketListFragment_.FragmentBuilder_, KabuTicketListFragment>
    {


        @Override
        public KabuTicketListFragment build() {
            // Creates this subclass and attaches the builder's arguments, so background dispatch
            // and helper injection apply.
            KabuTicketListFragment_ fragment_ = new KabuTicketListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
