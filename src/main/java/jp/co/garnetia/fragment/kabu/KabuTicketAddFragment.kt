/*
 * Implements the ticket-registration screen of the shareholder service, where the user enters a
 * serial code, picks the ticket or meal-ticket type, and then adds the ticket or opens the QR
 * reader. onViewCreated binds the views through initializeAttributes and attaches callbacks from
 * SerialCodeEditText that style the field and switch the add button on or off. Every click reaches
 * onClick and is dispatched by view id. A global-layout listener compares content heights to
 * detect the soft keyboard and scrolls the form to the bottom when it opens. Most actions end in
 * onTouchCouponAddBody, which moves focus to the main layout and hides the keyboard.
 */
package jp.co.garnetia.fragment.kabu

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.view.SerialCodeEditText

/**
 * 株主サービス -> チケット登録画面
 *
 */
class KabuTicketAddFragment : Fragment(), View.OnClickListener {

    //レイアウト関連
    //親レイアウト
    private lateinit var scrollView : ScrollView
    private lateinit var ivKabuReadQrCode: ImageView
    private lateinit var radioTicket: RadioButton
    private lateinit var radioMealTicket: RadioButton
    private lateinit var kabuCouponAddBody: ConstraintLayout
    private lateinit var kabuCouponAddMain: ConstraintLayout
    private lateinit var serialCode: SerialCodeEditText
    private lateinit var tvSerialCodeNg: TextView
    private lateinit var ivKabuAddSerialCode: Button

    // 親アクティビティ
    private var mActivity: Activity? = null

    // フラグメントマネージャー
    protected var mFragmentManager: FragmentManager? = null
    private lateinit var mDialogHelper: DialogHelper
    /**
     * Baseline height of the activity's content view. The listener updates it only when the height
     * moves by more than the threshold, so smaller changes never shift the baseline.
     */
    private var mLastContentHeight: Int = 0
    private lateinit var keyboardLayoutListener: ViewTreeObserver.OnGlobalLayoutListener

    companion object {
        /**
         * Passed to MainActivity.setTransitionSourceScreen and also used as this screen's
         * identifier.
         */
        const val TAG = "KabuTicketAddFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_kabu_ticket_add, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeAttributes(view)

        (mActivity as MainActivity?)!!.setTransitionSourceScreen(TAG)

        // The add button is enabled only when the code validates and a type radio is checked. A
        // failed validation always disables it and shows the error text.
        serialCode.setSerialCodeListener(object : SerialCodeEditText.SerialCodeListener {
            override fun validationSuccess() {
                serialCode.setBackgroundResource(R.drawable.corner_round_border2)
                tvSerialCodeNg.visibility = View.GONE
                val enabled: Boolean = radioTicket.isChecked || radioMealTicket.isChecked
                ivKabuAddSerialCode.isEnabled = enabled
            }

            override fun validationFailure() {
                serialCode.setBackgroundResource(R.drawable.bg_edit_text3)
                tvSerialCodeNg.visibility = View.VISIBLE
                ivKabuAddSerialCode.isEnabled = false
            }

            // A finished entry closes the keyboard right away, so the user can pick a type or
            // press add.
            override fun inputCompleted() {
                onTouchCouponAddBody()
            }
        })

        // シリアルコードの入力補佐を設定する
        val fragment = this
        // Example with the threshold of 100: the baseline is 1800 and the content shrinks to 1000
        // when the keyboard opens. Since 1800 > 1100, the form scrolls and the baseline becomes
        // 1000. When the content returns to 1800, which is more than 1100, the keyboard is treated
        // as closed and the baseline becomes 1800 again.
        keyboardLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                val contentHeight = fragment.mActivity!!.findViewById<View>(android.R.id.content).height
                val keyboardOpenTriggerRate = 100
                // The scroll is posted to the main looper rather than run here, so it happens
                // after the current layout pass has finished.
                if (fragment.mLastContentHeight > contentHeight + keyboardOpenTriggerRate) {
                    // Do something when keyboard is opened.
                    Handler(Looper.getMainLooper()).post {
                        // スクロールさせたいビューをスクロールさせる
                        fragment.scrollView.scrollTo(0, fragment.scrollView.bottom)
                    }
                    fragment.mLastContentHeight = contentHeight
                } else if (contentHeight > fragment.mLastContentHeight + keyboardOpenTriggerRate) {
                    // Do something when keyboard is closed.
                    fragment.mLastContentHeight = contentHeight
                }
        }
        // The listener is registered on the main layout's observer and fires after each layout
        // pass of the view tree.
        kabuCouponAddMain.viewTreeObserver.addOnGlobalLayoutListener(keyboardLayoutListener)

        // キーボードを閉じてフォーカスをリセットする
        onTouchCouponAddBody()
    }

    private fun initializeAttributes(view: View) {
        this.mActivity = this.activity
        this.mFragmentManager = requireActivity().supportFragmentManager
        // Sets the first baseline from the content view's height at the time of this call.
        mLastContentHeight = mActivity!!.findViewById<View>(android.R.id.content).height

        scrollView = view.findViewById(R.id.scrollview)
        kabuCouponAddMain = view.findViewById(R.id.kabu_coupon_add_main)
        serialCode = view.findViewById(R.id.serial_code)
        tvSerialCodeNg = view.findViewById(R.id.tv_serial_code_ng)
        radioTicket = view.findViewById(R.id.radio_button_ticket)
        radioMealTicket = view.findViewById(R.id.radio_button_meal_ticket)
        ivKabuAddSerialCode = view.findViewById(R.id.iv_kabu_add_serial_code)
        ivKabuReadQrCode = view.findViewById(R.id.iv_kabu_read_qr_code)
        kabuCouponAddBody = view.findViewById(R.id.kabu_coupon_add_body)

        //ボタンにリスナーをセット
        radioTicket.setOnClickListener(this)
        radioMealTicket.setOnClickListener(this)
        ivKabuAddSerialCode.setOnClickListener(this)
        ivKabuReadQrCode.setOnClickListener(this)
        kabuCouponAddBody.setOnClickListener(this)

        // ダイアログ表示用
        mDialogHelper = DialogHelper_.getInstance_(mActivity, this)
    }

    /**
     * The isInitialized check skips removal when onViewCreated never assigned the listener.
     */
    override fun onDestroyView() {
        // The view has already left the window here, so the listener is removed from the
        // window's observer, which it joined when the view was attached.
        if (this::keyboardLayoutListener.isInitialized) {
            mActivity!!.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(keyboardLayoutListener)
        }
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        // A null view or an unmatched id falls through without any action.
        when (v?.id) {
            R.id.iv_kabu_read_qr_code -> clickReadQrCode()
            R.id.iv_kabu_add_serial_code -> clickAddSerialCode()
            R.id.radio_button_ticket -> onRadioTicketClick()
            R.id.radio_button_meal_ticket -> onRadioMealTicketClick()
            R.id.kabu_coupon_add_body -> onTouchCouponAddBody()
        }
    }

    private fun clickReadQrCode() {
        val fragmentTransaction: FragmentTransaction = mFragmentManager!!.beginTransaction()
        // Adds the reader into the over_view container on top of this screen. The back-stack entry
        // lets Back return here.
        fragmentTransaction.add(R.id.over_view, KabuQrcodeReaderFragment())
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }

    private fun clickAddSerialCode() {
        onTouchCouponAddBody()
        // The code is checked again at press time, even if the button was enabled earlier. The
        // keyboard is already closed by the line above.
        if (serialCode.checkIdValidity()) {

            val fragmentTransaction: FragmentTransaction = mFragmentManager!!.beginTransaction()
            // Passes the entered code, whether the meal-ticket radio is checked, false, and "アプリ".
            // A checked ticket radio therefore shows up as false in the second argument.
            val fragment = KabuSerialCodeVerificationDialogFragment(
                serialCode.getSerialCode(),
                radioMealTicket.isChecked,
                false,
                "アプリ")

            // The same string serves as the fragment tag and the back-stack name, so either can be
            // used to find or pop this dialog.
            fragmentTransaction.add(R.id.over_view,
                fragment,
                "KabuSerialCodeVerificationDialogFragment"
            )

            fragmentTransaction.addToBackStack("KabuSerialCodeVerificationDialogFragment")
            fragmentTransaction.commit()
        } else {
            // The alert has only a close button; the two null arguments leave the other button
            // slots empty.
            mDialogHelper.buildAlertDialog(
                this.getString(R.string.kabu_api_error_title),
                this.getString(R.string.kabu_add_serial_code_error),
                null,
                null,
                this.getString(R.string.kabu_api_error_close_button)
            )
            mDialogHelper.showAlertDialog(null, null)
        }
    }

    /**
     * キーボードを閉じる
     * カーソルをリセットする
     */
    private fun onTouchCouponAddBody() {
        // Making the main layout focusable in touch mode lets it take focus away from the serial
        // field before the keyboard is hidden.
        kabuCouponAddMain.isFocusable = true
        kabuCouponAddMain.isFocusableInTouchMode = true
        kabuCouponAddMain.requestFocus()
        CommonUtil.hideKeybord(mActivity)
    }

    private fun onRadioTicketClick() {
        // A radio click can only enable the button, never disable it. When the code is invalid,
        // the button keeps its current state.
        if (serialCode.checkIdValidity()) {
            ivKabuAddSerialCode.isEnabled = true
        }
        onTouchCouponAddBody()
    }

    private fun onRadioMealTicketClick() {
        if (serialCode.checkIdValidity()) {
            ivKabuAddSerialCode.isEnabled = true
        }
        onTouchCouponAddBody()
    }
}
