/*
 * Checks the takeout deep link. It opens the takeout WebView on the link's url, and when the page
 * finishes, the app logs the member in by running the login script with the client id, the secret
 * and the stored access token. After the server expires access tokens, the page's refresh_token
 * call makes the app renew the token and run the login script again with the new one.
 */
package jp.co.garnetia.takeout

import android.net.Uri
import jp.co.garnetia.AppTest
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.fragment.WebViewTakeoutFragment
import jp.co.garnetia.takeout.Orders.finish
import jp.co.garnetia.takeout.Orders.navigate
import jp.co.garnetia.takeout.Orders.shown
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import start.Host

class TakeoutWebViewTest : AppTest() {
    @Test
    fun deepLinkOpensTheTakeoutPageAndLogsTheMemberIn() {
        val servers = Host.prepare()
        Orders.signedIn(servers)
        val main = Host.startApp(Uri.parse("kuraapp://takeout?url=https://kura.example.jp/takeout/"))
        val web = main.shown<WebViewTakeoutFragment>().mWebView
        assertEquals("https://kura.example.jp/takeout/", shadowOf(web).lastLoadedUrl)
        val token = SharedPrefsProvider.kuraPreference.accessToken
        assertEquals("javascript:wellevexLogin('kura-app-client', 'kura-app-secret', '$token');", finish(web))
        // the page's token ran out: it asks the app for a new one (the token helper) and gets it
        servers.api().expireAccessTokens()
        navigate(web, "kuraapp://app/open/refresh_token")
        val renewed = SharedPrefsProvider.kuraPreference.accessToken
        // The renewed token must differ from the old one, otherwise the script check below could
        // pass with the old token.
        assertNotEquals(token, renewed)
        assertEquals("javascript:wellevexLogin('kura-app-client', 'kura-app-secret', '$renewed');", shadowOf(web).lastEvaluatedJavascript)
    }
}
