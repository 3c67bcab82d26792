/*
 * Checks the rules under the ticket screens against the app and the seeded servers. These are the
 * serial-code field's input filtering, refusal of a short code from a deep link, paging of the
 * list and the history with their cache files, and the expiry that decides whether the cached list
 * is reused. Each test prepares the hosts and starts the app. Where tickets are needed, another
 * phone activates them on the app's terminal id.
 */
package jp.co.garnetia.tickets

import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import jp.co.garnetia.AppTest
import jp.co.garnetia.R
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.fragment.kabu.KabuTicketAddFragment
import jp.co.garnetia.fragment.kabu.KabuTicketHistoryFragment
import jp.co.garnetia.fragment.kabu.KabuTicketOptionsDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import start.Host
import java.text.SimpleDateFormat
import java.time.LocalDateTime
import java.util.Date

/** The rules the ticket jobs rest on: the serial code, paging of the list and the history, the list's file cache. */
class TicketRulesTest : AppTest() {
    /**
     * A getter, so each read goes to SharedPrefsProvider's current preference object rather than
     * one captured when the test class was built.
     */
    private val prefs get() = SharedPrefsProvider.kuraPreference

    @Test
    fun serialCodeNeedsSixteenLettersOrDigits() {
        val s = Host.prepare()
        s.api().addAccount("taro@example.com", "secret123", "Taro")
        val main = Host.startApp()
        // Adding a ticket is offered only to a logged-in user, as TermsOptionsLoginTest shows, so
        // the test logs in from the logged-out view first.
        main.logInFromTickets("taro@example.com", "secret123").v(R.id.tv_kabu_options).performClick()
        main.awaitShown<KabuTicketOptionsDialogFragment>().v(R.id.tv_kabu_ticket_add).performClick()
        val add = main.awaitShown<KabuTicketAddFragment>()
        val field = add.v(R.id.serial_code) as EditText
        val ng = add.v(R.id.tv_serial_code_ng)
        val send = add.v(R.id.iv_kabu_add_serial_code)
        // twelve characters, then the user taps beside the field
        field.requestFocus()
        field.setText("ABCD-1234-EFGH")
        // Leaving the field triggers the check here, and twelve letters or digits fall short of
        // sixteen, so the NG label shows.
        add.v(R.id.kabu_coupon_add_body).performClick()
        assertEquals(View.VISIBLE, ng.visibility)
        add.v(R.id.radio_button_meal_ticket).performClick()
        assertFalse(send.isEnabled)
        // spaces and hyphens are dropped, and no more than 16 characters are kept
        field.setText("abcd 1234 efgh 5678 9")
        // Traced: 'abcd 1234 efgh 5678 9' loses its spaces to 17 characters, the last one is cut
        // to leave 16, and the field regroups them in fours with hyphens.
        assertEquals("abcd-1234-efgh-5678", field.text.toString())
        assertEquals(View.GONE, ng.visibility)
        assertTrue(send.isEnabled)
        // After the hyphens are set aside, fifteen letters or digits remain. They fail again, this
        // time while typing and with no focus change.
        field.setText("abcd-1234-efgh-567")
        assertEquals(View.VISIBLE, ng.visibility)
        assertFalse(send.isEnabled)
    }

    @Test
    fun deepLinkWithAnIncompleteCodeIsRefused() {
        Host.prepare()
        // The activation_code has twelve characters, so the app answers with the QR reader's error
        // text in an alert.
        val main = Host.startApp(Uri.parse("kuraapp://open/dialog/add_ticket?activation_code=ABCD1234EFGH"))
        assertEquals(main.getString(R.string.dialogTicketQrcodeReaderErrorBody), main.alertMessage())
    }

    @Test
    fun listsPageThirtyAtATimeAndKeepOnlyTheWholeListInTheirFile() {
        val s = Host.prepare()
        // Each code is PAGE plus twelve digits, sixteen characters in all. The expiry days rise
        // with the index.
        val codes = List(35) { "PAGE%012d".format(it) }
        codes.forEachIndexed { i, code -> s.tickets().addActivationCode(code, 1, "Ticket $i", 1, LocalDateTime.now().plusDays(30L + i)) }
        val main = Host.startApp()
        val list = main.openTicketsHolding(*codes.map { it to false }.toTypedArray())
        val rows = list.rows(R.id.kabu_ticket_list_recycler_view)
        assertEquals(30, rows.adapter!!.itemCount)
        assertEquals("35", (list.v(R.id.badge_all_tickets) as TextView).text)
        assertTrue(prefs.hasMoreTicket)
        // After the first page of 30 out of 35, the badge shows the total and hasMoreTicket is
        // set. No ticketList file exists while the list is partial.
        assertFalse(main.getFileStreamPath("ticketList").exists())
        // another filter and back: the list is built anew each time
        list.v(R.id.btn_only_kabu_ticket).performClick()
        assertTrue(Host.until { list.v(R.id.badge_only_kabu_ticket).visibility == View.VISIBLE })
        list.v(R.id.btn_all_tickets).performClick()
        assertTrue(Host.until { list.v(R.id.badge_all_tickets).visibility == View.VISIBLE })

        // Scrolling far past the end asks for the next page. The second scroll checks that nothing
        // more is added once all 35 are in, and that hasMoreTicket is then cleared.
        rows.scrollBy(0, 100000)
        assertTrue(Host.until { rows.adapter!!.itemCount == 35 })
        rows.scrollBy(0, 100000)
        Host.pump(1000)
        assertEquals(35, rows.adapter!!.itemCount)
        assertEquals("Ticket 34", rows.row(34).text(R.id.ticketTitle))
        assertEquals("35", rows.row(34).text(R.id.ticketNumber))
        assertFalse(prefs.hasMoreTicket)
        assertTrue(main.getFileStreamPath("ticketList").exists())

        // the history pages the same way (35 "added" entries), and keeps its file once whole
        list.v(R.id.kabu_ticket_history_btn).performClick()
        val history = main.awaitShown<KabuTicketHistoryFragment>().rows(R.id.rv_kabu_ticket_history)
        assertTrue(Host.until { history.adapter?.itemCount == 30 })
        assertFalse(main.getFileStreamPath("ticketHistoryList").exists())
        history.scrollBy(0, 100000)
        assertTrue(Host.until { history.adapter!!.itemCount == 35 })
        assertTrue(main.getFileStreamPath("ticketHistoryList").exists())
    }

    @Test
    fun listIsReadFromItsFileUntilItExpires() {
        val s = Host.prepare()
        s.tickets().addActivationCode("AAAA0000BBBB1111", 1, "First ticket", 1, LocalDateTime.now().plusDays(30))
        s.tickets().addActivationCode("CCCC2222DDDD3333", 1, "Second ticket", 1, LocalDateTime.now().plusDays(40))
        val main = Host.startApp()
        main.openTicketsHolding("AAAA0000BBBB1111" to false)
        Phone.activate(appUuid(), "CCCC2222DDDD3333")
        main.findViewById<View>(R.id.home_button).performClick()
        var rows = main.openTickets().rows(R.id.kabu_ticket_list_recycler_view)
        // There is one row only, because the list comes from the ticketList file written on the
        // first open, although the server already holds two tickets.
        assertEquals(1, rows.adapter!!.itemCount)
        // the expiry passes
        prefs.kabuTicketListExpire = SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Date(System.currentTimeMillis() + 1000))
        Thread.sleep(2000)
        main.findViewById<View>(R.id.home_button).performClick()
        rows = main.openTickets().rows(R.id.kabu_ticket_list_recycler_view)
        assertTrue(Host.until { rows.adapter!!.itemCount == 2 })
    }
}
