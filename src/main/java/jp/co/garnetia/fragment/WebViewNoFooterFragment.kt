/*
 * Shows a titled web page in a WebView, taking its URL and title from the fragment arguments set
 * by newInstance. Once the view exists, onViewCreated binds the views, installs a link handler,
 * loads the page and reports an analytics label chosen from the same URL. The link handler sends
 * tel links to a dialog and mailto and PDF links to other apps. Links with the app's own scheme
 * are looked up in a URL table and opened in a new fragment. Every other link is consumed, so the
 * page itself never navigates away.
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
import android.widget.TextView
import androidx.fragment.app.Fragment
import jp.co.garnetia.R
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.KuraGAHelper
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.LogUtil

/**
 * WebViewの表示共通Fragment。フッターなし
 */
class WebViewNoFooterFragment : Fragment() {
    /**
     * Assigned in initializeAttributes; because it is lateinit, any use before onViewCreated
     * throws.
     */
    private lateinit var mWebView: WebView

    /**
     * Read from the arguments on each access rather than cached, so it is null when the fragment
     * was not built through newInstance.
     */
    private val webViewUrl: String?
        get() = arguments?.getString(ARG_WEB_VIEW_URL)

    private val title: String?
        get() = arguments?.getString(ARG_TITLE)

    companion object {
        private const val ARG_WEB_VIEW_URL = "arg_web_view_url"
        private const val ARG_TITLE = "arg_title"

        // Both values may be null: a null title leaves the title view empty, and a null URL loads
        // nothing.
        fun newInstance(webViewUrl: String?, title: String?): WebViewNoFooterFragment {
            val fragment = WebViewNoFooterFragment()
            val bundle = Bundle()
            bundle.putString(ARG_WEB_VIEW_URL, webViewUrl)
            bundle.putString(ARG_TITLE, title)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_webview_no_footer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Binding must run first because setWebViewClient uses mWebView; the analytics label is
        // derived from the same URL argument as the load.
        initializeAttributes(view)
        setWebViewClient()
        sendGAEvent()
    }

    private fun initializeAttributes(view: View) {
        mWebView = view.findViewById(R.id.wv_no_footer)
        val tvTitle = view.findViewById<TextView>(R.id.tv_ttl_wv)
        tvTitle.text = title
    }

    private fun setWebViewClient() {
        // リンク処理
        mWebView.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // TELスキーマはダイヤログ表示へ
                if (url.startsWith("tel:")) {
                    // The full tel: URL is handed to the dialog, and returning true keeps the
                    // WebView from trying to load it.
                    TelDialogFragment.newInstance(url).show(requireFragmentManager(), "tel_dialog")
                    return true
                }
                // Mailtoスキーマはアプリで開く
                if (url.startsWith("mailto:")) {
                    // ACTION_SENDTO with the mailto URI as its data targets mail-handling apps; if
                    // none is installed, the failure is only logged.
                    val intent = Intent(Intent.ACTION_SENDTO).apply { data = Uri.parse(url) }
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        LogUtil.d("no activity for mailto")
                    }
                    return true
                }
                // アプリ内スキーマは、アプリ内のWebViewFragmentでURLを開く
                val schema = getString(R.string.schema_kuraapp_open)
                // Any URL starting with the app scheme prefix is handled here, even when it
                // matches none of the known entries below.
                if (url.startsWith(schema)) {
                    var newUrl: String? = null
                    // Matches the whole URL exactly against each scheme resource; for example, a
                    // link equal to schema_epg_privacy opens url_epg_privacy.
                    when (url) {
                        getString(R.string.schema_kuraapp_open_adobe) -> newUrl = getString(R.string.url_kuraapp_open_adobe)
                        getString(R.string.schema_kuraapp_open_company_and_optout) -> newUrl = getString(R.string.url_kuraapp_open_company_and_optout)
                        getString(R.string.schema_privacy_publication) -> newUrl = getString(R.string.url_privacy_publication)
                        getString(R.string.schema_kuraapp_open_contact) -> newUrl = getString(R.string.url_kuraapp_open_contact)
                        getString(R.string.schema_kura_privacy) -> newUrl = getString(R.string.url_kura_privacy)
                        getString(R.string.schema_kuraapp_open_privacy) -> newUrl = getString(R.string.url_kuraapp_open_privacy)
                        getString(R.string.schema_epg_privacy) -> newUrl = getString(R.string.url_epg_privacy)
                    }
                    // Scheme URLs with no match fall back to the privacy page, opened in another
                    // instance of this fragment so that it can show a title.
                    if (newUrl != null) {
                        // お客様情報の取り扱いへ
                        webViewOpen((newUrl))
                    } else {
                        // プライバシーポリシーはタイトルをセットする
                        webViewOpen(getString(R.string.url_privacy), getString(R.string.ttl_privacy))
                    }
                    return true
                }

                // Only the text after the last dot decides this case, so a link ending in .pdf is
                // handed to an external viewer.
                val suffix = getSuffix(url)
                if (suffix == "pdf") {
                    val intent = Intent(Intent.ACTION_VIEW)
                    val uri = Uri.parse(url)
                    val extension = MimeTypeMap.getFileExtensionFromUrl(url)
                    // The MIME type comes from the URL's extension and stays null when either
                    // lookup finds nothing.
                    val mime: String? = if (extension != null) MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                    else null

                    intent.setDataAndType(uri, mime)
                    try {
                        startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        try {
                            // Setting only the data clears the type set above, so the retry lets
                            // any app that handles the URI take it regardless of MIME type.
                            intent.data = uri
                            startActivity(intent)
                        } catch (e1: ActivityNotFoundException) {
                            LogUtil.d("mime type $mime に対応するアプリがありません")
                        }

                    }

                    return true
                }
                // Links that fall through every branch are consumed as well, so the WebView stays
                // on the page it first loaded.
                return true
            }
        }

        val settings = mWebView.settings
        // Appends the app's user agent to the WebView's default, so every request the page makes
        // carries it.
        settings.userAgentString = settings.userAgentString + " " + CommonUtil.getKuraUserAgent(activity)
        // JavaScriptの許可
        settings.javaScriptEnabled = true
        //viewportなどの設定
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        //キャッシュ
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        //ヘッダーにてUserAgent指定
        val userAgent = CommonUtil.getKuraUserAgent(activity)
        val extraHeaders = LinkedHashMap<String, String>()

        // Only the smartphone order terms page also sends the user agent as an explicit request
        // header.
        if (webViewUrl == getString(R.string.smartphone_order_terms_of_use)) {
            extraHeaders["User-Agent"] = userAgent!!
            mWebView.loadUrl(webViewUrl!!, extraHeaders)
        } else {
            val url = webViewUrl
            // A null URL argument leaves the WebView blank.
            if (url != null) {
                mWebView.loadUrl(url)
            }
        }
    }

    private fun sendGAEvent() {
        val gaLabel: String
        val url = webViewUrl
        // Compares the URL with known resources; for example, url_terms gives
        // view_open_termsofuse, while a null or unknown URL is reported as None.
        gaLabel = when (url) {
            getString(R.string.url_company) -> {
                "view_open_aboutus"
            }
            getString(R.string.url_privacy) -> {
                "view_open_privacypolicy"
            }
            getString(R.string.file_license) -> {
                "view_open_license"
            }
            getString(R.string.url_terms) -> {
                "view_open_termsofuse"
            }
            getString(R.string.smartphone_order_terms_of_use) -> {
                "view_open_so_termofuse"
            }
            getString(R.string.url_rule) -> {
                "view_open_eparktermsofuse"
            }
            else -> {
                "None"
            }
        }
        KuraGAHelper.sendGAEvent(activity, gaLabel)
    }

    /**
     * WebViewOpen:httpsの場合は通信判定を行う。URL指定
     */
    private fun webViewOpen(url: String) {
        // Connectivity is checked only when the URL contains https anywhere. When offline, an
        // error dialog is shown and nothing opens.
        if (url.contains("https") && !CommonUtil.isConnected(activity)) {
            val dialogHelper = DialogHelper_.getInstance_(activity, this)
            dialogHelper.buildAlertDialog(
                    getString(R.string.dialogNetworkErrorTitle),
                    getString(R.string.dialogNetworkErrorBody),
                    null, null,
                    getString(R.string.dialogNetworkErrorNegative))
            dialogHelper.showAlertDialog(null, "networkErrorDialog")
            return
        }
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        // Replaces the content of the overlay container and adds the change to the back stack, so
        // Back returns here.
        transaction.replace(R.id.over_view, WebViewFragment.newInstance(url))
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * WebViewOpen:httpsの場合は通信判定を行う。URLとタイトル指定
     */
    private fun webViewOpen(url: String, title: String) {
        if (url.contains("https") && !CommonUtil.isConnected(activity)) {
            val dialogHelper = DialogHelper_.getInstance_(activity, this)
            dialogHelper.buildAlertDialog(
                    getString(R.string.dialogNetworkErrorTitle),
                    getString(R.string.dialogNetworkErrorBody),
                    null, null,
                    getString(R.string.dialogNetworkErrorNegative))
            dialogHelper.showAlertDialog(null, "networkErrorDialog")
            return
        }
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        // Unlike the one-argument overload, this opens in sub_contents_container, as a new
        // instance of this fragment that carries the title.
        transaction.replace(R.id.sub_contents_container, newInstance(url, title))
        transaction.addToBackStack(null)
        transaction.commit()
    }

    fun getSuffix(url: String?): String {

        if (url == null) return ""

        val point = url.lastIndexOf(".")

        if (point != -1) {
            return url.substring(point + 1)
        }

        return ""

    }
}
