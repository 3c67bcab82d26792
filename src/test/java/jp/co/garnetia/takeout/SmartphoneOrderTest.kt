/*
 * Follows a seat QR code into the smartphone-order page. A signed-in member, with the shop open
 * all day, opens the order menu, which stores an order token, and then scans a seat code. The
 * order WebView must load the order page with that token as its Authorization header, and must run
 * start with the token once the page finishes.
 */
package jp.co.garnetia.takeout

import jp.co.garnetia.AppTest
import jp.co.garnetia.R
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.fragment.QrCodeReaderFragment
import jp.co.garnetia.fragment.WebViewNoContentsFragment
import jp.co.garnetia.takeout.Orders.finish
import jp.co.garnetia.takeout.Orders.scan
import jp.co.garnetia.takeout.Orders.shown
import jp.co.garnetia.takeout.Orders.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import start.Host

class SmartphoneOrderTest : AppTest() {
    @Test
    fun seatQrOpensTheOrderAppWithTheOrderToken() {
        val servers = Host.prepare()
        Orders.signedIn(servers)
        Orders.openAllDay(servers, 1001)
        val main = Host.startApp()
        main.tap(R.id.iv_main_menu3)
        // the agreement dialog got the order token from v1/smart-order/auth/token
        val token = SharedPrefsProvider.kuraPreference.smartphoneOrderAuthToken
        assertTrue(token, token.startsWith("so-"))
        main.tap(R.id.btn_open_qrcode_reader)
        main.shown<QrCodeReaderFragment>().scan("SO-5001-T12")
        val web = main.shown<WebViewNoContentsFragment>().mWebView
        // The middle and last parts of the scanned text reappear here as the so_shop_id and seat
        // query parameters.
        assertEquals("http://127.0.0.1:18085/app_order/view?so_shop_id=5001&seat=T12", shadowOf(web).lastLoadedUrl)
        assertEquals(mapOf("Authorization" to token), shadowOf(web).lastAdditionalHttpHeaders)
        assertEquals("javascript:start('$token');", finish(web))
    }
}
