/*
 * Uses a shareholder ticket and a meal ticket from the list. It checks the use screen's name,
 * count, price and QR bitmap, and that the server's remaining tickets drop. Both tickets are
 * activated on the app's terminal before the list opens, and leaving the use screen reloads the
 * list.
 */
package jp.co.garnetia.tickets

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import jp.co.garnetia.AppTest
import jp.co.garnetia.R
import jp.co.garnetia.fragment.kabu.KabuTicketNotLoginAlertDialogFragment
import jp.co.garnetia.fragment.kabu.KabuTicketUseFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import start.Host
import java.time.LocalDateTime

class UseTicketTest : AppTest() {
    @Test
    fun usingTicketsShowsTheirQrCodeWithTheCount() {
        val s = Host.prepare()
        s.tickets().addActivationCode("AAAA0000BBBB1111", 1, "Shareholder ticket", 3, LocalDateTime.now().plusDays(30))
        s.tickets().addActivationCode("CCCC2222DDDD3333", 2, "Meal ticket", 1, 1500, LocalDateTime.now().plusDays(40))
        val main = Host.startApp()
        val list = main.openTicketsHolding("AAAA0000BBBB1111" to false, "CCCC2222DDDD3333" to true)
        val rows = list.rows(R.id.kabu_ticket_list_recycler_view)
        var row = rows.row(0)
        // Use stays disabled until a count is picked in the spinner.
        assertFalse(row.findViewById<TextView>(R.id.useTicket).isEnabled)
        row.findViewById<Spinner>(R.id.selectNumberTickets).setSelection(2, false)
        Host.pump()
        assertEquals("2 selected", row.text(R.id.selectedNumberTicketText1))
        row.findViewById<TextView>(R.id.useTicket).performClick()
        var use = main.awaitShown<KabuTicketUseFragment>()
        assertEquals("Shareholder ticket", (use.v(R.id.use_name) as TextView).text)
        assertEquals("2 tickets (¥1,000)", (use.v(R.id.use_count_text) as TextView).text.toString())
        assertEquals("¥2,000 off", (use.v(R.id.use_discount_text_1) as TextView).text)
        assertTrue((use.v(R.id.iv_qr_code) as ImageView).drawable is BitmapDrawable)
        // Showing the QR spends the tickets on the server: the shareholder ticket's
        // ticket_max_count falls from 3 to 1.
        assertEquals(1, Phone.tickets(appUuid()).first { it.asJsonObject["type"].asInt == 1 }.asJsonObject["ticket_max_count"].asInt)

        // back to the list, which was fetched again; coming from a ticket screen, no not-logged-in alert
        // (KuraConstants); the single meal ticket's count is fixed at 1
        main.onBackPressed()
        // Both conditions are awaited together because the list reloads after back.
        assertTrue(Host.until { main.shown<KabuTicketUseFragment>() == null && rows.adapter!!.itemCount == 2 })
        assertNull(main.shown<KabuTicketNotLoginAlertDialogFragment>())
        assertEquals("up to 1", rows.row(0).text(R.id.availableTickets))
        row = rows.row(1)
        // With a single meal ticket the spinner is disabled, and use is tapped without picking a
        // count.
        assertFalse(row.findViewById<Spinner>(R.id.selectNumberTickets).isEnabled)
        row.findViewById<TextView>(R.id.useTicket).performClick()
        use = main.awaitShown()
        assertEquals(main.getString(R.string.kabu_use_meal_ticket), (use.v(R.id.kabu_ticket_use_header) as TextView).text)
        assertEquals("1 tickets (¥1,500)", (use.v(R.id.use_count_text) as TextView).text.toString())
        // Using the only meal ticket removes it from the terminal's voucher list, leaving the
        // shareholder ticket.
        assertEquals(1, Phone.tickets(appUuid()).size())
    }
}
