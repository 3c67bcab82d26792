/*
 * Checks that an expired smartphone-order token is renewed before a seat QR code is acted on. A
 * signed-in member opens the QR reader, and the kept expiry is moved into the past before a seat
 * code is scanned. The new token must differ from the old one and must be the Authorization header
 * of the order page load.
 */
package jp.co.garnetia.takeout

import jp.co.garnetia.AppTest
import jp.co.garnetia.R
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.fragment.QrCodeReaderFragment
import jp.co.garnetia.fragment.WebViewNoContentsFragment
import jp.co.garnetia.takeout.Orders.scan
import jp.co.garnetia.takeout.Orders.shown
import jp.co.garnetia.takeout.Orders.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import start.Host

/** An order token past its expiry (CommonUtil.checkTimeLapse) is replaced before the seat is claimed. */
class OrderTokenExpiryTest : AppTest() {
    @Test
    fun expiredOrderTokenIsRenewedBeforeTheScan() {
        val servers = Host.prepare()
        Orders.signedIn(servers)
        Orders.openAllDay(servers, 1001)
        val main = Host.startApp()
        main.tap(R.id.iv_main_menu3)
        main.tap(R.id.btn_open_qrcode_reader)
        val prefs = SharedPrefsProvider.kuraPreference
        val old = prefs.smartphoneOrderAuthToken
        prefs.smartphoneOrderAuthTokenExpire = "2000/01/01 00:00:00"
        main.shown<QrCodeReaderFragment>().scan("SO-5001-T3")
        assertNotEquals(old, prefs.smartphoneOrderAuthToken)
        val web = main.shown<WebViewNoContentsFragment>().mWebView
        // The expected header is built from the token read after the scan, so it must carry the
        // renewed value and not the old one.
        assertEquals(mapOf("Authorization" to prefs.smartphoneOrderAuthToken), shadowOf(web).lastAdditionalHttpHeaders)
    }
}
