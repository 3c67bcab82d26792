/*
 * Order counts set on the server must reach two places: the schedule tab badge, which shows their
 * sum, and the delivery dialog, which shows the delivery count. The dialog's history button must
 * load the delivery history page into the takeout web view.
 */
package jp.co.garnetia.takeout

import android.view.View
import android.widget.TextView
import jp.co.garnetia.AppTest
import jp.co.garnetia.R
import jp.co.garnetia.fragment.WebViewTakeoutFragment
import jp.co.garnetia.takeout.Orders.shown
import jp.co.garnetia.takeout.Orders.tap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import start.Host

class OrderCountsTest : AppTest() {
    @Test
    fun orderCountsShowOnTheScheduleTabAndInTheDeliveryDialog() {
        val servers = Host.prepare()
        servers.api().setOrderCount(Orders.signedIn(servers), 1, 2)
        val main = Host.startApp()
        val badge = main.findViewById<TextView>(R.id.badge_tab_schedule)
        assertEquals(View.VISIBLE, badge.visibility)
        // One takeout order plus two deliveries gives a badge of 3, the sum of both counts.
        assertEquals("3", badge.text.toString())
        main.tap(R.id.iv_main_menu4)
        assertEquals("2 delivery orders", main.findViewById<TextView>(R.id.delivery_order_number_text).text.toString())
        main.tap(R.id.btn_delivery_order_history)
        // The expected URL is read from the app's own string resource, so the check still holds if
        // that resource changes.
        assertEquals(main.getString(R.string.delivery_history_buy_url), shadowOf(main.shown<WebViewTakeoutFragment>().mWebView).lastLoadedUrl)
    }
}
