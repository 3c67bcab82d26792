/*
 * Shows a list of ticket history entries that come from a paged voucher history API, with a file
 * cache, swipe-to-refresh and loading on scroll. On each resume, handleTicketHistory either reads
 * the saved list file or requests the first page. Each response merges its voucher and meal
 * voucher lists into historyList. setHistoryListView builds the adapter and a scroll listener that
 * calls getMoreTicket with the current row count as the offset, while reloading and hasMoreTicket
 * decide whether another page may load. Once the row count equals totalResults, the whole list is
 * saved and a new expiry is stored.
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
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Objects
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.adapter.KabuTicketHistoryListAdapter
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.fragment.AlertDialogFragment
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.model.api.KuraApiError
import jp.co.garnetia.model.api.VoucherHistoryResponse
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.DividerItemDecorator
import jp.co.garnetia.util.KabuUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements OnRefreshListener so the swipe layout can call onRefresh once initializeAttributes
 * has registered this fragment.
 */
class KabuTicketHistoryFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    private var mActivity: Activity? = null
    /**
     * Holds the activity's base context, taken in initializeAttributes, and is used for the
     * divider drawable and the adapter.
     */
    private var mContext: Context? = null
    private lateinit var historySwipeLayout: SwipeRefreshLayout
    private lateinit var noHistoryView: TextView
    private lateinit var historyApiErrorView: LinearLayout
    private lateinit var historyListView: RecyclerView
    /**
     * Rows gathered across pages; it stays null until the cache is read or the first response
     * arrives, and getMoreTicket appends to it.
     */
    private var historyList: MutableList<VoucherHistoryResponse.VoucherHistory>? = null
    private lateinit var historyListProgressBar: LinearLayout
    private var mKabuTicketHistoryListAdapter: KabuTicketHistoryListAdapter? = null
    private lateinit var mApiHelper: KuraApiHelper
    private lateinit var mDialogHelper: DialogHelper
    /**
     * Holds totalResults from the latest response and is compared with historyList.size to decide
     * whether more pages remain.
     */
    private var totalNumberTicket = 0
    /**
     * The meal voucher list from the first-page response, which is merged into historyList.
     */
    private var historyMealList: MutableList<VoucherHistoryResponse.VoucherHistory>? = null
    /**
     * True while the loaded row count differs from the server total; the scroll listener only
     * loads another page while it is true.
     */
    internal var hasMoreTicket: Boolean = false
    /**
     * Set before getMoreTicket starts and cleared in both of its callbacks, so repeated onScrolled
     * events cannot start overlapping page requests.
     */
    internal var reloading: Boolean = false

    companion object {
        const val TAG = "KabuTicketHistoryFragment"
        /**
         * Read once from the provider when the companion is initialised and shared by every
         * instance; it stores the cache expiry.
         */
        val kuraPrefs: KuraPreference = SharedPrefsProvider.kuraPreference
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_kabu_ticket_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before onResume in the fragment lifecycle, so the lateinit views and helpers are
        // set by the time handleTicketHistory uses them.
        initializeAttributes(view)
        (this.mActivity as MainActivity?)?.setTransitionSourceScreen(TAG)
    }

    private fun initializeAttributes(view: View) {
        mActivity = activity
        // requireNonNull throws if the fragment has no activity, so the safe call after it never
        // sees null.
        mContext = Objects.requireNonNull(mActivity)?.baseContext
        historySwipeLayout = view.findViewById(R.id.history_swipe_layout)
        noHistoryView = view.findViewById(R.id.tv_kabu_no_history_available)
        historyApiErrorView = view.findViewById(R.id.tv_kabu_history_api_error)
        historyListView = view.findViewById(R.id.rv_kabu_ticket_history)
        historyListProgressBar = view.findViewById(R.id.pb_kabu_history_list)
        historySwipeLayout.setOnRefreshListener(this)

        // Both helpers are bound to the activity and this fragment and are used from the network
        // callbacks below.
        mApiHelper = KuraApiHelper_.getInstance_(mActivity, this)
        mDialogHelper = DialogHelper_.getInstance_(mActivity, this)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this screen checks the cache expiry again.
        handleTicketHistory()
    }

    private fun handleTicketHistory() {
        // An expired cache triggers a first-page request. Otherwise the saved file is shown with
        // no network call, and hasMoreTicket keeps its current value, which starts as false.
        if (CommonUtil.isCacheExpired(kuraPrefs.kabuTicketHistoryListExpire)) {
            this.ticketHistoryList()
        } else {
            historyList = KabuUtil.loadHistoryListFromFile(mActivity, "ticketHistoryList")
            this.setHistoryListView()
        }
    }

    private fun ticketHistoryList() {
        mDialogHelper.showLoadingDialog()
        // The first page starts at offset 0 and asks for 30 rows.
        mApiHelper.getVoucherHistory(0, 30)
            .enqueue(object : Callback<VoucherHistoryResponse> {
                override fun onResponse(
                    call: Call<VoucherHistoryResponse>,
                    response: Response<VoucherHistoryResponse>
                ) {
                    // Stays empty unless the error body parses, so the 401 branch only matches a
                    // parsed message.
                    var message = ""
                    // The error body is parsed before the success check so that its message is
                    // ready for the 401 branch below. Any exception while reading or parsing it is
                    // caught.
                    if (response.errorBody() != null) {
                        val gson = Gson()
                        try {
                            val kuraApiError = gson.fromJson(
                                response.errorBody()!!.string(),
                                KuraApiError::class.java
                            )
                            message = kuraApiError.error.message
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    // Success needs both a 2xx status and a non-null body.
                    if (response.isSuccessful && response.body() != null) {
                        totalNumberTicket = response.body()!!.totalResults
                        historyList = response.body()!!.voucherHistory
                        historyMealList = response.body()!!.mealVoucherHistory

                        // A non-empty voucher list gets the meal entries appended to it in place;
                        // a null or empty one is replaced by the meal list, which may itself be
                        // null. For example, 20 vouchers and 5 meal vouchers give 25 rows.
                        if (historyList != null) {
                            if (!historyList!!.isEmpty()) {

                                if (historyMealList != null && !historyMealList!!.isEmpty()) {
                                    historyList!!.addAll(
                                        historyMealList!!
                                    )
                                }
                            } else {
                                historyList = historyMealList
                            }
                        } else {
                            historyList = historyMealList
                        }

                        if (historyList != null && !historyList!!.isEmpty()) {
                            // For example, totalResults 45 with 30 rows loaded leaves more to
                            // fetch, while 45 rows loaded means the list is complete and gets
                            // saved.
                            hasMoreTicket = historyList!!.size != totalNumberTicket
                            // Cache the list only once every page has been loaded
                            if (!hasMoreTicket) {
                                // The expiry is written only when the save reports success, so
                                // after a failed write the old expiry stays in place.
                                if (KabuUtil.saveTicketHistoryListToFile(
                                        mActivity,
                                        historyList,
                                        "ticketHistoryList"
                                    )
                                ) {
                                    // The current time is formatted and passed with 600 to
                                    // CommonUtil.getDateExpires, and the result becomes the expiry
                                    // that handleTicketHistory checks with isCacheExpired.
                                    val date = SimpleDateFormat(
                                        "yyyy/MM/dd HH:mm:ss"
                                    ).format(Date(System.currentTimeMillis()))
                                    kuraPrefs.kabuTicketHistoryListExpire =
                                        CommonUtil.getDateExpires(600, date)
                                }
                            }

                            // Rebuilds the adapter and scroll listener around the new list.
                            setHistoryListView()
                        } else {
                            setNoHistoryView()
                        }

                    } else if (response.code() == 401 && message == "The uuid is already soft deleted.") {
                        // Reached on a failed or bodyless response with status 401 and the exact
                        // soft-deleted message. It shows an account dialog whose button switches
                        // MainActivity to tab 0, and the error panel is not shown.
                        mDialogHelper.buildAlertDialog(
                            mActivity!!.getString(R.string.kabu_api_error_title), mActivity!!.getString(
                                R.string.kabu_api_account_invalid
                            ), null, null, mActivity!!.getString(R.string.kabu_api_error_close_button)
                        )
                        // The listener is attached before showAlertDialog so the button click
                        // reaches it; it assumes the host is MainActivity.
                        mDialogHelper.setOnClickListener(object :
                            AlertDialogFragment.OnAlertDialogClickListener {
                            override fun onDialogClick(which: Int, tag: String?) {
                                (mActivity as MainActivity).gotoTab(0)
                            }
                        })
                        mDialogHelper.showAlertDialog(null, null)
                    } else {
                        // Any other failure shows the error panel and the generic error dialog.
                        setApiErrorView()
                        showErrorDialog()
                    }
                    // Runs after all three branches, closing the loading dialog and stopping the
                    // swipe spinner.
                    mDialogHelper.hideLoadingDialog()
                    historySwipeLayout.isRefreshing = false
                }

                // Transport failures get the same cleanup plus the error panel and dialog.
                override fun onFailure(call: Call<VoucherHistoryResponse>, t: Throwable) {
                    mDialogHelper.hideLoadingDialog()
                    historySwipeLayout.isRefreshing = false
                    setApiErrorView()
                    showErrorDialog()
                }
            })
    }

    /**
     * Exactly one of the empty message, error panel and list is visible after each of these three
     * methods runs.
     */
    private fun setNoHistoryView() {
        noHistoryView.visibility = View.VISIBLE
        historyApiErrorView.visibility = View.GONE
        historyListView.visibility = View.GONE
    }

    private fun setApiErrorView() {
        noHistoryView.visibility = View.GONE
        historyApiErrorView.visibility = View.VISIBLE
        historyListView.visibility = View.GONE
    }

    private fun setHistoryListView() {
        noHistoryView.visibility = View.GONE
        historyApiErrorView.visibility = View.GONE
        historyListView.visibility = View.VISIBLE

        // A new decorator is built on each call but added only when none exists, so repeated calls
        // do not stack dividers.
        val itemDecorator = DividerItemDecorator(
            ContextCompat.getDrawable(
                mContext!!,
                R.drawable.divider_kabu_tiket_history_list
            )
        )
        if (historyListView.itemDecorationCount == 0) {
            historyListView.addItemDecoration(itemDecorator)
        }

        // A fresh layout manager and adapter on each call means a refresh starts the list from the
        // top.
        val layoutManager = LinearLayoutManager(mActivity)
        layoutManager.orientation = RecyclerView.VERTICAL
        historyListView.layoutManager = layoutManager
        mKabuTicketHistoryListAdapter = KabuTicketHistoryListAdapter(mContext, historyList)
        historyListView.adapter = mKabuTicketHistoryListAdapter

        // Clearing first keeps a single listener; without it, each rebuild would add another
        // listener and start duplicate page loads.
        historyListView.clearOnScrollListeners()
        historyListView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // Loads only on downward scrolls that reach the last row while no load is running
                // and more rows remain. For example, with 30 rows and position 29 fully visible,
                // this calls getMoreTicket(30).
                if (dy > 0) {
                    // itemCount counts every adapter row, which makes it the offset of the next
                    // page.
                    val visibleItemCount = layoutManager.itemCount
                    if (!reloading) {
                        if (hasMoreTicket) {
                            if (visibleItemCount != 0) {
                                if (layoutManager.findLastCompletelyVisibleItemPosition() == visibleItemCount - 1) {
                                    reloading = true
                                    getMoreTicket(visibleItemCount)
                                }
                            }
                        }
                    }
                }
            }

        })
    }

    /**
     * Requests the page starting at offset, showing the inline progress bar rather than the
     * loading dialog.
     */
    internal fun getMoreTicket(offset: Int) {

        historyListProgressBar.visibility = View.VISIBLE

        mApiHelper.getVoucherHistory(offset, 30)
            .enqueue(object : Callback<VoucherHistoryResponse> {
                override fun onResponse(
                    call: Call<VoucherHistoryResponse>,
                    response: Response<VoucherHistoryResponse>
                ) {

                    if (response.isSuccessful && response.body() != null) {
                        // Uses the same merge rule as the first page: meal entries are appended to
                        // a non-empty voucher list, or replace an empty or null one.
                        var voucherHistory = response.body()!!.voucherHistory
                        val mealVoucherHistory = response.body()!!.mealVoucherHistory
                        if (voucherHistory != null && !voucherHistory.isEmpty()) {

                            if (mealVoucherHistory != null && !mealVoucherHistory.isEmpty()) {
                                voucherHistory.addAll(
                                    mealVoucherHistory
                                )
                            }

                        } else {
                            voucherHistory = mealVoucherHistory
                        }

                        // The total is refreshed from every page, so a changed server count
                        // changes when loading stops.
                        totalNumberTicket = response.body()!!.totalResults

                        if (voucherHistory != null) {
                            if (!voucherHistory.isEmpty()) {

                                // Appends the page to the gathered list and passes it to the
                                // adapter's refreshList instead of rebuilding the adapter. An
                                // empty page appends nothing and leaves hasMoreTicket unchanged.
                                historyList!!.addAll(
                                    voucherHistory
                                )
                                // For example, 30 rows plus a page of 15 against a total of 45
                                // ends the loading and saves the list.
                                hasMoreTicket = historyList!!.size != totalNumberTicket
                                if (!hasMoreTicket) {
                                    if (KabuUtil.saveTicketHistoryListToFile(
                                            mActivity,
                                            historyList,
                                            "ticketHistoryList"
                                        )
                                    ) {
                                        val date = SimpleDateFormat(
                                            "yyyy/MM/dd HH:mm:ss"
                                        ).format(Date(System.currentTimeMillis()))
                                        kuraPrefs.kabuTicketHistoryListExpire =
                                            CommonUtil.getDateExpires(600, date)
                                    }
                                }

                                mKabuTicketHistoryListAdapter!!.refreshList(historyList)
                            }

                        }

                    } else {
                        // A failed page only shows the dialog, and the rows already loaded stay on
                        // screen.
                        showErrorDialog()
                    }
                    historyListProgressBar.visibility = View.GONE
                    // Cleared on every path so the next scroll to the end can try again.
                    reloading = false
                }

                override fun onFailure(
                    call: Call<VoucherHistoryResponse>,
                    t: Throwable
                ) {
                    historyListProgressBar.visibility = View.GONE
                    reloading = false
                    showErrorDialog()
                }
            })
    }

    /**
     * Clears the stored expiry and calls ticketHistoryList directly, skipping the cache check, so
     * a swipe always requests the first page again.
     */
    override fun onRefresh() {
        kuraPrefs.kabuTicketHistoryListExpire = ""
        ticketHistoryList()
    }

    private fun showErrorDialog() {
        // Callbacks can arrive after the fragment is detached, and getString throws when the
        // fragment has no host, so the dialog is skipped then.
        if (!isAdded) return
        mDialogHelper.buildAlertDialog(
            getString(R.string.kabu_api_error_title), getString(
                R.string.kabu_api_common_error_description
            ), null, null, getString(R.string.kabu_api_error_close_button)
        )
        // The tag passed here names the generic error dialog; the 401 dialog passes none.
        mDialogHelper.showAlertDialog(null, "kabuHistoryListApiErrorDialog")
    }
}
