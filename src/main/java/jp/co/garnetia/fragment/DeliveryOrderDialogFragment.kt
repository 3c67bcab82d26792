/*
 * Shows a delivery modal that displays the user's delivery order count and opens web pages or
 * email authentication from its buttons. onViewCreated first binds views and helpers through
 * initializeAttributes, then reads the cached order number from the shared preferences held in the
 * companion object. If the cache holds -1 or 0, it asks the API and writes the result back to the
 * cache, updating the views only if the fragment is still attached. Clicks route through onClick
 * to handlers that push fragments into over_view or sub_contents_container, and the agreement link
 * stays disabled until the loaded web view calls back through onWebViewPageFinished.
 */
package jp.co.garnetia.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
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
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * デリバリーModalDialogFragment
 *
 */
class DeliveryOrderDialogFragment : Fragment(), View.OnClickListener, WebViewExistBtnCloseFragment.OnWebViewLoadListener {
    /**
     * All lateinit view and helper fields are assigned in initializeAttributes, so nothing may
     * read them before onViewCreated has run.
     */
    lateinit var mLinkAvailableShopList: TextView

    lateinit var tvDeliveryOrderAgreement: TextView

    lateinit var mOrderNumWrapper: RelativeLayout

    lateinit var mOrderNumber: TextView

    lateinit var btnOpenDeliveryWebView: ImageView

    lateinit var btnDeliveryOrderHistory: ImageView

    lateinit var btnCloseModal: ImageView

    /**
     * Captured from activity when the views are bound and used to close this modal through
     * onBackPressed.
     */
    private var mActivity: Activity? = null

    lateinit var mDialogHelper: DialogHelper

    lateinit var mErrorHelper: KuraApiErrorHelper<*>
    lateinit var mUserHelper: UserHelper

    lateinit var mApiHelper: KuraApiHelper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_delivery_dialog, container, false)
    }

    /**
     * 画面表記は、注文状況と注文番号を表記する。
     * キャッシュに注文番号がない場合は、APIから取得する。
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeAttributes(view)
        // A cached value of -1 or 0 falls to the else branch and triggers a fresh lookup, so a
        // cached 0 is never shown from cache; a cached 3 shows the wrapper with 3 formatted into
        // delivery_order_number.
        if (kuraPrefs.deliveryOrderNumber != -1 && kuraPrefs.deliveryOrderNumber != 0) {
            if (kuraPrefs.deliveryOrderNumber > 0) {
                mOrderNumWrapper.visibility = View.VISIBLE
                mOrderNumber.text = String.format(getString(R.string.delivery_order_number), kuraPrefs.deliveryOrderNumber.toString())
            } else if (kuraPrefs.deliveryOrderNumber == 0) {
                mOrderNumWrapper.visibility = View.GONE
            }
        } else {
            checkDeliveryOrderNumber()
        }
    }

    // ビューとヘルパーを取得し、クリックリスナーを設定する
    private fun initializeAttributes(view: View) {
        // Every clickable view registers this fragment as its listener, and onClick tells them
        // apart by view id.
        mActivity = activity
        mLinkAvailableShopList = view.findViewById(R.id.delivery_dialog_available_shop_list2)
        tvDeliveryOrderAgreement = view.findViewById(R.id.delivery_order_agreement_text)
        mOrderNumWrapper = view.findViewById(R.id.delivery_order_number_wrapper)
        mOrderNumber = view.findViewById(R.id.delivery_order_number_text)
        btnOpenDeliveryWebView = view.findViewById(R.id.btn_open_delivery_webView)
        btnDeliveryOrderHistory = view.findViewById(R.id.btn_delivery_order_history)
        btnCloseModal = view.findViewById(R.id.btn_close_modal)
        mLinkAvailableShopList.setOnClickListener(this)
        tvDeliveryOrderAgreement.setOnClickListener(this)
        btnOpenDeliveryWebView.setOnClickListener(this)
        btnDeliveryOrderHistory.setOnClickListener(this)
        btnCloseModal.setOnClickListener(this)
        // Each helper instance is obtained with this fragment passed alongside the context.
        mDialogHelper = DialogHelper_.getInstance_(context, this)
        mApiHelper = KuraApiHelper_.getInstance_(context, this)
        mErrorHelper = KuraApiErrorHelper_.getInstance_(activity, this)
        mUserHelper = UserHelper_.getInstance_(context, this)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so the click is ignored.
        when (v?.id) {
            R.id.delivery_dialog_available_shop_list2 -> clickAvailableShopList()
            R.id.delivery_order_agreement_text -> clickDeliveryOrderAgreementText()
            R.id.btn_open_delivery_webView -> clickDeliveryWebViewButton()
            R.id.btn_delivery_order_history -> {
                clickDeliveryOrderListButton()
            }
            R.id.btn_close_modal ->
                clickCloseButton()
        }
    }

    private fun clickAvailableShopList() {
        val deliveryAvailableShopListUrl = getString(R.string.url_delivery_available_shop_list)
        webViewOpen(deliveryAvailableShopListUrl)
    }

    private fun clickDeliveryOrderAgreementText() {
        // Disabled so repeated taps cannot stack several agreement pages; onWebViewPageFinished
        // enables it again.
        tvDeliveryOrderAgreement.isEnabled=false
        val deliveryAgreementUrl = getString(R.string.delivery_order_terms_of_use)
        val title = getString(R.string.delivery_order_agreement)
        webViewOpen(deliveryAgreementUrl, title)
    }


    private fun clickDeliveryWebViewButton() {
        // Closes this modal first, so the next screen is opened from the host activity rather than
        // on top of the dialog.
        mActivity?.onBackPressed()
        // Users that isKuraIdUser accepts for the cached user name go to email authentication
        // instead of the delivery web view.
        if (mUserHelper.isKuraIdUser(kuraPrefs.userName)) {
            gotoEmailAuth()
        } else {
            val url = getString(R.string.delivery_webView_url)
            val fragmentManager = requireActivity().supportFragmentManager
            val transaction = fragmentManager.beginTransaction()
            transaction.add(R.id.over_view, WebViewTakeoutFragment.newInstance(url))
            transaction.addToBackStack(null)
            transaction.commit()
        }
    }

    private fun clickDeliveryOrderListButton() {
        // Like the delivery button, this closes the modal before adding the order history web view
        // to the back stack.
        mActivity?.onBackPressed()
        val url = getString(R.string.delivery_history_buy_url)
        val fragmentManager = requireActivity().supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.add(R.id.over_view, WebViewTakeoutFragment.newInstance(url))
        transaction.addToBackStack(null)
        transaction.commit()
    }

    private fun clickCloseButton() {
        // The non-null assertion throws if initializeAttributes has not stored an activity yet.
        mActivity!!.onBackPressed()
    }

    companion object {
        /**
         * Fetched once when the class is first used and shared by every instance of this fragment.
         */
        val kuraPrefs: KuraPreference = SharedPrefsProvider.getKuraPreference()
    }


    private fun checkDeliveryOrderNumber() {
        // The cached number is cleared only when it holds neither -1 nor 0.
        if (kuraPrefs.deliveryOrderNumber != -1 && kuraPrefs.deliveryOrderNumber != 0) {
            kuraPrefs.deliveryOrderNumber = null
        }
        // ログイン済みで会員IDがある場合のみ注文番号を取得
        if (mUserHelper.userType != UserType.NOTLOGIN &&
            kuraPrefs.memberId != -1 &&
            kuraPrefs.memberId != 0) {
            getDeliveryOrderNumber()
        }
    }


    /**
     * 注文番号を取得
     *
     * 注文状況と注文番号を取得する　：responseDTO OrderCountResponse
     *
     */
    private fun getDeliveryOrderNumber() {
        // The request sends the takeout server access key with the member id and runs
        // asynchronously through enqueue.
        mApiHelper.getTakeoutOrderNumber(getString(R.string.takeout_server_access_key),
            kuraPrefs.memberId)
            .enqueue(object : Callback<OrderCountResponse> {
                override fun onResponse(call: Call<OrderCountResponse>, response: Response<OrderCountResponse>) {
                    if (response.isSuccessful && response.body() != null) {
                        // The count is cached before the attachment check, so a response that
                        // arrives after the modal closes still updates the next opening.
                        kuraPrefs.deliveryOrderNumber = response.body()!!.deliveryCount
                        // Returns before touching the view fields when the fragment has been
                        // detached or its view destroyed.
                        if (!isAdded || view == null) return
                        if (kuraPrefs.deliveryOrderNumber>0){
                            mOrderNumWrapper.visibility = View.VISIBLE
                            mOrderNumber.text = String.format(getString(R.string.delivery_order_number), kuraPrefs.deliveryOrderNumber.toString())
                        }else if (kuraPrefs.deliveryOrderNumber==0){
                            mOrderNumWrapper.visibility = View.GONE
                        }

                    } else {
                        // APIコール結果を取得できなかった場合
                        kuraPrefs.deliveryOrderNumber = null
                    }
                }

                override fun onFailure(call: Call<OrderCountResponse>, t: Throwable) {
                    // Network or parsing failures clear the cache in the same way and leave the
                    // views unchanged.
                    kuraPrefs.deliveryOrderNumber = null
                }
            })
    }

    private fun gotoEmailAuth() {
        val fragmentManager = requireActivity().supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // Opens EmailAuthFragment in sub_contents_container rather than over_view, and Back
        // returns to the previous screen.
        transaction.add(R.id.sub_contents_container, EmailAuthFragment.newInstance(true))
        transaction.addToBackStack(null)
        transaction.commit()
    }

    private fun webViewOpen(url: String) {
        val fragmentManager = requireActivity().supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // Uses replace, so whatever currently fills over_view is swapped out, and Back restores it
        // through the back stack.
        transaction.replace(R.id.over_view, WebViewFragment.newInstance(url))
        transaction.addToBackStack(null)
        transaction.commit()
    }

    private fun webViewOpen(url: String, title: String) {
        val fragmentManager = requireActivity().supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        // Slides the agreement page up on entry and down on exit; the transaction is not added to
        // the back stack.
        transaction.setCustomAnimations(R.anim.modal_slide_up, R.anim.modal_slide_down, R.anim.modal_slide_up, R.anim.modal_slide_down)
        val fragment = WebViewExistBtnCloseFragment.newInstance(url, title, true)
        // Registers this fragment so the page can report when loading has finished.
        fragment.setOnWebViewLoadListener(this)
        transaction.add(R.id.over_view, fragment)
        transaction.commit()
    }

    override fun onWebViewPageFinished() {
        // Called by WebViewExistBtnCloseFragment when its page has loaded, re-enabling the
        // agreement link disabled in clickDeliveryOrderAgreementText.
        tvDeliveryOrderAgreement.isEnabled=true
    }
}
