/*
 * Shows the user's reservation history in a ListView, loading it one page at a time from the API
 * as the user scrolls to the bottom. onViewCreated binds the views and sends the first request,
 * while onStart creates the shared item list and installs a scroll listener whose two callbacks
 * together trigger getReservationHistory for the next page. Each request asks for one row more
 * than a page holds, so a short reply marks the end; after that a row with id -1 is appended and
 * no further requests are sent. A failed response shows an error dialog whose click retries the
 * same page, and the listBooked image is shown or hidden by whether the end of the history is on
 * screen.
 */
package jp.co.garnetia.fragment.reservationStatus

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import jp.co.garnetia.R
import jp.co.garnetia.adapter.HistoryListAdapter
import jp.co.garnetia.fragment.BaseFragment
import jp.co.garnetia.fragment.ErrorDialogFragment
import jp.co.garnetia.fragment.HistoryStatusDialogFragment
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.KuraGAHelper
import jp.co.garnetia.helper.UserHelper
import jp.co.garnetia.helper.UserHelper_
import jp.co.garnetia.model.api.ReservationHistoryResponse
import jp.co.garnetia.service.KuraApiErrorHelper
import jp.co.garnetia.service.KuraApiErrorHelper_
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Listens for its own two buttons and for clicks on the error dialog it opens after a failed load.
 */
class ReservationHistoryFragment : BaseFragment() , ErrorDialogFragment.OnErrorDialogClickListener  ,
    View.OnClickListener{
    private var mActivity: Activity? = null
    private var mFragmentManager: FragmentManager? = null
    /**
     * Set to false by the first successful response, so the check that removes the -1 row runs at
     * most once.
     */
    private var isFirstView = true

    private lateinit var historyListView: ListView
    private lateinit var listBooked: ImageView
    private lateinit var historyNothing: TextView
    /**
     * Shared with the adapter and appended to by every page; it stays null until onStart runs.
     */
    private var listItems: MutableList<ReservationHistoryResponse.Reservation>? = null
    private var adapter: HistoryListAdapter? = null
    private lateinit var reservationBack: Button
    private lateinit var statusDescription: Button

    private lateinit var mApiHelper: KuraApiHelper
    private lateinit var mErrorHelper: KuraApiErrorHelper<*>
    private lateinit var mUserHelper: UserHelper
    private lateinit var mDialogHelper: DialogHelper
    /**
     * Number of pages loaded so far. It is multiplied by HISTORY_NUM to get the request offset and
     * is raised only on success, so a retry asks for the same page again.
     */
    private var mHistoryLoadCount: Int = 0
    /**
     * First visible row captured before each request and restored after the adapter is set again.
     */
    private var mFirstVisibleItemLastTime:Int = 0
    /**
     * Armed by onScroll when the last row comes on screen, then cleared by onScrollStateChanged
     * just before it loads the next page, so a single scroll to the bottom sends only one request.
     */
    private var mListScrollFlag:Boolean = false
    /**
     * Becomes false once a reply holds no more than HISTORY_NUM items; from then on
     * getReservationHistory returns at once.
     */
    private var mHistoryContinue:Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_reservation_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.initializeAttributes(view)
        //google analytics log
        KuraGAHelper.sendGAEvent(activity, "view_open_reservationHistory")
        getReservationHistory()
    }

    private fun initializeAttributes(view: View) {
        this.mActivity = activity
        // Used for the error dialogs and the status dialog.
        this.mFragmentManager = requireActivity().supportFragmentManager


        this.historyListView = view.findViewById(R.id.lv_history) as ListView
        this.listBooked = view.findViewById(R.id.iv_list_booked) as ImageView
        this.historyNothing = view.findViewById(R.id.tv_history_nothing) as TextView

        this.reservationBack = view.findViewById(R.id.bt_reservation_back) as Button
        this.statusDescription = view.findViewById(R.id.bt_status_description) as Button

        this.reservationBack!!.setOnClickListener(this)
        this.statusDescription!!.setOnClickListener(this)

        this.mApiHelper = KuraApiHelper_.getInstance_(this.mActivity, this)
        this.mErrorHelper = KuraApiErrorHelper_.getInstance_(this.mActivity, this)
        this.mUserHelper = UserHelper_.getInstance_(this.mActivity, this)
        this.mDialogHelper = DialogHelper_.getInstance_(this.mActivity, this)
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.bt_reservation_back -> reservationBack()

            R.id.bt_status_description-> statusDescription()
        }
    }

    private fun getReservationHistory() {
        // Guards against asking for pages past the end, whether the call comes from the scroll
        // listener or from an error-dialog retry.
        if (!this.mHistoryContinue){
            return
        }
        // The loading dialog is hidden again on each response and failure path.
        mDialogHelper!!.showLoadingDialog()
        this.mFirstVisibleItemLastTime = historyListView!!.firstVisiblePosition
        // For example, with mHistoryLoadCount 2 this asks for offset 40 and count 21; the 21st row
        // is never shown and only signals that another page exists.
        mApiHelper!!.getReservationHistory(
                this.mHistoryLoadCount * HISTORY_NUM, HISTORY_NUM + 1
        ).enqueue(object : Callback<ReservationHistoryResponse?> {
                override fun onResponse(call: Call<ReservationHistoryResponse?>, response: Response<ReservationHistoryResponse?>) {
                    if (response.isSuccessful && response.body() != null) {
                        val body = response.body()!!
                        val reservations = body.reservations
                        // Copies at most HISTORY_NUM rows into new Reservation objects, using
                        // reservation_id for both id and reservation_id.
                        for (item in reservations.indices) {
                            if(item >= HISTORY_NUM){
                                break
                            }
                            val reservation = ReservationHistoryResponse().Reservation()
                            reservation.setId(reservations[item].reservation_id)
                            reservation.setReservation_id(reservations[item].reservation_id)
                            reservation.setShop_id(reservations[item].shop_id)
                            reservation.name = reservations[item].name
                            reservation.setRegist_no(reservations[item].regist_no)
                            reservation.setReceipt_datetime(reservations[item].receipt_datetime)
                            reservation.setNumber_of_persons(reservations[item].number_of_persons)
                            reservation.setReservation_status(reservations[item].reservation_status)
                            listItems?.add(reservation)
                        }
                        // With 21 rows requested, a reply of 20 or fewer means nothing remains.
                        // For example, 15 rows add 15 items and then the -1 row.
                        if(reservations.size<=HISTORY_NUM){
                            // 最後のリスト追加：リスト再表示に機能使う
                            val reservation = ReservationHistoryResponse().Reservation()
                            reservation.setId(-1)
                            listItems?.add(reservation)

                            mHistoryContinue = false
                        }
                        // The adapter is built once around listItems, so later pages only add to
                        // the list it already holds.
                        if (adapter == null) {
                            adapter = HistoryListAdapter(context, R.layout.view_history_item, listItems, this)
                                // ListにAdapterを設定
                        }
                        historyListView!!.adapter = adapter
                        historyListView!!.setSelection(mFirstVisibleItemLastTime)
                        // Posted so lastVisiblePosition is read after the list has laid out the
                        // new rows.
                        historyListView!!.post {
                            if (isFirstView) {
                                isFirstView = false
                            // On the first response only: if the whole history fits on screen, the
                            // trailing -1 row is dropped through the adapter and the image is
                            // shown at once, because no scroll may ever happen to show it.
                            if (!mHistoryContinue && historyListView!!.lastVisiblePosition >= listItems!!.size - 1) {
                                adapter!!.remove(adapter!!.getItem(listItems!!.size - 1))
                                adapter!!.notifyDataSetChanged()

                                    listBooked!!.visibility = View.VISIBLE
                            }
                            }
                        }
                        mHistoryLoadCount++
                        mDialogHelper!!.hideLoadingDialog()
                    } else {
                        // A reply that is not successful or has no body offers a retry through
                        // onErrorDialogClick.
                        val bundle = Bundle()
                        val dialogErrorFragment = ErrorDialogFragment.newInstance(bundle, this@ReservationHistoryFragment)
                        dialogErrorFragment.setMessage("データの取得に失敗しました。")
                        //dialog表示
                        dialogErrorFragment.show(mFragmentManager!!, "ErrorDialogFragment")
                        mDialogHelper!!.hideLoadingDialog()
                    }
                }

                override fun onFailure(call: Call<ReservationHistoryResponse?>, t: Throwable) {
                    mDialogHelper.hideLoadingDialog()
                    // Timeouts and unknown hosts get the retry dialog. Any other failure shows the
                    // history-nothing text instead, with no retry.
                    if (t is SocketTimeoutException || t is UnknownHostException) {
                        val bundle = Bundle()
                        val dialogErrorFragment = ErrorDialogFragment.newInstance(bundle, this@ReservationHistoryFragment)
                        dialogErrorFragment.setMessage("データの取得に失敗しました。")
                        //dialog表示
                        dialogErrorFragment.show(mFragmentManager!!, "ErrorDialogFragment")
                    } else {
                        mDialogHelper.hideLoadingDialog()
                        historyNothing!!.visibility = View.VISIBLE
                    }
                }
            })
    }

    override fun onStart() {
        super.onStart()
        // The list is created here once, before the first response adds to it in onViewCreated's
        // request.
        if (listItems == null) {
            listItems = ArrayList<ReservationHistoryResponse.Reservation>()
        }
        // The listener uses the list's lastVisiblePosition against the last index of listItems to
        // tell when the bottom row is on screen.
        historyListView!!.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                //最終行
                if(this@ReservationHistoryFragment.mHistoryContinue|| this@ReservationHistoryFragment.historyListView!!.lastVisiblePosition == this@ReservationHistoryFragment.listItems!!.size - 1){
                    // Arms the flag only while no load is pending, scrollBarSize is positive and
                    // the last row is visible.
                    if (!this@ReservationHistoryFragment.mListScrollFlag &&   this@ReservationHistoryFragment.historyListView!!.scrollBarSize > 0) {
                        // 通信していない状態で、かつスクロールバーが表示されている状態で、
                        // 最後のRowが画面と一致する状態になったらスクロール有効にする
                        if ( this@ReservationHistoryFragment.listItems!!.size - 1 == this@ReservationHistoryFragment.historyListView!!.lastVisiblePosition) {
                            //スクロール実現
                            this@ReservationHistoryFragment.mListScrollFlag = true
                        }
                    }
                } else {
                    // Reached only when no pages remain and the last row is off screen.
                    listBooked!!.visibility = View.GONE
                }
            }

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                //最終行
                if(this@ReservationHistoryFragment.mHistoryContinue||  this@ReservationHistoryFragment.historyListView!!.lastVisiblePosition != this@ReservationHistoryFragment.listItems!!.size - 1){
                    // Loads the next page only when the flag is armed and scrolling has come to
                    // rest with the last row visible. The flag is cleared first so that later
                    // callbacks do not request the same page again.
                    if ( this@ReservationHistoryFragment.mListScrollFlag && this@ReservationHistoryFragment.historyListView!!.scrollBarSize > 0) {
                        if (this@ReservationHistoryFragment.listItems!!.size - 1 == this@ReservationHistoryFragment.historyListView!!.lastVisiblePosition && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            //スクロール非実現
                            this@ReservationHistoryFragment.mListScrollFlag = false
                            // 設置のデータ取得する
                            this@ReservationHistoryFragment.getReservationHistory()
                        }
                    }
                }else{
                    // Reached when no pages remain and the last row is visible, so the image marks
                    // the end of the history.
                    listBooked!!.visibility = View.VISIBLE
                }
            }
        })
    }

    private fun reservationBack() {
        // Leaves this screen the same way the system back button does.
        mActivity!!.onBackPressed()
    }

    private fun statusDescription() {
        val dialogFragment = HistoryStatusDialogFragment()
        // Opens the status description dialog.
        dialogFragment.show(mFragmentManager!!, "contact_us")
    }

    override fun onErrorDialogClick(which: Int, tag: String?) {
        // Retries the page that failed, since mHistoryLoadCount was not advanced.
        this.getReservationHistory()
    }
    companion object {
        /**
         * Page size for the history list. Requests ask for one row more than this.
         */
        private val HISTORY_NUM = 20
    }

}
