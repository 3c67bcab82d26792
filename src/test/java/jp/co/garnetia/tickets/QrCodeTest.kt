/*
 * Tests adding a ticket by scanning a ticket sheet's QR code without a camera. A helper opens the
 * reader from the add screen and posts a decode-success message with the given text to the
 * scanner's result handler. A code that is not a ticket sheet's, and a code shorter than 16
 * characters, must each show the reader error and close the reader. A full code opens verification
 * with the code in hyphenated blocks and adds one ticket.
 */
package jp.co.garnetia.tickets

import android.os.Message
import android.os.Handler
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import jp.co.garnetia.AppTest
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.fragment.kabu.KabuQrcodeReaderFragment
import jp.co.garnetia.fragment.kabu.KabuSerialCodeVerificationDialogFragment
import jp.co.garnetia.fragment.kabu.KabuTicketAddFragment
import jp.co.garnetia.fragment.kabu.KabuTicketOptionsDialogFragment
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import start.Host
import java.time.LocalDateTime

class QrCodeTest : AppTest() {
    /** Opens the reader from the add screen and has its decoder hand over a QR code with this text, as the
     * decoder thread does once the camera has read one. */
    private fun scan(main: MainActivity, text: String) {
        main.awaitShown<KabuTicketAddFragment>().v(R.id.iv_kabu_read_qr_code).performClick()
        val scanner = (main.awaitShown<KabuQrcodeReaderFragment>().v(R.id.barcode_view) as DecoratedBarcodeView).barcodeView
        val decoded = BarcodeResult(Result(text, null, null, BarcodeFormat.QR_CODE), null)
        // resultHandler is a private field of BarcodeView, reached by reflection; it is the
        // handler that receives the decoder's success message.
        val handler = BarcodeView::class.java.getDeclaredField("resultHandler").apply { isAccessible = true }.get(scanner) as Handler
        // The message has the handler as target, the decode-succeeded id as what and the result as
        // obj. sendToTarget queues it on the handler's looper, so the pump below delivers it.
        Message.obtain(handler, com.google.zxing.client.android.R.id.zxing_decode_succeeded, decoded).sendToTarget()
        Host.pump()
    }

    @Test
    fun qrCodeOfTheTicketSheetAddsTheTicket() {
        val s = Host.prepare()
        s.api().addAccount("taro@example.com", "secret123", "Taro")
        s.tickets().addActivationCode("QRQR1234QRQR5678", 1, "Shareholder ticket", 3, LocalDateTime.now().plusDays(30))
        val main = Host.startApp()
        main.logInFromTickets("taro@example.com", "secret123").v(R.id.tv_kabu_options).performClick()
        main.awaitShown<KabuTicketOptionsDialogFragment>().v(R.id.tv_kabu_ticket_add).performClick()

        // a QR code that is not a ticket sheet's, and one with a code short of 16 characters
        for (text in listOf("https://example.com/menu", "kuraapp://open/dialog/add_ticket?activation_code=QRQR1234QRQR")) {
            scan(main, text)
            assertEquals(main.getString(R.string.dialogTicketQrcodeReaderErrorBody), main.alertMessage())
            main.pressAlert()
            // Once the error alert is dismissed, no reader fragment may remain, so shown must give
            // null here.
            assertNull(main.shown<KabuQrcodeReaderFragment>())
        }
        scan(main, "kuraapp://open/dialog/add_ticket?activation_code=QRQR1234QRQR5678")
        val verify = main.awaitShown<KabuSerialCodeVerificationDialogFragment>()
        assertEquals("QRQR-1234-QRQR-5678", (verify.v(R.id.tv_kabu_dialog_content_2) as TextView).text)
        verify.v(R.id.btn_kabu_dialog_ok_btn).performClick()
        assertTrue(Host.until { Phone.tickets(appUuid()).size() == 1 })
    }
}
