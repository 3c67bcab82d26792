/*
 * Shows an in-app banner for a received push message and handles the tap, the close button and a
 * 5000 ms auto close. Creating the view clears the push id stored in kuraPrefs. A tap on the
 * banner stores this push's id again and switches the MainActivity tab, and for one click action
 * it also starts a data load. Both the close button and the timer pop the back stack entry named
 * "PushBannerFragment".
 */
package jp.co.garnetia.fragment

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.util.LogUtil

/**
 * All six push values arrive through the constructor and may be null; only title and body change
 * the layout, and the rest matter only when the banner is tapped.
 */
class PushBannerFragment(private val fbPushTitle: String?, private val fbPushBody: String?, private val fbPushId: String?, private val fbShopId: String?, private val fbClickAction: String?, private val fbKbnType: String?) : BaseFragment(), View.OnClickListener {
    // region variable
    private var mActivity: Activity? = null
    /**
     * These views stay null until initializeAttributes runs in onViewCreated; later uses go
     * through !!.
     */
    private var bannerWrapper: RelativeLayout? = null
    private var bannerLogo: ImageView? = null
    private var bannerTextTitle: TextView? = null
    private var bannerTextMessage: TextView? = null
    private var bannerBtnClose: ImageView? = null
    // endregion

    companion object {
        /**
         * Held in the companion object, so it is read once and shared by every banner instance.
         */
        val kuraPrefs = SharedPrefsProvider.kuraPreference
    }

    // region onCreateView
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.fragment_push_banner, container, false)
    }
    // endregion

    // region onViewCreated
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before the text setup below, which dereferences the views with !!.
        this.initializeAttributes(view)

        // Reset sharedPrefs
        kuraPrefs.setFirebasePushId("")

        // With both title and body set, both are shown. With only a title, the message view is
        // hidden and the title may use 2 lines. With only a body, the title view is hidden and the
        // message may use 2 lines. With neither set, no branch runs and the layout keeps its
        // defaults.
        when {
            this.fbPushTitle != null -> {
                if(this.fbPushBody != null) {
                    this.bannerTextTitle!!.text = this.fbPushTitle
                    this.bannerTextMessage!!.text = this.fbPushBody
                } else {
                    this.bannerTextMessage!!.visibility = View.GONE
                    this.bannerTextTitle!!.maxLines = 2
                    this.bannerTextTitle!!.text = this.fbPushTitle
                }
            }
            this.fbPushBody != null -> {
                this.bannerTextTitle!!.visibility = View.GONE
                this.bannerTextMessage!!.maxLines = 2
                this.bannerTextMessage!!.text = this.fbPushBody
            }
        }

        // Auto close banner
        this.autoCloseBanner()
    }
    // endregion

    // region initializeAttributes
    private fun initializeAttributes(view: View) {
            // Captured here because gotoTab casts it to MainActivity after this fragment has been
            // removed.
            this.mActivity = getActivity()

            this.bannerWrapper = view.findViewById<RelativeLayout>(R.id.banner_wrapper)
            this.bannerLogo = view.findViewById<ImageView>(R.id.banner_logo)
            this.bannerTextTitle = view.findViewById<TextView>(R.id.banner_text_title)
            this.bannerTextMessage = view.findViewById<TextView>(R.id.banner_text_message)
            this.bannerBtnClose = view.findViewById<ImageView>(R.id.banner_btn_close)

            // Both views share this fragment as listener; onClick picks the action by view id.
            this.bannerWrapper!!.setOnClickListener(this)
            this.bannerBtnClose!!.setOnClickListener(this)
    }
    // endregion

    // region onClick
    override fun onClick(view: View?) {
        // A null view or any other id matches no branch and is ignored.
        when(view?.id) {
            R.id.banner_wrapper -> this.gotoTab()
            R.id.banner_btn_close -> this.closeBanner()
        }
    }
    // endregion

    // region GotoTab
    private fun gotoTab() {
        // commit is asynchronous, so the removal happens later; the rest of this method relies on
        // mActivity captured earlier, not on the fragment still being attached.
        requireFragmentManager().beginTransaction().remove(this).commit()
        LogUtil.d("fbPushTitle: " + this.fbPushTitle)
        LogUtil.d("fbPushBody: " + this.fbPushBody)
        LogUtil.d("fbPushId: " + this.fbPushId)
        LogUtil.d("fbShopId: " + this.fbShopId)
        LogUtil.d("fbClickAction: " + this.fbClickAction)
        LogUtil.d("fbKbnType: " + this.fbKbnType)
        // The default tab is 0. Only the first action string changes it, to 4; the second action,
        // any other action and null all give 0.
        var idx = 0

        if(this.fbClickAction == "jp.co.wellevex.push.OPEN_ACTIVITY") idx = 4
        if(this.fbClickAction == "jp.co.wellevex.push.OPEN_KUBUN_PUSH") idx = 0

        // The id cleared in onViewCreated is written again only when this push carries a non-empty
        // id.
        if(this.fbPushId != null && this.fbPushId.isNotEmpty()) kuraPrefs.setFirebasePushId(this.fbPushId)

        // The cast throws if mActivity is null or is not a MainActivity.
        val mainActivity = this.mActivity as MainActivity
        mainActivity.gotoTab(idx)

        // Extra loading happens only for the second action with a type of "1", "2" or "3". For
        // example, "2" calls getTakeoutAndDeliveryOrderNumber(false, true) and "3" calls it with
        // (false, false). Any other type only switches the tab.
        if(this.fbClickAction == "jp.co.wellevex.push.OPEN_KUBUN_PUSH" && this.fbKbnType != null) {
            when (this.fbKbnType) {
                "1" -> mainActivity.getReservationAllShop(false)
                "2" -> mainActivity.getTakeoutAndDeliveryOrderNumber(
                    false,
                    true
                )
                "3" -> mainActivity.getTakeoutAndDeliveryOrderNumber(
                    false,
                    false
                )
            }
        }
    }
    // endregion

    // region closeBanner
    private fun closeBanner() {
        // The inclusive pop by name removes the named entry and everything above it; if no entry
        // has that name, nothing is popped.
        val fragmentManager = requireActivity().supportFragmentManager
        fragmentManager.popBackStack("PushBannerFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)

        // This transaction carries only the slide animations and is committed after the pop
        // request.
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.banner_slide_down, R.anim.banner_slide_up)
        fragmentTransaction.commit()
    }
    // endregion

    // region autoCloseBanner
    private fun autoCloseBanner() {
        // If the fragment has no activity, no close is scheduled.
        if(this.activity == null) return
        // Posting to the main looper runs the close on the UI thread; the handler keeps a
        // reference to this fragment until the callback fires.
        Handler(Looper.getMainLooper()).postDelayed({
            // The banner may already be closed or tapped within 5000 ms. Without this check,
            // requireActivity would throw. A pop after the state is saved would throw too, so
            // then the close is tried again 5000 ms later.
            if(this.isAdded && requireActivity().supportFragmentManager.isStateSaved) {
                // Calling autoCloseBanner again schedules a new 5000 ms delay and repeats its own
                // activity check.
                autoCloseBanner()
            } else if(this.isAdded) {
                // Same pop and animation steps as closeBanner.
                val fragmentManager = requireActivity().supportFragmentManager
                fragmentManager.popBackStack("PushBannerFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE)

                val fragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.setCustomAnimations(
                    R.anim.banner_slide_down,
                    R.anim.banner_slide_up
                )
                fragmentTransaction.commit()
            }
        }, 5000)
    }
    // endregion
}
