/*
 * Shows a modal with a title, an optional message and an optional underlined extra message, and
 * reacts to taps on a confirm button, a close button and the backdrop. onViewCreated binds the
 * views through initializeAttributes, which also caches the activity and registers this fragment
 * as the click listener for all three views. Each tap calls the activity's onBackPressed. The
 * confirm tap also picks a history URL and adds a WebViewTakeoutFragment for it into
 * R.id.over_view.
 */
package jp.co.garnetia.fragment

import android.app.Activity
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import jp.co.garnetia.R

class TakeoutOrderCallDialogFragment(private val title: String, private val message: String, private val additionalMessage: String, private val linkUrl: String) : Fragment(), View.OnClickListener {

    lateinit var mTvDialogTitle: TextView
    lateinit var mTvDialogMessage: TextView
    lateinit var mLlAdditionalMessage: LinearLayout
    lateinit var mTvDialogAdditionalMessage: TextView
    lateinit var mBtnOrderConfirmModal: ImageView
    lateinit var mBtnCloseModal: ImageView
    lateinit var mRlModalBgWrapper: RelativeLayout
    /**
     * Captured in initializeAttributes before any listener is attached, so every click handler
     * sees the activity as it was when the view was created.
     */
    private var mActivity: Activity? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_takeout_order_call_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeAttributes(view)
        mTvDialogTitle.text = title
        // An empty message uses GONE rather than INVISIBLE, so the text view takes no layout
        // space.
        if (message.isNotEmpty()) {
            mTvDialogMessage.text = message
            mTvDialogMessage.visibility = View.VISIBLE
        } else {
            mTvDialogMessage.visibility = View.GONE
        }
        // When present, the whole text is underlined: a 10-character string gets a span from 0 to
        // 10. When empty, the enclosing layout is hidden, not just the text view.
        if (additionalMessage.isNotEmpty()) {
            val link = SpannableString(additionalMessage)
            val underlineSpan = UnderlineSpan()
            link.setSpan(underlineSpan, 0, additionalMessage.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            mTvDialogAdditionalMessage.text = link
            mLlAdditionalMessage.visibility = View.VISIBLE
        } else {
            mLlAdditionalMessage.visibility = View.GONE
        }
    }

    private fun initializeAttributes(view: View) {
        mActivity = this.activity
        mTvDialogTitle = view.findViewById(R.id.takeout_order_call_dialog_title)
        mTvDialogMessage = view.findViewById(R.id.takeout_order_call_dialog_message)
        mLlAdditionalMessage = view.findViewById(R.id.additional_message_layout)
        mTvDialogAdditionalMessage = view.findViewById(R.id.takeout_order_call_dialog_additional_message)
        mBtnOrderConfirmModal = view.findViewById(R.id.btn_order_confirm_modal)
        mBtnCloseModal = view.findViewById(R.id.btn_close_modal)
        mRlModalBgWrapper = view.findViewById(R.id.rl_modal_bg_wrapper)

        // All three views share this listener, and onClick tells them apart by view id.
        mBtnOrderConfirmModal.setOnClickListener(this)
        mBtnCloseModal.setOnClickListener(this)
        mRlModalBgWrapper.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // A null view yields a null id, which matches no branch, so nothing happens.
        when (v?.id) {
            R.id.btn_order_confirm_modal -> clickOrderConfirm()
            R.id.btn_close_modal -> clickClose()
            R.id.rl_modal_bg_wrapper -> clickBackground()
        }
    }

    private fun clickOrderConfirm() {
        // The back press runs before the URL is chosen, and the activity check below guards the
        // transaction that follows it.
        mActivity!!.onBackPressed()
        //Open the order history in a web view
        var url = getString(R.string.takeout_history_url)
        if (title.contains(getString(R.string.delivery_order_dialog_title))) {
            //deliver
            url = getString(R.string.delivery_history_buy_url)
        }

        if (linkUrl.isNotEmpty()) {
            url = linkUrl
        }

        if (activity != null) {
            val transaction = requireActivity().supportFragmentManager.beginTransaction()
            // The web view is added on top, not replacing anything, and is put on the back stack
            // so a later back press removes it.
            transaction.add(R.id.over_view, WebViewTakeoutFragment.newInstance(url))
            transaction.addToBackStack(null)
            transaction.commit()
        }
    }

    private fun clickClose() {
        mActivity!!.onBackPressed()
    }

    /**
     * A tap on the backdrop behaves exactly like the close button.
     */
    private fun clickBackground() {
        mActivity!!.onBackPressed()
    }
}
