/*
 * Tests moving tickets between phones through the handover screen, reached from the tickets
 * options dialog. Transfer shows a code of four spaced blocks and a PIN that another terminal can
 * activate, which moves the ticket off this app. Leaving before the code arrives must close the
 * transfer screen and keep the main pager where it was. Receive takes a code and PIN issued by
 * another terminal, shows its tickets and registers them, and the tickets still move even when
 * Back is pressed before the answer comes.
 */
package jp.co.garnetia.tickets

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonObject
import jp.co.garnetia.AppTest
import jp.co.garnetia.R
import jp.co.garnetia.fragment.kabu.KabuAccountHandoverFragment
import jp.co.garnetia.fragment.kabu.KabuAccountHandoverReceiveFragment
import jp.co.garnetia.fragment.kabu.KabuAccountHandoverTransferFragment
import jp.co.garnetia.fragment.kabu.KabuAccountHandoverVerificationFragment
import jp.co.garnetia.fragment.kabu.KabuAccountHandoverVerifiedDialogFragment
import jp.co.garnetia.fragment.kabu.KabuTicketListFragment
import jp.co.garnetia.fragment.kabu.KabuTicketOptionsDialogFragment
import jp.co.garnetia.MainActivity
import jp.co.garnetia.di.SharedPrefsProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import start.Host
import java.time.LocalDateTime

class HandoverTest : AppTest() {
    /**
     * Shared path from the ticket list to the handover screen: the options button, then the
     * handover entry of the options dialog. It returns the handover fragment once that fragment is
     * shown.
     */
    private fun MainActivity.openHandover(list: KabuTicketListFragment): KabuAccountHandoverFragment {
        list.v(R.id.tv_kabu_options).performClick()
        awaitShown<KabuTicketOptionsDialogFragment>().v(R.id.tv_kabu_ticket_handover).performClick()
        return awaitShown()
    }

    @Test
    fun transferShowsCodeAndPinThatMoveTheTicketsToAnotherPhone() {
        val s = Host.prepare()
        s.tickets().addActivationCode("AAAA0000BBBB1111", 1, "Shareholder ticket", 3, LocalDateTime.now().plusDays(30))
        val main = Host.startApp()
        val handover = main.openHandover(main.openTicketsHolding("AAAA0000BBBB1111" to false))
        // No account is signed in during this test, so the logged-out part of the handover screen
        // must be visible.
        assertEquals(View.VISIBLE, handover.v(R.id.ll_kabu_handover_is_logout).visibility)
        handover.v(R.id.tv_kabu_transfer_account_info).performClick()
        val transfer = main.awaitShown<KabuAccountHandoverTransferFragment>()
        val code = (transfer.v(R.id.kabu_handover_transfer_id) as TextView).text.toString()
        val pin = (transfer.v(R.id.kabu_handover_transfer_pin) as TextView).text.toString()
        // Four blocks of four word characters separated by single spaces, the display form of the
        // code.
        assertTrue(code, code.matches(Regex("\\w{4} \\w{4} \\w{4} \\w{4}")))
        transfer.v(R.id.iv_kabu_copy_info).performClick()
        val clip = (main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        // The copied ID is the displayed code with its spaces removed, followed by the PIN.
        assertEquals("ID: ${code.replace(" ", "")} PIN: $pin", clip)

        // the new phone takes the code and PIN
        val other = Phone.newTerminal()
        // The other terminal activates directly through the server without the app, and afterwards
        // this app's terminal must hold no tickets.
        Phone.call("POST", "v1/ticket/handover/activate", other, "handover_code" to code, "handover_pin" to pin)
        assertEquals(0, Phone.tickets(appUuid()).size())
        assertEquals("Shareholder ticket", Phone.tickets(other)[0].asJsonObject["ticket_title"].asString)
    }

    @Test
    fun transferLeftBeforeTheCodeComesShowsNoCodeAndKeepsTheApp() {
        Host.prepare().tickets().addActivationCode("AAAA0000BBBB1111", 1, "Shareholder ticket", 3, LocalDateTime.now().plusDays(30))
        val main = Host.startApp()
        main.openHandover(main.openTicketsHolding("AAAA0000BBBB1111" to false)).v(R.id.tv_kabu_transfer_account_info).performClick()
        // Back before the answer comes
        main.onBackPressed()
        // Runs the pending back-stack pop now, so the transfer fragment is gone before the pump
        // lets the late answer arrive.
        main.supportFragmentManager.executePendingTransactions()
        Host.pump(1000)
        assertTrue(main.supportFragmentManager.fragments.none { it is KabuAccountHandoverTransferFragment })
        // The main pager must still be on page 3, so the late answer must not switch pages.
        assertEquals(3, main.findViewById<ViewPager2>(R.id.main_pager).currentItem)
    }

    /** Another phone holding a shareholder ticket, and the handover code and PIN it gives. */
    private fun handoverFromAnotherPhone(): Pair<String, JsonObject> {
        Host.prepare().tickets().addActivationCode("AAAA0000BBBB1111", 1, "Shareholder ticket", 3, LocalDateTime.now().plusDays(30))
        val old = Phone.newTerminal()
        Phone.activate(old, "AAAA0000BBBB1111")
        // The GET answer carries handover_code and handover_pin, which the receive tests type into
        // the fields.
        return old to Phone.call("GET", "v1/ticket/handover", old)
    }

    @Test
    fun receiveShowsTheTicketsAndTakesThemOver() {
        val (old, given) = handoverFromAnotherPhone()
        val main = Host.startApp()
        val list = main.openTickets()
        main.openHandover(list).v(R.id.tv_kabu_receive_account_info).performClick()

        val receive = main.awaitShown<KabuAccountHandoverReceiveFragment>()
        val next = receive.v(R.id.tv_kabu_go_to_verify_info_screen)
        (receive.v(R.id.kabu_handover_receive_id_field) as EditText).setText(given["handover_code"].asString)
        val pin = receive.v(R.id.kabu_handover_receive_pin_field) as EditText
        // Entering the code must leave focus in the PIN field.
        assertTrue(pin.hasFocus())
        pin.setText(given["handover_pin"].asString)
        // Pumped before the check so the app can react to both texts before the next button's
        // enabled state is read.
        Host.pump()
        assertTrue(next.isEnabled)
        next.performClick()

        val verify = main.awaitShown<KabuAccountHandoverVerificationFragment>()
        // The verification screen shows the code in blocks of four joined by spaces, so a
        // 16-character code becomes four space-separated groups.
        assertEquals(given["handover_code"].asString.chunked(4).joinToString(" "), (verify.v(R.id.kabu_handover_receive_id_text) as TextView).text)
        val rows = verify.rows(R.id.kabu_handover_receive_ticket_list)
        assertEquals("Shareholder ticket", rows.row(0).text(R.id.kabu_handover_receive_ticket_title))
        // The 3 here is the count given to addActivationCode for this code.
        assertEquals("3 available", rows.row(0).text(R.id.kabu_handover_receive_ticket_number))
        verify.v(R.id.tv_kabu_register_account_info).performClick()

        val done = main.awaitShown<KabuAccountHandoverVerifiedDialogFragment>()
        assertEquals(main.getString(R.string.kabu_account_info_verified_dialog_text_ticket_only), (done.v(R.id.tv_kabu_dialog_content_3) as TextView).text)
        done.v(R.id.btn_kabu_dialog_ok_btn_txt).performClick()
        val listRows = list.rows(R.id.kabu_ticket_list_recycler_view)
        assertTrue(Host.until { listRows.adapter?.itemCount == 1 })
        assertEquals(3, main.findViewById<ViewPager2>(R.id.main_pager).currentItem)
        assertEquals(0, Phone.tickets(old).size())
    }

    @Test
    fun receiveLeftBeforeTheAnswerStillTakesTheTicketsOver() {
        val (old, given) = handoverFromAnotherPhone()
        val main = Host.startApp()
        main.openHandover(main.openTickets()).v(R.id.tv_kabu_receive_account_info).performClick()
        val receive = main.awaitShown<KabuAccountHandoverReceiveFragment>()
        (receive.v(R.id.kabu_handover_receive_id_field) as EditText).setText(given["handover_code"].asString)
        (receive.v(R.id.kabu_handover_receive_pin_field) as EditText).setText(given["handover_pin"].asString)
        Host.pump()
        receive.v(R.id.tv_kabu_go_to_verify_info_screen).performClick()
        main.awaitShown<KabuAccountHandoverVerificationFragment>().v(R.id.tv_kabu_register_account_info).performClick()
        // Back before the answer comes
        main.onBackPressed()
        main.supportFragmentManager.executePendingTransactions()
        // Waits until the server shows the old terminal empty, which proves the request went
        // through after Back.
        assertTrue(Host.until { Phone.tickets(old).size() == 0 })
        Host.pump(1000)
        assertTrue(main.supportFragmentManager.fragments.none { it is KabuAccountHandoverVerifiedDialogFragment })
        // The list expiry kept in preferences must be the empty string after the takeover, even
        // though the verified dialog never appeared.
        assertEquals("", SharedPrefsProvider.getKuraPreference().kabuTicketListExpire)
    }
}
