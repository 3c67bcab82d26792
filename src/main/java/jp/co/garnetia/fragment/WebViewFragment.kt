/*
 * Hosts a WebView that loads the URL given to newInstance and turns the page's non-web links, file
 * uploads, HTTP auth and geolocation prompts into Android intents, dialogs and permission
 * requests. onViewCreated binds the toolbar buttons and helper objects, installs the WebViewClient
 * and MyWebChromeClient, loads the URL and sends an analytics event keyed on it. A file chooser
 * request from the page is parked in mFilePathCallback while a dialog tagged CHOOSE_MEDIA_TAG
 * offers photo picker, camera or close; onDialogClick then drives the picker, camera-permission
 * and camera launchers, which answer the parked callback with URIs or null and clear it.
 * Geolocation prompts keep the page's origin and callback in _origin and _callback until a
 * permission check, the system permission result or the settings dialog answers them.
 */
package jp.co.garnetia.fragment

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.HttpAuthHandler
import android.webkit.MimeTypeMap
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebStorage
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import java.io.File
import java.io.IOException
import java.net.URISyntaxException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import jp.co.garnetia.R
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.KuraGAHelper
import jp.co.garnetia.helper.NavigationHelper
import jp.co.garnetia.helper.NavigationHelper_
import jp.co.garnetia.helper.UserHelper
import jp.co.garnetia.helper.UserHelper_
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.LogUtil

/**
 * A fragment that shows a web page in a WebView.
 */
class WebViewFragment : Fragment(), AlertDialogFragment.OnAlertDialogClickListener, View.OnClickListener {
    companion object {
        /**
         * Created once when the companion object is first loaded and shared by every instance;
         * onPageFinished writes the withdraw flag through it.
         */
        val kuraPrefs: KuraPreference = SharedPrefsProvider.getKuraPreference()
        private const val ARG_WEB_VIEW_URL = "arg_web_view_url"
        /**
         * Several dialogs report to the single onDialogClick listener, so these tags tell them
         * apart; the same button means a different action under each tag.
         */
        private const val CHOOSE_MEDIA_TAG = "chooseMedia"
        /**
         * Matched in onRequestPermissionsResult to pick out the location request made by
         * checkLocationPermission.
         */
        private const val PERMISSIONS_REQUEST_ACCESS_LOCATION = 1003
        private const val OPEN_SETTINGS_FOR_LOCATION_PERMISSIONS_TAG = "openSettingsForLocationPermissions"
        private const val OPEN_SETTINGS_FOR_CAMERA_PERMISSIONS_TAG = "openSettingsForCameraPermissions"

        // Use this factory method to create a new instance of this fragment using
        // the provided parameters.
        fun newInstance(webViewUrl: String?): WebViewFragment {
            // The URL travels in the arguments Bundle so it survives fragment recreation and is
            // read back by getWebViewUrl; a null URL is stored as is, and setWebViewClient then
            // loads nothing.
            val webViewFragment = WebViewFragment()
            val args = Bundle()
            args.putString(ARG_WEB_VIEW_URL, webViewUrl)
            webViewFragment.arguments = args
            return webViewFragment
        }
    }

    private lateinit var tvClose: TextView
    private lateinit var buttonPreview: ImageView
    private lateinit var buttonNext: ImageView
    private lateinit var btnShare: ImageView
    private lateinit var mDialogHelper: DialogHelper
    private lateinit var mUserHelper: UserHelper
    private lateinit var mNavigationHelper: NavigationHelper
    /**
     * Bound in initializeAttributes, so it may only be touched from onViewCreated onward.
     */
    lateinit var mWebView: WebView
    /**
     * Captured in initializeAttributes; the permission, camera and settings helpers dereference it
     * with !! and so rely on the view having been created.
     */
    private var mActivity: Activity? = null
    /**
     * Content URI handed to the camera as EXTRA_OUTPUT and used by cameraResultLauncher when the
     * camera result carries no data.
     */
    private var imageUriForReceivingFromCamera: Uri? = null
    /**
     * Origin and callback of the pending geolocation prompt, held until checkLocationPermission,
     * onRequestPermissionsResult or onDialogClick answers it.
     */
    private var _origin: String? = null
    private var _callback: GeolocationPermissions.Callback? = null
    /**
     * Set when the location settings dialog is shown so that onResume rechecks the permission
     * after the user comes back from the settings screen.
     */
    private var isLocationPermission = false
    /**
     * The page's pending file chooser; returning true from onShowFileChooser commits the fragment
     * to calling onReceiveValue on it, and null tells the page nothing was chosen.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    private var takePictureIntent: Intent? = null

    private fun getWebViewUrl(): String? {
        return arguments?.getString(ARG_WEB_VIEW_URL)
    }

    /**
     * Registered in a property initializer so it exists before the fragment starts, as the
     * Activity Result API requires; a cancelled capture answers the page with null, and an OK
     * capture is answered with the returned data URI or, failing that, the EXTRA_OUTPUT URI.
     */
    private val cameraResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (mFilePathCallback == null) {
                // No chooser is pending, so there is nothing to answer.
                return@registerForActivityResult
            }
            if (result.resultCode != Activity.RESULT_OK) {
                mFilePathCallback!!.onReceiveValue(null)
                mFilePathCallback = null
                return@registerForActivityResult
            }
            var results: Array<Uri>? = null
            // A result with a data string wins; otherwise the URI prepared by openCamera is used,
            // and if that is also null the page receives null.
            val dataString = result.data?.dataString
            if (dataString != null) {
                results = arrayOf(Uri.parse(dataString))
            } else {
                if (imageUriForReceivingFromCamera != null) {
                    results = arrayOf(Uri.parse(imageUriForReceivingFromCamera.toString()))
                }
            }
            mFilePathCallback!!.onReceiveValue(results)
            mFilePathCallback = null
        }

    /**
     * Only the CAMERA entry of the result map is acted on: granted opens the camera, denied
     * answers the pending chooser with null.
     */
    private val requestCameraPermissionsLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result: Map<String, Boolean> ->
            for (entry in result.entries) {
                val permissionName = entry.key
                val isGranted = entry.value
                if (Manifest.permission.CAMERA == permissionName) {
                    if (isGranted) {
                        openCamera()
                    } else {
                        mFilePathCallback!!.onReceiveValue(null)
                        mFilePathCallback = null
                    }
                }
            }
        }

    /**
     * The photo picker yields one URI or null on cancel; both branches answer the page and then
     * clear the callback so a later chooser starts fresh.
     */
    private var pickMedia = registerForActivityResult(
        PickVisualMedia()
    ) { uri: Uri? ->
        var results: Array<Uri>? = null
        if (uri != null) {
            Log.d("PhotoPicker", "Selected URI: $uri")
            // Wrapped in a one-element array because the WebView callback takes an array of URIs.
            results = arrayOf(Uri.parse(uri.toString()))
            mFilePathCallback!!.onReceiveValue(results)
        } else {
            Log.d("PhotoPicker", "No media selected")
            mFilePathCallback!!.onReceiveValue(null)
        }
        mFilePathCallback = null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_webview, container, false)
    }

    /**
     * The order matters: initializeAttributes binds mWebView and the helpers that setWebViewClient
     * uses, and the URL is loaded inside setWebViewClient only after the clients and settings are
     * in place.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeAttributes(view)
        setWebViewClient()
        sendGAEvent()
    }

    private fun initializeAttributes(view: View) {
        mActivity = activity
        buttonPreview = view.findViewById(R.id.btn_preview)
        buttonNext = view.findViewById(R.id.btn_next)
        tvClose = view.findViewById(R.id.tv_close)
        btnShare = view.findViewById(R.id.btn_share)
        mWebView = view.findViewById(R.id.wv_contained_footer)
        buttonPreview.setOnClickListener(this)
        buttonNext.setOnClickListener(this)
        tvClose.setOnClickListener(this)
        btnShare.setOnClickListener(this)
        // Each helper is obtained with the host activity and this fragment; doLogout, the loading
        // dialog and the alert dialogs all go through these instances.
        mDialogHelper = DialogHelper_.getInstance_(activity, this@WebViewFragment)
        mUserHelper = UserHelper_.getInstance_(activity, this@WebViewFragment)
        mNavigationHelper = NavigationHelper_.getInstance_(activity, this@WebViewFragment)
    }

    override fun onClick(v: View?) {
        // Dispatches on the clicked view's id; a null view or an unknown id does nothing.
        when (v?.id) {
            R.id.tv_close -> webViewClose()
            R.id.btn_preview -> clickGoBack()
            R.id.btn_next -> clickGoForward()
            R.id.btn_share -> clickShare()
        }
    }

    private fun setWebViewClient() {
        mWebView.webChromeClient = MyWebChromeClient()
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Checking isShowingLoadingDialog first keeps a redirect chain, which starts
                // several pages in a row, from asking for the loading dialog again.
                if (!mDialogHelper.isShowingLoadingDialog) {
                    mDialogHelper.showLoadingDialog()
                }
            }

            override fun onPageFinished(webView: WebView, url: String) {
                super.onPageFinished(webView, url)
                if (mDialogHelper.hasLoadingDialog()) {
                    mDialogHelper.hideLoadingDialog()
                }
                // Plain substring match anywhere in the URL; every finished load of such a page
                // logs the user out and sets the withdraw flag.
                if (url.contains("/withdraw/questionnaires")) {
                    doLogout()
                    kuraPrefs.setIsWithdrawFlag(true)
                }
            }

            override fun onReceivedError(
                view: WebView, request: WebResourceRequest, error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)
                // Hides the loading dialog so a failed load does not leave it on screen; this
                // callback also fires for failed subresources, not only the main page.
                mDialogHelper.hideLoadingDialog()
            }

            override fun shouldOverrideUrlLoading(
                view: WebView,
                request: WebResourceRequest
            ): Boolean {
                // Returning true means the fragment handled the URL and the WebView stays put;
                // false lets the WebView load it. PDFs are checked before http(s), so a PDF link
                // on a web page goes to an external viewer.
                val url = request.url.toString()
                val suffix = getSuffix(url)
                val isPdf = suffix == "pdf"
                if (isPdf) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    val uri = Uri.parse(url)
                    val extension = MimeTypeMap.getFileExtensionFromUrl(url)
                    // The MIME type may be null when the extension is unknown, leaving the intent
                    // typed only by its URI.
                    val mimeType =
                        if (extension != null) MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                            extension
                        ) else null
                    intent.setDataAndType(uri, mimeType)
                    if (!startActivityUsingWebLinkIntent(intent)) {
                        // Assigning data clears the type set by setDataAndType, so the retry
                        // offers the bare URI to any app that handles it.
                        intent.data = uri
                        startActivityUsingWebLinkIntent(intent)
                    }
                    return true
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false
                }
                if (url.startsWith("tel:")) {
                    // Phone links open a confirmation dialog instead of dialing; it is skipped
                    // when the fragment has no fragment manager.
                    val telDialogFragment = TelDialogFragment.newInstance(url)
                    val fragmentManager = getParentFragmentManagerOrNull()
                    if (fragmentManager != null) {
                        telDialogFragment.show(fragmentManager, "tel_dialog")
                    }
                } else if (url.startsWith("mailto:")) {
                    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
                    startActivityUsingWebLinkIntent(intent)
                } else if (url.startsWith("twitter:")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    // If no installed app takes the scheme, the user is sent to the app's store
                    // page instead.
                    if (startActivityUsingWebLinkIntent(intent)) {
                        // registered app for scheme
                        return true
                    } else {
                        // unregistered app for scheme
                        val toPlayStore = Intent(Intent.ACTION_VIEW)
                        toPlayStore.data = Uri.parse("market://details?id=com.twitter.android")
                        startActivityUsingWebLinkIntent(toPlayStore)
                    }
                } else if (url.startsWith("market:")) {
                    // Handle Google Play Store scheme.
                    if (url.contains("id=")) {
                        val packageName = url.substring(url.indexOf("id=") + 3)
                        if (packageName.isEmpty()) {
                            return true
                        }
                        var afterAmp = packageName
                        if (packageName.contains("&")) {
                            afterAmp = packageName.substring(0, packageName.indexOf("&"))
                        }
                        val packageManager = activity?.packageManager
                        return if (packageManager == null) {
                            true
                        } else {
                            // An installed package is launched directly; otherwise the original
                            // market URL is opened so a store app can show it.
                            var intent = packageManager.getLaunchIntentForPackage(
                                afterAmp
                            )
                            if (intent == null) {
                                intent = Intent(Intent.ACTION_VIEW)
                                intent.data = Uri.parse(url)
                            }
                            startActivityUsingWebLinkIntent(intent)
                        }
                    }
                } else if (url.startsWith("intent:")) {
                    try {
                        // Clearing component and selector leaves the intent to be resolved by its
                        // action, data and categories instead of a class named in the URL, and
                        // BROWSABLE limits it to activities that accept links from browsers; a
                        // malformed URI is swallowed and falls through to return true.
                        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.component = null
                        intent.selector = null
                        startActivityUsingWebLinkIntent(intent)
                        return true
                    } catch (ignored: URISyntaxException) {
                    }
                } else {
                    // others
                    startActivityUsingWebLinkIntent(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                }
                // Every non-http(s) URL counts as handled, so the WebView never tries to load
                // these schemes itself even when no app took them.
                return true
            }

            override fun doUpdateVisitedHistory(
                view: WebView,
                url: String,
                isReload: Boolean
            ) {
                // Runs whenever history changes, including back and forward steps, so the arrow
                // icons follow canGoBack and canGoForward.
                updateGoForwardAndBackButtonState(view)
            }

            override fun onReceivedHttpAuthRequest(
                view: WebView,
                handler: HttpAuthHandler,
                host: String,
                realm: String
            ) {
                showAuthAlertDialog(handler, view)
            }
        }
        val settings = mWebView.settings
        // The app's agent string is appended after the WebView default with a single space,
        // keeping the default identifiers for the server.
        val webUserAgent = settings.userAgentString
        val kuraUserAgent = CommonUtil.getKuraUserAgent(activity)
        LogUtil.e("$webUserAgent $kuraUserAgent")
        settings.userAgentString = "$webUserAgent $kuraUserAgent"
        settings.javaScriptEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        settings.builtInZoomControls = true
        // Every load goes to the network instead of the HTTP cache.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.domStorageEnabled = true
        val webViewUrl = getWebViewUrl()
        // A null URL leaves the WebView blank.
        webViewUrl?.let { mWebView.loadUrl(it) }
    }

    private fun sendGAEvent() {
        val defaultEventTag = "view_open_topBanner"
        val webViewUrl = getWebViewUrl()
        // Exact string equality against the resource URLs; any other URL, including null, is
        // reported under the default tag.
        val kuraGAEventTag = when (webViewUrl) {
            getString(R.string.url_twitter) -> "view_open_twitter"
            getString(R.string.online_shopping_url) -> "view_open_kuraonlineshop"
            getString(R.string.url_taste) -> "view_open_kuraFeature01"
            getString(R.string.url_safe) -> "view_open_kuraFeature02"
            getString(R.string.url_comfortable) -> "view_open_kuraFeature03"
            else -> defaultEventTag
        }
        KuraGAHelper.sendGAEvent(activity, kuraGAEventTag)
    }

    override fun onResume() {
        super.onResume()
        // The flag is reset after the check returns, so each return from the settings path
        // triggers one recheck.
        if (isLocationPermission) {
            checkLocationPermission()
            isLocationPermission = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // WebStorage is shared by the app's WebViews, so this clears stored web data for every
        // origin, not only the pages shown here.
        WebStorage.getInstance().deleteAllData()
    }

    private fun webViewClose() {
        val fragmentManager = getParentFragmentManagerOrNull()
        // Pops this screen; when the fragment is not attached to a manager nothing happens.
        if (fragmentManager != null) fragmentManager.popBackStack()
    }

    private fun clickGoBack() {
        webViewGoBack(mWebView)
    }

    private fun clickGoForward() {
        webViewGoForward(mWebView)
    }

    private fun clickShare() {
        sharePage(context, mWebView.url, mWebView.title)
    }

    private fun webViewGoBack(v: WebView?) {
        // Navigation only happens when history exists, so taps on a disabled arrow do nothing.
        if (v!!.canGoBack()) {
            v.goBack()
        }
    }

    private fun webViewGoForward(v: WebView?) {
        if (v!!.canGoForward()) {
            v.goForward()
        }
    }

    private fun updateGoForwardAndBackButtonState(v: WebView) {
        // The isInitialized checks keep history callbacks from throwing if they arrive before the
        // buttons are bound; each arrow shows its enabled or disabled icon.
        if (v.canGoBack() && ::buttonPreview.isInitialized) {
            buttonPreview.setImageResource(R.drawable.webview_back)
        } else if (!v.canGoBack()) {
            if (::buttonPreview.isInitialized) {
                buttonPreview.setImageResource(R.drawable.webview_back_disabled)
            }
        }
        if (v.canGoForward() && ::buttonNext.isInitialized) {
            buttonNext.setImageResource(R.drawable.webview_next)
        } else if (!v.canGoForward()) {
            if (::buttonNext.isInitialized) {
                buttonNext.setImageResource(R.drawable.webview_next_disabled)
            }
        }
    }

    /**
     * Shows a login form for an HTTP auth challenge; the handler is answered with the typed
     * credentials on login or cancelled on the negative button.
     */
    private fun showAuthAlertDialog(httpAuthHandler: HttpAuthHandler, view: View) {
        val builder = AlertDialog.Builder(view.context)
        val layoutInflater = mActivity!!.layoutInflater
        val dialogView: View =
            layoutInflater.inflate(R.layout.custom_auth_alert_dialog, null)
        val textView: TextView = dialogView.findViewById(R.id.auth_error_text)
        // The message is prefixed with the fragment's starting URL, not the host that issued the
        // challenge.
        textView.text = getWebViewUrl() + getString(R.string.dialog_auth_error_text)
        val userInput = dialogView.findViewById<EditText>(R.id.dauth_userinput)
        val passInput = dialogView.findViewById<EditText>(R.id.dauth_passinput)
        builder.setView(dialogView)
        builder.setPositiveButton(R.string.login) { _: DialogInterface?, _: Int ->
            httpAuthHandler.proceed(
                userInput.text.toString(),
                passInput.text.toString()
            )
        }
        builder.setNegativeButton(R.string.dialog_default_cancel3) { _: DialogInterface?, _: Int ->
            httpAuthHandler.cancel()
        }
        // Not cancelable, so back or outside taps cannot close it without the handler being
        // answered by one of the two buttons.
        builder.setCancelable(false)
        val dialog = builder.create()
        dialog.show()
    }

    private fun sharePage(c: Context?, url: String?, title: String?) {
        // Shares the current page as plain text through a chooser titled with the page title; a
        // missing handler is only logged.
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, url)
        intent.putExtra(Intent.EXTRA_TITLE, title)
        try {
            c!!.startActivity(Intent.createChooser(intent, title))
        } catch (e: ActivityNotFoundException) {
            Log.d("startActivity 起動失敗", e.message.toString())
        }
    }

    /**
     * Inner class so its callbacks can store the pending geolocation and file chooser state on the
     * fragment.
     */
    inner class MyWebChromeClient : WebChromeClient() {
        override fun onGeolocationPermissionsShowPrompt(
            origin: String,
            callback: GeolocationPermissions.Callback
        ) {
            _origin = origin
            _callback = callback
            // The origin and callback are stored first because checkLocationPermission and later
            // callbacks answer through them.
            checkLocationPermission()
        }

        override fun onShowFileChooser(
            view: WebView,
            filePath: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            // A chooser already waiting is answered with null before being replaced, so the
            // earlier request is not left hanging.
            if (mFilePathCallback != null) {
                mFilePathCallback!!.onReceiveValue(null)
            }
            mFilePathCallback = filePath
            val positiveText = getString(R.string.select_media_dialog_photo)
            val neutralText = getString(R.string.select_media_dialog_close)
            val negativeText = getString(R.string.select_media_dialog_camera)
            // Positive picks a photo, neutral closes and negative opens the camera; onDialogClick
            // handles each under CHOOSE_MEDIA_TAG.
            mDialogHelper.buildAlertDialog(
                null,
                getString(R.string.select_media_dialog_title),
                positiveText,
                neutralText,
                negativeText
            )
            mDialogHelper.showAlertDialog(this@WebViewFragment, CHOOSE_MEDIA_TAG)
            return true
        }
    }

    /**
     * Asks the system only when neither fine nor coarse location is granted and no rationale is
     * due; when a rationale is due it shows a dialog offering the settings screen, and when either
     * permission is already held it allows the page at once.
     */
    fun checkLocationPermission() {
        try {
            if (ContextCompat.checkSelfPermission(
                    mActivity!!, Manifest.permission.ACCESS_FINE_LOCATION
                )
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                    mActivity!!, Manifest.permission.ACCESS_COARSE_LOCATION
                )
                != PackageManager.PERMISSION_GRANTED
            ) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(
                        mActivity!!,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                ) {
                    requestPermissions(
                        arrayOf(
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                        ),
                        PERMISSIONS_REQUEST_ACCESS_LOCATION
                    )
                } else {
                    isLocationPermission = true
                    mDialogHelper.buildAlertDialog(
                        getString(R.string.dialogWebViewLocationPermissionDeniedTitle),
                        getString(R.string.dialogWebViewLocationPermissionDeniedBody),
                        getString(R.string.dialogWebViewLocationPermissionDeniedPositive),
                        null,
                        getString(R.string.dialogWebViewLocationPermissionDeniedNegative)
                    )
                    mDialogHelper.showAlertDialog(
                        this@WebViewFragment, OPEN_SETTINGS_FOR_LOCATION_PERMISSIONS_TAG
                    )
                }
            } else {
                // Allows the page's origin; retain false means the WebView will ask again on the
                // next request.
                _callback!!.invoke(_origin, true, false)
            }
        } catch (e: Exception) {
            // Any failure in the check is printed and the loading dialog hidden, leaving the
            // page's request unanswered.
            e.printStackTrace()
            mDialogHelper.hideLoadingDialog()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSIONS_REQUEST_ACCESS_LOCATION) {
            // Either fine or coarse location being granted reports granted to the page.
            _callback!!.invoke(
                _origin,
                grantResults.any { it == PackageManager.PERMISSION_GRANTED },
                false
            )
        }
    }

    /**
     * Routes dialog buttons by tag: negative denies location or asks for the camera, positive
     * opens settings or the photo picker, and neutral answers a pending chooser with null under
     * any tag.
     */
    override fun onDialogClick(which: Int, tag: String?) {
        when (which) {
            DialogInterface.BUTTON_NEGATIVE -> {
                if (tag == OPEN_SETTINGS_FOR_LOCATION_PERMISSIONS_TAG) {
                    isLocationPermission = false
                    // Permission is not granted
                    _callback!!.invoke(_origin, false, false)
                } else if (tag == CHOOSE_MEDIA_TAG) {
                    requestCameraPermission()
                }
            }

            DialogInterface.BUTTON_POSITIVE -> if (tag == OPEN_SETTINGS_FOR_CAMERA_PERMISSIONS_TAG) {
                openSettings()
            } else if (tag == OPEN_SETTINGS_FOR_LOCATION_PERMISSIONS_TAG) {
                openSettings()
            } else if (tag == CHOOSE_MEDIA_TAG) {
                // Limited to images by ImageOnly; the picker's result comes back in pickMedia.
                pickMedia.launch(
                    PickVisualMediaRequest.Builder()
                        .setMediaType(PickVisualMedia.ImageOnly)
                        .build()
                )
            }

            DialogInterface.BUTTON_NEUTRAL -> {
                if (mFilePathCallback != null) {
                    mFilePathCallback!!.onReceiveValue(null)
                }
                mFilePathCallback = null
            }
        }
    }

    private fun doLogout() {
        // Logs out, closes the navigation drawer and drops the WebView cache, including files on
        // disk.
        mUserHelper.onLogout(false)
        mNavigationHelper.closeNavigationView()
        mWebView.clearCache(true)
    }

    private fun openSettings() {
        val packageName: String = mActivity!!.packageName
        // Opens this app's details screen in system settings, where the user can grant permissions
        // by hand.
        val uri = Uri.parse("package:$packageName")
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
        startActivity(intent)
    }

    private fun requestCameraPermission() {
        // Three branches: already granted opens the camera; a due rationale shows the settings
        // dialog and releases the page's chooser with null; otherwise the system permission
        // request runs and its result arrives in requestCameraPermissionsLauncher.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            openCamera()
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(
                mActivity!!,
                Manifest.permission.CAMERA
            )
        ) {
            mDialogHelper.buildAlertDialog(
                getString(R.string.dialogWebViewPermissionDeniedTitle),
                getString(R.string.dialogWebViewPermissionDeniedBody),
                getString(R.string.dialogWebViewPermissionDeniedPositive),
                null,
                getString(R.string.dialogWebViewPermissionDeniedNegative)
            )
            mDialogHelper.showAlertDialog(this@WebViewFragment, OPEN_SETTINGS_FOR_CAMERA_PERMISSIONS_TAG)
            if (mFilePathCallback != null) {
                mFilePathCallback!!.onReceiveValue(null)
            }
            mFilePathCallback = null
        } else {
            requestCameraPermissionsLauncher.launch(arrayOf(Manifest.permission.CAMERA))
        }
    }

    private fun openCamera() {
        if (mActivity == null) return
        takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // When no app handles image capture, the page's chooser is answered with null instead of
        // launching.
        if (takePictureIntent!!.resolveActivity(mActivity!!.packageManager) != null) {
            // The output URI must exist before the intent is launched, because the camera writes
            // the photo to it and cameraResultLauncher falls back to it.
            loadImageUriForReceivingFromCamera()
            takePictureIntent!!.putExtra(MediaStore.EXTRA_OUTPUT, imageUriForReceivingFromCamera)
            // Lets the camera app write into the FileProvider URI it receives.
            takePictureIntent!!.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            cameraResultLauncher.launch(takePictureIntent!!)
        } else {
            mFilePathCallback?.onReceiveValue(null)
            mFilePathCallback = null
        }
    }

    private fun loadImageUriForReceivingFromCamera() {
        val contentValues = ContentValues()
        contentValues.put(
            MediaStore.MediaColumns.TITLE,
            "JPEG_" + SimpleDateFormat(
                "yyyyMMdd_HHmmss", Locale.JAPANESE
            ).format(Date()) + "_"
        )
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
        val file = createImageFile()
        // The authority string has to match a FileProvider declared by the app; the URI points at
        // the file from createImageFile.
        imageUriForReceivingFromCamera = FileProvider.getUriForFile(
            mActivity!!, "jp.co.garnetia.provider", file
        )
    }

    private fun createImageFile(): File {
        // Create an image file name
        val imageFileName = "JPEG_" + SimpleDateFormat(
            "yyyyMMdd_HHmmss",
            Locale.JAPANESE
        ).format(Date()) + "_"
        // Photos live under cacheDir/chooserimages, and the folder is created on first use.
        val imagePath = mActivity!!.cacheDir
        val file = File(
            imagePath,
            "/chooserimages/$imageFileName.jpg"
        )
        // An existing file is reused; a failure to create the folder or file is only printed and
        // the File is still returned.
        if (!file.exists()) {
            try {
                if (!file.parentFile!!.exists() && !file.parentFile!!.mkdirs()) {
                    throw IOException("")
                }
                if (!file.createNewFile()) {
                    throw IOException("")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return file
    }

    /**
     * parentFragmentManager throws IllegalStateException when the fragment is not attached; this
     * turns that case into null for callers.
     */
    fun getParentFragmentManagerOrNull(): FragmentManager? {
        var fm: FragmentManager? = null
        try {
            fm = parentFragmentManager
        } catch (ignored: IllegalStateException) {
        }
        return fm
    }

    /**
     * Starts the intent only while the fragment is added; returns false when detached or when no
     * activity handles it, which callers use to try a fallback.
     */
    private fun startActivityUsingWebLinkIntent(intent: Intent): Boolean {
        if (isAdded) {
            try {
                startActivity(intent)
                return true
            } catch (ignored: ActivityNotFoundException) {
            }
        }
        return false
    }

    fun getSuffix(url: String?): String {
        if (url != null) {
            val suffixPos = url.lastIndexOf(".")
            if (suffixPos != -1) {
                return url.substring(suffixPos + 1)
            }
        }
        return ""
    }
}
