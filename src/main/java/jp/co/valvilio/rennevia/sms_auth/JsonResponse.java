/*
 * Pager adapter whose pages and titles are two parallel arrays set by the activity. It starts with
 * none, so the pager shows zero pages until setFragments is called.
 */
package jp.co.valvilio.rennevia.sms_auth;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * The pager adapter of the SMS auth pages (SmsAuthActivity knows it under this name).
 */
class JsonResponse extends FragmentPagerAdapter {

    private String[] titles = new String[0];
    private Fragment[] fragments = new Fragment[0];

    JsonResponse(FragmentManager manager) {
        // Only the visible page's fragment is resumed; the other pages stop at started.
        super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * Does not notify the pager, so set titles before setFragments. titles needs at least as many
     * entries as fragments, or getPageTitle indexes past its end.
     */
    void setTitles(String[] titles) {
        this.titles = titles;
    }

    void setFragments(Fragment[] fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
