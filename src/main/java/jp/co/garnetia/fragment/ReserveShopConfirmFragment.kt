/*
 * Shows a summary of a shop reservation built from constructor arguments and, when the user
 * confirms, sends it through an asynchronous API call and reports the result in alert dialogs.
 * onCreateView inflates the layout, then onViewCreated binds views and helpers through
 * initializeAttributes before filling the texts. A reserve click checks the time and calls
 * createReservation, which disables the button, shows a loading dialog and enqueues the request.
 * The callback hides the loading dialog, updates MainActivity, registers push and shows a tagged
 * completion dialog. A positive click on that dialog reaches onDialogClick, which switches tabs
 * and shows a review dialog only while the activity preferences still hold the initial status.
 */
package jp.co.garnetia.fragment

import android.content.Context
import android.content.DialogInterface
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
import jp.co.garnetia.helper.KuraGAHelper
import jp.co.garnetia.helper.RegisterPushSdkHelper
import jp.co.garnetia.helper.RegisterPushSdkHelper_
import jp.co.garnetia.model.api.ReservationResponse
import jp.co.garnetia.service.KuraApiErrorHelper
import jp.co.garnetia.service.KuraApiErrorHelper_
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.LogUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Confirmation screen for a shop reservation. Shows the chosen shop, number of people
 * and date, and sends the reservation when the customer confirms it.<br><br>
 * Implements {@code AlertDialogFragment.OnAlertDialogClickListener} to receive the
 * button clicks of the dialogs it shows.
 */
class ReserveShopConfirmFragment(
    private val shopId: String?,
    private val shopName: String?,
    private var departmentId: String?,
    private var selectedNumber: Int?,
    private var dateTime: String?
) : Fragment(),
    AlertDialogFragment.OnAlertDialogClickListener, View.OnClickListener {

    companion object {
        /**
         * Fetched once when the companion object is initialized and shared by all instances; only
         * the push-on flag is read from it, after a successful reservation.
         */
        val kuraPrefs: KuraPreference = SharedPrefsProvider.getKuraPreference()
        /**
         * PREFERENCE_INIT and PREFERENCE_RESERVATION_COMPLETED are the values stored under
         * "firstReservationStatus". The -1 returned without an activity matches neither, so no
         * review dialog is shown then.
         */
        const val PREFERENCE_INIT: Int = 0
        const val PREFERENCE_RESERVATION_COMPLETED: Int = 1
        /**
         * Only the completion dialog gets this tag, and error dialogs are shown with a null tag,
         * so onDialogClick acts on completion alone.
         */
        private val RESERVATION_DIALOG_TAG = "reservationDialog"
    }

    /*
     * TextView shop name
     */
    private lateinit var tvShopName: TextView
    /*
     * TextView num people
     */
    private lateinit var tvNumPeople: TextView
    /*
     * TextView reserve year
     */
    private lateinit var tvReserveYear: TextView
    /*
     * TextView reserve month
     */
    private lateinit var tvReserveMonth: TextView
    /*
     * TextView reserve date
     */
    private lateinit var tvReserveDate: TextView
    /*
     * TextView reserve day
     */
    private lateinit var tvReserveDay: TextView
    /*
     * TextView reserve time start
     */
    private lateinit var tvReserveTimeStart: TextView
    /*
     * ImageView button cancel
     */
    private lateinit var btnCancel: ImageView
    /*
     * ImageView button reserve
     */
    private lateinit var btnReserve: ImageView
    /*
     * API request helper
     */
    private lateinit var mApiHelper: KuraApiHelper
    /*
     * API error handling helper
     */
    private lateinit var mErrorHelper: KuraApiErrorHelper<*>
    /*
     * Helper for the loading and alert dialogs
     */
    private lateinit var mDialogHelper: DialogHelper
    /*
     * Register push SDK
     */
    private lateinit var mRegiPushHelper: RegisterPushSdkHelper

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_reserve_shop_confirm, container, false)
    }

    /**
     * initializeAttributes must run first, because the text fields are lateinit and reading them
     * earlier throws UninitializedPropertyAccessException.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeAttributes(view)
        tvShopName.text = shopName
        tvNumPeople.text = selectedNumber.toString()
        // Each date part comes from the same dateTime string formatted with a different pattern by
        // CommonUtil.getDateText.
        tvReserveYear.text = CommonUtil.getDateText(dateTime, "yyyy")
        tvReserveMonth.text = CommonUtil.getDateText(dateTime, "MM")
        tvReserveDate.text = CommonUtil.getDateText(dateTime, "dd")
        tvReserveDay.text = CommonUtil.getDateText(dateTime, "E")
        tvReserveTimeStart.text = CommonUtil.getStartAndEndTimeText(dateTime, null)
    }

    /**
     * Registers this fragment as click listener for both buttons and obtains the four helpers,
     * passing the activity and the fragment itself.
     */
    private fun initializeAttributes(view: View) {
        tvShopName = view.findViewById(R.id.tv_shop_name)
        tvNumPeople = view.findViewById(R.id.tv_num_people)
        tvReserveYear = view.findViewById(R.id.tv_reserve_year)
        tvReserveMonth = view.findViewById(R.id.tv_reserve_month)
        tvReserveDate = view.findViewById(R.id.tv_reserve_date)
        tvReserveDay = view.findViewById(R.id.tv_reserve_day)
        tvReserveTimeStart = view.findViewById(R.id.tv_reserve_time_start)
        btnCancel = view.findViewById(R.id.btn_cancel)
        btnReserve = view.findViewById(R.id.btn_reserve)
        btnCancel.setOnClickListener(this)
        btnReserve.setOnClickListener(this)

        // The helpers exist only from here on, so a helper call before onViewCreated would hit an
        // uninitialized lateinit field.
        mApiHelper = KuraApiHelper_.getInstance_(activity, this)
        mErrorHelper = KuraApiErrorHelper_.getInstance_(activity, this)
        mDialogHelper = DialogHelper_.getInstance_(activity, this)
        mRegiPushHelper = RegisterPushSdkHelper_.getInstance_(activity, this)
    }

    /**
     * Handles clicks on the cancel and reserve buttons.
     *
     * @param v the clicked view
     */
    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch and is ignored.
        val id = v?.id
        when (id) {
            R.id.btn_cancel -> clickReserveCancel()
            R.id.btn_reserve -> clickReserveConfirm()
        }
    }

    /**
     * onClick with button cancel
     */
    private fun clickReserveCancel() {
        // Cancel hands control to the activity's back handling and sends no request.
        requireActivity().onBackPressed()
    }

    /**
     * onClick with button confirm reserve
     */
    private fun clickReserveConfirm() {
        // A request is made only when CommonUtil.checkValidTime accepts dateTime. Otherwise the
        // error dialog shown has a null tag, so closing it does nothing further.
        if (CommonUtil.checkValidTime(dateTime)) {
            createReservation()
        } else {
            mDialogHelper.buildAlertDialogFromId("ERROR_NOT_CREATE_RESERVATION")
            mDialogHelper.showAlertDialog(this, null)
        }
        // The analytics event is sent on every press, valid or not, and before the asynchronous
        // request has finished.
        KuraGAHelper.sendGAEvent(
            activity,
            "user_action_push_reserveButton",
            "Reservation",
            "KuraApp.pushReserveButon",
            CommonUtil.getLabelTimeString(),
            null
        )
    }

    /*
     * Sends the reservation request when shop and department ids are set,
     * and shows the result in a dialog.
     */
    private fun createReservation() {
        // Stays 0 when the department id is an empty string.
        var intDeptId = 0
        // A null department or shop id returns silently: the button stays enabled and no dialog
        // appears.
        val departmentIdValue: String = departmentId ?: return
        val shopIdValue: String = shopId ?: return
        // Disabled before the request so repeated taps can't send duplicates. The failure branch,
        // the error branch and the success branch all re-enable it.
        setReservationButtonDisabled()
        // An empty id becomes 0 and "12" becomes 12. Text that is not a number makes toInt throw
        // NumberFormatException.
        val intShopId = if (shopIdValue.isEmpty()) 0 else shopIdValue.toInt()
        if (departmentIdValue.isNotEmpty()) {
            intDeptId = departmentIdValue.toInt()
        }
        // Both onResponse and onFailure hide this loading dialog before doing anything else.
        mDialogHelper.showLoadingDialog()
        val resCall = mApiHelper.createReservation(
            intShopId, intDeptId,
            selectedNumber, dateTime
        )
        // Retrofit's enqueue runs the request off the main thread and, on Android, delivers these
        // callbacks on the main thread, where the views are updated.
        resCall.enqueue(object : Callback<ReservationResponse> {
            override fun onResponse(
                call: Call<ReservationResponse>,
                response: Response<ReservationResponse>
            ) {
                mDialogHelper.hideLoadingDialog()
                // Success needs a 2xx status and a non-null body; a 2xx response with no body goes
                // to the error branch.
                if (response.isSuccessful && response.body() != null) {
                    // The safe cast yields null when the fragment is detached or hosted by another
                    // activity, and then the update is skipped.
                    val mainActivity: MainActivity? = activity as? MainActivity
                    mainActivity?.let {
                        it.updateWithReservation(response.body()!!.reservation)
                    }
                    // Push registration uses the current push-on setting from the shared
                    // preferences.
                    mRegiPushHelper.registerPushSdk(activity, kuraPrefs.getIsPushOn())
                    mDialogHelper.buildAlertDialogFromId("INFO_COMPLETE_CREATE_RESERVATION")
                    // The tag makes a positive click on this dialog trigger the tab switch and the
                    // review check in onDialogClick.
                    mDialogHelper.showAlertDialog(this@ReserveShopConfirmFragment,
                            RESERVATION_DIALOG_TAG)
                    setReservationButtonEnabled()
                    KuraGAHelper.sendGAEvent(
                        activity,
                        "user_action_reservationSuccess",
                        "Reservation",
                        "kuraApp.makeReservationSuccess",
                        "通常予約",
                        shopId
                    )

                } else {
                    // The response, the call and this callback go to the error helper, and then
                    // the generic error dialog is shown as well.
                    mErrorHelper.errorCheckForKotlin(response, resCall, this)
                    KuraGAHelper.sendGAEvent(
                        activity,
                        "user_action_reservationFailure",
                        "Reservation",
                        "kuraApp.makeReservationFailure",
                        "通常予約",
                        shopId
                    )
                    mDialogHelper.buildAlertDialogFromId("ERROR_NOT_CREATE_RESERVATION")
                    mDialogHelper.showAlertDialog(this@ReserveShopConfirmFragment, null)
                    setReservationButtonEnabled()

                }
            }

            // Called when no HTTP response was obtained, such as on a network error; only the
            // throwable's text is logged.
            override fun onFailure(
                call: Call<ReservationResponse>,
                t: Throwable
            ) {
                mDialogHelper.hideLoadingDialog()
                LogUtil.i(t.toString())
                mDialogHelper.buildAlertDialogFromId("ERROR_NOT_CREATE_RESERVATION")
                mDialogHelper.showAlertDialog(this@ReserveShopConfirmFragment, null)
                setReservationButtonEnabled()

            }
        })
    }

    /**
     * After the positive button of the reservation completion dialog, switches to the
     * reservation tab and, on the first reservation, shows the review dialog.
     *
     * @param which the clicked dialog button
     * @param tag the tag of the dialog
     */
    override fun onDialogClick(which: Int, tag: String?) {
        when (which) {
            // Only the positive button of the completion dialog proceeds; every other button and
            // every untagged dialog falls into the empty branch.
            DialogInterface.BUTTON_POSITIVE -> if (RESERVATION_DIALOG_TAG == tag && which == DialogInterface.BUTTON_POSITIVE) {
                // A null activity gives null, so the tab switch is skipped.
                val currentActivity = activity as MainActivity?
                currentActivity?.gotoTab(2)
                // The status is PREFERENCE_INIT when the key was never written, so only the first
                // completed reservation opens the review dialog.
                if (getFirstReservationStatus(currentActivity) == PREFERENCE_INIT) {
                    val fragmentManager = activity?.supportFragmentManager
                    // Without a fragment manager nothing is shown and the status is not stored.
                    val fragmentTransaction = fragmentManager?.beginTransaction() ?: return
                    // Added into the over_view container and placed on the back stack, so back
                    // removes the review dialog.
                    fragmentTransaction.add(R.id.over_view, ReviewDialogFragment())
                    fragmentTransaction.addToBackStack(null)
                    fragmentTransaction.commit()
                    // Marks the review as done so later reservations skip it.
                    setFirstReservationStatus(activity as MainActivity)
                }
            }
            else -> {
            }
        }
    }

    /*
     * Stores in the activity preferences that the first reservation was completed
     *
     * @param mainActivity
     */
    private fun setFirstReservationStatus(mainActivity: MainActivity) {
        // getPreferences opens the activity's own private preferences, and apply writes the value
        // asynchronously.
        val pref = mainActivity.getPreferences(Context.MODE_PRIVATE) ?: return
        pref.edit().putInt("firstReservationStatus",
            PREFERENCE_RESERVATION_COMPLETED).apply()
    }

    /*
     * Returns the stored first-reservation status, PREFERENCE_INIT by default,
     * or -1 when no preferences are available
     *
     * @param mainActivity
     */
    private fun getFirstReservationStatus(mainActivity: MainActivity?): Int {
        // -1 stands for "no activity available" and differs from both stored values.
        val pref = mainActivity?.getPreferences(Context.MODE_PRIVATE) ?: return -1
        return pref.getInt("firstReservationStatus",
            PREFERENCE_INIT )
    }

    /**
     * Enables the reserve button again
     */
    private fun setReservationButtonEnabled() {
        // Restores both the enabled state and the normal image, undoing
        // setReservationButtonDisabled.
        btnReserve.isEnabled = true
        btnReserve.setImageResource(R.drawable.reserve_btn_reserve)


    }

    /**
     * Disables the reserve button while the reservation request is running
     */
    private fun setReservationButtonDisabled() {
        // The disabled image gives visible feedback while the request runs.
        btnReserve.isEnabled = false
        btnReserve.setImageResource(R.drawable.reserve_btn_reserve_disabled)
    }
}
