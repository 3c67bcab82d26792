/*
 * Shows the user's vouchers in a pull-to-refresh list that can be filtered to all, kabu-only or
 * meal-only, loads them page by page from the API, and opens a QR use screen when a ticket is
 * used. When the fragment becomes visible, onVisible either fetches the first page through
 * getTicketList or, for the unfiltered view with an unexpired cache, reads the list from a file.
 * Both paths end in showTicketListView, which builds the adapter and a scroll listener that calls
 * getMoreTicket to append further pages. The callbacks share voucherList, voucherType, canContinue
 * and reloading, while kuraPrefs holds the cache expiry and the more-pages flag for the unfiltered
 * list. Empty or failed responses switch to the no-ticket or error views instead of the list.
 */
package jp.co.garnetia.fragment.kabu

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Date

import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.adapter.KabuTicketListAdapter
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.fragment.AlertDialogFragment
import jp.co.garnetia.fragment.BaseFragment
import jp.co.garnetia.fragment.LoginFragment
import jp.co.garnetia.fragment.WebViewFragment
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.KuraGAHelper
import jp.co.garnetia.helper.UserHelper
import jp.co.garnetia.helper.UserHelper_
import jp.co.garnetia.helper.UserType
import jp.co.garnetia.model.api.AllVoucherListResponse
import jp.co.garnetia.model.api.KuraApiError
import jp.co.garnetia.model.api.MealTicketQrResponse
import jp.co.garnetia.model.api.TicketQrResponse
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.KabuUtil
import jp.co.garnetia.util.KuraApplication
import jp.co.garnetia.util.LogUtil

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The fragment is its own click and refresh listener, so one onClick dispatches every button by
 * view id and onRefresh handles the pull gesture of swipeLayout.
 */
class KabuTicketListFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private lateinit var application: KuraApplication
    /**
     * True while a next-page request is in flight; the scroll listener sets it, and every outcome
     * of getMoreTicket clears it, so a single scroll to the bottom cannot start a second request
     * for the same page.
     */
    private var reloading = false
    /**
     * Whether more pages remain for the current filter, derived by comparing the loaded list size
     * with the server's count; it gates paging in the scroll listener and picks the bottom padding
     * in adjustRecyclerViewBottomPadding.
     */
    private var canContinue = false
    private lateinit var mContext: Context
    private lateinit var mActivity: Activity
    private lateinit var mDialogHelper: DialogHelper
    private lateinit var mApiHelper: KuraApiHelper
    private lateinit var mUserHelper: UserHelper
    /**
     * Counts from the last response; kabuTicketNumber and mealTicketNumber are only written by
     * getTicketList, so getMoreTicket compares against the values from the first page of the
     * current filter.
     */
    private var totalTicketNumber = 0
    private var kabuTicketNumber = 0
    private var mealTicketNumber = 0
    /**
     * Recreated on every showTicketListView; getMoreTicket calls refreshList on it, which is
     * reached only through the scroll listener installed after this field is set.
     */
    private lateinit var mKabuTicketListAdapter: KabuTicketListAdapter
    /**
     * Null until the first load; getTicketList and the file load replace it with a new list, while
     * getMoreTicket appends to it in place, and that difference lets getMoreTicket detect by
     * reference that the list was swapped under a pending page.
     */
    private var voucherList: MutableList<AllVoucherListResponse.AllVoucherList>? = null
    // 0: all tickets, 1: kabu tickets only, 2: meal tickets only
    private var voucherType = 0

    private lateinit var tvGuide: LinearLayout
    private lateinit var noTicketView: TextView
    private lateinit var loggingOutContent: LinearLayout
    private lateinit var apiErrorView: LinearLayout
    private lateinit var kabuTicketRecyclerView: RecyclerView
    private lateinit var swipeLayout: SwipeRefreshLayout
    private lateinit var ticketListProgressBar: LinearLayout
    private lateinit var showAllTicketsBtn: Button
    private lateinit var showOnlyKabuTicketsBtn: Button
    private lateinit var showOnlyMealTicketsBtn: Button
    private lateinit var ivKabuLogin: ImageView
    private lateinit var tvKabuOptions: ImageView
    private lateinit var kabuTicketHistoryBtn: ImageView
    private lateinit var badgeAllTickets: TextView
    private lateinit var badgeOnlyKabuTickets: TextView
    private lateinit var badgeOnlyMealTicket: TextView

    /**
     * Only inflates the layout; every view lookup and listener setup waits for onViewCreated, when
     * the view exists.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_kabu_ticket_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // All lateinit view and helper fields are assigned here; any method that touches them
        // earlier fails with UninitializedPropertyAccessException.
        initializeAttributes(view)
    }

    private fun initializeAttributes(view: View) {
        mActivity = activity as Activity
        // The application context is used only to resolve button text colors in the activate
        // methods.
        mContext = requireActivity().applicationContext
        application = mActivity.application as KuraApplication

        // Initialize layouts
        tvGuide = view.findViewById(R.id.tv_kabu_guide_text)
        noTicketView = view.findViewById(R.id.tv_kabu_no_ticket_available)
        apiErrorView = view.findViewById(R.id.tv_kabu_ticket_api_error)
        kabuTicketRecyclerView = view.findViewById(R.id.kabu_ticket_list_recycler_view)
        swipeLayout = view.findViewById(R.id.swipe_layout)
        ticketListProgressBar = view.findViewById(R.id.pb_kabu_ticket_list)
        showAllTicketsBtn = view.findViewById(R.id.btn_all_tickets)
        showOnlyKabuTicketsBtn = view.findViewById(R.id.btn_only_kabu_ticket)
        showOnlyMealTicketsBtn = view.findViewById(R.id.btn_only_meal_ticket)
        badgeAllTickets = view.findViewById(R.id.badge_all_tickets)
        badgeOnlyKabuTickets = view.findViewById(R.id.badge_only_kabu_ticket)
        badgeOnlyMealTicket = view.findViewById(R.id.badge_only_meal_ticket)
        loggingOutContent = view.findViewById(R.id.ll_kabu_logging_out)
        ivKabuLogin = view.findViewById(R.id.iv_kabu_login)
        tvKabuOptions = view.findViewById(R.id.tv_kabu_options)
        kabuTicketHistoryBtn = view.findViewById(R.id.kabu_ticket_history_btn)

        // Set click listeners
        showAllTicketsBtn.setOnClickListener(this)
        showOnlyKabuTicketsBtn.setOnClickListener(this)
        showOnlyMealTicketsBtn.setOnClickListener(this)
        ivKabuLogin.setOnClickListener(this)
        tvGuide.setOnClickListener(this)
        tvKabuOptions.setOnClickListener(this)
        kabuTicketHistoryBtn.setOnClickListener(this)
        swipeLayout.setOnRefreshListener(this)

        // Setup helpers
        mApiHelper = KuraApiHelper_.getInstance_(mActivity, this)
        mUserHelper = UserHelper_.getInstance_(mActivity, this)
        mDialogHelper = DialogHelper_.getInstance_(mActivity, this)
    }

    override fun onClick(v: View?) {
        // A null view or an id not listed here falls through without doing anything.
        when (v?.id) {
            R.id.btn_all_tickets ->
                clickShowAllTicketsButton()
            R.id.btn_only_kabu_ticket ->
                clickShowOnlyKabuTicketsButton()
            R.id.btn_only_meal_ticket ->
                clickShowOnlyMealTicketsButton()
            R.id.iv_kabu_login -> {
                clickLoginButton()
            }
            R.id.tv_kabu_guide_text ->
                onClickTvGuide()
            R.id.kabu_ticket_history_btn ->
                onClickTicketHistoryButton()
            R.id.tv_kabu_options ->
                clickOptions()
        }
    }

    /**
     * voucherType survives while the fragment is hidden, so returning to the screen keeps the last
     * filter. The kabu-only and meal-only filters always refetch, while the unfiltered view may
     * use the file cache. Each branch also resets the button highlight to match the filter.
     */
    override fun onVisible() {
        super.onVisible()
        KuraGAHelper.sendGAEvent(activity, "view_open_kabuTicket_list")
        when (voucherType) {
            1 -> {
                getTicketList(isScreenTransition = true)
                activateOnlyKabuTicketsBtn()
            }
            2 -> {
                getTicketList(isScreenTransition = true)
                activateOnlyMealTicketsBtn()
            }
            else -> {
                handleAllTicketList()
                activateAllTicketsBtn()
            }
        }
    }

    private fun handleAllTicketList() {
        // An expired or cleared expiry (onRefresh and a successful ticket use set it to an empty
        // string) leads to a fresh API fetch; otherwise the saved list is shown without a network
        // call.
        if (CommonUtil.isCacheExpired(kuraPrefs.kabuTicketListExpire)) {
            getTicketList(isScreenTransition = true)
        } else {
            // The file is written only after the complete unfiltered list has been loaded, so its
            // size matched the server total when it was saved and can stand in for that total on
            // the badge.
            voucherList = KabuUtil.loadListFromFile(mActivity, "ticketList")
            showTicketListView(isScreenTransition = true)
            if (voucherList != null) {
                showButtonBadges(voucherList!!.size)
            }
        }
    }

    /**
     * Fetches the first page for the current voucherType and rebuilds the list view from it. It
     * shows the loading dialog first, and both callbacks hide it and stop the refresh spinner, so
     * a pull-to-refresh always ends. The first argument is the offset, 0 here, and getMoreTicket
     * reuses this call with a larger offset.
     */
    private fun getTicketList(isScreenTransition: Boolean) {
        mDialogHelper.showLoadingDialog()
        mApiHelper.getAllVoucherList(0, 30, voucherType)
            .enqueue(object : Callback<AllVoucherListResponse> {
                override fun onResponse(
                    call: Call<AllVoucherListResponse>,
                    response: Response<AllVoucherListResponse>
                ) {
                    // The error body is parsed before checking success so the server's message is
                    // available for the account-invalid case below; a body that is not valid
                    // KuraApiError JSON leaves message empty and falls through to the generic
                    // error path.
                    var message = ""
                    if (response.errorBody() != null) {
                        val gson = Gson()
                        try {
                            val error =
                                gson.fromJson(
                                    response.errorBody()!!.string(),
                                    KuraApiError::class.java
                                )
                            message = error.error.message
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    // A successful response with a body takes the list path; anything else,
                    // including a 2xx with no body, goes to the error branch.
                    if (response.isSuccessful && response.body() != null) {
                        totalTicketNumber = response.body()!!.totalResults
                        kabuTicketNumber = response.body()!!.totalVoucherResults
                        mealTicketNumber = response.body()!!.totalMealVoucherResults
                        // A zero total clears all badges and shows the empty view; a positive
                        // total with a null or empty page shows the empty view but leaves the
                        // badges as they were.
                        if (totalTicketNumber > 0) {
                            voucherList = response.body()!!.allVoucherList
                            if (voucherList != null) {
                                if (voucherList!!.isNotEmpty()) {
                                    // Each filter compares the page size with its own count. For
                                    // example, with 45 kabu tickets and a first page of 30,
                                    // canContinue becomes true and the scroll listener will ask
                                    // for offset 30; with 12 tickets and a page of 12 it becomes
                                    // false.
                                    when (voucherType) {
                                        1 -> {
                                            showButtonBadges(kabuTicketNumber)
                                            canContinue =
                                                voucherList!!.size != kabuTicketNumber
                                        }
                                        2 -> {
                                            showButtonBadges(mealTicketNumber)
                                            canContinue =
                                                voucherList!!.size != mealTicketNumber
                                        }
                                        else -> {
                                            // For the unfiltered list the more-pages flag is kept
                                            // in preferences, not only in canContinue, and the
                                            // list is cached to a file only when nothing is left
                                            // to load. A failed save skips the expiry update, so
                                            // the next visit fetches again.
                                            kuraPrefs.hasMoreTicket =
                                                voucherList!!.size != totalTicketNumber
                                            if (!kuraPrefs.hasMoreTicket
                                                && KabuUtil.saveTicketListToFile(
                                                    mActivity,
                                                    voucherList,
                                                    "ticketList"
                                                )
                                            ) {
                                                // The expiry is computed from the current time in
                                                // this text format and stored as a string;
                                                // handleAllTicketList hands that string back to
                                                // CommonUtil.isCacheExpired.
                                                val nowTime = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                                                    .format(Date(System.currentTimeMillis()))
                                                val nextTime = CommonUtil.getDateExpires(
                                                    600,
                                                    nowTime
                                                )
                                                kuraPrefs.kabuTicketListExpire = nextTime
                                            }
                                            // Only the badge of the active filter is shown; the
                                            // others stay hidden from the hideButtonBadges call
                                            // made when the filter changed.
                                            showButtonBadges(totalTicketNumber)
                                            canContinue = kuraPrefs.hasMoreTicket
                                        }
                                    }
                                    // Padding must follow the canContinue update above, because it
                                    // picks its size from that flag.
                                    adjustRecyclerViewBottomPadding()
                                    showTicketListView(isScreenTransition)
                                } else {
                                    showNoTicketView()
                                }
                            } else {
                                showNoTicketView()
                            }
                        } else {
                            showNoTicketView()
                            hideButtonBadges()
                        }
                    } else {
                        // Only a 401 whose parsed message equals this exact text is treated as an
                        // invalid account; any other failure code or message gets the error view
                        // and the generic dialog instead.
                        if (response.code() == 401 && message == "The uuid is already soft deleted.") {
                            mDialogHelper.buildAlertDialog(
                                mActivity.getString(R.string.kabu_api_error_title),
                                mActivity.getString(R.string.kabu_api_account_invalid),
                                null,
                                null,
                                mActivity.getString(R.string.kabu_api_error_close_button)
                            )
                            // Closing the account-invalid dialog sends the user to tab 0 of
                            // MainActivity rather than leaving this screen open.
                            mDialogHelper.setOnClickListener(object : AlertDialogFragment.OnAlertDialogClickListener {
                                override fun onDialogClick(which: Int, tag: String?) {
                                    (mActivity as MainActivity).gotoTab(0)
                                }

                            })
                            mDialogHelper.showAlertDialog(null, null)
                        } else {
                            showApiErrorView()
                            showErrorDialog()
                        }
                    }
                    // Runs after both the success and error branches, so the loading dialog and
                    // spinner are cleared in every onResponse outcome.
                    mDialogHelper.hideLoadingDialog()
                    swipeLayout.isRefreshing = false
                }

                // Network or conversion failures get the same error view and dialog as a failed
                // response, but never the account-invalid dialog, because no error body is
                // available here.
                override fun onFailure(call: Call<AllVoucherListResponse>, t: Throwable) {
                    mDialogHelper.hideLoadingDialog()
                    swipeLayout.isRefreshing = false
                    showApiErrorView()
                    showErrorDialog()
                }
            })
    }

    /**
     * Loads the page starting at offset and appends it to voucherList. The offset is the adapter's
     * item count at the moment the last row became visible; the same filter and page size as
     * getTicketList are sent.
     */
    private fun getMoreTicket(offset: Int) {
        ticketListProgressBar.visibility = View.VISIBLE
        // Captures the current list reference so the callback can tell whether getTicketList or a
        // filter switch replaced it while this request was pending.
        val requestList = voucherList
        mApiHelper.getAllVoucherList(offset, 30, voucherType)
            .enqueue(object : Callback<AllVoucherListResponse> {
                override fun onResponse(
                    call: Call<AllVoucherListResponse>,
                    response: Response<AllVoucherListResponse>
                ) {
                    // The list was replaced (filter switch or refresh) while this page was pending.
                    if (requestList !== voucherList) {
                        ticketListProgressBar.visibility = View.GONE
                        reloading = false
                        return
                    }
                    if (response.isSuccessful && response.body() != null) {
                        val tmpList = response.body()!!.allVoucherList
                        // Only the overall total is refreshed from later pages; the per-type
                        // counts keep the values from the first page.
                        totalTicketNumber = response.body()!!.totalResults
                        if (tmpList != null) {
                            if (tmpList.isNotEmpty()) {
                                // Appends in place, so requestList, voucherList and the list held
                                // by the adapter stay one object and the staleness check above
                                // keeps matching for later pages.
                                voucherList!!.addAll(tmpList)

                                // Same size-against-count rule as in getTicketList. For example,
                                // with 45 all-type tickets, 30 loaded plus 15 appended makes 45,
                                // so hasMoreTicket and canContinue become false and the complete
                                // list is saved with a new expiry.
                                when (voucherType) {
                                    1 ->
                                        canContinue =
                                            voucherList!!.size != kabuTicketNumber
                                    2 ->
                                        canContinue =
                                            voucherList!!.size != mealTicketNumber
                                    else -> {
                                        kuraPrefs.hasMoreTicket = voucherList!!.size != totalTicketNumber
                                        if (!kuraPrefs.hasMoreTicket
                                            && KabuUtil.saveTicketListToFile(mActivity, voucherList,
                                                "ticketList")
                                        ) {
                                            val nowTime = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                                                .format(Date(System.currentTimeMillis()))
                                            val nextTime = CommonUtil.getDateExpires(600, nowTime)
                                            kuraPrefs.kabuTicketListExpire = nextTime
                                        }
                                        canContinue = kuraPrefs.hasMoreTicket
                                    }
                                }
                                // A null or empty page leaves the list, canContinue and padding
                                // unchanged, so the scroll listener can ask for the same offset
                                // again on the next downward scroll.
                                mKabuTicketListAdapter.refreshList(voucherList)
                                adjustRecyclerViewBottomPadding()
                            }
                        }
                    } else {
                        showErrorDialog()
                    }
                    // Cleared after both success and error, so the footer spinner and reloading
                    // are reset whatever the response was.
                    ticketListProgressBar.visibility = View.GONE
                    reloading = false
                }

                override fun onFailure(call: Call<AllVoucherListResponse>, t: Throwable) {
                    ticketListProgressBar.visibility = View.GONE
                    reloading = false
                    showErrorDialog()
                }
            })
    }

    /**
     * Switches to the list view and wires a new adapter, scroll listener and item click handler to
     * the current voucherList. It is called after every first-page load and every cache read, so
     * all of this is rebuilt each time.
     */
    private fun showTicketListView(isScreenTransition: Boolean) {
        // Show the not-logged-in alert
        if (mUserHelper.getUserType() == UserType.NOTLOGIN &&
                needsShowKabuTicketNotLoginAlert() &&
                voucherType == 0 &&
                isScreenTransition &&
                (mActivity as MainActivity).shouldShowKabuTicketNotLoginAlert()) {
            // The not-logged-in alert is added only when all five conditions hold: a guest user,
            // the remote config and the stored preference allow it, the unfiltered view is shown,
            // the call comes from a screen visit rather than a filter switch or refresh, and
            // MainActivity also agrees.
            requireActivity().supportFragmentManager.beginTransaction().run {
                add(R.id.over_view, KabuTicketNotLoginAlertDialogFragment(false), "KabuTicketNotLoginAlertDialogFragment")
                addToBackStack(null)
                commit()
            }
        }

        // Hides every other state view, mirroring showNoTicketView and showApiErrorView, so
        // exactly one of list, empty and error content is visible.
        tvGuide.visibility = View.GONE
        noTicketView.visibility = View.GONE
        loggingOutContent.visibility = View.GONE
        apiErrorView.visibility = View.GONE
        kabuTicketRecyclerView.visibility = View.VISIBLE
        // The layout manager is captured by the scroll listener below, which reads its item count
        // and last visible position.
        val layoutManager = LinearLayoutManager(mActivity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        kabuTicketRecyclerView.layoutManager = layoutManager
        // Specify an adapter
        mKabuTicketListAdapter = KabuTicketListAdapter(context, voucherList, kuraPrefs)
        kabuTicketRecyclerView.adapter = mKabuTicketListAdapter
        // Listeners from earlier calls are removed first; without this every reload would add
        // another listener, and each could start its own page request.
        kabuTicketRecyclerView.clearOnScrollListeners()
        kabuTicketRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolls can trigger paging, so the layout pass and upward
                // scrolling never load more.
                if (dy > 0) {
                    // Despite its name this holds the layout manager's total item count, which is
                    // also the offset of the next page.
                    val visibleItemCount = layoutManager.itemCount
                    // For example, with 30 items loaded, canContinue true and no pending request,
                    // reaching position 29 sets reloading and calls getMoreTicket(30); an empty
                    // list is excluded because itemCount - 1 would be -1.
                    if (!reloading && canContinue && visibleItemCount != 0 &&
                        layoutManager.findLastVisibleItemPosition() == visibleItemCount - 1) {
                        reloading = true
                        getMoreTicket(visibleItemCount)
                    }
                }
            }
        })
        // Setup on item click listener
        mKabuTicketListAdapter.setOnItemClickListener { _, position, action, number ->
            val transaction = requireActivity().supportFragmentManager.beginTransaction()
            when {
                "guide" == action -> {
                    webViewOpen(getString(R.string.kabu_list_screen_ticket_guide_url))
                }
                "termsOfUse" == action -> {
                    // position indexes voucherList directly, which matches the adapter's rows
                    // because both refer to the same list.
                    val ticketInfoUri = voucherList!![position].ticketInfoUri
                    val ticketInfoText = voucherList!![position].ticketInfoText
                    val ticketTitle = voucherList!![position].ticketTitle
                    transaction.add(R.id.over_view, KabuTermsDialogFragment(ticketInfoUri, ticketTitle, ticketInfoText))
                    transaction.addToBackStack(null)
                    transaction.commit()
                }
                "useTicket" == action -> {
                    // The loading dialog is shown before branching, and each QR callback below
                    // hides it on success, error and failure.
                    mDialogHelper.showLoadingDialog()

                    // A type of 1 uses the kabu QR endpoint; every other value uses the meal QR
                    // endpoint, which also returns amount and info fields.
                    if (voucherList!![position].getType() == 1) {
                        mApiHelper.getTicketQr(voucherList!![position].ticketId, number)
                            .enqueue(object : Callback<TicketQrResponse> {
                                override fun onResponse(
                                    call: Call<TicketQrResponse>,
                                    response: Response<TicketQrResponse>
                                ) {
                                    mDialogHelper.hideLoadingDialog()

                                    if (response.isSuccessful && response.body() != null) {
                                        // Using a ticket empties both cache expiries, so the next
                                        // visit to this list or to the history refetches from the
                                        // API instead of showing the saved file.
                                        kuraPrefs.kabuTicketListExpire = ""
                                        kuraPrefs.kabuTicketHistoryListExpire = ""
                                        val ticketTitle = response.body()!!.ticketTitle
                                        val ticketCount = response.body()!!.ticketCount
                                        val qrData = response.body()!!.qrData

                                        // The kabu path passes fixed values for the amount and
                                        // info arguments of KabuTicketUseFragment, where the meal
                                        // path passes fields taken from its response.
                                        transaction.add(
                                            R.id.sub_contents_container,
                                            KabuTicketUseFragment(ticketTitle, false, ticketCount, 500, 0, null, qrData),
                                            "KabuTicketUseFragment"
                                        )
                                        transaction.addToBackStack("KabuTicketUseFragment")
                                        // This callback can run after the activity has saved its
                                        // state, where a plain commit throws
                                        // IllegalStateException; the state-loss variant commits
                                        // anyway.
                                        transaction.commitAllowingStateLoss()
                                    } else {
                                        mDialogHelper.buildAlertDialog(
                                            getString(R.string.kabu_api_error_title),
                                            getString(R.string.kabu_api_common_error_description),
                                            null,
                                            null,
                                            getString(R.string.kabu_api_error_close_button)
                                        )
                                        mDialogHelper.showAlertDialog(null, null)
                                    }
                                }

                                // A failed request logs the throwable and shows the same generic
                                // dialog as an unsuccessful response.
                                override fun onFailure(call: Call<TicketQrResponse>, t: Throwable) {
                                    mDialogHelper.hideLoadingDialog()
                                    LogUtil.i(t.toString())

                                    mDialogHelper.buildAlertDialog(
                                        getString(R.string.kabu_api_error_title),
                                        getString(R.string.kabu_api_common_error_description),
                                        null,
                                        null,
                                        getString(R.string.kabu_api_error_close_button)
                                    )
                                    mDialogHelper.showAlertDialog(null, null)
                                }
                            })
                    } else {
                        // Same flow as the kabu branch: both expiries are cleared on success and
                        // the use screen is pushed with commitAllowingStateLoss, or the generic
                        // dialog is shown.
                        mApiHelper.getMealTicketQr(
                            voucherList!![position].ticketId,
                            number
                        )
                            .enqueue(object : Callback<MealTicketQrResponse> {
                                override fun onResponse(
                                    call: Call<MealTicketQrResponse>,
                                    response: Response<MealTicketQrResponse>
                                ) {
                                    mDialogHelper.hideLoadingDialog()

                                    if (response.isSuccessful && response.body() != null) {
                                        kuraPrefs.kabuTicketListExpire = ""
                                        kuraPrefs.kabuTicketHistoryListExpire = ""
                                        val ticketTitle = response.body()!!.ticketTitle
                                        val ticketCount = response.body()!!.ticketCount
                                        val ticketAmount = response.body()!!.ticketAmount
                                        val ticketListInfoAmount =
                                            response.body()!!.ticketListInfoAmount
                                        val ticketListInfoText =
                                            response.body()!!.ticketListInfoText
                                        val qrData = response.body()!!.qrData

                                        // The second argument is true here and false in the kabu
                                        // branch, and the meal response supplies the amount and
                                        // info values.
                                        transaction.add(
                                            R.id.sub_contents_container,
                                            KabuTicketUseFragment(
                                                ticketTitle,
                                                true,
                                                ticketCount,
                                                ticketAmount,
                                                ticketListInfoAmount,
                                                ticketListInfoText,
                                                qrData
                                            ),
                                            "KabuTicketUseFragment"
                                        )
                                        transaction.addToBackStack("KabuTicketUseFragment")
                                        transaction.commitAllowingStateLoss()
                                    } else {
                                        mDialogHelper.buildAlertDialog(
                                            getString(R.string.kabu_api_error_title),
                                            getString(R.string.kabu_api_common_error_description),
                                            null,
                                            null,
                                            getString(R.string.kabu_api_error_close_button)
                                        )
                                        mDialogHelper.showAlertDialog(null, null)
                                    }
                                }

                                override fun onFailure(
                                    call: Call<MealTicketQrResponse>,
                                    t: Throwable
                                ) {
                                    mDialogHelper.hideLoadingDialog()
                                    LogUtil.i(t.toString())

                                    mDialogHelper.buildAlertDialog(
                                        getString(R.string.kabu_api_error_title),
                                        getString(R.string.kabu_api_common_error_description),
                                        null,
                                        null,
                                        getString(R.string.kabu_api_error_close_button)
                                    )
                                    mDialogHelper.showAlertDialog(null, null)
                                }
                            })
                    }
                }
            }
        }
    }

    /**
     * Shows the empty state: a guest with a zero total sees the logged-out content, anyone else
     * sees a message worded for the current filter. The guide is visible and the list and error
     * views are hidden in both cases.
     */
    private fun showNoTicketView() {
        // totalTicketNumber is the value from the last response, so a guest whose response had a
        // positive total but an empty page gets the filter message instead of the logged-out
        // content.
        if (mUserHelper.getUserType() == UserType.NOTLOGIN && totalTicketNumber == 0) {
            loggingOutContent.visibility = View.VISIBLE
            noTicketView.visibility = View.GONE

        } else {
            when (voucherType) {
                1 ->
                    noTicketView.text = getString(R.string.kabu_no_ticket_available)
                2 ->
                    noTicketView.text = getString(R.string.kabu_no_meal_ticket_available)
                else ->
                    noTicketView.text = getString(R.string.kabu_both_no_ticket_available)
            }
            loggingOutContent.visibility = View.GONE
            noTicketView.visibility = View.VISIBLE
        }
        tvGuide.visibility = View.VISIBLE
        apiErrorView.visibility = View.GONE
        kabuTicketRecyclerView.visibility = View.GONE
    }

    /**
     * Leaves loggingOutContent as it was and hides the empty message and list, so the error view
     * replaces either of those.
     */
    private fun showApiErrorView() {
        tvGuide.visibility = View.VISIBLE
        apiErrorView.visibility = View.VISIBLE
        noTicketView.visibility = View.GONE
        kabuTicketRecyclerView.visibility = View.GONE
    }

    private fun clickShowAllTicketsButton() {
        // Tapping the filter that is already active does nothing; isActivated is set by the
        // activate methods and doubles as the current-filter flag.
        if (showAllTicketsBtn.isActivated) return
        // voucherType must change before the request, because getTicketList sends it and the
        // callback reads it again to choose counts, badges and the empty message.
        voucherType = 0
        getTicketList(isScreenTransition = false)
        // Badges are hidden right away, while the request is still pending; the response then
        // shows only the badge for the new filter.
        hideButtonBadges()
        activateAllTicketsBtn()
    }

    private fun clickShowOnlyKabuTicketsButton() {
        if (showOnlyKabuTicketsBtn.isActivated) return
        voucherType = 1
        getTicketList(isScreenTransition = false)
        hideButtonBadges()
        activateOnlyKabuTicketsBtn()
    }

    private fun clickShowOnlyMealTicketsButton() {
        if (showOnlyMealTicketsBtn.isActivated) return
        voucherType = 2
        getTicketList(isScreenTransition = false)
        hideButtonBadges()
        activateOnlyMealTicketsBtn()
    }

    private fun clickLoginButton() {
        (mActivity as MainActivity).setLoginSuccessTargetTab(3)
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.modal_slide_up, R.anim.modal_slide_down)
        transaction.replace(R.id.over_view, LoginFragment())
        transaction.addToBackStack(null)
        transaction.commit()
    }

    private fun activateAllTicketsBtn() {
        // Sets both the activated state, which the click handlers check, and the text color, so
        // the highlighted button is also the one whose click is ignored.
        showAllTicketsBtn.isActivated = true
        showOnlyKabuTicketsBtn.isActivated = false
        showOnlyMealTicketsBtn.isActivated = false
        showAllTicketsBtn.setTextColor(ContextCompat.getColor(mContext, R.color.color_white))
        showOnlyKabuTicketsBtn.setTextColor(ContextCompat.getColor(mContext, R.color.color_gray2))
        showOnlyMealTicketsBtn.setTextColor(ContextCompat.getColor(mContext, R.color.color_gray2))
    }

    private fun activateOnlyKabuTicketsBtn() {
        showAllTicketsBtn.isActivated = false
        showOnlyKabuTicketsBtn.isActivated = true
        showOnlyMealTicketsBtn.isActivated = false
        showAllTicketsBtn.setTextColor(ContextCompat.getColor(mContext, R.color.color_gray2))
        showOnlyKabuTicketsBtn.setTextColor(ContextCompat.getColor(mContext, R.color.color_white))
        showOnlyMealTicketsBtn.setTextColor(ContextCompat.getColor(mContext, R.color.color_gray2))
    }

    private fun activateOnlyMealTicketsBtn() {
        showAllTicketsBtn.isActivated = false
        showOnlyKabuTicketsBtn.isActivated = false
        showOnlyMealTicketsBtn.isActivated = true
        showAllTicketsBtn.setTextColor(ContextCompat.getColor(mContext, R.color.color_gray2))
        showOnlyKabuTicketsBtn.setTextColor(ContextCompat.getColor(mContext, R.color.color_gray2))
        showOnlyMealTicketsBtn.setTextColor(ContextCompat.getColor(mContext, R.color.color_white))
    }

    private fun showButtonBadges(badgeNumber: Int) {
        // Counts above 99 are capped in the label, so 150 shows as 99+ while 7 shows as 7.
        val displayValue = if (badgeNumber > 99) "99+" else "$badgeNumber"

        // The badge shown follows voucherType, not the caller, so callers pass the count that
        // belongs to the current filter.
        when (voucherType) {
            1 -> {
                badgeOnlyKabuTickets.visibility = View.VISIBLE
                badgeOnlyKabuTickets.text = displayValue
            }
            2 -> {
                badgeOnlyMealTicket.visibility = View.VISIBLE
                badgeOnlyMealTicket.text = displayValue
            }
            else -> {
                badgeAllTickets.visibility = View.VISIBLE
                badgeAllTickets.text = displayValue
            }
        }
    }

    private fun hideButtonBadges() {
        // INVISIBLE keeps the badges' space in the layout, so the buttons do not shift when a
        // badge appears or disappears.
        badgeAllTickets.visibility = View.INVISIBLE
        badgeOnlyKabuTickets.visibility = View.INVISIBLE
        badgeOnlyMealTicket.visibility = View.INVISIBLE
    }

    private fun onClickTvGuide() {
        webViewOpen(getString(R.string.kabu_list_screen_ticket_guide_url))
    }

    private fun onClickTicketHistoryButton() {
        // The history screen is added on top of the sub-content container and pushed on the back
        // stack, so Back returns to this list.
        requireActivity().supportFragmentManager.beginTransaction().run {
            add(R.id.sub_contents_container, KabuTicketHistoryFragment())
            addToBackStack(null)
            commit()
        }
    }
    
    private fun clickOptions() {
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        // The options dialog is added to the overlay container and can be dismissed with Back.
        transaction.add(R.id.over_view, KabuTicketOptionsDialogFragment())
        transaction.addToBackStack(null)
        transaction.commit()
    }

    override fun onRefresh() {
        // Emptying the expiry makes the cache count as expired, so the next visit to the
        // unfiltered view fetches again even if this refresh fails.
        kuraPrefs.kabuTicketListExpire = ""
        getTicketList(isScreenTransition = false)
    }

    /**
     * Builds the generic API error dialog and shows it under a fixed tag; it is used by both the
     * first-page and next-page failures.
     */
    private fun showErrorDialog() {
        mDialogHelper.buildAlertDialog(
            mActivity.getString(R.string.kabu_api_error_title),
            mActivity.getString(R.string.kabu_api_common_error_description),
            null,
            null,
            mActivity.getString(R.string.kabu_api_error_close_button)
        )
        mDialogHelper.showAlertDialog(null, "kabuTicketListApiErrorDialog")
    }

    private fun webViewOpen(url: String) {
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        // Uses replace on the overlay container, unlike the add used by the dialogs here, so
        // whatever overlay is currently shown there is swapped out.
        transaction.replace(
            R.id.over_view, WebViewFragment.newInstance(url)
        )
        transaction.addToBackStack(null)
        transaction
            .commit()
    }

    private fun adjustRecyclerViewBottomPadding() {
        // The density factor converts dp to pixels: with canContinue true on a 3.0 density screen,
        // 30 becomes 90 px of bottom padding, and with no more pages 60 becomes 180 px.
        val padding = if (canContinue) 30 else 60
        val scale: Float = mActivity.resources.displayMetrics.density
        val paddingPx = (padding * scale).toInt()
        kabuTicketRecyclerView.setPadding(0, 0, 0, paddingPx)
    }

    private fun needsShowKabuTicketNotLoginAlert(): Boolean {
        // Reads the app-wide information response and returns false as soon as it, its configs or
        // the modal config is missing, so a missing config never shows the alert.
        val application = mActivity.application as KuraApplication
        val appInformation = application.informationResponse ?: return false
        if (appInformation.configs == null) return false
        if (appInformation.configs.kabuTicketNotLoginAlertModal == null) return false
        val isVisible = appInformation.configs.kabuTicketNotLoginAlertModal.isPublished
        // The modal is enabled only when isPublished equals 1; null or any other value returns
        // false, and otherwise the stored preference decides.
        return if (isVisible != null && isVisible == 1) {
            kuraPrefs.shouldShowKabuTicketNotLoginAlert
        } else {
            false
        }
    }

    companion object {
        const val TAG = "KabuTicketFragment"
        /**
         * Initialized once when the companion is loaded and shared by every instance; the same
         * preference object is also handed to the adapter in showTicketListView.
         */
        val kuraPrefs: KuraPreference = SharedPrefsProvider.kuraPreference
    }
}
