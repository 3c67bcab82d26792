package jp.co.garnetia.fragment.reservationStatus

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import jp.co.garnetia.R
import jp.co.garnetia.adapter.SchedulePageAdapter
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.fragment.BaseFragment

/**
 * 「スケジュール」タブ: 予約状況 (0)、テイクアウト (1)、デリバリー (2) の各ページとそのバッジ。
 * The pages reach this fragment as their parentFragment to update the badges and switch pages.
 */
class ScheduleFragment : BaseFragment() {

    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout
    private lateinit var reservationBadge: TextView
    private lateinit var takeoutBadge: TextView
    private lateinit var deliveryBadge: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_schedule, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewPager = view.findViewById(R.id.view_pager_schedule)
        tabLayout = view.findViewById(R.id.tab_layout_schedule)
        reservationBadge = view.findViewById(R.id.tv_badge_reservation)
        takeoutBadge = view.findViewById(R.id.tv_badge_takeout)
        deliveryBadge = view.findViewById(R.id.tv_badge_delivery)

        // The pages are children of this fragment, so their parentFragment is this host.
        viewPager.adapter = SchedulePageAdapter(childFragmentManager, viewLifecycleOwner.lifecycle)
        val titles = resources.getStringArray(R.array.schedule_tabs)
        TabLayoutMediator(tabLayout, viewPager) { tab, position -> tab.text = titles[position] }.attach()

        // Until a page reloads them, the badges show the counts MainActivity keeps in the preferences.
        val kuraPrefs = SharedPrefsProvider.kuraPreference
        updateReservationBadge(kuraPrefs.reservationCount > 0)
        updateTakeoutBadge(kuraPrefs.takeoutOrderNumber)
        updateDeliveryBadge(kuraPrefs.deliveryOrderNumber)
    }

    /**
     * Chosen as the tab, or chosen again (PagerTabHelper.selectTabForce): new pages start while
     * visibleScreen is 2, so each loads its reservation or orders in onStart.
     */
    override fun onVisible() {
        if (view != null) viewPager.adapter = SchedulePageAdapter(childFragmentManager, viewLifecycleOwner.lifecycle)
    }

    fun updateReservationBadge(hasReservation: Boolean) = showBadge(reservationBadge, if (hasReservation) 1 else 0)

    fun updateTakeoutBadge(count: Int?) = showBadge(takeoutBadge, count)

    fun updateDeliveryBadge(count: Int?) = showBadge(deliveryBadge, count)

    /**
     * Shows the page at position (0 予約状況, 1 テイクアウト, 2 デリバリー).
     */
    fun updatePage(position: Int) {
        viewPager.currentItem = position
    }

    /**
     * null, -1 (cleared) and 0 hide the badge; counts above 99 show "99", as on the tab bar.
     */
    private fun showBadge(badge: TextView, count: Int?) {
        if (count == null || count <= 0) {
            badge.visibility = View.INVISIBLE
        } else {
            badge.visibility = View.VISIBLE
            badge.text = minOf(count, 99).toString()
        }
    }
}
