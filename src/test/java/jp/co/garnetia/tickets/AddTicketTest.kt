/*
 * Covers adding tickets by activation code. One test logs in from the tickets tab, opens the add
 * screen through the options dialog and types codes. An expired code and an unknown code must each
 * raise the matching server error in an alert, while a valid code reaches the verified title and
 * puts its ticket in the list. The other test opens an add_ticket deep link while logged out, logs
 * in from the alert and confirms the linked code, expecting one ticket of type 2 on the phone.
 */
package jp.co.garnetia.tickets

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.TextView
import jp.co.garnetia.AppTest
import jp.co.garnetia.R
import jp.co.garnetia.SplashActivity
import jp.co.garnetia.fragment.kabu.KabuSerialCodeVerificationDialogFragment
import jp.co.garnetia.fragment.kabu.KabuTicketAddFragment
import jp.co.garnetia.fragment.kabu.KabuTicketNotLoginAlertDialogFragment
import jp.co.garnetia.fragment.kabu.KabuTicketOptionsDialogFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import start.Host
import java.time.LocalDateTime

class AddTicketTest : AppTest() {
    @Test
    fun addByActivationCodeWithTheServersErrors() {
        val s = Host.prepare()
        s.api().addAccount("taro@example.com", "secret123", "Taro")
        // This code expired a day ago, so the server must reject it as out of date; the valid code
        // on the next line runs for another 30 days.
        s.tickets().addActivationCode("OLD0OLD0OLD0OLD0", 1, "Last year's ticket", 2, LocalDateTime.now().minusDays(1))
        s.tickets().addActivationCode("ABCD1234EFGH5678", 1, "Shareholder ticket", 3, LocalDateTime.now().plusDays(30))
        val main = Host.startApp()
        val list = main.logInFromTickets("taro@example.com", "secret123")
        list.v(R.id.tv_kabu_options).performClick()
        main.awaitShown<KabuTicketOptionsDialogFragment>().v(R.id.tv_kabu_ticket_add).performClick()

        // an expired code (typed with hyphens, in lower case) and one the server does not know
        for ((code, error) in listOf("old0-old0-old0-old0" to R.string.kabu_api_activation_code_out_of_date,
            "ZZZZ9999ZZZZ9999" to R.string.kabu_api_common_error_code_invalid)) {
            // Each pass looks up the add screen anew, since the verification dialog sits over it
            // between passes.
            val add = main.awaitShown<KabuTicketAddFragment>()
            (add.v(R.id.serial_code) as EditText).setText(code)
            add.v(R.id.radio_button_ticket).performClick()
            add.v(R.id.iv_kabu_add_serial_code).performClick()
            val verify = main.awaitShown<KabuSerialCodeVerificationDialogFragment>()
            // The dialog must show the code with its hyphens removed and regrouped into blocks of
            // four joined by hyphens, with case kept as typed. For example, ZZZZ9999ZZZZ9999
            // becomes ZZZZ-9999-ZZZZ-9999, and the lower-case old0-old0-old0-old0 comes back
            // unchanged.
            assertEquals(code.replace("-", "").chunked(4).joinToString("-"), (verify.v(R.id.tv_kabu_dialog_content_2) as TextView).text)
            verify.v(R.id.btn_kabu_dialog_ok_btn).performClick()
            assertEquals(main.getString(error), main.alertMessage())
            main.pressAlert()
            // After the error alert, the verification dialog is dismissed with its no button, so
            // the next pass finds the add screen again.
            verify.v(R.id.btn_kabu_dialog_no_btn).performClick()
            Host.pump()
        }
        val add = main.awaitShown<KabuTicketAddFragment>()
        (add.v(R.id.serial_code) as EditText).setText("ABCD1234EFGH5678")
        add.v(R.id.radio_button_ticket).performClick()
        add.v(R.id.iv_kabu_add_serial_code).performClick()
        val verify = main.awaitShown<KabuSerialCodeVerificationDialogFragment>()
        verify.v(R.id.btn_kabu_dialog_ok_btn).performClick()
        // The title changes only once the server's answer has arrived, so the test waits for it
        // with Host.until instead of checking at once.
        assertTrue(Host.until { (verify.v(R.id.tv_kabu_dialog_title) as TextView).text == main.getString(R.string.kabu_code_verified_dialog_title) })
        verify.v(R.id.btn_kabu_dialog_ok_btn).performClick()
        val rows = list.rows(R.id.kabu_ticket_list_recycler_view)
        assertTrue(Host.until { rows.adapter?.itemCount == 1 })
        assertEquals("Shareholder ticket", rows.row(0).text(R.id.ticketTitle))
    }

    @Test
    fun deepLinkAddsTheTicketAfterLoggingIn() {
        val s = Host.prepare()
        s.api().addAccount("taro@example.com", "secret123", "Taro")
        s.tickets().addActivationCode("MEAL1234MEAL5678", 2, "Meal ticket", 2, 1000, LocalDateTime.now().plusDays(30))
        val link = Uri.parse("kuraapp://open/dialog/add_ticket/meal_ticket?activation_code=MEAL1234MEAL5678")
        // Asks the package manager which activities handle the link; the manifest must route it to
        // the splash screen alone.
        val opener = RuntimeEnvironment.getApplication().packageManager.queryIntentActivities(Intent(Intent.ACTION_VIEW, link), 0)
        assertEquals(listOf(SplashActivity::class.java.name), opener.map { it.activityInfo.name })
        val main = Host.startApp(link)
        // logged out: the alert of the external route offers login
        val alert = main.awaitShown<KabuTicketNotLoginAlertDialogFragment>()
        assertEquals("Log in to add the ticket from the link.", (alert.v(R.id.kabu_ticket_alert_content) as TextView).text.toString())
        alert.v(R.id.iv_kabu_ticket_login).performClick()
        main.logIn("taro@example.com", "secret123")
        main.pressAlert(AlertDialog.BUTTON_POSITIVE)
        val verify = main.awaitShown<KabuSerialCodeVerificationDialogFragment>()
        assertEquals("MEAL-1234-MEAL-5678", (verify.v(R.id.tv_kabu_dialog_content_2) as TextView).text)
        assertEquals(main.getString(R.string.kabu_code_verification_3), (verify.v(R.id.tv_kabu_dialog_content_3) as TextView).text)
        verify.v(R.id.btn_kabu_dialog_ok_btn).performClick()
        assertTrue(Host.until { Phone.tickets(appUuid()).size() == 1 })
        assertEquals(2, Phone.tickets(appUuid())[0].asJsonObject["type"].asInt)
    }
}
