/*
 * Checks that web content pages open with the right URL from the drawer, from the sign-up consent
 * text, from the review dialog and from the top banner pager. page finds a WebView by id inside a
 * fragment's view and returns its Robolectric shadow, so the last loaded URL and the installed
 * webViewClient can be read. Fragments are found with Steps.top, which returns the last added
 * fragment of the given type, and Host.pump lets the fragment transactions started by each tap
 * complete.
 */
package jp.co.garnetia.home

import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import jp.co.garnetia.AppTest
import jp.co.garnetia.R
import jp.co.garnetia.pressDialog
import jp.co.garnetia.fragment.ReviewDialogFragment
import jp.co.garnetia.fragment.WebViewExistBtnCloseFragment
import jp.co.garnetia.fragment.WebViewFragment
import jp.co.garnetia.fragment.WebViewNoFooterFragment
import jp.co.garnetia.view.LoopViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import start.Host

class WebPagesTest : AppTest() {
    /**
     * Throws if the fragment has no view yet; the id chooses which WebView layout the fragment
     * uses.
     */
    private fun page(fragment: Fragment, id: Int) = shadowOf(fragment.requireView().findViewById<WebView>(id))

    @Test
    fun aDrawerItemOpensItsPageWhoseTelLinkAsksBeforeCalling() {
        Host.prepare()
        val main = Host.startApp()
        Steps.drawer(main, R.id.menu_company)
        val company = Steps.top<WebViewNoFooterFragment>(main)!!
        assertEquals(main.getString(R.string.ttl_company), company.requireView().findViewById<TextView>(R.id.tv_ttl_wv).text)
        val web = page(company, R.id.wv_no_footer)
        assertEquals(main.getString(R.string.url_company), web.lastLoadedUrl)
        // a tel: link on the page
        @Suppress("DEPRECATION")
        web.webViewClient.shouldOverrideUrlLoading(company.requireView().findViewById(R.id.wv_no_footer), "tel:0120000000")
        // The link is handed straight to the page's own webViewClient; pumping lets the tel_dialog
        // confirmation appear.
        Host.pump()
        pressDialog(main, "tel_dialog")
        // A call activity may start only after that dialog is confirmed, and it must carry the
        // tel: URI as its data.
        assertEquals("tel:0120000000", shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun theSignUpTermsOpenInAClosablePage() {
        Host.prepare()
        val main = Host.startApp()
        Steps.drawer(main, R.id.menu_subscribe)
        val consent = main.findViewById<TextView>(R.id.consent_text_view)
        (consent.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java)[0].onClick(consent) }
        // The first ClickableSpan of the consent text was clicked just above; pumping lets the
        // terms fragment be added.
        Host.pump()
        val terms = Steps.top<WebViewExistBtnCloseFragment>(main)!!
        assertEquals(main.getString(R.string.url_terms), page(terms, R.id.wv_no_footer).lastLoadedUrl)
        // close_modal_fragment must remove the terms fragment, after which Steps.top finds none.
        terms.requireView().findViewById<android.view.View>(R.id.close_modal_fragment).performClick()
        Host.pump()
        assertNull(Steps.top<WebViewExistBtnCloseFragment>(main))
    }

    @Test
    fun theReviewDialogOpensTheReservationContactPage() {
        Host.prepare()
        val main = Host.startApp()
        Steps.drawer(main, R.id.menu_review)
        Steps.top<ReviewDialogFragment>(main)!!
        // Steps.click pumps 500 ms after the tap, so the web page fragment is already added when
        // it is looked up.
        Steps.click(main, R.id.review_btn_reservation)
        // The reservation contact page opens in WebViewFragment, which uses the WebView with the
        // footer.
        assertEquals(main.getString(R.string.url_review_reservation),
            page(Steps.top<WebViewFragment>(main)!!, R.id.wv_contained_footer).lastLoadedUrl)
    }

    @Test
    fun aTopBannerOnTheAppsDomainOpensWithTheAppParameter() {
        Host.prepare()
        val main = Host.startApp()
        val top = main.findViewById<LoopViewPager>(R.id.viewPager)
        // realCount reaching 2 means both banners from the stub server have loaded.
        assertTrue(Host.until { top.realCount == 2 })
        // the pager adds the page shown first; it is the first banner of v1/notification/banner-image
        top.getChildAt(0).findViewById<android.view.View>(R.id.imageView).performClick()
        Host.pump()
        // The expected URL is the banner's link with the app's utm_source parameter appended.
        assertEquals("https://kura.example.jp/campaign/spring/?utm_source=kuraapp",
            page(Steps.top<WebViewFragment>(main)!!, R.id.wv_contained_footer).lastLoadedUrl)
    }
}
