/*
 * Shows push notices in a vertical RecyclerView, loaded from a cached file or fetched through
 * InformationUtil each time the fragment resumes. onViewCreated must run first, because it binds
 * the views and helpers and then attaches the adapter and the tap listener. Notices collect in
 * mPushInfos, and refreshView copies them into mAddedInfoList, sorts them newest first and passes
 * them to the adapter. A tap, or a stored Firebase push id, marks a notice as read, updates the
 * unread count and opens NoticeDetailFragment on top of this screen.
 */
package jp.co.garnetia.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections
import jp.co.garnetia.R
import jp.co.garnetia.adapter.InformationsAdapter
import jp.co.garnetia.adapter.InformationsAdapter_
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.KuraGAHelper
import jp.co.garnetia.model.api.InfomationsResponse.Information
import jp.co.garnetia.service.KuraApiErrorHelper
import jp.co.garnetia.service.KuraApiErrorHelper_
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.util.InformationUtil
import jp.co.garnetia.util.InformationUtil_
import jp.co.garnetia.util.LogUtil
import jp.co.garnetia.util.PushInfosUtil
import jp.co.garnetia.util.RecyclerItemClickListener

class NoticeFragment : BaseFragment() {

    /**
     * Raw notices from the cache or the server; cleared at the start of every load and read only
     * by refreshView.
     */
    private val mPushInfos: MutableList<Information> = mutableListOf()
    /**
     * Sorted copy handed to the adapter, so a row position on screen is an index into this list.
     */
    private val mAddedInfoList: MutableList<Information> = mutableListOf()

    private var mActivity: Activity? = null

    /**
     * Notice id parsed from the stored Firebase push id, compared against each notice id in
     * refreshView.
     */
    private var intFcmInfoId: Int = 0
    private var strFcmPushId: String? = null

    lateinit var informationsView: RecyclerView

    lateinit var mFlProgressBar : FrameLayout

    lateinit var noticeNoItem :TextView

    lateinit var mInformationsAdapter: InformationsAdapter

    lateinit var mApiHelper: KuraApiHelper

    lateinit var mErrorHelper: KuraApiErrorHelper<*>

    lateinit var mDialogHelper: DialogHelper

    lateinit var infoUtil: InformationUtil

    companion object {
        /**
         * Held in the companion, so every instance of this fragment shares one preference object.
         */
        val kuraPrefs: KuraPreference = SharedPrefsProvider.kuraPreference
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_notice, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initializeAttributes must come first because initInformationView uses the adapter and
        // the RecyclerView it assigns.
        initializeAttributes(view)
        initInformationView()
    }

    private fun initializeAttributes(view: View) {
        mActivity = activity
        informationsView = view.findViewById(R.id.informarion_list_recycler_view)
        mFlProgressBar = view.findViewById(R.id.sub_contents_progress_layout)
        noticeNoItem = view.findViewById(R.id.tv_news_noitem)
        mApiHelper = KuraApiHelper_.getInstance_(activity, this)
        mErrorHelper = KuraApiErrorHelper_.getInstance_(activity, this)
        mDialogHelper = DialogHelper_.getInstance_(activity, this)
        mInformationsAdapter = InformationsAdapter_.getInstance_(activity, this)
        infoUtil = InformationUtil_.getInstance_(activity, this)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onVisible() {
        KuraGAHelper.sendGAEvent(mActivity, "view_open_news")
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including a return from the detail screen through the back
        // stack.
        getPushAllUsrInfo()
    }

    private fun initInformationView() {

        val layoutManager = LinearLayoutManager(mActivity)
        layoutManager.orientation = RecyclerView.VERTICAL
        informationsView.layoutManager = layoutManager
        informationsView.adapter = mInformationsAdapter
        // The bounds check skips any reported position that is not an index of mAddedInfoList.
        informationsView.addOnItemTouchListener(
            RecyclerItemClickListener(mActivity) { _, position ->
                if (mAddedInfoList.size > position) {
                    val id = mAddedInfoList[position].id
                    infoUtil.readInfoId = id
                    // バッジの設定のためお知らせの件数をセットする。
                    infoUtil.setUnReadInfoCount(mAddedInfoList)
                    // refreshView rebuilds the list and can also open a pending push notice before
                    // the tapped one is opened.
                    refreshView()
                    gotoDetail(mAddedInfoList[position])
                }
            }
        )
    }

    private fun showInformations() {
        refreshView()
        // The isInitialized checks keep this from touching views that initializeAttributes has not
        // yet assigned.
        if (this::mFlProgressBar.isInitialized) {
            mFlProgressBar.visibility = View.GONE
        }
        if (this::informationsView.isInitialized) {
            informationsView.visibility = View.VISIBLE
        }
    }
    /**
     * プッシュお知らせ取得
     */
    private fun getPushAllUsrInfo() {
        // Cleared so the cached or fetched notices replace the previous load instead of being
        // appended to it.
        mPushInfos.clear()
        // キャッシュから表示する
        if (infoUtil.hasValidCachePushNotice()) {
            val pushInfoCache: List<Information> = PushInfosUtil.loadListFromFile(mActivity, "noticeList")
            LogUtil.d("pushInfoCache: $pushInfoCache")
            mPushInfos.addAll(pushInfoCache)
            showInformations()
        } else {
            getPushInformations()
        }
    }

    private fun getPushInformations() {
        // Resets the stored push-notice expiry before requesting fresh notices.
        kuraPrefs.setPushNoticeExpire("")
        infoUtil.getPushInfomations(object : InformationUtil.LoadInfoCallback {
            override fun onSuccess(pushInfos: List<Information>?) {
                if (pushInfos != null) {
                    mPushInfos.addAll(pushInfos)
                }
                // Success and failure both call showInformations, so the progress bar is hidden
                // either way. After a failure or a null list, the screen shows the list cleared at
                // the start of the load.
                showInformations()
            }
            override fun onFailure(errorMessage: String) {
                LogUtil.d("getUnReadInfoCount: $errorMessage")
                showInformations()
            }
        })
    }
    /**
     * 画面を最新化する
     */
    private fun refreshView() {
        LogUtil.d("mAddedInfoList:$mAddedInfoList")
        //サーバーから取得したお知らせ情報を格納
        mAddedInfoList.clear()

        if (mPushInfos != null) {
            mAddedInfoList.addAll(mPushInfos)
            LogUtil.d("お知らせ件数: ${mAddedInfoList.size}")

            /*Output with updating the view when switching display or non-display*/
            if (this::noticeNoItem.isInitialized) {
                // The "no items" text is shown only when the list is empty.
                if (mAddedInfoList.size > 0) {
                    noticeNoItem.visibility = View.GONE
                } else {
                    noticeNoItem.visibility = View.VISIBLE
                }
            }

            // Sorted before refreshList so the adapter rows and mAddedInfoList share one order.
            Collections.sort(mAddedInfoList, InfoListComparator())
            mInformationsAdapter.refreshList(mAddedInfoList)
            // 通知で表示されているお知らせを開く
            if (kuraPrefs.firebasePushId != "" && kuraPrefs.isPushOn) {
                // Runs only when a push id is stored and push is on. toInt throws if the stored id
                // is not numeric.
                strFcmPushId = kuraPrefs.firebasePushId
                intFcmInfoId = strFcmPushId!!.toInt()

                var contain = false
                var position = 0

                if (mAddedInfoList.size > 0) {
                    // Takes the first notice whose id matches. If none matches, contain stays
                    // false and nothing is opened.
                    for (index in mAddedInfoList.indices) {
                        if (mAddedInfoList[index].id == intFcmInfoId) {
                            // お知らせのリストにpush通知のお知らせが含まれている場合
                            contain = true
                            position = index
                            break
                        }
                    }
                }
                // お知らせページ表示と同時に既読にする
                infoUtil.readInfoId = intFcmInfoId
                // バッジの設定のためお知らせの件数をセットする。
                infoUtil.setUnReadInfoCount(mAddedInfoList)

                // 該当のお知らせページへ遷移する
                if (contain && mAddedInfoList.size > position) {
                    // The stored push id is cleared next, so the notice opens once rather than on
                    // every later refresh.
                    gotoDetail(mAddedInfoList[position])
                }
                // push情報クリア
                kuraPrefs.firebasePushId = ""
            }
        } else {
            mInformationsAdapter.refreshList(mAddedInfoList)
        }
    }

    /**
     * お知らせ内容の表示処理を行う。
     */
    private fun gotoDetail(item: Information) {
        // activity is null when the fragment is detached, and the transaction is skipped.
        if (activity != null) {
            val noticeId = item.id.toString()
            val fragmentTransaction: FragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
            // add keeps this fragment underneath, and addToBackStack lets the back key return to
            // the list. emergency is passed as true only when it equals 1.
            fragmentTransaction.add(
                R.id.sub_contents_container,
                NoticeDetailFragment(noticeId, item.emergency == 1, item.title, item.start_display_at, "", item.content)
            )
            fragmentTransaction.addToBackStack(null)
            // Allows the commit even after the activity has saved its state, at the cost of losing
            // the transaction if that state is restored.
            fragmentTransaction.commitAllowingStateLoss()
        }
    }

    /**
     * Orders notices by start_display_at, newest first, by turning each timestamp into a number.
     */
    inner class InfoListComparator: Comparator<Information> {
        override fun compare(a: Information, b: Information): Int {

            // 発行日から新しい順にソートを行う。
            var strStartDate1 = a.start_display_at
            // Strips dashes, spaces and colons, so "YYYY-MM-DD hh:mm:ss" becomes the 14-digit
            // "YYYYMMDDhhmmss", whose numeric order matches time order.
            strStartDate1 = strStartDate1.replace("-", "").replace(" ", "").replace(":", "")

            var strStartDate2 = b.start_display_at
            strStartDate2 = strStartDate2.replace("-", "").replace(" ", "").replace(":", "")

            // toLong throws if any other character remains after the stripping.
            val startA = strStartDate1.toLong()
            val startB = strStartDate2.toLong()

            // Returns 1 when a is older than b, so newer notices sort first and equal times keep
            // their relative order.
            return when {
                startA < startB -> 1
                startA == startB -> 0
                else -> -1
            }
        }
    }

}
