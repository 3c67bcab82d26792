/*
 * Shows a terms screen with the given title in a TextView and an HTML body in a WebView. The body
 * is an optional centered image from url followed by the given text markup. The close button calls
 * the activity's onBackPressed to leave the screen.
 */
package jp.co.garnetia.fragment.kabu

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import jp.co.garnetia.R

class KabuTermsDialogFragment(private val url: String?, private val title: String?, private val text: String?) :
    Fragment(), View.OnClickListener {
    // Activity
    private var mActivity: Activity? = null

    // View
    private lateinit var webView: WebView
    private lateinit var closeButton: ImageView
    private lateinit var tvTitle : TextView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_kabu_terms_use_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeAttributes(view)

        // Makes the WebView transparent so the layout behind it shows through.
        webView.setBackgroundColor(0x00000000)

        var html: String? = ""
        // With a null or empty url, html stays empty and only text is rendered.
        if (url != null && !url.isEmpty()) {
            // For a url "a.png", this yields a body holding one centered img with src "a.png", and
            // the text is appended after it.
            html = "<body><center><img src=\"%s\" /></center></body></html>".format(url)
        }
        tvTitle.text = title
        html += text
        // The prepended style scales images down to the WebView's width while keeping their aspect
        // ratio. With a null base URL, relative image paths have nothing to resolve against.
        webView.loadDataWithBaseURL(
            null, "<style>img{display: inline;height: auto;max-width: 100%;}</style>" + html,
            "text/html", "UTF-8", null
        )
    }

    // Bind View
    private fun initializeAttributes(view: View) {
        mActivity = activity
        webView = view.findViewById(R.id.wv_kabu_condition_terms)
        tvTitle = view.findViewById(R.id.iv_kabu_terms_dialog_title)
        closeButton = view.findViewById(R.id.iv_kabu_close_terms_dialog)
        closeButton.setOnClickListener(this)
        return
    }

    // ボタン押下時の動作
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_kabu_close_terms_dialog -> {
                clickCloseTermsDialog()
            }
        }
        return
    }

    // 利用規約ダイアログを閉じる
    private fun clickCloseTermsDialog() {
        mActivity!!.onBackPressed()
        return
    }

}
