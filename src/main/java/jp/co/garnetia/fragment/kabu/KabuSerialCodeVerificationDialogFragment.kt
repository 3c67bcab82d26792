/*
 * Shows a confirmation panel for a serial code and submits the code to one of two activation
 * endpoints, chosen by the ticket kind. The result becomes either an in-place success view or an
 * error dialog. onViewCreated binds the views and helpers, then initDialogLayout fills in the text
 * and wires the buttons. The OK button calls clickApproveSerialCode, whose async callbacks either
 * switch the panel through showCouponRegisterOverDialog and set isFinish, or pass the HTTP code
 * and the parsed error message to handleApiError. isFinish changes what the OK button and back
 * press do, and isRetry allows a single UUID re-creation and resubmission.
 */
package jp.co.garnetia.fragment.kabu

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.gson.Gson
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.fragment.AlertDialogFragment
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.KabuUUIDHelper
import jp.co.garnetia.helper.KabuUUIDHelper_
import jp.co.garnetia.helper.KuraGAHelper
import jp.co.garnetia.model.api.KuraApiError
import jp.co.garnetia.model.api.MealTicketActivateResponse
import jp.co.garnetia.model.api.TicketActivateResponse
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.LogUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import kotlin.math.roundToInt

/**
 * serialCode may be null, in which case an empty code is displayed. isMealTicket picks the
 * endpoint and the wording. isQrcode picks the error wording for generic and 400 failures. route
 * is passed unchanged as a parameter of every analytics event.
 */
class KabuSerialCodeVerificationDialogFragment(
    private val serialCode: String?,
    private val isMealTicket: Boolean,
    private val isQrcode: Boolean,
    private val route: String,
) : Fragment(), MainActivity.OnBackPressedListener {
    protected var mFragmentManager: FragmentManager? = null
    private var mApiHelper: KuraApiHelper? = null
    private var mDialogHelper: DialogHelper? = null
    private var mKabuUUIDHelper: KabuUUIDHelper? = null
    private var mContext: Context? = null
    private var mActivity: Activity? = null
    /**
     * Set to true on the first "Uuid is not registered." error and reset to false when that error
     * comes back, so each pair of consecutive occurrences triggers at most one automatic UUID
     * re-creation.
     */
    private var isRetry = false
    /**
     * Becomes true only after a successful activation. From then on, the OK button and back press
     * both go to tab 3 instead of submitting again or popping the back stack.
     */
    private var isFinish = false

    private var dialogTitle: TextView? = null
    private var dialogContent: TextView? = null
    private var dialogSerialCode: TextView? = null

    private var dialogSubContent: TextView? = null
    private var dialogCloseBtn: LinearLayout? = null
    private var dialogOkBtn: LinearLayout? = null
    private var dialogOkBtnTxt: TextView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_kabu_dialog, container, false)
    }

    /**
     * initializeAttributes must run before initDialogLayout, because initDialogLayout dereferences
     * the views and mContext with !!.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeAttributes(view)
        // MainActivity is only told the source screen when an activity is present.
        if (mActivity != null) {
            (mActivity as MainActivity?)!!.setTransitionSourceScreen("KabuSerialCodeVerificationDialogFragment")
        }

        initDialogLayout()
    }

    /**
     * requireActivity throws if the fragment is not attached. mContext holds the application
     * context and is used only for string lookups.
     */
    private fun initializeAttributes(view: View) {
        mActivity = activity
        mFragmentManager = requireActivity().supportFragmentManager
        mContext = requireActivity().applicationContext

        dialogTitle = view.findViewById(R.id.tv_kabu_dialog_title)
        dialogContent = view.findViewById(R.id.tv_kabu_dialog_content_1)
        dialogSerialCode = view.findViewById(R.id.tv_kabu_dialog_content_2)
        dialogSubContent = view.findViewById(R.id.tv_kabu_dialog_content_3)
        dialogCloseBtn = view.findViewById(R.id.btn_kabu_dialog_no_btn)
        dialogOkBtn = view.findViewById(R.id.btn_kabu_dialog_ok_btn)
        dialogOkBtnTxt = view.findViewById(R.id.btn_kabu_dialog_ok_btn_txt)

        mApiHelper = KuraApiHelper_.getInstance_(mActivity, this)
        mDialogHelper = DialogHelper_.getInstance_(mActivity, this)
        mKabuUUIDHelper = KabuUUIDHelper_.getInstance_(mActivity, this)
    }

    private fun initDialogLayout() {
        dialogTitle!!.text = mContext!!.getString(R.string.kabu_code_verification_1)
        dialogContent!!.text = mContext!!.getString(R.string.kabu_code_verification_2)

        // Only the sub-content line differs between the two ticket kinds before submission.
        if (isMealTicket) {
            dialogSubContent!!.text = mContext!!.getString(R.string.kabu_code_verification_3)
        } else {
            dialogSubContent!!.text = mContext!!.getString(R.string.kabu_code_verification_4)
        }

        // Show the serial code in groups of four characters separated by hyphens
        val formattedString = buildString {
            for (i in 1..(serialCode?.length ?: 0)) {
                append(serialCode?.get(i - 1))
                // A hyphen follows every fourth character unless that character is the last one.
                // For example, "ABCDEFGHIJ" becomes "ABCD-EFGH-IJ", and an 8-character code
                // becomes "ABCD-EFGH" with no trailing hyphen. A null code gives the range 1..0,
                // which is empty, so the text is blank.
                if (i % 4 == 0 && i != serialCode?.length) {
                    append("-")
                }
            }
        }
        dialogSerialCode!!.text = formattedString

        // Closing clears the serial number stored in MainActivity before going back, so the
        // dismissed code is not kept there.
        dialogCloseBtn!!.setOnClickListener {
            (mActivity as MainActivity?)!!.clearSerialNo()
            mActivity!!.onBackPressed()
        }

        dialogOkBtn!!.setOnClickListener {
            // After success, the same button becomes the button that opens tab 3, matching the
            // text set in showCouponRegisterOverDialog.
            if (!isFinish) {
                clickApproveSerialCode()
            } else {
                (requireActivity() as MainActivity).gotoTab(3)
            }
        }
    }

    private fun clickApproveSerialCode() {
        if (isMealTicket) {
            clickApproveMealSerialCode()
        } else {
            clickApproveTicketSerialCode()
        }
    }

    private fun clickApproveMealSerialCode() {
        // The loading dialog is shown before the request and hidden first in both callbacks,
        // whether the call succeeds or fails.
        mDialogHelper!!.showLoadingDialog()
        mApiHelper!!.postMealTicketActivate(serialCode).enqueue(object : Callback<MealTicketActivateResponse?> {
            override fun onResponse(call: Call<MealTicketActivateResponse?>, response: Response<MealTicketActivateResponse?>) {
                mDialogHelper!!.hideLoadingDialog()
                val responseBody = response.body()
                var msg = ""
                // Success needs both a 2xx status and a non-null body. A 2xx response with no body
                // takes the failure path and is routed by its status code.
                if (response.isSuccessful && responseBody != null) {
                    // Both expiry entries in the shared preferences are blanked on every
                    // successful activation, in this endpoint and the ticket one.
                    kuraPrefs.kabuTicketListExpire = ""
                    kuraPrefs.kabuTicketHistoryListExpire = ""
                    // The panel switches to its success state in place instead of closing.
                    showCouponRegisterOverDialog(mContext!!.getString(R.string.kabu_code_verified_dialog_text_2))
                    isFinish = true
                    KuraGAHelper.sendGAEvent(
                        mActivity,
                        "user_action_kabuTicket_addSuccess",
                        "KabuTicket",
                        "kuraApp.kabuTicketAddSuccess",
                        route,
                        "\u304a\u98df\u4e8b\u5238"
                    )
                } else {
                    KuraGAHelper.sendGAEvent(
                        mActivity,
                        "user_action_kabuTicket_addFailure",
                        "KabuTicket",
                        "kuraApp.kabuTicketAddFailure",
                        route,
                        "\u304a\u98df\u4e8b\u5238"
                    )
                    // The error body is parsed as KuraApiError. Any exception, such as malformed
                    // JSON or a null message hitting !!, is caught and leaves msg empty, so
                    // handleApiError falls through to its branches that use only the code.
                    if (response.errorBody() != null) {
                        val builder = Gson()
                        try {
                            val apiError = builder.fromJson(
                                response.errorBody()!!.string(),
                                KuraApiError::class.java
                            );
                            msg = apiError.error.message!!
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    handleApiError(response.code(), msg)
                }
            }

            // A transport failure has no HTTP code, so handleApiError is skipped and only isQrcode
            // chooses the message.
            override fun onFailure(call: Call<MealTicketActivateResponse?>, t: Throwable) {
                mDialogHelper!!.hideLoadingDialog()
                LogUtil.i(t.toString())
                if (isQrcode) {
                    buildErrorDialog(mContext!!.getString(R.string.dialogTicketQrcodeReaderErrorBody))
                } else {
                    buildErrorDialog(mContext!!.getString(R.string.kabu_api_common_error_description))
                }
            }
        })
    }

    /**
     * Mirrors the meal-ticket flow step for step. Only the endpoint, the success text and the last
     * analytics argument differ.
     */
    private fun clickApproveTicketSerialCode() {
        mDialogHelper!!.showLoadingDialog()
        mApiHelper!!.postTicketActivate(serialCode).enqueue(object : Callback<TicketActivateResponse?> {
            override fun onResponse(call: Call<TicketActivateResponse?>, response: Response<TicketActivateResponse?>) {
                mDialogHelper!!.hideLoadingDialog()
                val responseBody = response.body()
                var msg = ""
                if (response.isSuccessful && responseBody != null) {
                    kuraPrefs.kabuTicketListExpire = ""
                    kuraPrefs.kabuTicketHistoryListExpire = ""
                    showCouponRegisterOverDialog(mContext!!.getString(R.string.kabu_code_verified_dialog_text_1))
                    isFinish = true
                    KuraGAHelper.sendGAEvent(
                        mActivity,
                        "user_action_kabuTicket_addSuccess",
                        "KabuTicket",
                        "kuraApp.kabuTicketAddSuccess",
                        route,
                        "\u682a\u4e3b\u512a\u5f85\u5238"
                    )
                } else {
                    KuraGAHelper.sendGAEvent(
                        mActivity,
                        "user_action_kabuTicket_addFailure",
                        "KabuTicket",
                        "kuraApp.kabuTicketAddFailure",
                        route,
                        "\u682a\u4e3b\u512a\u5f85\u5238"
                    )
                    if (response.errorBody() != null) {
                        val builder = Gson()
                        try {
                            val apiError = builder.fromJson(
                                response.errorBody()!!.string(),
                                KuraApiError::class.java
                            );
                            msg = apiError.error.message!!
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    handleApiError(response.code(), msg)
                }
            }

            override fun onFailure(call: Call<TicketActivateResponse?>, t: Throwable) {
                mDialogHelper!!.hideLoadingDialog()
                LogUtil.i(t.toString())
                if (isQrcode) {
                    buildErrorDialog(mContext!!.getString(R.string.dialogTicketQrcodeReaderErrorBody))
                } else {
                    buildErrorDialog(mContext!!.getString(R.string.kabu_api_common_error_description))
                }
            }
        })
    }

    /**
     * Branches are tested in order, and the ones that compare exact message strings come before
     * those that look only at the code. For example, 400 with "The activation code has expired."
     * shows the out-of-date text, while 400 with an empty message falls through to the isQrcode
     * split further down.
     */
    private fun handleApiError(errorCode: Int, errorMessage: String?) {
        // On the first unregistered-UUID error, the stored UUID and its sync flag are cleared and
        // a new UUID is created. On success, the same serial code is resubmitted through
        // clickApproveSerialCode, so the same ticket kind is used. The listener is set before
        // createKabuUuid so that the callbacks for this attempt reach it.
        if (errorCode == 401 && errorMessage == "Uuid is not registered." && !isRetry) {
            isRetry = true
            kuraPrefs.kabuUUID = ""
            kuraPrefs.isUuidSync = false

            mKabuUUIDHelper!!.setKabuUUIDListener(object : KabuUUIDHelper.KabuUUIDListener {
                override fun onSuccess() {
                    clickApproveSerialCode()
                }

                override fun onFail() {
                    mDialogHelper!!.buildAlertDialog(
                        mContext!!.getString(R.string.dialogNetworkErrorTitle),
                        mContext!!.getString(R.string.dialogNetworkErrorBody2),
                        null,
                        null,
                        mContext!!.getString(R.string.dialogNetworkErrorNegative)
                    )
                    mDialogHelper!!.showAlertDialog(null, "networkErrorDialog")
                }

                // The start and finish callbacks are left empty, so no loading state is shown here
                // during UUID creation.
                override fun onStart() {}

                override fun onFinish() {}
            })
            mKabuUUIDHelper!!.createKabuUuid()
        } else if (errorCode == 400 && errorMessage == "The activation code has expired.") {
            buildErrorDialog(mContext!!.getString(R.string.kabu_api_activation_code_out_of_date))
        } else if (errorCode == 400 && errorMessage == "The activation code is invalid.") {
            buildErrorDialog(mContext!!.getString(R.string.kabu_api_common_error_code_invalid))
        } else if (errorCode == 401 && errorMessage == "Uuid is not registered.") {
            isRetry = false
            buildErrorDialog(mContext!!.getString(R.string.kabu_api_common_error_description))
        } else if (errorCode == 401 && errorMessage == "The uuid is already soft deleted.") {
            mDialogHelper!!.buildAlertDialog(
                getString(R.string.kabu_api_error_title),
                getString(R.string.kabu_api_account_invalid),
                null,
                null,
                getString(R.string.kabu_api_error_close_button)
            )
            mDialogHelper!!.setOnClickListener(object : AlertDialogFragment.OnAlertDialogClickListener {
                override fun onDialogClick(which: Int, tag: String?) {
                    (mActivity as MainActivity?)!!.gotoTab(0)
                }
            })
            mDialogHelper!!.showAlertDialog(null, null)
        } else if (errorCode == 403) {
            buildErrorDialog(mContext!!.getString(R.string.kabu_api_common_error_serial_locked))
        } else if (errorCode == 409) {
            buildErrorDialog(mContext!!.getString(R.string.kabu_api_common_error_already_activated))
        } else if (isQrcode && errorCode == 400) {
            buildErrorDialog(mContext!!.getString(R.string.dialogTicketQrcodeReaderErrorBody))
        } else if (!isQrcode && errorCode == 400) {
            buildErrorDialog(mContext!!.getString(R.string.kabu_add_serial_code_error))
        } else if (isQrcode) {
            buildErrorDialog(mContext!!.getString(R.string.dialogTicketQrcodeReaderErrorBody))
        } else {
            buildErrorDialog(mContext!!.getString(R.string.kabu_api_common_error_description))
        }
    }

    /**
     * Every error dialog shares the same title and close label, and both of its middle button
     * arguments are null.
     */
    private fun buildErrorDialog(msg: String) {
        mDialogHelper!!.buildAlertDialog(
            mContext!!.getString(R.string.kabu_api_error_title),
            msg,
            null,
            null,
            mContext!!.getString(R.string.kabu_api_error_close_button)
        )
        mDialogHelper!!.showAlertDialog(null, null)
    }

    /**
     * Reuses the same layout as the success screen. The OK button is widened to 220 dp, converted
     * to pixels and rounded. The explanatory text, the serial code and the close button are
     * hidden, leaving only the title, the message and OK.
     */
    private fun showCouponRegisterOverDialog(msg: String) {
        dialogTitle!!.text = mContext!!.getString(R.string.kabu_code_verified_dialog_title)
        dialogSubContent!!.text = msg

        dialogOkBtn!!.layoutParams.width =
            CommonUtil.convertDpToPixel(220f, mActivity).roundToInt()
        dialogOkBtnTxt!!.text = mContext!!.getString(R.string.kabu_code_verified_dialog_miru_btn)
        dialogContent!!.visibility = View.GONE
        dialogSerialCode!!.visibility = View.GONE
        dialogCloseBtn!!.visibility = View.GONE
    }

    /**
     * Behaves like the OK and close buttons: after success it goes to tab 3; before success it
     * only pops the back stack and does not clear the stored serial number.
     */
    override fun onBackPressed() {
        if (isFinish) {
            (requireActivity() as MainActivity).gotoTab(3)
        } else {
            requireActivity().supportFragmentManager.popBackStack()
        }
    }

    companion object {
        /**
         * Held in the companion, so every instance of this fragment reads and writes the same
         * preferences object.
         */
        val kuraPrefs: KuraPreference = SharedPrefsProvider.kuraPreference

        const val TAG: String = "KabuSerialCodeVerificationDialogFragment"
    }
}
