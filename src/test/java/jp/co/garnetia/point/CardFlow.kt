package jp.co.garnetia.point

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.google.zxing.common.BitArray
import com.google.zxing.oned.Code128Reader
import jp.co.garnetia.MainActivity
import jp.co.valvilio.rennevia.partnersdk.R
import jp.co.valvilio.rennevia.partnersdk.RPCBarcodeActivity
import jp.co.valvilio.rennevia.partnersdk.init.RPCInitActivity
import jp.co.valvilio.rennevia.sms_auth.SmsAuthActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import start.Host
import stub.PartnerSdkStub

/**
 * The point card from MainActivity's point button, as a device runs it: each screen started for a
 * result is built from the started intent, and its result is handed back to the screen below.
 */
class CardFlow(private val main: MainActivity) {
    lateinit var card: RPCBarcodeActivity
    private lateinit var cardIntent: Intent
    lateinit var init: RPCInitActivity
    private lateinit var initIntent: Intent
    private lateinit var terms: Activity
    private lateinit var termsIntent: Intent
    lateinit var sms: SmsAuthActivity
    private lateinit var smsIntent: Intent

    /** Presses the toolbar's point button and opens the card screen. */
    fun pressPoint(): RPCBarcodeActivity {
        main.findViewById<View>(jp.co.garnetia.R.id.point_button).performClick()
        next(main).let { cardIntent = it.first; card = it.second as RPCBarcodeActivity }
        return card
    }

    /** From the card screen's first start: the user guide's log-in button, then the sign-in page. */
    fun signIn(user: String) {
        next(card).let { initIntent = it.first; init = it.second as RPCInitActivity }
        val guide = next(init)
        guide.second.findViewById<View>(R.id.torvaza_user_guide_login).performClick()
        back(guide, init)
        val login = next(init)
        val page = (login.second.findViewById<View>(android.R.id.content) as android.view.ViewGroup).getChildAt(0) as LinearLayout
        (page.getChildAt(1) as EditText).setText(user)
        page.getChildAt(2).performClick()
        check(Host.until { login.second.isFinishing }) { "no sign-in code" }
        back(login, init)
    }

    /** The terms page reaches its completion page (with the newsletter ticked), which opens the SMS check. */
    fun acceptTerms() {
        next(init).let { termsIntent = it.first; terms = it.second }
        val web = terms.findViewById<WebView>(R.id.torvaza_webview)
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://pointcard.example/sp/inc/app_sdk/tnc/complete?mail_maga=1")
        next(terms).let { smsIntent = it.first; sms = it.second as SmsAuthActivity }
    }

    /** Sends the phone number and waits for the code page. */
    fun sendPhone(phone: String) {
        sms.findViewById<EditText>(R.id.sms_auth_phone_input).setText(phone)
        sms.findViewById<View>(R.id.sms_auth_phone_submit).performClick()
        check(Host.until { page() == 1 }) { "no code page" }
    }

    fun enterCode(code: String) {
        sms.findViewById<EditText>(R.id.sms_auth_code_input).setText(code)
        sms.findViewById<View>(R.id.sms_auth_code_submit).performClick()
        Host.pump()
    }

    fun page() = sms.findViewById<ViewPager>(R.id.sms_auth_viewpager).currentItem

    /** OK on the completion page; the results go back down to the card screen, which loads. */
    fun finishSms() {
        sms.findViewById<View>(R.id.sms_auth_complete_ok).performClick()
        back(sms, terms, smsIntent)
        returnToCard()
    }

    /** The whole first-time flow for a user, ending on the card screen. */
    fun firstTime(user: String, phone: String = "090-1234-5678"): RPCBarcodeActivity {
        pressPoint()
        signIn(user)
        acceptTerms()
        sendPhone(phone)
        enterCode(PartnerSdkStub.smsCode(phone.replace("-", ""))!!)
        finishSms()
        return card
    }

    /** The close button; the card's result goes back to MainActivity. */
    fun closeCard() {
        card.findViewById<View>(R.id.torvaza_btn_main_close).performClick()
        shadowOf(main).receiveResult(cardIntent, shadowOf(card).resultCode, shadowOf(card).resultIntent)
    }

    /** The screen that from starts next, built and shown. */
    fun open(from: Activity): Activity = next(from).second

    /** Whether any screen was started for a result within a second (passing over MainActivity's permission request). */
    fun startedAny(): Boolean = Host.until(1000) {
        generateSequence { shadowOf(main).nextStartedActivityForResult }.any { it.requestCode >= 0 && it.intent.component != null }
    }

    /** Back on the terms page: the terms are declined. */
    fun declineTerms() {
        next(init).let { termsIntent = it.first; terms = it.second }
        terms.onBackPressed()
        returnToCard()
    }

    /** The terms page's result goes to the init screen, whose result (once it ends) goes to the card screen. */
    private fun returnToCard() {
        back(terms, init, termsIntent)
        check(Host.until { init.isFinishing }) { "init did not finish" }
        back(init, card, initIntent)
        Host.pump()
    }

    companion object {
        /** Reads the Code 128 that the card's barcode view draws, one row across its middle. */
        fun drawnBarcode(card: Activity): String {
            val view = card.findViewById<View>(R.id.rpdsdk_barcode_image)
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val row = BitArray(view.width)
            for (x in 0 until view.width) if (bitmap.getPixel(x, view.height / 2) == Color.BLACK) row.set(x)
            return Code128Reader().decodeRow(0, row, null).text
        }
    }

    /** The next screen started for a result (the device's queue also holds plain starts and MainActivity's permission request: passed over). */
    private fun next(from: Activity): Pair<Intent, Activity> {
        var started: Intent? = null
        check(Host.until {
            val next = shadowOf(from).nextStartedActivityForResult
            started = next?.intent
            next != null && next.requestCode >= 0 && started!!.component != null
        }) { "$from started nothing" }
        val cls = Class.forName(started!!.component!!.className).asSubclass(Activity::class.java)
        return started!! to Robolectric.buildActivity(cls, started).setup().get()
    }

    private fun back(done: Pair<Intent, Activity>, to: Activity) = back(done.second, to, done.first)

    private fun back(done: Activity, to: Activity, intent: Intent) {
        check(done.isFinishing) { "$done still open" }
        shadowOf(to).receiveResult(intent, shadowOf(done).resultCode, shadowOf(done).resultIntent)
    }
}
