/*
 * A signed-in member has one delivery on its way and tracking data on the server. At start the app
 * must show the delivery notice with the count, time, shop and order id. Its detail button must
 * start an ACTION_VIEW intent for the tracking link.
 */
package jp.co.garnetia.takeout

import android.content.Intent
import jp.co.garnetia.AppTest
import jp.co.garnetia.R
import jp.co.garnetia.fragment.DeliveryNoticeDialogFragment
import jp.co.garnetia.takeout.Orders.isShown
import jp.co.garnetia.takeout.Orders.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import start.Host

class DeliveryNoticeTest : AppTest() {
    @Test
    fun deliveryOnItsWayIsNoticedAtStartWithItsTracking() {
        val servers = Host.prepare()
        val member = Orders.signedIn(servers)
        // The last argument is the delivery count, as OrderCountsTest shows, so here there is one
        // delivery and no other orders.
        servers.api().setOrderCount(member, 0, 1)
        servers.api().addWoltTracking(member, "W-881", "2024-05-01 19:30", "https://track.example.com/W-881", "Shop Ginza", "1001")
        val main = Host.startApp()
        assertTrue(main.isShown<DeliveryNoticeDialogFragment>())
        assertTrue(Host.texts(main).containsAll(listOf("1 deliveries", "2024-05-01 19:30", "Shop Ginza", "W-881")))
        main.tap(R.id.ivDeliveryDetail)
        // nextStartedActivity is the intent the activity asked to start, which the test inspects
        // instead of opening it.
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://track.example.com/W-881", opened.dataString)
    }
}
