/*
 * Shows a review and contact menu as a fragment overlay and sends each button tap to a
 * destination. onViewCreated looks up the buttons and registers the fragment itself as their
 * single click listener, and onClick dispatches by view id. Each open action first sends an
 * analytics event through KuraGAHelper. It then either starts an external view intent (app review,
 * service page) or pushes WebViewFragment into the over_view container on the back stack
 * (reservation, Wellevex). Closing, from the close icon or the background wrapper, goes through
 * the activity's back handling.
 */
package jp.co.garnetia.fragment

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import jp.co.garnetia.R
import jp.co.garnetia.helper.KuraGAHelper

class ReviewDialogFragment : Fragment(), View.OnClickListener {
    
    private lateinit var reviewBtnReview: TextView
    private lateinit var reviewBtnReservation: TextView
    private lateinit var reviewBtnService: TextView
    private lateinit var reviewBtnClose: ImageView
    private lateinit var reviewBtnWellevex: TextView
    private lateinit var rlModalWrapper: RelativeLayout
    private var mActivity: Activity? = null
    
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_review_dialog, container, false)
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeAttributes(view)
    }
    
    private fun initializeAttributes(view: View) {
        // Stored here for closeDialog, so the close paths depend on onViewCreated having run
        // first.
        mActivity = activity
        
        reviewBtnReview = view.findViewById(R.id.review_btn_review)
        reviewBtnReservation = view.findViewById(R.id.review_btn_reservation)
        reviewBtnService = view.findViewById(R.id.review_btn_service)
        reviewBtnClose = view.findViewById(R.id.review_btn_close)
        reviewBtnWellevex = view.findViewById(R.id.review_btn_wellevex)
        rlModalWrapper = view.findViewById(R.id.rl_modal_wrapper)
        
        reviewBtnReview.setOnClickListener(this)
        reviewBtnReservation.setOnClickListener(this)
        reviewBtnService.setOnClickListener(this)
        reviewBtnClose.setOnClickListener(this)
        reviewBtnWellevex.setOnClickListener(this)
        rlModalWrapper.setOnClickListener(this)
    }
    
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.review_btn_review -> openAppReview()
            R.id.review_btn_reservation -> openReservationReview()
            R.id.review_btn_wellevex -> openWellevexReview()
            R.id.review_btn_service -> openServiceReview()
            R.id.review_btn_close -> closeDialog()
            // The wrapper behind the menu also closes it, so a tap outside the buttons dismisses
            // the overlay.
            R.id.rl_modal_wrapper -> closeDialog()
        }
    }
    
    private fun openAppReview() {
        // GA Tag
        KuraGAHelper.sendGAEvent(activity, "view_open_app_review")
        
        launchPlayStoreApp(getString(R.string.url_review))
    }
    
    private fun openReservationReview() {
        // GA Tag
        KuraGAHelper.sendGAEvent(activity, "view_open_contact_epg")
        
        val reviewUrl = getString(R.string.url_review_reservation)
        webViewOpen(reviewUrl)
    }
    
    private fun openWellevexReview() {
        // GA Tag
        KuraGAHelper.sendGAEvent(activity, "view_open_contact_wellevex")
    
        val reviewUrl = getString(R.string.url_review_wellevex)
        webViewOpen(reviewUrl)
    }
    
    private fun openServiceReview() {
        // GA Tag
        KuraGAHelper.sendGAEvent(activity, "view_open_contact_shop")
    
        // Handed to the system as a view intent, so it opens in an external app rather than in
        // WebViewFragment like the reservation and Wellevex links.
        val uri = Uri.parse(getString(R.string.url_review_service))
        val intent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(intent)
    }
    
    private fun closeDialog() {
        // Dismisses the overlay by back navigation; the !! throws if no activity was attached when
        // the views were bound.
        mActivity!!.onBackPressed()
    }
    
    /**
     * open WebViewFragment
     */
    private fun webViewOpen(url: String) {
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        // Replacing over_view and adding to the back stack lets a back press remove the web page
        // and bring this menu back.
        transaction.replace(R.id.over_view, WebViewFragment.newInstance(url))
            .addToBackStack(null)
            .commit()
    }
    
    private fun launchPlayStoreApp(appPackageName: String) {
        // If no installed app can handle the first URI, startActivity throws
        // ActivityNotFoundException and the catch below retries with url_market_for_kura.
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(appPackageName)
            startActivity(intent)
        } catch (ignore: ActivityNotFoundException) {
            // This fallback call has no catch of its own, so a second ActivityNotFoundException
            // leaves this method.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_market_for_kura))))
        }
        
    }
}
