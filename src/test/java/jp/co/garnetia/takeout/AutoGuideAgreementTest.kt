/*
 * A signed-in user meets the agreement dialog at start once the server's terms version is 1.1.0.
 * The test shows that agreeing is blocked until the page reports the terms were read. It then
 * shows that agreeing closes the dialog and records the new version both locally and on the
 * server.
 */
package jp.co.garnetia.takeout

import android.view.View
import android.webkit.WebView
import jp.co.garnetia.AppTest
import jp.co.garnetia.R
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.fragment.AutoGuideAgreementDialogFragment
import jp.co.garnetia.takeout.Orders.isShown
import jp.co.garnetia.takeout.Orders.shown
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import start.Host

class AutoGuideAgreementTest : AppTest() {
    @Test
    fun newTermsAreAgreedToAtStart() {
        val servers = Host.prepare()
        Orders.signedIn(servers)
        servers.api().termsVersion = "1.1.0"
        val main = Host.startApp()
        val dialog = main.shown<AutoGuideAgreementDialogFragment>()
        val web = dialog.requireView().findViewById<WebView>(R.id.privacy_policy_web_view)
        // The web view must have loaded the terms page from the local server with a t query
        // parameter appended.
        assertTrue(shadowOf(web).lastLoadedUrl.startsWith("http://127.0.0.1:18081/web/terms.html?t="))
        val agree = dialog.requireView().findViewById<View>(R.id.btn_auto_guide_agreement)
        assertFalse(agree.isEnabled)
        // the page calls its bridge once the terms were read to the end
        (shadowOf(web).getJavascriptInterface("AndroidInterface") as AutoGuideAgreementDialogFragment.WebAppInterface).btnEnabled()
        Host.pump(300)
        agree.performClick()
        Host.pump(1000)
        assertFalse(main.isShown<AutoGuideAgreementDialogFragment>())
        // The agreed version must be stored in the local preference and reported to the server as
        // the consented version.
        assertEquals("1.1.0", SharedPrefsProvider.kuraPreference.localAutoGuideAgreementVersion)
        assertEquals("1.1.0", Orders.consentedVersion())
    }
}
