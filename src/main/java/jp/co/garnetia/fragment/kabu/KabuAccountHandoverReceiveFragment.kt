/*
 * Collects a handover ID and a four-digit PIN, enables the next button only while both are valid,
 * and posts them to the ticket handover API. The ID is checked through the SerialCodeEditText
 * callbacks. The PIN is copied into `pin` and checked only when its field loses focus, so moving
 * focus to the main layout is what makes the button state current. A successful response adds the
 * verification fragment on top of this one. A 401 with the soft-deleted message sends the user to
 * tab 0, and every other outcome shows an error dialog chosen by status code.
 */
package jp.co.garnetia.fragment.kabu

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TableRow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.fragment.AlertDialogFragment
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.model.api.KuraApiError
import jp.co.garnetia.model.api.TicketHandoverInfoResponse
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.ValidationUtil
import jp.co.garnetia.view.SerialCodeEditText
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class KabuAccountHandoverReceiveFragment : Fragment(), View.OnClickListener {

    private lateinit var receiveTicketMainLayout: ConstraintLayout

    private lateinit var handoverId: SerialCodeEditText

    private lateinit var showIdFieldError: TableRow

    private lateinit var handoverPin: EditText

    private lateinit var showPinFieldError: TableRow

    private lateinit var nextButton: Button

    internal var mActivity: Activity? = null

    private lateinit var mApiHelper: KuraApiHelper

    private lateinit var mDialogHelper: DialogHelper

    /**
     * Null until the PIN field first loses focus, then holds its text from that moment. It can lag
     * behind what is on screen, and it is the value sent to the API.
     */
    private var pin: String? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_kabu_account_handover_receive, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeAttributes(view)

        setFocusOnMainScreen()

        // Each validation result recomputes the button state, so an ID that becomes invalid
        // disables the button again.
        handoverId.setSerialCodeListener(object : SerialCodeEditText.SerialCodeListener {
            override fun validationSuccess() {
                showIdFieldError.visibility = View.GONE
                checkNextButtonState()
            }

            override fun validationFailure() {
                showIdFieldError.visibility = View.VISIBLE
                checkNextButtonState()
            }

            override fun inputCompleted() {
                // The PIN field is made focusable before requestFocus so that the request can
                // succeed, and focus moves there as soon as the ID is complete.
                handoverPin.isFocusable = true
                handoverPin.isFocusableInTouchMode = true
                handoverPin.requestFocus()
            }
        })

        handoverPin.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Typing the fourth digit (for example "1234") moves focus away from the PIN
                // field. Its focus-loss handler then stores and validates the PIN without the user
                // tapping elsewhere.
                if (s.length == 4) {
                    setFocusOnMainScreen()
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // Enter also moves focus away so the PIN is validated. Returning false leaves the key
        // event unconsumed.
        handoverPin.setOnKeyListener { _, _, event ->
            if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_ENTER) {
                setFocusOnMainScreen()
            }
            false
        }
    }

    private fun initializeAttributes(view: View) {
        // Captured once here. Later code asserts it is non-null and casts it to MainActivity.
        mActivity = activity

        receiveTicketMainLayout = view.findViewById(R.id.cl_receive_ticket_main)
        handoverId = view.findViewById(R.id.kabu_handover_receive_id_field)
        showIdFieldError = view.findViewById(R.id.kabu_handover_receive_id_error)
        handoverPin = view.findViewById(R.id.kabu_handover_receive_pin_field)
        showPinFieldError = view.findViewById(R.id.kabu_handover_receive_pin_error)
        nextButton = view.findViewById(R.id.tv_kabu_go_to_verify_info_screen)

        nextButton.setOnClickListener(this)
        // Tapping empty space on the main layout goes through onClick, which moves focus there and
        // hides the keyboard.
        receiveTicketMainLayout.setOnClickListener(this)
        handoverPin.setOnFocusChangeListener { _, hasFocus -> onPinFieldFocusChange(hasFocus) }

        mApiHelper = KuraApiHelper_.getInstance_(mActivity, this)
        mDialogHelper = DialogHelper_.getInstance_(mActivity, this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_kabu_go_to_verify_info_screen -> {
                clickGoToVerifyInfoScreen()
            }
            R.id.cl_receive_ticket_main -> {
                onReceiveTicketScreenMainContent()
            }
        }
    }

    private fun clickGoToVerifyInfoScreen() {
        // Moving focus first lets a PIN field that still has focus run its focus-loss validation
        // before the enabled check below reads the button state.
        setFocusOnMainScreen()
        if (!nextButton.isEnabled) {
            return
        }
        handoverTickets()
    }

    private fun handoverTickets() {
        mDialogHelper.showLoadingDialog()
        // Sends `pin`, the value stored at the last focus loss, not the field's live text.
        mApiHelper.postTicketHandoverInfo(handoverId.getSerialCode(), pin)
                .enqueue(object : Callback<TicketHandoverInfoResponse> {
                    override fun onResponse(call: Call<TicketHandoverInfoResponse>, response: Response<TicketHandoverInfoResponse>) {
                        mDialogHelper.hideLoadingDialog()
                        // Stays empty when there is no error body or reading or parsing it
                        // fails. In that case the 401 branch below cannot match.
                        var errorMessage = ""

                        // The error body is read and parsed only here. Its message feeds the 401
                        // check below.
                        if (response.errorBody() != null) {
                            val gson = Gson()
                            try {
                                val error = gson.fromJson(
                                        response.errorBody()!!.string(),
                                        KuraApiError::class.java
                                )
                                errorMessage = error.error.message
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // A 2xx response with a null body skips this branch and falls through to
                        // showErrorDialog with its 2xx code, which shows the common error text.
                        if (response.isSuccessful && response.body() != null) {
                            // Uses add rather than replace, so this fragment stays underneath.
                            // Because of the back-stack entry, Back returns here with the fields
                            // as they were.
                            requireActivity().supportFragmentManager.beginTransaction().apply {
                                add(
                                        R.id.sub_contents_container,
                                        KabuAccountHandoverVerificationFragment(
                                                handoverId.getSerialCode(),
                                                pin,
                                                response.body()!!
                                        )
                                )
                                addToBackStack(null)
                                commit()
                            }
                        } else if (response.code() == 401 && errorMessage == "The uuid is already soft deleted.") {
                            // Matches only a 401 whose parsed message equals the soft-deleted text
                            // exactly. A 401 with any other message gets the common error dialog.
                            mDialogHelper.buildAlertDialog(
                                    getString(R.string.kabu_api_error_title),
                                    getString(R.string.kabu_api_account_invalid),
                                    null,
                                    null,
                                    getString(R.string.kabu_api_error_close_button)
                            )
                            // The listener ignores which button was pressed. Closing the dialog
                            // always switches MainActivity to tab 0.
                            mDialogHelper.setOnClickListener(object : AlertDialogFragment.OnAlertDialogClickListener {
                                override fun onDialogClick(which: Int, tag: String?) {
                                    val mainActivity = mActivity as MainActivity
                                    mainActivity.gotoTab(0)
                                }
                            })
                            mDialogHelper.showAlertDialog(null, null)
                        } else {
                            showErrorDialog(response.code())
                        }
                    }

                    override fun onFailure(call: Call<TicketHandoverInfoResponse>, t: Throwable) {
                        mDialogHelper.hideLoadingDialog()
                        // Network or conversion failures are reported as 500, which maps to the
                        // common error description.
                        showErrorDialog(500)
                    }
                })
    }

    private fun showErrorDialog(errorCode: Int) {
        val description: String
        // Maps 400 to the ID/PIN error text and 403 to the locked text. Every other code,
        // including 401, 500 and 2xx, gets the common text.
        when (errorCode) {
            400 -> {
                description = getString(R.string.kabu_handover_info_api_id_pin_error_description)
            }
            403 -> {
                description = getString(R.string.kabu_handover_info_api_locked_error_description)
            }
            else -> {
                description = getString(R.string.kabu_api_common_error_description)
            }
        }
        mDialogHelper.buildAlertDialog(
                getString(R.string.kabu_api_error_title),
                description,
                null,
                null,
                getString(R.string.kabu_api_error_close_button)
        )
        // The tag gives this dialog a fixed name. The soft-deleted dialog is shown with a null
        // tag.
        mDialogHelper.showAlertDialog(null, "kabuHandoverGetInfoApiErrorDialog")
    }

    private fun onPinFieldFocusChange(hasFocus: Boolean) {
        if (!hasFocus) {
            // `pin` is updated here, and the PIN border and error row are refreshed only on focus
            // loss.
            pin = handoverPin.text.toString()
            // "1234" passes and restores the normal border. "12a4" has length 4 but fails the
            // digit check, so the error row and the error border (corner_round_border4) are shown.
            if (checkPinValidity()) {
                showPinFieldError.visibility = View.GONE
                handoverPin.setBackgroundResource(R.drawable.corner_round_border2)
            } else {
                showPinFieldError.visibility = View.VISIBLE
                handoverPin.setBackgroundResource(R.drawable.corner_round_border4)
            }
            checkNextButtonState()
            // The placeholder is restored when focus leaves and cleared while the field has focus,
            // where the keyboard is also shown.
            handoverPin.hint = mActivity!!.getString(R.string.kabu_handover_receive_pin_placeholder)
        } else {
            handoverPin.hint = ""
            CommonUtil.showKeyboard(mActivity, handoverPin, true)
        }
    }

    private fun onReceiveTicketScreenMainContent() {
        setFocusOnMainScreen()
    }

    private fun checkPinValidity(): Boolean {
        // Needs exactly four characters, all of them digits. "123" and an unset null both return
        // false.
        return pin != null && pin!!.length == 4 && ValidationUtil.isAllNumber(pin)
    }

    private fun checkNextButtonState() {
        // Both conditions are needed. A valid PIN alone leaves the button disabled until the ID
        // also passes its own check.
        nextButton.isEnabled = checkPinValidity() && handoverId.checkIdValidity()
    }

    private fun setFocusOnMainScreen() {
        // The layout is made focusable so that it can take focus from either input field. That
        // focus change is what fires the PIN focus-loss validation, and the keyboard is hidden
        // afterwards.
        receiveTicketMainLayout.isFocusable = true
        receiveTicketMainLayout.isFocusableInTouchMode = true
        receiveTicketMainLayout.requestFocus()
        CommonUtil.hideKeybord(mActivity)
    }
}
