/*
 * Walks the tickets tab from a fresh terminal to a filled list. It covers the published ticket
 * alert on the home tab, the logged-out view, two activations made by another phone, both rows and
 * the badge. It also checks the list's cache file, the not-logged-in alert and the meal-ticket
 * filter. The app config is rewritten before launch so that the ticket alert is published;
 * everything else runs against the seeded ticket server.
 */
package jp.co.garnetia.tickets

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import jp.co.garnetia.AppTest
import jp.co.garnetia.R
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.fragment.kabu.KabuTicketAlertDialogFragment
import jp.co.garnetia.fragment.kabu.KabuTicketNotLoginAlertDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import start.Host
import java.time.LocalDateTime

class TicketListTest : AppTest() {
    @Test
    fun ticketsTabListsTheTerminalsTicketsWithBothAlerts() {
        val s = Host.prepare()
        // The bundled appConfig.json is rewritten line by line, and isPublished is flipped from 0
        // to 1 only on lines naming kabuTicketAlertModal. The entry's isPublished must therefore
        // sit on that same line for the alert to appear.
        s.setStaticFile("appConfig.json", java.io.File("stubs/server/stub/appConfig.json").readLines()
            .joinToString("\n") { if ("kabuTicketAlertModal\"" in it) it.replace("\"isPublished\": 0", "\"isPublished\": 1") else it })
        s.tickets().addActivationCode("AAAA0000BBBB1111", 1, "Shareholder ticket", 3, LocalDateTime.now().plusDays(30))
        s.tickets().addActivationCode("CCCC2222DDDD3333", 2, "Meal ticket", 2, 1000, LocalDateTime.now().plusDays(40))
        val main = Host.startApp()
        // the home tab shows the published ticket alert; "don't show again" is kept
        val alert = main.awaitShown<KabuTicketAlertDialogFragment>()
        assertEquals("Shareholder tickets", (alert.v(R.id.kabu_ticket_alert_title) as TextView).text)
        (alert.v(R.id.check_box_not_show_next_time) as CheckBox).isChecked = true
        alert.v(R.id.btn_close_modal).performClick()
        Host.pump()
        assertFalse(SharedPrefsProvider.kuraPreference.shouldShowKabuTicketAlert)

        // a new terminal without tickets: a logged-out user is asked to log in
        var list = main.openTickets()
        assertEquals(View.VISIBLE, list.v(R.id.ll_kabu_logging_out).visibility)
        Phone.activate(appUuid(), "AAAA0000BBBB1111")
        Phone.activate(appUuid(), "CCCC2222DDDD3333", meal = true)

        main.findViewById<View>(R.id.home_button).performClick()
        list = main.openTickets()
        val rows = list.rows(R.id.kabu_ticket_list_recycler_view)
        assertEquals(2, rows.adapter!!.itemCount)
        assertEquals("Shareholder ticket", rows.row(0).text(R.id.ticketTitle))
        assertEquals("up to 2", rows.row(1).text(R.id.availableTickets))
        assertEquals("2", (list.v(R.id.badge_all_tickets) as TextView).text)
        // Both tickets fit in one page here, so the app keeps the list in its ticketList file.
        // TicketRulesTest shows that this file is absent while only part of the list is loaded.
        assertTrue(main.getFileStreamPath("ticketList").exists())
        // arriving at the list logged out with tickets: the not-logged-in alert of the config
        val notLogin = main.awaitShown<KabuTicketNotLoginAlertDialogFragment>()
        assertEquals("Log in", (notLogin.v(R.id.kabu_ticket_alert_title) as TextView).text.toString())
        notLogin.v(R.id.btn_close_modal).performClick()
        Host.pump()

        // The meal filter rebuilds the list, and the change arrives through the looper, hence
        // until(). The meal badge counts the single meal ticket.
        list.v(R.id.btn_only_meal_ticket).performClick()
        assertTrue(Host.until { rows.adapter!!.itemCount == 1 })
        assertEquals("Meal ticket", rows.row(0).text(R.id.ticketTitle))
        assertEquals("1", (list.v(R.id.badge_only_meal_ticket) as TextView).text)
    }
}
