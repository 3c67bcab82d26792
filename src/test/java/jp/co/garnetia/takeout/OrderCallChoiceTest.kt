/*
 * With one takeout order and one delivery on its way, a notification that the takeout order is
 * ready must bring up the takeout call dialog at start. The test checks that the dialog appears
 * and shows the notification's text.
 */
package jp.co.garnetia.takeout

import jp.co.garnetia.AppTest
import jp.co.garnetia.fragment.TakeoutOrderCallDialogFragment
import jp.co.garnetia.takeout.Orders.isShown
import org.junit.Assert.assertTrue
import org.junit.Test
import start.Host

/** TakeoutOrderNumberCallback: a delivery still on its way does not hide a takeout order that is ready. */
class OrderCallChoiceTest : AppTest() {
    @Test
    fun readyTakeoutIsCalledWhileADeliveryIsOnItsWay() {
        val servers = Host.prepare()
        val member = Orders.signedIn(servers)
        servers.api().setOrderCount(member, 1, 1)
        servers.api().setOrderNotification(member, false, "Order 7 is ready", "", "https://kura.example.jp/takeout_history/7")
        val main = Host.startApp()
        assertTrue(main.isShown<TakeoutOrderCallDialogFragment>())
        assertTrue(Host.texts(main).contains("Order 7 is ready"))
    }
}
