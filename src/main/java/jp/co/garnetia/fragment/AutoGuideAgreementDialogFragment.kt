/*
 * Shows a terms page in a WebView and keeps the agree button disabled until the page's script
 * calls AndroidInterface.btnEnabled, which posts to the main thread to enable it. onViewCreated
 * sizes the WebView wrapper, installs a client that turns app-schema links into privacy pages
 * opened over R.id.over_view, and then loads the terms URL. Tapping agree copies the stored
 * agreement version to the local slot, sends it to the consent API, clears the API and main
 * versions and leaves the screen. If the request fails, the callback writes back all three earlier
 * values. Every instance shares the one kuraPrefs held in the companion.
 */
package jp.co.garnetia.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import jp.co.garnetia.R
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.model.api.ConsentResponse
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.LogUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AutoGuideAgreementDialogFragment : Fragment() {
    companion object {
        private const val CONTENT_HEIGHT_RATIO = 0.45f

        /**
         * Fetched once when the companion is first initialized and shared by every instance; all
         * version reads and writes in this class go through it.
         */
        val kuraPrefs: KuraPreference = SharedPrefsProvider.getKuraPreference()
    }

    // Helpers
    private lateinit var mApiHelper: KuraApiHelper

    // UI Components
    private lateinit var mWebView: WebView
    /**
     * Starts disabled in initializeAttributes, and only btnEnabled turns it on.
     */
    private lateinit var btnAgree: ImageView
    private lateinit var lnWrapWebview: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_auto_guide_agreement_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeAttributes(view)

        setWebViewLayoutParam()

        // WebViewClientクラスにてWebView内でのイベント発生を拾う
        mWebView.webViewClient = object : WebViewClient() {
            // Always returns true, so the WebView never follows a link itself; only the three
            // app-schema URLs below open anything, and any other URL is dropped.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // アプリ独自スキーマが指定された場合
                if (request.url.toString().startsWith(getString(R.string.schema_kuraapp_open))) {
                    when (request.url.toString()) {
                        getString(R.string.schema_epg_privacy) -> {
                            webViewOpen(getString(R.string.url_epg_privacy), null)
                        }
                        getString(R.string.schema_app_privacy) -> {
                            // Only this case passes a title, which makes webViewOpen stack a page
                            // with a close button instead of replacing the overlay.
                            webViewOpen(getString(R.string.url_privacy), getString(R.string.ttl_privacy))
                        }
                        getString(R.string.schema_kura_privacy) -> {
                            webViewOpen(getString(R.string.url_kura_privacy), null)
                        }
                    }
                }
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                Log.d("onPageFinished", "ページの読み込み完了")

                // Both scripts run after each finished load and remove the page background and
                // hide its .page-footer element.
                view?.evaluateJavascript(
                    "document.body.style.background = 'none';",
                    null
                )

                view?.evaluateJavascript(
                    "document.querySelector('.page-footer').style.display = 'none';",
                    null
                )
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // エラーログを出力
                Log.e("WebView", "Error loading resource: ${error?.description}")
            }
        }

        // Jsからの呼び出し用インターフェースを設定
        mWebView.addJavascriptInterface(WebAppInterface(this), "AndroidInterface")

        // WebViewの設定変更
        val webSettings: WebSettings = mWebView.settings
        // Appends the app's agent string to the default one rather than replacing it.
        webSettings.userAgentString += " ${CommonUtil.getKuraUserAgent(activity)}"
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.domStorageEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.allowFileAccess = true

        mWebView.scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
        mWebView.isScrollbarFadingEnabled = true

        val today = System.currentTimeMillis()
        // The t parameter carries the current time in milliseconds, so each load requests a
        // distinct URL, alongside LOAD_NO_CACHE above.
        mWebView.loadUrl(getString(R.string.url_terms) + "?t=$today")
    }

    /**
     * xmlの各属性をfragment内の変数の属性と紐づける
     */
    private fun initializeAttributes(view: View) {
        // ApiHelper
        this.mApiHelper = KuraApiHelper_.getInstance_(activity, this)

        // UI Components
        mWebView = view.findViewById(R.id.privacy_policy_web_view)
        btnAgree = view.findViewById(R.id.btn_auto_guide_agreement)
        lnWrapWebview = view.findViewById(R.id.ln_wrap_webview)

        btnAgree.let {
            // 同意ボタンを無効化する
            it.isEnabled = false

            // クリックリスナーを設定
            it.setOnClickListener {
                // Order matters: agreeAutoGuide reads autoGuideAgreementVersion for the request
                // before clearAutoGuideAgreementVersion clears it, and the API callback arrives
                // later, possibly after this screen has been left.
                agreeAutoGuide()
                // 自動案内バージョンをクリアする
                clearAutoGuideAgreementVersion()
                activity?.onBackPressed()
            }
        }

        // スクロール中に親ビューがタッチイベントを横取りしないようにする
        lnWrapWebview.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_MOVE) {
                // Keeps ancestors from taking over move gestures; returning false still lets the
                // touch go on to normal handling.
                v.parent.requestDisallowInterceptTouchEvent(true)
            }
            return@setOnTouchListener false
        }
    }

    // 自動案内の同意バージョンをクリアする
    private fun clearAutoGuideAgreementVersion() {
        kuraPrefs.apiAutoGuideAgreementVersion = ""
        kuraPrefs.autoGuideAgreementVersion = ""
    }

    // 自動案内の同意ボタン
    private fun agreeAutoGuide() {
        // All three stored versions are captured before any write, so restoreVersions can undo
        // both the local copy made here and the clearing done later by the click handler.
        val prevLocalVersion = kuraPrefs.localAutoGuideAgreementVersion
        val prevApiVersion = kuraPrefs.apiAutoGuideAgreementVersion
        val prevVersion = kuraPrefs.autoGuideAgreementVersion
        fun restoreVersions() {
            kuraPrefs.localAutoGuideAgreementVersion = prevLocalVersion
            kuraPrefs.apiAutoGuideAgreementVersion = prevApiVersion
            kuraPrefs.autoGuideAgreementVersion = prevVersion
        }
        kuraPrefs.localAutoGuideAgreementVersion = kuraPrefs.autoGuideAgreementVersion

        // The request carries autoGuideAgreementVersion as it is at this moment; enqueue sends it
        // asynchronously, so this method returns before any result.
        val response = mApiHelper.getCustomerConsentCreate(kuraPrefs.autoGuideAgreementVersion)

        response.enqueue(object : Callback<ConsentResponse> {
            override fun onResponse(
                call: Call<ConsentResponse>,
                response: Response<ConsentResponse>
            ) {
                // A failed response restores the local and cleared versions; an empty body is
                // only logged.
                if (response.isSuccessful) {
                    // A successful call with a null body changes nothing and logs nothing.
                    if (response.body() != null) {
                        val consentData = response.body()!!.consent
                        LogUtil.d("規約同意登録API成功_規約バージョン : ${consentData?.terms_version}")
                    }
                } else {
                    restoreVersions()
                }
            }

            // A network or processing failure takes the same rollback as a non-successful
            // response.
            override fun onFailure(call: Call<ConsentResponse>, t: Throwable) {
                LogUtil.i(t.toString())
                restoreVersions()
            }
        })
    }

    private fun webViewOpen(url: String, title: String?) {
        // httpsがURLに含まれている && ネットワーク接続がない場合
        if (url.contains("https") && !CommonUtil.isConnected(activity)) {
            val dialogHelper = DialogHelper_.getInstance_(context, this)

            dialogHelper.buildAlertDialog(
                getString(R.string.dialogNetworkErrorTitle),
                getString(R.string.dialogNetworkErrorBody),
                null,
                null,
                getString(R.string.dialogNetworkErrorNegative)
            )
            dialogHelper.showAlertDialog(null, "networkErrorDialog")
            return
        }

        val fm = requireActivity().supportFragmentManager
        val ft = fm.beginTransaction()

        // With a title, the new page is added on top of what is in over_view; without one, it
        // replaces it. Either way the transaction goes on the back stack, so back returns here.
        if (title != null) {
            ft.add(R.id.over_view, WebViewExistBtnCloseFragment.newInstance(url, title, false))
        } else {
            ft.replace(R.id.over_view, WebViewFragment.newInstance(url))
        }

        ft.addToBackStack(null)
        ft.commit()
    }

    /**
     * WebViewのレイアウトパラメータをセットする
     */
    private fun setWebViewLayoutParam() {
        // Posted so the sizing runs after the view is attached rather than during onViewCreated.
        lnWrapWebview.post {
            // Height is 45% of the screen height; for example, 2000 px gives 900 px.
            val editParam = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (CommonUtil.getHeightScreen(activity) * CONTENT_HEIGHT_RATIO).toInt()
            )

            // ここでdpをピクセルに変換
            val marginLeftDp = 40 // 左マージン40dp
            val marginRightDp = 40 // 右マージン40dp
            val marginTopDp = 5 // 上マージン5dp
            // At density 3.0 the 40 dp side margins become 120 px and the 5 dp top margin becomes
            // 15 px; toInt drops any fraction.
            val marginLeftPx = (marginLeftDp * resources.displayMetrics.density).toInt()
            val marginRightPx = (marginRightDp * resources.displayMetrics.density).toInt()
            val marginTopPx = (marginTopDp * resources.displayMetrics.density).toInt()
            // ここで設定
            editParam.setMargins(marginLeftPx, marginTopPx, marginRightPx, 0)

            lnWrapWebview.layoutParams = editParam

            // ここでdpをピクセルに変換
            val paddingDp = 7
            // At density 3.0, 7 dp becomes 21 px on each side.
            val paddingPx = (paddingDp * resources.displayMetrics.density).toInt()
            lnWrapWebview.setPadding(paddingPx, paddingPx, paddingPx, paddingPx)
            lnWrapWebview.isVerticalScrollBarEnabled = true
            lnWrapWebview.isHorizontalScrollBarEnabled = false
            lnWrapWebview.isScrollbarFadingEnabled = false
        }


    }

    /**
     * Touches views, so it must run on the main thread; WebAppInterface posts here for that
     * reason.
     */
    fun btnEnabled() {
        btnAgree.isEnabled = true
        btnAgree.setImageResource(R.drawable.btn_agreement)
    }


    /**
     * Exposed to page scripts as AndroidInterface; it keeps a reference to the fragment for as
     * long as the WebView holds this object.
     */
    class WebAppInterface (private val context: AutoGuideAgreementDialogFragment) {
        @JavascriptInterface
        fun btnEnabled() {
            try {
                Log.d("AndroidInterface", "btnEnabled() called")
                // JavaScript bridge calls arrive off the main thread, so the UI change is handed
                // to the main looper.
                val mainHandler = Handler(Looper.getMainLooper())
                mainHandler.post {
                    context.btnEnabled()
                }
            } catch (e: Exception) {
                Log.e("AndroidInterface", "メソッド呼び出しでエラーが発生", e)
            }
        }
    }
}
