package jp.co.garnetia.takeout

import android.widget.TextView
import jp.co.garnetia.AppTest
import jp.co.garnetia.R
import jp.co.garnetia.takeout.Orders.tap
import org.junit.Assert.assertEquals
import org.junit.Test
import start.Host

/** The delivery dialog asks the takeout server itself when the app holds no delivery count yet. */
class DeliveryCountTest : AppTest() {
    @Test
    fun countFetchedByTheDeliveryDialogIsADeliveryCount() {
        val servers = Host.prepare()
        val member = Orders.signedIn(servers)
        val main = Host.startApp()
        servers.api().setOrderCount(member, 0, 1)
        main.tap(R.id.iv_main_menu4)
        assertEquals("1 delivery orders", main.findViewById<TextView>(R.id.delivery_order_number_text).text.toString())
    }
}
