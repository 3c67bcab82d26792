/*
 * Shows one web page in a WebView under a title header with a close button, using the URL, title
 * and notify flag that newInstance stores in the fragment arguments. Taps on links inside the page
 * are caught in shouldOverrideUrlLoading and sent to a phone dialog, a mail app, other fragments,
 * an external viewer or dropped, so the WebView itself never follows a link. When the notify flag
 * is set, the end of each page load is passed to the listener given through
 * setOnWebViewLoadListener, which onDetach clears. Each time the view is created, an analytics
 * event named after the shown page is sent.
 */
package jp.co.garnetia.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import jp.co.garnetia.R
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.KuraGAHelper
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.LogUtil
import java.util.HashMap

// WebView閉じるボタン有のフラグメント
class WebViewExistBtnCloseFragment : Fragment() {

    // ビュー
    private lateinit var mWebView: WebView

    // WebView読込完了リスナー
    private var listener: OnWebViewLoadListener? = null

    companion object {
        private const val ARG_WEB_VIEW_URL = "arg_web_view_url"
        private const val ARG_WEB_VIEW_TITLE = "arg_web_view_title"
        private const val ARG_NOTIFY_ON_FINISH = "arg_notify_on_finish"

        // 引数付き生成メソッド
        fun newInstance (webViewUrl: String, webViewTitle: String, notifyOnFinish: Boolean): WebViewExistBtnCloseFragment {
            // Values go into the arguments Bundle rather than into fields, so the getters below
            // can still read them after the system rebuilds the fragment.
            val webViewFragment = WebViewExistBtnCloseFragment()

            val args = Bundle().apply {
                putString(ARG_WEB_VIEW_URL, webViewUrl)
                putString(ARG_WEB_VIEW_TITLE, webViewTitle)
                putBoolean(ARG_NOTIFY_ON_FINISH, notifyOnFinish)
            }

            webViewFragment.arguments = args

            return webViewFragment
        }
    }

    // WebViewのロードが終了したことを通知する。
    interface OnWebViewLoadListener {
        fun onWebViewPageFinished()
    }

    private fun getWebViewUrl(): String? {
        return arguments?.getString(ARG_WEB_VIEW_URL)
    }

    private fun getWebViewTitle(): String? {
        return arguments?.getString(ARG_WEB_VIEW_TITLE)
    }

    private fun getNotifyOnFinish(): Boolean {
        // Gives false both when there are no arguments and when the key is missing, so
        // page-finished events are only passed on when newInstance asked for them.
        return arguments?.getBoolean(ARG_NOTIFY_ON_FINISH) ?: false
    }

    fun setOnWebViewLoadListener(listener: OnWebViewLoadListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // フラグメントレイアウトへの割り振り
        val webViewLayoutView = inflater.inflate(R.layout.fragment_webview_exist_btn_close, container, false)

        // 閉じるボタンがクリックされた場合
        webViewLayoutView.findViewById<ImageView>(R.id.close_modal_fragment).setOnClickListener {   // クリック
            // The four animations are, in order, enter, exit, pop enter and pop exit; the slide
            // down is what the user sees when the modal is removed.
            val fragmentManager = requireActivity().supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()

            fragmentTransaction.setCustomAnimations(R.anim.modal_slide_up, R.anim.modal_slide_down, R.anim.modal_slide_up, R.anim.modal_slide_down)

            // The removal is not added to the back stack, so Back cannot bring the closed modal
            // back.
            fragmentTransaction
                    .remove(this)
                    .commit()
        }

        // ヘッダータイトルを表示させる
        val tvTitle = webViewLayoutView.findViewById<TextView>(R.id.tv_ttl_wv)
        // A missing title argument leaves the header empty.
        tvTitle.text = getWebViewTitle()

        //WebViewの取得
        mWebView = webViewLayoutView.findViewById(R.id.wv_no_footer)

        //WebViewClientを指定
        mWebView.webViewClient = object : WebViewClient() {

            // ロード完了した際
            override fun onPageFinished(view: WebView, url: String) {
                LogUtil.d("onPageFinished")

                // 親ActivityやFragmentに通知する。
                if (getNotifyOnFinish()) {
                    // Runs after every finished page load, not only the first, and does nothing if
                    // no listener is set or it was cleared in onDetach.
                    listener?.onWebViewPageFinished()
                }

            }

            /**
             * リンククリック時に呼び出される処理。
             * trueの場合は、WebViewでURLを開かない。
             * lint用でDeprecatedアノテーションを付与。
             *
             * @param view Webページ
             * @param url リンク先URL
             */
            @Deprecated("Deprecated in Java")
            @Suppress("DEPRECATION")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // A tel link opens TelDialogFragment with the whole URL and is not loaded in the
                // WebView.
                if (url.startsWith("tel:")) {
                    val dialog = TelDialogFragment.newInstance(url)
                    val fragmentManager = fragmentManager!!
                    dialog.show(fragmentManager, "tel_dialog")
                    return true
                } else if (url.startsWith("mailto:")) {
                    // ACTION_SENDTO with the mailto URI hands the address to a mail app; if none
                    // is installed the tap is only logged.
                    val intent = Intent(Intent.ACTION_SENDTO, Uri.parse(url))
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        LogUtil.d("no activity for mailto")
                    }
                    return true
				// アプリ内ページ開く
                } else if (url.startsWith(getString(R.string.schema_kuraapp_open))) {
					// Each known in-app scheme maps to a fixed page URL; no match gives an empty
					// string, and the privacy page is opened below instead.
					val reportURL = when (url) {
						getString(R.string.schema_kuraapp_open_adobe) -> {
                            // The adobe scheme leaves the app through a plain ACTION_VIEW and
                            // returns at once, without going through reportURL.
                            val uri = Uri.parse(getString(R.string.url_kuraapp_open_adobe))
                            val intent = Intent(Intent.ACTION_VIEW, uri)
                            startActivity(intent)
                            return true
                        }
						getString(R.string.schema_kuraapp_open_company_and_optout) -> {
	                        getString(R.string.url_kuraapp_open_company_and_optout)
                        }
						getString(R.string.schema_privacy_publication) -> {
	                        getString(R.string.url_privacy_publication)
                        }
	                    getString(R.string.schema_kuraapp_open_contact) -> {
		                    getString(R.string.url_kuraapp_open_contact)
	                    }
						getString(R.string.schema_kura_privacy) -> {
	                        getString(R.string.url_kura_privacy)
                        }
						getString(R.string.schema_kuraapp_open_privacy) -> {
	                        getString(R.string.url_kuraapp_open_privacy)
                        }
						else -> {
	                        ""
                        }
                    }
	                // Mapped pages open through the one-argument webViewOpen, which checks the
	                // network and stacks a WebViewFragment on top.
	                if (reportURL.isNotEmpty()) {
		                webViewOpen(reportURL)
		                return true
	                }
	                // Unmatched in-app schemes fall back to the privacy page with its title, shown
	                // in the sub contents container.
	                webViewOpen(getString(R.string.url_privacy), getString(R.string.ttl_privacy))
	                return true
                } else if (getSuffix(url) == "pdf") {
                    var mimeType : String? = null
                    val extension = MimeTypeMap.getFileExtensionFromUrl(url)
                    if (extension != null) {
                        // mimeType stays null when no extension is found or the extension is
                        // unknown; the intent then has data but no type.
                        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                    }
                    val intent = Intent(Intent.ACTION_VIEW)
                    val uri = Uri.parse(url)
                    intent.setDataAndType(uri, mimeType)

                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        try {
                            // Setting data again clears the intent's type, so the second try lets
                            // any app that takes the bare URI handle it.
                            intent.data = uri
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            //ACTION_VIEWに対応するアプリがない場合はログ出力
                            LogUtil.d("mime type " + mimeType + "\u306b\u5bfe\u5fdc\u3059\u308b\u30a2\u30d7\u30ea\u304c\u3042\u308a\u307e\u305b\u3093")
                        }
                    }
                }
                // Every URL that reaches this point, the pdf links included, returns true, so the
                // WebView loads no link by itself.
                return true
            }
        }

        // 初期設定(ユーザーエージェント設定)
        val defaultUserAgentString = mWebView.settings.userAgentString
        // The app's own agent string goes after the default one, split by a space, so the server
        // gets both.
        val kuraUserAgent = CommonUtil.getKuraUserAgent(activity)
        mWebView.settings.userAgentString = "$defaultUserAgentString $kuraUserAgent"

        // JSを有効にする
        mWebView.settings.javaScriptEnabled = true
        // A wide view port together with overview mode zooms out so the page fits the width of the
        // WebView.
        mWebView.settings.useWideViewPort = true
        // WebView内に表示されるページの大きさに合わせて、WebViewの大きさを変更
        mWebView.settings.loadWithOverviewMode = true
        // キャッシュ設定
        // Pages are always fetched from the network, never from the cache.
        mWebView.settings.cacheMode = WebSettings.LOAD_NO_CACHE

        // 利用規約以外
        if (getWebViewUrl() != getString(R.string.smartphone_order_terms_of_use) &&
            getWebViewUrl() != getString(R.string.delivery_order_terms_of_use)) {
            // A null URL argument also ends up here, and then nothing is loaded.
            getWebViewUrl()?.let { mWebView.loadUrl(it) }
        }
        // スマホ注文・デリバリー利用規約
        else {
            // 共通ヘッダーセット
            val additionalHttpHeaders: MutableMap<String, String> = HashMap()
            // The two terms of use pages get the app's agent string alone as an extra User-Agent
            // header on the first request.
            additionalHttpHeaders["User-Agent"] = kuraUserAgent
            // The else branch runs only when the URL equals one of two string resources, so it is
            // never null here.
            mWebView.loadUrl(getWebViewUrl()!!, additionalHttpHeaders)
        }

        // GA用
        // プライバシーポリシー
        val gaEvent = when (getWebViewUrl()) {
            // The event name follows the loaded URL; any URL not in this list is sent as "None".
            getString(R.string.url_privacy) -> {
                "view_open_privacypolicy"
            }
            // 利用規約
            getString(R.string.url_terms) -> {
                "view_open_termsofuse"
            }
            // オンラインストア
            getString(R.string.smartphone_order_terms_of_use) -> {
                "view_open_so_termofuse"
            }
            // デリバリー
            getString(R.string.delivery_order_terms_of_use) -> {
                "view_open_delivery_termsofuse"
            }
            // eパーク利用規約
            getString(R.string.url_rule) -> {
                "view_open_eparktermsofuse"
            }
            // None
            else -> {
                "None"
            }
        }
        // Sent on every onCreateView, so creating the view again, for example when coming back
        // from the back stack, sends the event again.
        KuraGAHelper.sendGAEvent(activity, gaEvent)

        return webViewLayoutView
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the listener stops page-finished callbacks from reaching a host the fragment is
        // no longer attached to.
        listener = null
    }

    /**
     * WebViewを開く
     *
     * @param url 開くURL
     */
    private fun webViewOpen(url: String) {
        val address = url
        // Only URLs that contain "https" are checked; for those, with no connection, an error
        // dialog is shown and no fragment is opened.
        if (url.contains("https")) {
            if (!CommonUtil.isConnected(activity)) {
                val dialogHelper = DialogHelper_.getInstance_(activity, this)
                dialogHelper.buildAlertDialog(getString(R.string.dialogNetworkErrorTitle),
                        getString(R.string.dialogNetworkErrorBody), null, null,
                        getString(R.string.dialogNetworkErrorNegative))
                dialogHelper.showAlertDialog(null, "networkErrorDialog")
                return
            }
        }
        // フラグメント準備
        val transaction: FragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
        // WebFragmentの生成
        val wvFragment = WebViewFragment.newInstance(address)
        // フラグメントを@+id/over_viewのviewに追加
        transaction.add(R.id.over_view, wvFragment)
        // バックスタックにフラグメントを追加(戻った際に残るようにする)
        transaction.addToBackStack(null)

        // 生成
        transaction.commit()
    }

    /**
     * WebViewを開く
     *
     * @param url 開くURL
     * @param title WebViewのタイトル
     */
    private fun webViewOpen(url: String, title: String) {
        // フラグメント準備
        val transaction: FragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
        // WebFragmentの生成
        val wvFragment = WebViewNoFooterFragment.newInstance(url, title)
        // フラグメントを@+id/sub_contents_containerのviewに置き換え
        transaction.replace(R.id.sub_contents_container, wvFragment)
        // バックスタックにフラグメントを追加(戻った際に残るようにする)
        transaction.addToBackStack(null)
        // 生成
        transaction.commit()
    }

    /**
     * 拡張子を返すメソッド
     *
     * @param filePath ファイルパス
     * @return 拡張子
     */
    fun getSuffix(filePath: String?): String {
        // Null input or a path with no dot gives an empty string; "a/b.pdf" gives "pdf", and the
        // result keeps the case it had.
        if (filePath != null) {
            val point = filePath.lastIndexOf(".")
            if (point != -1) {
                return filePath.substring(point + 1)
            }
        }
        return ""
    }
}
