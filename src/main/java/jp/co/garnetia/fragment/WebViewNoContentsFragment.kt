/*
 * Shows a full-screen WebView for the smartphone-order pages and connects them to the native app.
 * Each instance reads its URL and seat/preorder flag from its arguments, configures the WebView,
 * and loads the URL. It adds an Authorization header only when the URL equals one of the two
 * stored smartphone-order URLs. Pages call back into the app through non-http links, which
 * shouldOverrideUrlLoading dispatches to navigation, token refresh, voice input and reservation
 * handlers. The app answers by evaluating JavaScript functions in the page, but only when the page
 * has the argument URL's origin. The seat flag, preferences and token helper are companion state
 * shared by all instances; initializeAttributes sets them before the WebViewClient reads them.
 */
package jp.co.garnetia.fragment

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import java.util.Locale
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.KuraGAHelper
import jp.co.garnetia.helper.UserHelper
import jp.co.garnetia.helper.UserHelper_
import jp.co.garnetia.service.KuraTokenHelper
import jp.co.garnetia.service.KuraTokenHelper_
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.LogUtil

/**
 * Acts as the back-press listener, where it only logs, and as the click listener for the
 * mic-permission and URL-error dialogs.
 */
open class WebViewNoContentsFragment : Fragment(), MainActivity.OnBackPressedListener, AlertDialogFragment.OnAlertDialogClickListener {

    /**
     * Holds the most recent speech-recognition intent; startVoiceInput rebuilds it on every call.
     */
    private var intent: Intent? = null

    // variable for activity and this fragment
    protected open var mActivity: Activity? = null

    // variable for fragment manager
    protected var mFragmentManager: FragmentManager? = null

    // 音声認識
    private var mRecognizer: SpeechRecognizer? = null

    // view
    lateinit var mWebView: WebView
    /**
     * パラメータ取得
     *
     * @return 共通系Helper
     */
    // common helper
    lateinit var mUserHelper: UserHelper

    /**
     * パラメータ取得
     *
     * @return ダイアログ生成Helper
     */
    lateinit var mDialogHelper: DialogHelper

    /**
     * Missing arguments or a missing key both give false, which selects the preorder (取込) type.
     */
    private val isSeatTypeOrderArg: Boolean
        /**
         * 座席タイプかの引数取得
         *
         * @return 座席タイプ：true / 取込タイプ：false
         */
        get() {
            val bundle = arguments
            return bundle != null && bundle.getBoolean(ARG_IS_SEAT_TYPE_ORDER)
        }

    /**
     * Null when no arguments are set; in that case initSettings loads nothing but still sends the
     * GA event "None".
     */
    val url: String?
        /**
         * 画面URL取得
         *
         * @return 画面URL
         */
        get() {
            val bundle = arguments
            return bundle?.getString(ARG_URL)
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_webview_no_contents, container, false)
    }

    /**
     * initializeAttributes has to run first, because initSettings uses mWebView and the
     * WebViewClient reads the companion seat flag set there. The error dialog is shown only if
     * initSettings returns false.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeAttributes(view)
        if (!initSettings()) {
            val dialogTitle = resources.getString(R.string.dialogWebViewTakeoutErrorTitle)
            val dialogMessage = resources.getString(R.string.dialogWebViewTakeoutUrlErrorMessage)
            showUrlErrorDialog(dialogTitle, dialogMessage)
        }
    }

    /**
     * Cancels and destroys any recognizer before teardown. Otherwise its listener would keep
     * restarting recognition and calling into mWebView.
     */
    override fun onDestroyView() {
        stopVoiceInput()
        super.onDestroyView()
    }

    /**
     * 属性初期化
     *
     * @param view ビュー
     */
    private fun initializeAttributes(view: View) {
        //activity関係
        mActivity = activity
        // requireActivity throws when the fragment is detached, whereas the nullable activity
        // above just yields null.
        mFragmentManager = requireActivity().supportFragmentManager
        // view
        mWebView = view.findViewById(R.id.wv_full_screen)
        // ヘルパー
        mUserHelper = UserHelper_.getInstance_(activity, this)
        mDialogHelper = DialogHelper_.getInstance_(activity, this)
        // The token helper is stored in the companion, and the next step copies the argument flag
        // into the companion isSeatTypeOrder. Both are therefore shared, and the most recently
        // initialized instance determines their values.
        mTokenHelper = KuraTokenHelper_.getInstance_(activity)
        // 座席タイプかの判定
        isSeatTypeOrder = isSeatTypeOrderArg
    }

    /**
     * webView 設定
     */
    protected fun initSettings(): Boolean {
        // The client is installed before loadUrl so that onPageFinished and link interception
        // already apply to the first page.
        setWebViewClient()
        // The app agent is appended after a space, e.g. "<default UA> <app UA>".
        val userAgent = mWebView.settings.userAgentString
        // UA 設定
        mWebView.settings.userAgentString = userAgent + " " + CommonUtil.getKuraUserAgent(activity)
        // Needed by the evaluateJavascript calls that run start, wellevexLogin, voiceSearch and
        // checkReservationStatus.
        mWebView.settings.javaScriptEnabled = true
        // このブラウザでビューポートHTMLメタタグがサポートするかをセットします。
        // 内部的にWebkitのwide viewportモードが使われます。
        // ページがviewportタグ指定が無い場合や、幅の指定にデバイス幅(device-width)を
        // 使う場合に有効になります。
        mWebView.settings.useWideViewPort = true
        // コンテンツを画面幅に合わせて縮小表示する
        mWebView.settings.loadWithOverviewMode = true
        // webViewでの再読み込み動作に関する設定
        mWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // The header map is only used for the two smartphone-order URLs.
        val extraHeaders: MutableMap<String, String> = HashMap()
        // This is exact string equality, so a URL that differs only by a trailing slash or query
        // string goes to the else branch and is loaded without the Authorization header.
        if (url == kuraPrefs.smartphoneOrderWebViewUrlTypeSeat || url == kuraPrefs.smartphoneOrderWebViewUrlTypePreorder) {
            extraHeaders["Authorization"] = kuraPrefs.smartphoneOrderAuthToken
            mWebView.loadUrl(url!!, extraHeaders)
        } else {
            // A null URL loads nothing here.
            url?.let { mWebView.loadUrl(it) }
        }
        // GAイベント
        val eventId: String = if (url == kuraPrefs.smartphoneOrderWebViewUrlTypeSeat
            || url == kuraPrefs.smartphoneOrderWebViewUrlTypePreorder) {
            // The argument flag chooses the event, not which of the two URLs matched. For example,
            // the seat URL with the flag false still sends "view_open_so_pre_order".
            if (isSeatTypeOrder) "view_open_so_menu" else "view_open_so_pre_order"
        } else "None"
        KuraGAHelper.sendGAEvent(activity, eventId)
        // Every path through this method returns true.
        return true
    }

    /**
     * SubContents を閉じる
     */
    fun closeWebViewFragment() {
        // Removes this fragment with slide animations and adds no back-stack entry, so Back does
        // not bring it back. If the fragment is detached, nothing happens.
        val fm = activity?.supportFragmentManager
        val ft = fm?.beginTransaction()
        ft?.setCustomAnimations(
            R.anim.modal_slide_up, R.anim.modal_slide_down,
            R.anim.modal_slide_up, R.anim.modal_slide_down
        )
        ft?.remove(this)?.commit()
    }

    /**
     * ウェブページを開く
     *
     * @param url ウェブページのURL
     */
    protected fun webViewOpen(url: String?) {
        // Stacks a WebViewFragment on over_view with a back-stack entry, so Back removes only the
        // new page.
        val fm = activity?.supportFragmentManager
        val ft = fm?.beginTransaction()
        ft?.add(R.id.over_view, WebViewFragment.newInstance(url))
        ft?.addToBackStack(null)
        ft?.commit()
    }


    /**
     * 店舗マップの画面の表示
     *
     * @param shopId 画面で表示した店舗コード
     */
    protected fun openShopMap(shopId: String?) {
        // add keeps the existing fragments in sub_contents_container and puts the map above them.
        val fm = activity?.supportFragmentManager
        val ft = fm?.beginTransaction()
        ft?.add(R.id.sub_contents_container, ShopMapFragment(shopId))
        ft?.addToBackStack(null)
        ft?.commit()
    }

    /**
     * 店舗詳細の画面の表示
     *
     * @param shopId 画面で表示した店舗コード
     */
    protected fun gotoShopDetail(shopId: String?) {
        // replace removes whatever is in sub_contents_container; the back-stack entry restores it
        // on Back.
        val fm = activity?.supportFragmentManager
        val ft = fm?.beginTransaction()
        ft?.replace(R.id.sub_contents_container, ShopDetailFragment(shopId, null, false))
        ft?.addToBackStack(null)
        ft?.commit()
    }

    /**
     * メニューウェブ画面（テーブル席種）
     */
    private fun javascriptStart() {
        // The log shows placeholder names only, not the token.
        LogUtil.d("javascript:start('soAuthToken');")
        // For example, a stored token abc gives "javascript:start('abc');".
        val script = "javascript:start('" + kuraPrefs.smartphoneOrderAuthToken + "');"
        mWebView.evaluateJavascript(script, null)
    }

    /**
     * メニューウェブ画面（取込席種）
     */
    private fun javascriptStartWithSoShopId() {
        LogUtil.d("javascript:start('soAuthToken', soShopId);")
        // soShopId goes in as a bare JavaScript literal, not quoted; a shop id of 123 gives
        // start('abc', 123);.
        val script = "javascript:start('" + kuraPrefs.smartphoneOrderAuthToken + "', " + kuraPrefs.soShopId + ");"
        mWebView.evaluateJavascript(script, null)
    }

    /**
     * ログイン情報をwebViewに渡す（トークン更新後に使用）
     */
    protected fun javascriptWellevexLogin() {
        LogUtil.d("javascript:wellevexLogin('client_id', 'client_secret', 'access_token');")
        // Passes the two string resources and the stored access token to the page as three quoted
        // arguments. It is called after refreshTokenSync so that the new token is sent.
        val script = "javascript:wellevexLogin('" + getString(R.string.client_id_value) + "', '" + getString(R.string.client_secret_value) + "', '" + kuraPrefs.accessToken + "');"
        mWebView.evaluateJavascript(script, null)
    }

    /**
     * 表示中のページが画面URLと同じオリジンかを判定
     *
     * @param pageUrl 表示中のページのURL
     * @return 同じオリジン：true
     */
    protected fun isArgUrlOrigin(pageUrl: String?): Boolean {
        val base = url?.let { Uri.parse(it) } ?: return false
        val page = pageUrl?.let { Uri.parse(it) } ?: return false
        return base.scheme != null && base.scheme.equals(page.scheme, ignoreCase = true)
                && base.host != null && base.host.equals(page.host, ignoreCase = true)
                && base.port == page.port
    }

    /**
     * 音声認識結果をwebViewに返す
     */
    private fun javascriptVoiceSearch(voiceResult: String?) {
        LogUtil.d("javascript:voiceSearch('voiceResult');")
        // JavaScript の文字列リテラルとして安全に埋め込む
        val escapedResult = voiceResult?.replace("\\", "\\\\")?.replace("'", "\\'")
        val script = "javascript:voiceSearch('$escapedResult');"
        mWebView.evaluateJavascript(script, null)
    }

    /**
     * 予約情報をwebViewに渡す（未設定の値は null）
     */
    private fun javascriptCheckReservationStatus() {
        LogUtil.d("javascript:checkReservationStatus('name', registerNo, numberOfPersons, 'displayTime');")
        // -1 means unset. A registNo of 12 is sent as '12', while -1 becomes null, which the
        // concatenation renders as 'null'.
        val registNo = if (kuraPrefs.registNo != -1) kuraPrefs.registNo.toString() else null
        val numberOfPersons = if (kuraPrefs.numberOfPersons != -1) kuraPrefs.numberOfPersons.toString() else null
        // The name is escaped the same way as voice results, so quotes in it cannot end the
        // JavaScript string early.
        val escapedName = kuraPrefs.name?.replace("\\", "\\\\")?.replace("'", "\\'")
        val script = "javascript:checkReservationStatus('" + escapedName + "', '" + registNo + "', '" + numberOfPersons + "', '" + kuraPrefs.displayTime + "');"
        mWebView.evaluateJavascript(script, null)
    }

    /**
     * The back key is consumed here with only a log entry; no navigation takes place.
     */
    override fun onBackPressed() {
        LogUtil.d("WebViewNoContentsFragment でバックキー操作をキャッチ")
    }

    /**
     * 音声入力許可をチェック
     */
    private fun checkAudioPermission() {
        // There are three cases. If permission is granted, listening starts. If it was refused
        // earlier and a rationale should be shown, a dialog offers the settings screen. Otherwise
        // the system permission request is made with request code 1.
        if (ContextCompat.checkSelfPermission(mActivity!!, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity!!, Manifest.permission.RECORD_AUDIO)) { // 認めない場合
                mDialogHelper.buildAlertDialog(getString(R.string.dialogMicPermissionDeniedTitle),
                    getString(R.string.dialogMicPermissionDeniedBody),
                    getString(R.string.dialogMicPermissionDeniedPositive),
                    null, getString(R.string.dialogMicPermissionDeniedNegative))
                // The dialog's button clicks come back to onDialogClick with this tag.
                mDialogHelper.showAlertDialog(this, OPEN_SETTINGS_FOR_MIC_PERMISSIONS_TAG)
            } else { // 選択していない時
                ActivityCompat.requestPermissions(mActivity!!, arrayOf(Manifest.permission.RECORD_AUDIO), 1)
            }
        } else {
            startVoiceInput()
        }
    }

    /**
     * ErrorのAlertDialogを表示
     *
     * @param errorTitle   エラータイトル
     * @param errorMessage エラーメッセージ
     */
    private fun showUrlErrorDialog(errorTitle: String, errorMessage: String) {
        // The isAdded check avoids building the dialog while the fragment is detached, since
        // resources and the dialog both need a host.
        if (isAdded) {
            // ダイアログを表示
            mDialogHelper.buildAlertDialog(errorTitle, errorMessage, resources.getString(R.string.dialogWebViewTakeoutErrorYesMessage), null, null)
            mDialogHelper.showAlertDialog(this, TAKEOUT_URL_ERROR_DIALOG_TAG)
        }
    }

    /**
     * 音声認識開始
     */
    private fun startVoiceInput() {
        // onResults and onError call this method again to keep listening, so the previous
        // recognizer is destroyed before a new one is created.
        if (mRecognizer != null) mRecognizer!!.destroy()
        // 音声認識の Intent インスタンス
        intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent!!.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, mActivity!!.packageName)
        // Requests Japanese recognition, i.e. the locale string "ja_JP".
        intent!!.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.JAPAN.toString())
        // 音声認識のインスタンス
        mRecognizer = SpeechRecognizer.createSpeechRecognizer(mActivity)
        // The listener is attached before startListening so that the first callbacks are not lost.
        if (mRecognizer != null) mRecognizer!!.setRecognitionListener(recognitionListener)
        // 音声認識開始
        mRecognizer?.startListening(intent)
    }

    /**
     * 停止、破棄
     */
    private fun stopVoiceInput() {
        if (mRecognizer != null) {
            // Cancels first so that pending recognition stops before the instance is released; the
            // mRecognizer reference itself is kept.
            mRecognizer!!.cancel()
            LogUtil.d("停止しました")
            mRecognizer!!.destroy()
            LogUtil.d("破棄しました")
        }
    }

    // 音声認識のリスナー
    private val recognitionListener: RecognitionListener = object : RecognitionListener {
        override fun onReadyForSpeech(bundle: Bundle) {
            LogUtil.d("準備完了")
        }

        override fun onBeginningOfSpeech() {
            LogUtil.d("ユーザーが話し始めました")
        }

        // Audio level updates are ignored.
        override fun onRmsChanged(v: Float) {}
        override fun onBufferReceived(bytes: ByteArray) {
            LogUtil.d("多くの音を受信")
        }

        override fun onEndOfSpeech() {
            LogUtil.d("ユーザーが話し終わりました")
        }

        // Every error is only logged and then recognition restarts. This includes missing audio
        // permission, so listening repeats until stopVoiceInput runs.
        override fun onError(i: Int) {
            if (i == SpeechRecognizer.ERROR_NETWORK_TIMEOUT) {
                LogUtil.d("ネットワークタイムアウトエラー")
            } else if (i == SpeechRecognizer.ERROR_NETWORK) {
                LogUtil.d("その他のネットワークエラー")
            } else if (i == SpeechRecognizer.ERROR_AUDIO) {
                LogUtil.d("Audio エラー")
            } else if (i == SpeechRecognizer.ERROR_SERVER) {
                LogUtil.d("サーバーエラー")
            } else if (i == SpeechRecognizer.ERROR_CLIENT) {
                LogUtil.d("クライアントエラー")
            } else if (i == SpeechRecognizer.ERROR_SPEECH_TIMEOUT) {
                LogUtil.d("何も聞こえてないエラー")
            } else if (i == SpeechRecognizer.ERROR_NO_MATCH) {
                LogUtil.d("一致する認識結果はありませんエラー")
            } else if (i == SpeechRecognizer.ERROR_RECOGNIZER_BUSY) {
                LogUtil.d("RecognitionServiceが忙しいエラー")
            } else if (i == SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS) {
                LogUtil.d("RECORD AUDIOがないエラー")
            } else {
                LogUtil.d("その他エラー")
            }
            // 再度、音声認識イニシャライズして開始する
            startVoiceInput()
        }

        override fun onResults(bundle: Bundle) {
            // Copies the results list into an array. A missing or empty list gives a zero-length
            // array, and no search is sent. The first entry is taken as the result.
            val strlist = bundle.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
            val voiceResults = arrayOfNulls<String>(strlist?.size ?: 0)
            strlist?.toArray(voiceResults)
            if (voiceResults.isNotEmpty()) {
                LogUtil.d("認識結果: " + voiceResults[0])

                // 画面に表示をする
                javascriptVoiceSearch(voiceResults[0])
            }

            // 再度、音声認識イニシャライズして開始する
            startVoiceInput()
        }

        // Partial results and other events are ignored; only final results reach the page.
        override fun onPartialResults(bundle: Bundle) {}
        override fun onEvent(i: Int, bundle: Bundle) {}
    }

    /**
     * ダイアログのボタン押下時
     */
    override fun onDialogClick(which: Int, dialogName: String?) {
        // Only the positive button on the mic dialog opens settings; the negative button just
        // closes it.
        if (OPEN_SETTINGS_FOR_MIC_PERMISSIONS_TAG == dialogName && which == DialogInterface.BUTTON_POSITIVE) {
            openSettings()
        }
        // Any button on the URL-error dialog closes this fragment and also pops the back stack
        // once.
        if (dialogName == TAKEOUT_URL_ERROR_DIALOG_TAG) {
            closeWebViewFragment()
            mFragmentManager!!.popBackStack()
        }
    }

    private fun openSettings() {
        // Builds a package:<app package> URI so that the settings screen opens on this app's
        // details page.
        val packageUri = "package:" + mActivity!!.packageName
        startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse(packageUri)))
    }

    /**
     * WebViewClient設定
     */
    open fun setWebViewClient() {
        // Handles page completion and in-page links; setWebViewClient is open, so a subclass can
        // replace this client.
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(webView: WebView, url: String) {
                LogUtil.d("onPageFinished")
                // 座席タイプ：isCheckedInSeat、取込タイプ：isCheckedInPreorder (BooleanのDefault値：false)
                if (isSeatTypeOrder && !kuraPrefs.isCheckedInSeat) {
                    kuraPrefs.isCheckedInSeat = true
                } else if (!isSeatTypeOrder && !kuraPrefs.isCheckedInPreorder) {
                    kuraPrefs.isCheckedInPreorder = true
                }
                // The start scripts run only on pages with the argument URL's origin, so the auth
                // token is passed only to that origin.
                if (!isArgUrlOrigin(url)) {
                    return
                }
                // The seat type calls start with the token only; the preorder type also passes
                // soShopId.
                if (isSeatTypeOrder) {
                    // メニューウェブ画面（テーブル席種）
                    javascriptStart()
                } else {
                    // メニューウェブ画面（取込席種）
                    javascriptStartWithSoShopId()
                }
            }

            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // http and https links load in the WebView as usual. Any other scheme is an app
                // command: commands are matched by substring in this order, the first match wins,
                // and an unmatched command is consumed without effect.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    return false
                } else {
                    if (url.contains("app/open/smartphone_order_qrcode_reader")) {
                        // The cast throws if the host activity is not MainActivity.
                        val mainActivity = activity as MainActivity
                        mainActivity.openSmartphoneOrderAgreementDialog(null, null);
                    } else if (url.contains("app/close/smartphone_order_webview")) {
                        KuraGAHelper.sendGAEvent(activity, "view_close_so")
                        mUserHelper.clearSmartphoneOrderCache()
                        closeWebViewFragment()
                    } else if (url.contains("app/open/refresh_token")) {
                        // The token is refreshed synchronously so that the login script below
                        // reads the new access token, and only for a page on the argument origin.
                        mTokenHelper.refreshTokenSync(false)
                        if (isArgUrlOrigin(view.url)) {
                            javascriptWellevexLogin()
                        }
                    } else if (url.contains("app/open/start_voice_input")) {
                        // Voice input starts only when permission is granted; otherwise the
                        // rationale dialog or the permission request appears.
                        checkAudioPermission()
                    } else if (url.contains("app/open/stop_voice_input")) {
                        stopVoiceInput()
                    } else if (url.contains("app/open/get_reservation_info")) {
                        if (isArgUrlOrigin(view.url)) {
                            javascriptCheckReservationStatus()
                        }
                    } else if (url.contains("app/open/search_shop")) {
                        // Tab 1 is used for shop search and tab 0 for home; this fragment is then
                        // removed.
                        val mainActivity = mActivity as MainActivity
                        mainActivity.gotoTab(1)
                        closeWebViewFragment()
                    } else if (url.contains("app/open/home")) {
                        val mainActivity = mActivity as MainActivity
                        mainActivity.gotoTab(0)
                        closeWebViewFragment()
                    } else if (url.contains("app/open/shop_location")) {
                        // For example, a link containing shop_location?shop_code=123 gives "123";
                        // if the parameter is missing, null is passed on.
                        val uri = Uri.parse(url)
                        val shopCode: String? = uri.getQueryParameter("shop_code")
                        openShopMap(shopCode);
                        // The map is added first, then this fragment is removed in a separate
                        // transaction.
                        closeWebViewFragment()
                    } else if (url.contains("app/open/shop_detail")) {
                        val uri = Uri.parse(url)
                        val shopCode: String? = uri.getQueryParameter("shop_code")
                        gotoShopDetail(shopCode);
                        closeWebViewFragment()
                    } else if (url.contains("app/open/kura_allergen")) {
                            // The allergen page opens in a new WebViewFragment above this one, and
                            // this fragment stays in place.
                            webViewOpen(getString(R.string.takeout_allergen_url))
                    }
                    return true
                }
            }
        }
    }

    companion object {
        /**
         * 画面URL
         */
        const val ARG_URL = "arg_url"

        /**
         * 座席タイプかの判定　true：座席タイプ/ false : 取込タイプ
         */
        const val ARG_IS_SEAT_TYPE_ORDER = "arg_is_seat_type_order"

        // Tag for dialog
        private const val OPEN_SETTINGS_FOR_MIC_PERMISSIONS_TAG = "openSettingsForMicPermissions"
        private const val TAKEOUT_URL_ERROR_DIALOG_TAG = "TakeoutUrlErrorDialog"
        /**
         * A single flag shared by all instances. It is written by initializeAttributes and
         * setSeatTypeOrder and read by the WebViewClient and the GA event choice.
         */
        private var isSeatTypeOrder = false
        /**
         * The preferences are fetched once, when the companion is first initialized, and reused by
         * every instance.
         */
        private val kuraPrefs: KuraPreference = SharedPrefsProvider.getKuraPreference()
        /**
         * Assigned in initializeAttributes; reading it before any instance has been initialized
         * throws.
         */
        lateinit var mTokenHelper: KuraTokenHelper

        /**
         * 座席のタイプかを取得 true：座席タイプ/ false : 取込タイプ
         *
         * @return 座席タイプかの判定値
         */
        fun isSeatTypeOrder(): Boolean {
            return isSeatTypeOrder
        }

        /**
         * 座席のタイプかを設定 true：座席タイプ/ false : 取込タイプ
         *
         * @param seatTypeOrder 座席のタイプの判定値
         */
        fun setSeatTypeOrder(seatTypeOrder: Boolean) {
            isSeatTypeOrder = seatTypeOrder
        }

        /**
         * Stores both values as arguments so that they survive recreation of the fragment.
         * initializeAttributes copies the flag into the shared companion field.
         */
        fun newInstance(isSeatTypeOrder: Boolean, url: String?): WebViewNoContentsFragment {
            val fragment = WebViewNoContentsFragment()
            val bundle = Bundle()
            bundle.putBoolean(ARG_IS_SEAT_TYPE_ORDER, isSeatTypeOrder)
            bundle.putString(ARG_URL, url)
            fragment.arguments = bundle
            return fragment
        }
    }
}
