/*
 * Shows an employee's number and name for confirmation, then registers them by calling an employee
 * auth API. onCreateView calls initializeAttributes, which binds the views and gets the helpers.
 * The registration button checks connectivity and opens a final confirm dialog; its positive
 * button comes back through onDialogClick to employeeRegistration, which stores the number and
 * name and calls runEmployeeAuthApi. A successful "ok" response saves the auth data and caches the
 * barcode image; any failure clears the stored number and name. The dialog tags tie each dialog to
 * its follow-up action in onDialogClick.
 */
package jp.co.garnetia.fragment

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.KuraGAHelper
import jp.co.garnetia.helper.NavigationHelper
import jp.co.garnetia.helper.NavigationHelper_
import jp.co.garnetia.helper.RegisterPushSdkHelper
import jp.co.garnetia.helper.RegisterPushSdkHelper_
import jp.co.garnetia.helper.UserHelper
import jp.co.garnetia.helper.UserHelper_
import jp.co.garnetia.model.api.EmployeeAuth
import jp.co.garnetia.service.KuraApiErrorHelper
import jp.co.garnetia.service.KuraApiErrorHelper_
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
 * The number and name come in as constructor arguments, are shown in the two text views and are
 * used for hashing, the confirm message and preference storage.
 */
class EmployeeRegistrationConfirmFragment(
        private val employeeNumber: String,
        private val employeeName: String
) : Fragment(), AlertDialogFragment.OnAlertDialogClickListener, View.OnClickListener {
    /**
     * Captured in initializeAttributes; used for the connectivity checks and cast to MainActivity
     * to switch tabs after registration.
     */
    private var mActivity: Activity? = null
    lateinit var mBtnBack: ImageView
    lateinit var tvTextEmployeeNumber: TextView
    lateinit var tvTextEmployeeName: TextView
    lateinit var btnGoRegistration: FrameLayout
    lateinit var tvModification: TextView
    /**
     * Appended to employeeNumber before hashing, so initializeAttributes must have run before
     * runEmployeeAuthApi.
     */
    lateinit var employeeSecretString: String
    /**
     * Incremented only on a SocketTimeoutException, so this instance retries the auth call at most
     * once.
     */
    private var retryCount: Int = 0

    /**
     * All helpers below are obtained in initializeAttributes and get this fragment as their second
     * argument.
     */
    lateinit var mApiHelper: KuraApiHelper
    lateinit var mErrorHelper: KuraApiErrorHelper<*>
    lateinit var mUserHelper: UserHelper
    lateinit var mNavigationHelper: NavigationHelper
    lateinit var mDialogHelper: DialogHelper
    lateinit var mRegiPushHelper: RegisterPushSdkHelper
    lateinit var mReservationUtil: ReservationUtil

    companion object {
        /**
         * Lives in the companion object, so every instance shares one preference object, fetched
         * when the companion is first used.
         */
        val kuraPrefs: KuraPreference = SharedPrefsProvider.getKuraPreference()
        /**
         * Dialog tags; onDialogClick compares the returned tag against these to choose the
         * follow-up action.
         */
        private const val INFO_FINAL_CONFIRM_DIALOG = "infoFinalConfirmDialog"
        private const val INFO_COMPLETE_REGIST_STAFF = "infoCompleteRegistStaff"
        private const val ERROR_FAIL_STAFF_NUMBER_AUTH = "errorFailStaffNumberAuth"
        private const val ERROR_FAIL_TO_REGIST_STAFF_INFO = "errorFailToRegistStaffInfo"
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        val v = inflater.inflate(
                R.layout.fragment_employee_registration_confirm, container, false
        )
        initializeAttributes(v)
        return v
    }

    /**
     * Runs from onCreateView, so views and helpers exist only after the view has been created.
     */
    private fun initializeAttributes(v: View) {
        mActivity = activity
        employeeSecretString = getString(R.string.employee_secret_string)
        mBtnBack = v.findViewById(R.id.back_modal_fragment)
        tvTextEmployeeNumber = v.findViewById(R.id.tv_text_employee_number)
        tvTextEmployeeName = v.findViewById(R.id.tv_text_employee_name)
        btnGoRegistration = v.findViewById(R.id.fl_btn_go_registration)
        tvModification = v.findViewById(R.id.tv_btn_modification)

        // Raises the back button above overlapping views in the layout so it can receive its
        // clicks.
        mBtnBack.bringToFront()

        mBtnBack.setOnClickListener(this)
        tvModification.setOnClickListener(this)
        btnGoRegistration.setOnClickListener(this)

        tvTextEmployeeNumber.text = employeeNumber
        tvTextEmployeeName.text = employeeName

        mApiHelper = KuraApiHelper_.getInstance_(context, this)
        mErrorHelper = KuraApiErrorHelper_.getInstance_(activity, this)
        mUserHelper = UserHelper_.getInstance_(context, this)
        mNavigationHelper = NavigationHelper_.getInstance_(context, this)
        mDialogHelper = DialogHelper_.getInstance_(context, this)
        mRegiPushHelper = RegisterPushSdkHelper_.getInstance_(context, this)
        mReservationUtil = ReservationUtil_.getInstance_(context, this)
    }

    /**
     * Handles only the positive button; any other button does nothing. The network error dialog is
     * shown without a listener, so it never reaches here.
     */
    override fun onDialogClick(which: Int, tag: String?) {
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                // The positive button of the final confirm dialog is the only path into
                // employeeRegistration.
                if (INFO_FINAL_CONFIRM_DIALOG == tag && which == DialogInterface.BUTTON_POSITIVE) {
                    employeeRegistration()
                } else if (INFO_COMPLETE_REGIST_STAFF == tag && which == DialogInterface.BUTTON_POSITIVE) {
                    (mActivity as MainActivity).gotoTab(0)
                } else if (ERROR_FAIL_STAFF_NUMBER_AUTH == tag && which == DialogInterface.BUTTON_POSITIVE) {
                    // requireActivity throws when the fragment is detached, so the pop happens
                    // only while it is added.
                    if (isAdded) {
                        requireActivity().supportFragmentManager.popBackStack()
                    }

                } else if (ERROR_FAIL_TO_REGIST_STAFF_INFO == tag && which == DialogInterface.BUTTON_POSITIVE) {
                    if (isAdded) {
                        requireActivity().supportFragmentManager.popBackStack()
                    }

                }
            }
        }
    }

    /**
     * Routes clicks by view id; ids not listed here are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.fl_btn_go_registration -> {
                clickRegistration()
            }
            R.id.tv_btn_modification -> {
                clickModification()
            }
            R.id.back_modal_fragment -> {
                backLoginFragment()
            }
        }
    }

    private fun clickModification() {
        if (isAdded) {
            requireActivity().supportFragmentManager.popBackStack()
        }
    }

    private fun backLoginFragment() {
        if (isAdded) {
            requireActivity().supportFragmentManager.popBackStack()
        }
    }

    /**
     * Without a connection, the user gets an error dialog and the confirm dialog is never shown.
     */
    private fun clickRegistration() {

        // Check connection
        if (!CommonUtil.isConnected(mActivity)) {
            mDialogHelper.buildAlertDialog(
                    getString(R.string.dialogNetworkErrorTitle),
                    getString(R.string.dialogNetworkErrorBody),
                    null,
                    null,
                    getString(R.string.dialogNetworkErrorNegative)
            )
            // Passing a null listener means closing this dialog triggers no follow-up action.
            mDialogHelper.showAlertDialog(null, "networkErrorDialog")
            return
        }
        showFinalConfirmDialog()
    }

    /**
     * Hashes the employee number concatenated with the secret string using SHA-256 and sends the
     * hash together with the name that employeeRegistration stored just before. Results go to
     * preferences and dialogs through the asynchronous callback.
     */
    fun runEmployeeAuthApi() {
        val employeeHash = CommonUtil.getSha256Hash(employeeNumber + employeeSecretString)
        // The hash is stored before the request, so it remains even when authentication fails.
        kuraPrefs.employeeHashCode = employeeHash
        mApiHelper.getEmployeeAuth(employeeHash, kuraPrefs.employeeName)
                .enqueue(object : Callback<EmployeeAuth> {
                    override fun onResponse(
                            call: Call<EmployeeAuth>,
                            response: Response<EmployeeAuth>
                    ) {
                        // Success needs both a 2xx status and a non-null body; anything else is
                        // treated as a failed registration.
                        if (response.isSuccessful && response.body() != null) {
                            // Only the exact string "ok" counts as authenticated.
                            if (response.body()!!.employee?.auth == "ok") {
                                // The pattern gives an eight-digit string: year, then month, then
                                // day.
                                val sdf = SimpleDateFormat("yyyyMMdd")
                                val registeredDate = sdf.format(Date(System.currentTimeMillis()))
                                kuraPrefs.employeeAuthSuccessDate = registeredDate

                                // Each field is saved only if it is non-null, so a missing field
                                // keeps whatever value was stored before.
                                response.body()!!.employee?.auth?.let {
                                    kuraPrefs.employeeAuth = it
                                }
                                response.body()!!.employee?.coupon_barcode_url?.let {
                                    kuraPrefs.employeeCouponBarcodeUrl = it
                                }
                                response.body()!!.employee?.belonging_shop_name?.let {
                                    kuraPrefs.employeeBelongingShopName = it
                                }
                                saveCacheEmployeeAuthBarcode(response.body()!!.employee?.coupon_barcode_url)
                                showCompleteRegistStaffDialog()
                            } else {
                                showFailRegistStaffDialog()
                            }
                        } else {
                            showFailRegistStaffDialog()
                        }
                        // Re-enables the button after every response, successful or not.
                        btnGoRegistration.isEnabled = true
                    }

                    override fun onFailure(call: Call<EmployeeAuth>, t: Throwable) {
                        LogUtil.i(t.toString())
                        // On the first timeout the whole method runs again and recomputes the
                        // hash. The button stays disabled until that second attempt finishes.
                        if (t is SocketTimeoutException && retryCount < 1) {
                            retryCount++
                            runEmployeeAuthApi()
                        } else {
                            btnGoRegistration.isEnabled = true
                            showFailRegistStaffDialog()
                        }
                    }
                })
    }

    private fun showFinalConfirmDialog() {
        // trimIndent strips the shared leading indentation, so the number, name and prompt appear
        // as three flush-left lines.
        val message = """
               $employeeNumber
               $employeeName
               ${getString(R.string.employeeDialogFinalConfirmText)}
               """.trimIndent()

        mDialogHelper.buildAlertDialog(
                getString(R.string.employeeDialogFinalConfirmTitle),
                message,
                getString(R.string.employeeDialogFinalConfirmPositive),
                null,
                getString(R.string.employeeDialogFinalConfirmNegative)
        )
        // Passing this as the listener sends the positive click back to onDialogClick under
        // INFO_FINAL_CONFIRM_DIALOG.
        mDialogHelper.showAlertDialog(this, INFO_FINAL_CONFIRM_DIALOG)
    }

    fun showCompleteRegistStaffDialog() {
        KuraGAHelper.sendGAEvent(activity, "view_open_employee_complete")
        // The dialog content is looked up by this id string, while the tag passed to
        // showAlertDialog is what onDialogClick receives.
        mDialogHelper.buildAlertDialogFromId("INFO_COMPLETE_REGIST_STAFF")
        mDialogHelper.showAlertDialog(this, INFO_COMPLETE_REGIST_STAFF)
    }

    fun showFailRegistStaffDialog() {
        // Clears the number and name that employeeRegistration saved, so a failed attempt leaves
        // no stored employee identity.
        kuraPrefs.employeeNumber = ""
        kuraPrefs.employeeName = ""
        mDialogHelper.buildAlertDialogFromId("ERROR_FAIL_STAFF_NUMBER_AUTH")
        mDialogHelper.showAlertDialog(this, ERROR_FAIL_STAFF_NUMBER_AUTH)
    }

    private fun showFailSaveEmployeeCacheDialog() {
        mDialogHelper.buildAlertDialogFromId("ERROR_FAIL_TO_REGIST_STAFF_INFO")
        mDialogHelper.showAlertDialog(this, ERROR_FAIL_TO_REGIST_STAFF_INFO)
    }

    /**
     * If the URL does not parse, the exception is only printed and a null URL is still passed on
     * to the cache call.
     */
    fun saveCacheEmployeeAuthBarcode(employeeAuthBarcodeUrl: String?) {
        var qrCodeImageUrl: URL? = null
        try {
            qrCodeImageUrl = URL(employeeAuthBarcodeUrl)
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }
        mReservationUtil.saveCacheQrCodeFromUrl(
                mActivity, qrCodeImageUrl, "/employee_barcode", "barcode"
        )
    }

    /**
     * This is the path taken after the confirm dialog; connectivity is checked again because it
     * may have changed while the dialog was open.
     */
    private fun employeeRegistration() {
        // Check connection
        if (!CommonUtil.isConnected(mActivity)) {
            mDialogHelper.buildAlertDialog(
                    getString(R.string.dialogNetworkErrorTitle),
                    getString(R.string.dialogNetworkErrorBody),
                    null,
                    null,
                    getString(R.string.dialogNetworkErrorNegative)
            )
            mDialogHelper.showAlertDialog(null, "networkErrorDialog")
            return
        }
        kuraPrefs.employeeNumber = employeeNumber
        kuraPrefs.employeeName = employeeName
        // The values are read back from preferences, so an empty number or name leads to the
        // save-failure dialog instead of the API call.
        if (kuraPrefs.employeeNumber.isNotEmpty() && kuraPrefs.employeeName.isNotEmpty()) {
            // Disabling the button blocks repeat submissions; it is re-enabled in the callbacks.
            btnGoRegistration.isEnabled = false
            runEmployeeAuthApi()
        } else {
            showFailSaveEmployeeCacheDialog()
        }
    }
}
