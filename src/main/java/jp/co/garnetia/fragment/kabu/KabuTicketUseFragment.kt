/*
 * Shows a ticket's QR code with its count and amounts on a screen forced to full brightness.
 * onCreate saves the window's current brightness and raises it to maximum, and onDestroy puts the
 * saved value back through the activity kept in mActivity. After the layout is inflated,
 * onViewCreated binds the views, records this screen as the transition source and sends an
 * analytics event. It then calls setTicketQr, which draws the QR bitmap and fills in the text
 * lines.
 */
package jp.co.garnetia.fragment.kabu

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.journeyapps.barcodescanner.BarcodeEncoder
import java.util.EnumMap
import java.util.Locale
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.helper.KuraGAHelper

/**
 * チケット利用画面
 */

class KabuTicketUseFragment (private val ticketName : String, private val isMealTicket : Boolean,
                             private val ticketCount : Int,
                             private val ticketAmount : Int,
                             private val ticketListInfoAmount : Int,
                             private val ticketListInfoText : String?,
                             private val ticketQr : String
                             ): Fragment(), MainActivity.OnBackPressedListener{
    /**
     * Assigned in onCreate and again in initializeAttributes; onDestroy dereferences it with !!,
     * so it must still be set when the fragment is destroyed.
     */
    private var mActivity : Activity? = null
    /**
     * Holds the window brightness from before onCreate raised it to 1.0, so that onDestroy can
     * restore it.
     */
    private var brightness = 0f
    private lateinit var ivQrCode : ImageView
    private lateinit var header: TextView
    private lateinit var userName: TextView
    private lateinit var useCountText: TextView
    private lateinit var useDiscountText: TextView
    private lateinit var useDiscountText2: TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = requireActivity()
        //画面の明るさを変える
        val params = mActivity!!.window.attributes
        // The old value is read before it is overwritten, and the attributes object is assigned
        // back to the window so the change takes effect.
        brightness = params.screenBrightness
        params.screenBrightness = 1.0f
        mActivity!!.window.attributes = params
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_kabu_ticket_use, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeAttributes(view)
        (requireActivity() as MainActivity).setTransitionSourceScreen(TAG)
        KuraGAHelper.sendGAEvent(activity, "view_open_kabuTicket_qr")
        // The header keeps its layout text unless this is a meal ticket.
        if (isMealTicket) {
            header.text = resources.getString(R.string.kabu_use_meal_ticket)
        }
        setTicketQr()

    }

    private fun initializeAttributes(view : View){
        mActivity = activity
        ivQrCode = view.findViewById(R.id.iv_qr_code)
        header = view.findViewById(R.id.kabu_ticket_use_header)
        userName = view.findViewById(R.id.use_name)
        useCountText = view.findViewById(R.id.use_count_text)
        useDiscountText = view.findViewById(R.id.use_discount_text_1)
        useDiscountText2 = view.findViewById(R.id.use_discount_text_2)
    }

    override fun onDestroy() {
        super.onDestroy()
        //画面の明るさ戻す
        val params = mActivity!!.window.attributes
        params.screenBrightness = brightness
        mActivity!!.window.attributes = params
    }


    companion object {
        const val TAG = "KabuTicketUseFragment"

    }

    @SuppressLint("StringFormatInvalid", "StringFormatMatches")
    private fun setTicketQr() {
        ivQrCode.setImageBitmap(createQrCode())
        userName.text = ticketName
        // The ticket count and the total price are formatted into one string.
        val spanTxt = SpannableStringBuilder()
        spanTxt.append(
            String.format(
                getString(R.string.kabu_use_count_text),
                ticketCount,
                String.format(Locale.JAPANESE, "%,d", ticketCount * ticketAmount)
            )
        )
        // The span doubles the size of the first ticketCount.toString().length characters, so for
        // a count of 12 the first two characters are enlarged. This relies on the formatted text
        // beginning with the count.
        spanTxt.setSpan(
            RelativeSizeSpan(2.0f),
            0,
            ticketCount.toString().length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        useCountText.text = spanTxt
        // For tickets that are not meal tickets, the discount is always ticketCount * 1000; for
        // example, a count of 2 shows "2,000".
        if (!isMealTicket) {
            useDiscountText.visibility = View.VISIBLE
            useDiscountText.text = String.format(
                getString(R.string.kabu_use_discount_text),
                String.format(Locale.JAPANESE, "%,d", (ticketCount * 1000))
            )
        } else {
            // For meal tickets, each discount line is shown only when it has data: an amount other
            // than zero, or text that is not empty. Otherwise the views keep their layout
            // visibility.
            if (ticketListInfoAmount != 0) {
                useDiscountText.visibility = View.VISIBLE
                useDiscountText.text = String.format(
                    getString(R.string.kabu_use_discount_text),
                    String.format(Locale.JAPANESE, "%,d", (ticketCount * ticketListInfoAmount))
                )
            }
            if (!ticketListInfoText.isNullOrEmpty()) {
                useDiscountText2.visibility = View.VISIBLE
                useDiscountText2.text = ticketListInfoText
            }
        }

    }

    /**
     * Encodes ticketQr as a 500x500 QR code with UTF-8 characters and a margin of 2. If encoding
     * throws, the exception is printed and null is returned, so the image view gets no bitmap.
     */
    private fun createQrCode(): Bitmap? {
        try {
            val barcodeEncoder = BarcodeEncoder()
            val hashMap = EnumMap<EncodeHintType, Any>(
                EncodeHintType::class.java
            )
            hashMap[EncodeHintType.CHARACTER_SET] = "UTF-8"
            hashMap[EncodeHintType.MARGIN] = 2
            return barcodeEncoder.encodeBitmap(ticketQr, BarcodeFormat.QR_CODE, 500, 500, hashMap)
        } catch (e: Exception) {
            e.printStackTrace()

        }
        return null
    }

    /**
     * Back does not pop this screen; it switches MainActivity to tab 3.
     */
    override fun onBackPressed() {
        (requireActivity() as MainActivity).gotoTab(3)
    }

}
