/*
 * Runs the partner SDK's point card flows through CardFlow, which builds each screen started for a
 * result and hands its result back to the screen below, as a device would. The SDK's login and
 * barcode state are read from RPCManager.INSTANCE, while PartnerSdkStub sets each user's points
 * and gives the SMS code it expects for a phone number. Flows either run complete with firstTime
 * or stop partway, to check a refused code, a logout or declined terms.
 */
package jp.co.garnetia.point

import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import jp.co.garnetia.AppTest
import jp.co.valvilio.rennevia.partnersdk.R
import jp.co.valvilio.rennevia.partnersdk.RPCManager
import jp.co.valvilio.sdtd.user.ui.LoginWebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import start.Host
import stub.PartnerSdkStub

class PointCardTest : AppTest() {
    @Test
    fun firstTimeFlowEndsOnTheCardWithBarcodeAndPoints() {
        Host.prepare()
        PartnerSdkStub.setPoints("alice", 1234)
        val card = CardFlow(Host.startApp()).firstTime("alice")
        val number = RPCManager.INSTANCE.currentBarcodeNumber
        // The shown number is compared with all whitespace removed, and the decoded Code 128
        // drawing must carry the same number.
        assertEquals(number, card.findViewById<TextView>(R.id.barcode_number).text.replace(Regex("\\s"), ""))
        assertEquals(number, CardFlow.drawnBarcode(card))
        // Polled, because the point balance loads after the card screen opens.
        assertTrue(Host.until { Host.texts(card).contains("1234 points") })
    }

    @Test
    fun secondPressGoesStraightToTheCard() {
        Host.prepare()
        PartnerSdkStub.setPoints("bob", 50)
        val flow = CardFlow(Host.startApp())
        flow.firstTime("bob")
        flow.closeCard()
        val card = flow.pressPoint()
        assertTrue(Host.until { Host.texts(card).contains("50 points") })
        assertEquals(RPCManager.INSTANCE.currentBarcodeNumber, CardFlow.drawnBarcode(card))
        // startedAny is false when pressing the point button starts no further screen for a
        // result, so no sign-in, terms or SMS step runs again.
        assertFalse(flow.startedAny())
    }

    @Test
    fun wrongSmsCodeIsRefused() {
        Host.prepare()
        val flow = CardFlow(Host.startApp())
        flow.pressPoint()
        flow.signIn("carol")
        flow.acceptTerms()
        flow.sendPhone("080-2222-3333")
        // Picks a code that cannot match the stub's: "111111" when the real code is "000000",
        // otherwise "000000".
        flow.enterCode(if (PartnerSdkStub.smsCode("08022223333") == "000000") "111111" else "000000")
        val dialog = (flow.sms.supportFragmentManager.findFragmentByTag("ErrorPinCodeDialog") as DialogFragment).dialog as AlertDialog
        assertEquals(flow.sms.getString(R.string.torvaza_sms_auth_error_pin_code_message),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The pager stays on the code page, index 1, and the SMS screen stays open.
        assertEquals(1, flow.page())
        assertFalse(flow.sms.isFinishing)
    }

    @Test
    fun logoutClearsTheSdkLogin() {
        Host.prepare()
        val flow = CardFlow(Host.startApp())
        flow.firstTime("dave")
        flow.closeCard()
        RPCManager.INSTANCE.logout()
        // Polled, because the logout completes asynchronously; the barcode number must be cleared
        // afterwards.
        assertTrue(Host.until { !RPCManager.INSTANCE.isLoggedIn })
        assertNull(RPCManager.INSTANCE.currentBarcodeNumber)
        flow.pressPoint()
        // the guide was seen: straight to the sign-in page
        assertTrue(flow.open(flow.open(flow.card)) is LoginWebViewActivity)
    }

    @Test
    fun decliningTheTermsSignsOutAndClosesTheCard() {
        Host.prepare()
        val flow = CardFlow(Host.startApp())
        flow.pressPoint()
        flow.signIn("erin")
        // Pressing back on the terms page, with the results passed down to the card screen, must
        // sign the user out.
        flow.declineTerms()
        assertFalse(RPCManager.INSTANCE.isLoggedIn)
        // The card screen must finish by itself once the terms are declined.
        assertTrue(flow.card.isFinishing)
    }
}
