/*
 * Creates the five main screens as pages of a ViewPager2, one new fragment per position from 0 to
 * 4. update lets callers ask for a rebind of one page by its position.
 */
package jp.co.garnetia.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import jp.co.garnetia.fragment.HomeFragment;
import jp.co.garnetia.fragment.NoticeFragment;
import jp.co.garnetia.fragment.SearchFragment;
import jp.co.garnetia.fragment.kabu.KabuTicketListFragment;
import jp.co.garnetia.fragment.reservationStatus.ScheduleFragment;

public class MainPagerAdapter extends FragmentStateAdapter {

    @SuppressWarnings("unused")
    public MainPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        switch (position) {
            // default falls through to case 0, so any position outside 0 to 4 also gets a new
            // HomeFragment.
            default:
            case 0:  return new HomeFragment();         //「トップ」画面
            case 1:  return new SearchFragment();       //「さがす」画面
            case 2:  return new ScheduleFragment();     //「スケジュール」画面
            case 3:  return new KabuTicketListFragment();  //「チケット」画面
            case 4:  return new NoticeFragment();  //「通知」画面
        }
    }

    @Override
    public int getItemCount() {
        // Must match the number of cases in createFragment, or some pages can never be reached.
        return 5;
    }

    public void update(int targetItem) { notifyItemChanged(targetItem); }
}
