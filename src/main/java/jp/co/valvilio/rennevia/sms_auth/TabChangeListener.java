/*
 * Restyles the SMS auth tab strip whenever a tab is selected or reselected, giving each tab a
 * background based on its position relative to the selected tab.
 */
package jp.co.valvilio.rennevia.sms_auth;

import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import jp.co.valvilio.rennevia.partnersdk.R;
import jp.co.valvilio.rennevia.sms_auth.widget.SmsAuthTabLayout;

class TabChangeListener extends SmsAuthTabLayout.TabSelectedListener {

    final SmsAuthActivity activity;
    TabChangeListener(SmsAuthActivity _activity, ViewPager _pager) {
        super(_pager);
        activity = _activity;
    }

    @Override
    public void onTabUnselected(SmsAuthTabLayout.TabItem tab) {

    }

    @Override
    public void onTabReselected(SmsAuthTabLayout.TabItem tab) {
        // Reselection restyles too, so selecting the current tab again from code still refreshes
        // the backgrounds.
        onTabSelected(tab);
    }

    @Override
    public void onTabSelected(SmsAuthTabLayout.TabItem tab) {
        int newPos = tab.getPosition();
        // The first child of the tab layout is taken as the row holding the tab views; a null row
        // skips all styling.
        ViewGroup tabContainer = (ViewGroup) activity.tabLayout.getChildAt(0);

        int tabRes;
        if (tabContainer != null) {
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                // For three tabs with the second selected, tab 0 gets active_prev, tab 1 active
                // and tab 2 not_active_end. With the last selected, tab 0 gets not_active, tab 1
                // active_prev and tab 2 active_end.
                if (i == newPos) {
                    if (newPos == tabContainer.getChildCount() - 1)
                        tabRes = R.drawable.torvaza_sms_auth_tab_active_end;
                    else
                        tabRes = R.drawable.torvaza_sms_auth_tab_active;
                } else if (i == newPos - 1)
                    tabRes = R.drawable.torvaza_sms_auth_tab_active_prev;
                else if (i == tabContainer.getChildCount() - 1)
                    tabRes = R.drawable.torvaza_sms_auth_tab_not_active_end;
                else
                    tabRes = R.drawable.torvaza_sms_auth_tab_not_active;

                tabContainer.getChildAt(i).setBackgroundResource(tabRes);
                tabContainer.getChildAt(i).setEnabled(false);
            }
        }
    }
}
