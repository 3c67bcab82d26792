/*
 * Checks two ways into takeout. A takeout deep link at launch shows the takeout dialog with the
 * member's order count, and the close button hides the dialog. The home screen's takeout tile then
 * leads to order history, which opens the takeout WebView on the history page with no dialog
 * shown.
 */
package jp.co.garnetia.takeout

import android.net.Uri
import android.widget.TextView
import jp.co.garnetia.AppTest
import jp.co.garnetia.R
import jp.co.garnetia.fragment.TakeoutBranchDialogFragment
import jp.co.garnetia.fragment.WebViewTakeoutFragment
import jp.co.garnetia.takeout.Orders.isShown
import jp.co.garnetia.takeout.Orders.shown
import jp.co.garnetia.takeout.Orders.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import start.Host

class TakeoutBranchTest : AppTest() {
    @Test
    fun takeoutLinkAndHomeMenuOpenTheTakeoutDialog() {
        val servers = Host.prepare()
        // The count of 2 set here for the signed-in member is the number the dialog's order text
        // must show below.
        servers.api().setOrderCount(Orders.signedIn(servers), 2, 0)
        val main = Host.startApp(Uri.parse("kuraapp://open/dialog/takeout"))
        assertTrue(main.isShown<TakeoutBranchDialogFragment>())
        assertEquals("2 takeout orders", main.findViewById<TextView>(R.id.takeout_order_number_text).text.toString())
        main.tap(R.id.btn_close_modal)
        assertFalse(main.isShown<TakeoutBranchDialogFragment>())
        // the home screen's takeout tile, then the order history
        main.tap(R.id.iv_main_menu2)
        main.tap(R.id.btn_order_history)
        assertFalse(main.isShown<TakeoutBranchDialogFragment>())
        assertEquals(main.getString(R.string.takeout_history_url), shadowOf(main.shown<WebViewTakeoutFragment>().mWebView).lastLoadedUrl)
    }
}
