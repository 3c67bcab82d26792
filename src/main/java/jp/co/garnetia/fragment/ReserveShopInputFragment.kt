/*
 * Runs the reservation input screen as a chain of three requests. The shop detail request sets the
 * department and party-size range and then starts the available-days request; tapping a vacant day
 * starts the available-times request for that day. Choices build up in mSelectedNumber,
 * mSelectedDate and mDateTime; a new day clears the time, and the reserve title appears only after
 * a time is picked. clickConfirm needs both a time and a party size, then opens a login or
 * already-reserved dialog or pushes ReserveShopConfirmFragment. onDialogClick routes dialog
 * answers by tag.
 */
package jp.co.garnetia.fragment

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.adapter.AvailableDayAdapter
import jp.co.garnetia.adapter.AvailableDayAdapter_
import jp.co.garnetia.adapter.AvailableDayAllAdapter
import jp.co.garnetia.adapter.AvailableDayAllAdapter_
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.UserHelper
import jp.co.garnetia.helper.UserHelper_
import jp.co.garnetia.helper.UserType
import jp.co.garnetia.model.AvailableDay
import jp.co.garnetia.model.AvailableDayAll
import jp.co.garnetia.model.api.ShopDetailResponse
import jp.co.garnetia.service.KuraApiErrorHelper
import jp.co.garnetia.service.KuraApiErrorHelper_
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.util.LogUtil
import jp.co.garnetia.util.RecyclerItemClickListener
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 予約入力: number of persons, day and time, then on to ReserveShopConfirmFragment.
 * JSON read: v1/shop/detail {"shop":{"extra_open_reason","departments":[{"id","number_of_persons":{"min","max"}}]}} (first department);
 * v1/reservation/available-days {"days":[{"date":"yyyy-MM-dd","mode":1 vacant|2 full|3 closed}]} from today on;
 * v1/reservation/available-times {"times":{"<hour>":{"0":s,"10":s,…,"50":s}}} with s 0 none, 1 vacant, 2 full, 3 off hours.
 */
class ReserveShopInputFragment : Fragment(), AlertDialogFragment.OnAlertDialogClickListener {

    /**
     * newInstance never puts DEPARTMENT_ID_ARG, so departmentId starts null when built through it
     * and is filled from the shop detail reply.
     */
    companion object {
        private const val SHOP_NAME_ARG = "shopName"
        private const val SHOP_ID_ARG = "shopId"
        private const val DEPARTMENT_ID_ARG = "departmentId"
        private const val HAS_RESERVATION_ARG = "hasReservation"
        private const val IS_SHOP_DIALOG_ARG = "isShopDialog"
        private const val LOGIN_DIALOG_TAG = "reserveLoginDialog"
        private const val RESERVED_DIALOG_TAG = "alreadyReservedDialog"

        /**
         * hasReservation and isShopDialog travel as the strings "true"/"false", as in the generated builder.
         */
        @JvmStatic
        fun newInstance(shopId: String?, shopName: String?, hasReservation: Boolean?, isShopDialog: Boolean?) =
            ReserveShopInputFragment().apply {
                // A null Boolean is stored as a null string; later checks compare with "true", so
                // null behaves like false.
                arguments = Bundle().apply {
                    putString(SHOP_ID_ARG, shopId)
                    putString(SHOP_NAME_ARG, shopName)
                    putString(HAS_RESERVATION_ARG, hasReservation?.toString())
                    putString(IS_SHOP_DIALOG_ARG, isShopDialog?.toString())
                }
            }
    }

    private var shopName: String? = null
    private var shopId: String? = null
    private var departmentId: String? = null
    private var hasReservation: String? = null
    private var isShopDialog: String? = null

    private var mActivity: Activity? = null
    private lateinit var mScrollView: ScrollView
    private lateinit var selectNumberView: Spinner
    private lateinit var dateView: RecyclerView
    private lateinit var timeView: RecyclerView
    private lateinit var tvShopName: TextView
    private lateinit var tvExtraOpenReason: TextView
    private lateinit var tvSelectedNum: TextView
    private lateinit var tvSelectedDate: TextView
    private lateinit var tvReservationNumBody: TextView
    private lateinit var llDateWrapper: LinearLayout
    private lateinit var llTimeWrapper: LinearLayout
    private lateinit var reserveTitleView: FrameLayout
    private lateinit var llNotesNotLoggedIn: LinearLayout
    private lateinit var llNotesMaxReservationNum: LinearLayout
    private lateinit var linearLayoutWrapper: LinearLayout

    private lateinit var mApiHelper: KuraApiHelper
    private lateinit var mErrorHelper: KuraApiErrorHelper<*>
    private lateinit var mDialogHelper: DialogHelper
    private lateinit var mUserHelper: UserHelper
    private lateinit var mAvailableDayAdapter: AvailableDayAdapter
    /**
     * Assigned only when a times reply arrives in createTimeList, and nothing reads it before
     * that.
     */
    private lateinit var mAvailableDayAllAdapter: AvailableDayAllAdapter

    /** Calendar cells: mode 99 fillers up to the weekday of the first day, then the days from the server. */
    private val mDayList = ArrayList<AvailableDay>()
    /**
     * Number of leading filler cells, which is also the index of the first real day in mDayList;
     * for example, a first day on Wednesday gives 3.
     */
    private var mRealFirstPosition = 0
    /**
     * One entry per hour key of the times reply, in numeric hour order; selectTime indexes it by
     * adapter position.
     */
    private var mTimeList = ArrayList<AvailableDayAll>()
    /**
     * Party sizes from min to max inclusive. It is empty when the department or its range is
     * missing, and the spinner is then empty.
     */
    private var mPersons: List<Int> = emptyList()
    /**
     * Null until the spinner reports a selection; clickConfirm does nothing while it or mDateTime
     * is null.
     */
    private var mSelectedNumber: Int? = null
    private var mSelectedDate: String? = null
    /** The chosen "yyyy-MM-dd HH:mm:ss", or null until a time is tapped. */
    private var mDateTime: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments every field stays null; getString also gives null for a key that was
        // never put.
        arguments?.let {
            shopName = it.getString(SHOP_NAME_ARG)
            shopId = it.getString(SHOP_ID_ARG)
            departmentId = it.getString(DEPARTMENT_ID_ARG)
            hasReservation = it.getString(HAS_RESERVATION_ARG)
            isShopDialog = it.getString(IS_SHOP_DIALOG_ARG)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_reserve_shop, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lateinit views and helpers must be assigned before initViews reads them.
        initializeAttributes(view)
        initViews()
    }

    private fun initializeAttributes(view: View) {
        mActivity = activity
        mScrollView = view.findViewById(R.id.sv_reserve_shop)
        selectNumberView = view.findViewById(R.id.sp_select_reservation_num)
        dateView = view.findViewById(R.id.date_recycler_view)
        timeView = view.findViewById(R.id.time_recycler_view)
        tvShopName = view.findViewById(R.id.tv_shop_name)
        tvExtraOpenReason = view.findViewById(R.id.tv_extra_open_reason)
        tvSelectedNum = view.findViewById(R.id.tv_reservation_selected_number)
        tvSelectedDate = view.findViewById(R.id.tv_reservation_selected_date)
        tvReservationNumBody = view.findViewById(R.id.tv_reservation_num_body)
        llDateWrapper = view.findViewById(R.id.ll_reservation_ttl_date_wrapper)
        llTimeWrapper = view.findViewById(R.id.ll_reservation_ttl_time_wrapper)
        reserveTitleView = view.findViewById(R.id.fl_ttl_reserve)
        llNotesNotLoggedIn = view.findViewById(R.id.ll_notes_not_logged_in)
        llNotesMaxReservationNum = view.findViewById(R.id.ll_notes_max_reservation_num)
        linearLayoutWrapper = view.findViewById(R.id.ll_base_wrapper1)
        // The helpers and the day adapter are taken from factories once per view; the time adapter
        // is instead created for each times reply.
        mApiHelper = KuraApiHelper_.getInstance_(activity, this)
        mErrorHelper = KuraApiErrorHelper_.getInstance_(activity, this)
        mDialogHelper = DialogHelper_.getInstance_(activity, this)
        mUserHelper = UserHelper_.getInstance_(activity, this)
        mAvailableDayAdapter = AvailableDayAdapter_.getInstance_(activity, this)
    }

    private fun initViews() {
        tvShopName.text = shopName
        // The not-logged-in note is set only here, so a login made later does not update it while
        // this view exists.
        llNotesNotLoggedIn.visibility = if (mUserHelper.userType == UserType.NOTLOGIN) View.VISIBLE else View.GONE
        // The inputs show once the shop's department is known; times and the reserve button once chosen.
        linearLayoutWrapper.visibility = View.INVISIBLE
        llTimeWrapper.visibility = View.GONE
        timeView.visibility = View.GONE
        reserveTitleView.visibility = View.GONE
        llNotesMaxReservationNum.visibility = View.GONE

        // Seven columns give one week per row, which matches the Sunday-first filler cells in
        // mDayList.
        dateView.layoutManager = GridLayoutManager(mActivity, 7)
        dateView.adapter = mAvailableDayAdapter
        // The tapped position indexes mDayList with the fillers included; clickDay ignores fillers
        // by their mode.
        dateView.addOnItemTouchListener(RecyclerItemClickListener(mActivity) { _, position -> clickDay(position) })
        timeView.layoutManager = LinearLayoutManager(mActivity)

        selectNumberView.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // getOrNull covers a selection reported while mPersons is still empty.
                val number = mPersons.getOrNull(position) ?: return
                mSelectedNumber = number
                tvSelectedNum.text = number.toString()
                // At the largest party the screen points to the note for bigger groups.
                llNotesMaxReservationNum.visibility = if (number == mPersons.last()) View.VISIBLE else View.GONE
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        reserveTitleView.setOnClickListener { clickConfirm() }
        // Starts the request chain; the days and times requests follow from its reply.
        getShopDetail()
    }

    private fun showLoading() {
        // A shop notice dialog opened together with this screen stays uncovered.
        if (isShopDialog != "true") mDialogHelper.showLoadingDialog()
    }

    private fun showNetworkErrorDialog() {
        mDialogHelper.buildAlertDialog(
            getString(R.string.dialogNetworkErrorTitle),
            getString(R.string.dialogNetworkErrorBody), null, null,
            getString(R.string.dialogNetworkErrorNegative)
        )
        mDialogHelper.showAlertDialog(null, "networkErrorDialog")
    }

    private fun getShopDetail() {
        showLoading()
        val resCall = mApiHelper.getShopDetail(shopId)
        resCall.enqueue(object : Callback<ShopDetailResponse> {
            override fun onResponse(call: Call<ShopDetailResponse>, response: Response<ShopDetailResponse>) {
                // The loading dialog is hidden before the isAdded check, so it does not stay up
                // after the user has left the screen.
                mDialogHelper.hideLoadingDialog()
                // With the fragment detached or its view destroyed, the reply is dropped instead
                // of touching the lateinit views.
                if (!isAdded || view == null) return
                val shop = response.body()?.shop
                if (!response.isSuccessful || shop == null) {
                    mErrorHelper.errorCheckForKotlin(response, resCall, this)
                    return
                }
                val reason = shop.extra_open_reason
                tvExtraOpenReason.text = reason
                tvExtraOpenReason.visibility = if (reason.isNullOrEmpty()) View.GONE else View.VISIBLE
                // Only the first department is used. With none, departmentId keeps its earlier
                // value and the party-size list is empty.
                val department = shop.departments?.firstOrNull()
                if (department != null) departmentId = department.id.toString()
                val persons = department?.number_of_persons
                // For example, min 1 and max 4 give [1, 2, 3, 4]: the spinner lists "1" to "4" and
                // the maximum label shows "4".
                mPersons = if (persons == null) emptyList() else (persons.min..persons.max).toList()
                tvReservationNumBody.text = mPersons.lastOrNull()?.toString()
                val adapter = ArrayAdapter(requireContext(), R.layout.fixed_text_size_selected_spinner, mPersons.map { it.toString() })
                adapter.setDropDownViewResource(R.layout.fixed_text_size_dropdown_spinner)
                selectNumberView.adapter = adapter
                linearLayoutWrapper.visibility = View.VISIBLE
                // Days are requested only now, because the request needs the departmentId set
                // above.
                getAvailableDays()
            }

            override fun onFailure(call: Call<ShopDetailResponse>, t: Throwable) {
                LogUtil.i(t.toString())
                mDialogHelper.hideLoadingDialog()
                if (!isAdded) return
                showNetworkErrorDialog()
            }
        })
    }

    private fun getAvailableDays() {
        showLoading()
        val resCall = mApiHelper.getShopAvailableDays(shopId, departmentId)
        resCall.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                mDialogHelper.hideLoadingDialog()
                val days = response.body()?.getAsJsonArray("days")
                if (!response.isSuccessful || days == null) {
                    mErrorHelper.errorCheckForKotlin(response, resCall, this)
                    return
                }
                // The calendar is rebuilt from scratch on every reply, so cells from an earlier
                // load never remain.
                mDayList.clear()
                mRealFirstPosition = 0
                if (days.size() > 0) {
                    // Sunday-first weeks: fillers carry the dates before the first day, so no real date repeats.
                    val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
                    val cal = Calendar.getInstance()
                    // A date that does not match yyyy-MM-dd makes SimpleDateFormat.parse throw
                    // ParseException.
                    cal.time = format.parse(days[0].asJsonObject.get("date").asString)!!
                    // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so this gives 0 to 6; a
                    // Wednesday (4) gives 3 fillers, for Sunday, Monday and Tuesday.
                    mRealFirstPosition = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY
                    // Steps back to that week's Sunday so the fillers are added in date order.
                    cal.add(Calendar.DATE, -mRealFirstPosition)
                    repeat(mRealFirstPosition) {
                        mDayList.add(AvailableDay(format.format(cal.time), 99))
                        cal.add(Calendar.DATE, 1)
                    }
                }
                days.forEach { mDayList.add(AvailableDay(it.asJsonObject.get("date").asString, it.asJsonObject.get("mode").asInt)) }
                // An empty string matches no date, so the new calendar shows no day as chosen.
                createDaysList("")
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                LogUtil.i(t.toString())
                mDialogHelper.hideLoadingDialog()
                showNetworkErrorDialog()
            }
        })
    }

    /**
     * Shows the calendar with dateNum ("yyyy-MM-dd", or "" for none) marked as chosen.
     */
    private fun createDaysList(dateNum: String) {
        llDateWrapper.visibility = if (mDayList.isEmpty()) View.GONE else View.VISIBLE
        // indexOfFirst returns -1 when nothing matches; fillers are skipped so only a real day can
        // be marked.
        mAvailableDayAdapter.refreshList(mDayList, mRealFirstPosition, mDayList.indexOfFirst { it.mode != 99 && it.date == dateNum })
    }

    /**
     * Only vacant days can be chosen. Choosing one drops the time chosen before.
     */
    private fun clickDay(position: Int) {
        val day = mDayList.getOrNull(position) ?: return
        // Full (2), closed (3) and filler (99) cells ignore taps.
        if (day.mode != 1) return
        mSelectedDate = day.date
        // The earlier time and the reserve title are cleared, so clickConfirm stays inert until a
        // time on the new day is picked.
        mDateTime = null
        mTimeList = ArrayList()
        timeView.visibility = View.GONE
        reserveTitleView.visibility = View.GONE
        // Shown as yyyy/MM/dd until a time is added in selectTime.
        tvSelectedDate.text = day.date.replace("-", "/")
        createDaysList(day.date)
        createTimeList(day.date)
    }

    /**
     * Loads the hours of selectedDate into a new time adapter, so no slot of the day before stays marked.
     */
    private fun createTimeList(selectedDate: String) {
        showLoading()
        val resCall = mApiHelper.getShopAvailableDayAll(shopId, departmentId, selectedDate)
        resCall.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                mDialogHelper.hideLoadingDialog()
                val body = response.body()
                // A reply without "times" is handled like an error response.
                if (!response.isSuccessful || body == null || !body.has("times")) {
                    mErrorHelper.errorCheckForKotlin(response, resCall, this)
                    return
                }
                // A reply for a day no longer chosen is dropped.
                if (selectedDate != mSelectedDate) return
                val times = JSONObject(body.getAsJsonObject("times").toString())
                // Hour keys are sorted as numbers, so "9" comes before "10"; a non-numeric key
                // would throw NumberFormatException.
                mTimeList = ArrayList(times.keys().asSequence().sortedBy { it.toInt() }
                    .map { AvailableDayAll(it, times.getJSONObject(it)) }.toList())
                mAvailableDayAllAdapter = AvailableDayAllAdapter_.getInstance_(mActivity, this@ReserveShopInputFragment)
                // A null minutes value, which carries no slot, is ignored.
                mAvailableDayAllAdapter.setOnItemClickListener { _, position, minutes ->
                    if (minutes != null) selectTime(position, minutes)
                }
                timeView.adapter = mAvailableDayAllAdapter
                mAvailableDayAllAdapter.refreshList(mTimeList)
                llTimeWrapper.visibility = View.VISIBLE
                timeView.visibility = View.VISIBLE
                // Posted so the scroll runs after layout, when the newly shown time list has its
                // final top.
                mScrollView.post { mScrollView.smoothScrollTo(0, llTimeWrapper.top) }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                LogUtil.i(t.toString())
                mDialogHelper.hideLoadingDialog()
                showNetworkErrorDialog()
            }
        })
    }

    private fun selectTime(position: Int, minutes: String) {
        // The hour is the times-reply key kept in the entry at that position.
        val hour = mTimeList.getOrNull(position)?.time ?: return
        // For example, hour "9" with minutes "30" gives "<selected date> 09:30:00", with both
        // parts padded to two digits.
        val dateTime = String.format(Locale.US, "%s %02d:%02d:00", mSelectedDate, hour.toInt(), minutes.toInt())
        mDateTime = dateTime
        // The first 16 characters keep "yyyy-MM-dd HH:mm", and the dashes then become slashes for
        // display.
        tvSelectedDate.text = dateTime.substring(0, 16).replace("-", "/")
        reserveTitleView.visibility = View.VISIBLE
    }

    private fun clickConfirm() {
        val dateTime = mDateTime ?: return
        val number = mSelectedNumber ?: return
        // Login is checked before the existing-reservation check, so a logged-out user sees only
        // the login dialog.
        if (mUserHelper.userType == UserType.NOTLOGIN) {
            mDialogHelper.buildAlertDialogFromId("ERROR_REQUIRED_LOGIN")
            mDialogHelper.showAlertDialog(this, LOGIN_DIALOG_TAG)
            return
        }
        // One reservation at a time: with one already held the user is sent to its status.
        if (hasReservation == "true") {
            mDialogHelper.buildAlertDialogFromId("INFO_ALREADY_RESERVED")
            mDialogHelper.showAlertDialog(this, RESERVED_DIALOG_TAG)
            return
        }
        val ft = requireActivity().supportFragmentManager.beginTransaction()
        // The confirm screen is added over this one and put on the back stack, so Back returns
        // here with the choices still set.
        ft.add(R.id.sub_contents_container, ReserveShopConfirmFragment(shopId, shopName, departmentId, number, dateTime))
        ft.addToBackStack(null)
        ft.commit()
    }

    override fun onDialogClick(which: Int, tag: String?) {
        // Only the positive button acts; any other answer just closes the dialog.
        if (which != DialogInterface.BUTTON_POSITIVE) return
        when (tag) {
            LOGIN_DIALOG_TAG -> gotoLogin()
            RESERVED_DIALOG_TAG -> gotoSchedule()
        }
    }

    private fun gotoLogin() {
        (mActivity as? MainActivity)?.setLoginSuccessTargetTab(0)
        val ft = requireActivity().supportFragmentManager.beginTransaction()
        ft.setCustomAnimations(R.anim.modal_slide_up, R.anim.modal_slide_down, R.anim.modal_slide_up, R.anim.modal_slide_down)
        // The login screen is added to the overlay container with slide-up animations and put on
        // the back stack, so Back closes it and leaves this screen underneath.
        ft.add(R.id.over_view, LoginFragment())
        ft.addToBackStack(null)
        ft.commit()
    }

    /**
     * Switching tabs clears the back stack, this screen included.
     */
    private fun gotoSchedule() {
        (mActivity as? MainActivity)?.gotoTab(2)
    }
}
