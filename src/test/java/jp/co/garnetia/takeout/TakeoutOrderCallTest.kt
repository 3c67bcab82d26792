/*
 * Checks the order-ready call at launch. A member with one order and an order notification set on
 * the server sees the order-call dialog at start, showing its title and the notification's two
 * texts. Confirming the dialog opens the takeout WebView on the notification's page.
 */
package jp.co.garnetia.takeout

import jp.co.garnetia.AppTest
import jp.co.garnetia.R
import jp.co.garnetia.fragment.TakeoutOrderCallDialogFragment
import jp.co.garnetia.fragment.WebViewTakeoutFragment
import jp.co.garnetia.takeout.Orders.isShown
import jp.co.garnetia.takeout.Orders.shown
import jp.co.garnetia.takeout.Orders.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import start.Host

class TakeoutOrderCallTest : AppTest() {
    @Test
    fun readyOrderIsCalledAtStartAndOpensItsPage() {
        val servers = Host.prepare()
        val member = Orders.signedIn(servers)
        servers.api().setOrderCount(member, 1, 0)
        servers.api().setOrderNotification(member, false, "Order 12 is ready", "Pick it up at the counter",
            "https://kura.example.jp/takeout_history/12")
        val main = Host.startApp()
        assertTrue(main.isShown<TakeoutOrderCallDialogFragment>())
        // The collected texts also serve as the assertion message, so a failure shows what was on
        // screen.
        val texts = Host.texts(main)
        assertTrue(texts.toString(), texts.containsAll(listOf(main.getString(R.string.takeout_order_dialog_title),
            "Order 12 is ready", "Pick it up at the counter")))
        main.tap(R.id.btn_order_confirm_modal)
        assertEquals("https://kura.example.jp/takeout_history/12", shadowOf(main.shown<WebViewTakeoutFragment>().mWebView).lastLoadedUrl)
    }
}
