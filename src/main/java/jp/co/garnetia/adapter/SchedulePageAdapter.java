/*
 * Creates the three reservation status screens as ViewPager2 pages. It takes a FragmentManager and
 * a Lifecycle, so the pages live under whatever host supplies them.
 */
package jp.co.garnetia.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import jp.co.garnetia.fragment.reservationStatus.DeliveryStatusFragment;
import jp.co.garnetia.fragment.reservationStatus.ReservationStatusFragment;
import jp.co.garnetia.fragment.reservationStatus.TakeOutStatusFragment;

public class SchedulePageAdapter extends FragmentStateAdapter {

    public SchedulePageAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Position 0 gives the reservation screen and 1 gives takeout. Every other position gives
        // delivery, so with a count of 3, position 2 is delivery.
        if (position == 0)
            return new ReservationStatusFragment(); //「予約状況」画面
        else if (position == 1)
            return new TakeOutStatusFragment();     //「テイクアウト」画面
        else
            return new DeliveryStatusFragment();    //「デリバリー」画面
    }

    @Override
    public int getItemCount() {
        return 3;
    }
}
