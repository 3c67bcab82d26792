/*
 * Shows the detail of one push notice, with its title, creation date, shop name and plain-text
 * body, and tries to replace that body with a web page. onViewCreated fills the views from the
 * constructor values and calls getPushBody. getPushBody asks the push service for the notice's
 * body URL, rebuilds it on a base URL taken from resources, and passes it to
 * checkWebViewHttpStatus. That method runs a GET request off the main thread and then calls either
 * showWebViewNotice or showTextNotice. When the page asks for a file, the WebChromeClient keeps
 * the pending callback in mFilePathCallback and shows a choice dialog. onDialogClick then starts
 * the photo picker or the camera-permission flow, and each launcher result answers the callback
 * and clears it.
 */
package jp.co.garnetia.fragment

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Objects

import jp.co.wellevex.push.WellevexInstanceIDService
import jp.co.wellevex.push.IResponseResult
import jp.co.wellevex.push.model.PushMessage
import jp.co.garnetia.R
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.KuraGAHelper
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.LogUtil
import jp.co.garnetia.util.UrlUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The constructor values are the notice's fallback content and stay fixed for the fragment's
 * lifetime; pushId selects the message whose body URL is looked up.
 */
class NoticeDetailFragment(
    private val pushId: String,
    private val isEmergency: Boolean,
    private val noticeTitle: String,
    private val noticeCreatedAt: String,
    private val noticeShopName: String,
    private val noticeBody: String
) : Fragment(),
    AlertDialogFragment.OnAlertDialogClickListener {

    /**
     * Set in initializeAttributes from onViewCreated, so it is null before the view exists.
     * getPushBody, openCamera and the file helpers depend on it.
     */
    private var mActivity: Activity? = null

    private lateinit var ivStatusRibbon: ImageView
    private lateinit var tvTtlNews: TextView
    private lateinit var tvCreateDate: TextView
    private lateinit var tvCreateShopName: TextView
    private lateinit var tvNewsPostBody: TextView

    private lateinit var mWebView: WebView
    /**
     * Holds the body URL from the push message and is later overwritten with the rebuilt URL that
     * is actually loaded.
     */
    private var bodyUrl: String? = null

    private lateinit var mDialogHelper: DialogHelper
    /**
     * Kept as a field so openCamera can build the intent, add the output URI and flags, and launch
     * it in separate steps.
     */
    private var takePictureIntent: Intent? = null
    /**
     * A FileProvider URI under the cache's chooserimages folder, created before the camera starts
     * and passed as EXTRA_OUTPUT. It is the fallback result when the camera returns no data URI.
     */
    private var imageUriForReceivingFromCamera: Uri? = null
    /**
     * The WebView's pending file-chooser answer. Each path that ends a choice passes it a value (a
     * URI array or null) and then sets it to null, so a later onShowFileChooser starts clean.
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null

    // WebViewファイル・画像選択用
    private val cameraResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        // Check that the response is a good one
        if (mFilePathCallback == null) {
            return@registerForActivityResult
        }else {
            // On success a data URI from the returned intent wins. Otherwise the prepared output
            // URI is used, because camera apps that write to EXTRA_OUTPUT often return no data.
            if (result.resultCode == Activity.RESULT_OK) {
                val intent = result.data
                val dataString = intent?.dataString
                var results: Array<Uri>? = null
                if (dataString != null) {
                    results = arrayOf(Uri.parse(dataString))
                } else if (imageUriForReceivingFromCamera != null) {
                    results = arrayOf(Uri.parse(imageUriForReceivingFromCamera.toString()))
                }
                // results can still be null here if neither URI exists, which the WebView receives
                // the same way as a cancel.
                mFilePathCallback!!.onReceiveValue(results)
                mFilePathCallback = null
            } else {
                // cancel
                mFilePathCallback!!.onReceiveValue(null)
                mFilePathCallback = null
            }
        }
    }

    /**
     * Result of the system camera-permission prompt started from requestCameraPermission: a grant
     * goes straight to the camera, a denial cancels the pending chooser.
     */
    private val requestCameraPermissionsLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()) { isGranted ->
        if (isGranted) {
            openCamera()
        }else {
            // cancel
            mFilePathCallback!!.onReceiveValue(null)
            mFilePathCallback = null
        }
    }

    /**
     * Photo-picker result: the picked URI is wrapped in a one-element array, and no selection is
     * reported as null. Either way the callback is cleared afterwards.
     */
    private var pickMedia: ActivityResultLauncher<PickVisualMediaRequest> =
        registerForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
                if (uri != null) {
                    Log.d("PhotoPicker", "Selected URI: $uri")
                    val results = arrayOf(Uri.parse(uri.toString()))
                    mFilePathCallback!!.onReceiveValue(results)
                } else {
                    Log.d("PhotoPicker", "No media selected")
                    mFilePathCallback!!.onReceiveValue(null)
                }
                mFilePathCallback = null
        }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(
            R.layout.fragment_notice_details,
            container,
            false
        )
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // Must run first, because the lateinit views and mActivity used below and in getPushBody
        // are assigned there.
        initializeAttributes(view)

        if (this.isEmergency) {
            ivStatusRibbon.visibility = View.VISIBLE
        }

        tvTtlNews.text = this.noticeTitle
        tvCreateDate.text = this.noticeCreatedAt
        tvCreateShopName.text = this.noticeShopName
        // The plain body is shown right away, so it stays on screen if the lookup or status check
        // leads back to showTextNotice.
        tvNewsPostBody.text = this.noticeBody

        getPushBody()

        // ＧＡ送信
        KuraGAHelper.sendGAEvent(
            mActivity,
            "view_open_newsDetail",
            "Notification",
            "kuraApp.openInfoDetail",
            CommonUtil.getLabelTimeString(),
            null
        )
    }

    /**
     * インスタンス変数によるUIリソースの初期化を行う。
     */
    private fun initializeAttributes(view: View) {
        // Activityを格納
        mActivity = activity

        // 各Viewを格納
        ivStatusRibbon = view.findViewById(R.id.iv_status_ribbon)
        tvTtlNews = view.findViewById(R.id.tv_ttl_news)
        tvCreateDate = view.findViewById(R.id.tv_create_date)
        tvCreateShopName = view.findViewById(R.id.tv_create_shop_name)
        tvNewsPostBody = view.findViewById(R.id.tv_news_post_body)

        // WebView
        mWebView = view.findViewById(R.id.wv_news_post_body)

        // DialogHelper 生成
        mDialogHelper = DialogHelper_.getInstance_(activity, this)
    }

    /**
     * 本文を取得する。
     */
    private fun getPushBody() {
        // Push IDから本文URLを取得
        WellevexInstanceIDService().getPushInfo(this.mActivity, this.pushId, object : IResponseResult {
            override fun onSuccess(pushMessages: Array<PushMessage>) {
                // Only the first message of the response is used. A null or empty bodyUrl skips
                // the web view and keeps the text body.
                if (pushMessages[0].bodyUrl != null && pushMessages[0].bodyUrl != "") {
                    // WebView表示
                    bodyUrl = pushMessages[0].bodyUrl

                    var cloudFrontUrl = ""
                    LogUtil.d("bodyUrl: $bodyUrl")
                    try {
                        val url = URL(bodyUrl)
                        // パス部分のみ取得
                        val urlPath = url.file
                        // CloudFront向けのURL作成
                        cloudFrontUrl = mActivity!!.getString(R.string.notice_webview_url) + urlPath
                    } catch (e: MalformedURLException) {
                        e.printStackTrace()
                    }
                    LogUtil.d("cloudFrontUrl: $cloudFrontUrl")
                    // Called even when URL parsing failed, in which case cloudFrontUrl keeps its
                    // initial value.
                    checkWebViewHttpStatus(cloudFrontUrl)
                } else {
                    // デフォルト(本文)を表示
                    showTextNotice()
                }
            }
            override fun onFailed(message: String) {
                // デフォルト(本文)を表示
                showTextNotice()
            }
        })
    }

    /**
     * Checks whether the rebuilt URL answers before loading it, so a broken page falls back to
     * text instead of an error page in the WebView.
     */
    private fun checkWebViewHttpStatus(bodyUrl: String) {
        // メインスレッドで実行
        CoroutineScope(Dispatchers.Main).launch {
            try {
                var statusCode: Int? = null

                statusCode = withContext(Dispatchers.IO) {
                    // -1 stays the result when the URL is malformed or the connection throws,
                    // which is outside the accepted range below and leads to the text body.
                    var responseCode = -1
                    var urlConnection: HttpURLConnection? = null
                    try {
                        val url = URL(bodyUrl)
                        urlConnection = url.openConnection() as HttpURLConnection
                        urlConnection.requestMethod = "GET"
                        urlConnection.connect()
                        responseCode = urlConnection.responseCode
                    } catch (e: MalformedURLException) {
                        e.printStackTrace()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } finally {
                        // Runs after success and failure alike. It is skipped only when
                        // openConnection never returned.
                        urlConnection?.disconnect()
                    }
                    return@withContext responseCode
                }

                LogUtil.d("お知らせwebViewのhttp status code: $statusCode")
                // Codes 100 to 399 count as reachable: 200 or 304 loads the WebView, while 404,
                // 500 or the -1 failure value shows the text body.
                if (100 <= statusCode && statusCode < 400) {
                    // ステータスコードが正常な場合はお知らせ本文配信のWebビューを表示
                    showWebViewNotice(bodyUrl);
                } else {
                    // ステータスコードが異常な場合はテキストでお知らせ本文を表示する
                    showTextNotice()
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Stores the URL, swaps the text view for the WebView, installs the chrome and navigation
     * clients, then loads the page. The isInitialized checks skip the view changes if the views
     * were never bound.
     */
    private fun showWebViewNotice(bodyUrl: String) {
        this.bodyUrl = bodyUrl

        if (this::tvNewsPostBody.isInitialized) {
            tvNewsPostBody.visibility = View.GONE
        }

        // WebView表示
        if (this::mWebView.isInitialized) {
            mWebView.visibility = View.VISIBLE
            mWebView.webChromeClient = MyWebChromeClient()

            mWebView.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    var handled: Boolean
                    // http(s)のリンクはアプリ内の別画面で開く
                    var urlString = request.url.toString()
                    // The GA parameter is added before the scheme check, so both the in-app screen
                    // and the default handling get the tagged URL.
                    urlString = UrlUtil.setGaParameter(requireActivity().applicationContext, urlString)
                    if (urlString.startsWith("http:") || urlString.startsWith("https:")) {
                        // User-initiated http(s) links open in WebViewFragment. Redirects return
                        // false so the WebView keeps following them in place.
                        if (!request.isRedirect) {
                            // リンク先を別階層のFragmentで開く
                            webViewOpen(urlString)
                            handled = true
                        } else {
                            // リダイレクトの場合は何もしない
                            handled = false
                        }
                    } else if(urlString.startsWith("tel:")) {
                        // DialogFragment 生成 ＆ 表示
                        val dialogFragment = TelDialogFragment.newInstance(urlString)
                        // The parent FragmentManager may be unavailable; then no dialog is shown,
                        // but the link still counts as handled.
                        getParentFragmentManagerOrNull()?.let {
                            dialogFragment.show(it, "tel_dialog")
                        }
                        handled = true
                    } else {
                        // Other schemes fall back to WebViewClient's default decision.
                        handled = super.shouldOverrideUrlLoading(view, request)
                    }
                    return handled
                }

                // Shows a dialog built on the stored activity; if mActivity is null, nothing is
                // shown.
                override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
                    // ダイアログ表示
                    this@NoticeDetailFragment.mActivity?.let { activity ->
                        val builder = AlertDialog.Builder(activity, R.style.MyAlertDialogStyle)
                        builder.setTitle(getString(R.string.ttl_ssl_error))
                        builder.setMessage(getString(R.string.text_ssl_error))
                        // Both buttons cancel the blocked load and fall back to the text body, so
                        // the choice does not change the result.
                        builder.setPositiveButton(getString(R.string.btn_dialog_positive)) { _, _ ->
                            handler.cancel()
                            showTextNotice()
                        }
                        builder.setNegativeButton(getString(R.string.btn_dialog_negative)) { _, _ ->
                            handler.cancel()
                            showTextNotice()
                        }

                        // バックキーを押した場合
                        builder.setOnKeyListener { dialog, keyCode, event ->
                            if (event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                                handler.cancel()
                                dialog.dismiss()
                                return@setOnKeyListener true
                            }
                            false
                        }
                        builder.create().show()
                    }
                }
            }

            // 両方許可
            mWebView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

            mWebView.loadUrl(bodyUrl)
        }
    }

    /**
     * Reverses showWebViewNotice's visibility and resets the text, so it also works after a web
     * view was shown.
     */
    private fun showTextNotice() {
        if (this::tvNewsPostBody.isInitialized) {
            tvNewsPostBody.visibility = View.VISIBLE
        }
        if (this::mWebView.isInitialized) {
            mWebView.visibility = View.GONE
        }
        // デフォルト(本文)テキストを表示
        tvNewsPostBody.text = noticeBody
    }

    /**
     * Replaces the over_view container of the hosting activity and adds the change to the back
     * stack, so Back returns to this notice.
     */
    private fun webViewOpen (webViewUrl: String) {
        val fragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.over_view, WebViewFragment.newInstance(webViewUrl))
        // バックスタックへ追加
        fragmentTransaction.addToBackStack(null)
        // コミット
        fragmentTransaction.commit()
    }

    private inner class MyWebChromeClient : WebChromeClient() {

        /**
         * Any earlier pending callback is answered with null before the new one is stored, so only
         * one is ever waiting.
         */
        override fun onShowFileChooser(
            view: WebView,
            filePath: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            // Double check that we don't have any existing callbacks
            if (mFilePathCallback != null) {
                mFilePathCallback!!.onReceiveValue(null)
            }
            mFilePathCallback = filePath

            // ダイアログ表示
            mDialogHelper.buildAlertDialog(
                null,
                getString(R.string.select_media_dialog_title),
                getString(R.string.select_media_dialog_photo),
                getString(R.string.select_media_dialog_close),
                getString(R.string.select_media_dialog_camera)
            )
            mDialogHelper.showAlertDialog(this@NoticeDetailFragment, CHOOSE_MEDIA_TAG)

            // Returning true tells the WebView the chooser is handled here, and the answer comes
            // later through mFilePathCallback.
            return true
        }
    }

    /**
     * The choice dialog and the permission-rationale dialog share this listener and are told apart
     * by tag. Positive opens the photo picker or the app settings, negative on the media dialog
     * starts the camera path, and neutral cancels the pending chooser.
     */
    override fun onDialogClick(which: Int, tag: String?) {
        when(which) {
            DialogInterface.BUTTON_POSITIVE -> {
                when(tag) {
                    OPEN_SETTINGS_FOR_CAMERA_PERMISSIONS_TAG -> openSettings()
                    CHOOSE_MEDIA_TAG -> {
                        // Launch the photo picker and let the user choose only images.
                        pickMedia.launch(PickVisualMediaRequest.Builder()
                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
                            .build())
                    }
                }
            }

            DialogInterface.BUTTON_NEGATIVE -> {
                when(tag) {
                    CHOOSE_MEDIA_TAG -> requestCameraPermission()
                }
            }

            DialogInterface.BUTTON_NEUTRAL -> {
                // cancel
                mFilePathCallback?.onReceiveValue(null)
                mFilePathCallback = null
            }
        }
    }

    private fun openSettings() {
        val uri = "package:" + mActivity!!.packageName
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(uri))
        startActivity(intent)
    }

    /**
     * Three cases: an existing grant opens the camera at once; when a rationale is due, a settings
     * dialog is shown; otherwise the system prompt is started.
     */
    private fun requestCameraPermission() {
        val cameraPermission = Manifest.permission.CAMERA
        when {
            // 権限があるか
            ContextCompat.checkSelfPermission(requireContext(), cameraPermission)
                    == PackageManager.PERMISSION_GRANTED -> {
                openCamera()
            }

            // 機能説明を示す必要があるか
            ActivityCompat.shouldShowRequestPermissionRationale(mActivity!!, cameraPermission) -> {
                // ダイアログ表示
                mDialogHelper.buildAlertDialog(
                    getString(R.string.dialogWebViewPermissionDeniedTitle),
                    getString(R.string.dialogWebViewPermissionDeniedBody),
                    getString(R.string.dialogWebViewPermissionDeniedPositive),
                    null,
                    getString(R.string.dialogWebViewPermissionDeniedNegative)
                )
                mDialogHelper.showAlertDialog(
                    this@NoticeDetailFragment,
                    OPEN_SETTINGS_FOR_CAMERA_PERMISSIONS_TAG
                )

                // cancel
                mFilePathCallback?.onReceiveValue(null)
                mFilePathCallback = null
            }

            else  -> {
                requestCameraPermissionsLauncher.launch(cameraPermission)
            }
        }
    }

    /**
     * Without an activity, or when no app resolves ACTION_IMAGE_CAPTURE, nothing is launched.
     */
    private fun openCamera() {
        if (mActivity == null) {
            return
        }
        takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent!!.resolveActivity(mActivity!!.packageManager) != null) {
            // Create the File where the photo should go
            loadImageUriForReceivingFromCamera()
            takePictureIntent!!.putExtra(
                MediaStore.EXTRA_OUTPUT,
                imageUriForReceivingFromCamera
            )

            // Lets the camera app write into the FileProvider URI it was given.
            takePictureIntent!!.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            cameraResultLauncher.launch(takePictureIntent!!)
        }
    }

    private fun loadImageUriForReceivingFromCamera() {
        // カメラから受け取った画像を一時的に保存するURIをロードする
        val values = ContentValues()
        values.put(
            MediaStore.Images.Media.TITLE, "JPEG_" + SimpleDateFormat(
                "yyyyMMdd_HHmmss", Locale.JAPANESE
            ).format(
                Date()
            ) + "_"
        )
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        // ファイルの実態を作成
        val imageFile = createImageFile()
        // Must match a FileProvider authority whose paths include the cache's chooserimages
        // folder, or getUriForFile throws.
        val authority = "jp.co.garnetia.provider"
        imageUriForReceivingFromCamera = FileProvider.getUriForFile(mActivity!!, authority, imageFile)
    }

    /**
     * Names the file JPEG_<yyyyMMdd_HHmmss>_.jpg under cacheDir/chooserimages. Two captures in the
     * same second get the same name, and the exists check then reuses the file.
     */
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.JAPANESE).format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = mActivity!!.cacheDir

        val imageFile = File(storageDir, "/chooserimages/$imageFileName.jpg")

        if (!imageFile.exists()) {
            try {
                // mkdirs returns false when the folder already exists, so only a false result with
                // no directory present counts as failure.
                if (!Objects.requireNonNull(imageFile.parentFile).mkdirs() && !imageFile.parentFile!!.isDirectory) {
                    throw IOException("")
                }

                if (!imageFile.createNewFile()) {
                    throw IOException("")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return imageFile
    }

    /**
     * 親のFragmentManagerがまだこの時点では未作成の場合もあるため、その状態でFragmentManagerにアクセスすると例外が発生し落ちてしまうので、その回避策である。
     */
    fun getParentFragmentManagerOrNull(): FragmentManager? {
        var fragmentManager: FragmentManager? = null
        try {
            fragmentManager = parentFragmentManager
        } catch (e: IllegalStateException) {
            // この場合は取得に失敗.
        }
        return fragmentManager
    }

    /**
     * Tags passed to showAlertDialog and matched again in onDialogClick to tell the two dialogs
     * apart.
     */
    companion object {
        // ダイアログのタグ
        private const val OPEN_SETTINGS_FOR_CAMERA_PERMISSIONS_TAG = "openSettingsForCameraPermissions"
        private const val CHOOSE_MEDIA_TAG = "chooseMedia"

    }
}
