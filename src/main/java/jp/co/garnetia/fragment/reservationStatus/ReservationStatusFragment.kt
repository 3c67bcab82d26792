/*
 * Shows the user's current reservation ticket inside a parent ScheduleFragment. It fetches the
 * reservation from the API, or falls back to a locally cached copy when the API is flagged as not
 * alive or the host can't be reached. onStart calls showScreen, which starts the reservation
 * request and the takeout/delivery count request side by side. A received reservation goes to
 * visibleTicket, which downloads the smartphone-order shop list to a file; checkStoreOpened then
 * reads that file back to decide whether the preorder button is shown and enabled. State is held
 * in mReservationData and in the shared kuraPrefs, which also drive the parent's badges, and
 * confirmation dialogs route their positive clicks back through onDialogClick by tag.
 */
package jp.co.garnetia.fragment.reservationStatus

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.google.gson.Gson
import com.google.gson.JsonParser

import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.fragment.AlertDialogFragment
import jp.co.garnetia.fragment.CustomDialogFragment
import jp.co.garnetia.fragment.ReceptHelpDialogFragment
import jp.co.garnetia.fragment.ReservationFragment
import jp.co.garnetia.fragment.ReserveShopInputFragment
import jp.co.garnetia.fragment.ShopDetailFragment
import jp.co.garnetia.fragment.ShopMapFragment
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.KuraGAHelper
import jp.co.garnetia.helper.RealmHelper
import jp.co.garnetia.helper.RealmHelper_
import jp.co.garnetia.helper.UserHelper
import jp.co.garnetia.helper.UserHelper_
import jp.co.garnetia.helper.UserType
import jp.co.garnetia.model.api.OrderCountResponse
import jp.co.garnetia.model.api.ReservationResponse
import jp.co.garnetia.model.api.SmartphoneOrderShopsResponse
import jp.co.garnetia.service.KuraApiErrorHelper
import jp.co.garnetia.service.KuraApiErrorHelper_
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.FileUtil
import jp.co.garnetia.util.KuraApplication
import jp.co.garnetia.util.LogUtil
import jp.co.garnetia.util.ReservationUtil
import jp.co.garnetia.util.ReservationUtil_

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as the single click listener for every button and as the listener for its own alert
 * dialogs, which are told apart by the tag constants in the companion object.
 */
class ReservationStatusFragment : Fragment(), AlertDialogFragment.OnAlertDialogClickListener,
    View.OnClickListener {
    private lateinit var mBtnAdvanceWrapper: RelativeLayout
    /**
     * Parent that owns the reservation, takeout and delivery badges and the page switch; it is
     * null when there is no parent fragment, and a parent of another type would fail the cast in
     * initializeAttributes.
     */
    private var mParentManager: ScheduleFragment? = null
    /**
     * Set in visibleTicket from the reservation name, the stored shop name or an empty string, and
     * later used as the prefix of the cancel confirmation message.
     */
    private var shopName: String? = null
    /**
     * Certification number shown by the manual input dialog; it is filled from the reservation in
     * both getReservationAllShop and visibleTicket and keeps its last value when a later fetch
     * finds no reservation.
     */
    private var certifyNo: String? = null
    private lateinit var tvShopName: TextView
    private lateinit var tvReserveMonth: TextView
    private lateinit var tvReserveDate: TextView
    private lateinit var tvReserveDay: TextView
    private lateinit var tvReserveTimeStart: TextView
    private lateinit var tvNumPeople: TextView
    private lateinit var tvNumReceipt: TextView
    private lateinit var tvSeatType: TextView
    private lateinit var llStatusNoTicketWrapper: LinearLayout
    private lateinit var llStatusTicketWrapper: LinearLayout
    private lateinit var llStatusCanceledWrapper: LinearLayout
    private lateinit var llStatusDetailWrapper: LinearLayout
    private lateinit var llBtnQrCodeWrapper: LinearLayout
    private lateinit var btnNewReservation: ImageView
    private lateinit var btnCancelReservation: ImageView
    private lateinit var btnCheckinArea: LinearLayout
    private lateinit var btnEasyReservation: ImageView
    private lateinit var btnShopMap: ImageView
    private lateinit var btnShopDetails: ImageView
    private lateinit var btnAdvanceReservation: ImageView
    private lateinit var btnManualInput: ImageView
    private lateinit var btnReservationHistory: ImageView
    private lateinit var autoGuideCheckin: ImageView
    private lateinit var autoGuideReload: ImageView
    private lateinit var autoGuideMessageArea: RelativeLayout
    private lateinit var autoGuideMassage: TextView
    /**
     * Captured once, before any check-in styling is applied, so visibleTicket can restore the
     * normal look when a reservation is not yet checked in.
     */
    private lateinit var autoGuideDefaultTextColors: ColorStateList
    private var autoGuideDefaultBackground: Drawable? = null
    private lateinit var advanceReservationMassage: ImageView
    private lateinit var ivQrCode: ImageView
    private lateinit var mAdvanceNote: TextView
    /**
     * The reservation being displayed. getReservationAllShop clears it at the start of every
     * fetch, so handlers that run during a request see null.
     */
    private var mReservationData: ReservationResponse.Reservation? = null
    private lateinit var reservationUtil: ReservationUtil
    private lateinit var mUserHelper: UserHelper
    private lateinit var mDialogHelper: DialogHelper
    private lateinit var mRealmHelper: RealmHelper
    private lateinit var mApiHelper: KuraApiHelper
    private lateinit var mErrorHelper: KuraApiErrorHelper<*>
    private var mFragmentManager: FragmentManager? = null
    private var mActivity: Activity? = null
    private var mContext: Context? = null
    private var application: KuraApplication? = null
    /**
     * Lets goToOrderPage switch the parent's page at most once per fragment instance.
     */
    private var isFirstTimeShow = true
    /**
     * Operation flag of the reserved shop, taken from the smartphone-order shop list; only the
     * value 1 makes the preorder area visible.
     */
    private var mOperationFlag: Int? = null
    /**
     * Opening and closing times as "HH:mm" strings. checkStoreOpened strips the colon and compares
     * them as integers, for example "11:00" becomes 1100.
     */
    private var mShopOpenTime: String? = ""
    private var mShopCloseTime = ""

    companion object {
        /**
         * Tag strings for dialogs; onDialogClick uses the cancel tag and the finish tag to pick
         * its action.
         */
        private const val RESERVATION_CERTIFY_NUMBER_TAG = "reservationCertifyNumber"
        private const val CANCEL_RESERVATION_TAG = "cancelReservation"
        private const val CANCEL_RESERVATION_FINISH_TAG = "cancelReservationFinish"
        /**
         * Companion value, so every instance of this fragment reads and writes the same preference
         * object.
         */
        val kuraPrefs: KuraPreference = SharedPrefsProvider.getKuraPreference()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_reservation_status, container, false)
    }

    /**
     * The preorder button starts disabled, and only checkStoreOpened can enable it once the shop
     * list and the current time allow it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeAttributes(view)
        btnAdvanceReservation.isEnabled = false
        btnAdvanceReservation.setImageResource(R.drawable.btn_schedule_preorder_disable)
    }

    /**
     * Binds every view, registers this fragment as their click listener and creates the helper
     * instances. It must run before any other method here, because nearly all of them touch these
     * lateinit fields.
     */
    private fun initializeAttributes(view: View) {
        mActivity = activity
        mContext = activity?.applicationContext
        mFragmentManager = requireActivity().supportFragmentManager
        // A parent of a type other than ScheduleFragment throws here, while a missing parent
        // leaves the field null and every badge call below is skipped.
        mParentManager = parentFragment as ScheduleFragment?
        application = mActivity?.application as KuraApplication
        autoGuideMessageArea = view.findViewById(R.id.rl_auto_guide_massage)
        btnCheckinArea = view.findViewById(R.id.ll_btn_checkin_area)
        autoGuideMassage = view.findViewById(R.id.tv_auto_guide_massage)
        // Must read the colors and background straight after binding, before visibleTicket can
        // replace them with the check-in-done style.
        autoGuideDefaultTextColors = autoGuideMassage.textColors
        autoGuideDefaultBackground = autoGuideMassage.background
        llStatusNoTicketWrapper = view.findViewById(R.id.ll_status_no_ticket_wrapper)
        llStatusTicketWrapper = view.findViewById(R.id.ll_status_ticket_wrapper)
        llStatusCanceledWrapper = view.findViewById(R.id.ll_status_canceled_wrapper)
        llStatusDetailWrapper = view.findViewById(R.id.ll_status_detail_wrapper)
        llBtnQrCodeWrapper = view.findViewById(R.id.ll_btn_qr_code_wrapper)
        tvShopName = view.findViewById(R.id.tv_shop_name)
        tvReserveMonth = view.findViewById(R.id.tv_reserve_month)
        tvReserveDate = view.findViewById(R.id.tv_reserve_date)
        tvReserveDay = view.findViewById(R.id.tv_reserve_day)
        tvReserveTimeStart = view.findViewById(R.id.tv_reserve_time_start)
        tvNumPeople = view.findViewById(R.id.tv_num_people)
        tvNumReceipt = view.findViewById(R.id.tv_num_receipt)
        tvSeatType = view.findViewById(R.id.tv_seat_type)
        mBtnAdvanceWrapper = view.findViewById(R.id.rl_btn_advance_wrapper)
        btnAdvanceReservation = view.findViewById(R.id.btn_advance_reservation)
        mAdvanceNote = view.findViewById(R.id.tv_advance_details_body)
        btnCancelReservation = view.findViewById(R.id.btn_cancel_reservation)
        btnNewReservation = view.findViewById(R.id.btn_new_reservation)
        ivQrCode = view.findViewById(R.id.iv_qr_code)
        btnEasyReservation = view.findViewById(R.id.iv_btn_easy_reservation)
        btnShopMap = view.findViewById(R.id.btn_shop_map)
        btnShopDetails = view.findViewById(R.id.btn_shop_details)
        advanceReservationMassage = view.findViewById(R.id.iv_advance_reservation_massage)
        btnManualInput = view.findViewById(R.id.btn_manual_input)
        btnReservationHistory = view.findViewById(R.id.iv_reservation_history_button)
        autoGuideCheckin = view.findViewById(R.id.iv_auto_guide_checkin)
        autoGuideReload = view.findViewById(R.id.iv_auto_guide_reload)
        btnAdvanceReservation.setOnClickListener(this)
        btnCancelReservation.setOnClickListener(this)
        btnNewReservation.setOnClickListener(this)
        autoGuideMassage.setOnClickListener(this)
        btnEasyReservation.setOnClickListener(this)
        btnShopMap.setOnClickListener(this)
        btnShopDetails.setOnClickListener(this)
        advanceReservationMassage.setOnClickListener(this)
        btnManualInput.setOnClickListener(this)
        btnReservationHistory.setOnClickListener(this)
        autoGuideCheckin.setOnClickListener(this)
        autoGuideReload.setOnClickListener(this)
        // Each helper is built with the activity and this fragment, and all network calls and
        // dialogs below go through them.
        mApiHelper = KuraApiHelper_.getInstance_(mActivity, this)
        mErrorHelper = KuraApiErrorHelper_.getInstance_(mActivity, this)
        mUserHelper = UserHelper_.getInstance_(mActivity, this)
        mDialogHelper = DialogHelper_.getInstance_(mActivity, this)
        mRealmHelper = RealmHelper_.getInstance_(mActivity, this)
        reservationUtil = ReservationUtil_.getInstance_(mActivity, this)
    }

    /**
     * Routes clicks by view id to the matching action; ids not listed are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_btn_easy_reservation -> gotoReservation()
            R.id.btn_shop_map -> gotoShopMap()
            R.id.btn_shop_details -> gotoShopDetail()
            R.id.btn_advance_reservation -> advanceReservation()
            R.id.iv_advance_reservation_massage -> showAdvanceReservationMessage()
            R.id.btn_cancel_reservation -> cancelReservation()
            R.id.btn_manual_input -> showManualInputDialog()
            R.id.btn_new_reservation -> newReservation()
            R.id.iv_reservation_history_button -> clickReservationHistory()
            R.id.iv_auto_guide_checkin -> openReceptHelp1()
            R.id.iv_auto_guide_reload -> reloadReservationStatus()
            R.id.tv_auto_guide_massage -> openReceptHelp2()
        }
    }

    /**
     * Loads data on each start, so returning to this screen refetches the reservation.
     */
    override fun onStart() {
        super.onStart()
        // Only the value 2 of the application's visibleScreen lets the screen load; any other
        // value returns without touching the views.
        if (application!!.visibleScreen != 2) {
            return
        }
        showScreen()
    }

    override fun onResume() {
        super.onResume()
    }

    private fun showScreen() {
        // Expired cached data is checked first, so the branch below sees the updated cache state.
        if (reservationUtil.hasCachedReservationData()) reservationUtil.checkExpiredReservation()
        // When the API is flagged as not alive, no request is made and only cached data is shown.
        if (!kuraPrefs.isApiAlive) {
            useCachedReservation()
        } else {
            // The loading dialog is closed when visibleTicket or invisibleTicket runs for the
            // reservation response.
            mDialogHelper.showLoadingDialog()
            getReservationAllShop()
            // Enqueued right after the reservation request, so the two responses may arrive in
            // either order.
            getTakeoutOrderNumber()
        }
    }

    /**
     * Shows cached reservation data in offline mode. A logged-in user with cached data always gets
     * the badge turned on. The ticket itself is drawn only when the cache type is
     * ReservationResponse.
     */
    private fun useCachedReservation() {
        if (reservationUtil.hasCachedReservationData()) {
            if (mUserHelper.getUserType() != UserType.NOTLOGIN) {
                var reservationCacheType: String? = kuraPrefs.reservationCacheType
                // A blank type is turned into null, and null is then mapped to None below, so
                // blank, null and None all skip the ticket.
                if (reservationCacheType.isNullOrBlank()) reservationCacheType = null
                if (ReservationUtil.ReservationCacheType.toReservationCacheType(
                        reservationCacheType
                            ?: ReservationUtil.ReservationCacheType.None.toString()
                    ) == ReservationUtil.ReservationCacheType.ReservationResponse
                ) {
                    mReservationData = reservationUtil.cachedReservationData
                    visibleTicket()
                }
                // The badge is set even when the cache type is not ReservationResponse, so the
                // badge and the visible ticket can differ here.
                mParentManager?.updateReservationBadge(true)
                // Cancel and check-in need the server, so this offline path hides them together
                // with the preorder area.
                invisibleCancelAndReloadButton()
                invisiblePreorderButtonWrapper()
                return
            }
        }
        // Reached when there is no cached data or the user is not logged in.
        mParentManager?.updateReservationBadge(false)
        invisibleTicket()
    }

    /**
     * Fetches the user's reservation and drives the whole ticket display from the response. It is
     * also used by the reload button and after a finished cancel.
     */
    private fun getReservationAllShop() {
        // Cleared before the request so that old data can't be shown or cancelled while the new
        // answer is pending.
        mReservationData = null
        val resCall = mApiHelper.getReservationAll()
        resCall.enqueue(object : Callback<ReservationResponse?> {
            override fun onResponse(call: Call<ReservationResponse?>, response: Response<ReservationResponse?>) {
                if (response.isSuccessful && response.body() != null) {
                    run {
                        val reservation = response.body()!!.reservation
                        // A missing reservation or one with id 0 both count as having none.
                        if (reservation == null || reservation.id == 0) {
                            reservationUtil.hasNotReservation()
                            invisibleTicket()
                        } else {
                            LogUtil.d("response.body().getReservation().getId(): " + reservation.id)
                            mReservationData = reservation
                            reservationUtil.hasReservation(mReservationData)
                            if (null != mReservationData) {
                                certifyNo = mReservationData!!.certify_no
                            }
                            // The QR image comes from the URL stored in preferences, not from this
                            // response; setQrImage only reads a file already cached for that URL.
                            val qrImageUrl = kuraPrefs.qrCodeImageUrl
                            if (!qrImageUrl.isNullOrEmpty()) {
                                setQrImage(qrImageUrl)
                            }
                            visibleTicket()
                        }
                    }
                    // The badge follows the stored reservationCount rather than the response
                    // itself.
                    mParentManager?.updateReservationBadge(kuraPrefs.reservationCount != 0)
                } else {
                    // The error helper gets the call and a block that resets the cache flag, the
                    // badge and the layout to the no-ticket state.
                    mErrorHelper.errorCheckForKotlin(response, resCall, this) {
                        reservationUtil.hasNotReservation()
                        mParentManager?.updateReservationBadge(false)
                        invisibleTicket()
                    }
                }
            }

            override fun onFailure(call: Call<ReservationResponse?>, t: Throwable) {
                LogUtil.i(t.toString())
                // Timeouts and unknown hosts fall back to the cached reservation, while any other
                // failure is shown as having no reservation.
                if (t is SocketTimeoutException || t is UnknownHostException) useCachedReservation() else {
                    reservationUtil.hasNotReservation()
                    invisibleTicket()
                }
            }
        })
    }

    /**
     * Fetches takeout and delivery order counts for the member, stores them in preferences and
     * updates the parent's badges.
     */
    private fun getTakeoutOrderNumber() {
        mApiHelper.getTakeoutOrderNumber(
            getString(R.string.takeout_server_access_key),
            kuraPrefs.memberId
        ).enqueue(object : Callback<OrderCountResponse> {
            override fun onResponse(call: Call<OrderCountResponse>, response: Response<OrderCountResponse>) {
                if (response.isSuccessful && response.body() != null) {
                    // Both counts come from the same response body and are stored before the
                    // badges read them back.
                    kuraPrefs.takeoutOrderNumber = response.body()!!.takeoutCount
                    kuraPrefs.deliveryOrderNumber = response.body()!!.deliveryCount
                } else {
                    // A failed response stores null for both counts, and the badges are then
                    // updated with null.
                    kuraPrefs.takeoutOrderNumber = null
                    kuraPrefs.deliveryOrderNumber = null
                }
                updateOrdersBadges()
                // The page switch runs only after a response, not after a network failure.
                goToOrderPage()
            }

            override fun onFailure(call: Call<OrderCountResponse>, t: Throwable) {
                LogUtil.i(t.toString())
                kuraPrefs.takeoutOrderNumber = null
                kuraPrefs.deliveryOrderNumber = null
                updateOrdersBadges()
            }
        })
    }

    private fun updateOrdersBadges() {
        mParentManager?.updateTakeoutBadge(kuraPrefs.takeoutOrderNumber)
        mParentManager?.updateDeliveryBadge(kuraPrefs.deliveryOrderNumber)
    }

    /**
     * Moves the parent to an order page on the first response only, and only when no reservation
     * is stored. With reservationCount 0, takeout 2 and delivery 1 it shows page 1; with takeout 0
     * and delivery 1 it shows page 2. reservationCount is read when this response arrives, and the
     * reservation request may not have finished by then.
     */
    private fun goToOrderPage() {
        if (isFirstTimeShow) {
            isFirstTimeShow = false
            if (kuraPrefs.reservationCount == 0) {
                if (kuraPrefs.takeoutOrderNumber >= 1) mParentManager?.updatePage(1) else if (kuraPrefs.deliveryOrderNumber >= 1) mParentManager?.updatePage(
                    2
                )
            }
        }
    }

    /**
     * Draws the ticket from mReservationData. It also starts the shop list download that decides
     * the preorder button, so that check runs again each time a ticket is drawn.
     */
    private fun visibleTicket() {
        mDialogHelper.hideLoadingDialog()
        // The ticket layout is switched on before the null check; a null reservation then switches
        // back to the no-ticket layout.
        llStatusNoTicketWrapper.visibility = View.GONE
        llStatusTicketWrapper.visibility = View.VISIBLE
        if (mReservationData == null) {
            invisibleTicket()
            return
        }
        // The locally stored shop record is only used as a fallback for the name below.
        val shop = mRealmHelper.getShop(mReservationData!!.shop_id)
        getSmartOrderShopListJson(mReservationData!!.shop_id.toString())
        val certifyNo = mReservationData!!.certify_no
        // Guide status 3 shows the canceled layout, with the new-reservation button in place of
        // cancel and the QR wrapper left as it is.
        if (mReservationData!!.guide_status == 3) {
            llStatusDetailWrapper.visibility = View.GONE
            llStatusCanceledWrapper.visibility = View.VISIBLE
            btnCancelReservation.visibility = View.GONE
            btnNewReservation.visibility = View.VISIBLE
        } else {
            llStatusDetailWrapper.visibility = View.VISIBLE
            llStatusCanceledWrapper.visibility = View.GONE
            btnCancelReservation.visibility = View.VISIBLE
            btnNewReservation.visibility = View.GONE
            // The QR button area is shown only when there is a certification number.
            if (!certifyNo.isNullOrEmpty()) llBtnQrCodeWrapper.visibility = View.VISIBLE else llBtnQrCodeWrapper.visibility = View.GONE
        }
        // Name order is the reservation's own name, then the stored shop's name, then an empty
        // string, so shopName is never null after this.
        shopName = if (!mReservationData!!.name.isNullOrEmpty()) mReservationData!!.name else {
            if (shop != null) {
                if (!shop.name.isNullOrEmpty()) shop.name else ""
            } else ""
        }
        tvShopName.text = shopName
        kuraPrefs.name = shopName.orEmpty()
        // The auto-guide area appears only for auto-guide reservations. A checked-in one hides the
        // check-in area and uses the done colors. Otherwise the defaults saved in
        // initializeAttributes are restored, because the same views are reused for each
        // reservation.
        if (mReservationData!!.is_auto_guide) {
            autoGuideMessageArea.visibility = View.VISIBLE
            autoGuideMassage.text = mReservationData!!.auto_guide_message
            if (mReservationData!!.is_check_in) {
                btnCheckinArea.visibility = View.GONE
                autoGuideMassage.setTextColor(
                    ContextCompat.getColor(
                        mContext!!,
                        R.color.color_txt_panel_check_in_done
                    )
                )
                autoGuideMassage.background = ContextCompat.getDrawable(
                    mActivity!!, R.drawable.bg_reservation_check_in_done
                )
            } else {
                btnCheckinArea.visibility = View.VISIBLE
                autoGuideMassage.setTextColor(autoGuideDefaultTextColors)
                autoGuideMassage.background = autoGuideDefaultBackground
            }
        } else {
            autoGuideMessageArea.visibility = View.GONE
            btnCheckinArea.visibility = View.GONE
        }
        // Month, day and weekday are each formatted from the same displaytime with a different
        // pattern.
        tvReserveMonth.text = CommonUtil.getDateText(mReservationData!!.displaytime, "MM")
        tvReserveDate.text = CommonUtil.getDateText(mReservationData!!.displaytime, "dd")
        tvReserveDay.text = CommonUtil.getDateText(mReservationData!!.displaytime, "E")
        // Drops the first ten characters of displaytime and shows the rest, so displaytime must be
        // at least ten characters long.
        tvReserveTimeStart.text = mReservationData!!.displaytime?.substring(10)
        tvNumPeople.text = mReservationData!!.number_of_persons.toString()
        // A receipt number of 0 or less leaves the text view unchanged, and the seat type is
        // likewise left unchanged when the department name is empty.
        if (mReservationData!!.regist_no > 0) tvNumReceipt.text = mReservationData!!.regist_no.toString()
        if (!mReservationData!!.department_name.isNullOrEmpty()) tvSeatType.text = mReservationData!!.department_name
        // The reservation's own QR URL only decides whether a QR image is shown; the image itself
        // is loaded from the URL stored in preferences.
        val qrImageUrl = mReservationData!!.qr_code_image_url
        if (!qrImageUrl.isNullOrEmpty()) {
            this.certifyNo = mReservationData!!.certify_no
            val url = kuraPrefs.qrCodeImageUrl
            if (!url.isNullOrEmpty()) {
                setQrImage(url)
            }
        }
    }

    /**
     * Downloads the smartphone-order shop list, writes it to so_shop_list.json and then evaluates
     * the preorder state for the given shop id.
     */
    private fun getSmartOrderShopListJson(shopId: String) {
        val call = mApiHelper.getSmartphoneOrderShopList()
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.isSuccessful && response.body() != null) {
                    try {
                        // The file has to be written before checkStoreOpened runs, because that
                        // method reads this file back rather than the response.
                        FileUtil.copyInputStreamToFile(
                            mActivity,
                            "so_shop_list.json",
                            response.body()!!.byteStream()
                        )
                        // An exception from writing or checking is only logged. The preorder area
                        // then keeps whatever state it had, which after the reset in
                        // checkStoreOpened is hidden and disabled.
                        checkStoreOpened(shopId)
                    } catch (e: Exception) {
                        LogUtil.e(e.toString())
                    }
                }
            }

            // A failed download is only logged and checkStoreOpened is not called, so the preorder
            // area is left as it was.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                LogUtil.i(t.toString())
            }
        })
    }

    /**
     * Decides the preorder button from the saved shop list. It starts by hiding and disabling the
     * button and clearing the flag. It shows the area only for operation flag 1, and enables the
     * button only on the reservation day within the shop's hours.
     */
    private fun checkStoreOpened(shopId: String) {
        // Returns early if the reservation was cleared while the download was running, for example
        // by a reload.
        val reservationData = mReservationData ?: return
        LogUtil.d("mReservationData.getDatetime(): " + reservationData.datetime)
        disabledPreOrderButton()
        mOperationFlag = null
        invisiblePreorderButtonWrapper()
        val soShopListJson = FileUtil.fileToJsonString(mActivity, "so_shop_list.json")
        // A missing or empty file leaves the preorder area hidden and disabled.
        if (!soShopListJson.isNullOrEmpty()) {
            try {
                val jsonObject = JsonParser.parseString(soShopListJson).asJsonObject
                // Gson is only used when the "list" object exists and has at least one entry.
                if (jsonObject.getAsJsonObject("list") != null &&
                    jsonObject.getAsJsonObject("list").entrySet().size > 0
                ) {
                    val response = Gson().fromJson<SmartphoneOrderShopsResponse>(
                        soShopListJson, SmartphoneOrderShopsResponse::class.java
                    )
                    // Shop info is looked up by the reservation's shop id as a string, and
                    // soShopId is stored in preferences when the shop is found.
                    val shopInfo = response.shopInfo[shopId]
                    if (shopInfo != null) {
                        kuraPrefs.soShopId = shopInfo.soShopId
                        // These are fields, not locals. The flag is cleared on each pass, so a
                        // shop missing from the list is treated as not offering preorder.
                        mOperationFlag = shopInfo.operationFlag
                        mShopOpenTime = shopInfo.`open`
                        mShopCloseTime = shopInfo.close
                    }
                }
                // A flag of 1 shows the preorder area even when the button stays disabled because
                // of the day or the time.
                if (mOperationFlag != null && mOperationFlag == 1) {
                    visiblePreorderButtonWrapper()
                    if (isReservationDay(reservationData.datetime)) {
                        if (!mShopOpenTime.isNullOrEmpty()) {
                            val date = Date(System.currentTimeMillis())
                            val sdf = SimpleDateFormat("HH:mm")
                            // Times are compared as HHmm integers with the open time inclusive and
                            // the close time exclusive. With open "11:00" and close "22:30", a
                            // current time of 14:05 gives 1405 - 1100 = 305 >= 0 and 1405 - 2230 =
                            // -825 < 0, so the button is enabled; at 22:30 it stays disabled. A
                            // time that isn't a number throws, and the catch below leaves the
                            // button disabled.
                            val kuraOpenTime = mShopOpenTime!!.replace(":", "").toInt()
                            val kuraCloseTime = mShopCloseTime.replace(":", "").toInt()
                            val currentTime = sdf.format(date).replace(":", "").toInt()
                            if (currentTime - kuraOpenTime >= 0 && currentTime - kuraCloseTime < 0) enabledPreOrderButton()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The isInitialized check makes this a no-op if the view was never bound.
     */
    private fun enabledPreOrderButton() {
        if (this::btnAdvanceReservation.isInitialized) {
            btnAdvanceReservation.isEnabled = true
            btnAdvanceReservation.setImageResource(R.drawable.btn_schedule_preorder)
        }
    }

    /**
     * Same guard as enabledPreOrderButton, and restores the disabled image so the look matches the
     * state.
     */
    private fun disabledPreOrderButton() {
        if (this::btnAdvanceReservation.isInitialized) {
            btnAdvanceReservation.isEnabled = false
            btnAdvanceReservation.setImageResource(R.drawable.btn_schedule_preorder_disable)
        }
    }

    /**
     * Used on the offline cache path, where cancelling and the check-in controls would need the
     * server.
     */
    private fun invisibleCancelAndReloadButton() {
        btnCancelReservation.visibility = View.GONE
        btnCheckinArea.visibility = View.GONE
    }

    /**
     * The wrapper and the explanatory note are always shown or hidden together.
     */
    private fun visiblePreorderButtonWrapper() {
        if (this::mBtnAdvanceWrapper.isInitialized) mBtnAdvanceWrapper.visibility = View.VISIBLE
        if (this::mAdvanceNote.isInitialized) mAdvanceNote.visibility = View.VISIBLE
    }

    private fun invisiblePreorderButtonWrapper() {
        if (this::mBtnAdvanceWrapper.isInitialized) mBtnAdvanceWrapper.visibility = View.GONE
        if (this::mAdvanceNote.isInitialized) mAdvanceNote.visibility = View.GONE
    }

    /**
     * Closes the loading dialog and shows the empty state; every path that ends without a ticket
     * comes through here.
     */
    private fun invisibleTicket() {
        mDialogHelper.hideLoadingDialog()
        llStatusNoTicketWrapper.visibility = View.VISIBLE
        llStatusTicketWrapper.visibility = View.GONE
    }

    /**
     * Opens the reservation screen on top of this one in sub_contents_container; Back returns here
     * because the transaction is added to the back stack.
     */
    private fun gotoReservation() {
        val fragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.sub_contents_container, ReservationFragment())
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }

    /**
     * Opens the map for the reserved shop, but only when online. The analytics event is sent even
     * when there is no reservation and so no map opens.
     */
    private fun gotoShopMap() {
        if (!CommonUtil.isConnected(mActivity)) {
            showNetworkErrorDialog()
            return
        }
        if (mReservationData != null) {
            val fragmentTransaction = mFragmentManager!!.beginTransaction()
            fragmentTransaction.add(
                R.id.sub_contents_container, ShopMapFragment(
                    mReservationData!!.shop_id.toString()
                )
            )
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
        }
        KuraGAHelper.sendGAEvent(
            activity,
            "user_action_map_fromRvDtl",
            "Reservation",
            "KuraApp.openMapFromRv",
            null,
            null
        )
    }

    /**
     * Opens the shop detail screen only when the reservation has a non-empty name. As with the
     * map, the analytics event is sent whether or not a screen opens.
     */
    private fun gotoShopDetail() {
        if (!CommonUtil.isConnected(mActivity)) {
            showNetworkErrorDialog()
            return
        }
        if (mReservationData != null && !mReservationData!!.name.isNullOrEmpty()) {
            val fragmentTransaction = mFragmentManager!!.beginTransaction()
            fragmentTransaction.add(
                R.id.sub_contents_container, ShopDetailFragment(
                    mReservationData!!.shop_id.toString(),
                    mReservationData!!.name,
                    false
                )
            )
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
        }
        KuraGAHelper.sendGAEvent(
            activity, "user_action_shopDetail_fromRvDtl",
            "Reservation",
            "KuraApp.openShopDetailFromRv",
            null,
            null
        )
    }

    /**
     * Hands the shop id and name to the host activity's smartphone-order agreement dialog. Nothing
     * happens without a reservation or a name, and the activity must be a MainActivity.
     */
    private fun advanceReservation() {
        if (mReservationData != null) {
            if (!mReservationData!!.name.isNullOrEmpty()) {
                (mActivity as MainActivity?)!!.openSmartphoneOrderAgreementDialog(
                    mReservationData!!.shop_id.toString(),
                    mReservationData!!.name
                )
            }
        }
    }

    /**
     * Shows an information dialog with a title, body and a single negative label, added to the
     * over_view container and the back stack.
     */
    private fun showAdvanceReservationMessage() {
        val fragmentTransaction = mFragmentManager!!.beginTransaction()
        val title = getString(R.string.dialogAboutAdvanceReservationTitle)
        val body = getString(R.string.dialogAboutAdvanceReservationBody)
        val negative = getString(R.string.dialogAboutAdvanceReservationNegative)
        fragmentTransaction.add(
            R.id.over_view, CustomDialogFragment(
                title, body, null, null,
                negative, null
            )
        )
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }

    /**
     * Asks for confirmation before cancelling. The actual cancel runs in fixedCancelReservation,
     * after the positive click comes back through onDialogClick with CANCEL_RESERVATION_TAG.
     */
    private fun cancelReservation() {
        // Does nothing while the API is flagged as not alive, which matches the cancel button
        // being hidden in offline mode.
        if (!kuraPrefs.isApiAlive) return
        if (!CommonUtil.isConnected(mActivity)) {
            showNetworkErrorDialog()
            return
        }
        // The shop name from the last visibleTicket call is put in front of the cancel message.
        val message = shopName + getString(R.string.dialogBodyCancelReservation)
        mDialogHelper.buildAlertDialog(
            getString(R.string.dialogTitleCancelReservation),
            message,
            getString(R.string.dialogButtonYes),
            null,
            getString(R.string.dialogButtonNo)
        )
        mDialogHelper.showAlertDialog(this, CANCEL_RESERVATION_TAG, true)
    }

    /**
     * Shows the certification number with help text. There is no positive button, so onDialogClick
     * has nothing to act on for this tag.
     */
    private fun showManualInputDialog() {
        val title = getString(R.string.ttl_certify_num)
        val message = certifyNo + "\n\n" + getString(R.string.body_certify_dialog)
        mDialogHelper.buildAlertDialog(title, message, null, null, getString(R.string.dialog_default_cancel))
        mDialogHelper.showAlertDialog(this, RESERVATION_CERTIFY_NUMBER_TAG, true)
    }

    /**
     * Used from the canceled layout. It sends a cancel for the current reservation id and then, if
     * the response carries a reservation, opens shop input for the same shop id.
     */
    private fun newReservation() {
        if (!kuraPrefs.isApiAlive) return
        mDialogHelper.showLoadingDialog()
        // The id may be null when no reservation is loaded; the request is sent anyway.
        val resCall = mApiHelper.cancelReservation(mReservationData?.id)
        resCall.enqueue(object : Callback<ReservationResponse?> {
            override fun onResponse(call: Call<ReservationResponse?>, response: Response<ReservationResponse?>) {
                mDialogHelper.hideLoadingDialog()
                if (response.isSuccessful && response.body() != null) {
                    // The cache flag is reset and the input screen opened only when the body
                    // contains a reservation, but the success event is sent for any successful
                    // body.
                    if (response.body()!!.reservation != null) {
                        reservationUtil.hasNotReservation()
                        val fragmentTransaction = mFragmentManager!!.beginTransaction()
                        fragmentTransaction.add(
                            R.id.sub_contents_container,
                            ReserveShopInputFragment.newInstance(
                                mReservationData?.shop_id.toString(),
                                null,
                                null,
                                null,
                            ),
                        )
                        fragmentTransaction.addToBackStack(null)
                        fragmentTransaction.commit()
                    }
                    // This path and fixedCancelReservation send different label strings for the
                    // same event, so analytics can tell the two cancel routes apart.
                    KuraGAHelper.sendGAEvent(
                        mActivity,
                        "user_action_reservation_cancelSuccess",
                        "Reservation",
                        "kuraApp.cancelReservationSuccess",
                        "\u81ea\u52d5",
                        mReservationData?.shop_id.toString()
                    )
                } else {
                    // A non-success response goes to the error helper with the call, and the
                    // failure event is still sent.
                    mErrorHelper.errorCheckForKotlin(response, resCall, this)
                    KuraGAHelper.sendGAEvent(
                        mActivity,
                        "user_action_reservation_cancelFailure",
                        "Reservation",
                        "kuraApp.cancelReservationFailure",
                        "\u81ea\u52d5",
                        mReservationData?.shop_id.toString()
                    )
                }
            }

            override fun onFailure(call: Call<ReservationResponse?>, t: Throwable) {
                LogUtil.i(t.toString())
                mDialogHelper.hideLoadingDialog()
            }
        })
    }

    /**
     * Slides the reservation history screen in from the right and reverses the animation when it
     * is popped from the back stack.
     */
    private fun clickReservationHistory() {
        val fragmentTransaction = mFragmentManager!!.beginTransaction()
        fragmentTransaction.setCustomAnimations(
            R.anim.enter_from_right,
            R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right
        )
        fragmentTransaction.add(R.id.sub_contents_container, ReservationHistoryFragment())
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }

    /**
     * Both help actions show the same dialog under the same tag. This one uses the activity's
     * fragment manager, while openReceptHelp2 uses the parent fragment manager.
     */
    private fun openReceptHelp1() {
        val newFragment = ReceptHelpDialogFragment()
        newFragment.show(mFragmentManager!!, "contact_us")
    }

    /**
     * Refetches the reservation when online. Unlike showScreen, it doesn't refresh the takeout and
     * delivery counts.
     */
    private fun reloadReservationStatus() {
        if (!CommonUtil.isConnected(mActivity)) {
            showNetworkErrorDialog()
            return
        }
        mDialogHelper.showLoadingDialog()
        getReservationAllShop()
    }

    private fun openReceptHelp2() {
        val newFragment = ReceptHelpDialogFragment()
        newFragment.show(parentFragmentManager, "contact_us")
    }

    /**
     * Acts only on positive clicks. The cancel tag leads to the real cancel and the finish tag to
     * a refresh; other tags are ignored.
     */
    override fun onDialogClick(which: Int, tag: String?) {
        if (which != DialogInterface.BUTTON_POSITIVE) return
        if (CANCEL_RESERVATION_TAG == tag) {
            if (!CommonUtil.isConnected(mActivity)) {
                showNetworkErrorDialog()
                return
            }
            // Skips the request if the reservation was cleared, for example by a reload started
            // while the dialog was open.
            if (mReservationData != null) fixedCancelReservation()
        } else if (CANCEL_RESERVATION_FINISH_TAG == tag) {
            (mActivity as MainActivity?)!!.refreshBadge()
            mDialogHelper.showLoadingDialog()
            getReservationAllShop()
        }
    }

    /**
     * Sends the confirmed cancel. On success with a reservation in the body, it resets the cache
     * flag and shows a completion dialog tagged CANCEL_RESERVATION_FINISH_TAG, whose positive
     * click reloads the screen through onDialogClick.
     */
    private fun fixedCancelReservation() {
        mDialogHelper.showLoadingDialog()
        val resCall = mApiHelper.cancelReservation(mReservationData?.id)
        resCall.enqueue(object : Callback<ReservationResponse?> {
            override fun onResponse(call: Call<ReservationResponse?>, response: Response<ReservationResponse?>) {
                mDialogHelper.hideLoadingDialog()
                if (response.isSuccessful && response.body() != null) {
                    if (response.body()!!.reservation != null) {
                        reservationUtil.hasNotReservation()
                        mDialogHelper.buildAlertDialogFromId("INFO_COMPLETE_CANCEL_RESERVATION")
                        mDialogHelper.showAlertDialog(
                            this@ReservationStatusFragment,
                            CANCEL_RESERVATION_FINISH_TAG,
                            true,
                        )
                    }
                    KuraGAHelper.sendGAEvent(
                        mActivity,
                        "user_action_reservation_cancelSuccess",
                        "Reservation",
                        "kuraApp.cancelReservationSuccess",
                        "\u624b\u52d5",
                        mReservationData?.shop_id.toString()
                    )
                } else {
                    mErrorHelper.errorCheckForKotlin(
                        response,
                        resCall,
                        this
                    )
                    KuraGAHelper.sendGAEvent(
                        mActivity,
                        "user_action_reservation_cancelFailure",
                        "Reservation",
                        "kuraApp.cancelReservationFailure",
                        "\u624b\u52d5",
                        mReservationData?.shop_id.toString()
                    )
                }
                // The badge is refreshed from the stored reservation count after every response,
                // successful or not.
                mParentManager?.updateReservationBadge(kuraPrefs.reservationCount != 0)
            }

            // A network failure only logs and refreshes the badge, and the ticket stays on screen.
            override fun onFailure(call: Call<ReservationResponse?>, t: Throwable) {
                LogUtil.i(t.toString())
                mParentManager?.updateReservationBadge(kuraPrefs.reservationCount != 0)
                mDialogHelper.hideLoadingDialog()
            }
        })
    }

    /**
     * Returns true when the reservation's date part equals today's date. A null or unparsable
     * string gives false.
     */
    private fun isReservationDay(strReservationDate: String?): Boolean {
        if (strReservationDate == null) return false
        try {
            // Both values go through format and parse with the same "yyyy-MM-dd" pattern, so the
            // time of day is dropped and only the calendar days are compared. DateFormat.parse
            // ignores text after the date, so a datetime with a time part after the date still
            // parses.
            val sdf: DateFormat = SimpleDateFormat("yyyy-MM-dd")
            val date = Date(System.currentTimeMillis())
            val reservationDate = sdf.parse(strReservationDate)
            val strCurrentDate = sdf.format(date)
            val strReservation = if (reservationDate != null) sdf.format(reservationDate) else null
            val todayDate = sdf.parse(strCurrentDate)
            var reserveDate: Date? = null
            if (strReservation != null) reserveDate = sdf.parse(strReservation)
            // Starts at 1, so any path that can't compare ends as false.
            var compare = 1
            if (todayDate != null) {
                compare = todayDate.compareTo(reserveDate)
                LogUtil.d(compare.toString())
            }
            if (compare == 0) return true
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Loads a QR image cached under cacheDir/qrcode, with the file named by the hash of the URL
     * from reservationUtil.strToMd5. The QR area is shown even when no file exists, in which case
     * decodeFile returns null and the previous image stays.
     */
    private fun setQrImage(qrImageUrl: String) {
        val cachePath = "/qrcode/" + reservationUtil.strToMd5(qrImageUrl)
        val bitmap = BitmapFactory.decodeFile(mActivity!!.cacheDir.toString() + cachePath)
        llBtnQrCodeWrapper.visibility = View.VISIBLE
        if (bitmap != null) {
            ivQrCode.setImageBitmap(bitmap)
        }
    }

    /**
     * Shows a network error dialog with only a negative button. No listener is passed, so closing
     * it triggers nothing here.
     */
    private fun showNetworkErrorDialog() {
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
