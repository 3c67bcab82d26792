/*
 * Shows a navigation side menu: it fills in the stored user name, chooses which of two email menu
 * entries is visible, and sends every menu tap through onClick to one handler per view id. Most
 * handlers call the navigation helper's close method and then push a fragment through
 * addSubContents. Link entries go through webViewOpen, which shows a network-error dialog instead
 * of opening an https address while offline. The email-auth and review dialogs are added straight
 * into the over_view container with a back stack entry. All helpers and views are bound in
 * initializeAttributes during onViewCreated, so onResume and every click handler depend on that
 * step having run first. Every alert dialog button result arrives in onDialogClick and is passed
 * on to the push helper.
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
import androidx.fragment.app.FragmentTransaction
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
import jp.co.garnetia.helper.UserType
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.LogUtil

/**
 * Acts as the click listener for every menu view and as the listener for alert dialog button
 * results, so one instance handles both kinds of event.
 */
class NavigationWellevexFragment : Fragment(), AlertDialogFragment.OnAlertDialogClickListener, View.OnClickListener {

    /**
     * Holds null until initializeAttributes runs, and can stay null if the fragment has no
     * activity at that moment. It is read for the MainActivity check in onResume and for the
     * connectivity check at logout.
     */
    private var mActivity: Activity? = null
    private lateinit var mNavigationHelper: NavigationHelper
    private lateinit var mDialogHelper: DialogHelper
    private lateinit var tvUserName: TextView
    private lateinit var menuEmail: ImageView
    private lateinit var menuEmailAuth: ImageView
    private lateinit var menuBack: ImageView
    private lateinit var menuAccount: ImageView
    private lateinit var menuPush: ImageView
    private lateinit var menuLogout: ImageView
    private lateinit var menuHowto: ImageView
    private lateinit var menuCompany: ImageView
    private lateinit var menuPrivacy: ImageView
    private lateinit var menuKurasushiTerms: ImageView
    private lateinit var menuSmartphoneOrderTerms: ImageView
    private lateinit var menuRule: ImageView
    private lateinit var menuLicense: TextView
    private lateinit var menuReview: ImageView
    private lateinit var mUserHelper: UserHelper
    private lateinit var mNavigationPushHelper: NavigationPushHelper

    companion object {
        /**
         * This tag goes with the logout message dialog; onDialogClick forwards every tag,
         * including this one, to the push helper.
         */
        private const val LOGOUT_SUCCESS_DIALOG_TAG = "logoutSuccessDialog"
        /**
         * A companion property is created once, on first access to the companion, and is then
         * shared by every instance of this fragment; it supplies the user name and the
         * email-verified flag.
         */
        val kuraPrefs: KuraPreference = SharedPrefsProvider.getKuraPreference()
    }

    override fun onResume() {
        super.onResume()
        // SDK登録処理中はpush登録しない
        val activity = mActivity
        // The is-check is false for a null activity and for any other activity type, so in those
        // cases the notification check is skipped entirely.
        if (activity is MainActivity) {
            // While the activity reports that push SDK registration is running, the notification
            // check is skipped so the two steps do not overlap.
            if (!activity.isRunningRegisterPushSdk) {
                mNavigationPushHelper.checkNotificationsEnabled(this)
            }
        }
        // ユニークIDを生成
        mNavigationHelper.createKabuUuid()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The value returned by super is ignored; the layout is inflated with attachToRoot false
        // because the fragment manager attaches the returned view itself.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_navigation_wellevex, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This call must come first: the lines after it read lateinit fields that it assigns, and
        // touching one earlier throws UninitializedPropertyAccessException.
        initializeAttributes(view)

        // ユーザー名を表示
        tvUserName.text = kuraPrefs.getUserName()

        // 通知状態に合わせてON/OFFを制御
        mNavigationPushHelper.setPushImageView()
        // メールアドレス認証ご案内を表示
        setEmailAuthImageView()
    }

    /**
     * 属性の初期化
     */
    private fun initializeAttributes(view: View) {
        // Takes the host activity at view creation, which may be null if the fragment is detached.
        mActivity = activity
        tvUserName = view.findViewById(R.id.tv_user_name)
        menuEmail = view.findViewById(R.id.menu_email)
        menuEmailAuth = view.findViewById(R.id.menu_email_auth)
        menuBack = view.findViewById(R.id.menu_back)
        menuAccount = view.findViewById(R.id.menu_account)
        menuPush = view.findViewById(R.id.menu_push)
        menuLogout = view.findViewById(R.id.menu_logout)
        menuHowto = view.findViewById(R.id.menu_howto)
        menuCompany = view.findViewById(R.id.menu_company)
        menuPrivacy = view.findViewById(R.id.menu_privacy)
        menuKurasushiTerms = view.findViewById(R.id.menu_kurasushi_terms)
        menuSmartphoneOrderTerms = view.findViewById(R.id.menu_smartphone_order_terms)
        menuRule = view.findViewById(R.id.menu_rule)
        menuLicense = view.findViewById(R.id.menu_license)
        menuReview = view.findViewById(R.id.menu_review)
        // All fourteen menu views share this fragment as their listener, and onClick has exactly
        // one branch for each of their ids.
        menuEmail.setOnClickListener(this)
        menuEmailAuth.setOnClickListener(this)
        menuBack.setOnClickListener(this)
        menuAccount.setOnClickListener(this)
        menuPush.setOnClickListener(this)
        menuLogout.setOnClickListener(this)
        menuHowto.setOnClickListener(this)
        menuCompany.setOnClickListener(this)
        menuPrivacy.setOnClickListener(this)
        menuKurasushiTerms.setOnClickListener(this)
        menuSmartphoneOrderTerms.setOnClickListener(this)
        menuRule.setOnClickListener(this)
        menuLicense.setOnClickListener(this)
        menuReview.setOnClickListener(this)
        // Helpers are created after the views are bound; the user and push helpers receive the
        // activity, while the navigation and dialog helpers receive the context.
        mUserHelper = UserHelper_.getInstance_(activity, this)
        mNavigationHelper = NavigationHelper_.getInstance_(context, this)
        mDialogHelper = DialogHelper_.getInstance_(context, this)
        mNavigationPushHelper = NavigationPushHelper_.getInstance_(activity, this)
    }

    override fun onClick(v: View?) {
        // A null view gives a null id, and a null or unlisted id matches no branch, so the tap
        // does nothing.
        when (v?.id) {
            R.id.menu_back -> clickBack()
            R.id.menu_account -> clickAccountModify()
            R.id.menu_push -> clickPush()
            R.id.menu_logout -> clickLogout()
            R.id.menu_howto -> clickHowto()
            R.id.menu_company -> clickCompany()
            R.id.menu_privacy -> clickPrivacy()
            R.id.menu_kurasushi_terms -> clickKurasushiTerms()
            R.id.menu_smartphone_order_terms -> clickSmartphoneOrderTerms()
            R.id.menu_rule -> clickRule()
            R.id.menu_license -> clickLicense()
            R.id.menu_review -> clickReview()
            R.id.menu_email -> clickEmail()
            R.id.menu_email_auth -> clickEmailAuth()
        }
    }

    /**
     * クリック - メニューを戻す
     */
    private fun clickBack() {
        mNavigationHelper.closeNavigationView()
    }

    /**
     * クリック - 会員登録・会員情報更新
     *
     */
    private fun clickAccountModify() {
        mNavigationHelper.closeNavigationView()
        // The "modify" argument is passed to RegistrationFragment.newInstance as is.
        mNavigationHelper.addSubContents(RegistrationFragment.newInstance("modify"))
    }

    /**
     * クリック - メールアドレスを設定する
     *
     */
    private fun clickEmail() {
        mNavigationHelper.closeNavigationView()
        mNavigationHelper.addSubContents(EmailAuthFragment.newInstance(false))
    }

    /**
     * クリック - メールアドレス認証
     *
     */
    private fun clickEmailAuth() {
        mNavigationHelper.closeNavigationView()
        // The dialog fragment is added into the over_view container rather than shown as a window.
        // The back stack entry lets the back button remove it again.
        val fmDialog: FragmentTransaction =
            requireActivity().supportFragmentManager.beginTransaction()
        fmDialog.add(
            R.id.over_view, UnauthEmailDialogFragment.newInstance(
                getString(R.string.unauthEmailDialogTitle),
                getString(R.string.unauthEmailDialogText),
                getString(R.string.unauthEmailDialogPositive),
                getString(R.string.unauthEmailDialogNeutral),
                getString(R.string.unauthEmailDialogNegative)
            )
        )
        fmDialog.addToBackStack(null)
        fmDialog.commit()
    }

    /**
     * クリック - プッシュ通知設定
     *
     */
    private fun clickPush() {
        mNavigationPushHelper.clickMenuPush(this)
    }

    /**
     * クリック - ログアウト
     */
    private fun clickLogout() {
        // Logout runs only when connected; when offline the user helper is never called and only
        // the network-error dialog appears.
        if (CommonUtil.isConnected(mActivity)) {

            LogUtil.d("CommonUtil.isConnected: true - オンライン")

            // The steps run in order: log out, close the menu, then build and show the message. In
            // this file every showAlertDialog call comes right after a build call on the same
            // helper.
            mUserHelper.onLogout(false)
            mNavigationHelper.closeNavigationView()


            // ロゴアウトメッセージ
            mDialogHelper.buildAlertDialogFromId("INFO_LOGED_OUT_WELLEVEX")
            mDialogHelper.showAlertDialog(null, LOGOUT_SUCCESS_DIALOG_TAG)

        } else {
            // モーダルを表示
            mDialogHelper.buildAlertDialog(
                getString(R.string.dialogNetworkErrorTitle),
                getString(R.string.dialogNetworkErrorBody),
                null,
                null,
                getString(R.string.dialogNetworkErrorNegative)
            )
            // This tag also reaches onDialogClick, which forwards it to the push helper along with
            // all the others.
            mDialogHelper.showAlertDialog(null, "networkErrorDialog")
        }
    }

    /**
     * クリック - 使い方
     *
     */
    private fun clickHowto() {
        mNavigationHelper.closeNavigationView()
        mNavigationHelper.addSubContents(HowtoFragment())
    }

    /**
     * クリック - 会社概要
     *
     */
    private fun clickCompany() {
        // Each link handler pairs a URL resource with a title resource and hands both to
        // webViewOpen, which decides whether the page can open.
        val url: String = getString(R.string.url_company)
        val title: String = getString(R.string.ttl_company)
        webViewOpen(url, title)
    }

    /**
     * クリック - 個人情報保護ポリシー
     *
     */
    private fun clickPrivacy() {
        val url: String = getString(R.string.url_privacy)
        val title: String = getString(R.string.ttl_privacy)
        webViewOpen(url, title)
    }

    /**
     * クリック - くらすし会員規約
     *
     */
    private fun clickKurasushiTerms() {
        val url: String = getString(R.string.url_terms)
        val title: String = getString(R.string.ttl_terms)
        webViewOpen(url, title)
    }

    /**
     * クリック - くらすし スマート注文利用規約

     */
    private fun clickSmartphoneOrderTerms() {
        val url: String = getString(R.string.smartphone_order_terms_of_use)
        val title: String = getString(R.string.ttl_smartphone_order_terms)
        webViewOpen(url, title)
    }

    /**
     * クリック - らっきーすとあみ 参加規約
     *
     */
    private fun clickRule() {
        val url: String = getString(R.string.url_rule)
        val title: String = getString(R.string.ttl_rule)
        webViewOpen(url, title)
    }

    /**
     * クリック - ライセンス
     *
     */
    private fun clickLicense() {
        // If this resource does not contain "https", the offline check in webViewOpen is skipped
        // and the page opens even without a connection.
        val url: String = getString(R.string.file_license)
        val title: String = getString(R.string.ttl_license)
        webViewOpen(url, title)
    }

    /**
     * クリック - 口コミを書く
     *
     */
    private fun clickReview() {
        mNavigationHelper.closeNavigationView()
        val fmDialog: FragmentTransaction =
            requireActivity().supportFragmentManager.beginTransaction()
        // Like the email-auth dialog, the review dialog is layered over over_view with a back
        // stack entry rather than shown as a window.
        fmDialog.add(R.id.over_view, ReviewDialogFragment())
        fmDialog.addToBackStack(null)
        fmDialog.commit()
    }

    /**
     * WebView起動
     */
    private fun webViewOpen(url: String, title: String) {
        // 通信接続エラー処理
        if (url.contains("https") && !CommonUtil.isConnected(activity)) {
            // モーダルを表示
            mDialogHelper.buildAlertDialog(
                getString(R.string.dialogNetworkErrorTitle),
                getString(R.string.dialogNetworkErrorBody),
                null,
                null,
                getString(R.string.dialogNetworkErrorNegative)
            )
            mDialogHelper.showAlertDialog(null, "networkErrorDialog")
            // The early return comes before the close call, so when offline the menu stays open
            // behind the error dialog. For example, an https URL with no connection shows the
            // dialog and stops here, while a URL without "https" goes on regardless of
            // connectivity.
            return
        }

        // The menu is closed only once the page is sure to open, and then the web view fragment is
        // pushed.
        mNavigationHelper.closeNavigationView()

        val webViewFragment = WebViewNoFooterFragment.newInstance(
            url,
            title
        )
        mNavigationHelper.addSubContents(webViewFragment)
    }

    /**
     * Every dialog result for this fragment is passed to the push helper with which and tag
     * unchanged; no branch on the tag is made here.
     */
    override fun onDialogClick(which: Int, tag: String?) {
        mNavigationPushHelper.clickPushDialog(which, tag)
    }

    /**
     * メールアドレスのご案内を表示
     */
    private fun setEmailAuthImageView() {

        // ログイン中のユーザーのタイプがEMAILタイプで、メールアドレスを使って登録した場合
        if (mUserHelper.getUserType() == UserType.EMAIL) {
            // メール認証状態に応じて表示を切り替え
            if (kuraPrefs.getEmailVerified() == "1") {
                // For EMAIL users, a stored flag of "1" hides the set-email entry and shows the
                // auth entry.
                menuEmail.visibility = View.GONE
                menuEmailAuth.visibility = View.VISIBLE
            } else if (kuraPrefs.getEmailVerified() == "0") {
                // A stored flag of "0" does the reverse. Any other value, such as null or an empty
                // string, changes neither view, so both keep their layout defaults.
                menuEmail.visibility = View.VISIBLE
                menuEmailAuth.visibility = View.GONE
            }
        }else{
            // Any user type other than EMAIL always sees the set-email entry and never the auth
            // entry.
            menuEmail.visibility = View.VISIBLE
            menuEmailAuth.visibility = View.GONE
        }
    }
}
