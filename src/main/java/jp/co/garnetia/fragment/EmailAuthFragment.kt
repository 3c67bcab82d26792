/*
 * Runs a two-step email check: the user submits an address, the server mails a code, and the user
 * enters that code to confirm the address. Each step checks its input and connectivity locally,
 * disables its button and enqueues a Retrofit call; the callbacks re-enable controls and show
 * result dialogs through DialogHelper. A confirmed code starts an account-change call that carries
 * the mail-agreement choice, followed by a customer sync, while the success dialog waits for OK.
 * Pressing OK fetches user info, then puts the app in the email user state and leaves the screen,
 * whatever the fetch returned. The helper fields are lateinit and set in initializeAttributes, so
 * no handler may run before onViewCreated.
 */
package jp.co.garnetia.fragment

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.gson.JsonObject

import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.KuraGAHelper
import jp.co.garnetia.helper.NavigationHelper
import jp.co.garnetia.helper.NavigationHelper_
import jp.co.garnetia.helper.UserHelper
import jp.co.garnetia.helper.UserHelper_
import jp.co.garnetia.helper.UserType
import jp.co.garnetia.model.api.CreateKuraResponse
import jp.co.garnetia.model.api.CreateResponse
import jp.co.garnetia.service.KuraApiErrorHelper
import jp.co.garnetia.service.KuraApiErrorHelper_
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.LogUtil
import jp.co.garnetia.util.ValidationUtil

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class EmailAuthFragment : Fragment(), AlertDialogFragment.OnAlertDialogClickListener, View.OnClickListener {

    /**
     * Stays null when the fragment has no arguments; onViewCreated compares it with true, so null
     * and false both skip the alert.
     */
    private var hasKuraIdAlert: Boolean? = null
    /**
     * Starts at 1 and only the checkbox listener changes it, so runChangeApi sends 1 unless the
     * box has been unchecked.
     */
    private var mailAgreementValue = 1
    private var mActivity: Activity? = null
    lateinit private var etMailAddress: EditText
    lateinit  private var etAuthCode: EditText
    lateinit private var btnGoAddressRegi: FrameLayout
    lateinit private var btnGoCertification: FrameLayout
    lateinit private var checkBoxMailAgreement: CheckBox
    lateinit private var textGoWebViewQa: TextView

    private val kuraPrefs = SharedPrefsProvider.getKuraPreference()

    /**
     * Becomes the userName in successEmailAuth. It is set to the typed address when the mail
     * request succeeds and is replaced by the server's "email" field when the code is confirmed;
     * it stays null if neither happened in this instance.
     */
    private var mSendEmail: String? = null
    lateinit private var mApiHelper: KuraApiHelper
    lateinit private var mErrorHelper: KuraApiErrorHelper<*>
    lateinit private var mDialogHelper: DialogHelper
    lateinit private var mUserHelper: UserHelper
    lateinit private var mNavigationHelper: NavigationHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getBoolean returns false for an absent key; newInstance always puts this key.
        if (arguments != null) {
            hasKuraIdAlert = arguments!!.getBoolean(ARG_HAS_KURA_ID_ALERT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_address_registration, container,false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come before the alert below, because mDialogHelper is lateinit and is assigned
        // here.
        initializeAttributes(view)
        if (hasKuraIdAlert == true) {
            // The alert is tagged AUTH_KURAID_ALERT_TAG, which onDialogClick ignores, so
            // dismissing it has no further effect.
            mDialogHelper.buildAlertDialog(
                getString(R.string.authKuraIdAlertDialogTitle),
                getString(R.string.authKuraIdAlertDialogText),
                getString(R.string.authKuraIdAlertDialogPositive),
                null,
                null)
            mDialogHelper.showAlertDialog(this, AUTH_KURAID_ALERT_TAG)
        }
        KuraGAHelper.sendGAEvent(activity, "view_open_emailRegistration")
    }

    /*
     * 各変数の初期化
     */
    private fun initializeAttributes(view: View) {
        // successEmailAuth works through this stored reference, including after it has called
        // onBackPressed on it.
        mActivity = activity
        etMailAddress = view.findViewById<EditText>(R.id.et_mail_address)
        etAuthCode = view.findViewById<EditText>(R.id.et_auth_code)
        btnGoAddressRegi = view.findViewById<FrameLayout>(R.id.fl_btn_go_address_regi)
        btnGoCertification = view.findViewById<FrameLayout>(R.id.fl_btn_go_certification)
        checkBoxMailAgreement = view.findViewById<CheckBox>(R.id.check_box_mail_address_agreement)
        textGoWebViewQa = view.findViewById<TextView>(R.id.text_go_webview_qa)
        textGoWebViewQa.setOnClickListener(this)
        btnGoAddressRegi.setOnClickListener(this)
        btnGoCertification.setOnClickListener(this)
        // Only records the state; nothing reaches the server until a code is confirmed and
        // runChangeApi reads mailAgreementValue.
        checkBoxMailAgreement.setOnCheckedChangeListener { compoundButton, isChecked -> checkBoxChecked(isChecked) }
        // Every helper is obtained with the activity and this fragment, before any click can reach
        // the API or the dialog code.
        mApiHelper = KuraApiHelper_.getInstance_(activity, this)
        mErrorHelper = KuraApiErrorHelper_.getInstance_(activity, this)
        mDialogHelper = DialogHelper_.getInstance_(activity, this)
        mUserHelper = UserHelper_.getInstance_(activity, this)
        mNavigationHelper = NavigationHelper_.getInstance_(activity, this)
    }

    override fun onClick(view: View?) {
    // A null view or an unknown id falls through with no action.
    when (view?.id) {
            R.id.text_go_webview_qa  -> openQa()
            R.id.fl_btn_go_address_regi   -> sendAuthenticationMail()
            R.id.fl_btn_go_certification  -> authenticate()
        }
    }


    /*
     * WebViewで開く設定
     */
    private fun openQa() {
        val url = getString(R.string.url_epaark_qa)
        webViewOpen(url)
    }

    /*
     * WebViewを開く
     */
    private fun webViewOpen(url: String) {
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        // Replacing over_view and adding to the back stack lets Back return to this screen.
        transaction.replace(R.id.over_view, WebViewFragment.newInstance(url))
        transaction.addToBackStack(null)
        transaction.commit()
    }


    /*
     * 認証メール要求の処理
     */
    private fun sendAuthenticationMail() {
        // Disabled first so repeated taps cannot enqueue a second request. Every branch below
        // either re-enables it directly or leaves that to the callbacks in runEmailAuth.
        btnGoAddressRegi.isEnabled = false
        val eMailAddr = etMailAddress.text.toString()
        if (ValidationUtil.isEmailFormat(eMailAddr)) {
            if (!CommonUtil.isConnected(mActivity)) {
                btnGoAddressRegi.isEnabled = true
                mDialogHelper.buildAlertDialog(
                    getString(R.string.dialogNetworkErrorTitle),
                    getString(R.string.dialogNetworkErrorBody),
                    null,
                    null,
                    getString(R.string.dialogNetworkErrorNegative))
                // Shown with no listener, so onDialogClick is never called for it; for that reason
                // the button is re-enabled before the dialog is built.
                mDialogHelper.showAlertDialog(null, "networkErrorDialog")
                return
            }
            runEmailAuth(eMailAddr)
        } else {
            // A badly formed address never reaches the network; the button is re-enabled right
            // after the dialog is shown.
            mDialogHelper.buildAlertDialogFromId("ERROR_INVALID_ADDRESS_EMAIL_AUTH")
            mDialogHelper.showAlertDialog(this, null)
            btnGoAddressRegi.isEnabled = true
        }
    }

    /*
     * 認証メール要求のAPI呼び出し
     */
    private fun runEmailAuth(email: String) {
        val resCall = mApiHelper.sendEmailAuth(email)
        resCall.enqueue(object : Callback<JsonObject> {
            override fun onResponse(
                call: Call<JsonObject>,
                response: Response<JsonObject>) {
                // Success needs a 2xx status and a non-null body. A 2xx response with an empty
                // body falls through to the code checks and gets the unknown-error dialog.
                if (response.isSuccessful && response.body() != null) {
                    mSendEmail = email
                    mDialogHelper.buildAlertDialogFromId("INFO_COMPLETE_SEND_EMAIL_AUTH")
                    mDialogHelper.showAlertDialog(this@EmailAuthFragment, null)
                } else if(response.code() == 401){
                    mErrorHelper.errorCheckForKotlin(response, resCall, this)
                } else {
                    if (response.code() == 409){
                        mDialogHelper.buildAlertDialogFromId("ERROR_REGIST_EMAIL_ALREADY_EXISTS")
                        mDialogHelper.showAlertDialog(this@EmailAuthFragment, null)
                    } else {
                        mDialogHelper.buildAlertDialogFromId("ERROR_REGIST_EMAIL_UNKNOWN")
                        mDialogHelper.showAlertDialog(this@EmailAuthFragment, null)
                    }
                }
                // Runs after every branch, including the 401 one.
                btnGoAddressRegi.isEnabled = true
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                LogUtil.i(t.toString())
                // A transport failure is only logged and shows no dialog.
                btnGoAddressRegi.isEnabled = true
            }
        })
    }

    /*
     * 認証コード送信前の準備
     */
    private fun authenticate() {
        btnGoCertification.isEnabled = false
        // Locks the checkbox so mailAgreementValue cannot change while the code is being checked.
        // The error paths here unlock it again, and so do runChangeApi's callbacks.
        checkBoxMailAgreement.isClickable = false
        val authCode = etAuthCode.text.toString()
        // The code is rejected when it is empty or when ValidationUtil.isHanNumOfDigitsIs6 refuses
        // it.
        if (authCode == "" || ! ValidationUtil.isHanNumOfDigitsIs6(authCode)) {
            checkBoxMailAgreement.isClickable = true
            mDialogHelper.buildAlertDialogFromId("ERROR_INVALID_AUTH_CODE_EMAIL_AUTH")
            // The certification button stays disabled here. onDialogClick re-enables it when OK is
            // pressed on this tagged dialog.
            mDialogHelper.showAlertDialog(this, AUTH_INVALID_CODE_EMAIL_TAG)
        } else {
            if (!CommonUtil.isConnected(mActivity)) {
                btnGoCertification.isEnabled = true
                checkBoxMailAgreement.isClickable = true
                mDialogHelper.buildAlertDialog(
                    getString(R.string.dialogNetworkErrorTitle),
                    getString(R.string.dialogNetworkErrorBody),
                    null,
                    null,
                    getString(R.string.dialogNetworkErrorNegative))
                mDialogHelper.showAlertDialog(null, "networkErrorDialog")
                return
            }
            // Like the mail button, this one stays disabled until the request completes.
            modifyEmailAuth(authCode)
        }
    }

    /**
     * メール受信同意チェックボックスの状態を保持する
     */
    private fun checkBoxChecked(isChecked:Boolean) {
        // Maps checked to 1 and unchecked to 0, the integer runChangeApi passes to
        // changeKuraAccount.
        mailAgreementValue = if (isChecked) 1 else 0
    }

    /*
     * 認証コード送信のAPI呼び出し
     */
    private fun modifyEmailAuth(auth_code: String) {
        val resCall = mApiHelper.modifyEmailAuth(auth_code)
        resCall.enqueue(object : Callback<JsonObject> {
            override fun onResponse(
                call: Call<JsonObject>,
                response: Response<JsonObject>) {
                if (response.isSuccessful && response.body() != null) {
                    // Gson's JsonObject.toString yields JSON text, which org.json parses again to
                    // read "email".
                    val body = response.body().toString()
                    try {
                        // A missing "email" key throws JSONException, which is caught below.
                        // mSendEmail and the cached login id then keep their earlier values, and
                        // the success flow still goes on.
                        val text = JSONObject(body).get("email") as String
                        mSendEmail = text
                        mUserHelper.setCacheLoginId(text)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    // This call is enqueued before the success dialog appears. The change call,
                    // its follow-up sync and the user-info fetch started from the dialog's OK are
                    // not ordered against one another.
                    runChangeApi()
                    mDialogHelper.buildAlertDialogFromId("INFO_COMPLETE_AUTH_CODE_EMAIL_AUTH")
                    // Its tag makes onDialogClick call userInfoApi on OK. On this path the
                    // certification button is left disabled, since successEmailAuth leaves the
                    // screen afterwards.
                    mDialogHelper.showAlertDialog(this@EmailAuthFragment, AUTH_SUCCESS_DIALOG)

                    //↓認証コード正常登録時のGA送信
                    KuraGAHelper.sendGAEvent(
                        activity,
                        "user_action_sendAuthCodeSuccess",
                        "Auth",
                        "kuraApp.authCodeSuccess",
                        "",
                        "")

                } else {
                    // The certification button and the checkbox are both unlocked on errors.
                    btnGoCertification.isEnabled = true
                    checkBoxMailAgreement.isClickable = true
                    // A 401 is handed to the error helper; every other failure status shows the
                    // expiration dialog.
                    if(response.code() == 401){
                        mErrorHelper.errorCheckForKotlin(response, resCall, this)
                    } else {
                        mDialogHelper.buildAlertDialogFromId("ERROR_EXPIRATION_AUTH_CODE_EMAIL_AUTH")
                        mDialogHelper.showAlertDialog(this@EmailAuthFragment, null)
                    }
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // A transport failure unlocks both controls and is only logged.
                btnGoCertification.isEnabled = true
                checkBoxMailAgreement.isClickable = true
                LogUtil.i(t.toString())
            }

        })
    }

    /*
     * ダイアログの「OK」ボタン押下時処理
     */
    override fun onDialogClick(which: Int, tag: String?) {
        // Only positive clicks do anything, and then only for the two tags below; all other
        // buttons and tags are ignored.
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                if (AUTH_SUCCESS_DIALOG == tag && which == DialogInterface.BUTTON_POSITIVE) {
                    // The OK on the success dialog is the single entry to userInfoApi and so to
                    // successEmailAuth.
                    userInfoApi()
                } else if (AUTH_INVALID_CODE_EMAIL_TAG == tag && which == DialogInterface.BUTTON_POSITIVE) {
                    // This pairs with authenticate, which leaves the button disabled when the code
                    // is invalid.
                    btnGoCertification.isEnabled = true
                }
            }
        }
    }

    /*
     * 会員情報取得API呼び出しの準備
     */
    private fun userInfoApi() {
        // Every path below hides this loading dialog before calling successEmailAuth.
        mDialogHelper.showLoadingDialog()
        // With an empty token no request is sent: the token info is cleared, yet the user is still
        // switched to the email state.
        if (kuraPrefs.accessToken.isNotEmpty()) {
            val resCall = mApiHelper.userInfo
            resCall.enqueue(object : Callback<CreateResponse> {
                override fun onResponse(call: Call<CreateResponse>, response: Response<CreateResponse>) {
                    mDialogHelper.hideLoadingDialog()
                    if (response.isSuccessful && response.body() != null) {
                        // The server's verified flag is stored in prefs before the navigation is
                        // refreshed, so the navigation can reflect it.
                        val isEmailAuthFlag = response.body()!!.me.email_verified
                        kuraPrefs.emailVerified = isEmailAuthFlag
                        mNavigationHelper.refreshNavigation()
                    } else {
                        mErrorHelper.errorCheckForKotlin( response, resCall, this)
                    }
                    // Runs after both the success and the error branch, and onFailure does the
                    // same, so the screen is left whatever the fetch returned.
                    successEmailAuth()
                }

                override fun onFailure(call: Call<CreateResponse>, t: Throwable) {
                    LogUtil.i(t.toString())
                    mDialogHelper.hideLoadingDialog()
                    successEmailAuth()
                }
            })
        } else {
            mErrorHelper.clearTokenInfo()
            mDialogHelper.hideLoadingDialog()
            successEmailAuth()
        }
    }

    /*
     * アカウント変更APIの呼び出し
     */
    fun runChangeApi() {
        // Sends mailAgreementValue as it stood when the checkbox was locked in authenticate.
        val resCall = mApiHelper.changeKuraAccount(mailAgreementValue)
        resCall.enqueue(object : Callback<CreateKuraResponse> {
            override fun onResponse(call: Call<CreateKuraResponse>, response: Response<CreateKuraResponse>) {
                // The checkbox is unlocked whether or not the call succeeds, and in onFailure as
                // well.
                checkBoxMailAgreement.isClickable = true
                if (response.isSuccessful && response.body() != null) {
                    // The customer sync starts only after a successful account change.
                    syncUserInfo()
                } else {
                    mErrorHelper.errorCheckForKotlin(response,resCall,this)
                }
            }

            override fun onFailure(call: Call<CreateKuraResponse>, t: Throwable) {
                checkBoxMailAgreement.isClickable = true
                LogUtil.i(t.toString())
            }
        })
    }

    /*
     * CustomerSyncAPIの呼び出し
     */
    fun syncUserInfo() {
        // A new callback object is made for each sync, and its result is only checked for errors.
        mApiHelper.customerSync.enqueue(SyncUserInfoCallback())
    }

    /*
     * CustomerSyncAPIの応答処理
     */
    private inner class SyncUserInfoCallback<T> : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            if (!response.isSuccessful) {
                mErrorHelper.errorCheckForKotlin(response, call, this)
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            LogUtil.i(t.toString())
        }
    }

    /*
     * 内部状態をログイン状態にした上で、前の画面に戻す
     */
    fun successEmailAuth() {
        // The type and name are set before leaving, so the refreshed navigation and the tab switch
        // below see the email user.
        mUserHelper.userType = UserType.EMAIL
        mUserHelper.userName = mSendEmail
        // Pops this screen first; the navigation refresh, the switch to tab 0 and hiding the
        // keyboard then run on the stored activity.
        mActivity!!.onBackPressed()
        mNavigationHelper.refreshNavigation()
        (mActivity as MainActivity).gotoTab(0)
        CommonUtil.hideKeybord(mActivity)
    }

    companion object {
        private const val ARG_HAS_KURA_ID_ALERT = "hasKuraIdAlert"
        /**
         * The dialog tags tie each alert to its branch in onDialogClick; AUTH_KURAID_ALERT_TAG has
         * no branch there.
         */
        private const val AUTH_KURAID_ALERT_TAG = "authKuraIdAlertDialog"
        private const val AUTH_SUCCESS_DIALOG = "authSuccessDialog"
        private const val AUTH_INVALID_CODE_EMAIL_TAG = "authCodeEmailDialog"

        /**
         * The flag is stored in the arguments Bundle, so onCreate reads it back from there.
         */
        @JvmStatic
        fun newInstance(hasKuraIdAlert: Boolean): EmailAuthFragment {
            val fragment = EmailAuthFragment()
            val args = Bundle()
            args.putBoolean(ARG_HAS_KURA_ID_ALERT, hasKuraIdAlert)
            fragment.arguments = args
            return fragment
        }
    }
}
