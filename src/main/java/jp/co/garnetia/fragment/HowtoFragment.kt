/*
 * Shows the how-to screen, with a banner, four document links and a tutorial button, all handled
 * by one onClick that tells them apart by view id. Document links go to webViewOpen, which checks
 * connectivity for https URLs and then swaps in a web view fragment chosen by whether a title is
 * given. The banner first shows a confirmation dialog through mDialogHelper, and the positive
 * answer comes back in onDialogClick, matched by OPEN_DEFAULT_BROWSER_TAG, which opens the
 * external browser. The tutorial is added on top of this screen rather than replacing it.
 */
package jp.co.garnetia.fragment

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import jp.co.garnetia.R
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.KuraGAHelper
import jp.co.garnetia.util.CommonUtil

/**
 * Howto画面フラグメント
 */
class HowtoFragment : Fragment(), AlertDialogFragment.OnAlertDialogClickListener, View.OnClickListener {

    /**
     * Assigned at the end of initializeAttributes, so it is usable only after onViewCreated; both
     * the banner confirmation and the network error dialog go through it.
     */
    private lateinit var mDialogHelper: DialogHelper
    private lateinit var ivHowtoBanner: ImageView
    private lateinit var tvGuideline: TextView
    private lateinit var tvRule: TextView
    private lateinit var tvPrivacy: TextView
    private lateinit var tvPrivacyAnnouncement: TextView
    private lateinit var btnGoTutorial: FrameLayout

    companion object {
        /**
         * Passed as the dialog tag in openWebViewConfirm and compared in onDialogClick, so the
         * browser opens only when both sides use this same value.
         */
        private const val OPEN_DEFAULT_BROWSER_TAG = "openDefaultBrowser"
    }
    /**
     * @see Fragment.onCreateView
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_usage, container, false)
    }

    /**
     * @see Fragment.onViewCreated
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sent on every call, so the event is recorded each time this view is created.
        KuraGAHelper.sendGAEvent(activity, "view_open_walkthrough")
        // Every lateinit field is assigned inside this call, so nothing may read them before it
        // returns.
        initializeAttributes(view)
    }

    /**
     * 初期化
     *
     * @param view
     */
    private fun initializeAttributes(view: View) {
        ivHowtoBanner = view.findViewById<View>(R.id.iv_howto_banner) as ImageView
        tvGuideline = view.findViewById<View>(R.id.tv_guideline) as TextView
        tvRule = view.findViewById<View>(R.id.tv_rule) as TextView
        tvPrivacy = view.findViewById<View>(R.id.tv_privacy) as TextView
        tvPrivacyAnnouncement = view.findViewById<View>(R.id.tv_privacy_announcement) as TextView
        btnGoTutorial = view.findViewById<View>(R.id.btnGoTutorial) as FrameLayout

        //set listener
        ivHowtoBanner.setOnClickListener(this)
        tvGuideline.setOnClickListener(this)
        tvRule.setOnClickListener(this)
        tvPrivacy.setOnClickListener(this)
        tvPrivacyAnnouncement.setOnClickListener(this)
        // All six clickable views share this fragment as listener, which is why onClick must
        // switch on the view id.
        btnGoTutorial.setOnClickListener(this)

        // dialog
        mDialogHelper = DialogHelper_.getInstance_(activity, this)
    }

    /**
     * 押下イベント
     * @param v
     */
    override fun onClick(v: View) {
        // Ids not listed here fall through and do nothing.
        when (v.id) {
            R.id.btnGoTutorial -> openTutorial()
            R.id.iv_howto_banner -> openWebViewConfirm()
            R.id.tv_guideline -> openGuideline()
            R.id.tv_rule -> openRule()
            R.id.tv_privacy -> openPrivacy()
            R.id.tv_privacy_announcement -> openPrivacyAnnouncement()
        }
    }

    /**
     * 外部ブラウザを開くかの確認ダイアログの表示
     */
    private fun openWebViewConfirm() {
        // The dialog content comes from the id string, and this fragment is passed with the
        // browser tag so that the answer can be matched in onDialogClick.
        mDialogHelper.buildAlertDialogFromId("INFO_CONFIRM_WEBVIEW")
        mDialogHelper.showAlertDialog(this, OPEN_DEFAULT_BROWSER_TAG)
    }

    /**
     * 利用規約の表示
     */
    private fun openGuideline() {
        // Guideline, rule and privacy all pass a title, so webViewOpen puts them in
        // sub_contents_container as WebViewNoFooterFragment.
        val url = getString(R.string.url_terms)
        webViewOpen(url, getString(R.string.ttl_terms))
    }

    /**
     * 会員規約の表示
     */
    private fun openRule() {
        val url = getString(R.string.url_rule)
        webViewOpen(url, getString(R.string.ttl_rule))
    }

    /**
     * プライバシーポリシーの表示
     */
    private fun openPrivacy() {
        val url = getString(R.string.url_privacy)
        webViewOpen(url, getString(R.string.ttl_privacy))
    }

    /**
     * プライバシーポリシーのお知らせの表示
     */
    private fun openPrivacyAnnouncement() {
        val url = getString(R.string.url_privacy_publication)
        // A null title makes webViewOpen use over_view and WebViewFragment instead of the
        // no-footer variant.
        webViewOpen(url, null)
    }

    /**
     * チュートリアル画面へ遷移
     */
    private fun openTutorial() {
        val fm = requireActivity().supportFragmentManager
        val transaction = fm.beginTransaction()
        // add rather than replace keeps this fragment and its views in place beneath the tutorial.
        transaction.add(R.id.over_view, TutorialFragment())
        // With a back stack entry, pressing back removes the tutorial and shows this screen again.
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * @see jp.co.garnetia.fragment.AlertDialogFragment.OnAlertDialogClickListener.onDialogClick
     */
    override fun onDialogClick(which: Int, tag: String?) {
        // Only the positive button is handled; any other button or tag does nothing.
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                // 外部ブラウザを開くかの確認ダイアログの「開く」
                if (OPEN_DEFAULT_BROWSER_TAG == tag && which == DialogInterface.BUTTON_POSITIVE) {
                    Log.d("wata", "open_ex_url_wellevex start")
                    KuraGAHelper.sendGAEvent(context, "open_ex_url_wellevex")
                    Log.d("wata", "open_ex_url_wellevex end")
                    // The target URL comes from a string resource, not from the banner view.
                    openDefaultBrowser(getString(R.string.url_wellevex_banner1))
                }
            }
        }
    }

    /**
     * 外部ブラウザを開く。
     *
     * @param url
     */
    private fun openDefaultBrowser(url: String) {
        // An implicit ACTION_VIEW intent lets the system pick the app for the URI; startActivity
        // throws ActivityNotFoundException if no app can handle it.
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        startActivity(intent)
    }

    /**
     * WebViewの表示
     *
     * @param url
     */
    fun webViewOpen(url: String, title: String?) {
        // Only URLs containing https anywhere get the connectivity check; the rest go straight to
        // the transaction. For example, an https terms URL while offline shows the error dialog
        // and opens nothing.
        if (url.contains("https")) {
            // インターネット接続が無い場合はダイアログ表示して処理を終わる
            if (!CommonUtil.isConnected(activity)) {
                mDialogHelper.buildAlertDialog(
                    getString(R.string.dialogNetworkErrorTitle),
                    getString(R.string.dialogNetworkErrorBody),
                    null, null, getString(R.string.dialogNetworkErrorNegative)
                )
                // The null target and a separate tag keep this dialog out of onDialogClick's
                // browser branch, which matches only OPEN_DEFAULT_BROWSER_TAG.
                mDialogHelper.showAlertDialog(null, "networkErrorDialog")
                // Returning here means no fragment transaction is committed while offline.
                return
            }
        }

        val fm = requireActivity().supportFragmentManager
        val transaction = fm.beginTransaction()
        // The title decides both container and fragment type: titled pages replace
        // sub_contents_container, untitled ones replace over_view.
        if (title != null) {
            transaction.replace(R.id.sub_contents_container, WebViewNoFooterFragment.newInstance(url, title))
        } else {
            transaction.replace(R.id.over_view, WebViewFragment.newInstance(url))
        }
        // Each opened page becomes a back stack entry, so back returns to the previous content.
        transaction.addToBackStack(null)
        transaction.commit()
    }
}
