/*
 * Shows a takeout menu screen whose five tappable views close the menu, open the shop search tab
 * or email authentication, or stack web view fragments over the over_view container. When the view
 * is created, it reads a cached takeout order count from the KuraPreference shared through the
 * companion object. If that count is -1 or 0, it asks the API for a fresh count, stores the reply
 * and shows a count badge when the count is positive. The agreement link stays disabled after a
 * tap until the web view it opened calls back through the load listener this class implements.
 */
package jp.co.garnetia.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.UserHelper
import jp.co.garnetia.helper.UserHelper_
import jp.co.garnetia.helper.UserType
import jp.co.garnetia.model.api.OrderCountResponse
import jp.co.garnetia.service.KuraApiErrorHelper
import jp.co.garnetia.service.KuraApiErrorHelper_
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.util.LogUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as its own click listener for every tappable view and as the page-load listener for the
 * agreement web view it opens.
 */
class TakeoutBranchDialogFragment : Fragment(), View.OnClickListener, WebViewExistBtnCloseFragment.OnWebViewLoadListener {
    private var mActivity: Activity? = null
    /**
     * View Parts
     */
    private lateinit var mLinkAvailableShopList: TextView
    private lateinit var mTvTakeoutOrderAgreement: TextView
    private lateinit var mBtnOpenMap: ImageView
    private lateinit var mBtnOrderHistory: ImageView
    private lateinit var mOrderNumWrapper: RelativeLayout
    private lateinit var mOrderNumber: TextView
    private lateinit var mBtnCloseModal: ImageView
    /**
     * This class's dependencies
     */
    private lateinit var mDialogHelper: DialogHelper
    private lateinit var mErrorHelper: KuraApiErrorHelper<*>
    private lateinit var mApiHelper: KuraApiHelper
    private lateinit var mUserHelper: UserHelper
    /**
     * Inflates the dialog layout
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_takeout_branch_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeAttributes(view)
        // A cached count of -1 or 0 triggers a server refresh; any other value, for example 3, is
        // shown directly by formatting "3" into takeout_order_number and making the wrapper
        // visible.
        if (kuraPrefs!!.getTakeoutOrderNumber() == -1 || kuraPrefs!!.getTakeoutOrderNumber() == 0) {
            checkTakeoutOrderNumber()
        } else when (kuraPrefs!!.getTakeoutOrderNumber()) {
            -1 -> {
            }
            else -> {
                mOrderNumWrapper.visibility = View.VISIBLE
                mOrderNumber.text = String.format(getString(R.string.takeout_order_number), kuraPrefs!!.getTakeoutOrderNumber().toString())
            }
        }
    }

    /**
     * get view parts
     */
    private fun initializeAttributes(view: View) {
        // The click handlers dereference mActivity with !!, so they rely on this method having run
        // in onViewCreated before any tap.
        mActivity = activity
        mLinkAvailableShopList = view.findViewById<View>(R.id.takeout_dialog_available_shop_list2) as TextView
        mTvTakeoutOrderAgreement = view.findViewById<View>(R.id.takeout_order_agreement_text) as TextView
        mBtnOpenMap = view.findViewById<View>(R.id.btn_open_map) as ImageView
        mBtnOrderHistory = view.findViewById<View>(R.id.btn_order_history) as ImageView
        mOrderNumWrapper = view.findViewById<View>(R.id.takeout_order_number_wrapper) as RelativeLayout
        mOrderNumber = view.findViewById<View>(R.id.takeout_order_number_text) as TextView
        mBtnCloseModal = view.findViewById<View>(R.id.btn_close_modal) as ImageView
        mLinkAvailableShopList.setOnClickListener(this)
        mTvTakeoutOrderAgreement.setOnClickListener(this)
        mBtnOpenMap.setOnClickListener(this)
        mBtnOrderHistory.setOnClickListener(this)
        mBtnCloseModal.setOnClickListener(this)
        // Each helper is obtained with this fragment passed in; the error helper gets the activity
        // cast to Context, while the other helpers get getContext().
        mDialogHelper = DialogHelper_.getInstance_(getContext(), this)
        mApiHelper = KuraApiHelper_.getInstance_(getContext(), this)
        mUserHelper = UserHelper_.getInstance_(getContext(), this)
        mErrorHelper = KuraApiErrorHelper_.getInstance_(activity as Context, this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_open_map -> clickShopSearchButton()
            R.id.btn_order_history -> clickOrderListButton()
            R.id.btn_close_modal -> clickCloseButton()
            R.id.takeout_dialog_available_shop_list2 -> clickAvailableShopList()
            R.id.takeout_order_agreement_text -> openTakeoutOrderAgreement()
        }
    }

    private fun clickShopSearchButton() {
        // Calling onBackPressed first dismisses this menu; then a user whose stored name passes
        // isKuraIdUser goes to email authentication, and everyone else goes to tab 1.
        mActivity!!.onBackPressed()
        if (mUserHelper.isKuraIdUser(kuraPrefs!!.getUserName())) {
            gotoEmailAuth()
            return
        }
        (mActivity as MainActivity?)!!.gotoTab(1)
    }

    private fun clickOrderListButton() {
        mActivity!!.onBackPressed()
        val takeoutUrl = getString(R.string.takeout_history_url)
        val manager = requireActivity().supportFragmentManager
        val transaction = manager.beginTransaction()
        // The history web view is added on top of over_view rather than replacing it, and the
        // transaction goes on the back stack so back removes it.
        transaction.add(R.id.over_view, WebViewTakeoutFragment.Companion.newInstance(takeoutUrl))
        transaction.addToBackStack(null)
        transaction.commit()
    }

    private fun clickCloseButton() {
        mActivity!!.onBackPressed()
    }

    private fun clickAvailableShopList() {
        val availableShopList: String = getString(R.string.url_takeout_available_shop_list)
        webViewOpen(availableShopList)
    }

    private fun openTakeoutOrderAgreement() {
        // The link is disabled to stop repeat taps from stacking several agreement overlays;
        // onWebViewPageFinished enables it again.
        mTvTakeoutOrderAgreement.isEnabled = false
        val agreementUrl = getString(R.string.smartphone_order_terms_of_use)
        val title = getString(R.string.smartphone_order_agreement)
        webViewOpen(agreementUrl, title)
    }

    private fun webViewOpen(url: String) {
        val manager = requireActivity().supportFragmentManager
        val transaction = manager.beginTransaction()
        // Unlike the titled variant below, this replaces whatever sits in over_view and records
        // the change on the back stack.
        transaction.replace(R.id.over_view, WebViewFragment.Companion.newInstance(url))
        transaction.addToBackStack(null)
        transaction.commit()
    }

    private fun webViewOpen(url: String, title: String) {
        val manager = requireActivity().supportFragmentManager
        val transaction = manager.beginTransaction()
        // The enter and pop-enter animations slide up; the exit and pop-exit animations slide
        // down.
        transaction.setCustomAnimations(R.anim.modal_slide_up, R.anim.modal_slide_down, R.anim.modal_slide_up, R.anim.modal_slide_down)
        val fragment = WebViewExistBtnCloseFragment.Companion.newInstance(url, title, true)
        // This fragment registers as the load listener so that a finished page re-enables the
        // agreement link.
        fragment.setOnWebViewLoadListener(this)
        transaction.add(R.id.over_view, fragment)
        // No addToBackStack call is made here, so popping the back stack does not reverse this
        // add.
        transaction.commit()
    }

    /**
     * Open EmailAuth
     */
    private fun gotoEmailAuth() {
        val manager = requireActivity().supportFragmentManager
        val transaction = manager.beginTransaction()
        // Email authentication goes into sub_contents_container, not over_view, and can be popped
        // with back.
        transaction.add(R.id.sub_contents_container, EmailAuthFragment.Companion.newInstance(true))
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * check order num
     */
    private fun checkTakeoutOrderNumber() {
        // A cached count other than -1 or 0 is cleared to null; when called from onViewCreated the
        // count is already -1 or 0, so the clear does not happen on that path.
        if (kuraPrefs!!.getTakeoutOrderNumber() != -1 && kuraPrefs!!.getTakeoutOrderNumber() != 0) {
            kuraPrefs!!.setTakeoutOrderNumber(null)
        }
        // The request runs only for a logged-in user with a member id other than -1 or 0;
        // otherwise the badge keeps its layout state.
        if (mUserHelper.getUserType() !== UserType.NOTLOGIN && kuraPrefs!!.getMemberId() != -1 && kuraPrefs!!.getMemberId() != 0) {
            getTakeoutOrderNumber()
        }
    }

    /**
     * ordering count
     */
    private fun getTakeoutOrderNumber() {
        // The call sends the takeout_server_access_key string and the stored member id, and runs
        // asynchronously through enqueue.
        val call = mApiHelper.getTakeoutOrderNumber(getString(R.string.takeout_server_access_key), kuraPrefs!!.getMemberId())
        call.enqueue(object : Callback<OrderCountResponse> {
            override fun onResponse(call: Call<OrderCountResponse>, response: Response<OrderCountResponse>) {
                if (response.isSuccessful && response.body() != null) {
                    // The stored count is updated before any view work, so the cache is refreshed
                    // even if the fragment is no longer attached.
                    kuraPrefs.setTakeoutOrderNumber(response.body()!!.getTakeoutCount())
                    // isAdded guards the getString and view updates; a count of 0 hides the badge,
                    // and a negative count leaves it as it is.
                    if (isAdded && kuraPrefs!!.getTakeoutOrderNumber() > 0) {
                        mOrderNumWrapper.visibility = View.VISIBLE
                        mOrderNumber.text = String.format(getString(R.string.takeout_order_number), kuraPrefs!!.getTakeoutOrderNumber().toString())
                    } else if (kuraPrefs!!.getTakeoutOrderNumber() == 0) {
                        mOrderNumWrapper.visibility = View.GONE
                    }
                    LogUtil.d("リクエストしたmember_id: " + response.body()!!.getMemberId())
                    LogUtil.d("count: " + response.body()!!.getTakeoutCount())
                } else {
                    // An unsuccessful status or an empty body clears the cached count to null.
                    kuraPrefs.setTakeoutOrderNumber(null)
                }
            }

            override fun onFailure(call: Call<OrderCountResponse>, t: Throwable) {
                LogUtil.i(t.toString())
                // A network or conversion failure also clears the cached count to null.
                kuraPrefs!!.setTakeoutOrderNumber(null)
            }
        })
    }

    /**
     * Called by WebViewExistBtnCloseFragment when its page finishes loading, which lets the
     * agreement link be tapped again.
     */
    override fun onWebViewPageFinished() {
        mTvTakeoutOrderAgreement.isEnabled = true
    }

    companion object {
        /**
         * The preference object is read once from SharedPrefsProvider and is shared by every
         * instance of this fragment.
         */
        val kuraPrefs: KuraPreference =  SharedPrefsProvider.kuraPreference
    }
}
