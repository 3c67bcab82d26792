/*
 * Builds the side navigation menu shown to users who are not logged in, and routes each menu tap
 * to a screen, a web page or a dialog. onViewCreated looks up the twelve menu views, registers
 * this fragment as their click listener and obtains the helper objects, so every other method
 * relies on that setup having run first. onClick dispatches by view id to one private handler per
 * item. Login and sign-up first check a stored API-alive flag and then connectivity, while web
 * pages check connectivity only for URLs containing "https". onResume re-checks push settings and
 * asks the navigation helper for a new id each time the menu returns to the foreground.
 */
package jp.co.garnetia.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.NavigationHelper
import jp.co.garnetia.helper.NavigationHelper_
import jp.co.garnetia.helper.NavigationPushHelper
import jp.co.garnetia.helper.NavigationPushHelper_
import jp.co.garnetia.helper.UserHelper
import jp.co.garnetia.helper.UserHelper_
import jp.co.garnetia.util.CommonUtil

/**
 * Acts as its own click listener for all menu views and as the alert dialog listener, so dialog
 * button presses come back through onDialogClick.
 */
class NavigationNotloginFragment : Fragment(), AlertDialogFragment.OnAlertDialogClickListener, View.OnClickListener {

    /**
     * Helpers are lateinit and only assigned in initializeAttributes; reading any of them before
     * onViewCreated throws UninitializedPropertyAccessException.
     */
    private lateinit var mDialogHelper: DialogHelper
    private lateinit var mNavigationHelper: NavigationHelper
    private lateinit var mNavigationPushHelper: NavigationPushHelper
    private lateinit var mUserHelper: UserHelper

    private lateinit var menuLogin: ImageView
    private lateinit var menuSubscribe: ImageView
    private lateinit var menuBack: ImageView
    private lateinit var menuPush: ImageView
    private lateinit var menuHowto: ImageView
    private lateinit var menuCompany: ImageView
    private lateinit var menuPrivacy: ImageView
    private lateinit var menuKurasushiTerms: ImageView
    private lateinit var menuSmartphoneOrderTerms: ImageView
    private lateinit var menuRule: ImageView
    private lateinit var menuLicense: TextView
    private lateinit var menuReview: ImageView

    /**
     * Captured once in initializeAttributes and used by onResume and the login and sign-up checks;
     * stays null if the fragment had no activity at that moment.
     */
    private var mActivity: Activity? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_navigation_not_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before the next line, because it is what assigns mNavigationPushHelper.
        initializeAttributes(view)
        mNavigationPushHelper.setPushImageView()
    }

    /**
     * 各変数へセット
     *
     * @param view Viewオブジェクト
     */
    private fun initializeAttributes(view: View) {
        // Stored so onResume can test the activity type without asking the fragment again.
        mActivity = this.activity
        menuLogin = view.findViewById(R.id.menu_login)
        menuSubscribe = view.findViewById(R.id.menu_subscribe)
        menuBack = view.findViewById(R.id.menu_back)
        menuPush = view.findViewById(R.id.menu_push)
        menuHowto = view.findViewById(R.id.menu_howto)
        menuCompany = view.findViewById(R.id.menu_company)
        menuPrivacy = view.findViewById(R.id.menu_privacy)
        menuKurasushiTerms = view.findViewById(R.id.menu_kurasushi_terms)
        menuSmartphoneOrderTerms = view.findViewById(R.id.menu_smartphone_order_terms)
        menuRule = view.findViewById(R.id.menu_rule)
        menuLicense = view.findViewById(R.id.menu_license)
        menuReview = view.findViewById(R.id.menu_review)

        // Every item goes to the same onClick, which tells them apart by view id, so a new item
        // needs both a listener here and a branch there.
        menuLogin.setOnClickListener(this)
        menuSubscribe.setOnClickListener(this)
        menuBack.setOnClickListener(this)
        menuPush.setOnClickListener(this)
        menuHowto.setOnClickListener(this)
        menuCompany.setOnClickListener(this)
        menuPrivacy.setOnClickListener(this)
        menuKurasushiTerms.setOnClickListener(this)
        menuSmartphoneOrderTerms.setOnClickListener(this)
        menuRule.setOnClickListener(this)
        menuLicense.setOnClickListener(this)
        menuReview.setOnClickListener(this)

        // Helpers are created after the views are bound and receive this fragment; onResume runs
        // after onViewCreated, so they are ready by then.
        mUserHelper = UserHelper_.getInstance_(activity, this)
        mNavigationHelper = NavigationHelper_.getInstance_(context, this)
        mDialogHelper = DialogHelper_.getInstance_(context, this)
        mNavigationPushHelper = NavigationPushHelper_.getInstance_(activity, this)
    }

    override fun onResume() {
        super.onResume()

        // Push SDK登録処理中でなければPush通知の設定をチェック
        if (mActivity is MainActivity) {
            // The cast is safe because it sits inside the is-check; if the activity is null or of
            // another type, the push check is skipped altogether.
            if (!(mActivity as MainActivity).isRunningRegisterPushSdk) {
                mNavigationPushHelper.checkNotificationsEnabled(this)
            }
        }


        //送客IDを生成
        mNavigationHelper.createKabuUuid()
    }

    //Override ***************************************************************/

    /**
     * アラートのOKがクリックされた場合の処理
     *
     * @param which Pushアラートダイアログ判定用
     * @param tag    using when identification the dialog
     */
    override fun onDialogClick(which: Int, tag: String?) {
        // Every dialog click delivered to this fragment, including the network error and
        // API-unavailable alerts, is passed to the push helper with its tag unchanged.
        mNavigationPushHelper.clickPushDialog(which, tag)
    }

    /**
     * クリックイベント
     *
     * @param v クリックされたView
     */
    override fun onClick(v: View?) {
        // A null view or an id not listed matches no branch, so the tap is ignored.
        when (v?.id) {
            R.id.menu_back -> clickBack()
            R.id.menu_push -> clickPush()
            R.id.menu_howto -> clickHowto()
            R.id.menu_company -> clickCompany()
            R.id.menu_privacy -> clickPrivacy()
            R.id.menu_kurasushi_terms -> clickKurasushiTerms()
            R.id.menu_smartphone_order_terms -> clickSmartphoneOrderTerms()
            R.id.menu_rule -> clickRule()
            R.id.menu_license -> clickLicense()
            R.id.menu_review -> clickReview()
            R.id.menu_subscribe -> clickSubscribe()
            R.id.menu_login -> clickLogin()
        }
    }

    //Listener ***************************************************************/

    /**
     * PUSH通知をクリック時の処理
     */
    private fun clickPush() {
        mNavigationPushHelper.clickMenuPush(this)
    }

    /**
     * 戻るをクリック時の処理
     */
    private fun clickBack() {
        mNavigationHelper.closeNavigationView()
    }

    /**
     * ログインをクリック時の処理
     */
    private fun clickLogin() {
        // The stored API flag is checked before connectivity, so when the API is marked down the
        // user sees the service-unavailable alert even while offline, and the menu stays open.
        if (!kuraPrefs.getIsApiAlive()) {
            mDialogHelper.buildAlertDialogFromId("ERROR_SERVICE_UNAVAILABLE")
            // The tag constant lets this alert be told apart from the network error dialog in
            // onDialogClick.
            mDialogHelper.showAlertDialog(null, API_IS_NOT_ALIVE)
            return
        }

        // ネットワーク接続がない場合
        if (!CommonUtil.isConnected(mActivity)) {
            // The positive and neutral buttons are null, so the dialog offers only the negative
            // button text.
            mDialogHelper.buildAlertDialog(
                getString(R.string.dialogNetworkErrorTitle),
                getString(R.string.dialogNetworkErrorBody),
                null,
                null,
                getString(R.string.dialogNetworkErrorNegative))
            mDialogHelper.showAlertDialog(null, "networkErrorDialog")
            return
        }

        // ログイン画面を表示
        mNavigationHelper.closeNavigationView()
        // Opened full-window under the tag "loginModal", unlike the help and web pages, which use
        // addSubContents.
        mNavigationHelper.addSubContentsFullWin(LoginFragment(), "loginModal")
    }

    /**
     * 新規会員登録をクリック時の処理
     */
    private fun clickSubscribe() {
        // Same two guards, in the same order, as clickLogin; both methods must be changed together
        // to keep login and sign-up consistent.
        if (!kuraPrefs.getIsApiAlive()) {
            mDialogHelper.buildAlertDialogFromId("ERROR_SERVICE_UNAVAILABLE")
            mDialogHelper.showAlertDialog(null, API_IS_NOT_ALIVE)
            return
        }

        // ネットワーク接続がない場合
        if (!CommonUtil.isConnected(mActivity)) {
            mDialogHelper.buildAlertDialog(
                getString(R.string.dialogNetworkErrorTitle),
                getString(R.string.dialogNetworkErrorBody),
                null,
                null,
                getString(R.string.dialogNetworkErrorNegative))
            mDialogHelper.showAlertDialog(null, "networkErrorDialog")
            return
        }

        // 新規会員登録画面を表示
        mNavigationHelper.closeNavigationView()
        // newInstance receives null, so the registration screen starts without any argument.
        mNavigationHelper.addSubContentsFullWin(RegistrationFragment.newInstance(null), "registrationModal")
    }

    /**
     * 使い方をクリック時の処理
     */
    private fun clickHowto() {
        // Needs no network or API check and always closes the menu first.
        mNavigationHelper.closeNavigationView()
        mNavigationHelper.addSubContents(HowtoFragment())
    }

    /**
     * 会社概要をクリック時の処理
     */
    private fun clickCompany() {
        // Each page handler only picks a URL and title resource; all checks and navigation live in
        // webViewOpen.
        val url = getString(R.string.url_company)
        val ttl = getString(R.string.ttl_company)
        webViewOpen(url, ttl)
    }

    /**
     * プライバシーポリシーをクリック時の処理
     */
    private fun clickPrivacy() {
        val url = getString(R.string.url_privacy)
        val ttl = getString(R.string.ttl_privacy)
        webViewOpen(url, ttl)
    }

    /**
     * 利用規約をクリック時の処理
     */
    private fun clickKurasushiTerms() {
        val url = getString(R.string.url_terms)
        val ttl = getString(R.string.ttl_terms)
        webViewOpen(url, ttl)
    }

    /**
     * スマートフォン注文の利用規約をクリック時の処理
     */
    private fun clickSmartphoneOrderTerms() {
        val url = getString(R.string.smartphone_order_terms_of_use)
        val ttl = getString(R.string.ttl_smartphone_order_terms)
        webViewOpen(url, ttl)
    }

    /**
     * ルールをクリック時の処理
     */
    private fun clickRule() {
        val url = getString(R.string.url_rule)
        val ttl = getString(R.string.ttl_rule)
        webViewOpen(url, ttl)
    }

    /**
     * ライセンスをクリック時の処理
     */
    private fun clickLicense() {
        // This value is a resource string like the others, so whether a connectivity check happens
        // depends only on whether it contains "https".
        val url = getString(R.string.file_license)
        val ttl = getString(R.string.ttl_license)
        webViewOpen(url, ttl)
    }

    /**
     * レビューをクリック時の処理
     */
    private fun clickReview() {
        mNavigationHelper.closeNavigationView()
        // requireActivity throws IllegalStateException if the fragment is detached when the tap
        // arrives.
        val manager = requireActivity().supportFragmentManager
        val transaction = manager.beginTransaction()
        // Added on top of the over_view container instead of replacing it, and put on the back
        // stack so a back press removes the review screen.
        transaction.add(R.id.over_view, ReviewDialogFragment())
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * WebViewを開く
     *
     * @param url  URL
     * @param ttle タイトル
     */
    private fun webViewOpen(url: String, ttle: String) {
        // HTTPSの場合にのみネットワークチェックを行う
        if (url.contains("https") && !CommonUtil.isConnected(activity)) {
            mDialogHelper.buildAlertDialog(
                getString(R.string.dialogNetworkErrorTitle),
                getString(R.string.dialogNetworkErrorBody),
                null,
                null,
                getString(R.string.dialogNetworkErrorNegative))
            mDialogHelper.showAlertDialog(null, "networkErrorDialog")
            return
        }

        // Reached only when the URL has no "https" or the device is connected.
        mNavigationHelper.closeNavigationView()
        mNavigationHelper.addSubContents(WebViewNoFooterFragment.newInstance(url, ttle))
    }

    companion object {

        /**
         * Tag given to the service-unavailable alert by both login and sign-up.
         */
        private const val API_IS_NOT_ALIVE = "apiIsNotAlive"

        /**
         * Held in the companion object, so it is fetched once when the companion is first used and
         * shared by every instance of this fragment.
         */
        val kuraPrefs: KuraPreference = SharedPrefsProvider.getKuraPreference()

    }

}
