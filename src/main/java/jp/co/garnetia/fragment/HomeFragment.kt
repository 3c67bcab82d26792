/*
 * Runs the home screen. Each visit refreshes the order-count badges, shows the configured banner
 * list and home banner from the app information, then schedules a repeating visit task on a Timer.
 * Top banners from the banner API feed an auto-advancing pager. Emergency notices come from a file
 * cache while the stored expiry holds, otherwise from the push SDK, and only the newest is shown.
 * displayTrigger is set across onViewCreated, onStart, onResume and onVisible, and decides when
 * the delivery-tracking request runs and whether its dialog opens. Preference state is shared
 * through the companion's kuraPrefs.
 */
package jp.co.garnetia.fragment

import android.annotation.SuppressLint
import android.animation.ObjectAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Timer
import jp.co.wellevex.push.WellevexInstanceIDService
import jp.co.wellevex.push.IResponseResult
import jp.co.wellevex.push.model.PushMessage
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.adapter.HomeBannersAdapter
import jp.co.garnetia.adapter.HomeGalleryPagerAdapter
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.KuraGAHelper
import jp.co.garnetia.helper.PagerTabHelper
import jp.co.garnetia.helper.PagerTabHelper_
import jp.co.garnetia.helper.RegisterPushSdkHelper
import jp.co.garnetia.helper.RegisterPushSdkHelper_
import jp.co.garnetia.helper.UserHelper
import jp.co.garnetia.helper.UserHelper_
import jp.co.garnetia.helper.UserType
import jp.co.garnetia.model.api.AppInformationResponse
import jp.co.garnetia.model.api.BannerResponse
import jp.co.garnetia.model.api.EmergencyInfoResponse
import jp.co.garnetia.model.api.OrderCountResponse
import jp.co.garnetia.service.KuraApiErrorHelper
import jp.co.garnetia.service.KuraApiErrorHelper_
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.InformationUtil
import jp.co.garnetia.util.InformationUtil_
import jp.co.garnetia.util.KuraApplication
import jp.co.garnetia.util.LogUtil
import jp.co.garnetia.util.PushInfosUtil
import jp.co.garnetia.util.RecyclerItemClickListener
import jp.co.garnetia.util.UrlUtil
import jp.co.garnetia.view.LoopCircleIndicator
import jp.co.garnetia.view.LoopViewPager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements View.OnClickListener itself, so the single onClick handles every view registered in
 * initializeAttributes.
 */
class HomeFragment : BaseFragment(), View.OnClickListener {

    /**
     * Banners currently shown by the RecyclerView. showBanners replaces it with only the published
     * entries, and the item listener reads it at click time, so positions match what the adapter
     * shows.
     */
    private var bannerList: List<AppInformationResponse.HomeBanner> = ArrayList()

    private lateinit var bannerListView: RecyclerView
    /**
     * True while the scrollBanners coroutine chain runs. It stops setTopBanner from starting a
     * second chain, and onDestroyView clears it when the view lifecycle scope ends the chain.
     */
    private var isBannerScrolling: Boolean = false
    /**
     * Kept so that a new visit or onDestroyView can cancel the previous timer.
     */
    private var onVisibleTimer: Timer? = null
    private lateinit var mBannerViewPager: LoopViewPager
    private lateinit var mBannerIndicator: LoopCircleIndicator
    private var mCustomPagerAdapter: HomeGalleryPagerAdapter? = null

    private lateinit var mErrorHelper: KuraApiErrorHelper<*>
    private lateinit var mApiHelper: KuraApiHelper
    /**
     * Top banners from the banner API. It stays null until a response carries at least one banner;
     * while it is null, setTopBanner fills it with one empty placeholder.
     */
    private var mKuraBanners: List<BannerResponse.Banner>? = null
    private var mActivity: Activity? = null
    /**
     * Set only in onVisible. setTopNotice's click handler and showDeliveryInfoDialog dereference
     * it with !!, so they rely on onVisible having run first.
     */
    private var mFragmentManager: FragmentManager? = null
    private lateinit var mBannerLayout: LinearLayout
    private lateinit var mSorryPageLayout: LinearLayout
    private lateinit var mNoticeLayout: FrameLayout
    private lateinit var mNoticeTitle: TextView
    private lateinit var mNoticeContent: TextView
    private lateinit var mPagerTabHelper: PagerTabHelper
    private lateinit var mDialogHelper: DialogHelper
    private lateinit var infoUtil: InformationUtil
    private lateinit var mUserHelper: UserHelper
    private lateinit var mBadgeTakeoutOrderNumber: TextView
    private lateinit var mBadgeDeliveryOrderNumber: TextView
    private lateinit var deliveryGif: ImageView
    private lateinit var llDelivery: LinearLayout
    private lateinit var arrowImage: ImageView
    private lateinit var homeBanner: ImageView

    private var mBannersAdapter: HomeBannersAdapter? = null

    private lateinit var takeoutServerAccessKey: String

    /**
     * Whether the delivery swipe view sits at translationX 0. It starts true and flips as soon as
     * an open or close animation starts, not when the animation ends.
     */
    private var isNoticeViewOpened = true
    /**
     * X of the last ACTION_DOWN on the delivery view, used to measure the swipe on ACTION_UP.
     */
    private var startX = 0f

    /**
     * Step flags for the visit task; onVisible resets both to 0 before scheduling it.
     */
    var statusCheckTopNotice = 0
    var statusGetTopBanner = 0

    private lateinit var mRegiPushHelper: RegisterPushSdkHelper
    /**
     * Emergency notices converted from the latest push SDK response. It holds at most one entry,
     * because the conversion loop breaks after the first match.
     */
    private val mPushEmergencyInfos: MutableList<EmergencyInfoResponse.Information> = ArrayList()
    /**
     * Notices handed to setTopNotice. checkTopNotice clears it, then it is filled either from the
     * file cache or from mPushEmergencyInfos.
     */
    private val mAddedEmergencyInfoList: MutableList<EmergencyInfoResponse.Information> = ArrayList()
    private var pushMessages: Array<PushMessage> = emptyArray()
    /**
     * Why the screen is being shown; null means no pending trigger. The delivery-tracking check
     * sets it back to null when it finishes.
     */
    private var displayTrigger: DISPLAY_TRIGGER? = null
    private lateinit var ivTicket: ImageView

    private lateinit var bnrMaintenance: ImageView
    private lateinit var ivGuide: ImageView
    private lateinit var ivInstagram: ImageView
    private lateinit var ivTw: ImageView
    private lateinit var ivMainMenu1: ImageView
    private lateinit var ivMainMenu2: ImageView
    private lateinit var ivMainMenu3: ImageView
    private lateinit var ivMainMenu4: ImageView
    private lateinit var ivMainMenu5: ImageView
    private lateinit var ivMainMenu6: ImageView
    private lateinit var ivRakutenHelp: ImageView
    private lateinit var ivCarefullySelected1: ImageView
    private lateinit var ivCarefullySelected2: ImageView
    private lateinit var ivCarefullySelected3: ImageView
    private lateinit var llDeliveryContent: LinearLayout

    /**
     * Inflates without attaching (false) because the fragment manager adds the returned view to
     * the container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //INIT
        initializeAttributes(view)

        // Must follow initializeAttributes, which assigns bannerListView.
        initBannerListView()

        // When the kabu ticket alert is shown, the touch listener and the animated image are
        // skipped and displayTrigger stays null. onStart then sets it to RETURN_FOREGROUND.
        if (needsShowKabuTicketAlert()) {
            (mActivity as MainActivity?)!!.showKabuTicketAlert()
        } else {
            setDeliveryNoticeTouchListener()
            val requestBuilder = Glide
                    .with(this)
                    .load(R.drawable.dokodemo)
            requestBuilder.into(deliveryGif)
            // onViewCreated runs before onStart, so on a fresh view APP_LAUNCH is set here and
            // onStart leaves it alone.
            if (displayTrigger == null) {
                displayTrigger = DISPLAY_TRIGGER.APP_LAUNCH
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Only fills an empty trigger, so an APP_LAUNCH set in onViewCreated is kept.
        if (displayTrigger == null) {
            displayTrigger = DISPLAY_TRIGGER.RETURN_FOREGROUND
        }
    }

    override fun onResume() {
        super.onResume()
        // A launch or a return to the foreground runs the delivery-tracking check, which clears
        // the trigger asynchronously. A footer selection only clears the trigger and makes no
        // request.
        if (displayTrigger != null) {
            if (displayTrigger === DISPLAY_TRIGGER.APP_LAUNCH
                    || displayTrigger === DISPLAY_TRIGGER.RETURN_FOREGROUND) {
                ifNecessaryDeliveryInfoDialogAndSwipeView()
            } else if (displayTrigger === DISPLAY_TRIGGER.SELECT_FOOTER) {
                displayTrigger = null
            }
        }
    }

    /**
     * 全ての変数を初期化するメソッド
     */
    @SuppressLint("InflateParams")
    private fun initializeAttributes(view: View) {
        // Every lateinit view and helper is assigned here and later methods rely on them. Several
        // asynchronous callbacks still guard with isInitialized before touching a view.
        mActivity = activity

        bannerListView = view.findViewById(R.id.banner_list_recycler_view)
        mBannerLayout = view.findViewById(R.id.ll_gallery)
        mSorryPageLayout = view.findViewById(R.id.ll_sorry_page)
        bnrMaintenance = view.findViewById(R.id.iv_bnr_maintenance)
        mBannerViewPager = view.findViewById(R.id.viewPager)
        mBannerIndicator = view.findViewById(R.id.indicator_unselected_background)
        mNoticeLayout = view.findViewById(R.id.fl_urgent)
        mNoticeTitle = view.findViewById(R.id.tv_urgent_ttl1)
        mNoticeContent = view.findViewById(R.id.tv_urgent_body1)
        mBadgeTakeoutOrderNumber = view.findViewById(R.id.badge_takeout_order_number)
        mBadgeDeliveryOrderNumber = view.findViewById(R.id.badge_delivery_order_number)
        deliveryGif = view.findViewById(R.id.iv_delivery_gif)
        llDelivery = view.findViewById(R.id.ll_delivery)
        arrowImage = view.findViewById(R.id.iv_delivery_arrow)
        homeBanner = view.findViewById(R.id.iv_home_banner)
        // Access key sent with every order-count request.
        takeoutServerAccessKey = getString(R.string.takeout_server_access_key)
        ivTicket = view.findViewById(R.id.iv_ticket)
        ivGuide = view.findViewById(R.id.iv_guide)
        ivInstagram = view.findViewById(R.id.iv_instagram)
        ivTw = view.findViewById(R.id.iv_tw)
        ivMainMenu1 = view.findViewById(R.id.iv_main_menu1)
        ivMainMenu2 = view.findViewById(R.id.iv_main_menu2)
        ivMainMenu3 = view.findViewById(R.id.iv_main_menu3)
        ivMainMenu4 = view.findViewById(R.id.iv_main_menu4)
        ivMainMenu5 = view.findViewById(R.id.iv_main_menu5)
        ivMainMenu6 = view.findViewById(R.id.iv_main_menu6)
        ivRakutenHelp = view.findViewById(R.id.iv_rakuten_help)
        ivCarefullySelected1 = view.findViewById(R.id.iv_carefully_selected1)
        ivCarefullySelected2 = view.findViewById(R.id.iv_carefully_selected2)
        ivCarefullySelected3 = view.findViewById(R.id.iv_carefully_selected3)
        llDeliveryContent = view.findViewById(R.id.ll_delivery_content)

        //各種イベント登録
        ivTicket.setOnClickListener(this)
        ivGuide.setOnClickListener(this)
        ivInstagram.setOnClickListener(this)
        ivTw.setOnClickListener(this)
        ivMainMenu1.setOnClickListener(this)
        ivMainMenu2.setOnClickListener(this)
        ivMainMenu3.setOnClickListener(this)
        ivMainMenu4.setOnClickListener(this)
        ivMainMenu5.setOnClickListener(this)
        ivMainMenu6.setOnClickListener(this)
        ivRakutenHelp.setOnClickListener(this)
        ivCarefullySelected1.setOnClickListener(this)
        ivCarefullySelected2.setOnClickListener(this)
        ivCarefullySelected3.setOnClickListener(this)
        llDeliveryContent.setOnClickListener(this)

        mApiHelper = KuraApiHelper_.getInstance_(activity, this)
        mErrorHelper = KuraApiErrorHelper_.getInstance_(activity, this)
        mPagerTabHelper = PagerTabHelper_.getInstance_(activity, this)
        mDialogHelper = DialogHelper_.getInstance_(activity, this)
        infoUtil = InformationUtil_.getInstance_(activity, this)
        mUserHelper = UserHelper_.getInstance_(activity, this)
        mRegiPushHelper = RegisterPushSdkHelper_.getInstance_(activity, this)
    }

    override fun onClick(v: View?) {
        // Dispatches by view id. v is nullable, so a null view or an unregistered id falls into
        // the empty else branch.
        when (v?.id) {
            R.id.iv_ticket -> clickShareHolderTicketList()
            R.id.iv_guide -> clickHowto()
            R.id.iv_instagram -> clickInstagram()
            R.id.iv_tw -> clickTwitter()
            R.id.iv_main_menu1 -> clickMenu1()
            R.id.iv_main_menu2 -> clickMenu2()
            R.id.iv_main_menu3 -> clickMenu3()
            R.id.iv_main_menu4 -> clickMenu4()
            R.id.iv_main_menu5 -> clickMenu5()
            R.id.iv_main_menu6 -> clickMenu6()
            R.id.iv_rakuten_help -> clickRakutenHelp()
            R.id.iv_carefully_selected1 -> clickSelected1()
            R.id.iv_carefully_selected2 -> clickSelected2()
            R.id.iv_carefully_selected3 -> clickSelected3()
            R.id.ll_delivery_content -> clickDeliveryNotice()
            else -> {
            }
        }
    }

    private fun initBannerListView() {
        // Vertical list. The adapter starts with the empty bannerList and showBanners refreshes
        // it.
        val layoutManager = LinearLayoutManager(mActivity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        bannerListView.layoutManager = layoutManager

        mBannersAdapter = HomeBannersAdapter(context, bannerList, kuraPrefs)
        bannerListView.adapter = mBannersAdapter

        bannerListView.addOnItemTouchListener(RecyclerItemClickListener(mActivity) { _, position ->
            val transitionType = bannerList[position].transitionType
            val url = bannerList[position].bannerHookUrl
            // transitionType 0 opens the system browser and 1 the in-app WebView; null or any
            // other value does nothing. Positions index the bannerList given to the adapter.
            if (transitionType != null) {
                if (transitionType == 0) {
                    openDefaultBrowser(url)
                } else if (transitionType == 1) {
                    webViewOpen(url!!)
                }
            }
        })
    }

    /**
     * Reads the app information that KuraApplication already holds, without a network call. If
     * that information, its configs or its banner list is missing, the method returns and leaves
     * both the list and the home banner view untouched.
     */
    private fun showBanners() {
        val application = mActivity!!.application as KuraApplication

        val appInformation = application.informationResponse ?: return

        if (appInformation.configs == null) return

        if (appInformation.configs!!.homeBannerList == null) return

        bannerList = appInformation.configs!!.homeBannerList

        val validBanners : MutableList<AppInformationResponse.HomeBanner> = ArrayList()
        // Keeps an entry only when isPublished is 1 and bannerUrl is non-null and non-empty.
        // Example: three entries with isPublished 1, 0 and 1, where the third has an empty URL,
        // leave one valid banner.
        val bannerSize = bannerList.size
        for (i in 0 until bannerSize) {
            val isPublished = bannerList[i].isPublished
            if (isPublished != null) {
                if (isPublished == 1 && bannerList[i].bannerUrl != null) {
                    val bannerUrl = bannerList[i].bannerUrl
                    if (bannerUrl!!.isNotEmpty()) {
                        validBanners.add(bannerList[i])
                    }
                }
            }
        }

        // Only the published banners are listed; the click listener indexes the same list.
        bannerList = validBanners
        // The !! relies on initBannerListView having created the adapter in onViewCreated.
        mBannersAdapter!!.refreshList(bannerList)

        val validBannerSize = validBanners.size
        if (validBannerSize > 0) {
            if (this::bannerListView.isInitialized) {
                bannerListView.visibility = View.VISIBLE

                // The expiry is renewed only after it has passed, so the same value stays in place
                // across visits until then.
                if (CommonUtil.isCacheExpired(kuraPrefs.homeBannerImageExpire)) {
                    kuraPrefs.homeBannerImageExpire = CommonUtil.getDateExpires()
                }
            }
        } else {
            if (this::bannerListView.isInitialized) {
                bannerListView.visibility = View.GONE
            }
        }

        // The single home banner shows only when it is present, isPublished is 1 and bannerUrl is
        // non-empty; every other case hides the view.
        val homeBanner = appInformation.configs!!.homeBanner
        if (homeBanner != null) {
            val isPublished = homeBanner.isPublished
            if (isPublished != null) {
                if (isPublished == 1) {
                    if (homeBanner.bannerUrl != null && homeBanner.bannerUrl!!.isNotEmpty()) {
                        this.homeBanner.visibility = View.VISIBLE

                        // The Glide signature is the stored homeBannerExpire value. When that
                        // value changes, Glide treats the URL as a new image instead of reusing
                        // its cached copy.
                        val requestBuilder = Glide
                                .with(this)
                                .load(homeBanner.bannerUrl)
                                .signature(ObjectKey(kuraPrefs.homeBannerExpire))
                        requestBuilder.into(this.homeBanner)

                        // A tap opens bannerHookUrl in the browser only when it is non-empty;
                        // otherwise the tap does nothing.
                        this.homeBanner.setOnClickListener{
                            if (homeBanner.bannerHookUrl != null && homeBanner.bannerHookUrl!!.isNotEmpty()) {
                                openDefaultBrowser(homeBanner.bannerHookUrl)
                            }
                        }
                    } else {
                        this.homeBanner.visibility = View.GONE
                    }
                } else {
                    this.homeBanner.visibility = View.GONE
                }
            } else {
                this.homeBanner.visibility = View.GONE
            }
        } else {
            this.homeBanner.visibility = View.GONE
        }
    }

    override fun onVisible() {
        KuraGAHelper.sendGAEvent(activity, "view_open_home")

        // Refreshes the activity and fragment manager references on each visit. Later dialog and
        // notice clicks use mFragmentManager.
        mActivity = activity
        mFragmentManager = requireActivity().supportFragmentManager
        // The withdraw flag makes the cookies clear once, then it is reset so the next visit skips
        // this step.
        if (kuraPrefs.isWithdrawFlag) {
            mUserHelper.clearCookies()
            kuraPrefs.isWithdrawFlag = false
        }
        checkTakeoutAndDeliveryOrderNumber()
        // With no pending trigger, a visit right after login or logout runs the delivery check and
        // allows its dialog. Any other visit counts as a footer selection, which onResume later
        // clears.
        if (displayTrigger == null) {
            if (kuraPrefs.isImmediatelyAfterLoginOrLogout) {
                displayTrigger = DISPLAY_TRIGGER.ON_LOGIN_OR_LOGOUT
                ifNecessaryDeliveryInfoDialogAndSwipeView()
                // The flag is cleared as soon as the request is queued, not when the response
                // arrives.
                kuraPrefs.isImmediatelyAfterLoginOrLogout = false
            } else {
                displayTrigger = DISPLAY_TRIGGER.SELECT_FOOTER
            }
        }

        showBanners()

        // Both status flags start at 0 for each visit, before the task that receives this fragment
        // is scheduled.
        statusGetTopBanner = 0
        statusCheckTopNotice = 0
        val handler = Handler(Looper.getMainLooper())
        // Each step runs once, guarded by its flag; the task cancels itself once both have started.
        val task = HomeFragmentOnVisibleTask(handler, this)
        // Cancels any earlier timer so that repeated visits don't leave several tasks ticking.
        onVisibleTimer?.cancel()
        val timer: Timer = Timer()
        onVisibleTimer = timer
        // The first run is immediate, then one every 1000 ms, until the task or onDestroyView
        // cancels the timer.
        timer.scheduleAtFixedRate(task, 0, 1000)
    }

    /**
     * Shows the loading dialog and hides it again on every path. Every path also ends in
     * setTopBanner, so the pager is built even when the request fails or the API is marked down.
     */
    fun getTopBanner() {
        //banner
        mDialogHelper.showLoadingDialog()
        // When isApiAlive is false, no request is made and setTopBanner shows the sorry page.
        if (kuraPrefs.isApiAlive) {
            val resCall: Call<BannerResponse>
            resCall = mApiHelper.kuraBanner
            resCall.enqueue(object : Callback<BannerResponse> {
                override fun onResponse(call: Call<BannerResponse>, response: Response<BannerResponse>) {
                    mDialogHelper.hideLoadingDialog()
                    if (response.isSuccessful && response.body() != null) { //正常取得
                        // An empty list keeps the previous mKuraBanners, so earlier banners or the
                        // placeholder stay on the pager.
                        if (response.body()!!.banners.size > 0) {
                            mKuraBanners = response.body()!!.banners
                        }
                    } else {
                        // Error responses go to the error helper along with the call and the
                        // callback. The pager is still rebuilt below from whatever mKuraBanners
                        // holds.
                        mErrorHelper.errorCheckForKotlin(response, resCall, this)
                    }
                    setTopBanner()
                }

                override fun onFailure(call: Call<BannerResponse>, t: Throwable) {
                    LogUtil.i(t.toString())
                    mDialogHelper.hideLoadingDialog()
                    setTopBanner()
                }
            })
        } else {
            mDialogHelper.hideLoadingDialog()
            setTopBanner()
        }
    }

    /**
     * Chooses between the file cache and the push SDK by the saved expiry, then calls
     * getTopNotice, which reads useEmergencyInfoCache to follow the same choice.
     */
    fun checkTopNotice() {
        //pushEmergencyExpireの形式から、NowDateが、■以内（キャッシュ有効期限以内）ならキャッシュを使い、そうでなければキャッシュ作り直し
        val sdfForDateAfter = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
        val nowInDateForm = Date(System.currentTimeMillis())
        var cacheExpireAtInDateForm: Date

        try {
            val pushEmergencyExpire = kuraPrefs.pushEmergencyExpire
            // Cleared before either branch, so cached and fresh notices never pile up across
            // visits.
            mAddedEmergencyInfoList.clear()
            // An empty expiry means no cache has been saved, or a fetch has cleared it, so the SDK
            // is asked.
            if (!(kuraPrefs.pushEmergencyExpire.isNotEmpty())) {
                kuraPrefs.useEmergencyInfoCache = false
                getTopNotice()
            } else{
                cacheExpireAtInDateForm = sdfForDateAfter.parse(pushEmergencyExpire)
                // compareTo <= 0 keeps using the cache up to and including the expiry instant.
                if (nowInDateForm.compareTo(cacheExpireAtInDateForm) <=0) {//キャッシュ有効な時間
                    val infoCache = PushInfosUtil.loadEmergencyListFromFile(mActivity, "emergencyList")
                    LogUtil.d("pushEmergencyInfoCache: $infoCache")
                    // Relies on the cache file existing whenever an expiry is set; getTopNotice
                    // stores an expiry only after a successful save.
                    mAddedEmergencyInfoList.addAll(infoCache!!)
                    LogUtil.d("PushSDKから取得した緊急お知らせキャッシュを使用")
                    kuraPrefs.useEmergencyInfoCache = true
                    getTopNotice()
                } else{
                    //[CACHE]期限切れcacheExpireAtのほうが小さい場合
                    kuraPrefs.useEmergencyInfoCache = false
                    getTopNotice()
                }
            }
        } catch (e: ParseException) {
            // A malformed expiry string is only logged. getTopNotice is not called, so the notice
            // view keeps its previous state on this visit.
            e.printStackTrace()
        }
    }

    /**
     * With useEmergencyInfoCache false, it fetches push messages from the SDK, converts the first
     * emergency message, caches it with a new expiry and shows it. Otherwise it shows the list
     * that checkTopNotice loaded from the cache.
     */
    private fun getTopNotice() {
        if (!kuraPrefs.useEmergencyInfoCache) {
            // Clearing the expiry first means a failed fetch or a failed save leaves no valid
            // cache, so the next visit asks the SDK again.
            kuraPrefs.pushEmergencyExpire = ""
            WellevexInstanceIDService().getPushsInfo(mActivity, object : IResponseResult {
                override fun onSuccess(pushMessages: Array<PushMessage>) {
                    mPushEmergencyInfos.clear()
                    // Only type 2 messages become notices, and the break stops at the first one.
                    // Example: messages of types 1, 2, 2 convert only the second message.
                    if (pushMessages.isNotEmpty()) {
                        this@HomeFragment.pushMessages = pushMessages
                        for (i in pushMessages.indices) {
                            if (pushMessages[i].type == 2) {
                                val emergencyInfo = EmergencyInfoResponse().Information()
                                val infoIdInString = pushMessages[i].id
                                // The SDK id is a string; toInt turns it into the notice id used
                                // later for the read mark and the detail screen.
                                emergencyInfo.id = infoIdInString.toInt()
                                emergencyInfo.shop_id = Integer.parseInt("15765")
                                emergencyInfo.title = pushMessages[i].title
                                emergencyInfo.content = pushMessages[i].body
                                val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                                // The display start falls back to createdAt when displayFrom is
                                // null. The yyyy-MM-dd HH:mm:ss form is what InfoListComparator
                                // parses.
                                emergencyInfo.start_display_at = if (pushMessages[i].displayFrom != null) {
                                    formatter.format(pushMessages[i].displayFrom)
                                } else {
                                    formatter.format(pushMessages[i].createdAt)
                                }

                                // A missing displayTo gives an empty end string.
                                if (pushMessages[i].displayTo != null) {
                                    emergencyInfo.end_display_at = formatter.format(pushMessages[i].displayTo)
                                } else {
                                    emergencyInfo.end_display_at = ""
                                }

                                if (pushMessages[i].type == 2) {
                                    emergencyInfo.emergency = 1
                                } else {
                                    emergencyInfo.emergency = 0
                                }
                                emergencyInfo.isIs_by_push_sdk = true
                                mPushEmergencyInfos.add(emergencyInfo)
                                break
                            }
                        }
                    }
                    LogUtil.d("緊急Push通知取得完了！！")

                    //section: [CACHE]保存させる
                    val saveResult: Int = PushInfosUtil.saveEmergencyListToFile(mActivity, mPushEmergencyInfos, "emergencyList")
                    // A result of 0 from saveEmergencyListToFile counts as success. Only then is a
                    // new expiry stored, built by CommonUtil.getDateExpires from the current time
                    // in the same yyyy/MM/dd pattern that checkTopNotice parses.
                    if (saveResult == 0) {
                        val formatter = SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                        val cacheExpire = CommonUtil.getDateExpires(60, formatter.format(Date(System.currentTimeMillis())))
                        kuraPrefs.pushEmergencyExpire = cacheExpire
                    }

                    // On this path checkTopNotice has already emptied the list, so it ends up
                    // holding only the fresh notices.
                    mAddedEmergencyInfoList.addAll(mPushEmergencyInfos)
                    // Sorting only applies with two or more entries. The newest start comes first,
                    // so setTopNotice's first item is the latest notice.
                    if (mAddedEmergencyInfoList.size >= 2) {
                        Collections.sort(mAddedEmergencyInfoList, InfoListComparator())
                    }
                    setTopNotice(mAddedEmergencyInfoList)
                }

                override fun onFailed(message: String) {
                    LogUtil.d("緊急Push通知取得エラー！！: $message")
                    // On failure the list is still empty from checkTopNotice, so the notice view
                    // is hidden.
                    setTopNotice(mAddedEmergencyInfoList)
                }
            })
        } else {
            if (mAddedEmergencyInfoList.size >= 2) {
                Collections.sort(mAddedEmergencyInfoList, InfoListComparator())
            }
            setTopNotice(mAddedEmergencyInfoList)
        }
    }

    /**
     * The order-count request runs only for a logged-in user whose memberId is neither -1 nor 0.
     * Otherwise both counts are set to null and the badges are hidden at once.
     */
    private fun checkTakeoutAndDeliveryOrderNumber() {
        // Any stored count other than -1 or 0 is reset to null before the new request, so a stale
        // positive count is dropped first.
        if (kuraPrefs.takeoutOrderNumber != -1 && kuraPrefs.takeoutOrderNumber != 0) kuraPrefs.takeoutOrderNumber = null
        if (kuraPrefs.deliveryOrderNumber != -1 && kuraPrefs.deliveryOrderNumber != 0) kuraPrefs.deliveryOrderNumber = null

        if (mUserHelper.userType !== UserType.NOTLOGIN && kuraPrefs.memberId != -1 && kuraPrefs.memberId != 0) {
            getTakeoutAndDeliveryOrderNumber()
        } else {
            kuraPrefs.takeoutOrderNumber = null
            kuraPrefs.deliveryOrderNumber = null
            refreshTakeoutBadge()
            refreshDeliveryBadge()
        }
    }

    /**
     * One request returns both the takeout and the delivery count. Success stores both; an error
     * response or a failure sets both to null. Every path refreshes both badges.
     */
    private fun getTakeoutAndDeliveryOrderNumber() {
        mApiHelper.getTakeoutOrderNumber(takeoutServerAccessKey, kuraPrefs.memberId).enqueue(object : Callback<OrderCountResponse> {
            override fun onResponse(call: Call<OrderCountResponse>, response: Response<OrderCountResponse>) {
                if (response.isSuccessful && response.body() != null) {
                    kuraPrefs.takeoutOrderNumber = response.body()!!.takeoutCount
                    kuraPrefs.deliveryOrderNumber = response.body()!!.deliveryCount
                    refreshTakeoutBadge()
                    refreshDeliveryBadge()
                    LogUtil.d("リクエストしたmember_id: " + response.body()!!.memberId)
                    LogUtil.d("takeout count: " + response.body()!!.takeoutCount)
                    LogUtil.d("delivery count: " + response.body()!!.deliveryCount)
                } else {
                    kuraPrefs.takeoutOrderNumber = null
                    kuraPrefs.deliveryOrderNumber = null
                    refreshTakeoutBadge()
                    refreshDeliveryBadge()
                }
            }

            override fun onFailure(call: Call<OrderCountResponse>, t: Throwable) {
                LogUtil.i(t.toString())
                kuraPrefs.takeoutOrderNumber = null
                kuraPrefs.deliveryOrderNumber = null
                refreshTakeoutBadge()
                refreshDeliveryBadge()
            }
        })
    }

    private fun refreshTakeoutBadge() {
        // Guards against running before initializeAttributes has bound the badge.
        if (!this::mBadgeTakeoutOrderNumber.isInitialized) return

        val finalOrderNumber = kuraPrefs.takeoutOrderNumber
        // -1, 0 or any negative count hides the badge, and a positive count is shown as text.
        // Example: 3 shows "3".
        if (finalOrderNumber == -1 || kuraPrefs.takeoutOrderNumber <= 0) {
            mBadgeTakeoutOrderNumber.visibility = View.GONE
        } else {
            mBadgeTakeoutOrderNumber.visibility = View.VISIBLE
            mBadgeTakeoutOrderNumber.text = kuraPrefs.takeoutOrderNumber.toString()
        }
    }

    /**
     * Shows or hides the delivery swipe view according to woltTrackingInfo, and opens the dialog
     * only for ON_LOGIN_OR_LOGOUT. Once it completes, displayTrigger is reset to null on every
     * path.
     */
    private fun ifNecessaryDeliveryInfoDialogAndSwipeView() {
        if (mUserHelper.userType === UserType.NOTLOGIN) {
            hideDeliveryInfoSwipeView()
            displayTrigger = null
            return
        }

        if (kuraPrefs.memberId != -1 && kuraPrefs.memberId != 0) {
            mApiHelper.getTakeoutOrderNumber(takeoutServerAccessKey, kuraPrefs.memberId).enqueue(object : Callback<OrderCountResponse> {
                override fun onResponse(call: Call<OrderCountResponse>, response: Response<OrderCountResponse>) {
                    // An unsuccessful response leaves the swipe view as it was, but the trigger is
                    // still cleared below.
                    if (response.isSuccessful && response.body() != null) {
                        if (response.body()!!.woltTrackingInfo != null) {
                            if (response.body()!!.woltTrackingInfo!!.size > 0) {
                                // The trigger is read when the response arrives. Only a login or
                                // logout visit opens the dialog; other triggers only show the
                                // swipe view.
                                if (displayTrigger === DISPLAY_TRIGGER.ON_LOGIN_OR_LOGOUT) {
                                    showDeliveryInfoDialog(response.body()!!.woltTrackingInfo!!)
                                }
                                showDeliveryInfoSwipeView()
                            } else {
                                hideDeliveryInfoSwipeView()
                            }
                        } else {
                            hideDeliveryInfoSwipeView()
                        }
                    }
                    displayTrigger = null
                }

                override fun onFailure(call: Call<OrderCountResponse>, t: Throwable) {
                    LogUtil.i(t.toString())
                    hideDeliveryInfoSwipeView()
                    displayTrigger = null
                }
            })
        } else {
            hideDeliveryInfoSwipeView()
            displayTrigger = null
        }
    }

    /**
     * Tap variant. It never touches displayTrigger or the swipe view, and it tells the user when
     * there is nothing to track. A network failure is only logged.
     */
    private fun ifNecessaryDeliveryInfoDialog() {
        if (mUserHelper.userType === UserType.NOTLOGIN) {
            return
        }
        if (kuraPrefs.memberId != -1 && kuraPrefs.memberId != 0) {
            mApiHelper.getTakeoutOrderNumber(takeoutServerAccessKey, kuraPrefs.memberId).enqueue(object : Callback<OrderCountResponse> {
                override fun onResponse(call: Call<OrderCountResponse>, response: Response<OrderCountResponse>) {
                    if (response.isSuccessful && response.body() != null) {
                        if (response.body()!!.woltTrackingInfo != null) {
                            if (response.body()!!.woltTrackingInfo!!.size > 0) {
                                showDeliveryInfoDialog(response.body()!!.woltTrackingInfo!!)
                            } else {
                                // An empty tracking list gives the no-order dialog, whose OK
                                // button also hides the swipe view.
                                showDeliveryOrderNothingDialog()
                            }
                        } else {
                            showDeliveryOrderNothingDialog()
                        }
                    }
                }

                override fun onFailure(call: Call<OrderCountResponse>, t: Throwable) {
                    LogUtil.i(t.toString())
                }
            })
        }
    }

    /**
     * Same rule as refreshTakeoutBadge, applied to deliveryOrderNumber.
     */
    private fun refreshDeliveryBadge() {
        if (!this::mBadgeDeliveryOrderNumber.isInitialized) return

        val finalOrderNumber = kuraPrefs.deliveryOrderNumber
        if (finalOrderNumber == -1 || kuraPrefs.deliveryOrderNumber <= 0) {
            mBadgeDeliveryOrderNumber.visibility = View.GONE
        } else {
            mBadgeDeliveryOrderNumber.visibility = View.VISIBLE
            mBadgeDeliveryOrderNumber.text = kuraPrefs.deliveryOrderNumber.toString()
        }
    }

    /**
     * トップバナー画像表示設定
     */
    private fun setTopBanner() {
        // The banner callback may finish after the fragment has detached; with no activity,
        // nothing is touched.
        if (activity == null) return
        if (kuraPrefs.isApiAlive) {
            if (this::mBannerLayout.isInitialized) {
                mBannerLayout.visibility = View.VISIBLE
            }
            if (this::mSorryPageLayout.isInitialized) {
                mSorryPageLayout.visibility = View.GONE
            }
            // A single empty Banner gives the pager one page when no API banners have arrived.
            if (mKuraBanners == null) {
                mKuraBanners = ArrayList()
                (mKuraBanners as ArrayList<BannerResponse.Banner>).add(BannerResponse().Banner())
            }
            // A new adapter is built on every call, so the pager always reflects the current
            // mKuraBanners.
            mCustomPagerAdapter = HomeGalleryPagerAdapter(activity, mKuraBanners)
            // The size check skips positions beyond the list, and an entry without transition_url
            // does nothing. The URL that opens is the one returned by UrlUtil.setGaParameter.
            mCustomPagerAdapter!!.setOnItemClickListener { _, position -> //ページがクリックされたときの処理
                //クリックページの選定
                if (mKuraBanners!!.size > position) {
                    if (mKuraBanners!![position].transition_url != null) {
                        val gaUrl = UrlUtil.setGaParameter(requireActivity().applicationContext, mKuraBanners!![position].transition_url)
                        if (mKuraBanners!![position].is_external) { //ブラウザ遷移
                            openDefaultBrowser(gaUrl)
                        } else { //webview遷移
                            webViewOpen(gaUrl!!)
                        }
                    }
                }
            }
            mBannerViewPager.adapter = mCustomPagerAdapter
            mBannerIndicator.setViewPager(mBannerViewPager)
            // Auto-scroll starts only with more than two banners, and only once. Example: 3
            // banners start it; 2 do not.
            if (mKuraBanners!!.size > 2 && !isBannerScrolling) {
                isBannerScrolling = true
                scrollBanners()
            }
        } else {
            if (this::mBannerLayout.isInitialized) {
                mBannerLayout.visibility = View.GONE
            }
            if (this::mSorryPageLayout.isInitialized) {
                mSorryPageLayout.visibility = View.VISIBLE
            }
            // With the API down and no network, the maintenance image is replaced by the bundled
            // default banner.
            if (!netWorkCheck(requireActivity().applicationContext)) {
                bnrMaintenance.setImageResource(R.drawable.home_default_banner)
            }
        }
    }

    override fun onDestroyView() {
        // Resets the scroll flag so that a recreated view can start auto-scrolling again. The old
        // coroutine ends with the view lifecycle scope. The visit timer is stopped too.
        super.onDestroyView()
        isBannerScrolling = false
        onVisibleTimer?.cancel()
    }

    /**
     * Advances the pager by one page every 5000 ms by relaunching itself in the view lifecycle
     * scope, so the chain stops when the view is destroyed.
     */
    private fun scrollBanners() {
        viewLifecycleOwner.lifecycleScope.launch {
            delay(5000)
            if (this@HomeFragment::mBannerViewPager.isInitialized) {
                val current = mBannerViewPager.currentItem
                mBannerViewPager.setCurrentItem(current + 1, true)
                isBannerScrolling = true
                scrollBanners()
            }
        }
    }

    private fun setTopNotice(infos: List<EmergencyInfoResponse.Information>?) {
        // The notice views may not be bound yet when a push SDK callback lands.
        if (!this::mNoticeLayout.isInitialized || !this::mNoticeTitle.isInitialized || !this::mNoticeContent.isInitialized) return
        if (!infos.isNullOrEmpty()) {
            // Only the first entry is shown. A tap marks it read and stacks NoticeDetailFragment
            // with the notice's id, title, start time and content.
            val information = infos[0]
            val infoId = information.id.toString()
            mNoticeTitle.text = information.title
            mNoticeContent.text = information.content
            mNoticeLayout.visibility = View.VISIBLE
            mNoticeLayout.setOnClickListener {
                infoUtil.setReadInfoId(information.id) //読了情報へ追加
                val fragmentTransaction = mFragmentManager!!.beginTransaction()
                fragmentTransaction.add(R.id.sub_contents_container, NoticeDetailFragment(infoId,
                        true, information.title, information.start_display_at, "", information.content))
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.commit()
            }
        } else {
            mNoticeLayout.visibility = View.GONE
        }
    }

    /**
     * Orders notices newest first by start_display_at. The '-', ' ' and ':' separators are
     * stripped and the digits compared as a Long, so yyyy-MM-dd HH:mm:ss becomes a 14-digit number
     * whose numeric order matches time order.
     */
    inner class InfoListComparator : Comparator<EmergencyInfoResponse.Information> {
        override fun compare(a: EmergencyInfoResponse.Information, b: EmergencyInfoResponse.Information): Int {
            val startBefore = a.start_display_at.replace("-", "").replace(" ", "").replace(":", "")
            val startAfter = b.start_display_at.replace("-", "").replace(" ", "").replace(":", "")

            val AToLong = startBefore.toLong()
            val BToLong = startAfter.toLong()

            // Returns 1 when a starts earlier than b, which puts later starts first in the sorted
            // list.
            return if (AToLong < BToLong) {
                1
            } else if (AToLong == BToLong) {
                0
            } else {
                -1
            }
        }
    }

    private fun clickShareHolderTicketList() {
        (mActivity as MainActivity?)!!.goToCouponsTab()
    }

    private fun clickHowto() {
        val fragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.sub_contents_container, HowtoFragment())
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }

    /**
     * Tries the Instagram app first by pinning its package. If no activity handles the intent,
     * ActivityNotFoundException sends the same URL to the browser. The GA event is sent either
     * way.
     */
    private fun clickInstagram() {
        val instagramUrl = getString(R.string.url_instagram)
        val instagramIntent = Intent(Intent.ACTION_VIEW, Uri.parse(instagramUrl))
        instagramIntent.action = Intent.ACTION_VIEW
        instagramIntent.setPackage("com.instagram.android")
        try {
            mActivity!!.startActivity((instagramIntent))
        } catch (anfe: ActivityNotFoundException) {
            openDefaultBrowser(instagramUrl)
        }
        KuraGAHelper.sendGAEvent(activity, "view_open_instagram")
    }

    private fun clickTwitter() {
        val twitterUrl = getString(R.string.url_twitter)
        webViewOpen(twitterUrl)
    }

    private fun clickMenu1() {
        (mActivity as MainActivity?)!!.gotoTab(1)
    }

    /**
     * Menus 2 to 4 need a logged-in user; a guest gets the login fragment instead.
     */
    private fun clickMenu2() {
        if (mUserHelper.userType !== UserType.NOTLOGIN) {
            val fragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
            fragmentTransaction.add(R.id.over_view, TakeoutBranchDialogFragment())
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
        } else {
            mPagerTabHelper.addLoginFragment()
        }
    }

    private fun clickMenu3() {
        if (mUserHelper.userType !== UserType.NOTLOGIN) {
            (mActivity as MainActivity?)!!.openSmartphoneOrderAgreementDialog(null, null)
        } else {
            mPagerTabHelper.addLoginFragment()
        }
    }

    private fun clickMenu4() {
        if (mUserHelper.userType !== UserType.NOTLOGIN) {
            val fragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
            fragmentTransaction.add(R.id.over_view, DeliveryOrderDialogFragment())
            fragmentTransaction.addToBackStack(null)
            fragmentTransaction.commit()
        } else {
            mPagerTabHelper.addLoginFragment()
        }
    }

    private fun clickMenu5() {
        val shopMenuUrl = getString(R.string.url_shop_menu)
        webViewOpen(shopMenuUrl)
    }

    private fun clickMenu6() {
        val onlineShoppingUrl = getString(R.string.online_shopping_url)
        webViewOpen(onlineShoppingUrl)
    }

    private fun clickRakutenHelp() {
        val rakutenHelp = getString(R.string.rakuten_help)
        webViewOpen(rakutenHelp)
    }

    private fun clickSelected1() {
        val url = getString(R.string.url_taste)
        webViewOpen(url)
    }

    private fun clickSelected2() {
        val url = getString(R.string.url_safe)
        webViewOpen(url)
    }

    private fun clickSelected3() {
        val url = getString(R.string.url_comfortable)
        webViewOpen(url)
    }

    private fun clickDeliveryNotice() {
        ifNecessaryDeliveryInfoDialog()
    }

    /**
     * The other overlays add to over_view, but this one replaces its current content. The back
     * stack entry lets the back button return to it.
     */
    private fun webViewOpen(url: String) {
        val fragmentTransaction = requireActivity().supportFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.over_view, WebViewFragment.newInstance(url))
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }

    /**
     * ブラウザでURLを開く
     *
     * @param urlStr openするUrl
     */
    private fun openDefaultBrowser(urlStr: String?) {
        // Opens the URL with whichever app handles ACTION_VIEW for it.
        val openURL = Intent(Intent.ACTION_VIEW, Uri.parse(urlStr))
        startActivity(openURL)
    }

    /**
     * True only when the app information holds a kabu ticket modal with isPublished 1 and
     * kuraPrefs.shouldShowKabuTicketAlert is set. Any missing piece gives false.
     */
    private fun needsShowKabuTicketAlert(): Boolean {
        val application = mActivity!!.application as KuraApplication

        val appInformation = application.informationResponse ?: return false

        if (appInformation.configs == null) return false

        if (appInformation.configs!!.kabuTicketAlertModal == null) return false

        val isPublished = appInformation.configs!!.kabuTicketAlertModal!!.isPublished
        return if (isPublished != null) {
            if (isPublished == 1) kuraPrefs.shouldShowKabuTicketAlert else false
        } else false
    }

    private fun showDeliveryInfoDialog(woltTrackingInfo: List<OrderCountResponse.WoltTrackingInfo>) {
        // Uses mFragmentManager, which is set in onVisible, so this relies on a visit having
        // happened first.
        val fragmentTransaction = mFragmentManager!!.beginTransaction()
        fragmentTransaction.add(R.id.over_view, DeliveryNoticeDialogFragment(woltTrackingInfo))
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commit()
    }

    private fun showDeliveryInfoSwipeView() {
        if (this::llDelivery.isInitialized) {
            llDelivery.visibility = View.VISIBLE
        }
    }

    private fun hideDeliveryInfoSwipeView() {
        if (this::llDelivery.isInitialized) {
            llDelivery.visibility = View.GONE
        }
    }

    private fun showDeliveryOrderNothingDialog() {
        // Not cancelable, so back and outside taps don't close it. Only the OK image does, and
        // that also hides the swipe view.
        val builder = AlertDialog.Builder(mActivity)
        builder.setCancelable(false)

        // parent view
        val parentLayout = LinearLayout(mActivity)
        parentLayout.orientation = LinearLayout.VERTICAL
        // Padding and margins here are raw pixel values.
        parentLayout.setPadding(0, 50, 0, 50)
        parentLayout.layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        parentLayout.gravity = Gravity.CENTER

        // set the message view
        val messageView = TextView(mActivity)
        messageView.layoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        messageView.setText(R.string.delivery_notice_dialog_order_number_0)
        messageView.setTextColor(mActivity!!.resources.getColor(R.color.color_black, mActivity!!.theme))
        parentLayout.addView(messageView)

        // okBtn
        val okBtnLayout = LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
        okBtnLayout.setMargins(0, 50, 0, 0)
        val okBtn = ImageView(mActivity)
        okBtn.setImageResource(R.drawable.btn_close_upload)
        okBtn.layoutParams = okBtnLayout
        parentLayout.addView(okBtn)

        // alertdialog builder
        val alertDialog = builder.setView(parentLayout).create()

        // dialog show
        alertDialog.show()
        okBtn.setOnClickListener {
            alertDialog.dismiss()
            hideDeliveryInfoSwipeView()
        }
    }

    /**
     * Swipe handling on the delivery view. A rightward swipe longer than ADJUST closes it, a
     * leftward one opens it, and anything shorter toggles it. Example: down at x 50 and up at x
     * 180 gives 130 > 100, so the view closes.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setDeliveryNoticeTouchListener() {
        if (!this::llDelivery.isInitialized) return
        llDelivery.setOnTouchListener { v: View, motionEvent: MotionEvent ->
            when (motionEvent.action) {
                MotionEvent.ACTION_DOWN -> {
                    Log.d("motionEvent", "--ACTION_DOWN")
                    startX = motionEvent.x
                }
                MotionEvent.ACTION_UP -> {
                    Log.v("motionEvent", "--ACTION_UP")
                    val dist = motionEvent.x - startX
                    if (dist > ADJUST) {
                        // Slides right by the view width minus the arrow width, which leaves the
                        // arrow on screen to swipe back.
                        closeNoticeView((v.width - arrowImage.width).toFloat())
                    } else if (dist < -ADJUST) {
                        openNoticeView()
                    } else {
                        if (isNoticeViewOpened) {
                            closeNoticeView((v.width - arrowImage.width).toFloat())
                        } else {
                            openNoticeView()
                        }
                    }
                }
            }
            // Returning true consumes every touch on this view.
            true
        }
    }

    private fun openNoticeView() {
        // Both animations run for 500 ms. The flag flips when the animation starts, so a tap
        // during an animation toggles from the new state.
        val objectAnimator = ObjectAnimator.ofFloat(llDelivery, "translationX", 0.0f)
        objectAnimator.duration = 500
        objectAnimator.start()
        isNoticeViewOpened = true
    }

    private fun closeNoticeView(width: Float) {
        val objectAnimator = ObjectAnimator.ofFloat(llDelivery, "translationX", width)
        objectAnimator.duration = 500
        objectAnimator.start()
        isNoticeViewOpened = false
    }

    /**
     * Why the home screen became visible. onViewCreated, onStart, onResume and onVisible each set
     * or clear these values.
     */
    private enum class DISPLAY_TRIGGER {
        APP_LAUNCH, RETURN_FOREGROUND, ON_LOGIN_OR_LOGOUT, SELECT_FOOTER
    }

    companion object {

        /**
         * Shared by all instances, so every HomeFragment reads and writes the same preference
         * object.
         */
        val kuraPrefs: KuraPreference = SharedPrefsProvider.getKuraPreference()

        /**
         * Minimum horizontal travel, in MotionEvent x units, for a swipe to count as directional.
         */
        const val ADJUST = 100f

        //ネットワーク接続状態を確認するメソッド(ネットワークに接続されている場合は:true 接続されていない場合は:false)
        fun netWorkCheck(context: Context): Boolean {
            // ネットワークの接続状態を取得
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // An active network that has capabilities counts as connected. With no active network,
            // activeNetwork is null, getNetworkCapabilities returns null, and the result is false.
            return connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) != null
        }
    }
}
