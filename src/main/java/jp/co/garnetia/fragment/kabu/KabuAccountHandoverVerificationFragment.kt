/*
 * Shows a handover ID and PIN, lists the tickets from a handover info response given to the
 * constructor, and sends an activation request when the register button is pressed. onViewCreated
 * calls initializeAttributes first because it fills the lateinit views and helpers that everything
 * else uses. When the request succeeds, the fragment clears two stored expiry values and adds a
 * confirmation fragment over the screen. A 401 "Uuid is not registered." reply makes it create a
 * new UUID once and resend the request. isRetry allows only one such retry per failure chain, and
 * showErrorDialog resets it; every other failure maps its status code and message to an error
 * dialog.
 */
package jp.co.garnetia.fragment.kabu

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.adapter.KabuHandoverReceiveTicketListAdapter
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.fragment.AlertDialogFragment
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.KabuUUIDHelper
import jp.co.garnetia.helper.KabuUUIDHelper_
import jp.co.garnetia.model.api.KuraApiError
import jp.co.garnetia.model.api.TicketHandoverActivateResponse
import jp.co.garnetia.model.api.TicketHandoverInfoResponse
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The three constructor values are read when the view is built, sent with the activation request,
 * and reused unchanged when that request is retried.
 */
class KabuAccountHandoverVerificationFragment(
    private val id: String,
    private val pin: String?,
    private val tickets: TicketHandoverInfoResponse
) : Fragment(), View.OnClickListener {

    /**
     * Assigned in initializeAttributes; the soft-deleted branch casts it to MainActivity.
     */
    internal var mActivity: Activity? = null
    /**
     * The host activity's base context, used by the ticket adapter and by the network-error dialog
     * strings.
     */
    internal var mContext: Context? = null
    private lateinit var mApiHelper: KuraApiHelper

    private lateinit var handoverIdText: TextView
    private lateinit var handoverPinText: TextView
    private lateinit var ticketListView: RecyclerView
    private lateinit var noTicketView: TextView
    private lateinit var mKabuUUIDHelper: KabuUUIDHelper
    /**
     * Set true just before the UUID is recreated, so a second "Uuid is not registered." reply goes
     * to showErrorDialog instead of looping; only showErrorDialog sets it back to false.
     */
    private var isRetry = false
    private lateinit var tvKabuRegisterAccountInfo : Button

    companion object {
        /**
         * One preference object held by the companion and shared by every instance of this
         * fragment.
         */
        val kuraPrefs: KuraPreference = SharedPrefsProvider.getKuraPreference()
    }

    internal lateinit var mDialogHelper: DialogHelper

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_kabu_account_handover_verification, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeAttributes(view)

        var handoverId = ""
        if (id.isNotEmpty()) {
            // Insert a space after every four characters
            val groupedId = id.replace("(.{4})".toRegex(), "$1 ")
            // The regex leaves a trailing space when the length is a multiple of four, and trim
            // removes it: "ABCDEFGH" becomes "ABCD EFGH " and then "ABCD EFGH", while "ABCDEF"
            // becomes "ABCD EF".
            handoverId = groupedId.trim()
        }
        handoverIdText.text = handoverId
        handoverPinText.text = pin

        // The local name shadows the constructor property, so this.tickets is needed to reach the
        // response; meal tickets are appended after the regular tickets into a copy of that list,
        // so a view made again does not show them twice.
        val tickets = ArrayList(tickets.ticketList)
        tickets.addAll(this.tickets.mealTicketList)
        setTicketListView(tickets)
    }

    private fun initializeAttributes(view: View) {
        mActivity = activity
        mContext = requireActivity().baseContext
        handoverIdText = view.findViewById(R.id.kabu_handover_receive_id_text)
        handoverPinText = view.findViewById(R.id.kabu_handover_receive_pin_text)
        ticketListView = view.findViewById(R.id.kabu_handover_receive_ticket_list)
        noTicketView = view.findViewById(R.id.kabu_handover_only_history)
        tvKabuRegisterAccountInfo = view.findViewById(R.id.tv_kabu_register_account_info)
        tvKabuRegisterAccountInfo.setOnClickListener(this)
        // Each helper is fetched with the activity and this fragment and is kept for the
        // fragment's lifetime.
        mApiHelper = KuraApiHelper_.getInstance_(mActivity, this)
        mDialogHelper = DialogHelper_.getInstance_(mActivity, this)
        mKabuUUIDHelper = KabuUUIDHelper_.getInstance_(mActivity, this)
    }

    override fun onClick(v: View?) {
        // Only the register button starts activation; clicks from other views do nothing.
        when (v?.id) {
            R.id.tv_kabu_register_account_info -> { clickActivateTicketHandover() }
            else -> {}
        }
    }

    private fun setTicketListView(ticketList: List<TicketHandoverInfoResponse.TicketList>?) {
        // For a null or empty list, neither view's visibility is changed, so the layout's defaults
        // stay in place.
        if (!ticketList.isNullOrEmpty()) {
            noTicketView.visibility = View.GONE
            ticketListView.visibility = View.VISIBLE
            ticketListView.layoutManager = LinearLayoutManager(mActivity).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            val adapter = KabuHandoverReceiveTicketListAdapter(mContext, ticketList)
            ticketListView.adapter = adapter
        }
    }

    private fun clickActivateTicketHandover() {
        activateTicketHandover()
    }

    internal fun activateTicketHandover() {
        // Both callbacks hide this loading dialog before doing anything else.
        mDialogHelper.showLoadingDialog()
        // The request runs asynchronously, and the callbacks below may arrive after the user has
        // left the screen.
        mApiHelper.postTicketHandoverActivate(id, pin).enqueue(object :
            Callback<TicketHandoverActivateResponse> {
            override fun onResponse(
                call: Call<TicketHandoverActivateResponse>,
                response: Response<TicketHandoverActivateResponse>
            ) {
                mDialogHelper.hideLoadingDialog()
                // Stays empty when there is no error body or reading or parsing it fails, which
                // sends the message-based checks below to their fallback.
                var errorMessage = ""
                if (response.errorBody() != null) {
                    val gson = Gson()
                    try {
                        val errorResponse: KuraApiError = gson.fromJson(
                            response.errorBody()!!.string(),
                            KuraApiError::class.java
                        )
                        errorMessage = errorResponse.error.message
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                // Both returned lists must be non-null to count as success; otherwise the code
                // falls through to error handling even on a 2xx status, and with an empty message
                // it reaches the common error text.
                if (response.isSuccessful && response.body() != null) {
                    val result = response.body()
                    val handoverTicketList = result!!.handoverTicketList
                    val handoverMealTicketList = result.handoverMealTicketList
                    if (handoverTicketList != null && handoverMealTicketList != null) {
                        // Both stored expiry values are emptied only after a successful
                        // activation.
                        kuraPrefs.kabuTicketListExpire = ""
                        kuraPrefs.kabuTicketHistoryListExpire = ""
                        // hasTicket and hasMealTicket are each true when their list holds at least
                        // one entry.
                        val hasTicket = result.handoverTicketList.size >= 1
                        val hasMealTicket = result.handoverMealTicketList.size >= 1
                        // The user may have left the screen while the request ran.
                        if (isAdded) showConfirmHandoverDialog(hasTicket, hasMealTicket)
                        return
                    }
                }
                // The dialogs below call getString and use the activity, so they need an attached
                // fragment.
                if (!isAdded) return
                // Example: a first 401 with this message clears the stored UUID and sync flag and
                // creates a new UUID; if the resent request gets the same reply, isRetry is
                // already true, so showErrorDialog shows the common text and resets the flag.
                if (response.code() == 401 && errorMessage == "Uuid is not registered." && isRetry == false) {
                    isRetry = true
                    kuraPrefs.kabuUUID = ""
                    kuraPrefs.isUuidSync = false
                    mKabuUUIDHelper.setKabuUUIDListener(object : KabuUUIDHelper.KabuUUIDListener {
                        override fun onStart() {
                        }

                        override fun onSuccess() {
                            // Sends the same id and pin again, which goes back through this whole
                            // callback.
                            activateTicketHandover()
                        }

                        // When UUID creation fails, a network-error dialog is shown and isRetry
                        // stays true until showErrorDialog runs.
                        override fun onFail() {
                            mDialogHelper.buildAlertDialog(
                                mContext!!.getString(R.string.dialogNetworkErrorTitle),
                                mContext!!.getString(R.string.dialogNetworkErrorBody2),
                                null, null, mContext!!.getString(R.string.dialogNetworkErrorNegative)
                            )
                            mDialogHelper.showAlertDialog(null, "networkErrorDialog")
                        }

                        override fun onFinish() {}
                    })
                    mKabuUUIDHelper.createKabuUuid()
                } else if (response.code() == 401 && errorMessage == "The uuid is already soft deleted.") {
                    mDialogHelper.buildAlertDialog(
                        getString(R.string.kabu_api_error_title),
                        getString(R.string.kabu_api_account_invalid),
                        null,
                        null,
                        getString(R.string.kabu_api_error_close_button)
                    )
                    mDialogHelper.setOnClickListener(object : AlertDialogFragment.OnAlertDialogClickListener {
                        override fun onDialogClick(which: Int, tag: String?) {
                            (mActivity as MainActivity).gotoTab(0)
                        }
                    })
                    mDialogHelper.showAlertDialog(null, null)

                } else {
                    showErrorDialog(response.code(), errorMessage)
                }
            }

            override fun onFailure(call: Call<TicketHandoverActivateResponse>, t: Throwable) {
                mDialogHelper.hideLoadingDialog()
                if (!isAdded) return
                // A transport failure is reported as 500 with no message, which leads to the
                // common error text.
                showErrorDialog(500,"")
            }
        })
    }

    private fun showConfirmHandoverDialog(hasTicket: Boolean, hasMealTicket: Boolean) {
        // The confirmation fragment is added into the over_view container on a back-stack entry of
        // the same name, so Back removes it.
        val fragmentManager = requireActivity().supportFragmentManager
        val transaction = fragmentManager.beginTransaction()
        transaction.add(
            R.id.over_view,
            KabuAccountHandoverVerifiedDialogFragment(hasTicket, hasMealTicket),
            "KabuAccountHandoverVerifiedDialogFragment"
        )
        transaction.addToBackStack("KabuAccountHandoverVerifiedDialogFragment")
        transaction.commit()
    }

    private fun showErrorDialog(errorCode: Int, errorMessage: String) {
        // Clearing the flag lets a later button press try UUID recreation again.
        isRetry = false
        // Example mappings: 400 with "Can not be the same terminal." gives the same-device text,
        // any other 400 gives the ID/PIN text, 403 gives the locked text, and everything else,
        // including 500 from onFailure, gives the common text.
        val errorDescription = if (errorCode == 400) {
            if (errorMessage == "Can not be the same terminal.") {
                getString(R.string.kabu_handover_same_device_error)
            } else {
                getString(R.string.kabu_handover_info_api_id_pin_error_description)
            }
        } else if (errorCode == 401 && errorMessage == "Uuid is not registered.") {
            getString(R.string.kabu_api_common_error_description)
        } else if (errorCode == 403) {
            getString(R.string.kabu_handover_info_api_locked_error_description)
        } else {
            getString(R.string.kabu_api_common_error_description)
        }
        mDialogHelper.buildAlertDialog(
            getString(R.string.kabu_api_error_title),
            errorDescription,
            null,
            null,
            getString(R.string.kabu_api_error_close_button)
        )
        mDialogHelper.showAlertDialog(null, "kabuHandoverActivateApiErrorDialog")
    }
}
