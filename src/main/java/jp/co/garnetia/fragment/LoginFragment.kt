/*
 * Runs a login screen that checks a typed login ID or email address and password locally, then
 * calls the token API and walks the user through the steps that follow a successful login. A tap
 * on the login button runs login, then checkPassword, then runLoginApi. A successful response
 * starts UUID creation, whose onFinish runs checkCallName, which shows the success dialog. The OK
 * button of that dialog reaches onDialogClick, which opens a ticket dialog, an email-registration
 * prompt or the activity's own success handler. The login button stays disabled from the start of
 * a check until validation fails or a response arrives.
 */
package jp.co.garnetia.fragment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import java.util.regex.Pattern

import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.fragment.kabu.KabuLoginDialogFragment
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.KabuUUIDHelper
import jp.co.garnetia.helper.KabuUUIDHelper_
import jp.co.garnetia.helper.KuraGAHelper
import jp.co.garnetia.helper.NavigationHelper
import jp.co.garnetia.helper.NavigationHelper_
import jp.co.garnetia.helper.RegisterPushSdkHelper
import jp.co.garnetia.helper.RegisterPushSdkHelper_
import jp.co.garnetia.helper.UserHelper
import jp.co.garnetia.helper.UserHelper_
import jp.co.garnetia.model.api.CreateResponse
import jp.co.garnetia.model.api.LoginResponse
import jp.co.garnetia.service.KuraApiErrorHelper
import jp.co.garnetia.service.KuraApiErrorHelper_
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.KuraApplication
import jp.co.garnetia.util.LogUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Serves as the click listener for its own views and as the listener for the alert dialogs it
 * shows with itself passed, so their button presses come back through onDialogClick with the tag
 * each was shown with.
 */
class LoginFragment : Fragment(), AlertDialogFragment.OnAlertDialogClickListener, View.OnClickListener {
    private lateinit var mUserHelper: UserHelper
    private lateinit var mApiHelper: KuraApiHelper
    private lateinit var mErrorHelper: KuraApiErrorHelper<*>
    private lateinit var mDialogHelper: DialogHelper
    private lateinit var mNavigationHelper: NavigationHelper
    private lateinit var mBtnLogin: ImageView
    private lateinit var mLoginId: EditText
    private lateinit var mLoginPassword: EditText
    private lateinit var mBtnClose: ImageView
    private lateinit var mCheckBoxShowPassword: CheckBox
    private lateinit var mAhamoLink: TextView
    private lateinit var flBtnCreateAccountWellevex: FrameLayout
    private lateinit var tvForgetPassword: TextView
    private lateinit var mRegiPushHelper: RegisterPushSdkHelper
    private lateinit var mKabuUUIDHelper: KabuUUIDHelper
    /**
     * Set from activity in initializeAttributes and read later for connectivity checks and casts
     * to MainActivity; it stays null if the fragment had no activity then.
     */
    private var mActivity: Activity? = null
    /**
     * Keeps the HTTP status code of the last failed login as text, only to pass it to the failure
     * analytics event.
     */
    private var statusCode: String? = null
    private lateinit var mRlLoginMain: RelativeLayout
    private lateinit var mRlLoginContentsScrollView: ScrollView

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    public override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    /**
     * initializeAttributes must run first because every lateinit view and helper used below is
     * assigned there. bringToFront draws the close button above overlapping views so it keeps
     * getting taps.
     */
    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeAttributes(view)
        mBtnClose.bringToFront()

        // Google Analytics開始
        KuraGAHelper.sendGAEvent(activity, "view_open_login")

        /* フォーカス指定解除 */
        mRlLoginMain.isFocusable = true
        mRlLoginMain.isFocusableInTouchMode = true
        mRlLoginMain.requestFocus()
    }

    /**
     * Binds each view by id, wires the listeners and builds the helper instances; any lateinit
     * field read before this call throws UninitializedPropertyAccessException.
     */
    private fun initializeAttributes(view: View) {
        mActivity = activity
        mRlLoginMain = view.findViewById(R.id.rl_login_main)
        mRlLoginContentsScrollView = view.findViewById(R.id.login_contents_scroll_view)

        mLoginId = view.findViewById(R.id.et_login_id)
        mLoginPassword = view.findViewById(R.id.et_password_hint)
        mCheckBoxShowPassword = view.findViewById(R.id.show_password_checkbox)
        mBtnClose = view.findViewById(R.id.close_modal_fragment)
        mBtnLogin = view.findViewById(R.id.iv_btn_login_bg)
        mAhamoLink = view.findViewById(R.id.ahamo_link)
        flBtnCreateAccountWellevex = view.findViewById(R.id.fl_btn_create_account_wellevex)
        tvForgetPassword = view.findViewById(R.id.tv_forget_password)

        mBtnLogin.setOnClickListener(this)
        mBtnClose.setOnClickListener(this)
        mAhamoLink.setOnClickListener(this)
        flBtnCreateAccountWellevex.setOnClickListener(this)
        tvForgetPassword.setOnClickListener(this)
        // Every checked-state change of the checkbox, whether tapped directly or toggled through
        // clickOnPasswordCheckbox, flips how the password field is shown.
        mCheckBoxShowPassword.setOnCheckedChangeListener { button: CompoundButton?, isChecked: Boolean -> showHidePassword(isChecked) }
        // The touch listener on the scroll view clears focus and the keyboard on finger-up; see
        // onTouchLoginMainContents.
        mRlLoginContentsScrollView.setOnTouchListener { view: View?, event: MotionEvent -> onTouchLoginMainContents(view, event) }

        /* Helperクラスインスタンス生成 */
        mApiHelper = KuraApiHelper_.getInstance_(activity, this)
        mErrorHelper = KuraApiErrorHelper_.getInstance_(activity, this)
        mUserHelper = UserHelper_.getInstance_(activity, this)
        mNavigationHelper = NavigationHelper_.getInstance_(activity, this)
        mDialogHelper = DialogHelper_.getInstance_(activity, this)
        mRegiPushHelper = RegisterPushSdkHelper_.getInstance_(activity, this)
        mKabuUUIDHelper = KabuUUIDHelper_.getInstance_(activity, this)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
    /**
     * Sends each registered view's click to its action by view id; ids with no branch are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.show_password_text -> clickOnPasswordCheckbox()
            R.id.iv_btn_login_bg -> login()
            R.id.ahamo_link -> gotoAhamoWebPage()
            R.id.fl_btn_create_account_wellevex -> gotoCreateAccount()
            R.id.tv_forget_password -> gotoResetPassword()
            R.id.close_modal_fragment -> closeLoginFragment()
        }
    }

    /**
     * Keeps TYPE_CLASS_TEXT and swaps only the variation, so the field shows plain characters when
     * checked and masks them when unchecked.
     */
    private fun showHidePassword(checked: Boolean) {
        // if not checked then 'hide password'
        if (checked) {
            mLoginPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            mLoginPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
    }

    /**
     * performClick toggles the checkbox, which fires its checked-change listener and so calls
     * showHidePassword.
     */
    private fun clickOnPasswordCheckbox() {
        mCheckBoxShowPassword.performClick()
    }

    /**
     * Checks run in this order: API switch, network, then login ID format. The button is disabled
     * only after the first two pass, so those early returns never need to re-enable it.
     */
    private fun login() {

        // offlineBanner API Switch Determination
        val isApiAlive: Boolean = kuraPrefs.isApiAlive
        // Compares against the boxed FALSE, which for this non-null Boolean is the same as testing
        // !isApiAlive.
        if (java.lang.Boolean.FALSE == isApiAlive) {
            mDialogHelper.buildAlertDialogFromId("ERROR_SERVICE_UNAVAILABLE")
            mDialogHelper.showAlertDialog(null, API_IS_NOT_ALIVE)
            return
        }

        /* 通信障害ダイアログ表示 */
        if (!CommonUtil.isConnected(mActivity)) {
            mDialogHelper.buildAlertDialog(
                    getString(R.string.dialogNetworkErrorTitle), getString(R.string.dialogNetworkErrorBody),
                    null, null,
                    getString(R.string.dialogNetworkErrorNegative))
            mDialogHelper.showAlertDialog(null, "networkErrorDialog")
            return
        }
        // Hides the soft keyboard before any validation dialog or loading dialog appears.
        CommonUtil.hideKeybord(mActivity)

        // Disabled to block repeat taps while validation or the API call is in progress; each
        // failure branch below and both response callbacks set it back to true.
        mBtnLogin.isEnabled = false

        /* login id の確認処理 */
        val lid = mLoginId.text.toString()
        if (lid.contains("@")) {
            // want to login with e-mail address
            val emailPattern = Pattern.compile("^([!-?A-~]+)@([!-?A-~]+)\\.([!-?A-~]+)$")
            val matchEmail = emailPattern.matcher(lid)
            if (matchEmail.find()) {
                checkPassword(lid)
            } else {
                mDialogHelper.buildAlertDialogFromId("ERROR_VALIDATION_LOGIN_EMAIL")
                mDialogHelper.showAlertDialog(this, ERROR_VALIDATION_LOGIN_EMAIL)
                mBtnLogin.isEnabled = true
            }
        } else {
            // want to login with login id
            val pattern = Pattern.compile("^([a-zA-Z0-9]{8,16})$")
            // Because the pattern is anchored with ^ and $, find() only succeeds when the whole
            // input matches.
            val match = pattern.matcher(lid)
            if (match.find()) {
                // A bare login ID is turned into an address on the app's own domain before the
                // password check, so "abcd1234" is sent as "abcd1234@wellevex-app.jp". The ID must be
                // 8 to 16 ASCII letters or digits.
                checkPassword(lid + "@wellevex-app.jp")
            } else {
                mDialogHelper.buildAlertDialogFromId("ERROR_VALIDATION_LOGIN_ID")
                mDialogHelper.showAlertDialog(this, ERROR_VALIDATION_LOGIN_ID)
                mBtnLogin.isEnabled = true
            }
        }
    }

    /**
     * Receives a login value that is already a full address and only sends it to runLoginApi if
     * the password passes the local format check.
     */
    private fun checkPassword(lid: String) {

        /* pw check */
        /* If you match this regular expression, you can log in. */
        val pattern = Pattern.compile("^((?=\\S)([!-~])){4,64}$")
        // The pattern accepts 4 to 64 characters, each from '!' to '~' (printable ASCII without
        // the space); the \S lookahead adds no further limit. "abc" fails because it is too short,
        // "pass word" fails because of the space, and "p@ss" passes.
        val match = pattern.matcher(mLoginPassword.text.toString())
        if (match.find()) {
            runLoginApi(lid, mLoginPassword.text.toString())
        } else {
            mDialogHelper.buildAlertDialogFromId("ERROR_VALIDATION_LOGIN_PWD")
            mDialogHelper.showAlertDialog(this, ERROR_VALIDATION_LOGIN_PWD)
            mBtnLogin.isEnabled = true
        }
    }

    /**
     * Shows the loading dialog and sends the credentials asynchronously. The dialog is hidden
     * later by checkCallName, by a press on the login-failure dialog, or by onFailure.
     */
    private fun runLoginApi(email: String, pw: String) {
        mDialogHelper.showLoadingDialog()
        val resCall = mApiHelper.getAccessToken(email, pw)
        resCall.enqueue(object : Callback<LoginResponse?> {
            override fun onResponse(call: Call<LoginResponse?>, response: Response<LoginResponse?>) {
                if (response.isSuccessful && response.body() != null) {
                    // The response body and the credentials are passed on before the UUID step so
                    // the user's state is stored first.
                    mUserHelper.onLogin(response.body(), email, pw)
                    // Only onFinish acts: once UUID creation finishes, checkCallName runs, and
                    // that is what shows the success dialog. If onFinish is never called, the
                    // loading dialog stays up.
                    mKabuUUIDHelper.setKabuUUIDListener(object : KabuUUIDHelper.KabuUUIDListener {
                        override fun onStart() {}
                        override fun onFinish() {
                            checkCallName()
                        }

                        override fun onFail() {}
                        override fun onSuccess() {}
                    })
                    // Called after the listener is registered so that onFinish has a target when
                    // it fires.
                    mKabuUUIDHelper.createKabuUuid()
                    // プッシュSDK 会員ステータス変更
                    mRegiPushHelper.registerPushSdk(activity, kuraPrefs.isPushOn)

                    // KuraGAHelper
                    KuraGAHelper.sendGAEvent(activity, "user_action_loginSuccess", "Auth", "kuraApp.loginSuccess", "", "")
                } else {
                    // An unsuccessful HTTP response or an empty body goes to the shared error
                    // helper and also shows the generic login-failure dialog; pressing OK on that
                    // dialog hides the loading dialog.
                    mErrorHelper.errorCheckForKotlin(response, resCall, this)
                    mDialogHelper.buildAlertDialogFromId("ERROR_FAIL_TO_LOGIN")
                    mDialogHelper.showAlertDialog(this@LoginFragment, LOGIN_FAIL_DIALOG_TAG)

                    // KuraGAHelper
                    statusCode = response.code().toString()
                    KuraGAHelper.sendGAEvent(activity, "user_action_loginFailure", "Auth", "kuraApp.loginFailure", "", statusCode)
                }
                // Runs on both branches, so on success the button is usable again while UUID
                // creation and the user-info call are still pending.
                mBtnLogin.isEnabled = true
            }

            // Network or parsing failures only log the error, re-enable the button and hide the
            // loader; no dialog is shown.
            override fun onFailure(call: Call<LoginResponse?>, t: Throwable) {
                mBtnLogin.isEnabled = true
                LogUtil.i(t.toString())
                mDialogHelper.hideLoadingDialog()
            }
        })
    }

    /**
     * Only a positive-button press is handled. A success tag leads to the next screen after login,
     * and a failure tag clears the loading dialog left by runLoginApi.
     */
    override fun onDialogClick(which: Int, tag: String?) {
        if (which != DialogInterface.BUTTON_POSITIVE) return
        if (LOGIN_SUCCESS_DIALOG_TAG == tag) {
            // ログイン成功ダイアログのOKボタンが押されたときの処理

            // カブ乗車券または食券があれば、カブくんフラグメントを呼び出す
            if (!mKabuUUIDHelper.hasTicket() && !mKabuUUIDHelper.hasMealTicket()) {
                // With no tickets, a user for whom isKuraIdUser is true for the stored user name
                // gets the email-registration check; everyone else goes straight to the success
                // handler.
                if (mUserHelper.isKuraIdUser(kuraPrefs.userName)) {
                    handlePromptMailRegistrationDialog()
                } else {
                    onSuccessLogin()
                }
            } else {
                // Having either kind of ticket opens KabuLoginDialogFragment over the over_view
                // container, and the email prompt is skipped.
                val fmKabu = requireActivity().supportFragmentManager
                val ftKabu = fmKabu.beginTransaction()
                ftKabu.add(R.id.over_view, KabuLoginDialogFragment(true))
                ftKabu.addToBackStack(null) //goes back to the previous state
                ftKabu.commit()
            }
        } else if (LOGIN_FAIL_DIALOG_TAG == tag) {
            mDialogHelper.hideLoadingDialog()
        }
    }

    /**
     * The email prompt is shown only when the API switch is on, the activity is present, the
     * application's information response has configs, the prompt text is non-empty and isPublished
     * equals 1. Every other case calls onSuccessLogin.
     */
    private fun handlePromptMailRegistrationDialog() {
        if (java.lang.Boolean.FALSE == kuraPrefs.isApiAlive) {
            onSuccessLogin()
            return
        }
        val mActivity = this.mActivity
        if (mActivity == null) {
            onSuccessLogin()
            return
        }
        val mKuraApplication = mActivity.application as KuraApplication
        val informationResponse = mKuraApplication.informationResponse
        if (informationResponse != null && informationResponse.configs != null) {
            if (informationResponse.configs!!.emailRegistrationPromptModal != null && informationResponse.configs!!.emailRegistrationPromptModal!!.text != null) {
                val msg = informationResponse.configs!!.emailRegistrationPromptModal!!.text
                if (msg!!.isEmpty()) {
                    onSuccessLogin()
                    return
                } else {
                    val isEnabled = informationResponse.configs!!.emailRegistrationPromptModal!!.isPublished
                    // A null isPublished, or any value other than 1 such as 0, counts as
                    // unpublished.
                    if (isEnabled == null || isEnabled != 1) {
                        onSuccessLogin()
                        return
                    }
                    val msgPromptMailRegistration = informationResponse.configs!!.emailRegistrationPromptModal!!.text
                    if (activity != null) {
                        val fm = requireActivity().supportFragmentManager
                        val ft = fm.beginTransaction()
                        ft.add(R.id.over_view, EmailRegistrationPromptDialogFragment(msgPromptMailRegistration, true), "emailRegistrationPromptDialogFragment")
                        ft.addToBackStack(null) //第一引数が空だと前の状態の戻る
                        // commitAllowingStateLoss lets the transaction go through even if the
                        // activity has already saved its state.
                        ft.commitAllowingStateLoss()
                    }
                    return
                }
            }
            onSuccessLogin()
            return
        } else {
            onSuccessLogin()
            return
        }
    }

    /**
     * The !! throws a NullPointerException when mActivity is null, and the cast throws if the host
     * activity is not a MainActivity.
     */
    private fun onSuccessLogin() {
        (mActivity as MainActivity?)!!.onSuccessLogin(true)
    }

    /**
     * When an access token is stored, fetches the user info to record whether a call name is set,
     * then shows the login-success dialog. The dialog appears on every path, even when the request
     * fails.
     */
    fun checkCallName() {

        // 認証済みか調べる
        val accessToken = kuraPrefs.accessToken
        // An empty stored token skips the user-info request and shows the success dialog right
        // away.
        if (accessToken.length > 0) {
            mApiHelper.getUserInfo().enqueue(object : Callback<CreateResponse?> {
                public override fun onResponse(call: Call<CreateResponse?>, response: Response<CreateResponse?>) {
                    if (response.isSuccessful && response.body() != null) {
                        val name = response.body()!!.me.name
                        // A null name, an empty name or the literal "会員" leaves the flag
                        // unchanged; any other name marks the call name as registered.
                        if (name != null && name != "" && name != "会員") {
                            kuraPrefs.setIsCallNameRegistered(true)
                        }
                    }
                    mDialogHelper.hideLoadingDialog()
                    mDialogHelper.buildAlertDialogFromId("INFO_LOGED_IN")
                    mDialogHelper.showAlertDialog(this@LoginFragment, LOGIN_SUCCESS_DIALOG_TAG)
                }

                public override fun onFailure(call: Call<CreateResponse?>, t: Throwable) {
                    LogUtil.i(t.toString())
                    mDialogHelper.hideLoadingDialog()
                    mDialogHelper.buildAlertDialogFromId("INFO_LOGED_IN")
                    mDialogHelper.showAlertDialog(this@LoginFragment, LOGIN_SUCCESS_DIALOG_TAG)
                }
            })
        } else {
            mDialogHelper.hideLoadingDialog()
            mDialogHelper.buildAlertDialogFromId("INFO_LOGED_IN")
            mDialogHelper.showAlertDialog(this, LOGIN_SUCCESS_DIALOG_TAG)
        }
    }

    /**
     * Opens the URL held in the string resource in an external app.
     */
    private fun gotoAhamoWebPage() {
        openDefaultBrowser(getString(R.string.ahamo_user_url))
    }

    /**
     * Applies the same API-switch check as login, then replaces the over_view content with
     * RegistrationFragment using slide animations. Because the transaction is on the back stack,
     * pressing back restores this screen.
     */
    private fun gotoCreateAccount() {
        // offlineBanner API Switch Determination
        val isApiAlive: Boolean = kuraPrefs.isApiAlive
        if (java.lang.Boolean.FALSE == isApiAlive) {
            mDialogHelper.buildAlertDialogFromId("ERROR_SERVICE_UNAVAILABLE")
            mDialogHelper.showAlertDialog(null, API_IS_NOT_ALIVE)
            return
        }

        /* 手続きに移る */
        val fm = requireActivity().supportFragmentManager
        val ft = fm.beginTransaction()
        ft.setCustomAnimations(R.anim.modal_slide_up, R.anim.modal_slide_down, R.anim.modal_slide_up, R.anim.modal_slide_down)
        ft.replace(R.id.over_view, RegistrationFragment())
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        ft.addToBackStack(null) //第一引数が空だと前の状態の戻る
        ft.commit()
    }

    private fun gotoResetPassword() {
        openDefaultBrowser(getString(R.string.forget_password_url))
    }

    /**
     * Clears the activity's serial number and the keyboard, then removes this fragment with slide
     * animations.
     */
    private fun closeLoginFragment() {
        (mActivity as MainActivity?)!!.clearSerialNo()
        CommonUtil.hideKeybord(activity) // ソフトキーボード非表示
        val fm = requireActivity().supportFragmentManager
        val ft = fm.beginTransaction()
        ft.setCustomAnimations(R.anim.modal_slide_up, R.anim.modal_slide_down, R.anim.modal_slide_up, R.anim.modal_slide_down)
        ft.remove(this).commit()
        // Popping one entry also reverses the transaction that added this screen, if it was added
        // with a back-stack entry.
        if (fm.backStackEntryCount > 0) {
            fm.popBackStack()
        }
    }

    /**
     * On finger-up, moves focus to the root layout so neither text field keeps it, then hides the
     * keyboard.
     */
    private fun onTouchLoginMainContents(v: View?, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_UP -> {
                v?.performClick()

                /* フォーカス指定解除 */
                mRlLoginMain.isFocusable = true
                mRlLoginMain.isFocusableInTouchMode = true
                mRlLoginMain.requestFocus()
                CommonUtil.hideKeybord(activity) // ソフトキーボード非表示
            }
        }
        // Returning false leaves the touch unconsumed, so the scroll view still scrolls and
        // handles the event normally.
        return false
    }

    /**
     * startActivity throws ActivityNotFoundException when no installed app can handle ACTION_VIEW
     * for the URI.
     */
    fun openDefaultBrowser(url: String) {
        val uri = Uri.parse(url)
        startActivity(Intent(Intent.ACTION_VIEW, uri))
    }

    companion object {
        /**
         * Held in the companion object, so every instance shares the one preference object, which
         * is read from the provider when the companion is first loaded.
         */
        var kuraPrefs: KuraPreference = SharedPrefsProvider.kuraPreference
        private const val LOGIN_FAIL_DIALOG_TAG = "loginFailDialog"
        private const val LOGIN_SUCCESS_DIALOG_TAG = "loginSuccessDialog"
        private const val API_IS_NOT_ALIVE = "apiIsNotAlive"
        private const val ERROR_VALIDATION_LOGIN_ID = "errorValidationLoginId"
        private const val ERROR_VALIDATION_LOGIN_EMAIL = "errorValidationLoginEmail"
        private const val ERROR_VALIDATION_LOGIN_PWD = "errorValidationLoginPwd"
    }
}
