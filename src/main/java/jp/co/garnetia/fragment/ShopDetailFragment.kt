/*
 * Shows one shop's detail screen: its name, phone, address, opening hours, shared items and banner
 * carousel, plus its favorite state and which reservation, delivery and takeout entries can be
 * used. Taps on these entries lead to the login, email authentication, registration, reservation,
 * web order, map and address screens. onViewCreated shows a loading dialog and sends three
 * requests at once. Banners and delivery/takeout times render on their own. The shop detail
 * request leads to the user's reservation lookup and then to the nearest-reservation-time lookup,
 * and every branch of that chain ends by hiding the dialog. The chain leaves its results in fields
 * that the click handlers read later, so a tap made before it finishes sees the reset values from
 * initializeAttributes.
 */
package jp.co.garnetia.fragment

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.google.gson.JsonObject
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.adapter.DetailBannersPagerAdapter
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.KuraGAHelper
import jp.co.garnetia.helper.NavigationHelper
import jp.co.garnetia.helper.NavigationHelper_
import jp.co.garnetia.helper.RegisterPushSdkHelper
import jp.co.garnetia.helper.RegisterPushSdkHelper_
import jp.co.garnetia.helper.ShopDialogHelper
import jp.co.garnetia.helper.ShopDialogHelper_
import jp.co.garnetia.helper.UserHelper
import jp.co.garnetia.helper.UserHelper_
import jp.co.garnetia.helper.UserType
import jp.co.garnetia.model.api.CreateResponse
import jp.co.garnetia.model.api.ReservationResponse
import jp.co.garnetia.model.api.ShopBannerResponse
import jp.co.garnetia.model.api.ShopDetailResponse
import jp.co.garnetia.model.api.ShopDialogResponse
import jp.co.garnetia.model.api.TakeoutOrderInfoResponse
import jp.co.garnetia.service.KuraApiErrorHelper
import jp.co.garnetia.service.KuraApiErrorHelper_
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.LogUtil
import jp.co.garnetia.view.LoopCircleIndicator
import jp.co.garnetia.view.LoopViewPager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Takes the shop id, the shop name and whether the screen was opened from a search tap. The flag
 * only matters when opening takeout or reservation, where it drops the shop dialog found for the
 * id. The fragment handles its own view clicks through onClick, and the alert dialogs that it
 * shows with itself as listener through onDialogClick.
 */
@Suppress("DEPRECATION")
class ShopDetailFragment(private val shopId: String?, private val shopName: String?, private val isFromSearchClick: Boolean) : Fragment(), AlertDialogFragment.OnAlertDialogClickListener, View.OnClickListener {

    companion object {
        /**
         * Created once, when the companion is first used, and shared by all instances. Read by the
         * reservation guards, the favorite handlers and setReservationInfo for the API-alive,
         * push, access-token, user-name and call-name values.
         */
        val kuraPrefs: KuraPreference = SharedPrefsProvider.getKuraPreference()

        /**
         * Tag for the prompt asking the user to re-enter their details. onDialogClick reacts to a
         * positive press only for this tag, and the today flow passes the same value as a literal.
         */
        private const val CHANGE_INFO_DIALOG_TAG = "changeInfoDialog"
    }

    /**
     * All helper fields are assigned at the end of initializeAttributes through the getInstance_
     * factories, so nothing may use them before onViewCreated has called it.
     */
    private lateinit var mApiHelper: KuraApiHelper
    private lateinit var mErrorHelper: KuraApiErrorHelper<*>
    private lateinit var mDialogHelper: DialogHelper
    private lateinit var mUserHelper: UserHelper
    private lateinit var mRegiPushHelper: RegisterPushSdkHelper
    private lateinit var mNavigationHelper: NavigationHelper
    private lateinit var mShopDialogHelper: ShopDialogHelper

    private var mCustomPagerAdapter: DetailBannersPagerAdapter? = null
    /**
     * Activity captured at view creation. It is cast to MainActivity where the code reports
     * reservation state or sets the tab to show after login.
     */
    private var mActivity: Activity? = null
    /**
     * This is the activity's support fragment manager, not the child manager. Screens opened from
     * here therefore go into the activity's sub_contents_container or over_view containers, and
     * Back pops them from the activity's stack.
     */
    private var mFragmentManager: FragmentManager? = null
    /**
     * Filled only by a successful shop detail response. While it is null, setDetailView renders
     * nothing and setReservationInfo stops after hiding the loading dialog.
     */
    private var mSelectedShop: ShopDetailResponse.Shop? = null
    /**
     * Set only when the logged-in user's reservation has a non-zero id. cancelFavoriteShop
     * compares its shop_id with this shop.
     */
    private var mReservationData: ReservationResponse.Reservation? = null

    /**
     * True once a reservation with a non-zero id is found. It is passed to the reservation input
     * screen as its hasFavorite argument and blocks removing this shop from favorites.
     */
    private var mHasReservation: Boolean = false
    /**
     * Takes the server's is_favorite value after load. The favorite requests change it only when
     * their response names this shop, and clickBtnShopFav picks add or remove from it.
     */
    private var mIsFavoriteShop: Boolean = false
    /**
     * Gate for gotoReserveShop. It stays false until setNearestInfo decides the shop takes
     * reservations, and it turns false again for out-of-business reason 2 or a body that cannot be
     * parsed.
     */
    private var mIsReservationAble: Boolean = false

    /**
     * Main-thread handler used only for the banner auto-scroll. onDestroyView clears everything
     * posted to it, so the loop stops with the view.
     */
    private val mBannerHandler = Handler(Looper.getMainLooper())

    // View
    private lateinit var mBannerViewPager: LoopViewPager
    /**
     * Every view field is bound in initializeAttributes. The response handlers switch the status
     * rows to VISIBLE or GONE, and the layout decides their state before that.
     */
    private lateinit var mBannerIndicator: LoopCircleIndicator
    private lateinit var llShopReserveStatusDisable: LinearLayout
    private lateinit var llShopReserveStatusToday: LinearLayout
    private lateinit var llShopReserveStatusNextDay: LinearLayout
    private lateinit var llShopReserveStatusDelivery: LinearLayout
    private lateinit var llShopReserveStatusTakeout: LinearLayout
    private lateinit var ivBtnShopFav: ImageView
    private lateinit var ivBtnEasyReservationTomorrow: ImageView
    private lateinit var ivCommonTimeBalloonTomorrow: ImageView
    private lateinit var ivCommonTimeBalloonToday: ImageView
    private lateinit var tvShopName: TextView
    private lateinit var tvAddressBody: TextView
    private lateinit var tvPhoneNum: TextView
    private lateinit var tvBalloonTodayTime: TextView
    private lateinit var tvBalloonNextDayTime: TextView
    private lateinit var flTimeContainerDelivery: FrameLayout
    private lateinit var ivBtnEasyReservationDelivery: ImageView
    private lateinit var tvBalloonDeliveryTime: TextView
    private lateinit var flTimeContainerTakeout: FrameLayout
    private lateinit var ivBtnEasyReservationTakeout: ImageView
    private lateinit var tvBalloonTakeoutTime: TextView
    private lateinit var tlShopOpenTextBody: TableLayout
    private lateinit var tlCommonItemListBody: TableLayout
    private lateinit var tvShopNotes: TextView
    private lateinit var ivBtnShopMap: ImageView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base result is ignored. The layout is inflated without attaching it to the
        // container, because the fragment manager attaches the returned view.
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_shop_details, container, false)
    }

    /**
     * initializeAttributes must run first because it binds the views and creates the helpers that
     * every later call uses. The three requests then run concurrently and may finish in any order.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeAttributes(view)

        // Shown here and hidden only at the end of the detail, reservation and nearest-time chain.
        // The banner and delivery/takeout requests never touch it.
        mDialogHelper.showLoadingDialog()
        getShopDetail()
        getShopBanner()
        getDeliveryAndTakeoutInformation()
        KuraGAHelper.sendGAEvent(activity, "view_open_shopDetail")
    }

    override fun onDestroyView() {
        // Removing every pending callback stops scrollBanners from rescheduling itself against a
        // destroyed view.
        mBannerHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }

    private fun initializeAttributes(view: View) {
        // mActivity keeps the nullable activity. requireActivity throws if the fragment is
        // detached, so the fragment manager lookup below never gets null.
        mActivity = activity
        val activity = requireActivity()
        mFragmentManager = activity.supportFragmentManager

        // Reset on each view creation, so a recreated view starts as not favorite, with no
        // reservation and not reservable until responses arrive.
        mIsFavoriteShop = false
        mHasReservation = false
        mIsReservationAble = false

        mBannerViewPager = view.findViewById(R.id.shop_banner_viewPager)
        mBannerIndicator = view.findViewById(R.id.shop_banner_indicator)

        // 状態ごと
        llShopReserveStatusDisable = view.findViewById(R.id.ll_shop_reserve_status_disable)
        llShopReserveStatusToday = view.findViewById(R.id.ll_shop_reserve_status_today)
        llShopReserveStatusNextDay = view.findViewById(R.id.ll_shop_reserve_status_nextday)
        llShopReserveStatusDelivery = view.findViewById(R.id.ll_shop_reserve_status_delivery)
        llShopReserveStatusTakeout = view.findViewById(R.id.ll_shop_reserve_status_takeout)
        ivBtnShopFav = view.findViewById(R.id.iv_btn_shop_fav)
        ivBtnEasyReservationTomorrow =
            view.findViewById(R.id.iv_btn_easy_reservation_tomorrow)
        ivCommonTimeBalloonTomorrow =
            view.findViewById(R.id.iv_common_time_balloon_tomorrow)
        ivCommonTimeBalloonToday = view.findViewById(R.id.iv_common_time_balloon_today)
        tvShopName = view.findViewById(R.id.tv_shop_name)
        tvAddressBody = view.findViewById(R.id.tv_address_body)
        tvPhoneNum = view.findViewById(R.id.tv_phone_num)
        tvBalloonTodayTime = view.findViewById(R.id.tv_balloon_today_time)
        tvBalloonNextDayTime = view.findViewById(R.id.tv_balloon_next_day_time)

        // デリバリー
        flTimeContainerDelivery = view.findViewById(R.id.fl_time_container_delivery)
        ivBtnEasyReservationDelivery =
            view.findViewById(R.id.iv_btn_easy_reservation_delivery)
        tvBalloonDeliveryTime = view.findViewById(R.id.tv_balloon_delivery_time)

        // テイクアウト
        flTimeContainerTakeout = view.findViewById(R.id.fl_time_container_takeout)
        ivBtnEasyReservationTakeout = view.findViewById(R.id.iv_btn_easy_reservation_takeout)
        tvBalloonTakeoutTime = view.findViewById(R.id.tv_balloon_takeout_time)

        tlShopOpenTextBody = view.findViewById(R.id.tl_shop_open_text_body)
        tlCommonItemListBody = view.findViewById(R.id.tl_common_item_list_body)
        tvShopNotes = view.findViewById(R.id.tv_shop_notes)
        ivBtnShopMap = view.findViewById(R.id.iv_btn_shop_map)

        // Only these seven views send taps to onClick. The disabled-status row and the balloons
        // get no listener here.
        llShopReserveStatusDelivery.setOnClickListener(this)
        llShopReserveStatusTakeout.setOnClickListener(this)
        ivBtnShopFav.setOnClickListener(this)
        ivBtnShopMap.setOnClickListener(this)
        llShopReserveStatusToday.setOnClickListener(this)
        llShopReserveStatusNextDay.setOnClickListener(this)
        tvAddressBody.setOnClickListener(this)

        mApiHelper = KuraApiHelper_.getInstance_(activity, this)
        mErrorHelper = KuraApiErrorHelper_.getInstance_(activity, this)
        mDialogHelper = DialogHelper_.getInstance_(activity, this)
        mUserHelper = UserHelper_.getInstance_(activity, this)
        mRegiPushHelper = RegisterPushSdkHelper_.getInstance_(activity, this)
        mNavigationHelper = NavigationHelper_.getInstance_(activity, this)
        mShopDialogHelper = ShopDialogHelper_.getInstance_(activity, this)
    }

    override fun onClick(v: View?) {
        // Dispatches by view id. A null view, or an id not listed here, is ignored.
        when (v?.id) {
            R.id.ll_shop_reserve_status_delivery -> clickBtnDelivery()
            R.id.ll_shop_reserve_status_takeout -> clickBtnTakeout()
            R.id.iv_btn_shop_fav -> clickBtnShopFav()
            R.id.iv_btn_shop_map -> clickBtnShopMap()
            R.id.ll_shop_reserve_status_today -> clickBtnReservationToday()
            R.id.ll_shop_reserve_status_nextday -> clickBtnReservationNextDay()
            R.id.tv_address_body -> clickAddress()
        }
    }

    // 店舗情報の取得
    private fun getShopDetail() {
        // Starts the load chain. A successful response, an error response and a network failure
        // all go on to getReservationShop. The screen therefore still resolves its reservation
        // state and hides the loading dialog when the shop lookup fails, with mSelectedShop left
        // null.
        val resCall = mApiHelper.getShopDetail(shopId)

        resCall.enqueue(object : Callback<ShopDetailResponse> {
            override fun onResponse(
                call: Call<ShopDetailResponse>,
                response: Response<ShopDetailResponse>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    mSelectedShop = response.body()?.shop
                } else {
                    // The error helper gets the response, the call and this callback.
                    // getReservationShop still runs right after it returns.
                    mErrorHelper.errorCheckForKotlin(response, resCall, this)
                }
                getReservationShop()
            }

            override fun onFailure(
                call: Call<ShopDetailResponse>,
                t: Throwable
            ) {
                LogUtil.i(t.toString())
                getReservationShop()
            }
        })
    }

    // この店舗の予約情報を取得
    private fun getReservationShop() {
        // Guests skip the reservation request. The activity is told there is no reservation and
        // the screen renders at once, so mHasReservation stays false.
        if (mUserHelper.userType == UserType.NOTLOGIN) {
            (mActivity as? MainActivity)?.updateWithoutReservation()
            setDetailView()
            setReservationInfo()
            return
        }

        val resCall = mApiHelper.reservationAll
        resCall.enqueue(object : Callback<ReservationResponse> {
            override fun onResponse(
                call: Call<ReservationResponse>,
                response: Response<ReservationResponse>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    val body = response.body()!!
                    val reservation = body.reservation
                    // A reservation object whose id is 0 counts as no reservation. For example, a
                    // body of {reservation: {id: 0}} leads to updateWithoutReservation.
                    if (reservation != null && reservation.id != 0) {
                        mHasReservation = true
                        mReservationData = body.reservation
                        (mActivity as? MainActivity)?.updateWithReservation(mReservationData)
                    } else {
                        (mActivity as? MainActivity)?.updateWithoutReservation()
                    }
                } else {
                    // The block tells the activity there is no reservation. The rendering calls
                    // below run whatever the helper does with the error.
                    mErrorHelper.errorCheckForKotlin(response, resCall, this) {
                        (mActivity as? MainActivity)?.updateWithoutReservation()
                    }
                }
                // Order matters here. setDetailView fills in the static shop data first, and then
                // setReservationInfo may start the nearest-time request, the last step of the
                // chain.
                setDetailView()
                setReservationInfo()
            }

            override fun onFailure(call: Call<ReservationResponse>, t: Throwable) {
                // On a network failure the activity is told there is no reservation, and the
                // screen renders with mHasReservation still false.
                LogUtil.i(t.toString())
                (mActivity as? MainActivity)?.updateWithoutReservation()
                setDetailView()
                setReservationInfo()
            }
        })
    }

    /**
     * 店舗データをViewに設定する
     */
    private fun setDetailView() {
        // Returns without touching any view when no shop was loaded, which leaves the layout's
        // defaults in place.
        val shop = mSelectedShop ?: return

        tvShopName.text = shop.name
        tvPhoneNum.text = shop.tel

        // 住所はアンダーラインを引く
        val content = shop.address
        val contentUnderline = SpannableString(content)
        // The underline covers the whole address, from 0 to its length. An empty address gives a
        // zero-length span.
        contentUnderline.setSpan(UnderlineSpan(), 0, contentUnderline.length, 0)
        tvAddressBody.text = contentUnderline

        // お気に入りかどうか
        mIsFavoriteShop = shop.is_favorite
        // The icon chosen here matches what replaceFavoriteImage picks after a favorite request.
        if (mIsFavoriteShop) {
            ivBtnShopFav.setImageResource(R.drawable.shop_faved)
        } else {
            ivBtnShopFav.setImageResource(R.drawable.shop_fav)
        }

        // 曜日ごとの営業時間のTableRow
        shop.open_texts?.let { drawOpenText(it, tlShopOpenTextBody) }

        // 店舗共通情報のTableRowを生成
        shop.common_item_list?.let { drawCommonItem(it, tlCommonItemListBody) }

        tvShopNotes.text = shop.shop_text
    }

    /**
     * Rebuilds the hours table from scratch. Removing all rows first keeps a second call from
     * duplicating them, and an empty list leaves the table empty. Each entry inflates one row that
     * shows number_text beside open_text.
     */
    private fun drawOpenText(lists: List<ShopDetailResponse.Shop.OpenTexts>, tl: TableLayout) {
        // tlを初期化
        tl.removeAllViews()

        for (model in lists) {
            // 「月」「火」などを表示するテキスト
            val v = View.inflate(mActivity, R.layout.view_open_text_item, null)
            val tvTtlWeekday = v.findViewById<TextView>(R.id.tv_ttl_weekday)
            val tvWeekdayOpenTime = v.findViewById<TextView>(R.id.tv_weekday_open_time)

            tvTtlWeekday.text = model.number_text
            tvWeekdayOpenTime.text = model.open_text

            tl.addView(v)
        }
    }

    /**
     * Follows the same rebuild pattern as drawOpenText. The inflated layout's root must be a
     * TableRow, or the cast throws ClassCastException.
     */
    private fun drawCommonItem(lists: List<ShopDetailResponse.Shop.CommonItemList>, tl: TableLayout) {
        // tlを初期化
        tl.removeAllViews()

        for (data in lists) {
            val row = View.inflate(mActivity, R.layout.view_common_item_list, null) as TableRow
            val tvItemLabel = row.findViewById<TextView>(R.id.tv_item_label)
            val tvItemValue = row.findViewById<TextView>(R.id.tv_item_value)

            tvItemLabel.text = data.common_item_label
            tvItemValue.text = data.common_item_value

            tl.addView(row)
        }
    }

    /**
     * 予約状態をViewにセット
     */
    private fun setReservationInfo() {
        // Without shop data, or when the stored API-alive flag is false, the loading dialog is
        // hidden here, because no later request will hide it.
        if (mSelectedShop == null) {
            mDialogHelper.hideLoadingDialog()
            return
        }

        // With the API marked down, the disabled status row is shown and today's balloon hidden.
        // mIsReservationAble stays false, and the reservation taps also return early on the same
        // flag.
        if (!kuraPrefs.isApiAlive) {
            mDialogHelper.hideLoadingDialog()
            llShopReserveStatusDisable.visibility = View.VISIBLE
            ivCommonTimeBalloonToday.visibility = View.GONE
        } else {
            getReservationNearestTime()
        }
    }

    /**
     * 本日の利用可能予約時間を取得
     */
    private fun getReservationNearestTime() {
        // Final request of the load chain. A success, an error response and a failure all hide the
        // loading dialog. The body is read as a raw JsonObject and interpreted by setNearestInfo.
        val resCall = mApiHelper.getReservationNearestTime(shopId)

        resCall.enqueue(object : Callback<JsonObject> {
            override fun onResponse(
                call: Call<JsonObject>,
                response: Response<JsonObject>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    // Runs before the dialog is hidden. setNearestInfo catches its own parsing
                    // exceptions, so the hide below is still reached.
                    setNearestInfo(response)
                } else {
                    mErrorHelper.errorCheckForKotlin(response, resCall, this)
                }
                mDialogHelper.hideLoadingDialog()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                mDialogHelper.hideLoadingDialog()
                LogUtil.i(t.toString())
            }
        })
    }

    /**
     * 取得した情報をViewにセット
     */
    private fun setNearestInfo(response: Response<JsonObject>) {
        // Picks the reservation panel from reserve.nearest_reservation_time and
        // reserve.outOfBusiness_Reason. A null time with a null reason shows the next-day panel
        // with the end-of-reservations text. A null time with reason 2 shows a disabled button
        // with the stop balloon and blocks reservations, while any other reason shows the tomorrow
        // balloon. A non-null time of close also shows the end text, and any other string is shown
        // as today's time.
        try {
            // Gson's get returns null for a missing member. A body without reserve, or without
            // this key, therefore throws NullPointerException here and ends in the catch with
            // reservations blocked.
            val nearestTime = response.body()!!.getAsJsonObject("reserve")
                .get("nearest_reservation_time").isJsonNull

            if (nearestTime) {
                val isJsonNull = response.body()!!.getAsJsonObject("reserve")
                    .get("outOfBusiness_Reason").isJsonNull

                if (isJsonNull) {
                    mIsReservationAble = true

                    llShopReserveStatusNextDay.visibility = View.VISIBLE
                    ivBtnEasyReservationTomorrow.setImageResource(R.drawable.shop_reserve)
                    ivCommonTimeBalloonTomorrow
                        .setImageResource(R.drawable.common_time_balloon_today)
                    tvBalloonNextDayTime.setText(R.string.text_reservation_end)
                } else {
                    val outOfBusinessReason = response.body()!!.getAsJsonObject("reserve")
                        .get("outOfBusiness_Reason").asInt

                    // For example,
                    // {"reserve":{"nearest_reservation_time":null,"outOfBusiness_Reason":2}} takes
                    // this branch and sets mIsReservationAble to false. Reason 1 or 3 falls
                    // through to the else below.
                    if (outOfBusinessReason == 2) {
                        mIsReservationAble = false

                        llShopReserveStatusNextDay.visibility = View.VISIBLE
                        ivBtnEasyReservationTomorrow
                            .setImageResource(R.drawable.shop_reserve_disabled)
                        ivCommonTimeBalloonTomorrow
                            .setImageResource(R.drawable.common_time_balloon_stop)
                        tvBalloonNextDayTime.text = ""
                    } else {
                        // 予約が空いている
                        mIsReservationAble = true

                        llShopReserveStatusNextDay.visibility = View.VISIBLE
                        ivBtnEasyReservationTomorrow.setImageResource(R.drawable.shop_reserve)
                        ivCommonTimeBalloonTomorrow
                            .setImageResource(R.drawable.common_time_balloon_tomorrow)
                        tvBalloonNextDayTime.text = ""
                    }
                }
            } else {
                // asString throws for a value that is an object or an array. The catch below turns
                // that into a blocked reservation state.
                val nearestTimeEl = response.body()!!.getAsJsonObject("reserve")
                    .get("nearest_reservation_time").asString

                // close is a fixed marker, not a time. Any other value goes to
                // getStartAndEndTimeText with the HH:mm pattern and appears on today's panel.
                if (nearestTimeEl != null && "close" == nearestTimeEl) {
                    // 予約終了
                    llShopReserveStatusNextDay.visibility = View.VISIBLE
                    ivBtnEasyReservationTomorrow.setImageResource(R.drawable.shop_reserve)
                    ivCommonTimeBalloonTomorrow
                        .setImageResource(R.drawable.common_time_balloon_today)
                    tvBalloonNextDayTime.setText(R.string.text_reservation_end)
                } else {
                    // 予約が空いている
                    llShopReserveStatusToday.visibility = View.VISIBLE
                    tvBalloonTodayTime.text = CommonUtil.getStartAndEndTimeText(nearestTimeEl, "HH:mm")
                }
                // Set for both string cases, including close, so the next-day button still leads
                // to the reservation screen.
                mIsReservationAble = true
            }
        } catch (e: Exception) {
            // A parse failure blocks reservation but does not hide anything. Panels already made
            // visible before the exception stay visible.
            e.printStackTrace()
            mIsReservationAble = false
        }
    }

    // 店舗バナー画像の取得
    private fun getShopBanner() {
        // Runs independently of the load chain. The carousel is built only when the response has
        // at least one photo, so an empty or missing list leaves the pager without an adapter and
        // starts no auto-scroll.
        val resCall = mApiHelper.getShopBanners(shopId)

        resCall.enqueue(object : Callback<ShopBannerResponse> {
            override fun onResponse(
                call: Call<ShopBannerResponse>,
                response: Response<ShopBannerResponse>
            ) {
                if (response.isSuccessful && response.body() != null) {
                    val bannerList = response.body()!!.photos
                    if (bannerList != null && bannerList.isNotEmpty()) {
                        drawShopBanner(bannerList)
                    }
                } else {
                    mErrorHelper.errorCheckForKotlin(response, resCall, this)
                }
            }

            override fun onFailure(call: Call<ShopBannerResponse>, t: Throwable) {
                LogUtil.i(t.toString())
            }
        })
    }

    /**
     * Builds a new adapter from the photo list, links the indicator to the pager and starts the
     * five-second auto-scroll.
     */
    private fun drawShopBanner(bannerList: List<ShopBannerResponse.Photo>) {
        mCustomPagerAdapter = DetailBannersPagerAdapter(
            context, bannerList
        )
        mBannerViewPager.adapter = mCustomPagerAdapter
        mBannerIndicator.setViewPager(mBannerViewPager)
        scrollBanners()
    }

    // デリバリー・テイクアウト用の時刻取得
    private fun getDeliveryAndTakeoutInformation() {
        // Fetches delivery and takeout availability, using an access key taken from string
        // resources. It never touches the loading dialog, and a failure only logs, so both rows
        // keep their layout state.
        val resCall = mApiHelper.getTakeoutOrderInformation(
            getString(R.string.takeout_server_access_key), shopId
        )

        resCall.enqueue(object : Callback<TakeoutOrderInfoResponse> {
            override fun onResponse(
                call: Call<TakeoutOrderInfoResponse>,
                response: Response<TakeoutOrderInfoResponse>
            ) {
                // getString and the view fields below need an attached fragment, so a response
                // that arrives after the fragment has left is dropped.
                if (!isAdded) return
                if (response.isSuccessful && response.body() != null) {
                    val body = response.body()!!
                    // A null deliveryFlg, or any value other than 1, leaves the delivery row as it
                    // was.
                    if (body.deliveryFlg != null && body.deliveryFlg == 1) {
                        // デリバリー出店状態 1=出店有り
                        llShopReserveStatusDelivery.visibility = View.VISIBLE

                        val toDelivery = body.toShortestDatetimeDelivery
                        // With no shortest delivery time, the row stays visible but greyed out.
                        // The time bubble is removed, the disabled icon is shown and the row is
                        // disabled, so taps on it no longer reach onClick.
                        if (toDelivery == null) {
                            flTimeContainerDelivery.visibility = View.GONE
                            ivBtnEasyReservationDelivery
                                .setImageResource(R.drawable.shop_delivery_disabled)
                            llShopReserveStatusDelivery.isEnabled = false
                        } else {
                            tvBalloonDeliveryTime.text =
                                CommonUtil.getStartAndEndTimeText(toDelivery, null)
                        }
                    }

                    // toShopStatus uses the opposite value to deliveryFlg: 0, not 1, marks takeout
                    // as available. Null or any other value leaves the row alone.
                    if (body.toShopStatus != null && body.toShopStatus == 0) { // テイクアウト出店状態 0=出店有り
                        // A shop id equal to the no_takeout_shop resource never shows the takeout
                        // row, whatever the server reports.
                        if (shopId != getString(R.string.no_takeout_shop)) {
                            llShopReserveStatusTakeout.visibility = View.VISIBLE

                            val toShortest = body.toShortestDatetime

                            // Without a shortest takeout time, the row is greyed out and disabled
                            // the same way as delivery.
                            if (toShortest == null) {
                                flTimeContainerTakeout.visibility = View.GONE
                                ivBtnEasyReservationTakeout
                                    .setImageResource(R.drawable.shop_takeout_disabled)
                                llShopReserveStatusTakeout.isEnabled = false
                            } else {
                                tvBalloonTakeoutTime.text =
                                    CommonUtil.getStartAndEndTimeText(toShortest, null)
                            }
                        }
                    }
                }
            }

            override fun onFailure(
                call: Call<TakeoutOrderInfoResponse>,
                t: Throwable
            ) {
                LogUtil.i(t.toString())
            }
        })
    }

    /**
     * Opens the delivery web page in over_view on the activity's back stack, so Back closes it.
     * The URL comes from a resource and carries no shop id. The tap is then logged to analytics.
     */
    private fun clickBtnDelivery() {
        val url = getString(R.string.delivery_webView_url)
        val ft = requireActivity().supportFragmentManager.beginTransaction()
        ft.add(R.id.over_view, WebViewTakeoutFragment.newInstance(url))
        ft.addToBackStack(null)
        ft.commit()
        KuraGAHelper.sendGAEvent(activity, "user_action_deliveryButton", "Order", "kuraApp.deliveryButton", "店舗詳細画面", null)
    }

    /**
     * Opens the takeout order web page for this shop. A shop dialog is looked up by id but dropped
     * when the screen came from a search tap. The page only learns whether a dialog exists, and
     * the dialog itself goes to buildShopDialogFragment after the transaction is committed.
     */
    private fun clickBtnTakeout() {
        var shopDialog: ShopDialogResponse.ShopDialog? =
            mShopDialogHelper.searchShopDialog(shopId)
        if (isFromSearchClick) {
            shopDialog = null
        }

        // URLの末尾に店舗IDを付ける
        val url = getString(R.string.takeout_order_url) + shopId?.toInt()

        // The URL above appends shopId?.toInt(), so leading zeros are dropped: "0042" becomes 42.
        // A non-numeric id throws NumberFormatException before this transaction starts.
        val ft = requireActivity().supportFragmentManager.beginTransaction()

        ft.add(R.id.over_view, WebViewTakeoutFragment.newInstance(url, false, shopDialog != null, false))
        ft.addToBackStack(null)
        ft.commit()

        // Called after commit, and receives null when the search-tap flag cleared the lookup.
        mShopDialogHelper.buildShopDialogFragment(shopDialog)

        KuraGAHelper.sendGAEvent(
            activity,
            "user_action_takeoutButton",
            "Order",
            "kuraApp.takeoutButton",
            "店舗詳細画面",
            null
        )
    }

    /**
     * The guards run in order. The tap does nothing while the API is marked down. Offline, it
     * shows a network error dialog tagged networkErrorDialog with no listener. Otherwise it adds
     * or removes the favorite according to mIsFavoriteShop.
     */
    private fun clickBtnShopFav() {
        // TODO: API で落ちた時用の処理をいれるならここ
        if (!kuraPrefs.isApiAlive) {
            return
        }

        if (!CommonUtil.isConnected(mActivity)) {
            mDialogHelper.buildAlertDialog(
                getString(R.string.dialogNetworkErrorTitle),
                getString(R.string.dialogNetworkErrorBody), null, null,
                getString(R.string.dialogNetworkErrorNegative)
            )
            mDialogHelper.showAlertDialog(null, "networkErrorDialog")
            return
        }

        if (mIsFavoriteShop) {
            cancelFavoriteShop()
        } else {
            createFavoriteShop()
        }
    }

    /**
     * お気に入りに追加
     */
    private fun createFavoriteShop() {
        // Guests get a login warning instead of a request.
        if (mUserHelper.userType == UserType.NOTLOGIN) {
            showLoginWarningDialog()
        } else {
            mDialogHelper.showLoadingDialog()

            // shopId must be numeric, because it is sent as an Int. Both callbacks hide the
            // loading dialog before applying any result.
            val resCall = mApiHelper.createFavoriteShop(shopId?.toInt())

            resCall.enqueue(object : Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    mDialogHelper.hideLoadingDialog()
                    if (response.isSuccessful && response.body() != null) {
                        val body = response.body()

                        try {
                            shopId?.let {
                                // The add counts only if the response returns this shop's id as
                                // favorite_shop.shop_id. For example, shopId "15" with shop_id 15
                                // succeeds. Any other id, or a missing key (caught below), leaves
                                // the icon and state unchanged with no message.
                                if (body!!.getAsJsonObject("favorite_shop")
                                        .get("shop_id").asInt == it.toInt()
                                ) {
                                    mIsFavoriteShop = true
                                    // After a match, the API cache is cleared, the icon swapped
                                    // and push registration redone with the current push setting.
                                    // A completion dialog then opens with this fragment as
                                    // listener, and onDialogClick ignores it because its tag is
                                    // null.
                                    CommonUtil.deleteApiCache(activity)
                                    replaceFavoriteImage()
                                    mRegiPushHelper.registerPushSdk(activity, kuraPrefs.isPushOn)
                                    mDialogHelper.buildAlertDialogFromId("INFO_COMPLETE_ADD_FAVORITE")
                                    mDialogHelper.showAlertDialog(this@ShopDetailFragment, null)
                                    KuraGAHelper.sendGAEvent(activity, "user_action_createMyFavoriteShop", "Reservation", "kuraApp.createMyFavoriteShop", "", shopId)
                                }
                            }
                        } catch(e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        mErrorHelper.errorCheckForKotlin(response, resCall, this)
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    LogUtil.i(t.toString())
                    mDialogHelper.hideLoadingDialog()
                }
            })
        }
    }

    /**
     * お気に入りを解除
     */
    private fun cancelFavoriteShop() {
        // Removing the favorite is refused while the user's reservation is at this shop. The check
        // compares shopId with the string form of the reservation's shop_id: "15" against 15 gives
        // "15" and blocks. mHasReservation must also be true, so a user with no reservation is
        // never blocked.
        if (mHasReservation && shopId == mReservationData?.shop_id.toString()) {
            mDialogHelper.buildAlertDialogFromId("INFO_CANNOT_RELEASE_MYSHOP")
            mDialogHelper.showAlertDialog(this, null)
            return
        }
        mDialogHelper.showLoadingDialog()

        val resCall = mApiHelper.cancelFavoriteShop(shopId?.toInt())

        resCall.enqueue(object : Callback<JsonObject> {
            override fun onResponse(
                call: Call<JsonObject>,
                response: Response<JsonObject>
            ) {
                mDialogHelper.hideLoadingDialog()
                if (response.isSuccessful && response.body() != null) {
                    val body = response.body()

                    try {
                        shopId?.let {
                            // Uses the same id check as createFavoriteShop. Only a matching
                            // shop_id switches the state to not favorite.
                            if (body!!.getAsJsonObject("favorite_shop")
                                    .get("shop_id").asInt == it.toInt()
                            ) {
                                mIsFavoriteShop = false
                                CommonUtil.deleteApiCache(activity)
                                replaceFavoriteImage()
                                mRegiPushHelper.registerPushSdk(activity, kuraPrefs.isPushOn)
                                mDialogHelper.buildAlertDialogFromId("INFO_COMPLETE_DELETE_FAVORITE")
                                mDialogHelper.showAlertDialog(this@ShopDetailFragment, null)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    mErrorHelper.errorCheckForKotlin(response, resCall, this)
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                LogUtil.i(t.toString())
                mDialogHelper.hideLoadingDialog()
            }
        })
    }

    /**
     * Keeps the favorite icon in step with mIsFavoriteShop, so call it after changing the flag.
     */
    private fun replaceFavoriteImage() {
        if (mIsFavoriteShop) {
            ivBtnShopFav.setImageResource(R.drawable.shop_faved)
        } else {
            ivBtnShopFav.setImageResource(R.drawable.shop_fav)
        }
    }

    /**
     * 地図ボタン押下でShopMapFragment生成
     */
    private fun clickBtnShopMap() {
        // Unlike the favorite and reservation taps, this checks only connectivity, not the
        // API-alive flag. The map screen is stacked in sub_contents_container, and Back returns
        // here.
        if (!CommonUtil.isConnected(mActivity)) {
            mDialogHelper.buildAlertDialog(
                getString(R.string.dialogNetworkErrorTitle),
                getString(R.string.dialogNetworkErrorBody), null, null,
                getString(R.string.dialogNetworkErrorNegative)
            )
            mDialogHelper.showAlertDialog(null, "networkErrorDialog")
            return
        }

        val ft = mFragmentManager!!.beginTransaction()
        ft.add(R.id.sub_contents_container, ShopMapFragment(shopId))
        ft.addToBackStack(null)
        ft.commit()
    }

    /**
     * 今日の予約ボタン押下時
     */
    private fun clickBtnReservationToday() {
        // TODO: API で落ちた時用の処理をいれるならここ
        if (!kuraPrefs.isApiAlive) {
            // Reservation flow for the today row. The guards run in order and each one ends the
            // flow: API marked down (silently), offline (error dialog), guest (login screen), an
            // account name accepted by isKuraIdUser (email authentication), and finally a call
            // name that has not been confirmed.
            return
        }

        val isConnected = CommonUtil.isConnected(mActivity)

        if (!isConnected) {
            mDialogHelper.buildAlertDialog(
                getString(R.string.dialogNetworkErrorTitle),
                getString(R.string.dialogNetworkErrorBody), null, null,
                getString(R.string.dialogNetworkErrorNegative)
            )
            mDialogHelper.showAlertDialog(null, "networkErrorDialog")
            return
        }

        // 未ログインならログイン画面に
        if (mUserHelper.userType == UserType.NOTLOGIN) {
            gotoLogin()
            return
        }

        // kura_idならemail認証に
        if (mUserHelper.isKuraIdUser(kuraPrefs.userName)) {
            gotoEmailAuth()
            return
        }

        // Once a name has been accepted, this stored flag skips the user info request and goes
        // straight to gotoReserveShop.
        if (!kuraPrefs.isCallNameRegistered) {
            // 名前未入力の場合、ユーザ登録をうながす
            mDialogHelper.showLoadingDialog()

            // Without an access token the user info request is skipped and the details prompt
            // opens directly.
            if (kuraPrefs.accessToken.isNotEmpty()) {
                // ユーザ情報取得APIを呼び出し、名前(name)が空なら未登録とする
                mApiHelper.userInfo.enqueue(object : Callback<CreateResponse> {
                    override fun onResponse(
                        call: Call<CreateResponse>,
                        response: Response<CreateResponse>
                    ) {
                        mDialogHelper.hideLoadingDialog()
                        // A non-successful response, once the error helper is done, asks for the
                        // user's details as a failure does.
                        if (response.isSuccessful && response.body() != null) {
                            val name = response.body()!!.me.name
                            // A name counts as registered only if it is non-null, non-empty and
                            // different from the fixed placeholder compared here. The result is
                            // stored in preferences so later taps skip this request.
                            if (name != null && name != "" && name != "会員") {
                                kuraPrefs.isCallNameRegistered = true
                                // mHasReservation is read when the response arrives, not at the
                                // time of the tap.
                                gotoReserveShop(mHasReservation)
                            } else {
                                mDialogHelper.buildAlertDialogFromId("INFO_REINPUT_USER")
                                // The literal equals CHANGE_INFO_DIALOG_TAG, so a positive press
                                // opens the registration screen through onDialogClick.
                                mDialogHelper.showAlertDialog(
                                    this@ShopDetailFragment, "changeInfoDialog"
                                )
                            }
                        } else {
                            mErrorHelper.errorCheckForKotlin(response, call, this) {
                                mDialogHelper.buildAlertDialogFromId("INFO_REINPUT_USER")
                                mDialogHelper.showAlertDialog(this@ShopDetailFragment, "changeInfoDialog")
                            }
                        }
                    }

                    override fun onFailure(call: Call<CreateResponse>, t: Throwable) {
                        LogUtil.i(t.toString())
                        mDialogHelper.hideLoadingDialog()
                        mDialogHelper.buildAlertDialogFromId("INFO_REINPUT_USER")
                        mDialogHelper.showAlertDialog(this@ShopDetailFragment, "changeInfoDialog")
                    }
                })
            } else {
                mDialogHelper.hideLoadingDialog()
                mDialogHelper.buildAlertDialogFromId("INFO_REINPUT_USER")
                mDialogHelper.showAlertDialog(this, "changeInfoDialog")
            }
        } else {
            gotoReserveShop(mHasReservation)
        }
    }

    /**
     * 空席予約フラグメント開く
     */
    private fun gotoReserveShop(hasFavorite: Boolean) {
        // Nothing opens when the fragment is detached or the manager has saved its state, since
        // committing after a state save throws IllegalStateException. Nothing opens either while
        // mIsReservationAble is false, for example before the nearest-time response or for
        // out-of-business reason 2.
        if (!isAdded || mFragmentManager!!.isStateSaved) return
        if (mIsReservationAble) {
            var shopDialog: ShopDialogResponse.ShopDialog? =
                mShopDialogHelper.searchShopDialog(shopId)
            if (isFromSearchClick) {
                shopDialog = null
            }

            // The input screen gets the shop id and name, the flag passed in as hasFavorite, and
            // whether a shop dialog exists. The dialog itself goes to buildShopDialogFragment
            // after commit, as in clickBtnTakeout.
            val ft = mFragmentManager!!.beginTransaction()
            ft.add(
                R.id.sub_contents_container,
                ReserveShopInputFragment.newInstance(
                    shopId, shopName, hasFavorite, shopDialog != null
                )
            )
            ft.addToBackStack(null)
            ft.commit()

            mShopDialogHelper.buildShopDialogFragment(shopDialog)
        }
    }

    /**
     * 予約ボタン押下時
     */
    private fun clickBtnReservationNextDay() {
        // TODO: API で落ちた時用の処理をいれるならここ
        if (!kuraPrefs.isApiAlive) {
            // Runs the same guards and name check as clickBtnReservationToday, in the same order,
            // and ignores the tap while the API is marked down.
            return
        }

        val isConnected = CommonUtil.isConnected(mActivity)

        if (!isConnected) {
            mDialogHelper.buildAlertDialog(
                getString(R.string.dialogNetworkErrorTitle),
                getString(R.string.dialogNetworkErrorBody), null, null,
                getString(R.string.dialogNetworkErrorNegative)
            )
            mDialogHelper.showAlertDialog(null, "networkErrorDialog")
            return
        }

        // 未ログインならログイン画面に
        if (mUserHelper.userType == UserType.NOTLOGIN) {
            gotoLogin()
            return
        }

        // kura_idならemail認証に
        if (mUserHelper.isKuraIdUser(kuraPrefs.userName)) {
            gotoEmailAuth()
            return
        }

        // mHasReservation is copied at tap time, before any user info request, so later changes to
        // the field do not affect this tap.
        val hasFavorite = mHasReservation
        if (!kuraPrefs.isCallNameRegistered) {
            // 名前未入力の場合、ユーザ登録をうながす
            mDialogHelper.showLoadingDialog()

            if (kuraPrefs.accessToken.isNotEmpty()) {
                // ユーザ情報取得APIを呼び出し、名前(name)が空なら未登録とする
                mApiHelper.userInfo.enqueue(object : Callback<CreateResponse> {
                    override fun onResponse(
                        call: Call<CreateResponse>,
                        response: Response<CreateResponse>
                    ) {
                        mDialogHelper.hideLoadingDialog()
                        // Same rules as the today flow.
                        if (response.isSuccessful && response.body() != null) {
                            val name = response.body()!!.me.name
                            if (name != null && name != "" && name != "会員") {
                                kuraPrefs.isCallNameRegistered = true
                                gotoReserveShop(hasFavorite)
                            } else {
                                mDialogHelper.buildAlertDialogFromId("INFO_REINPUT_USER")
                                mDialogHelper.showAlertDialog(
                                    this@ShopDetailFragment, CHANGE_INFO_DIALOG_TAG
                                )
                            }
                        } else {
                            mErrorHelper.errorCheckForKotlin(response, call, this) {
                                mDialogHelper.buildAlertDialogFromId("INFO_REINPUT_USER")
                                mDialogHelper.showAlertDialog(this@ShopDetailFragment, CHANGE_INFO_DIALOG_TAG)
                            }
                        }
                    }

                    override fun onFailure(call: Call<CreateResponse>, t: Throwable) {
                        LogUtil.i(t.toString())
                        mDialogHelper.hideLoadingDialog()
                        mDialogHelper.buildAlertDialogFromId("INFO_REINPUT_USER")
                        mDialogHelper.showAlertDialog(this@ShopDetailFragment, CHANGE_INFO_DIALOG_TAG)
                    }
                })
            } else {
                mDialogHelper.hideLoadingDialog()
                mDialogHelper.buildAlertDialogFromId("INFO_REINPUT_USER")
                mDialogHelper.showAlertDialog(this@ShopDetailFragment, CHANGE_INFO_DIALOG_TAG)
            }
        } else {
            gotoReserveShop(hasFavorite)
        }
    }

    /**
     * Shows the address dialog in over_view. It uses the text from the view, which toString strips
     * of its underline, so the dialog shows what setDetailView rendered or the layout default if
     * no shop loaded. The five labels are passed in this fixed order.
     */
    private fun clickAddress() {
        val address = tvAddressBody.text.toString()

        // CustomDialogFragment
        val ft = requireActivity().supportFragmentManager.beginTransaction()
        val dialogTitle = getString(R.string.addressDialogTitle)
        val positiveTitle = getString(R.string.addressDialogText)
        val neutralTitle = getString(R.string.addressDialogPositive)
        val callTitle = getString(R.string.addressDialogNeutral)
        val negativeTitle = getString(R.string.addressDialogNegative)
        ft.add(R.id.over_view, CustomDialogFragment(
            dialogTitle, positiveTitle, neutralTitle, callTitle, negativeTitle, address)
        )
        ft.addToBackStack(null)
        ft.commit()
    }

    /**
     * Only a positive press on the change-info prompt does anything. It sets tab 0 as the target
     * after login and stacks the registration screen in modify mode under the back stack name
     * callNameSettingComplete. Other buttons, and every other tag including null and
     * networkErrorDialog, are ignored.
     */
    override fun onDialogClick(which: Int, tag: String?) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            when (tag) {
                CHANGE_INFO_DIALOG_TAG -> {
                    (mActivity as MainActivity?)!!.setLoginSuccessTargetTab(0)
                    val ft = mFragmentManager!!.beginTransaction()
                    ft.add(R.id.sub_contents_container, RegistrationFragment.newInstance("modify"))
                    ft.addToBackStack("callNameSettingComplete")
                    ft.commit()
                }
            }
        }
    }

    /**
     * バナーを自動スクロールさせる
     */
    private fun scrollBanners() {
        // Guards against a call before the pager view has been assigned or after the view is gone.
        if (this::mBannerViewPager.isInitialized && view != null) {
            // Every 5000 ms the pager moves forward one page with smooth scrolling (page 3 goes to
            // 4), and the method schedules itself again. The loop ends only when onDestroyView
            // clears the handler or the guard above fails.
            mBannerHandler.postDelayed({
                val currentPage = mBannerViewPager.currentItem
                mBannerViewPager.setCurrentItem(currentPage + 1, true)
                scrollBanners()
            }, 5000)
        }
    }

    /**
     * ログイン画面へ遷移
     */
    private fun gotoLogin() {
        (mActivity as MainActivity?)!!.setLoginSuccessTargetTab(0)
        // The activity must be a MainActivity, or the cast above fails. The login screen slides
        // into over_view: entering and pop-entering use the slide-up animation, and exiting and
        // pop-exiting use slide-down.
        val ft = mFragmentManager!!.beginTransaction()
        ft.setCustomAnimations(
            R.anim.modal_slide_up,
            R.anim.modal_slide_down,
            R.anim.modal_slide_up,
            R.anim.modal_slide_down
        )
        ft.add(R.id.over_view, LoginFragment())
        ft.addToBackStack(null)
        ft.commit()
    }

    /**
     * メールアドレス認証画面へ
     */
    private fun gotoEmailAuth() {
        // Stacks the email authentication screen in sub_contents_container with true as its
        // argument, and Back returns to this screen.
        val ft = mFragmentManager!!.beginTransaction()
        ft.add(R.id.sub_contents_container, EmailAuthFragment.newInstance(true))
        ft.addToBackStack(null)
        ft.commit()
    }

    /**
     * お気に入り登録・解除時ログインが必要という旨のダイアログを表示
     */
    private fun showLoginWarningDialog() {
        // Login warning shown to guests by createFavoriteShop. It has this fragment as listener
        // but a null tag, so onDialogClick does nothing with it.
        mDialogHelper.buildAlertDialogFromId("ERROR_REQUIRED_LOGIN_SHOP_DETAIL")
        mDialogHelper.showAlertDialog(this, null)
    }
}
