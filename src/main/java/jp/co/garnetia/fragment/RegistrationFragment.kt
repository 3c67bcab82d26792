/*
 * Runs one screen in two modes, chosen by the registerMode argument: a null mode inflates the
 * sign-up form, and any other value inflates the member-info edit form, which is filled from the
 * user-info API. initializeAttributes binds the input views. Focus-loss listeners check the login
 * ID (a format rule plus the member-exists API) and the password (a format rule plus a strength
 * API), and write the results into emailValid and isPasswordCheck, which together enable the
 * sign-up confirm button. Submitting runs checkValid or goChangeConfirm. These recompute every
 * field flag, then either show one combined error dialog or run a final strength check and open
 * the confirmation fragment with the collected values. The birthday spinners share one day list
 * rebuilt from the chosen year and month, and in edit mode five quick logo taps lead to the
 * employee flow or an email dialog.
 */
package jp.co.garnetia.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.google.gson.JsonObject

import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern

import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.KuraGAHelper
import jp.co.garnetia.helper.NavigationHelper
import jp.co.garnetia.helper.NavigationHelper_
import jp.co.garnetia.helper.UserHelper
import jp.co.garnetia.helper.UserHelper_
import jp.co.garnetia.model.api.CreateResponse
import jp.co.garnetia.model.api.Me
import jp.co.garnetia.model.api.PasswordCheckResponse
import jp.co.garnetia.service.KuraApiErrorHelper
import jp.co.garnetia.service.KuraApiErrorHelper_
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.LogUtil
import jp.co.garnetia.util.MessageUtil
import jp.co.garnetia.util.ValidationUtil

import kotlin.jvm.JvmStatic

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements View.OnClickListener itself, so every view registered with setOnClickListener(this)
 * arrives in onClick and is dispatched by its view ID.
 */
class RegistrationFragment : Fragment(), View.OnClickListener {

    /**
     * Null selects the sign-up layout and flow; any non-null value selects the member-info edit
     * layout. checkPasswordStrengthBeforeRegistration also routes by this value to the matching
     * confirmation screen.
     */
    private var registerMode: String? = null
    /**
     * Application context taken in initializeAttributes; the network callbacks and link spans use
     * it for colours and strings.
     */
    private var mContext: Context? = null
    private var mActivity: Activity? = null
    private var mLoginID: String? = null
    private var mPassword: String? = null
    private var mPasswordConfirm: String? = null
    private var mName: String? = null
    /**
     * Name loaded from the server in edit mode, or empty when the server name is the literal 会員.
     * goChangeConfirm accepts a name equal to this value without the hiragana check.
     */
    private var mPreviousName: String? = null
    private var mZipcode: String? = null
    /**
     * Sex code passed to the confirmation screen: "0" from sexMale and "1" from sexFemale. Female
     * is therefore the value until a radio is tapped or setUserInfo runs.
     */
    private var mSex = "1"
    /**
     * Birthday as yyyy-MM-dd, or empty when not fully chosen. It stays null until checkValid or
     * goChangeConfirm assigns it, so userBirthday does nothing on a fresh form.
     */
    private var mBirthday: String? = null

    // 正会員情報編集
    private var mMailMagazineReceived: String? = "0"
    /**
     * Set to true by goChangeConfirm once the name passes, and forwarded to the edit confirmation;
     * nothing here sets it back to false.
     */
    private var isHasCallName = false //呼び名が設定されているか判定
    /**
     * Edit-mode label holding the login ID; goChangeConfirm reads the ID from it, and the logo-tap
     * handler checks its text for an @.
     */
    private var tvLoginId: TextView? = null
    private var radioReceive: RadioButton? = null
    private var radioNotReceive: RadioButton? = null
    private var changeInfoContentsScrollView: ScrollView? = null
    private var flBtnGoChangeConfirm: FrameLayout? = null
    private var flBtnGoUnsubscribe: FrameLayout? = null
    private var llChangeInfoMain: LinearLayout? = null

    // 仮会員登録
    private var consentTextView: TextView? = null
    private var etLoginId: EditText? = null
    private var tvCheckResultDuplicateLoginIdOk: TextView? = null
    private var tvCheckResultDuplicateLoginIdNg: TextView? = null
    private var llEditTextLoginIdWrapper: RelativeLayout? = null
    private var llEditTextPasswordWrapper: LinearLayout? = null
    private var flBtnGoRegisterConfirm: FrameLayout? = null
    /**
     * Logo from the action bar's custom view, looked up in the activity rather than this layout.
     * It is null when the action bar has no custom view, so it is only used through safe calls.
     */
    private var btnLogo: View? = null
    private var mBtnClose: ImageView? = null
    private var rlRegistrationMain: RelativeLayout? = null
    private var contentsScrollView: ScrollView? = null // 会員登録フラグメントのスクロールビュー
    /**
     * Background image of the sign-up confirm button; checkBtnRegistConfirm swaps it between the
     * red and the disabled drawable.
     */
    private var ivBtnGoConfirmBg: ImageView? = null

    // 共通
    private var etUserName: EditText? = null
    private var etZipCode: EditText? = null
    private var etPassword: EditText? = null
    private var etPasswordConfirm: EditText? = null
    /**
     * Year, month and day spinners; the day items depend on the other two through updateDateField.
     */
    private var spBirthdayYear: Spinner? = null
    private var spBirthdayMonth: Spinner? = null
    private var spBirthdayDate: Spinner? = null
    private var llSpinnerYearWrapper: LinearLayout? = null
    private var llSpinnerMonthWrapper: LinearLayout? = null
    private var llSpinnerDateWrapper: LinearLayout? = null
    private var radioMale: RadioButton? = null
    private var radioFemale: RadioButton? = null
    private var togglePopupWindow: Boolean = false

    // Activity、Fragment共通
    private var mErrorHelper: KuraApiErrorHelper<*>? = null
    private var mDialogHelper: DialogHelper? = null
    private var mNavigationHelper: NavigationHelper? = null
    private var mUserHelper: UserHelper? = null
    private var mApiHelper: KuraApiHelper? = null
    private var tvAhamoLink: TextView? = null
    private var mPopupWindow: PopupWindow? = null
    /**
     * Title for the error dialogs. showLoginIdError overwrites it with the title it receives, and
     * later dialogs keep that title.
     */
    private var dialogTitleMessage: String? = null
    /**
     * Opening text of the combined error dialog. checkPasswordStrengthBeforeRegistration swaps in
     * other text for one dialog and then restores the resource string.
     */
    private var dialogBodyText: String? = null
    /**
     * Assigned only in showLoginIdError, to the latest login ID error. showErrorMessage adds it
     * only in sign-up mode.
     */
    private var loginIDErrorText: String? = null
    private var loginIDOverLapErrorText: String? = null
    private var passwordErrorText: String? = null
    private var passwordConfirmErrorText: String? = null
    private var zipCodeErrorText: String? = null
    private var birthdayErrorText: String? = null
    private var dialogButtonYes: String? = null
    /**
     * True after the last login ID check passed. checkLoginId sets it true first, and every
     * failure path sets it false again through showLoginIdError.
     */
    private var emailValid: Boolean = false
    /**
     * This flag and the next five are recomputed by checkValid and goChangeConfirm on each submit;
     * showErrorMessage adds one line for each that is false.
     */
    private var passwordValid: Boolean = false
    private var passwordConfirmValid: Boolean = false
    private var callNameValid: Boolean = false
    private var callNameWordCountValid: Boolean = false
    private var birthdayValid: Boolean = false
    private var zipCodeValid: Boolean = false
    /**
     * Maximum name length from an integer resource, compared with the name after trimming.
     */
    private var userNameMaxNum: Int = 0
    private var mShowPassword: CheckBox? = null
    private var mShowConfirmPassword: CheckBox? = null
    /**
     * Timer for the logo-tap window; null means no window is open. It is created on the first tap
     * in onResume and cancelled after its second run, after the fifth tap, or in onPause.
     */
    internal var timer: Timer? = null
    /**
     * Counts timer runs handled on the main thread; the second run closes the tap window.
     */
    internal var numOfExecutions = 0
    /**
     * Logo taps in the current window; the fifth one triggers the employee check.
     */
    internal var tapCount = 0

    // WebView
    private var mWebView: WebView? = null

    // GA
    private var mScreenNameValue: String? = null

    // パスワード強度チェック
    private var passwordLengthErrorMessage: TextView? = null
    /**
     * True only when the last strength API call returned result 1; together with emailValid it
     * enables the sign-up confirm button.
     */
    private var isPasswordCheck: Boolean = false

    private var passwordStrengthProgressBar: ProgressBar? = null
    private var passwordStrengthText: TextView? = null
    private var passwordStrengthLevel: TextView? = null
    /**
     * The On/Off image pairs below show one state per password condition;
     * editPasswordStrengthCheckList keeps exactly one of each pair visible.
     */
    private var passwordValidCharacterCountOn: ImageView? = null
    private var passwordValidCharacterCountOff: ImageView? = null
    private var passwordValidCharacterTypeOn: ImageView? = null
    private var passwordValidCharacterTypeOff: ImageView? = null
    private var passwordRequiredCharacterTypeOn: ImageView? = null
    private var passwordRequiredCharacterTypeOff: ImageView? = null
    private var passwordInvalidWordOn: ImageView? = null
    private var passwordInvalidWordOff: ImageView? = null

    /**
     * Built in onViewCreated and attached to the confirm button only while checkBtnRegistConfirm
     * finds the form ready. Detaching it is what makes taps do nothing.
     */
    private var registerConfirmClickListener: View.OnClickListener? = null

    /**
     * Reads the mode from the arguments set by newInstance; with no arguments the mode is null and
     * the sign-up layout is used. The chosen layout decides which view IDs initializeAttributes
     * can find.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        registerMode = arguments?.getString(ARG_REGISTER_MODE)
        val view: View = when (registerMode) {
            null -> inflater.inflate(R.layout.fragment_registration, container, false)
            else -> inflater.inflate(R.layout.fragment_change_info, container, false)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run first, because every later step here uses views and helpers that it binds.
        initializeAttributes(view)

        when (registerMode) {
            null -> {
                mScreenNameValue = "view_open_signUp"
                settingWebView()
                // Keeps the close button drawn above the other children of its parent.
                if (mBtnClose != null) mBtnClose!!.bringToFront()
            }
            else -> {
                mScreenNameValue = "view_open_meminfo"
                // Starts the async profile load; the form is filled in when the response arrives.
                getUserInfoApi()
            }
        }
        // initSpinner installs the three adapters before setSpinnerListener, whose delayed
        // listeners call updateDateField on them.
        initSpinner()
        setSpinnerListener()
        if (!togglePopupWindow && mPopupWindow != null) {
            mPopupWindow!!.dismiss()
        }

        KuraGAHelper.sendGAEvent(activity, mScreenNameValue)

        // Giving focus to the root leaves no input field focused when the screen opens, so a
        // field's focus-loss check runs only after that field has been entered.
        if (rlRegistrationMain != null) {
            rlRegistrationMain!!.isFocusable = true
            rlRegistrationMain!!.isFocusableInTouchMode = true
            rlRegistrationMain!!.requestFocus()
        }

        if (llChangeInfoMain != null) {
            llChangeInfoMain!!.isFocusable = true
            llChangeInfoMain!!.isFocusableInTouchMode = true
            llChangeInfoMain!!.requestFocus()
        }

        // Starts disabled. checkBtnRegistConfirm below re-applies the state from emailValid and
        // isPasswordCheck, which a new fragment holds as false.
        if (flBtnGoRegisterConfirm != null) {
            flBtnGoRegisterConfirm!!.setOnClickListener(null)
            flBtnGoRegisterConfirm!!.isClickable = false
        }
        // Confirm tap: re-runs the login ID check in confirm mode. Every outcome of that check
        // ends in checkValid, either directly on success or through showLoginIdError on failure,
        // so the full form check always follows.
        registerConfirmClickListener = View.OnClickListener {
            CommonUtil.hideKeybord(activity)
            mLoginID = etLoginId!!.text.toString()

            checkLoginId(true)
        }

        checkBtnRegistConfirm()

        // Only the sign-up layout has the consent text.
        if (consentTextView != null) {
            setTermsLink(consentTextView!!)
        }

    }

    /**
     * Binds the views both layouts share, then the mode-specific views and their listeners, then
     * creates the helpers and loads the error strings. The !! calls in each branch assume the
     * layout inflated in onCreateView has those IDs, so the mode here must match the one used
     * there.
     */
    private fun initializeAttributes(view: View) {
        // 共通
        mActivity = activity
        // Dereferences the activity, so this only works while the fragment is attached.
        mContext = mActivity!!.applicationContext
        val actionBar = (requireActivity() as AppCompatActivity).supportActionBar
        val actionBarView = actionBar?.customView
        btnLogo = actionBarView?.findViewById(R.id.nav_logo)
        etPassword = view.findViewById(R.id.et_password)
        etPasswordConfirm = view.findViewById(R.id.et_password_confirm)
        etUserName = view.findViewById(R.id.et_user_name)
        etZipCode = view.findViewById(R.id.et_zip_code)
        radioFemale = view.findViewById(R.id.radio_female)
        radioMale = view.findViewById(R.id.radio_male)
        llSpinnerYearWrapper = view.findViewById(R.id.ll_spnner_year_wrapper)
        llSpinnerMonthWrapper = view.findViewById(R.id.ll_spnner_month_wrapper)
        llSpinnerDateWrapper = view.findViewById(R.id.ll_spnner_date_wrapper)
        spBirthdayYear = view.findViewById(R.id.sp_birthday_year)
        spBirthdayMonth = view.findViewById(R.id.sp_birthday_month)
        spBirthdayDate = view.findViewById(R.id.sp_birthday_date)
        ivBtnGoConfirmBg = view.findViewById(R.id.iv_btn_go_confirm_bg)
        mShowPassword = view.findViewById(R.id.show_password_checkbox)
        mShowConfirmPassword = view.findViewById(R.id.show_confirm_password_checkbox)
        llEditTextLoginIdWrapper = view.findViewById(R.id.ll_edit_text_login_id_wrapper)
        llEditTextPasswordWrapper = view.findViewById(R.id.ll_edit_text_password_wrapper)
        passwordLengthErrorMessage = view.findViewById(R.id.tv_check_password_length)
        passwordStrengthProgressBar = view.findViewById(R.id.pb_password_strength_progressbar)
        passwordStrengthText = view.findViewById(R.id.tv_password_strength_text)
        passwordStrengthLevel = view.findViewById(R.id.tv_password_strength_level)
        passwordValidCharacterCountOn = view.findViewById(R.id.iv_valid_chara_count_on)
        passwordValidCharacterCountOff = view.findViewById(R.id.iv_valid_chara_count_off)
        passwordValidCharacterTypeOn = view.findViewById(R.id.iv_valid_chara_type_on)
        passwordValidCharacterTypeOff = view.findViewById(R.id.iv_valid_chara_type_off)
        passwordRequiredCharacterTypeOn = view.findViewById(R.id.iv_req_chara_type_on)
        passwordRequiredCharacterTypeOff = view.findViewById(R.id.iv_req_chara_type_off)
        passwordInvalidWordOn = view.findViewById(R.id.iv_invalid_word_on)
        passwordInvalidWordOff = view.findViewById(R.id.iv_invalid_word_off)

        // Fragmentの動的変更に応じて属性を変更
        when (registerMode) {
            // Sign-up views: the login ID is checked when its field loses focus, and touches on
            // the scroll view pull focus to the root.
            null -> {
                mWebView = view.findViewById(R.id.privacy_policy_web_view)
                rlRegistrationMain = view.findViewById(R.id.rl_registration_main)
                mBtnClose = view.findViewById(R.id.close_modal_fragment)
                etLoginId = view.findViewById(R.id.et_login_id)
                tvCheckResultDuplicateLoginIdOk = view.findViewById(R.id.tv_check_result_duplicate_login_id_ok)
                tvCheckResultDuplicateLoginIdNg = view.findViewById(R.id.tv_check_result_duplicate_login_id_ng)
                flBtnGoRegisterConfirm = view.findViewById(R.id.fl_btn_go_regist_confirm)
                consentTextView = view.findViewById(R.id.consent_text_view)
                contentsScrollView = view.findViewById(R.id.contents_scroll_view)
                tvAhamoLink = view.findViewById(R.id.tv_ahamo_link)
                tvAhamoLink!!.setOnClickListener(this)
                mBtnClose!!.setOnClickListener(this)
                etLoginId!!.onFocusChangeListener =
                    View.OnFocusChangeListener { _, hasFocus -> onLoginIdFocusChange(hasFocus) }
                contentsScrollView!!.setOnTouchListener(View.OnTouchListener { _, event ->
                    onTouchRegistrationMainContents(
                        event
                    )
                })
            }
            else -> {
                // Edit-mode views: the confirm and unsubscribe buttons and the two mail radios
                // dispatch through onClick.
                tvLoginId = view.findViewById(R.id.tv_login_id)
                radioReceive = view.findViewById(R.id.radio_receive)
                radioNotReceive = view.findViewById(R.id.radio_not_receive)
                changeInfoContentsScrollView = view.findViewById(R.id.change_info_contents_scroll_view)
                flBtnGoChangeConfirm = view.findViewById(R.id.fl_btn_go_change_confirm)
                flBtnGoUnsubscribe = view.findViewById(R.id.fl_btn_go_unsubscribe)
                llChangeInfoMain = view.findViewById(R.id.ll_change_info_main)
                flBtnGoUnsubscribe!!.setOnClickListener(this)
                flBtnGoChangeConfirm!!.setOnClickListener(this)
                radioNotReceive!!.setOnClickListener(this)
                radioReceive!!.setOnClickListener(this)
                changeInfoContentsScrollView!!.setOnTouchListener(View.OnTouchListener { _, event ->
                    onTouchChangeInfoMainContents(
                        event
                    )
                })
            }
        }

        // 共通
        radioFemale!!.setOnClickListener(this)
        radioMale!!.setOnClickListener(this)
        mShowPassword!!.setOnClickListener(this)
        mShowConfirmPassword!!.setOnClickListener(this)
        // Both modes check the password when its field loses focus; onPasswordFocusChange tells
        // the modes apart by whether rlRegistrationMain is bound.
        etPassword!!.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            onPasswordFocusChange(
                hasFocus
            )
        }

        // Activity、Fragment共通(ハンドラ)
        mApiHelper = KuraApiHelper_.getInstance_(activity, this)
        mErrorHelper = KuraApiErrorHelper_.getInstance_(activity, this)
        mUserHelper = UserHelper_.getInstance_(activity, this)
        mDialogHelper = DialogHelper_.getInstance_(activity, this)
        mNavigationHelper = NavigationHelper_.getInstance_(activity, this)

        // 共通(エラーダイアログメッセージ)
        dialogTitleMessage = getString(R.string.dialogTitleMessage)
        dialogBodyText = getString(R.string.dialogBodyText)
        loginIDOverLapErrorText = getString(R.string.loginIDOverLapErrorText)
        passwordErrorText = getString(R.string.passwordErrorText)
        passwordConfirmErrorText = getString(R.string.passwordConfirmErrorText)
        zipCodeErrorText = getString(R.string.zipCodeErrorText)
        birthdayErrorText = getString(R.string.birthdayErrorText)
        dialogButtonYes = getString(R.string.dialogButtonYes)
        // Read once; callNameWordCountValid compares the trimmed name length with it.
        userNameMaxNum = resources.getInteger(R.integer.userNameMaxNum)
    }

    /**
     * Loads the account privacy page into the embedded WebView and handles every link tap in it
     * itself.
     */
    private fun settingWebView() {
        mWebView?.apply {
            // On API level 26 exactly, a text zoom above 85 is lowered to 85 and the view uses a
            // hardware layer.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                if (settings.textZoom > 85) settings.setTextZoom(85)
                setLayerType(View.LAYER_TYPE_HARDWARE, null)
            }

            // Returning true for every request stops all in-page navigation. Links that start with
            // the app's open scheme are mapped to one of three pages and opened through
            // webViewOpen; other links are dropped.
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    val url = request.url.toString()
                    if (url.startsWith(getString(R.string.schema_kuraapp_open))) {
                        val openUrl: String = when (url) {
                            getString(R.string.schema_kuraapp_open_company_and_optout) -> getString(R.string.url_kuraapp_open_company_and_optout)
                            getString(R.string.schema_privacy_publication) -> getString(R.string.url_privacy_publication)
                            getString(R.string.schema_kuraapp_open_contact) -> getString(R.string.url_kuraapp_open_contact)
                            else -> ""
                        }
                        webViewOpen(openUrl)
                    }
                    return true
                }
            }

            loadUrl(getString(R.string.url_privacy_account))
        }
    }

    /**
     * Resets the tap state and, in edit mode only, installs the logo handler. onPause removes the
     * handler, so it is active only while the fragment is resumed.
     */
    override fun onResume() {
        super.onResume()
        tapCount = 0
        numOfExecutions = 0
        if (registerMode != null) {
            btnLogo?.setOnClickListener {
                LogUtil.d("会員情報変更画面でロゴがタップされた。 registerMode:$registerMode")

                // Trace: tap 1 opens the window with a new timer; taps 2 to 4 only count; tap 5
                // sees tapCount 5, which is above 4, and runs the check, provided the timer has
                // not closed the window yet.
                tapCount += 1

                if (timer == null) {
                    val newTimer = Timer()
                    timer = newTimer
                    // Fires once at once and then every 2000 ms, and each run is handed to the
                    // main thread. The first run sets numOfExecutions to 1. The second, about 2 s
                    // later, sets it to 2 and clears the tap count, so the taps must all land
                    // within that window.
                    newTimer.scheduleAtFixedRate(object : TimerTask() {
                        override fun run() {
                            Handler(Looper.getMainLooper()).post {
                                // A task posted by a timer that has since been cancelled or
                                // replaced is ignored, so it cannot close a newer window.
                                if (timer !== newTimer) return@post
                                // 一定時間内に規定回数タップされなければカウントをリセットする
                                numOfExecutions += 1
                                if (numOfExecutions > 1) {
                                    timer?.cancel()
                                    timer = null
                                    tapCount = 0
                                    numOfExecutions = 0
                                }
                            }
                        }
                    }, 0, 2000)
                } else if (tapCount > 5 - 1) {
                    // Closes the window before acting, so a sixth tap starts a fresh count.
                    timer!!.cancel()
                    timer = null
                    tapCount = 0
                    numOfExecutions = 0
                    // Nothing more happens when an employee number is stored. Otherwise, a login
                    // ID with @ goes to employee registration when emailVerified is "0" and to the
                    // unverified-email dialog for any other value, and an ID without @ gets the
                    // prompt-email dialog.
                    if (kuraPrefs.employeeNumber == "") {
                        if (tvLoginId!!.text.toString().contains("@")) {
                            if (kuraPrefs.emailVerified == "0") {
                                gotoRegistrationEmployee()
                            } else {
                                val transaction: FragmentTransaction =
                                    requireActivity().supportFragmentManager.beginTransaction()
                                // Added over the current screen and put on the back stack, so Back
                                // removes the dialog fragment.
                                transaction.add(
                                    R.id.over_view,
                                    UnauthEmailDialogFragment.newInstance(
                                        getString(R.string.unauthEmailDialogTitle),
                                        getString(R.string.unauthEmailDialogText),
                                        getString(R.string.unauthEmailDialogPositive),
                                        getString(R.string.unauthEmailDialogNeutral),
                                        getString(R.string.unauthEmailDialogNegative)
                                    )
                                )
                                transaction.addToBackStack(null)
                                transaction.commit()
                            }
                        } else {
                            val transaction: FragmentTransaction =
                                requireActivity().supportFragmentManager.beginTransaction()
                            transaction.add(R.id.over_view, PromoteEmailDialogFragment())
                            transaction.addToBackStack(null)
                            transaction.commit()
                        }
                    }
                }
            }
        }
    }

    /**
     * Undoes onResume: removes the logo handler, cancels the timer so no task runs while paused,
     * and clears both counts.
     */
    override fun onPause() {
        super.onPause()
        btnLogo?.setOnClickListener(null)
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
        tapCount = 0
        numOfExecutions = 0
        if (mPopupWindow != null) {
            mPopupWindow!!.dismiss()
            togglePopupWindow = false
        }
    }

    /**
     * Fills the year spinner from CommonUtil and the month and day spinners from string arrays,
     * each selected at position 0. An adapter is built only while mActivity is set; otherwise the
     * spinner gets a null adapter. updateDateField later replaces the day list.
     */
    private fun initSpinner() {
        // 年
        val spinnerYearList = CommonUtil.getSpinnerYearList()

        var adapter = if (mActivity != null) ArrayAdapter(mActivity!!, R.layout.fixed_text_size_selected_spinner, spinnerYearList) as ArrayAdapter<*> else null
        adapter?.setDropDownViewResource(R.layout.fixed_text_size_dropdown_spinner)
        spBirthdayYear!!.adapter = adapter
        spBirthdayYear!!.setSelection(0)

        // 月
        val spinnerMonthList = resources.getStringArray(R.array.birthday_month)

        adapter = if (mActivity != null) ArrayAdapter(mActivity!!, R.layout.fixed_text_size_selected_spinner, spinnerMonthList) as ArrayAdapter<*> else null
        adapter?.setDropDownViewResource(R.layout.fixed_text_size_dropdown_spinner)
        spBirthdayMonth!!.adapter = adapter
        spBirthdayMonth!!.setSelection(0)

        // 日
        val spinnerDateList = resources.getStringArray(R.array.birthday_date)

        adapter = if (mActivity != null) ArrayAdapter(mActivity!!, R.layout.fixed_text_size_selected_spinner, spinnerDateList) as ArrayAdapter<*> else null
        adapter?.setDropDownViewResource(R.layout.fixed_text_size_dropdown_spinner)
        spBirthdayDate!!.adapter = adapter
        spBirthdayDate!!.setSelection(0)

        // Sign-up mode restores a birthday kept in mBirthday; edit mode gets its birthday from
        // setUserInfo instead.
        if (registerMode == null) userBirthday()
    }

    /**
     * Attaches the year and month listeners 300 ms later on the main thread, so selection events
     * delivered before then do not reach updateDateField. Once attached, either listener rebuilds
     * the day list, which puts the day back on its first item.
     */
    fun setSpinnerListener() {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            spBirthdayYear!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    updateDateField()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
            spBirthdayMonth!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    updateDateField()
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }
        }, 300)
    }

    /**
     * Splits mBirthday into year, month and day with CommonUtil and selects them. Month and day go
     * through toInt so that "03" becomes "3", the form updateDateField uses for day items. The day
     * is selected only after updateDateField has rebuilt the list for that year and month; for
     * example "1990-03-07" selects 1990, then 3, then day 7.
     */
    private fun userBirthday() {
        if (mBirthday != null) {
            val year = if (mBirthday == "") "" else CommonUtil.getDateTextWithoutTime(mBirthday, "yyyy")
            val month = if (mBirthday == "") "" else CommonUtil.getDateTextWithoutTime(mBirthday, "MM").toInt().toString()
            val date = if (mBirthday == "") "" else CommonUtil.getDateTextWithoutTime(mBirthday, "dd").toInt().toString()

            if (year != "" && month != "" && date != "") {
                spBirthdayYear!!.setSelection(getSpinnerIndex(spBirthdayYear, year))
                spBirthdayMonth!!.setSelection(getSpinnerIndex(spBirthdayMonth, month))
                updateDateField()

                @Suppress("UNCHECKED_CAST")
                spBirthdayDate!!.setSelection((spBirthdayDate!!.adapter as ArrayAdapter<String>).getPosition(date))
            } else {
                LogUtil.w("Birth date is blank")
            }
        }
    }

    //日を更新
    fun updateDateField() {
        // Builds day items "1".."N", with N from CommonUtil.getLastDate for the selected year and
        // month, and installs a fresh adapter, which puts the selection back on the first item.
        // For example, N = 30 gives 30 items. The rebuild is skipped when year or month is empty;
        // otherwise both must parse as integers.
        val year = spBirthdayYear!!.selectedItem.toString()
        val month = spBirthdayMonth!!.selectedItem.toString()
        
        if (month != "" && year != "") {
            val date = CommonUtil.getLastDate(year.toInt(), month.toInt())
            // Sized to the day count, so index i-1 holds day i.
            val days = arrayOfNulls<String>(date)

            for (i in 1..date) {
                days[i - 1] = i.toString()
            }

            var adapter = if (mActivity != null) ArrayAdapter(mActivity!!, R.layout.fixed_text_size_selected_spinner, days) as ArrayAdapter<*> else null
            adapter?.setDropDownViewResource(R.layout.fixed_text_size_dropdown_spinner)
            spBirthdayDate!!.adapter = adapter
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Shows the loading dialog and, when an access token is stored, requests the user info; every
     * path hides the dialog again. Without a token, the error helper clears the token info instead
     * of making the call.
     */
    private fun getUserInfoApi() {
        mDialogHelper!!.showLoadingDialog()

        if (kuraPrefs.accessToken.isNotEmpty()) {
            val userInfoCall = mApiHelper!!.userInfo
            userInfoCall.enqueue(object : Callback<CreateResponse> {
                override fun onResponse(call: Call<CreateResponse>, response: Response<CreateResponse>) {
                    mDialogHelper!!.hideLoadingDialog()
                    if (response.isSuccessful && response.body() != null) {
                        // The emailVerified stored here is what the logo-tap handler in onResume
                        // reads.
                        kuraPrefs.emailVerified = response.body()!!.me.email_verified

                        mNavigationHelper!!.refreshNavigation()

                        setUserInfo(response.body()!!.me)
                    } else {
                        // A failed response goes to the error helper together with the call and
                        // this callback; the form keeps its inflated contents.
                        mErrorHelper!!.errorCheckForKotlin(response, userInfoCall, this)
                        setUserInfo(null)
                    }
                }

                override fun onFailure(call: Call<CreateResponse>, t: Throwable) {
                    LogUtil.i(t.toString())
                    mDialogHelper!!.hideLoadingDialog()
                    setUserInfo(null)
                }
            })
        } else {
            mErrorHelper!!.clearTokenInfo()
            setUserInfo(null)
            mDialogHelper!!.hideLoadingDialog()
        }
    }

    /**
     * Fills the edit form from the profile; null does nothing. A server name equal to 会員 is shown
     * as an empty field and also kept as the empty previous name.
     */
    fun setUserInfo(info: Me?) {
        if (info == null) return

        tvLoginId!!.text = CommonUtil.getReplacedUserName(info.email)
        etUserName!!.setText(if (info.name != "会員") info.name else "")
        etZipCode!!.setText(info.zip_code)

        mPreviousName = if (info.name != "会員") info.name else ""

        // Sex 0 means male; any other value is shown as female, and mSex follows the radio.
        if (info.sex == 0) {
            radioMale!!.isChecked = true
            sexMale()
        } else {
            radioFemale!!.isChecked = true
            sexFemale()
        }

        // Parsed the same way as in userBirthday: month and day drop leading zeros to match the
        // spinner items.
        val dateOfBirth = info.date_of_birth
        // 年月日
        val year = if (dateOfBirth == "") "" else CommonUtil.getDateTextWithoutTime(dateOfBirth, "yyyy")
        val month = if (dateOfBirth == "") "" else CommonUtil.getDateTextWithoutTime(dateOfBirth, "MM").toInt().toString()
        val date = if (dateOfBirth == "") "" else CommonUtil.getDateTextWithoutTime(dateOfBirth, "dd").toInt().toString()

        // The listeners are removed so the selections below cannot rebuild the day list
        // mid-restore; setSpinnerListener adds them back 300 ms later.
        spBirthdayYear!!.onItemSelectedListener = null
        spBirthdayMonth!!.onItemSelectedListener = null
        // A known birthday is shown locked: the three spinners are disabled and get the
        // bg_edit_text5 background. A blank birthday leaves them editable with bg_edit_text1.
        if (year != "" && month != "" && date != "") {
            spBirthdayYear!!.setSelection(getSpinnerIndex(spBirthdayYear, year))
            spBirthdayMonth!!.setSelection(getSpinnerIndex(spBirthdayMonth, month))
            updateDateField()


            @Suppress("UNCHECKED_CAST")
            spBirthdayDate!!.setSelection((spBirthdayDate!!.adapter as ArrayAdapter<String>).getPosition(date))
            llSpinnerYearWrapper!!.setBackgroundResource(R.drawable.bg_edit_text5)
            llSpinnerMonthWrapper!!.setBackgroundResource(R.drawable.bg_edit_text5)
            llSpinnerDateWrapper!!.setBackgroundResource(R.drawable.bg_edit_text5)
            spBirthdayYear!!.isEnabled = false
            spBirthdayMonth!!.isEnabled = false
            spBirthdayDate!!.isEnabled = false
        } else {
            LogUtil.w("Birth date is blank")
            llSpinnerYearWrapper!!.setBackgroundResource(R.drawable.bg_edit_text1)
            llSpinnerMonthWrapper!!.setBackgroundResource(R.drawable.bg_edit_text1)
            llSpinnerDateWrapper!!.setBackgroundResource(R.drawable.bg_edit_text1)
            spBirthdayYear!!.isEnabled = true
            spBirthdayMonth!!.isEnabled = true
            spBirthdayDate!!.isEnabled = true
        }
        setSpinnerListener()

        // A wellevex_mailmag of "0" selects not receiving; any other value selects receiving, and
        // mMailMagazineReceived follows.
        if (info.wellevex_mailmag == "0") {
            radioNotReceive!!.isChecked = true
            clickNotReceive()
        } else {
            radioReceive!!.isChecked = true
            clickReceive()
        }
    }

    /**
     * On focus loss only, checks the typed ID without confirm mode: errors are shown inline, and
     * neither a dialog nor checkValid follows.
     */
    fun onLoginIdFocusChange(hasFocus: Boolean) {
        if (!hasFocus) {
            mLoginID = etLoginId!!.text.toString()
            checkLoginId(false)
        }
    }

    /**
     * Runs on focus loss. Sign-up mode treats an empty or badly formed password as an error and
     * clears isPasswordCheck. Edit mode treats an empty password as unchanged and only resets the
     * indicators. A well-formed password hides the error and is sent to the strength API.
     */
    private fun onPasswordFocusChange(hasFocus: Boolean) {
        if (!hasFocus) {
            mPassword = etPassword!!.text.toString()
            // rlRegistrationMain != null の判定で登録かそれ以外
            if (rlRegistrationMain != null) {
                // Example: "abc123" has 6 characters, below the 8 the format needs, so the
                // indicators reset, the format error shows and the field turns red.
                if (!isRegistrationPasswordFormat(mPassword!!) || mPassword!!.isEmpty()) {
                    isPasswordCheck = false
                    checkBtnRegistConfirm()
                    editPasswordStrengthProgressBar("")
                    editPasswordStrengthCheckList(false, false, false, false)
                    passwordLengthErrorMessage!!.visibility = View.VISIBLE
                    passwordLengthErrorMessage!!.text =
                        getString(R.string.password_strength_password_format_error)
                    llEditTextPasswordWrapper!!.setBackgroundResource(R.drawable.bg_edit_text3)
                    return
                }
                passwordLengthErrorMessage!!.visibility = View.GONE
                llEditTextPasswordWrapper!!.setBackgroundResource(R.drawable.bg_edit_text1)
                checkPasswordStrength()
            } else {
                // An empty password means no change in edit mode, so no error is shown.
                if (mPassword!!.isEmpty()) {
                    editPasswordStrengthProgressBar("")
                    editPasswordStrengthCheckList(false, false, false, false)
                    passwordLengthErrorMessage!!.visibility = View.GONE
                    llEditTextPasswordWrapper!!.setBackgroundResource(R.drawable.bg_edit_text1)
                    return
                }

                if (!isRegistrationPasswordFormat(mPassword!!)) {
                    editPasswordStrengthProgressBar("")
                    editPasswordStrengthCheckList(false, false, false, false)
                    passwordLengthErrorMessage!!.visibility = View.VISIBLE
                    passwordLengthErrorMessage!!.text =
                        getString(R.string.password_strength_password_format_error)
                    llEditTextPasswordWrapper!!.setBackgroundResource(R.drawable.bg_edit_text3)
                    return
                }
                passwordLengthErrorMessage!!.visibility = View.GONE
                llEditTextPasswordWrapper!!.setBackgroundResource(R.drawable.bg_edit_text1)
                checkPasswordStrength()
            }

        }
    }

    /**
     * Asks the API to rate mPassword. Result 1 sets isPasswordCheck and may enable the confirm
     * button; any other result, an unsuccessful response or a network failure clears it.
     */
    private fun checkPasswordStrength() {
        val call = mApiHelper!!.checkPasswordStrength(mPassword)
        call.enqueue(object : Callback<PasswordCheckResponse> {
            override fun onResponse(
                call: Call<PasswordCheckResponse>,
                response: Response<PasswordCheckResponse>
            ) {
                if (!response.isSuccessful || response.body() == null) {
                    isPasswordCheck = false
                    checkBtnRegistConfirm()
                    passwordLengthErrorMessage!!.text =
                        getString(R.string.password_strength_api_error)
                    passwordLengthErrorMessage!!.visibility = View.VISIBLE
                    return
                }

                val passwordRes = response.body()!!
                isPasswordCheck = passwordRes.result == 1
                checkBtnRegistConfirm()

                // The message is shown whenever it is not null, even when result is 1.
                if (passwordRes.message != null) {
                    passwordLengthErrorMessage!!.text = passwordRes.message
                    passwordLengthErrorMessage!!.visibility = View.VISIBLE
                    llEditTextPasswordWrapper!!.setBackgroundResource(R.drawable.bg_edit_text3)
                }
                updatePasswordStrengthUI(passwordRes)
            }

            override fun onFailure(
                call: Call<PasswordCheckResponse>, t: Throwable) {
                isPasswordCheck = false
                checkBtnRegistConfirm()
                passwordLengthErrorMessage!!.text =
                    getString(R.string.text_error_email_network)
                passwordLengthErrorMessage!!.visibility = View.VISIBLE
            }
        })
    }

    /**
     * Copies the strength and the four condition flags from the response into the indicator views.
     * The !! operators throw when indicator.condition or strength is null.
     */
    private fun updatePasswordStrengthUI(res: PasswordCheckResponse) {
        val indicator = res.indicator
        val level = indicator.strength
        val condition = indicator.condition
        val validCount = condition!!.isValid_character_count
        val validType = condition.isValid_character_type
        val requiredType = condition.isRequired_character_type
        val invalidWord = condition.isInvalid_word

        // Update progress bar and level text
        editPasswordStrengthProgressBar(level!!)

        // Update condition list
        editPasswordStrengthCheckList(validCount, validType, requiredType, invalidWord)
    }

    /**
     * Maps the level to colour, label and progress: "high" 100, "middle" 66, "low" 33. Anything
     * else, including the empty string used to reset, gives 5 in gray with the neutral label.
     */
    private fun editPasswordStrengthProgressBar(level: String) {
        var color = 0
        var levelText: String? = ""
        var levelProgress = 0

        when (level) {
            "high" -> {
                color = ContextCompat.getColor(mContext!!, R.color.password_strength_high)
                levelText = mContext!!.getString(R.string.password_strength_high)
                levelProgress = 100
            }
            "middle" -> {
                color = ContextCompat.getColor(mContext!!, R.color.password_strength_middle)
                levelText = mContext!!.getString(R.string.password_strength_middle)
                levelProgress = 66
            }
            "low" -> {
                color = ContextCompat.getColor(mContext!!, R.color.password_strength_low)
                levelText = mContext!!.getString(R.string.password_strength_low)
                levelProgress = 33
            }
            else -> {
                color = ContextCompat.getColor(mContext!!, R.color.color_gray1)
                levelText = mContext!!.getString(R.string.password_strength_level)
                levelProgress = 5
            }
        }
        passwordStrengthText!!.setTextColor(color)
        passwordStrengthLevel!!.setTextColor(color)
        passwordStrengthLevel!!.text = levelText
        // The same colour tints the bar and both texts.
        passwordStrengthProgressBar!!.progressTintList = ColorStateList.valueOf(color)
        passwordStrengthProgressBar!!.progress = levelProgress
    }

    /**
     * Sets all four conditions to their Off icon, then shows On for each true flag; four falses
     * reset the whole list.
     */
    private fun editPasswordStrengthCheckList(
        validCount: Boolean, validType: Boolean, requiredType: Boolean, invalidWord: Boolean
    ) {
        passwordValidCharacterCountOff!!.visibility = View.VISIBLE
        passwordValidCharacterTypeOff!!.visibility = View.VISIBLE
        passwordRequiredCharacterTypeOff!!.visibility = View.VISIBLE
        passwordInvalidWordOff!!.visibility = View.VISIBLE
        passwordValidCharacterCountOn!!.visibility = View.GONE
        passwordValidCharacterTypeOn!!.visibility = View.GONE
        passwordRequiredCharacterTypeOn!!.visibility = View.GONE
        passwordInvalidWordOn!!.visibility = View.GONE

        if (validCount) {
            passwordValidCharacterCountOff!!.visibility = View.GONE
            passwordValidCharacterCountOn!!.visibility = View.VISIBLE
        }

        if (validType) {
            passwordValidCharacterTypeOff!!.visibility = View.GONE
            passwordValidCharacterTypeOn!!.visibility = View.VISIBLE
        }

        if (requiredType) {
            passwordRequiredCharacterTypeOff!!.visibility = View.GONE
            passwordRequiredCharacterTypeOn!!.visibility = View.VISIBLE
        }

        if (invalidWord) {
            passwordInvalidWordOff!!.visibility = View.GONE
            passwordInvalidWordOn!!.visibility = View.VISIBLE
        }
    }

    /**
     * On finger lift, moves focus to the root and hides the keyboard. Taking focus makes a focused
     * login ID or password field lose it and run its check. Returns false so the scroll view still
     * handles the touch.
     */
    private fun onTouchRegistrationMainContents(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            rlRegistrationMain!!.isFocusable = true
            rlRegistrationMain!!.isFocusableInTouchMode = true
            rlRegistrationMain!!.requestFocus()
            CommonUtil.hideKeybord(activity)
        }
        return false
    }

    /**
     * Edit-layout counterpart of onTouchRegistrationMainContents, with the same focus move and
     * keyboard hiding.
     */
    private fun onTouchChangeInfoMainContents(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            llChangeInfoMain!!.isFocusable = true
            llChangeInfoMain!!.isFocusableInTouchMode = true
            llChangeInfoMain!!.requestFocus()
            CommonUtil.hideKeybord(activity)
        }
        return false
    }

    // ログインID(メアド)の入力チェック
    private fun checkLoginId(isConfirm: Boolean) {
        // Checks mLoginID in order: the API availability flag, non-empty, format, then the
        // member-exists API. Each failure goes through showLoginIdError; in confirm mode every
        // outcome ends in checkValid, and the loading dialog covers only the API call.
        emailValid = true

        if (!kuraPrefs.isApiAlive) {
            showLoginIdError(
                isConfirm,
                getString(R.string.dialogTitleMessage),
                getString(R.string.text_error_email_maintenance)
            )
            return
        }
        if (mLoginID == null || mLoginID!!.isEmpty()) {
            showLoginIdError(
                isConfirm,
                getString(R.string.dialogTitleMessage),
                getString(R.string.text_error_email_char_count)
            )
            return
        }
        val pattern = Pattern.compile("^([!-?A-~]+)@([!-?A-~]+)\\.([!-?A-~]+)$")
        if (!pattern.matcher(mLoginID!!).find()) {
            showLoginIdError(
                isConfirm,
                getString(R.string.dialogTitleMessage),
                getString(R.string.text_error_email_regex)
            )
            return
        }
        if (isConfirm) {
            mDialogHelper!!.showLoadingDialog()
        }
        // Reached only when the local checks pass; the loading dialog was shown just above only in
        // confirm mode.
        val call = mApiHelper!!.getMemberExists(mLoginID)
            call.enqueue(object : Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    if (response.isSuccessful && response.body() != null) {
                        LogUtil.d("getMemberExists : " + response.body())
                        // The ID counts as taken when the JSON text of me.id is neither exactly
                        // two characters long nor empty. An empty JSON string prints as two quote
                        // marks, so it counts as free.
                        if (response.body()!!.getAsJsonObject("me")["id"]
                                .toString().length != 2 && response.body()!!.getAsJsonObject("me")["id"]
                                .toString().isNotEmpty()
                        ) {
                            showLoginIdError(
                                isConfirm, mContext!!.getString(R.string.dialogTitleMessage),
                                mContext!!.getString(R.string.text_error_email_duplicate)
                            )
                        } else {
                            emailValid = true
                            checkBtnRegistConfirm()
                            // Shows the OK label and the bg_edit_text2 background.
                            setLoginCheckView(true, null)
                            if (isConfirm) {
                                checkValid()
                            }
                        }
                    } else {
                        showLoginIdError(
                            isConfirm,
                            mContext!!.getString(R.string.dialogTitleMessage),
                            mContext!!.getString(R.string.text_error_email_network)
                        )
                    }
                    if (isConfirm) {
                        mDialogHelper!!.hideLoadingDialog()
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    showLoginIdError(
                        isConfirm,
                        mContext!!.getString(R.string.dialogTitleMessage),
                        mContext!!.getString(R.string.text_error_email_network)
                    )
                    if (isConfirm) {
                        mDialogHelper!!.hideLoadingDialog()
                    }
                }
            })
    }

    /**
     * Shows exactly one of the OK and NG labels. On failure, a non-null message is written into
     * the NG label; a null message keeps the previous text.
     */
    private fun setLoginCheckView(isAble: Boolean, message: String?) {
        if (isAble) {
            llEditTextLoginIdWrapper?.setBackgroundResource(R.drawable.bg_edit_text2)
        } else {
            if (message != null) {
                tvCheckResultDuplicateLoginIdNg?.text = message
            }
            llEditTextLoginIdWrapper!!.setBackgroundResource(R.drawable.bg_edit_text3)
        }
        tvCheckResultDuplicateLoginIdOk!!.visibility = View.GONE
        tvCheckResultDuplicateLoginIdNg!!.visibility = View.GONE
        if (isAble) {
            tvCheckResultDuplicateLoginIdOk!!.visibility = View.VISIBLE
        } else {
            tvCheckResultDuplicateLoginIdNg!!.visibility = View.VISIBLE
        }
    }

    // 登録確認モーダルの表示
    private fun checkValid() {
        // 各入力項目の取得
        mLoginID = etLoginId!!.text.toString()
        // Field values are re-read on every submit, so edits made after the last focus-loss check
        // are the ones validated. emailValid is the one flag not recomputed here; it comes from
        // the login ID check that called this method.
        mPassword = etPassword!!.text.toString()
        mPasswordConfirm = etPasswordConfirm!!.text.toString()
        mName = etUserName!!.text.toString()
        mZipcode = etZipCode!!.text.toString()
        val year = spBirthdayYear!!.selectedItem.toString()
        var month = spBirthdayMonth!!.selectedItem.toString()
        var date = spBirthdayDate!!.selectedItem.toString()
        month = CommonUtil.getPrefixPaddingString(month, "0", 2)
        date = CommonUtil.getPrefixPaddingString(date, "0", 2)
        // Example: year "1990", month "3" and day "7" pad to "03" and "07" and give "1990-03-07".
        // An empty year, or a part that pads to "00", gives an empty birthday, which is accepted
        // below.
        mBirthday = if (year != "" && month != "00" && date != "00") "$year-$month-$date" else ""

        // 各入力項目の正当性チェック
        // パスワード項目
        passwordValid = isRegistrationPasswordFormat(mPassword!!)
        // パスワード(確認)項目
        passwordConfirmValid = mPassword == mPasswordConfirm
        // An empty name fails both name flags, so sign-up requires a name. A hiragana-only name is
        // trimmed and must stay non-empty; the length limit is then checked on the trimmed text.
        if (mName!!.isEmpty()) {
            callNameValid = false
            callNameWordCountValid = false
        } else {
            callNameValid = ValidationUtil.isOnlyHiragana(mName)
            if (callNameValid) {
                trimUserName()
                callNameValid = mName!!.isNotEmpty()
            }
            // 呼び名項目
            callNameWordCountValid = mName!!.length <= userNameMaxNum
        }

        // An empty birthday passes; otherwise ValidationUtil must find the date not in the future.
        birthdayValid = if (mBirthday!!.isEmpty()) true else ValidationUtil.isNotFuture(
            mBirthday
        )

        // 郵便番号項目
        zipCodeValid = true
        // An empty zip code passes; otherwise it must be all digits and exactly 7 long, so
        // "123456" fails.
        if (mZipcode!!.isNotEmpty()) {
            if (!ValidationUtil.isAllNumber(mZipcode)) {
                zipCodeValid = false
            } else {
                zipCodeValid = mZipcode!!.length == 7
            }
        }

        //入力が全て正しい場合
        if (emailValid && passwordValid && passwordConfirmValid && callNameValid && callNameWordCountValid && birthdayValid && zipCodeValid) {
            // Even when every local check passes, the strength API must still accept the password
            // before the confirmation screen opens.
            checkPasswordStrengthBeforeRegistration()

        } else { //不正な入力がある場合
            showErrorMessage()
        }
    }

    private fun trimUserName() {
        var changed = true
        while (changed) {
            changed = false
            // trim drops every character up to and including the ASCII space from both ends at
            // once.
            if (mName!!.startsWith(" ") || mName!!.endsWith(" ")) {
                mName = mName!!.trim { it <= ' ' }; changed = true
            }
            if (mName!!.startsWith("　")) {
                mName = mName!!.substring(1); changed = true
            }
            if (mName!!.endsWith("　")) {
                mName = mName!!.substring(0, mName!!.length - 1); changed = true
            }
        }
    }

    /**
     * Final gate shared by both modes. Callers reach it only with every field flag true, so the
     * combined dialog shown here holds just its body text. Any result other than 0 opens the
     * confirmation screen for the current mode.
     */
    private fun checkPasswordStrengthBeforeRegistration() {
        val call = mApiHelper!!.checkPasswordStrength(mPassword)
        call.enqueue(object : Callback<PasswordCheckResponse> {
            override fun onResponse(
                call: Call<PasswordCheckResponse>,
                response: Response<PasswordCheckResponse>
            ) {
                // An unsuccessful response shows the API error text as the body of the combined
                // dialog.
                if (!response.isSuccessful || response.body() == null) {
                    // Replaces the dialog body for this showErrorMessage call only.
                    dialogBodyText = getString(R.string.password_strength_api_error)
                    showErrorMessage()
                    dialogBodyText = getString(R.string.dialogBodyText)
                    return
                }
                val passwordRes = response.body()!!
                if (passwordRes.result == 0) {
                    // Result 0 shows the server message both inline and in the dialog; the body
                    // goes back to the resource string afterwards so later validation dialogs
                    // start from the normal text.
                    dialogBodyText = passwordRes.message
                    passwordLengthErrorMessage!!.text = dialogBodyText
                    passwordLengthErrorMessage!!.visibility = View.VISIBLE
                    llEditTextPasswordWrapper!!.setBackgroundResource(R.drawable.bg_edit_text3)

                    updatePasswordStrengthUI(passwordRes)
                    showErrorMessage()
                    dialogBodyText = getString(R.string.dialogBodyText)
                    return
                }
                if (registerMode != null) {
                    gotoChangeConfirm()
                } else {
                    gotoRegistrationConfirm()
                }
            }

            override fun onFailure(
                call: Call<PasswordCheckResponse>, t: Throwable) {
                mDialogHelper!!.buildAlertDialog(
                    getString(R.string.dialogTitleMessage),
                    getString(R.string.text_error_email_network),
                    null,
                    null,
                    dialogButtonYes
                )
                // A network failure shows a separate alert with the network error text, not the
                // combined dialog.
                mDialogHelper!!.showAlertDialog(this@RegistrationFragment, OPEN_ERROR_DIALOG_TAG)
            }
        })
    }

    /**
     * Linear scan comparing each item to the string; the last match wins, and no match returns 0,
     * the first item. Example: items ["1990", "1991"] and "1991" give 1.
     */
    private fun getSpinnerIndex(spinner: Spinner?, myString: String): Int {
        var index = 0
        val size = spinner!!.count
        for (i in 0 until size) {
            if (spinner.getItemAtPosition(i) == myString) {
                index = i
            }
        }
        return index
    }

    private fun sexMale() {
        mSex = "0"
    }

    private fun sexFemale() {
        mSex = "1"
    }

    /**
     * Value forwarded to the edit confirmation: "1" to receive, "0" not to receive.
     */
    private fun clickReceive() {
        mMailMagazineReceived = "1"
    }

    private fun clickNotReceive() {
        mMailMagazineReceived = "0"
    }

    /**
     * Edit-mode counterpart of checkValid. It reads the login ID from the label and allows an
     * empty password, which means no change. The login ID is not checked, and emailValid is not
     * part of the final condition.
     */
    private fun goChangeConfirm() {
        CommonUtil.hideKeybord(activity)

        // 各入力項目の取得
        mLoginID = tvLoginId!!.text.toString()
        mPassword = etPassword!!.text.toString()
        mPasswordConfirm = etPasswordConfirm!!.text.toString()
        mName = etUserName!!.text.toString()
        mZipcode = etZipCode!!.text.toString()
        val year = spBirthdayYear!!.selectedItem.toString()
        var month = spBirthdayMonth!!.selectedItem.toString()
        var date = spBirthdayDate!!.selectedItem.toString()
        month = CommonUtil.getPrefixPaddingString(month, "0", 2)
        date = CommonUtil.getPrefixPaddingString(date, "0", 2)
        mBirthday = if (year != "" && month != "00" && date != "00") "$year-$month-$date" else ""

        // 各入力項目の正当性チェック
        // パスワード項目
        passwordValid = if (mPassword!!.isEmpty() || isRegistrationPasswordFormat(
                mPassword!!
            )
        ) true else false
        // パスワード(確認)項目
        passwordConfirmValid = mPassword == mPasswordConfirm
        // An unchanged name is accepted as it is; a new name must be hiragana only and stay
        // non-empty after trimming. Either way isHasCallName becomes true on success, and the
        // length limit is checked afterwards.
        if (mName!!.isEmpty()) {
            callNameValid = false
            callNameWordCountValid = false
        } else {
            if (mName == mPreviousName) {
                callNameValid = true
                isHasCallName = true
            } else if (ValidationUtil.isOnlyHiragana(mName)) {
                trimUserName()
                callNameValid = mName!!.isNotEmpty()
                if (callNameValid) {
                    isHasCallName = true
                }
            } else {
                callNameValid = false
            }
            // 呼び名項目
            callNameWordCountValid = mName!!.length <= userNameMaxNum
        }
        birthdayValid = if (mBirthday!!.isEmpty()) true else ValidationUtil.isNotFuture(
            mBirthday
        )
        // 郵便番号項目
        zipCodeValid = true
        if (mZipcode!!.isNotEmpty()) {
            zipCodeValid = if (!ValidationUtil.isAllNumber(mZipcode)) {
                false
            } else {
                mZipcode!!.length == 7
            }
        }

        //入力が全て正しい場合
        if (passwordValid && passwordConfirmValid && callNameValid && callNameWordCountValid && birthdayValid && zipCodeValid) {
            // With no new password there is nothing for the strength API to rate, so the
            // confirmation opens straight away.
            if (mPassword!!.isEmpty()) {
                gotoChangeConfirm()
            } else {
                checkPasswordStrengthBeforeRegistration()
            }
        } else { //不正な入力がある場合
            showErrorMessage()
        }
    }

    /**
     * Adds the withdrawal web page over the current screen and puts it on the back stack, so Back
     * returns here.
     */
    private fun goUnsubscribe() {
        // 退会ページへのフラグメント追加
        val fragmentManager: FragmentManager = requireActivity().supportFragmentManager
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        transaction.add(R.id.over_view, WebViewWithdrawFragment())
        transaction.addToBackStack(null)
        transaction.commit()
    }

    // 入力チェック通過時の登録確認モーダルの表示
    private fun gotoRegistrationConfirm() {
        // 確認画面フラグメントへ
        val fragmentManager: FragmentManager = requireActivity().supportFragmentManager
        // Passes the validated values to the confirmation fragment in over_view. In sign-up mode
        // the mode is null, the mail choice is null and the call-name flag is false.
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        transaction.add(
            R.id.over_view,
            RegistrationConfirmFragment.newInstance(
                registerMode,
                mLoginID,
                mPassword,
                mName,
                mZipcode,
                mSex,
                mBirthday,
                null,
                false
            )
        )
        transaction.addToBackStack(null)
        transaction.commit()
    }

    // 入力チェック通過時の登録確認モーダルの表示
    private fun gotoChangeConfirm() {
        // Edit mode uses the fixed mode "modify" and sub_contents_container instead of over_view,
        // and also passes the mail choice and isHasCallName.
        val changeTransaction: FragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
        changeTransaction.add(
            R.id.sub_contents_container,
            RegistrationConfirmFragment.newInstance(
                "modify",
                mLoginID,
                mPassword,
                mName,
                mZipcode,
                mSex,
                mBirthday,
                mMailMagazineReceived,
                isHasCallName
            )
        )
        changeTransaction.addToBackStack(null)
        changeTransaction.commit()
    }

    /**
     * Builds one message: the body, a blank line, then one line per false flag, each ending in a
     * newline left by trimIndent. Example: body B with a bad password and zip code gives "B\n\n" +
     * password text + "\n" + zip text + "\n".
     */
    private fun showErrorMessage() {
        var errMsg: String =
"""
               $dialogBodyText
               
               
               """.trimIndent()

        // The login ID line is added only in sign-up mode, where rlRegistrationMain is bound; edit
        // mode never checks the ID.
        if (rlRegistrationMain != null && !emailValid) {
            errMsg += """
                $loginIDErrorText
                
                """.trimIndent()
        }
        if (!passwordValid) {
            errMsg += """
                $passwordErrorText
                
                """.trimIndent()
        }
        if (!passwordConfirmValid) {
            errMsg += """
                $passwordConfirmErrorText
                
                """.trimIndent()
        }
        // Both name failures share one message, looked up by key through getAlertMessage.
        if (!callNameValid || !callNameWordCountValid) {
            errMsg += """
                ${getAlertMessage("ERROR_VALIDATION_NAME_NOTCHAR")}
                
                """.trimIndent()
        }
        if (!birthdayValid) {
            errMsg += """
                $birthdayErrorText
                
                """.trimIndent()
        }
        if (!zipCodeValid) {
            errMsg += """
                $zipCodeErrorText
                
                """.trimIndent()
        }
        // The title may be one left by showLoginIdError rather than the resource string.
        mDialogHelper!!.buildAlertDialog(
            dialogTitleMessage,
            errMsg,
            null,
            null,
            dialogButtonYes
        )

        mDialogHelper!!.showAlertDialog(this, OPEN_ERROR_DIALOG_TAG)
    }

    //ahamoユーザーサイトへ飛ばす
    private fun clickAhamoLink() {
        openDefaultBrowser(getString(R.string.ahamo_user_url))
    }

    // ガイドラインをWebViewで開く
    private fun clickGuideline() {
        webViewOpen(getString(R.string.url_terms), getString(R.string.ttl_terms))
    }

    // 規約をWebViewで開く
    private fun clickRule() {
        webViewOpen(getString(R.string.url_rule), getString(R.string.ttl_rule))
    }

    // プライバシーポリシー
    private fun clickPrivacy() {
        webViewOpen(getString(R.string.url_privacy), getString(R.string.ttl_privacy))
    }

    // プライバシーポリシーの公表
    private fun clickPrivacyAnnouncement() {
        webViewOpen(getString(R.string.url_privacy_publication))
    }

    /**
     * 外部ブラウザを開く
     *
     * @param url
     */
    private fun openDefaultBrowser(url: String) {
        // Hands the URL to whichever app handles ACTION_VIEW for it.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    // WebViewを開く
    private fun webViewOpen(url: String, title: String) {
        // Only URLs containing https get the connection check; when offline, a network error
        // dialog is shown instead of the page.
        if (url.contains("https")) {
            if (!CommonUtil.isConnected(activity)) {
                mDialogHelper!!.buildAlertDialog(
                    getString(R.string.dialogNetworkErrorTitle),
                    getString(R.string.dialogNetworkErrorBody),
                    null,
                    null,
                    getString(R.string.dialogNetworkErrorNegative)
                )
                mDialogHelper!!.showAlertDialog(null, "networkErrorDialog")
                return
            }
        }

        // WebViewフラグメントへ
        val fragmentManager: FragmentManager =
            requireActivity().supportFragmentManager
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.modal_slide_up,
            R.anim.modal_slide_down,
            R.anim.modal_slide_up,
            R.anim.modal_slide_down
        )
        // Added on top with slide animations, so the underlying screen stays and Back removes the
        // page.
        transaction.add(R.id.over_view, WebViewExistBtnCloseFragment.newInstance(url, title, false))
        transaction.addToBackStack(null)
        transaction.commit()
    }

    // WebViewを開く
    fun webViewOpen(url: String) {
        // Same offline check as the titled overload; this one is public and also serves the
        // WebView link handler.
        if (url.contains("https")) {
            if (!CommonUtil.isConnected(activity)) {
                mDialogHelper!!.buildAlertDialog(
                    getString(R.string.dialogNetworkErrorTitle),
                    getString(R.string.dialogNetworkErrorBody),
                    null,
                    null,
                    getString(R.string.dialogNetworkErrorNegative)
                )
                mDialogHelper!!.showAlertDialog(null, "networkErrorDialog")
                return
            }
        }

        // WebViewフラグメントへ
        val fragmentManager: FragmentManager =
            requireActivity().supportFragmentManager
        val transaction: FragmentTransaction = fragmentManager.beginTransaction()
        // Unlike the titled overload, replace removes whatever is in over_view first, and no
        // custom animation is set.
        transaction.replace(R.id.over_view, WebViewFragment.newInstance(url))
        transaction.addToBackStack(null)
        transaction.commit()
    }

    /**
     * Enables the sign-up confirm button only when emailValid and isPasswordCheck are both true,
     * swapping the image and attaching registerConfirmClickListener; otherwise the listener is
     * removed. In edit mode flBtnGoRegisterConfirm is never bound, so nothing changes. Runs
     * through runOnUiThread and does nothing when mActivity is null.
     */
    private fun checkBtnRegistConfirm() {
        mActivity?.runOnUiThread {
            if (ivBtnGoConfirmBg != null && flBtnGoRegisterConfirm != null) {
                if (emailValid && isPasswordCheck) {
                    ivBtnGoConfirmBg!!.setImageResource(R.drawable.common_btn_red_01)
                    flBtnGoRegisterConfirm!!.setOnClickListener(
                        registerConfirmClickListener
                    )
                    flBtnGoRegisterConfirm!!.isClickable = true
                } else {
                    ivBtnGoConfirmBg!!.setImageResource(R.drawable.common_btn_disabled_01)
                    flBtnGoRegisterConfirm!!.setOnClickListener(null)
                    flBtnGoRegisterConfirm!!.isClickable = false
                }
            }
        }
    }

    /**
     * Clears the activity's serial number, hides the keyboard, removes this fragment with slide
     * animations, and pops the back stack when it has entries. The cast requires the host to be
     * MainActivity.
     */
    private fun closeLoginFragment() {
        (mActivity as MainActivity?)!!.clearSerialNo()
        CommonUtil.hideKeybord(activity)
        val fragmentManager =
            requireActivity().supportFragmentManager
        val transaction =
            fragmentManager.beginTransaction()
        transaction.setCustomAnimations(
            R.anim.modal_slide_up,
            R.anim.modal_slide_down,
            R.anim.modal_slide_up,
            R.anim.modal_slide_down
        )
        transaction.remove(this).commit()
        // Pops one more entry after the removal whenever the back stack is not empty.
        if (fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStack()
        }
    }

    /**
     * Looks the key up in the "file" source, then in "assets", and returns that entry's message.
     * When neither source has an entry the key itself is returned, and when detached the result is
     * null.
     */
    private fun getAlertMessage(id: String): String? {
        if (activity == null) return null
        val json = MessageUtil.getMessageObject(activity, id, "file")
        return if (json != null) {
            optString(json, "message")
        } else {
            val json2 = MessageUtil.getMessageObject(
                activity,
                id,
                "assets"
            )
            if (json2 != null) {
                optString(json2, "message")
            } else id
        }
    }

    /**
     * isNull is true for a missing key and for JSON null, so both give null.
     */
    private fun optString(json: JSONObject, key: String): String? {
        return if (!json.isNull(key)) json.optString(key, null) else null
    }

    /**
     * Employee register page.
     */
    private fun gotoRegistrationEmployee() {
        mNavigationHelper!!.addSubContentsFullWin(
            EmployeeRegistrationFragment(),
            "employeeRegistrationModal"
        )
    }

    /**
     * Common failure path of checkLoginId: clears emailValid, disables the confirm button, stores
     * the title and message for the dialog, and marks the field red. In confirm mode it continues
     * into checkValid, which then reports the ID error together with any other failing fields.
     */
    private fun showLoginIdError(
        isConfirm: Boolean, errorTitle: String?, errorMessage: String?
    ) {
        emailValid = false
        checkBtnRegistConfirm()
        if (errorTitle != null) {
            dialogTitleMessage = errorTitle
        }
        if (errorMessage != null) {
            loginIDErrorText = errorMessage
        }
        setLoginCheckView(false, loginIDErrorText)
        if (isConfirm) {
            checkValid()
        }
    }

    /**
     * Turns four phrases inside the caution text into black tappable links. LinkMovementMethod is
     * what lets the spans receive taps.
     */
    private fun setTermsLink(textView: TextView) {
        val guidelineClickSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                clickGuideline()
            }

            // The superclass applies the default link styling, such as the underline, before the
            // colour is forced to black.
            override fun updateDrawState(textPaint: TextPaint) {
                super.updateDrawState(textPaint)
                textPaint.color = ContextCompat.getColor(mContext!!, R.color.color_black)
            }
        }
        val ruleClickSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                clickRule()
            }

            override fun updateDrawState(textPaint: TextPaint) {
                super.updateDrawState(textPaint)
                textPaint.color = ContextCompat.getColor(mContext!!, R.color.color_black)
            }
        }
        val privacyClickSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                clickPrivacy()
            }

            override fun updateDrawState(textPaint: TextPaint) {
                super.updateDrawState(textPaint)
                textPaint.color = ContextCompat.getColor(mContext!!, R.color.color_black)
            }
        }
        val privacyAnnounceClickSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                clickPrivacyAnnouncement()
            }

            override fun updateDrawState(textPaint: TextPaint) {
                super.updateDrawState(textPaint)
                textPaint.color = ContextCompat.getColor(mContext!!, R.color.color_black)
            }
        }
        val caution =
            getString(R.string.text_caution_message3)

        val span = SpannableStringBuilder(caution)
        val idList = intArrayOf(
            R.string.text_guideline,
            R.string.text_rule,
            R.string.text_privacy,
            R.string.text_privacy_announcement
        )

        for (resId in idList) {
            // Each phrase is found with indexOf, so only its first occurrence is linked, and it
            // must appear in the caution text; a missing phrase gives -1 and an invalid span
            // range.
            val link = getString(resId)
            val start = caution.indexOf(link)
            val end = start + link.length
            when (resId) {
                R.string.text_guideline -> span.setSpan(
                    guidelineClickSpan,
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                R.string.text_privacy -> span.setSpan(
                    privacyClickSpan,
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                R.string.text_privacy_announcement -> span.setSpan(
                    privacyAnnounceClickSpan,
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                R.string.text_rule -> span.setSpan(
                    ruleClickSpan,
                    start,
                    end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        textView.text = span
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Switches the field between visible and masked password input to match the checkbox.
     */
    private fun showHidePassword() {
        if (mShowPassword!!.isChecked) {
            etPassword!!.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            etPassword!!.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
    }

    private fun clickOnPasswordCheckbox() {
        // performClick toggles the checkbox and runs its click listener, which is onClick, so the
        // field's input type changes too.
        mShowPassword!!.performClick()
    }

    private fun showHideConfirmPassword() {
        if (mShowConfirmPassword!!.isChecked) {
            etPasswordConfirm!!.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        } else {
            etPasswordConfirm!!.inputType = InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
    }

    /**
     * Dispatches by view ID for the views registered with this listener; which IDs can arrive
     * depends on the mode's branch in initializeAttributes.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.radio_female -> sexFemale()
            R.id.radio_male -> sexMale()
            R.id.radio_receive -> clickReceive()
            R.id.radio_not_receive -> clickNotReceive()
            R.id.fl_btn_go_change_confirm -> goChangeConfirm()
            R.id.fl_btn_go_unsubscribe -> goUnsubscribe()

            R.id.tv_ahamo_link -> clickAhamoLink()
            R.id.close_modal_fragment -> closeLoginFragment()
            R.id.show_password_checkbox -> showHidePassword()
            R.id.show_confirm_password_checkbox -> showHideConfirmPassword()

            R.id.show_password_text -> clickOnPasswordCheckbox()
            R.id.show_confirm_password_text -> clickOnConfirmPasswordCheckbox()
        }
    }

    private fun clickOnConfirmPasswordCheckbox() {
        mShowConfirmPassword!!.performClick()
    }

    /**
     * The pattern is anchored at both ends, so find checks the whole string. Example: "abcd1234"
     * passes; "abcd123" fails at 7 characters, and "abc d1234" fails on the space.
     */
    private fun isRegistrationPasswordFormat(str: String): Boolean {
        // 空白を含まない半角英数記号で8〜32文字
        return Pattern.compile("^((?=\\S)([!-~])){8,32}$").matcher(str).find()
    }

    companion object {

        /**
         * Shared by every instance and read once, when the companion is first used; the logo-tap
         * check and the API callbacks read and write stored values through it.
         */
        var kuraPrefs: KuraPreference = SharedPrefsProvider.getKuraPreference()

        private const val ARG_REGISTER_MODE = "registerMode"
        private const val OPEN_ERROR_DIALOG_TAG = "openErrorDialog"
        /**
         * A null mode gives the sign-up screen and any other string gives the edit screen. The
         * value is kept in the fragment arguments, which survive re-creation.
         */
        @JvmStatic
        fun newInstance(registerMode: String?): RegistrationFragment {
            val fragment = RegistrationFragment()
            val args = Bundle()
            args.putString(ARG_REGISTER_MODE, registerMode)
            fragment.arguments = args
            return fragment
        }
    }

}
