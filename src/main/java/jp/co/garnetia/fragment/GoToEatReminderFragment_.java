/*
 * Subclass of GoToEatReminderFragment that reads the origin argument, creates the preference
 * object, inflates the layout, binds views and click listeners, and then calls afterViews. The
 * order is: onCreate runs init_ and argument injection, onCreateView inflates, onViewCreated makes
 * the notifier fire onViewChanged (which binds and calls afterViews), and onDestroyView drops view
 * references. The nested FragmentBuilder_ creates instances with origin stored in their arguments.
 */
package jp.co.garnetia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.util.KuraPreference_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class GoToEatReminderFragment_
        extends GoToEatReminderFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    public final static String ORIGIN_ARG = "origin";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier while init_ registers, so the listener is attached to
        // this notifier only; the previous one is restored afterwards so other registrations are
        // not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so the static kuraPrefs and the origin field are set before
        // any base lifecycle code.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null) ? null : ((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // If the base supplies no view, the layout is inflated with attachToRoot false, leaving
        // attachment to the fragment manager.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_gotoeat_reminder, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these after the view is destroyed keeps the fragment from holding detached
        // views; they are bound again on the next onViewChanged.
        contentView_ = null;
        goToEatReminderDialogTitle = null;
        goToEatReminderDialogContent = null;
        goToEatReminderDialogImage = null;
    }

    private void init_(Bundle savedInstanceState) {
        kuraPrefs = new KuraPreference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on this fragment, which is where views are bound and afterViews
        // finally runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        goToEatReminderDialogTitle = ((TextView) hasViews.internalFindViewById(R.id.gotoeat_reminder_dialog_title));
        goToEatReminderDialogContent = ((TextView) hasViews.internalFindViewById(R.id.gotoeat_reminder_dialog_content));
        goToEatReminderDialogImage = ((ImageView) hasViews.internalFindViewById(R.id.iv_go_to_eat_campaign_reminder));
        View view_btn_close_modal = hasViews.internalFindViewById(R.id.btn_close_modal);
        if (view_btn_close_modal != null) {
            view_btn_close_modal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoToEatReminderFragment_.this.clickClose();
                }
            });
        }
        if (goToEatReminderDialogImage != null) {
            goToEatReminderDialogImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoToEatReminderFragment_.this.clickGoToEat();
                }
            });
        }
        // Called last, after every view and listener is in place, because afterViews writes to the
        // bound views.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // origin is assigned only when the key exists, so a fragment built without it keeps
            // null and shows the untouched layout.
            if (args_.containsKey(ORIGIN_ARG)) {
                origin = args_.getString(ORIGIN_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, GoToEatReminderFragment> {
        @Override
        public GoToEatReminderFragment build() {
            GoToEatReminderFragment_ fragment_ = new GoToEatReminderFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
        /**
         * Stores the value under ORIGIN_ARG, the key injectFragmentArguments_ reads back in
         * onCreate.
         */
        public FragmentBuilder_ origin(String origin) {
            args.putString(ORIGIN_ARG, origin);
            return this;
        }
    }
}
