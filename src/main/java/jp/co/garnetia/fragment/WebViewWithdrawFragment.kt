/*
 * Shows the withdrawal information page in a WebView, with a close button and an unsubscribe
 * button whose visibility depends on the links the user follows. onCreateView binds the views,
 * starts the load, installs the WebView client and wires up both buttons. The client runs a script
 * after each finished page and decides which links open in a separate WebView fragment. Each
 * resume checks the login state and may add a dialog on top of the screen.
 */
package jp.co.garnetia.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.fragment.app.Fragment
import jp.co.garnetia.R
import jp.co.garnetia.helper.UserHelper_
import jp.co.garnetia.helper.UserType
import jp.co.garnetia.util.LogUtil

class WebViewWithdrawFragment : Fragment() {
    lateinit var webView: WebView
    lateinit var close: ImageView
    lateinit var unsubscribe: FrameLayout
    /**
     * Records whether the most recent resume added the login dialog.
     */
    private var isDisplayDialog = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_webview_withdraw, container, false)

        webView = view.findViewById(R.id.wv_full_screen)
        close = view.findViewById(R.id.close_modal_fragment)
        unsubscribe = view.findViewById(R.id.fl_btn_go_unsubscribe)
        val url = getString(R.string.url_about_withdraw)
        webView.loadUrl(url)
        setWebViewClient()
        initViewEvents()

        return view
    }

    override fun onResume() {
        super.onResume()
        //ログインしていない場合はダイヤログを表示
        isDisplayDialog = if (UserHelper_.getInstance_(context).userType == UserType.NOTLOGIN && !isDisplayDialog) {
            val unsubscribeDialogFragment = UnsubscribeDialogFragment()
            val transaction = requireActivity().supportFragmentManager.beginTransaction()
            transaction.add(R.id.over_view, unsubscribeDialogFragment)
            transaction.addToBackStack(null)
            transaction.commit()
            true
        } else {
            false
        }
    }

    private fun setWebViewClient() {
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // Runs after every page load, including pages reached by navigating inside the
            // WebView, and injects the script held in a string resource.
            override fun onPageFinished(webView: WebView, url: String) {
                //scraping js run
                LogUtil.d("onPageFinished")
                webView.evaluateJavascript(getString(R.string.script_withdraw_button_scraping), null)
            }

            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()

                // These two pages open in a WebViewFragment added on top of this one, and the
                // unsubscribe button is made visible for when the user comes back.
                if (url == getString(R.string.url_wellevex_member_edit) || url == getString(R.string.url_how_to_login)) {
                    //会員登録情報変更URLから遷移した場合は退会ボタンを表示
                    unsubscribe.visibility = View.VISIBLE
                    val transaction = requireActivity().supportFragmentManager.beginTransaction()
                    transaction.add(R.id.over_view, WebViewFragment.newInstance(url))
                    transaction.addToBackStack(null)
                    transaction.commit()
                    return true
                }

                // Ordinary web links hide the button again and load inside this WebView; links
                // with any other scheme are also left to the WebView.
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    unsubscribe.visibility = View.GONE
                    return false
                }
                return false
            }
        }
    }

    private fun initViewEvents() {
        close.setOnClickListener {
            // Pops the topmost back stack entry.
            fragmentManager!!.popBackStack()
        }

        // 退会ボタン
        unsubscribe.setOnClickListener {
            val webViewUrl = getString(R.string.unsubscribe_webView_url)
            val transaction = requireActivity().supportFragmentManager.beginTransaction()
            // Replaces the content of the overlay container rather than covering it, and adds the
            // change to the back stack so Back restores this screen.
            transaction.replace(R.id.over_view, WebViewFragment.newInstance(webViewUrl))
            transaction.addToBackStack(null)
            transaction.commit()
        }
    }
}
