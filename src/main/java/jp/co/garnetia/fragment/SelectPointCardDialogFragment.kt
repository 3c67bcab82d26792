/*
 * Presents a point-card choice overlay with one option that opens the partner SDK's barcode
 * screen. Taps on that option or on the background wrapper arrive through onClick, and both first
 * pop this overlay through the activity's back handling. initializeAttributes must run before
 * either click handler, because it stores the activity and context that they dereference with !!.
 */
package jp.co.garnetia.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import jp.co.garnetia.R
import jp.co.valvilio.rennevia.partnersdk.RPCManager

class SelectPointCardDialogFragment : Fragment(), View.OnClickListener {
    private lateinit var llRakutenPoint: LinearLayout
    private lateinit var llModalBgWrapper: LinearLayout
    private var mFragmentManager: FragmentManager? = null
    private var mActivity: Activity? = null
    private var mContext: Context? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_select_point_card_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeAttributes(view)
    }

    private fun initializeAttributes(view: View) {
        mActivity = activity
        // The application context is kept for the SDK's barcode intent.
        mContext = mActivity!!.applicationContext
        mFragmentManager = requireActivity().supportFragmentManager
        llRakutenPoint = view.findViewById(R.id.iv_rakuten_point)
        llModalBgWrapper = view.findViewById(R.id.rl_modal_bg_wrapper)
        llRakutenPoint.setOnClickListener(this)
        llModalBgWrapper.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_rakuten_point -> clickRakutenPoint()
            R.id.rl_modal_bg_wrapper -> clickCancel()
        }
    }

    fun clickRakutenPoint() {
        // The overlay is dismissed before launching. The result, with request code 1, goes to the
        // host activity's onActivityResult and not to this fragment.
        mActivity!!.onBackPressed()
        val intent = RPCManager.INSTANCE.newBarcodeIntent(mContext!!)
        mActivity!!.startActivityForResult(intent, 1)
    }


    fun clickCancel() {
        mActivity!!.onBackPressed()
    }
}
