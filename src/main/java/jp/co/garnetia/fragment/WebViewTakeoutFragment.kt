/*
 * Shows a takeout ordering web page in a WebView and intercepts its navigation. App-specific links
 * drive native tabs, shop screens, external browser intents and token refreshes, while ordinary
 * http(s) pages load in place. onViewCreated binds views and helpers, then shows a URL error
 * dialog if initSettings fails. setWebViewClient installs a page client and a chrome client: the
 * first feeds shouldOverrideUrlLoadingInAllVersions, the second starts the geolocation flow. That
 * flow stores the prompt's origin and callback and answers them directly, by runtime request, or
 * after the settings screen. Every alert dialog reports back through onDialogClick, which branches
 * on the dialog tag.
 */
package jp.co.garnetia.fragment

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope

import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.UserHelper_
import jp.co.garnetia.service.KuraTokenHelper_
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.KuraApplication

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Implements the alert click listener so that dialogs shown with this fragment as target report
 * their button presses to onDialogClick.
 */
class WebViewTakeoutFragment : WebViewNoContentsFragment(), AlertDialogFragment.OnAlertDialogClickListener {

    /**
     * lateinit, so onPageStarted checks isInitialized before touching it; its visibility depends
     * on the URL of the page being loaded.
     */
    lateinit var rlFooter: RelativeLayout
    override var mActivity: Activity? = null
    private lateinit var tvBack: TextView

    private lateinit var tvClose: TextView

    /**
     * _callback and _origin hold the pending WebView geolocation request; checkLocationPermission,
     * onRequestPermissionsResult and the settings dialog's negative button dereference _callback
     * with !!, so they need a prompt to have set it first.
     */
    private var _callback: GeolocationPermissions.Callback? = null
    private var _origin: String? = null
    /**
     * Set by openSettings and cleared in onResume, so the permission check reruns exactly once
     * when the user comes back.
     */
    private var hasOpenedSettings = false
    /**
     * Limits javascriptWellevexLogin from onPageFinished to the first finished load whose URL
     * passes isArgUrlOrigin.
     */
    private var mIsFirstLoad = true
    /**
     * Decides which tab an app/open/home link returns to.
     */
    private var mIsReturnSchedule = false
    /**
     * Debounce for webViewBack: set when goBack starts and cleared 1000 ms later, so quick
     * repeated taps step back only one page.
     */
    private var mLockHistoryBack = false

    /**
     * False when the fragment has no arguments bundle, as well as when the flag was stored false.
     */
    private val isShopDialog: Boolean
        get() {
            if (arguments != null) {
                return arguments!!.getBoolean(ARG_IS_SHOP_DIALOG)
            }
            return false
        }

    private val isReturnSchedule: Boolean
        get() {
            if (arguments != null) {
                return arguments!!.getBoolean(ARG_IS_RETURN_SCHEDULE)
            }
            return false
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(
            R.layout.fragment_webview_takeout,
            container, false
        )
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // Must run first: it assigns mActivity, mWebView and the helpers that the rest of this
        // method and the dialogs use.
        initializeAttributes(view)
        // Only mIsReturnSchedule differs between branches; it copies the argument so that
        // app/open/home later picks tab 2 instead of tab 0.
        if (isReturnSchedule) {
            setSeatTypeOrder(false)
            mIsReturnSchedule = isReturnSchedule
        } else {
            setSeatTypeOrder(false)
            mIsReturnSchedule = false
        }
        run {
            // When initSettings returns false, the URL error dialog appears; its only button
            // closes this fragment and pops the back stack (see onDialogClick).
            val result = initSettings()
            if (!result) {
                val dialogTitle = getString(R.string.dialogWebViewTakeoutErrorTitle)
                val dialogMessage = getString(R.string.dialogWebViewTakeoutUrlErrorMessage)
                showUrlErrorDialog(dialogTitle, dialogMessage)
            }
        }
        // Shop-dialog instances stop here and skip reading the takeout alert config from the
        // application's information response.
        if (isShopDialog) {
            return
        }

        val application = (mActivity!!.application as KuraApplication)
        val response = application.informationResponse
        // Each link of the chain is null-checked before takeoutOrderViewAlertDialog is read.
        if (response != null && response.configs != null && response.configs.takeoutOrderViewAlertDialog != null) {
            val takeoutOrderViewAlertDialog = response.configs.takeoutOrderViewAlertDialog
            val isPublished = takeoutOrderViewAlertDialog.isPublished
            isPublished?.toInt()
        }
    }

    private fun initializeAttributes(view: View) {
        mActivity = activity
        // requireActivity throws if the fragment is not attached, so this can only run while a
        // view exists.
        mFragmentManager = requireActivity().supportFragmentManager
        mWebView = view.findViewById(R.id.wv_full_screen)
        rlFooter = view.findViewById(R.id.footer_wrapper)
        tvClose = view.findViewById(R.id.tv_close)
        tvBack = view.findViewById(R.id.tv_back)
        tvClose.setOnClickListener(View.OnClickListener { webViewClose() })
        tvBack.setOnClickListener(View.OnClickListener { webViewBack() })
        mUserHelper = UserHelper_.getInstance_(activity, this)
        mDialogHelper = DialogHelper_.getInstance_(activity, this)
        mTokenHelper = KuraTokenHelper_.getInstance_(activity)
    }


    override fun onResume() {
        super.onResume()

        // Rerunning the check answers the geolocation callback still pending from before the user
        // left for settings.
        if (hasOpenedSettings) {
            // 設定から戻ってきた時の処理
            checkLocationPermission()
            hasOpenedSettings = false
        }
    }

    override fun setWebViewClient() {
        // JavaScript and DOM storage are enabled on the same WebView right after both clients are
        // installed.
        mWebView.webChromeClient = MyWebChromeClient()
        mWebView.webViewClient = object : WebViewClient() {

            override fun onPageStarted(
                view: WebView, url: String,
                favicon: Bitmap?
            ) {
                super.onPageStarted(view, url, favicon)
                // Callbacks can arrive after the fragment is detached, when getString would throw,
                // so they return early.
                if (!this@WebViewTakeoutFragment.isAdded) return
                if (this@WebViewTakeoutFragment::rlFooter.isInitialized) {
                    // Example: a URL beginning with the takeout_url string hides the footer; any
                    // other URL shows it.
                    rlFooter.visibility =
                        if (url.startsWith(getString(R.string.takeout_url))) View.GONE else View.VISIBLE
                }
            }

            override fun onPageFinished(view: WebView, url: String) {
                // Clearing the flag after the first match keeps later page loads from repeating
                // the login script; the refresh_token link can still call it.
                if (mIsFirstLoad && isArgUrlOrigin(url)) {
                    javascriptWellevexLogin()
                    mIsFirstLoad = false
                }
            }

            // Only the request-based overload is overridden; returning true stops the WebView from
            // loading the URL itself.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                return shouldOverrideUrlLoadingInAllVersions(url)
            }

            // The legacy overload shows the read error dialog for every error, with no main-frame
            // filter.
            @Suppress("OVERRIDE_DEPRECATION")
            override fun onReceivedError(
                view: WebView, errorCode: Int,
                description: String, failingUrl: String
            ) {
                val dialogTitle =
                    getString(R.string.dialogWebViewTakeoutErrorTitle)
                val dialogMessage =
                    getString(R.string.dialogWebViewTakeoutErrorMessage)
                showErrorDialog(dialogTitle, dialogMessage, TAKEOUT_READ_ERROR_DIALOG_TAG)
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                // Failures of sub-resources such as images or scripts are ignored; only a failed
                // main document shows the dialog, whose positive button retries.
                if (request.isForMainFrame) {
                    val dialogTitle =
                        getString(R.string.dialogWebViewTakeoutErrorTitle)
                    val dialogMessage =
                        getString(R.string.dialogWebViewTakeoutErrorMessage)
                    showErrorDialog(dialogTitle, dialogMessage, TAKEOUT_READ_ERROR_DIALOG_TAG)
                }
            }
        }
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.domStorageEnabled = true
    }

    /**
     * Returns true when the app consumes the URL and false to let the WebView load it. Checks run
     * in order: detached fragment, delivery-location map scheme, web URLs, then app links matched
     * by substring.
     */
    private fun shouldOverrideUrlLoadingInAllVersions(url: String): Boolean {
        if (!this@WebViewTakeoutFragment.isAdded) return true
        if (url.startsWith(getString(R.string.schema_delivery_location_setting_map))) {
            return true
        }
        if (url.startsWith("http:") || url.startsWith("https:")) {
            // The inquiry URL itself is not opened; the separate credit registration URL string
            // goes to an external ACTION_VIEW app instead.
            if (url.contains(getString(R.string.takeout_order_credit_inquiry_url))) {
                val uri = Uri.parse(
                    getString(
                        R.string.takeout_order_credit_regist_url
                    )
                )
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
                return true
            }
            // Zip-code lookup pages leave the WebView and open, unchanged, in an external viewer.
            if (url.contains(getString(R.string.post_zip_code_url))) {
                val uri = Uri.parse(url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                startActivity(intent)
                return true
            }
            // Any other http(s) page loads inside the WebView.
            return false
        }

        // Links are matched with contains and the first match wins, so branch order matters; an
        // unmatched non-web URL still reaches return true and is dropped without loading.
        if (url.contains("app/open/refresh_token")) {
            // The token refresh completes synchronously before the login script is re-injected,
            // and only when the current page passes isArgUrlOrigin.
            mTokenHelper.refreshTokenSync(false)
            if (isArgUrlOrigin(mWebView.url)) javascriptWellevexLogin()
        } else if (url.contains("app/open/search_shop")) {
            (mActivity as MainActivity).gotoTab(1)
            closeWebViewFragment()
        } else if (url.contains("app/open/home")) {
            if (mIsReturnSchedule) {
                (mActivity as MainActivity).gotoTab(2)
            } else {
                (mActivity as MainActivity).gotoTab(0)
            }
            closeWebViewFragment()
        } else if (url.contains("app/open/previous_screen")) {
            // The fragment is closed first, then the back stack pops to the previous screen.
            closeWebViewFragment()
            mFragmentManager!!.popBackStack()
        } else if (url.contains("app/open/shop_location")) {
            val uri = Uri.parse(url)
            // shop_code is null when the query parameter is absent and is passed on as is.
            val shopCode = uri.getQueryParameter("shop_code")
            openShopMap(shopCode)
            closeWebViewFragment()
        } else if (url.contains("app/open/shop_detail")) {
            val uri = Uri.parse(url)
            val shopCode = uri.getQueryParameter("shop_code")
            gotoShopDetail(shopCode)
            closeWebViewFragment()
        } else if (url.contains("app/open/kura_allergen")) {
            // The allergen page opens through webViewOpen and this fragment stays in place.
            webViewOpen(getString(R.string.takeout_allergen_url))
        } else if (url.contains("app/open/browser")) {
            val uri = Uri.parse(url)
            val browserUrl = uri.getQueryParameter("url")
            // A missing or empty url parameter returns false, so the WebView loads the app link
            // itself.
            if (browserUrl == null || browserUrl.isEmpty()) {
                return false
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl))
            startActivity(intent)
        }


        return true
    }

    /**
     * If either fine or coarse location is granted, the pending callback is allowed at once.
     * Otherwise a rationale dialog or a runtime request follows. Any exception, including a null
     * _callback, is printed and the loading dialog hidden.
     */
    fun checkLocationPermission() {
        try {
            if (ContextCompat.checkSelfPermission(
                    mActivity!!,
                    Manifest.permission.ACCESS_FINE_LOCATION
                )
                != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(
                    mActivity!!,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                // True after an earlier denial that did not choose never-ask-again; the dialog's
                // positive button opens settings and its negative button denies the origin.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        mActivity!!,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                ) {
                    mDialogHelper!!.buildAlertDialog(
                        getString(R.string.dialogWebViewLocationPermissionDeniedTitle),
                        getString(R.string.dialogWebViewLocationPermissionDeniedBody),
                        getString(R.string.dialogWebViewLocationPermissionDeniedPositive),
                        null,
                        getString(R.string.dialogWebViewLocationPermissionDeniedNegative)
                    )
                    mDialogHelper!!.showAlertDialog(
                        this,
                        OPEN_SETTINGS_FOR_LOCATION_PERMISSIONS_TAG
                    )
                } else {
                    // Uses the fragment's requestPermissions, so the result returns to this
                    // fragment's onRequestPermissionsResult with request code 1.
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ),
                        PERMISSIONS_REQUEST_ACCESS_LOCATION
                    )
                }
            } else {
                // The third argument false means the WebView does not retain the decision, so the
                // next prompt runs this check again.
                _callback!!.invoke(_origin, true, false)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            mDialogHelper!!.hideLoadingDialog()
        }
    }

    @Suppress("OVERRIDE_DEPRECATION")
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Example: results [DENIED, GRANTED] allow the origin; an empty array, as from an
        // interrupted request, denies it.
        if (requestCode == PERMISSIONS_REQUEST_ACCESS_LOCATION) {
            _callback!!.invoke(
                _origin, grantResults.isNotEmpty() &&
                        grantResults.any { it == PackageManager.PERMISSION_GRANTED }, false
            )
        }
    }

    /**
     * The tag decides what onDialogClick does with the buttons, so a retry dialog re-shown under
     * the same tag keeps its meaning.
     */
    private fun showErrorDialog(dialogTitle: String, dialogMessage: String, tag: String?) {
        if (!isAdded) return
        mDialogHelper.buildAlertDialog(
            dialogTitle,
            dialogMessage,
            getString(R.string.dialogWebViewTakeoutErrorYesMessage),
            null,
            getString(R.string.dialogWebViewTakeoutErrorCloseMessage)
        )
        mDialogHelper.showAlertDialog(this, tag)
    }

    /**
     * Gets no close label, unlike showErrorDialog; its tag makes the positive button close this
     * fragment.
     */
    private fun showUrlErrorDialog(dialogTitle: String, dialogMessage: String) {
        if (!isAdded) return
        mDialogHelper.buildAlertDialog(
            dialogTitle,
            dialogMessage,
            getString(R.string.dialogWebViewTakeoutErrorYesMessage),
            null,
            null
        )
        mDialogHelper.showAlertDialog(this, TAKEOUT_URL_ERROR_DIALOG_TAG)
    }

    /**
     * Positive: settings tag opens settings; URL error closes and pops; while offline the same
     * dialog reappears; history-back tag retries webViewBack; otherwise goes back or reloads.
     * Negative: settings tag denies geolocation, all others close and pop.
     */
    override fun onDialogClick(which: Int, tag: String?) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE ->
                if (tag == OPEN_SETTINGS_FOR_LOCATION_PERMISSIONS_TAG) {
                    openSettings()
                } else if (tag == TAKEOUT_URL_ERROR_DIALOG_TAG) {
                    closeWebViewFragment()
                    mFragmentManager!!.popBackStack()
                } else if (!CommonUtil.isConnected(context)) {
                    // After 200 ms the same dialog is shown again with the same tag, so the retry
                    // loop lasts until the device is connected.
                    lifecycleScope.launch {
                        delay(200)
                        val dialogTitle = getString(R.string.dialogWebViewTakeoutErrorTitle)
                        val dialogMessage =
                            getString(R.string.dialogWebViewTakeoutErrorMessage)
                        showErrorDialog(dialogTitle, dialogMessage, tag)
                    }
                    return
                } else if (tag == TAKEOUT_HISTORY_BACK_ERROR_DIALOG_TAG) {
                    webViewBack()
                } else if (mWebView.canGoBack()) {
                    mWebView.goBack()
                } else {
                    // url comes from the base fragment; when it is null the page is left as it is.
                    val url = url ?: return
                    mWebView.loadUrl(url)
                }

            DialogInterface.BUTTON_NEGATIVE -> if (tag == OPEN_SETTINGS_FOR_LOCATION_PERMISSIONS_TAG) {
                // Denies the pending geolocation request without retaining the answer.
                _callback!!.invoke(_origin, false, false)
            } else {
                closeWebViewFragment()
                mFragmentManager!!.popBackStack()
            }
        }
    }

    fun webViewBack() {
        if (mLockHistoryBack) return
        // Offline, this shows a dialog whose positive button calls webViewBack again; with no
        // history, nothing happens.
        if (!CommonUtil.isConnected(context)) {
            val dialogTitle = getString(R.string.dialogWebViewTakeoutErrorTitle)
            val dialogMessage =
                getString(R.string.dialogWebViewTakeoutErrorMessage)
            showErrorDialog(dialogTitle, dialogMessage, TAKEOUT_HISTORY_BACK_ERROR_DIALOG_TAG)
            return
        }
        if (mWebView.canGoBack()) {
            mLockHistoryBack = true
            mWebView.goBack()
            lifecycleScope.launch {
                delay(1000)
                mLockHistoryBack = false
            }
        }
    }

    fun webViewClose() {
        // The close control does not close the fragment; it loads the takeout_payment_url page
        // into the WebView.
        val url = getString(R.string.takeout_payment_url)
        mWebView.loadUrl(url)
    }



    private fun openSettings() {
        // Set before leaving so onResume re-checks on return; the package URI opens this app's
        // details page in system settings.
        hasOpenedSettings = true
        val packageName = mActivity!!.packageName
        val uri = Uri.parse("package:$packageName")
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri))
    }

    /**
     * An inner class, so it can write the fragment's _origin and _callback fields.
     */
    inner class MyWebChromeClient : WebChromeClient() {

        override fun onGeolocationPermissionsShowPrompt(
            origin: String,
            callback: GeolocationPermissions.Callback
        ) {
            // A new prompt replaces any earlier stored origin and callback.
            _origin = origin
            _callback = callback
            checkLocationPermission()
        }
    }

    companion object {
        private const val ARG_IS_SHOP_DIALOG = "arg_is_shop_dialog"
        private const val ARG_IS_RETURN_SCHEDULE = "arg_is_return_schedule"
        private const val TAKEOUT_URL_ERROR_DIALOG_TAG = "TakeoutWebViewUrlErrorDialog"
        private const val TAKEOUT_READ_ERROR_DIALOG_TAG = "TakeoutWebViewReadErrorDialog"
        private const val TAKEOUT_HISTORY_BACK_ERROR_DIALOG_TAG =
            "TakeoutWebViewHistoryBackErrorDialog"
        private const val OPEN_SETTINGS_FOR_LOCATION_PERMISSIONS_TAG =
            "openSettingsForLocationPermissions"
        /**
         * Matched in onRequestPermissionsResult to spot the location request.
         */
        private const val PERMISSIONS_REQUEST_ACCESS_LOCATION = 1

        fun newInstance(
            url: String, isSeatTypeOrderArg: Boolean,
            isShopDialog: Boolean, isReturnSchedule: Boolean
        ): WebViewTakeoutFragment {
            val fragment = WebViewTakeoutFragment()
            val bundle = Bundle()
            // The URL and seat-type keys are written as literals here; the other two flags use the
            // companion constants.
            bundle.putString("arg_url", url)
            bundle.putBoolean("arg_is_seat_type_order", isSeatTypeOrderArg)
            bundle.putBoolean(ARG_IS_SHOP_DIALOG, isShopDialog)
            bundle.putBoolean(ARG_IS_RETURN_SCHEDULE, isReturnSchedule)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * All flags false: the home link goes to tab 0, and onViewCreated goes on past the
         * shop-dialog check.
         */
        fun newInstance(url: String): WebViewTakeoutFragment {
            val fragment = WebViewTakeoutFragment()
            val bundle = Bundle()
            bundle.putString("arg_url", url)
            bundle.putBoolean("arg_is_seat_type_order", false)
            bundle.putBoolean(ARG_IS_SHOP_DIALOG, false)
            bundle.putBoolean(ARG_IS_RETURN_SCHEDULE, false)
            fragment.arguments = bundle
            return fragment
        }
    }
}
