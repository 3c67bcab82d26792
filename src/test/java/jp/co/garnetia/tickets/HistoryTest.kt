/*
 * Checks the ticket history screen. With a shareholder ticket and a meal ticket on the phone, two
 * uses are made of the first ticket through the QR endpoint. The history must then list three
 * rows: the used shareholder entry first, another shareholder entry with the second status, and
 * the meal ticket last. A ticketHistoryList file must also be left behind.
 */
package jp.co.garnetia.tickets

import jp.co.garnetia.AppTest
import jp.co.garnetia.R
import jp.co.garnetia.fragment.kabu.KabuTicketHistoryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import start.Host
import java.time.LocalDateTime

class HistoryTest : AppTest() {
    @Test
    fun historyListsAddedAndUsedTickets() {
        val s = Host.prepare()
        s.tickets().addActivationCode("AAAA0000BBBB1111", 1, "Shareholder ticket", 3, LocalDateTime.now().plusDays(30))
        s.tickets().addActivationCode("CCCC2222DDDD3333", 2, "Meal ticket", 2, 1000, LocalDateTime.now().plusDays(40))
        val main = Host.startApp()
        val list = main.openTicketsHolding("AAAA0000BBBB1111" to false, "CCCC2222DDDD3333" to true)
        Thread.sleep(1000) // the history is ordered by time to the second
        val id = Phone.tickets(appUuid())[0].asJsonObject["ticket_id"].asInt
        // Uses two of the first ticket on the phone; this use is the entry the history must show
        // first.
        Phone.call("GET", "v1/ticket/qr", appUuid(), "ticket_id" to id, "ticket_count" to 2)

        list.v(R.id.kabu_ticket_history_btn).performClick()
        val history = main.awaitShown<KabuTicketHistoryFragment>()
        val rows = history.rows(R.id.rv_kabu_ticket_history)
        // Waits for three rows, since the server's answer arrives after the screen opens.
        assertTrue(Host.until { rows.adapter?.itemCount == 3 })
        // the shareholder tickets, newest first, then the meal tickets
        val used = rows.row(0)
        assertEquals("Shareholder ticket", used.text(R.id.kabu_history_title))
        assertEquals(main.getString(R.string.kabu_ticket_history_status_1), used.text(R.id.kabu_history_date_title))
        assertEquals("2 available", used.text(R.id.kabu_history_number))
        assertEquals(main.getString(R.string.kabu_ticket_history_status_2), rows.row(1).text(R.id.kabu_history_date_title))
        assertEquals("Meal ticket", rows.row(2).text(R.id.kabu_history_title))
        // Only the length of the date text is checked, so the exact time of the addition does not
        // matter.
        assertEquals(16, rows.row(2).text(R.id.kabu_history_date).length)
        assertTrue(main.getFileStreamPath("ticketHistoryList").exists())
    }
}
