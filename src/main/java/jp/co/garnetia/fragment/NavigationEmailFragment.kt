/*
 * Drives the side navigation menu shown after email sign-in: it inflates the menu layout, binds
 * every item to one click dispatcher, and shows the cached user name. onViewCreated must run
 * initializeAttributes first, because the views and helpers are lateinit fields filled only there.
 * Each onResume shows or hides the employee-only items, depending on whether an employee number is
 * cached, and may check notification settings. Most clicks close the drawer through
 * NavigationHelper and then push a sub-screen, open a web page or start an external viewer. The
 * employee coupon path checks the employee with the API at most once per day and caches the result
 * in the shared KuraPreference. Dialog button presses come back through onDialogClick, keyed by
 * the dialog tag.
 */
package jp.co.garnetia.fragment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.net.MalformedURLException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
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
import jp.co.garnetia.model.api.EmployeeAuth
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.LogUtil
import jp.co.garnetia.util.ReservationUtil
import jp.co.garnetia.util.ReservationUtil_
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * メール認証時のナビゲーション画面
 */
class NavigationEmailFragment : Fragment(), AlertDialogFragment.OnAlertDialogClickListener, View.OnClickListener {

    /**
     * Helpers obtained in initializeAttributes through the generated getInstance_ factories; using
     * them before onViewCreated throws UninitializedPropertyAccessException.
     */
    internal lateinit var mUserHelper: UserHelper
    internal lateinit var mNavigationHelper: NavigationHelper
    private lateinit var mReservationUtil: ReservationUtil
    private lateinit var mDialogHelper: DialogHelper
    private lateinit var mNavigationPushHelper: NavigationPushHelper
    private lateinit var mApiHelper: KuraApiHelper

    /**
     * Menu views found by ID in initializeAttributes; menuLicense is a TextView while the other
     * items are ImageViews, but all share the same click listener.
     */
    private lateinit var tvUserName: TextView
    private lateinit var menuEmployee: ImageView
    private lateinit var menuQuestionnaire: ImageView
    private lateinit var menuViewForm: ImageView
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

    /**
     * Activity captured when the view is created; it stays nullable and is passed on to the
     * connectivity checks, the barcode cache and the settings intent.
     */
    private var mActivity: Activity? = null

    // region ライフサイクル
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_navigation_email, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must come before the next two lines, since tvUserName and mNavigationPushHelper are
        // assigned inside it.
        initializeAttributes(view)
        this.tvUserName.text = kuraPrefs.userName
        mNavigationPushHelper.setPushImageView()

    }

    /**
     * 各項目の初期化
     */
    private fun initializeAttributes(view: View) {
        mActivity = this.activity
        this.tvUserName = view.findViewById(R.id.tv_user_name)
        this.menuEmployee = view.findViewById(R.id.menu_employee)
        this.menuQuestionnaire = view.findViewById(R.id.menu_questionnaire)
        this.menuViewForm = view.findViewById(R.id.menu_viewform)
        this.menuBack = view.findViewById(R.id.menu_back)
        this.menuAccount = view.findViewById(R.id.menu_account)
        this.menuPush = view.findViewById(R.id.menu_push)
        this.menuLogout = view.findViewById(R.id.menu_logout)
        this.menuHowto = view.findViewById(R.id.menu_howto)
        this.menuCompany = view.findViewById(R.id.menu_company)
        this.menuPrivacy = view.findViewById(R.id.menu_privacy)
        this.menuKurasushiTerms = view.findViewById(R.id.menu_kurasushi_terms)
        this.menuSmartphoneOrderTerms = view.findViewById(R.id.menu_smartphone_order_terms)
        this.menuRule = view.findViewById(R.id.menu_rule)
        this.menuLicense = view.findViewById(R.id.menu_license)
        this.menuReview = view.findViewById(R.id.menu_review)

        this.menuEmployee.setOnClickListener(this)
        this.menuQuestionnaire.setOnClickListener(this)
        this.menuViewForm.setOnClickListener(this)
        this.menuBack.setOnClickListener(this)
        this.menuAccount.setOnClickListener(this)
        this.menuPush.setOnClickListener(this)
        this.menuLogout.setOnClickListener(this)
        this.menuHowto.setOnClickListener(this)
        this.menuCompany.setOnClickListener(this)
        this.menuPrivacy.setOnClickListener(this)
        this.menuKurasushiTerms.setOnClickListener(this)
        this.menuSmartphoneOrderTerms.setOnClickListener(this)
        this.menuRule.setOnClickListener(this)
        this.menuLicense.setOnClickListener(this)
        this.menuReview.setOnClickListener(this)

        // Each helper receives this fragment as its second argument; UserHelper and
        // NavigationPushHelper get the activity, the rest get the context.
        this.mUserHelper = UserHelper_.getInstance_(activity, this)
        this.mNavigationHelper = NavigationHelper_.getInstance_(context, this)
        this.mDialogHelper = DialogHelper_.getInstance_(context, this)
        this.mNavigationPushHelper = NavigationPushHelper_.getInstance_(activity, this)
        this.mApiHelper = KuraApiHelper_.getInstance_(context, this)
        this.mReservationUtil = ReservationUtil_.getInstance_(context, this)
    }

    override fun onResume() {
        super.onResume()

        // Re-evaluated on every resume, so an employee number saved or cleared while the menu was
        // hidden shows up the next time it appears.
        if (kuraPrefs.getEmployeeNumber().isNotEmpty()) {
            LogUtil.d("NavigationEmailFragment: 従業員番号のキャッシュが存在している")
            this.menuEmployee.visibility = View.VISIBLE
            this.menuQuestionnaire.visibility = View.VISIBLE
            this.menuViewForm.visibility = View.VISIBLE

        } else {
            LogUtil.d("NavigationEmailFragment: 従業員番号のキャッシュが存在しない")
            this.menuEmployee.visibility = View.GONE
            this.menuQuestionnaire.visibility = View.GONE
            this.menuViewForm.visibility = View.GONE
        }

        // Notification state is checked only when the host is MainActivity and it reports no push
        // SDK registration in progress; for any other host the check is skipped.
        if (mActivity is MainActivity && !(mActivity as MainActivity).isRunningRegisterPushSdk) {
            mNavigationPushHelper.checkNotificationsEnabled(this)
        }
        // KABU UUIDを作成
        mNavigationHelper.createKabuUuid()
    }
    // endregion ライフサイクル

    // region クリックイベント
    override fun onClick(v: View?) {
        // A null view gives a null ID, which matches no branch, so the click is ignored.
        when (v?.getId()) {
            R.id.menu_back -> {
                clickBack()
            }
            R.id.menu_account -> {
                clickAccountModify()
            }
            R.id.menu_push -> {
                clickPush()
            }
            R.id.menu_logout -> {
                clickLogout()
            }
            R.id.menu_howto -> {
                clickHowto()
            }
            R.id.menu_company -> {
                clickCompany()
            }
            R.id.menu_privacy -> {
                clickPrivacy()
            }
            R.id.menu_kurasushi_terms -> {
                clickKurasushiTerms()
            }
            R.id.menu_smartphone_order_terms -> {
                clickSmartphoneOrderTerms()
            }
            R.id.menu_rule -> {
                clickRule()
            }
            R.id.menu_employee -> {
                clickEmployee()
            }
            R.id.menu_questionnaire -> {
                clickQuestionnaire()
            }
            R.id.menu_viewform -> {
                clickViewForm()
            }
            R.id.menu_license -> {
                clickLicense()
            }
            R.id.menu_review -> {
                clickReview()
            }
        }
    }

    /**
     * 戻るボタンのクリック
     */
    private fun clickBack() {
        mNavigationHelper.closeNavigationView()
    }

    /**
     * アカウント管理ボタンのクリック
     */
    private fun clickAccountModify() {
        // The drawer is closed before the sub-screen is added, so the new content is not left
        // under an open menu.
        mNavigationHelper.closeNavigationView()
        mNavigationHelper.addSubContents(RegistrationFragment.newInstance("modify"))
    }

    /**
     * プッシュ通知設定ボタンのクリック
     */
    private fun clickPush() {
        mNavigationPushHelper.clickMenuPush(this)
    }

    /**
     * ログアウトボタンのクリック
     */
    private fun clickLogout() {
        // Logout runs only while online; offline, the user sees the network error dialog and stays
        // logged in.
        if (CommonUtil.isConnected(mActivity)) {
            LogUtil.d("CommonUtil.isConnected: true - オンライン")
            // The user is logged out and the drawer closed before the confirmation dialog is
            // built, so the dialog appears over the main content.
            mUserHelper.onLogout(false)
            mNavigationHelper.closeNavigationView()
            mDialogHelper.buildAlertDialogFromId("INFO_LOGED_OUT_EMAIL")
            // No listener is passed here, so this dialog's buttons never reach onDialogClick.
            mDialogHelper.showAlertDialog(null, LOGOUT_SUCCESS_DIALOG_TAG)
        } else {
            mDialogHelper.buildAlertDialog(
                getString(R.string.dialogNetworkErrorTitle),
                getString(R.string.dialogNetworkErrorBody),
                null,
                null,
                getString(R.string.dialogNetworkErrorNegative)
            )
            mDialogHelper.showAlertDialog(null, "networkErrorDialog")
        }
    }

    /**
     * 操作説明ボタンのクリック
     */
    private fun clickHowto() {
        mNavigationHelper.closeNavigationView()
        mNavigationHelper.addSubContents(HowtoFragment())
    }

    /**
     * 運営会社ボタンのクリック
     */
    private fun clickCompany() {
        val url = getString(R.string.url_company)
        val title = getString(R.string.ttl_company)
        webViewOpen(url, title)
    }

    /**
     * プライバシーボタンのクリック
     */
    private fun clickPrivacy() {
        val url = getString(R.string.url_privacy)
        val title = getString(R.string.ttl_privacy)
        webViewOpen(url, title)
    }

    /**
     * アプリ利用規約ボタンのクリック
     */
    private fun clickKurasushiTerms() {
        val url = getString(R.string.url_terms)
        val title = getString(R.string.ttl_terms)
        webViewOpen(url, title)
    }

    /**
     * お持ち帰りモバイルオーダー利用規約ボタンのクリック
     */
    private fun clickSmartphoneOrderTerms() {
        val url = getString(R.string.smartphone_order_terms_of_use)
        val title = getString(R.string.ttl_smartphone_order_terms)
        webViewOpen(url, title)
    }

    /**
     * ルールボタンのクリック
     */
    private fun clickRule() {
        val url = getString(R.string.url_rule)
        val title = getString(R.string.ttl_rule)
        webViewOpen(url, title)
    }

    /**
     * 従業員向けくーぽんボタンのクリック
     */
    private fun clickEmployee() {
        // The pattern gives an eight-digit year-month-day string, so two calls on the same local
        // day compare equal as plain strings.
        val sdf = SimpleDateFormat("yyyyMMdd")
        val strNowDate= sdf.format(Date(System.currentTimeMillis()))
        LogUtil.d("strNowDate: $strNowDate")
        LogUtil.d("kuraPrefs.employeeAuthSuccessDate(): " + kuraPrefs.getEmployeeAuthSuccessDate())

        // If authentication already succeeded today, the coupon screen opens with no network call.
        // The next day the strings differ and the API is asked again.
        if (strNowDate == kuraPrefs.getEmployeeAuthSuccessDate()) {
            mNavigationHelper.closeNavigationView()
            mNavigationHelper.addSubContents(EmployeeFragment())
        } else {
            if (CommonUtil.isConnected(mActivity)) {
                // The hash is the SHA-256 of the cached employee number followed by a string
                // resource. It is stored before the request, so it stays saved even if the request
                // fails.
                val hashCode = CommonUtil.getSha256Hash(kuraPrefs.getEmployeeNumber()+getString(R.string.employee_secret_string))
                kuraPrefs.setEmployeeHashCode(hashCode)

                val call = mApiHelper.getEmployeeAuth(hashCode, kuraPrefs.employeeName)
                call.enqueue(object : Callback<EmployeeAuth> {
                    override fun onResponse(
                        call: Call<EmployeeAuth>,
                        response: Response<EmployeeAuth>
                    ) {
                        // An HTTP error or an empty body shows the failure dialog but leaves the
                        // cached employee data in place.
                        if (response.isSuccessful && response.body() != null) {
                            // The String? equals extension returns false when employee or auth is
                            // null, so a missing value takes the rejection branch, just as any
                            // text other than "ok" does.
                            if (response.body()!!.employee?.auth.equals("ok")) {
                                // The date is formatted again at response time, so a reply that
                                // arrives after midnight records the new day.
                                kuraPrefs.setEmployeeAuthSuccessDate(sdf.format(Date(System.currentTimeMillis())))
                                response.body()!!.employee?.auth?.let { kuraPrefs.setEmployeeAuth(it) }
                                response.body()!!.employee?.coupon_barcode_url?.let {
                                    kuraPrefs.setEmployeeCouponBarcodeUrl(
                                        it
                                    )
                                }
                                response.body()!!.employee?.belonging_shop_name?.let { kuraPrefs.setEmployeeBelongingShopName(it) }
                                // The barcode image is cached after the URL is saved, so the
                                // coupon screen opened next can use both.
                                saveCacheEmployeeAuthBarcode(response.body()!!.employee?.coupon_barcode_url)

                                mNavigationHelper.closeNavigationView()
                                mNavigationHelper.addSubContents(EmployeeFragment())
                            } else {
                                // A rejected employee has the cached employee data cleared before
                                // the dialog shows; onResume then hides the employee items.
                                mUserHelper.clearEmployeeCache()
                                showFailRegisterStaffDialog()
                            }
                        } else {
                            // 本情報を取得できなかった場合
                            showFailRegisterStaffDialog()
                        }
                    }

                    // Network or parsing failures are only logged and reported through the same
                    // failure dialog; nothing cached is changed.
                    override fun onFailure(call: Call<EmployeeAuth>, t: Throwable) {
                        LogUtil.i(t.toString())
                        // 本情報取得に失敗した場合
                        showFailRegisterStaffDialog()
                    }
                })
            } else {
                mDialogHelper.buildAlertDialog(
                    getString(R.string.dialogNetworkErrorTitle),
                    getString(R.string.dialogNetworkErrorBody),
                    null,
                    null,
                    getString(R.string.dialogNetworkErrorNegative)
                )
                mDialogHelper.showAlertDialog(null, "networkErrorDialog")
            }
        }

    }

    /**
     * アンケートボタンのクリック
     */
    private fun clickQuestionnaire() {
        // Opens the questionnaire URL through an ACTION_VIEW intent, leaving the app instead of
        // using the in-app WebView.
        val uri: Uri = Uri.parse(getString(R.string.url_questionnaire))
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * 店舗責任者用従業員シートボタンのクリック
     */
    private fun clickViewForm() {
        val uri: Uri = Uri.parse(getString(R.string.url_viewform))
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    /**
     * 従業員クーポンコードキャッシュ保存
     * @method saveCacheEmployeeAuthBarcode
     * @param  employeeAuthBarcodeUrl 従業員のバーコードURL
     */
    internal fun saveCacheEmployeeAuthBarcode(employeeAuthBarcodeUrl: String?) {
        // If the string cannot be parsed as a URL, the exception is printed and url stays null;
        // the call below still runs with that null.
        var url: URL? = null
        try {
            url = URL(employeeAuthBarcodeUrl)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }

        // The barcode is saved under the "/employee_barcode" path with the name "barcode", passing
        // the captured activity.
        mReservationUtil.saveCacheQrCodeFromUrl(
            mActivity,
            url,
            "/employee_barcode",
            "barcode"
        )
    }

    /**
     * 本情報を取得できなかった場合のダイアログ表示
     */
    internal fun showFailRegisterStaffDialog() {
        // Unlike the logout dialog, this one is shown with the fragment as listener, so its
        // positive button reaches onDialogClick under ERROR_FAIL_STAFF_NUMBER_AUTH.
        mDialogHelper.buildAlertDialogFromId("ERROR_FAIL_STAFF_NUMBER_AUTH")
        mDialogHelper.showAlertDialog(this, ERROR_FAIL_STAFF_NUMBER_AUTH)
    }

    /**
     * ライセンスボタンのクリック
     */
    private fun clickLicense() {
        val url = getString(R.string.file_license)
        val title = getString(R.string.ttl_license)
        webViewOpen(url, title)
    }

    /**
     * Opens the review dialog. The drawer is closed, then ReviewDialogFragment is added into the
     * activity's over_view container.
     */
    private fun clickReview() {
        mNavigationHelper.closeNavigationView()
        val ft = requireActivity().supportFragmentManager.beginTransaction()
        ft.add(R.id.over_view,ReviewDialogFragment())
        // Putting the transaction on the back stack lets the Back button remove the review
        // fragment again.
        ft.addToBackStack(null)
        ft.commit()
    }

    /**
     * WebViewを開く
     */
    fun webViewOpen(url: String, title: String) {
        // Connectivity is checked only when the URL contains "https". For example, an https page
        // opened offline shows the network error dialog, while a URL without that text opens even
        // offline.
        if (url.contains("https") && !CommonUtil.isConnected(activity)) {
            mDialogHelper.buildAlertDialog(
                getString(R.string.dialogNetworkErrorTitle),
                getString(R.string.dialogNetworkErrorBody),
                null,
                null,
                getString(R.string.dialogNetworkErrorNegative)
            )
            mDialogHelper.showAlertDialog(null, "networkErrorDialog")
        } else {
            mNavigationHelper.closeNavigationView()
            mNavigationHelper.addSubContents(WebViewNoFooterFragment.newInstance(url, title))
        }
    }
    // endregion クリックイベント

    override fun onDialogClick(which: Int, tag: String?) {
        // Only the positive button is handled; negative or neutral presses and unknown tags do
        // nothing.
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                when (tag) {
                    // Both push dialog tags lead to the same place, the OS notification settings
                    // for the app.
                    PUSH_ON_DIALOG_TAG, PUSH_OFF_DIALOG_TAG -> {
                        // OS設定画面に遷移
                        CommonUtil.openNotifacationSettings(mActivity)
                    }
                    // The positive button on the authentication failure dialog switches
                    // MainActivity to tab 0; the cast assumes the host is MainActivity.
                    ERROR_FAIL_STAFF_NUMBER_AUTH -> {
                        (mActivity as MainActivity).gotoTab(0)
                    }
                }
            }
        }
    }

    /**
     * Dialog tags are the keys shared by the show calls and onDialogClick, so changing one string
     * breaks the matching branch.
     */
    companion object {
        private const val LOGOUT_SUCCESS_DIALOG_TAG = "logoutSuccessDialog"
        private const val PUSH_ON_DIALOG_TAG = "pushOnDialog"
        private const val PUSH_OFF_DIALOG_TAG = "pushOffDialog"
        private const val ERROR_FAIL_STAFF_NUMBER_AUTH = "errorFailStaffNumberAuth"
        /**
         * Read once when the companion is first used and shared by every instance; the employee
         * number, auth date, hash and barcode data above are all read from and written to this one
         * object.
         */
        val kuraPrefs: KuraPreference = SharedPrefsProvider.kuraPreference
    }
}
