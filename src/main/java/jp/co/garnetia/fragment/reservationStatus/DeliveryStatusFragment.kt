/*
 * Shows the delivery order status tab inside a parent ScheduleFragment. Each time the fragment
 * starts while the application's visibleScreen is 2, it asks the API for order counts and then
 * either loads the returned delivery link in a WebView or shows a no-order layout. On success and
 * on failure, counts end up in the shared KuraPreference and are pushed to the parent's badges and
 * the activity's badge refresh. Views and helpers are bound in onViewCreated, before onStart needs
 * them. Two image buttons add the delivery history page or the reservation screen as fragments on
 * the back stack.
 */
package jp.co.garnetia.fragment.reservationStatus

import android.annotation.SuppressLint
import android.app.Activity
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.fragment.ReservationFragment
import jp.co.garnetia.fragment.WebViewTakeoutFragment
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.UserHelper
import jp.co.garnetia.helper.UserHelper_
import jp.co.garnetia.model.api.OrderCountResponse
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.KuraApplication
import jp.co.garnetia.util.LogUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DeliveryStatusFragment : Fragment(), View.OnClickListener {

    /**
     * Preferences are held in the companion, so every instance of this fragment reads and writes
     * the same KuraPreference.
     */
    companion object {
        /** SharedPreferences  */
        val kuraPrefs: KuraPreference = SharedPrefsProvider.getKuraPreference()
    }

    /**
     * アクティビティ
     */
    private var mActivity: Activity? = null
    /**
     * フラグメントマネージャ
     */
    private var mFragmentManager: FragmentManager? = null
    /**
     * 親フラグメント
     */
    private var mParentManager: ScheduleFragment? = null
    /**
     * ユーザーヘルパー（anroidannotations経由）
     */
    private lateinit var mUserHelper: UserHelper
    /**
     * APIヘルパー（anroidannotations経由）
     */
    private lateinit var mApiHelper: KuraApiHelper
    /**
     * Dialogヘルパー（anroidannotations経由）
     */
    private lateinit var mDialogHelper: DialogHelper

    private var application: KuraApplication? = null

    private lateinit var mWebView: WebView
    private lateinit var noDeliveryOrderLayout: LinearLayout
    private lateinit var btnDeliveryHistory: ImageView
    private lateinit var btnEasyReservation: ImageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_delivery_status, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeAttributes(view)
    }

    private fun initializeAttributes(view: View) {
        mActivity = activity
        mFragmentManager = requireActivity().supportFragmentManager
        // A null parent yields null, and the badge updates then skip the parent via safe calls.
        mParentManager = parentFragment as ScheduleFragment?
        application = mActivity?.application as KuraApplication
        mWebView = view.findViewById<WebView>(R.id.wv_delivery_order_status)
        noDeliveryOrderLayout = view.findViewById<View>(R.id.ll_no_delivery_order_screen) as LinearLayout
        btnDeliveryHistory = view.findViewById<View>(R.id.iv_delivery_history_button) as ImageView
        btnEasyReservation = view.findViewById<View>(R.id.iv_btn_easy_reservation) as ImageView
        btnDeliveryHistory.setOnClickListener(this)
        btnEasyReservation.setOnClickListener(this)
        // The lateinit helpers are assigned only here, so using them before onViewCreated throws
        // UninitializedPropertyAccessException.
        mUserHelper = UserHelper_.getInstance_(mActivity, this)
        mApiHelper = KuraApiHelper_.getInstance_(mActivity, this)
        mDialogHelper = DialogHelper_.getInstance_(mActivity, this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_delivery_history_button -> clickDeliveryHistory()
            R.id.iv_btn_easy_reservation -> gotoReservation()
        }
    }

    override fun onStart() {
        super.onStart()
        // Counts are fetched only when visibleScreen is 2. Otherwise the layout keeps its inflated
        // state and no badges are updated.
        if (application?.visibleScreen == 2) {
            getDeliveryOrderNumber()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    private fun getDeliveryOrderNumber() {
        // The loading dialog opened here is hidden in both callbacks, before the badges are
        // refreshed.
        mDialogHelper.showLoadingDialog()

        val api = mApiHelper.getTakeoutOrderNumber(getString(R.string.takeout_server_access_key), kuraPrefs.memberId)
        api.enqueue(object: retrofit2.Callback<OrderCountResponse> {
            override fun onResponse(call: Call<OrderCountResponse>, response: retrofit2.Response<OrderCountResponse>) {
                if (response.isSuccessful && response.body() != null) {
                    val body = response.body()
                    val url = body!!.deliveryNotification?.linkUrl
                    // The web page is shown only when both the notification and its linkUrl are
                    // present. For example, a notification whose linkUrl is null falls to the
                    // no-order screen, which also clears the stored delivery count.
                    if (body.deliveryNotification != null && url != null) {
                        kuraPrefs.setDeliveryOrderNumber(body.deliveryCount)
                        showWebView(url)
                    } else {
                        showNoOrderScreen()
                    }
                    // The takeout count is stored whichever delivery branch ran. On an
                    // unsuccessful response it is not touched, so the earlier value stays.
                    kuraPrefs.takeoutOrderNumber = body.takeoutCount
                } else {
                    showNoOrderScreen()
                }
                mDialogHelper.hideLoadingDialog()
                // Badges are read back from preferences, so they reflect the values written just
                // above.
                updateBadges()
            }

            override fun onFailure(call: Call<OrderCountResponse>, t: Throwable) {
                LogUtil.i(t.toString())
                mDialogHelper.hideLoadingDialog()
                showNoOrderScreen()
                updateBadges()
            }
        })
    }

    private fun showNoOrderScreen() {
        mWebView!!.visibility = View.GONE
        noDeliveryOrderLayout.visibility = View.VISIBLE
        // Clearing the delivery count here makes updateBadges pass null to updateDeliveryBadge.
        kuraPrefs.setDeliveryOrderNumber(null)
    }

    private fun updateBadges() {
        // The reservation badge receives only whether the count is nonzero, while the takeout and
        // delivery badges receive the stored values themselves.
        mParentManager?.updateReservationBadge(kuraPrefs.reservationCount != 0)
        mParentManager?.updateTakeoutBadge(kuraPrefs.takeoutOrderNumber)
        mParentManager?.updateDeliveryBadge(kuraPrefs.deliveryOrderNumber)
        (mActivity as MainActivity).refreshBadge()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun showWebView(deliveryUrl: String) {
        mWebView!!.visibility = View.VISIBLE
        noDeliveryOrderLayout.visibility = View.GONE
        // The hardware layer is set only on API level 26 exactly, not on later versions.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            mWebView!!.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }

        // UA設定
        val originalUserAgent = mWebView!!.settings.userAgentString
        val kuraUserAgent = CommonUtil.getKuraUserAgent(activity)
        val kuraMillenniumUserAgent = "$originalUserAgent $kuraUserAgent"
        // The suffix is appended only when it is not already there, so repeated calls do not stack
        // it. For example, "Base X" stays "Base X" when the app part is "X".
        if (!originalUserAgent.endsWith(" $kuraUserAgent")) mWebView!!.settings.userAgentString = kuraMillenniumUserAgent

        // JavaScripの許可
        mWebView!!.settings.javaScriptEnabled = true

        mWebView!!.setWebViewClient(object : WebViewClient() {
            override fun onPageFinished(webView: WebView, url: String) {
                // 自動ログイン
                if (isSameOrigin(url, deliveryUrl)) {
                    // The login script runs only on pages whose origin matches the delivery URL.
                    // The footer script below runs on every finished page.
                    mWebView!!.evaluateJavascript("javascript:wellevexLogin('" + getString(R.string.client_id_value) + "', '" + getString(R.string.client_secret_value) + "', '" + kuraPrefs.accessToken + "');", null)
                }
                mWebView!!.evaluateJavascript(getString(R.string.script_delivery_footer_scraping), null)
            }
        })
        mWebView!!.loadUrl(deliveryUrl)
    }

    private fun isSameOrigin(url: String, baseUrl: String): Boolean {
        val page = Uri.parse(url)
        val base = Uri.parse(baseUrl)
        return page.host != null &&
                page.scheme.equals(base.scheme, true) &&
                page.host.equals(base.host, true) &&
                page.port == base.port
    }
    private fun clickDeliveryHistory() {
        val deliveryHistoryUrl = getString(R.string.delivery_history_buy_url)

        // The history page is added over R.id.over_view through the activity's manager, and back
        // navigation removes it.
        if (activity != null) {
            val transaction = mFragmentManager!!.beginTransaction()
            transaction.add(R.id.over_view, WebViewTakeoutFragment.newInstance(deliveryHistoryUrl))
            transaction.addToBackStack(null)
            transaction.commit()
        }
    }

    /**
     * 簡単予約画面へ遷移
     */
    private fun gotoReservation() {
        // requireActivity throws IllegalStateException if the fragment is detached, unlike the
        // activity null check in clickDeliveryHistory. The screen is added to
        // sub_contents_container rather than over_view.
        val transaction: FragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
        transaction.add(R.id.sub_contents_container, ReservationFragment())
        transaction.addToBackStack(null)
        transaction.commit()
    }
}
