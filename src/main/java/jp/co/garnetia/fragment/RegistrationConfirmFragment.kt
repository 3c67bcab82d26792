/*
 * Shows a read-only summary of account details passed in as fragment arguments, and submits them
 * either as a new account or as an update to the existing one. A null or empty registerMode
 * selects new registration; any other value switches the screen into change-info mode, which
 * relabels the texts, hides the back button and shows the mail-magazine choice. Each API call is
 * asynchronous and reports its outcome through an alert dialog whose tag comes back to
 * onDialogClick, which picks the next step: a created account is logged in automatically, while a
 * changed one returns to an earlier screen or the first tab. initializeAttributes must run before
 * any click or callback, because every helper and view field is lateinit.
 */
package jp.co.garnetia.fragment

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.fragment.kabu.KabuLoginDialogFragment
import jp.co.garnetia.helper.ConfigHelper
import jp.co.garnetia.helper.ConfigHelper_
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
import com.google.gson.JsonObject
import jp.co.garnetia.model.api.ConsentResponse
import jp.co.garnetia.model.api.CreateKuraResponse
import jp.co.garnetia.model.api.LoginResponse
import jp.co.garnetia.service.KuraApiErrorHelper
import jp.co.garnetia.service.KuraApiErrorHelper_
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.LogUtil
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException

/**
 * Acts both as the click listener for its own buttons and as the listener for its alert dialogs;
 * onClick dispatches by view id and onDialogClick by dialog tag.
 */
class RegistrationConfirmFragment : Fragment(), AlertDialogFragment.OnAlertDialogClickListener, View.OnClickListener {

    /**
     * Reads through arguments?, so a fragment with no arguments at all still counts as
     * registration mode, while the getters below use requireArguments and throw
     * IllegalStateException in that case.
     */
    private val registerMode: String?
        get() = arguments?.getString("registerMode")

    private val email: String?
        get() = requireArguments().getString("email")

    private val password: String?
        get() = requireArguments().getString("password")

    private val name: String?
        get() = requireArguments().getString("name")

    /**
     * zipCode, sex and mailMagazine assert non-null, so reading one whose argument was null throws
     * NullPointerException; zipCode and sex are read in onViewCreated, mailMagazine only on the
     * change-info path.
     */
    private val zipCode: String
        get() = requireArguments().getString("zipCode")!!

    private val sex: String
        get() = requireArguments().getString("sex")!!

    private val dateOfBirth: String?
        get() = requireArguments().getString("dateOfBirth")

    private val mailMagazine: String
        get() = requireArguments().getString("mailMagazine")!!

    /**
     * Defaults to false when the key is absent; it decides where onDialogClick navigates after a
     * successful change.
     */
    private val isHasCallName: Boolean
        get() = requireArguments().getBoolean("isHasCallName")

    /**
     * Maps the "1"/other string to the integer sent by runChangeApi: "1" gives 1, while "0", "" or
     * any other value gives 0.
     */
    private val mailMagazineValue: Int
        get() {
            var mail = 0
            if ("1" == mailMagazine) {
                mail = 1
            }
            return mail
        }

    /**
     * Captured once in initializeAttributes and later cast to MainActivity in onSuccessLogin and
     * onSuccessChange, so the host activity must be a MainActivity.
     */
    private var mActivity: Activity? = null
    private lateinit var mApiHelper: KuraApiHelper
    private lateinit var mErrorHelper: KuraApiErrorHelper<*>
    private lateinit var mUserHelper: UserHelper
    private lateinit var mNavigationHelper: NavigationHelper
    internal lateinit var mDialogHelper: DialogHelper
    private lateinit var mRegiPushHelper: RegisterPushSdkHelper
    private lateinit var mKabuUUIDHelper: KabuUUIDHelper
    private lateinit var mConfigHelper: ConfigHelper

    // view
    private lateinit var btnGoRegistration: FrameLayout
    private lateinit var mBtnBack: ImageView
    private lateinit var mScrollInner: LinearLayout
    private lateinit var tvLoginId: TextView
    private lateinit var tvPassword: TextView
    private lateinit var tvUserName: TextView
    private lateinit var tvZipCode: TextView
    private lateinit var tvUserSex: TextView
    private lateinit var tvBirthday: TextView
    private lateinit var tvTtlRegistration: TextView
    private lateinit var tvBtnGoRegistration: TextView
    private lateinit var tvRegiNote: TextView
    private lateinit var llTtlMailMagazine: LinearLayout
    private lateinit var llMailMagazineWrapper: LinearLayout
    private lateinit var tvMailMagazine: TextView
    private lateinit var tvBtnModification: TextView

    private lateinit var duplicationTitleError: String
    private lateinit var duplicationTextBody: String
    private lateinit var dialogButtonYes: String
    /**
     * Loaded from resources; runCreateApi and runChangeApi search server error messages for this
     * text to detect a name validation failure.
     */
    private lateinit var textCheckCallName: String
    private var mScreenNameValue: String? = null
    /**
     * Holds the failed login's HTTP code as text, for example 401 becomes "401", for the analytics
     * event in runLoginApi.
     */
    private var statusCode: String? = null

    /**
     * Set by runCreateApi and read in its response callback to choose which success dialog to
     * show.
     */
    private var isEmailLoginId: Boolean = false
    /**
     * Only runCreateApi sets this to true; runLoginApi sends its login success or failure
     * analytics events only when it is true.
     */
    private var isWellevexLogin: Boolean = false

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_registration_confirm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeAttributes(view)

        // Registration mode keeps the default layout; the else branch rewrites the title, button
        // text and note for change-info mode.
        if (registerMode.isNullOrEmpty()) {
            // Draws the back button above its sibling views so it stays visible and tappable.
            mBtnBack.bringToFront()

            // 自動案内音同意テキストを取得する
            mConfigHelper.getAutoGuideAgreementHTML(object : ConfigHelper.HtmlAgreementCallback {
                override fun onSuccess() {
                    LogUtil.i("getAutoGuideAgreementHTML")
                }

                override fun onFailure() {}
            })

            // Only registration mode sets a screen name, so in change-info mode the analytics call
            // below receives null.
            mScreenNameValue = "view_open_signupSubmitReview"
        } else {
            mBtnBack.visibility = View.GONE
            // Removes the inner scroll padding, presumably left for the back button that this mode
            // hides.
            mScrollInner.setPadding(0, 0, 0, 0)
            tvTtlRegistration.text = getString(R.string.change_info)
            tvBtnGoRegistration.text = getString(R.string.text_go_change_info)
            tvRegiNote.text = getString(R.string.text_change_info_contents_confirm)

            tvMailMagazine.text = getString(if ("1" == mailMagazine) R.string.text_receive else R.string.text_not_receive)
            llTtlMailMagazine.visibility = View.VISIBLE
            llMailMagazineWrapper.visibility = View.VISIBLE
        }

        // 入力情報の設定
        tvLoginId.text = CommonUtil.getReplacedUserName(email)
        // Password input type makes the TextView mask the password instead of showing it as plain
        // text.
        tvPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        tvPassword.text = password
        tvUserName.text = name
        tvZipCode.text = zipCode
        // "0" selects the first label; any other value, including "1", selects the second.
        val sexStr = if ("0" == sex) "男性" else "女性"
        tvUserSex.text = sexStr
        tvBirthday.text = dateOfBirth

        KuraGAHelper.sendGAEvent(activity, mScreenNameValue)
    }

    /**
     * Obtains each helper through its getInstance_ factory with the activity and this fragment,
     * binds the views, wires click listeners and loads dialog strings; every later method relies
     * on these fields being set.
     */
    private fun initializeAttributes(view: View) {
        mActivity = activity
        mApiHelper = KuraApiHelper_.getInstance_(activity, this)
        mErrorHelper = KuraApiErrorHelper_.getInstance_(activity, this)
        mUserHelper = UserHelper_.getInstance_(activity, this)
        mNavigationHelper = NavigationHelper_.getInstance_(activity, this)
        mDialogHelper = DialogHelper_.getInstance_(activity, this)
        mRegiPushHelper = RegisterPushSdkHelper_.getInstance_(activity, this)
        mKabuUUIDHelper = KabuUUIDHelper_.getInstance_(activity, this)
        mConfigHelper = ConfigHelper_.getInstance_(activity, this)

        mBtnBack = view.findViewById<View>(R.id.back_modal_fragment) as ImageView
        mScrollInner = view.findViewById<View>(R.id.ll_scroll_inner) as LinearLayout
        tvLoginId = view.findViewById<View>(R.id.tv_login_id) as TextView
        tvPassword = view.findViewById<View>(R.id.tv_password) as TextView
        tvUserName = view.findViewById<View>(R.id.tv_user_name) as TextView
        tvZipCode = view.findViewById<View>(R.id.tv_zip_code) as TextView
        tvUserSex = view.findViewById<View>(R.id.tv_user_sex) as TextView
        tvBirthday = view.findViewById<View>(R.id.tv_birthday) as TextView
        btnGoRegistration = view.findViewById<View>(R.id.fl_btn_go_registration) as FrameLayout
        tvTtlRegistration = view.findViewById<View>(R.id.tv_ttl_registration) as TextView
        tvBtnGoRegistration = view.findViewById<View>(R.id.tv_btn_go_registration) as TextView
        tvRegiNote = view.findViewById<View>(R.id.tv_regi_note) as TextView
        llTtlMailMagazine = view.findViewById<View>(R.id.ll_ttl_mail_magazine) as LinearLayout
        llMailMagazineWrapper = view.findViewById<View>(R.id.ll_mail_magazine_wrapper) as LinearLayout
        tvMailMagazine = view.findViewById<View>(R.id.tv_mail_magazine) as TextView
        tvBtnModification = view.findViewById<View>(R.id.tv_btn_modification) as TextView

        // All three clickable views share this fragment as listener and are told apart by id in
        // onClick.
        btnGoRegistration.setOnClickListener(this)
        tvBtnModification.setOnClickListener(this)
        mBtnBack.setOnClickListener(this)

        duplicationTitleError = getString(R.string.duplicationTitleError)
        duplicationTextBody = getString(R.string.duplicationTextBody)
        dialogButtonYes = getString(R.string.dialogButtonYes)
        textCheckCallName = getString(R.string.text_check_call_name)
    }

    /**
     * A null view or an unknown id falls through the when and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fl_btn_go_registration -> clickRegistration()
            R.id.tv_btn_modification -> clickModification()
            R.id.back_modal_fragment -> backLoginFragment()
        }
    }

    /**
     * Only the create path disables the button, blocking repeated taps while the request is in
     * flight; both create callbacks enable it again.
     */
    private fun clickRegistration() {
        if (!registerMode.isNullOrEmpty()) {
            // 情報更新
            runChangeApi()
        } else {
            // 本登録
            // ボタンタップ禁止
            btnGoRegistration.isEnabled = false

            runCreateApi()
        }
    }

    /**
     * Pops the top back-stack entry, returning to the input screen; fragmentManager is asserted
     * non-null, so this requires the fragment to be attached.
     */
    private fun clickModification() {
        fragmentManager!!.popBackStack()
    }

    /**
     * Same pop as clickModification, triggered by the back button shown only in registration mode.
     */
    private fun backLoginFragment() {
        fragmentManager!!.popBackStack()
    }

    private fun runCreateApi() {
        isWellevexLogin = true
        var email = email
        if (this.email?.contains("@") == true) {
            isEmailLoginId = true
        } else {
            email += "@wellevex-app.jp"
            isEmailLoginId = false
        }
        val resCall = mApiHelper.createKuraAccount(password, name, email, zipCode, sex, dateOfBirth, 1)
        resCall.enqueue(object : retrofit2.Callback<CreateKuraResponse> {
            override fun onResponse(call: Call<CreateKuraResponse>, response: Response<CreateKuraResponse>) {
                val statusCode = response.code()
                // Success needs both a 2xx status and a non-null parsed body; anything else is
                // handled as an error.
                if (response.isSuccessful && response.body() != null) {
                    // ok
                    if (isEmailLoginId) {
                        mDialogHelper.buildAlertDialogFromId("INFO_COMPLETE_REGIST_WELLEVEX_MEMBER")
                        mDialogHelper.showAlertDialog(this@RegistrationConfirmFragment, CREATE_SUCCESS_DIALOG_TAG)
                    } else {
                        mDialogHelper.buildAlertDialogFromId("INFO_COMPLETE_SUCCESS_CREATE_USER")
                        mDialogHelper.showAlertDialog(this@RegistrationConfirmFragment, CREATE_SUCCESS_DIALOG_TAG)
                    }
                } else {
                    var isValidateName = false
                    var isPasswordError = false
                    // Only a 400 with an error body is inspected for a message; other codes go
                    // straight to the status checks below.
                    if (statusCode == 400 && response.errorBody() != null) {
                        try {
                            // string() consumes the OkHttp error body, so it can be read only this
                            // once; if the JSON has no "error" key, getString throws
                            // JSONException, which is caught and leaves both flags false.
                            val errorJson = JSONObject(response.errorBody()!!.string())
                            if (errorJson.getString("error") != "" && errorJson.getString("error").contains(textCheckCallName)) {
                                isValidateName = true
                            } else if (errorJson.getString("error") != "" && errorJson.getString("error").contains("Password is not strong enough")) {
                                isPasswordError = true
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                    }
                    // Checks run in order: name validation text first, then the weak-password
                    // text, then status 409, then a generic error; a 400 with any other message
                    // ends in the generic dialog.
                    if (isValidateName) {
                        mErrorHelper.errorCheckForKotlin(response, resCall, this)
                        mDialogHelper.buildAlertDialogFromId("ERROR_VALIDATION_NAME_NOTCHAR")
                        mDialogHelper.showAlertDialog(this@RegistrationConfirmFragment, null)
                    } else if (isPasswordError) {
                        // This branch shows its dialog without passing the response to the error
                        // helper, unlike the other three.
                        mDialogHelper.buildAlertDialogFromId("ERROR_PASSWORD_NOT_STRONG_ENOUGH")
                        mDialogHelper.showAlertDialog(this@RegistrationConfirmFragment, null)
                    } else if (statusCode == 409) {
                        mErrorHelper.errorCheckForKotlin(response, resCall, this)
                        mDialogHelper.buildAlertDialogFromId("ERROR_COMPLETE_CREATE_USER_ID_ALREADY_EXISTS")
                        mDialogHelper.showAlertDialog(this@RegistrationConfirmFragment, CREATE_DUPLICATION_DIALOG_TAG)
                    } else {
                        mErrorHelper.errorCheckForKotlin(response, resCall, this)
                        mDialogHelper.buildAlertDialogFromId("ERROR_COMPLETE_CREATE_USER")
                        mDialogHelper.showAlertDialog(this@RegistrationConfirmFragment, null)
                    }
                }

                // ボタンタップ解除
                btnGoRegistration.isEnabled = true
            }

            // A network failure only logs and re-enables the button; no dialog is shown.
            override fun onFailure(call: Call<CreateKuraResponse>, t: Throwable) {
                // ボタンタップ解除
                btnGoRegistration.isEnabled = true
                LogUtil.i(t.toString())
            }
        })
    }

    /**
     * Sends the edited details with the mail-magazine flag as 0 or 1; the login id is not part of
     * this request.
     */
    private fun runChangeApi() {
        val resCall = mApiHelper.changeKuraAccount(password, name, zipCode, sex, dateOfBirth, mailMagazineValue)
        resCall.enqueue(object : retrofit2.Callback<CreateKuraResponse> {
            override fun onResponse(call: Call<CreateKuraResponse>, response: Response<CreateKuraResponse>) {

                if (response.isSuccessful && response.body() != null) {
                    // Fire-and-forget: the sync result is only logged, and the success dialog
                    // below is shown without waiting for it.
                    syncUserInfo()
                    // Any value other than an empty string is stored as the cached login password.
                    if (password != "") {
                        mUserHelper.setCacheLoginPassword(password)
                    }
                    // Re-registers push using the current push preference from the shared
                    // kuraPrefs.
                    mRegiPushHelper.registerPushSdk(activity, kuraPrefs.isPushOn)

                    // ok
                    mDialogHelper.buildAlertDialogFromId("INFO_COMPLETE_UPDATE_USER")
                    mDialogHelper.showAlertDialog(this@RegistrationConfirmFragment, CHANGE_SUCCESS_DIALOG_TAG)
                } else {
                    var isValidateName = false
                    val statusCode = response.code()
                    if (statusCode == 400 && response.errorBody() != null) {
                        try {
                            val errorJson = JSONObject(response.errorBody()!!.string())
                            if (errorJson.getString("error") != "" && errorJson.getString("error").contains(textCheckCallName)) {
                                isValidateName = true
                            }
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }

                    }
                    // Every failed change response goes through the error helper before its
                    // dialog, unlike the create path.
                    mErrorHelper.errorCheckForKotlin(response, resCall, this)
                    if (isValidateName) {
                        mDialogHelper.buildAlertDialogFromId("ERROR_VALIDATION_NAME_NOTCHAR")
                        mDialogHelper.showAlertDialog(this@RegistrationConfirmFragment, null)
                    } else {
                        mDialogHelper.buildAlertDialogFromId("ERROR_COMPLETE_UPDATE_USER")
                        mDialogHelper.showAlertDialog(this@RegistrationConfirmFragment, null)
                    }
                }
            }

            // Network failures show a generic message with a tag that onDialogClick has no branch
            // for, so confirming it only logs.
            override fun onFailure(call: Call<CreateKuraResponse>, t: Throwable) {
                mDialogHelper.buildAlertDialog(getString(R.string.dialogTitleMessage), getString(R.string.text_error_email_network), null, null, dialogButtonYes)
                mDialogHelper.showAlertDialog(this@RegistrationConfirmFragment, OPEN_ERROR_DIALOG_TAG)
            }
        })
    }

    /**
     * Reached only from onDialogClick after the create success dialog is confirmed; logs in with
     * the email and password arguments.
     */
    private fun runLoginApi() {
        val resCall = mApiHelper.getAccessToken(email, password)
        resCall.enqueue(object : retrofit2.Callback<LoginResponse> {
            override fun onResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {


                if (response.isSuccessful && response.body() != null) {
                    // ok
                    mUserHelper.onLogin(response.body(), email, password)
                    mRegiPushHelper.registerPushSdk(activity, kuraPrefs.isPushOn)
                    saveAgreementVersion()
                    // The listener must be set before createKabuUuid is called; only onFinish
                    // acts, showing the login success dialog, so that dialog appears once the UUID
                    // step ends.
                    mKabuUUIDHelper.setKabuUUIDListener(object : KabuUUIDHelper.KabuUUIDListener {
                        override fun onStart() {}
                        override fun onSuccess() {}
                        override fun onFail() {}
                        override fun onFinish() {
                            // UUID作成後にログイン成功ダイアログを表示
                            mDialogHelper.buildAlertDialogFromId("INFO_COMPLETE_LOGIN")
                            mDialogHelper.showAlertDialog(this@RegistrationConfirmFragment, LOGIN_SUCCESS_DIALOG_TAG)
                        }
                    })
                    mKabuUUIDHelper.createKabuUuid()
                    // Analytics events here are sent only when this fragment created the account
                    // in runCreateApi.
                    if (isWellevexLogin) {
                        KuraGAHelper.sendGAEvent(activity, "user_action_loginSuccess", "Auth", "kuraApp.loginSuccess", "", "")
                    }
                } else {
                    // error
                    mErrorHelper.errorCheckForKotlin(response, resCall, this)
                    mDialogHelper.buildAlertDialogFromId("ERROR_REGISTRATION_API_LOGED_IN")
                    mDialogHelper.showAlertDialog(this@RegistrationConfirmFragment, null)

                    if (isWellevexLogin) {
                        statusCode = response.code().toString()
                        KuraGAHelper.sendGAEvent(activity, "user_action_loginFailure",
                                "Auth",
                                "kuraApp.loginFailure",
                                "",
                                statusCode)
                    }
                }
            }

            // A network failure is only logged; no dialog appears and the login flow ends here.
            override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
                LogUtil.i(t.toString())
            }
        })
    }

    /**
     * Only the positive button is handled; negative or neutral presses and tags without a branch
     * do nothing beyond the log.
     */
    override fun onDialogClick(which: Int, tag: String?) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                LogUtil.i("onDialogClick : " + tag)
                if (CREATE_SUCCESS_DIALOG_TAG == tag) {
                    // 本登録成功→自動ログイン
                    runLoginApi()
                } else if (CHANGE_SUCCESS_DIALOG_TAG == tag) {
                    // お客様情報変更成功
                    if (isHasCallName) {
                        // When isHasCallName is true the user goes to the first tab; otherwise the
                        // back stack is popped up to and including the "callNameSettingComplete"
                        // entry.
                        onSuccessChange()
                    } else {
                        // callNameSettingComplete まで戻る
                        fragmentManager!!.popBackStack("callNameSettingComplete", FragmentManager.POP_BACK_STACK_INCLUSIVE)
                    }
                } else if (LOGIN_SUCCESS_DIALOG_TAG == tag) {
                    // ログイン成功
                    if (mKabuUUIDHelper.hasTicket() || mKabuUUIDHelper.hasMealTicket() ) {
                        // KabuLoginDialogFragment を表示
                        val fragment = KabuLoginDialogFragment(false)
                        // Added to the activity's own fragment manager in the over_view container
                        // and put on the back stack, so back removes it.
                        val tr = requireActivity().supportFragmentManager.beginTransaction()
                        tr.add(R.id.over_view, fragment)
                        tr.addToBackStack(null)
                        tr.commit()
                    } else {
                        onSuccessLogin()
                    }
                }
            }
        }
    }

    /**
     * Refreshes navigation first, then hands off to MainActivity; the cast throws
     * ClassCastException if the host is another activity.
     */
    private fun onSuccessLogin() {
        mNavigationHelper.refreshNavigation()

        (mActivity as MainActivity).onSuccessLogin(false)
    }

    /**
     * Index 0 selects the first tab of MainActivity.
     */
    private fun onSuccessChange() {
        // ユーザー情報修正完了後、先頭タブに遷移
        (mActivity as MainActivity).gotoTab(0)
    }

    /**
     * Requests a customer sync after a successful change; both outcomes are only logged, and
     * nothing waits on it.
     */
    private fun syncUserInfo() {
        mApiHelper.customerSync.enqueue(object : Callback<JsonObject?> {
            override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                LogUtil.i("syncUserInfo : " + response.code())
            }

            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                LogUtil.d(t.toString())
            }
        })
    }

    /**
     * An empty pending version means there is nothing to record, so it returns before any
     * preference write or request.
     */
    private fun saveAgreementVersion() {
        if (kuraPrefs.autoGuideAgreementVersion == "") return

        // Copies the pending version to the local preference, then sends the consent request for
        // that same version.
        kuraPrefs.setLocalAutoGuideAgreementVersion(kuraPrefs.autoGuideAgreementVersion)
        mApiHelper.getCustomerConsentCreate(kuraPrefs.autoGuideAgreementVersion).enqueue(object : Callback<ConsentResponse?> {
            override fun onResponse(call: Call<ConsentResponse?>, response: Response<ConsentResponse?>) {
                if (response.isSuccessful && response.body() != null) {
                    LogUtil.i("saveAgreementVersion ui update")
                } else {
                    LogUtil.i("saveAgreementVersion : " + response.code())
                }
            }

            override fun onFailure(call: Call<ConsentResponse?>, t: Throwable) {
                LogUtil.i(t.toString())
            }
        })
        // Cleared immediately after enqueue, before the response arrives, so the pending version
        // is dropped whether the consent call succeeds or fails.
        kuraPrefs.autoGuideAgreementVersion = ""
    }

    companion object {

        /**
         * Dialog tags passed to showAlertDialog and compared in onDialogClick; only the create,
         * change and login success tags have branches there.
         */
        private const val CREATE_DUPLICATION_DIALOG_TAG = "createDuplicationDialog"
        private const val CREATE_SUCCESS_DIALOG_TAG = "createSuccessDialog"
        private const val LOGIN_SUCCESS_DIALOG_TAG = "loginSuccessDialog"
        private const val CHANGE_SUCCESS_DIALOG_TAG = "changeSuccessDialog"
        private const val OPEN_ERROR_DIALOG_TAG = "openErrorDialog"

        /**
         * These keys must match the string literals read by the property getters at the top of the
         * class, or the values will not be found.
         */
        private const val ARG_REGISTER_MODE = "registerMode"
        private const val ARG_EMAIL = "email"
        private const val ARG_PASSWORD = "password"
        private const val ARG_NAME = "name"
        private const val ARG_ZIP_CODE = "zipCode"
        private const val ARG_SEX = "sex"
        private const val ARG_DATE_OF_BIRTH = "dateOfBirth"
        private const val ARG_MAIL_MAGAZINE = "mailMagazine"
        private const val ARG_IS_HAS_CALL_NAME = "isHasCallName"

        /**
         * Shared by every instance through the companion object and taken from SharedPrefsProvider
         * when the companion is first initialised; it can be reassigned.
         */
        var kuraPrefs: KuraPreference = SharedPrefsProvider.kuraPreference

        /**
         * Stores every value under its key, nulls included; a null zipCode, sex or mailMagazine is
         * accepted here but throws later when its non-null getter is read.
         */
        fun newInstance(registerMode: String?,
                        email: String?,
                        password: String?,
                        name: String?,
                        zipCode: String?,
                        sex: String?,
                        dateOfBirth: String?,
                        mailMagazine: String?,
                        isHasCallName: Boolean): RegistrationConfirmFragment {
            val fragment = RegistrationConfirmFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_REGISTER_MODE, registerMode)
                putString(ARG_EMAIL, email)
                putString(ARG_PASSWORD, password)
                putString(ARG_NAME, name)
                putString(ARG_ZIP_CODE, zipCode)
                putString(ARG_SEX, sex)
                putString(ARG_DATE_OF_BIRTH, dateOfBirth)
                putString(ARG_MAIL_MAGAZINE, mailMagazine)
                putBoolean(ARG_IS_HAS_CALL_NAME, isHasCallName)
            }
            return fragment
        }
    }

}
