/*
 * Shows the member's takeout order status inside a parent ScheduleFragment. On start, when the
 * app's visibleScreen equals 2, it fetches order counts from the API and stores the takeout and
 * delivery counts in preferences. It then either loads the takeout page in a WebView or shows a
 * no-order layout, and refreshes the badges on the parent and on MainActivity after every response
 * or failure. Links in the page to shop location or shop detail are intercepted and opened as
 * native fragments, while the two image buttons open takeout history or reservation.
 * initializeAttributes runs in onViewCreated, which comes before onStart, so the helpers the fetch
 * needs are ready.
 */
package jp.co.garnetia.fragment.reservationStatus

import android.app.Activity
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.fragment.ReservationFragment
import jp.co.garnetia.fragment.ShopDetailFragment
import jp.co.garnetia.fragment.ShopMapFragment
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

/**
 * Acts as the click listener for both image buttons, and onClick routes each click by view id.
 */
open class TakeOutStatusFragment : Fragment(), View.OnClickListener {
    private var mFragmentManager: FragmentManager? = null
    private var mActivity: Activity? = null
    private lateinit var mDialogHelper: DialogHelper
    private lateinit var mApiHelper: KuraApiHelper
    private lateinit var mUserHelper: UserHelper
    private lateinit var mWebView: WebView
    /**
     * Set by casting parentFragment: it is null when there is no parent, so the badge calls on it
     * are skipped, and the cast throws when the parent is a different type.
     */
    private var mParentManager: ScheduleFragment? = null
    /**
     * Stays null until initializeAttributes runs, and onStart checks it before fetching.
     */
    private var application: KuraApplication? = null
    private lateinit var noTakeoutOrderLayout: LinearLayout
    private lateinit var btnTakeoutHistory: ImageView
    private lateinit var btnEasyReservation: ImageView

    /**
     * Shared by all instances and read once, when the companion is first used; it holds the member
     * id, access token and order counts used below.
     */
    companion object {
        val kuraPrefs: KuraPreference = SharedPrefsProvider.getKuraPreference()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_take_out_status, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeAttributes(view)
    }

    /**
     * Looks up views, wires both buttons to onClick and obtains the helper instances that later
     * methods use through lateinit fields.
     */
    private fun initializeAttributes(view: View) {
        mActivity = activity
        mFragmentManager = requireActivity().supportFragmentManager
        mParentManager = this.parentFragment as ScheduleFragment?
        application = mActivity!!.application as KuraApplication
        mWebView = view.findViewById(R.id.wv_takeout_order_status)
        noTakeoutOrderLayout = view.findViewById(R.id.ll_no_takeout_order_screen)
        btnTakeoutHistory = view.findViewById(R.id.iv_takeout_history_button)
        btnEasyReservation = view.findViewById(R.id.iv_btn_easy_reservation)
        btnTakeoutHistory.setOnClickListener(this)
        btnEasyReservation.setOnClickListener(this)
        mUserHelper = UserHelper_.getInstance_(mActivity, this)
        mApiHelper = KuraApiHelper_.getInstance_(mActivity, this)
        mDialogHelper = DialogHelper_.getInstance_(mActivity, this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_takeout_history_button -> clickTakeoutHistory()
            R.id.iv_btn_easy_reservation -> gotoReservation()
        }
    }

    override fun onStart() {
        super.onStart()
        // The fetch runs on every start while visibleScreen equals 2, so returning to this
        // fragment loads fresh counts; on any other value the current view state is kept.
        if (application != null && application!!.visibleScreen == 2) {
            // get takeout order number from API
            getTakeoutOrderNumber()
        }
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Shows a loading dialog, then sends the access key and member id; each outcome ends by hiding
     * the dialog and updating badges.
     */
    fun getTakeoutOrderNumber() {
        mDialogHelper.showLoadingDialog()
        mApiHelper.getTakeoutOrderNumber(getString(R.string.takeout_server_access_key), kuraPrefs.getMemberId()).enqueue(object : Callback<OrderCountResponse> {
            override fun onResponse(call: Call<OrderCountResponse?>, response: Response<OrderCountResponse?>) {
                if (response.isSuccessful && response.body() != null) {
                    val response = response.body()
                    // With takeoutCount 3 and a linkUrl, 3 is stored and the page loads. With
                    // count 2 and no linkUrl, 2 is stored first, and then showNoOrderScreen
                    // overwrites it with null.
                    if (response!!.takeoutCount != 0) {
                        kuraPrefs.setTakeoutOrderNumber(response.takeoutCount)
                        val linkUrl = response.takeoutNotification?.linkUrl
                        if (linkUrl != null) { // got linkUrl from server
                            // Show Web view on Takeout
                            showWebView(linkUrl)
                        } else { // can not get linkUrl
                            showNoOrderScreen()
                        }
                    } else { // takeoutCount = 0 --> no Order
                        showNoOrderScreen()
                    }

                    // delivery order number arrange
                    kuraPrefs.setDeliveryOrderNumber(response.deliveryCount)
                } else { // failed to call server
                    // An HTTP error or empty body leaves the stored delivery count unchanged.
                    showNoOrderScreen()
                }

                // Hide loading screen
                mDialogHelper.hideLoadingDialog()
                // Update badges
                updateBadges()
            }

            // A transport failure takes the same fallback as an unsuccessful response and is only
            // logged.
            override fun onFailure(call: Call<OrderCountResponse?>, t: Throwable) {
                LogUtil.i(t.toString())
                mDialogHelper.hideLoadingDialog()
                showNoOrderScreen()
                updateBadges()
            }
        })
    }

    private fun showNoOrderScreen() {
        mWebView.visibility = View.GONE
        // Looks the layout up again if the field is not yet initialized, since a callback can
        // arrive before it is set.
        if (!::noTakeoutOrderLayout.isInitialized) noTakeoutOrderLayout = requireView().findViewById(R.id.ll_no_takeout_order_screen)
        noTakeoutOrderLayout.visibility = View.VISIBLE
        // Clears the stored takeout count, so updateBadges passes null to the takeout badge.
        kuraPrefs.setTakeoutOrderNumber(null)
    }

    private fun updateBadges() {
        // The reservation badge gets only a flag for a nonzero count, while takeout and delivery
        // get the stored values.
        mParentManager?.updateReservationBadge(kuraPrefs.getReservationCount() != 0)
        mParentManager?.updateTakeoutBadge(kuraPrefs.getTakeoutOrderNumber())
        mParentManager?.updateDeliveryBadge(kuraPrefs.getDeliveryOrderNumber())
        (mActivity as MainActivity?)!!.refreshBadge()
    }


    private fun showWebView(takeoutUrl: String) {
        mWebView.visibility = View.VISIBLE
        if (!::noTakeoutOrderLayout.isInitialized) noTakeoutOrderLayout = requireView().findViewById(R.id.ll_no_takeout_order_screen)
        noTakeoutOrderLayout.visibility = View.GONE
        // The hardware layer is set only on API level 26 exactly.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        }
        val currentAgent = mWebView.settings.userAgentString
        val userAgentTakeout = CommonUtil.getKuraUserAgent(activity)
        // The app agent is appended only once. If the string already ends with " X", a second call
        // leaves it as it is, so repeated loads do not stack suffixes.
        if (!currentAgent.endsWith(" $userAgentTakeout")) mWebView.settings.userAgentString = "$currentAgent $userAgentTakeout"
        mWebView.settings.javaScriptEnabled = true
        // A new client is set on each call and captures this call's takeoutUrl for the origin
        // check.
        mWebView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return shouldOverrideUrl(request.url.toString())
            }

            override fun onPageFinished(webView: WebView, url: String) {
                // Skipped once the fragment is detached, because getString needs an attached
                // context.
                if (this@TakeOutStatusFragment::mWebView.isInitialized && isAdded) {
                    // log in on the loaded page when it belongs to the takeout site
                    if (isSameOrigin(url, takeoutUrl)) {
                        mWebView.evaluateJavascript(
                                "javascript:wellevexLogin('" + getString(R.string.client_id_value) + "', '" + getString(R.string.client_secret_value) + "', '" + kuraPrefs.getAccessToken() + "');", null)
                    }

                    // Hide the page footer
                    mWebView.evaluateJavascript(getString(R.string.script_takeout_footer_scraping), null)
                }
            }
        }
        mWebView.loadUrl(takeoutUrl)
    }

    private fun isSameOrigin(url: String, baseUrl: String): Boolean {
        val target = Uri.parse(url)
        val base = Uri.parse(baseUrl)
        return base.host != null &&
                base.scheme.equals(target.scheme, ignoreCase = true) &&
                base.host.equals(target.host, ignoreCase = true) &&
                base.port == target.port
    }

    /**
     * Returning true stops the WebView from loading the URL, and false lets it load. Each match is
     * a substring test anywhere in the URL, and shop_location is checked first.
     */
    private fun shouldOverrideUrl(url: String): Boolean {
        if (url.contains("app/open/shop_location")) {
            val uri = Uri.parse(url)
            val shopCode = uri.getQueryParameter("shop_code")
            openShopMap(shopCode)
            return true
        } else if (url.contains("app/open/shop_detail")) {
            val uri = Uri.parse(url)
            val shopCode = uri.getQueryParameter("shop_code")
            gotoShopDetail(shopCode)
            return true
        }
        return false
    }

    private fun openShopMap(shopId: String?) {
        // When offline, a network error dialog is shown and nothing opens; a null shopId opens
        // nothing either.
        if (!hasInternetConnection()) return

        if (shopId != null) {
            val fragmentTransaction = mFragmentManager!!.beginTransaction()
            fragmentTransaction.add(R.id.sub_contents_container, ShopMapFragment(shopId))
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
        }
    }

    private fun gotoShopDetail(shopId: String?) {
        if (!hasInternetConnection()) return

        // Unlike openShopMap, a null shop code is passed on to ShopDetailFragment.
        val fragmentTransaction = mFragmentManager!!.beginTransaction()
        fragmentTransaction.add(R.id.sub_contents_container, ShopDetailFragment(shopId, null, false))
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }

    /**
     * History opens in the over_view container, not sub_contents_container, and the transaction is
     * skipped when the fragment is detached.
     */
    private fun clickTakeoutHistory() {
        val historyUrl = getString(R.string.takeout_history_url)
        if (activity != null) {
            val fragmentTransaction = mFragmentManager!!.beginTransaction()
            val fragment = WebViewTakeoutFragment.newInstance(historyUrl)
            fragmentTransaction.add(R.id.over_view, fragment)
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
        }
    }


    private fun gotoReservation() {
        // Adds the reservation screen on top of the current content, with a back stack entry so
        // Back returns here.
        val fragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
        val fragment: Fragment = ReservationFragment()
        fragmentTransaction.add(R.id.sub_contents_container, fragment)
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }

    /**
     * Shows a dialog with only a negative button, tagged networkErrorDialog, and returns false so
     * callers abort.
     */
    private fun hasInternetConnection(): Boolean {
        if (!CommonUtil.isConnected(mActivity)) {
            mDialogHelper.buildAlertDialog(getString(R.string.dialogNetworkErrorTitle),
                    getString(R.string.dialogNetworkErrorBody),
                    null,
                    null,
                    getString(R.string.dialogNetworkErrorNegative))
            mDialogHelper.showAlertDialog(null, "networkErrorDialog")
            return false
        }
        return true
    }
}
