/*
 * Exercises the ticket list's per-row terms dialog, the options dialog and the login that starts
 * from it, through MainActivity under Robolectric. Each test seeds the ticket server with an
 * activation code, starts the app and calls openTicketsHolding, so the app's terminal already
 * holds that ticket before any screen is checked. The first test follows the logged-out paths out
 * of the options dialog. The second logs a known account in and checks where the terminal's
 * tickets end up.
 */
package jp.co.garnetia.tickets

import android.app.AlertDialog
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import jp.co.garnetia.AppTest
import jp.co.garnetia.R
import jp.co.garnetia.fragment.LoginFragment
import jp.co.garnetia.fragment.kabu.KabuAccountHandoverFragment
import jp.co.garnetia.fragment.kabu.KabuLoginDialogFragment
import jp.co.garnetia.fragment.kabu.KabuTermsDialogFragment
import jp.co.garnetia.fragment.kabu.KabuTicketOptionsDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import start.Host
import java.time.LocalDateTime

class TermsOptionsLoginTest : AppTest() {
    @Test
    fun termsAndOptionsDialogs() {
        val s = Host.prepare()
        s.tickets().addActivationCode("AAAA0000BBBB1111", 1, "Shareholder ticket", 3, LocalDateTime.now().plusDays(30))
        val main = Host.startApp()
        val list = main.openTicketsHolding("AAAA0000BBBB1111" to false)
        list.rows(R.id.kabu_ticket_list_recycler_view).row(0).findViewById<View>(R.id.termsOfUse).performClick()
        val terms = main.awaitShown<KabuTermsDialogFragment>()
        assertEquals("Shareholder ticket", (terms.v(R.id.iv_kabu_terms_dialog_title) as TextView).text)
        // The page is read from the WebView shadow's last loadDataWithBaseURL call, so the check
        // sees the HTML the fragment built, including the image tag on the port 18084 host.
        val page = shadowOf(terms.v(R.id.wv_kabu_condition_terms) as WebView).lastLoadDataWithBaseURL.data
        assertTrue(page, page.contains("<img src=\"http://127.0.0.1:18084/images/ticket-info-1.png\" />"))
        assertTrue(page, page.endsWith("Terms of use for Shareholder ticket"))
        terms.v(R.id.iv_kabu_close_terms_dialog).performClick()
        Host.pump()
        // shown() looks only at resumed fragments, so this holds once the close tap has taken the
        // dialog out of that state.
        assertNull(main.shown<KabuTermsDialogFragment>())

        // logged out: the options offer login instead of adding a ticket
        list.v(R.id.tv_kabu_options).performClick()
        var options = main.awaitShown<KabuTicketOptionsDialogFragment>()
        assertEquals(View.GONE, options.v(R.id.tv_kabu_ticket_add).visibility)
        assertEquals(View.VISIBLE, options.v(R.id.tv_not_login_alert1).visibility)
        options.v(R.id.tv_kabu_ticket_login).performClick()
        main.awaitShown<LoginFragment>()
        // Back closes the login screen, and the pump lets that settle before the options are
        // opened again from the same list.
        main.onBackPressed()
        Host.pump()
        list.v(R.id.tv_kabu_options).performClick()
        // The type argument is inferred from the var's declared type,
        // KabuTicketOptionsDialogFragment.
        options = main.awaitShown()
        options.v(R.id.tv_kabu_ticket_handover).performClick()
        val handover = main.awaitShown<KabuAccountHandoverFragment>()
        assertEquals(View.VISIBLE, handover.v(R.id.container1).visibility)
        // Opening the handover screen also takes the options dialog off the resumed fragments.
        assertNull(main.shown<KabuTicketOptionsDialogFragment>())
    }

    @Test
    fun loggingInWithTicketsOnThePhoneShowsTheKabuLoginDialog() {
        val s = Host.prepare()
        s.api().addAccount("taro@example.com", "secret123", "Taro")
        s.tickets().addActivationCode("AAAA0000BBBB1111", 1, "Shareholder ticket", 3, LocalDateTime.now().plusDays(30))
        val main = Host.startApp()
        val list = main.openTicketsHolding("AAAA0000BBBB1111" to false)
        list.v(R.id.tv_kabu_options).performClick()
        main.awaitShown<KabuTicketOptionsDialogFragment>().v(R.id.tv_kabu_ticket_login).performClick()
        main.logIn("taro@example.com", "secret123")
        // The positive button confirms the logged-in alert that logIn waited for, and the kabu
        // login dialog is awaited only after that.
        main.pressAlert(AlertDialog.BUTTON_POSITIVE)
        val dialog = main.awaitShown<KabuLoginDialogFragment>()
        assertEquals(main.getString(R.string.kabu_login_dialog_text), (dialog.v(R.id.tv_kabu_dialog_content_3) as TextView).text)
        dialog.v(R.id.btn_kabu_dialog_ok_btn).performClick()
        Host.pump()
        // the tickets stay with the terminal, now tied to the member; the tickets tab is shown
        assertEquals(appUuid(), s.tickets().uuidOf(10001))
        assertEquals(3, main.findViewById<ViewPager2>(R.id.main_pager).currentItem)
        assertNull(main.shown<KabuLoginDialogFragment>())
    }
}
