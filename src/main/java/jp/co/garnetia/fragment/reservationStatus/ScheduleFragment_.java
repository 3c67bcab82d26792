/*
 * Binds the schedule screen's pager, tab strip and three badge text views onto ScheduleFragment.
 * Binding follows the same order as the reservation screen: onCreate registers for view callbacks,
 * onCreateView inflates fragment_schedule when the parent returns nothing, onViewCreated fills the
 * fields, and onDestroyView clears them. No click handlers or threading wrappers are added here.
 */
package jp.co.garnetia.fragment.reservationStatus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ScheduleFragment_
        extends ScheduleFragment
        implements HasViews, OnViewChangedListener, BeanHolder {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The temporary notifier swap makes init_ register with this instance, and the previous
        // notifier is put back right after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        
        // Falls back to fragment_schedule only when the parent builds no view, without attaching
        // it to the container.
        if (contentView_ == null ) { contentView_ = inflater.inflate(R.layout.fragment_schedule, container, false); }
        
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing these fields releases the destroyed pager, tabs and badges while the fragment
        // instance may still be kept.
        viewPager = null;
        tabLayout = null;
        reservationBadge = null;
        takeoutBadge = null;
        deliveryBadge = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Only view binding is set up here; no preferences, helpers or resources are read before
        // super.onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ScheduleFragment_.FragmentBuilder_ builder() {
        return new ScheduleFragment_.FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids missing from the layout leave the matching field null; unlike the reservation
        // screen, no afterViews call follows the binding.
        viewPager = (ViewPager2) hasViews.internalFindViewById(R.id.view_pager_schedule);
        tabLayout = (TabLayout) hasViews.internalFindViewById(R.id.tab_layout_schedule);
        reservationBadge = (TextView) hasViews.internalFindViewById(R.id.tv_badge_reservation);
        takeoutBadge = (TextView) hasViews.internalFindViewById(R.id.tv_badge_takeout);
        deliveryBadge = (TextView) hasViews.internalFindViewById(R.id.tv_badge_delivery);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<ScheduleFragment_.FragmentBuilder_, ScheduleFragment> {
        @Override
        public ScheduleFragment build() {
            // Always builds this subclass, so the binding above is in place for callers that only
            // see ScheduleFragment.
            ScheduleFragment_ fragment_ = new ScheduleFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
