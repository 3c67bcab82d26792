/*
 * Shows a reservation modal as a plain Fragment, and each of its three clickable views dismisses
 * it through the host activity's back action. The views are looked up and wired in onViewCreated,
 * so clicks are handled only after that. Confirm also tells the host, cast to MainActivity, to
 * switch to tab 2.
 */
package jp.co.garnetia.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment

import jp.co.garnetia.MainActivity
import jp.co.garnetia.R

class ReservationInformationDialogFragment : Fragment(), View.OnClickListener {

    lateinit var btnConfirmModal: ImageView
    lateinit var btnCloseModal: ImageView
    lateinit var rlModalBgWrapper: RelativeLayout
    /**
     * Set in initializeAttributes; every click handler dereferences it with !!, so it must be set
     * before any click.
     */
    private var mActivity: Activity? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_reservation_information_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeAttributes(view)
    }

    private fun initializeAttributes(view: View) {
        mActivity = activity
        btnConfirmModal = view.findViewById(R.id.btn_confirm_modal)
        btnCloseModal = view.findViewById(R.id.btn_close_modal)
        rlModalBgWrapper = view.findViewById(R.id.rl_modal_bg_wrapper)
        btnConfirmModal.setOnClickListener(this)
        btnCloseModal.setOnClickListener(this)
        // Tapping the background wrapper dismisses the modal just as the close button does.
        rlModalBgWrapper.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_confirm_modal -> clickOrderConfirm()
            R.id.btn_close_modal -> clickClose()
            R.id.rl_modal_bg_wrapper -> clickBackground()
        }
    }

    private fun clickOrderConfirm() {
        // Pops this fragment first, then switches tabs; the cast throws if the host is not
        // MainActivity.
        mActivity!!.onBackPressed()
        (mActivity as MainActivity).gotoTab(2)
    }

    private fun clickClose() {
        mActivity!!.onBackPressed()
    }

    private fun clickBackground() {
        mActivity!!.onBackPressed()
    }
}
