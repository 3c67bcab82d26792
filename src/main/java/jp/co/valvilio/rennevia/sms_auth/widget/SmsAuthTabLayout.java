/*
 * Draws one equal-width text tab per ViewPager page and keeps tab selection and pager page in
 * step. A page change selects the matching tab, and selecting a tab notifies each listener, whose
 * default onTabSelected turns the pager. Tabs and their views share positions, so tab i is strip
 * child i. The pager's adapter must be set before setupWithViewPager, which reads its count and
 * titles.
 */
package jp.co.valvilio.rennevia.sms_auth.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of step tabs, one per page of a ViewPager, titled by the adapter's page titles. Its first
 * child is the strip that holds the tab views.
 */
public class SmsAuthTabLayout extends HorizontalScrollView {

    public final class TabItem {
        private final int position;

        TabItem(int position) {
            this.position = position;
        }

        public int getPosition() {
            return position;
        }

        public void select() {
            selectTab(this);
        }
    }

    /**
     * By default a selected tab turns the pager to its page.
     */
    public abstract static class TabSelectedListener {
        private final ViewPager viewPager;

        public TabSelectedListener(ViewPager viewPager) {
            this.viewPager = viewPager;
        }

        public void onTabSelected(TabItem tab) {
            viewPager.setCurrentItem(tab.getPosition());
        }

        public abstract void onTabUnselected(TabItem tab);

        public abstract void onTabReselected(TabItem tab);
    }

    private final LinearLayout strip;
    private final List<TabItem> tabs = new ArrayList<>();
    private final List<TabSelectedListener> listeners = new ArrayList<>();
    private TabItem selected;

    public SmsAuthTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        strip = new LinearLayout(context);
        // The strip is the only child, as a HorizontalScrollView allows; fillViewport lets it span
        // the full width so the weighted tabs can share it.
        addView(strip, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Makes one tab per page and keeps the selected tab on the pager's page.
     */
    public void setupWithViewPager(ViewPager pager) {
        strip.removeAllViews();
        tabs.clear();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            // Width 0 with weight 1 gives each tab an equal share of the strip.
            strip.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            tabs.add(new TabItem(i));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Skips when the tab already matches. When a tab selection turns the pager, the
                // page change arriving here therefore does not select that tab again or fire
                // onTabReselected.
                if (selected == null || selected.position != position) {
                    tabs.get(position).select();
                }
            }
        });
        // Records the starting tab without calling selectTab, so no view is marked selected and no
        // listener is told until the first selection.
        selected = tabs.isEmpty() ? null : tabs.get(pager.getCurrentItem());
    }

    public void addTabSelectedListener(TabSelectedListener listener) {
        listeners.add(listener);
    }

    public TabItem getTabAt(int index) {
        // An out-of-range index returns null instead of throwing.
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    void selectTab(TabItem tab) {
        TabItem previous = selected;
        selected = tab;
        // Marks only the chosen tab's view as selected and clears the rest.
        for (int i = 0; i < strip.getChildCount(); i++) {
            strip.getChildAt(i).setSelected(i == tab.position);
        }
        for (TabSelectedListener listener : listeners) {
            // Example: moving from tab 0 to tab 1, each listener hears onTabUnselected(0) then
            // onTabSelected(1); choosing tab 1 again gives only onTabReselected(1).
            if (previous == tab) {
                listener.onTabReselected(tab);
            } else {
                if (previous != null) {
                    listener.onTabUnselected(previous);
                }
                listener.onTabSelected(tab);
            }
        }
    }
}
