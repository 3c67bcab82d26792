package jp.co.garnetia.takeout

import android.net.Uri
import jp.co.garnetia.AppTest
import jp.co.garnetia.fragment.WebViewTakeoutFragment
import jp.co.garnetia.takeout.Orders.finish
import jp.co.garnetia.takeout.Orders.navigate
import jp.co.garnetia.takeout.Orders.shown
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import start.Host

/** The member's token and the client secret go only to pages of the web view's own origin. */
class TakeoutOriginTest : AppTest() {
    @Test
    fun pagesOfAnotherOriginGetNoLogin() {
        Orders.signedIn(Host.prepare())
        val main = Host.startApp(Uri.parse("kuraapp://takeout?url=https://kura.example.jp/takeout/"))
        val web = main.shown<WebViewTakeoutFragment>().mWebView
        // the takeout page sent the browser elsewhere before it finished
        shadowOf(web).pushEntryToHistory("https://pay.example.net/checkout")
        assertNull(finish(web, "https://pay.example.net/checkout"))
        navigate(web, "kuraapp://app/open/refresh_token")
        assertNull(shadowOf(web).lastEvaluatedJavascript)
    }
}
