/*
 * Displays a list of favorite shops in a RecyclerView and fills each row through asynchronous
 * network requests. Binding a row first hides every optional bottom section and then starts up to
 * three requests: nearest reservation time, delivery and takeout status, and a banner photo. Each
 * callback then updates the same view holder. Per-position boolean arrays, sized by refreshList,
 * record whether each shop can be reserved, and isReservationAble reads them back. Clicks on a row
 * are forwarded to the listener registered with setOnItemClickListener.
 */
package jp.co.garnetia.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.squareup.picasso.Picasso

import jp.co.garnetia.R
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.helper.RealmHelper
import jp.co.garnetia.helper.RealmHelper_
import jp.co.garnetia.model.api.FavoriteShopResponse
import jp.co.garnetia.model.api.OpenTexts
import jp.co.garnetia.model.api.ReservationResponse
import jp.co.garnetia.model.api.ShopBannerResponse
import jp.co.garnetia.model.api.TakeoutOrderInfoResponse
import jp.co.garnetia.service.KuraApiErrorHelper
import jp.co.garnetia.service.KuraApiErrorHelper_
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.util.CommonUtil
import jp.co.garnetia.util.LogUtil
import jp.co.garnetia.view.FavoriteShopViewHolder

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The context inflates the opening-hours rows, resolves string resources and obtains the helper
 * instances.
 */
class FavoriteShopAdapter(private val mContext: Context) : RecyclerView.Adapter<FavoriteShopViewHolder>() {

    /**
     * The three helpers are assigned in onCreateViewHolder, so they are ready before the first
     * bind. Calling a request method before any holder exists throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mApiHelper: KuraApiHelper
    private lateinit var mErrorHelper: KuraApiErrorHelper<*>
    private lateinit var mRealmHelper: RealmHelper
    private var mReservationInfo: ReservationResponse.Reservation? = null
    /**
     * Starts as an empty list, so getItemCount is 0 until refreshList runs. refreshList may set it
     * to null.
     */
    private var mItemList: List<FavoriteShopResponse.Items>? = ArrayList()

    /**
     * Indexed by adapter position, written by setNearestInfo and read by isReservationAble. It
     * stays null until refreshList receives a non-null list, and every entry is false until its
     * response arrives.
     */
    private var mIsReservationAble: BooleanArray? = null
    private var mIsMemberReservationAble: BooleanArray? = null
    private var mIsExternalReservationAble: BooleanArray? = null

    private var mAdapterClickListener: AdapterClickListener? = null

    companion object {
        /**
         * Shared by all adapter instances. It is read on every bind, so a change in API
         * availability applies to rows bound afterwards.
         */
        val kuraPrefs: KuraPreference = SharedPrefsProvider.kuraPreference
    }

    /**
     * CellItemClickListener
     */
    interface AdapterClickListener {
        /**
         * Receives the clicked view, its position and the tag string supplied by the view holder's
         * click callback.
         */
        fun onItemClick(view: View, position: Int, tag: String)
    }

    /**
     * Refresh list
     *
     * @param items
     * @param rsvInfo
     */
    fun refreshList(items: List<FavoriteShopResponse.Items>?, rsvInfo: ReservationResponse.Reservation?) {
        // Each call allocates new arrays, so earlier reservability results are discarded. For
        // example, 3 items give three arrays of 3 false values. notifyDataSetChanged then rebinds
        // every row, which sends fresh requests.
        mItemList = items
        mReservationInfo = rsvInfo
        mIsReservationAble = items?.size?.let { BooleanArray(it) }
        mIsMemberReservationAble = mItemList?.size?.let { BooleanArray(it) }
        mIsExternalReservationAble = mItemList?.size?.let { BooleanArray(it) }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FavoriteShopViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_favorite_shop_item, parent, false)
        // The helpers are reassigned on each holder creation rather than once per adapter.
        mApiHelper = KuraApiHelper_.getInstance_(mContext)
        mErrorHelper = KuraApiErrorHelper_.getInstance_(mContext)
        mRealmHelper = RealmHelper_.getInstance_(mContext)
        return FavoriteShopViewHolder(view)
    }

    override fun onBindViewHolder(holder: FavoriteShopViewHolder, position: Int) {
        // A null list binds nothing. When the name is null or empty, the name comes from the local
        // lookup using the id parsed with toInt, which throws on a non-numeric id.
        mItemList?.get(position)?.let {
            holder.favoriteShopName.text =
                    if (!it.name.isNullOrEmpty()) it.name
                    else mRealmHelper.getShopName(it.id.toInt())

            // reset bottom view
            holder.bottomReserveLayout.visibility = View.GONE
            // Holders are recycled, and the callbacks only ever make sections visible. Without
            // this reset, a reused row would keep the previous shop's sections.
            holder.bottomDisableLayout.visibility = View.GONE
            holder.bottomNextdayLayout.visibility = View.GONE
            holder.bottomTodayLayout.visibility = View.GONE
            holder.favoriteHeaderButton.visibility = View.GONE
            holder.bottomDeliveryLayout.visibility = View.GONE
            holder.bottomTakeoutLayout.visibility = View.GONE
            // Only the first row shows the header button.
            if(mItemList != null && position == 0){
                holder.favoriteHeaderButton.visibility = View.VISIBLE
            }

            when {
                // When the API is marked down, the row shows the disabled layout and no
                // nearest-time request is sent. The delivery, takeout and banner requests below
                // still run. Every other branch sends the same nearest-time request.
                !kuraPrefs.isApiAlive -> {
                    holder.bottomDisableLayout.visibility = View.VISIBLE
                    holder.favoriteDisableBalloon.visibility = View.GONE
                }
                hasReservation() && mReservationInfo!!.shop_id == it.id.toInt() -> {
                    getReservationNearestTime(holder, position)
                }
                hasReservation() -> {
                    getReservationNearestTime(holder, position)
                }
                else -> {
                    getReservationNearestTime(holder, position)
                }
            }
            // These two requests run whichever branch was taken.
            getDeliveryAndTakeoutInformation(holder, it.id, position)
            getShopBanner(it.id, holder.favoriteShopImage)
            drawOpenText(it.opnTextItem,holder.favoriteOpenTextLayout)

            // The adapter's listener field is read at click time, so a listener set after binding
            // still receives the click.
            holder.setOnItemClickListener { view, clickPosition, tag ->
                mAdapterClickListener?.onItemClick(view, clickPosition, tag)
            }
        }
    }

    /**
     * Clears the table and inflates one row per entry, showing numberText beside openText. An
     * empty list leaves the table empty.
     */
    fun drawOpenText(lists: List<OpenTexts>, tl: TableLayout) {
        tl.removeAllViewsInLayout()
        tl.removeAllViews()
        for (item: OpenTexts in lists) {
            val shopView = LayoutInflater.from(mContext).inflate(R.layout.view_open_text_item, null)
            val shopDetail = shopView as TableRow
            val weekday = shopDetail.findViewById(R.id.tv_ttl_weekday) as TextView
            val openTime = shopDetail.findViewById(R.id.tv_weekday_open_time) as TextView
            weekday.text = item.numberText
            openTime.text = item.openText
            tl.addView(shopDetail)
        }
    }

    /**
     * Delivery and takeout sections appear only once this response arrives. On failure, or when
     * the row now shows another position, they stay hidden from the bind-time reset.
     */
    private fun getDeliveryAndTakeoutInformation(holder: FavoriteShopViewHolder, shopId: String, position: Int) {
        mApiHelper.getTakeoutOrderInformation(mContext.getString(R.string.takeout_server_access_key), shopId)
                .enqueue(object : Callback<TakeoutOrderInfoResponse> {
                    override fun onResponse(call: Call<TakeoutOrderInfoResponse>, response: Response<TakeoutOrderInfoResponse>) {
                        // adapterPosition differs from the requested position once the holder has
                        // been rebound or detached, which is -1 in that case. This drops a late
                        // response for a shop the row no longer shows.
                        if (response.isSuccessful && response.body() != null && holder.adapterPosition == position) {
                            // Get target information. Deliver/Takeout
                            val takeoutServerResponse = response.body()!!
                            val deliveryFlg = takeoutServerResponse.deliveryFlg
                            // Delivery is shown only when the flag is 1. A missing shortest time
                            // keeps the section visible but disabled and hides its time box; a
                            // given one enables it again, as the row may have shown another shop.
                            if(deliveryFlg != null && deliveryFlg.toInt() == 1){
                                holder.bottomDeliveryLayout.visibility = View.VISIBLE
                                val deliveryShortestTime = takeoutServerResponse.toShortestDatetimeDelivery
                                if(deliveryShortestTime == null){
                                    holder.favoriteReservationDelivery.setImageResource(R.drawable.fav_delivery_disabled)
                                    holder.bottomDeliveryLayout.isEnabled = false
                                    holder.deliveryTimeContainerLayout.visibility = View.GONE
                                }else {
                                    holder.favoriteReservationDelivery.setImageResource(R.drawable.fav_delivery)
                                    holder.bottomDeliveryLayout.isEnabled = true
                                    holder.deliveryTimeContainerLayout.visibility = View.VISIBLE
                                    holder.favoriteDeliveryBalloon.text = CommonUtil.getStartAndEndTimeText(deliveryShortestTime,null)
                                }
                            }
                            val takeoutStatus = takeoutServerResponse.toShopStatus
                            // Takeout is shown only when the shop status is 0 and the shop id
                            // differs from the no_takeout_shop string resource. The disabled and
                            // enabled handling then mirrors delivery.
                            if (takeoutStatus != null && takeoutStatus.toInt() == 0 && shopId != mContext.getString(R.string.no_takeout_shop) ) {
                                holder.bottomTakeoutLayout.visibility = View.VISIBLE
                                val takeoutShortestTime = takeoutServerResponse.toShortestDatetime
                                if(takeoutShortestTime == null){
                                    holder.favoriteReservationTakeout.setImageResource(R.drawable.fav_takeout_disabled)
                                    holder.bottomTakeoutLayout.isEnabled = false
                                    holder.takeoutTimeContainerLayout.visibility = View.GONE
                                }else {
                                    holder.favoriteReservationTakeout.setImageResource(R.drawable.fav_takeout)
                                    holder.bottomTakeoutLayout.isEnabled = true
                                    holder.takeoutTimeContainerLayout.visibility = View.VISIBLE
                                    holder.favoriteTakeoutBalloon.text = CommonUtil.getStartAndEndTimeText(takeoutShortestTime,null)
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<TakeoutOrderInfoResponse>, t: Throwable) {
                        // A failed request is only logged, and the row keeps its sections hidden.
                        LogUtil.i(t.toString())
                    }
                } )
    }

    private fun getShopBanner(shopId: String, iv: ImageView) {
        // Cancelling the pending load and clearing the image keeps a recycled row from showing the
        // previous shop's banner while the new request is in flight.
        Picasso.get().cancelRequest(iv)
        iv.setImageDrawable(null)
        val resCall = mApiHelper.getShopBanners(shopId)
        resCall.enqueue(object : Callback<ShopBannerResponse> {
            override fun onResponse(call: Call<ShopBannerResponse>, response: Response<ShopBannerResponse>) {
                if (response.isSuccessful && response.body() != null) {
                    // Show the first banner photo
                    val photoList: List<ShopBannerResponse.Photo> = response.body()!!.photos ?: return
                    if (photoList.isNotEmpty()) {
                        drawShopBanner(iv, photoList[0].url)
                    }
                } else {
                    // Unsuccessful responses go to the error helper together with the call and
                    // this callback.
                    mErrorHelper.errorCheckForKotlin(response, resCall, this)
                }
            }

            override fun onFailure(call: Call<ShopBannerResponse>, t: Throwable) {
                LogUtil.i(t.toString())
            }
        })
    }

    fun drawShopBanner(iv: ImageView, url: String) {
        // Picasso loads asynchronously into the view. The cancelRequest in getShopBanner targets
        // this load.
        Picasso.get().load(url).into(iv)
    }

    /**
     * Nearest reservation info
     *
     * @param holder
     * @param position
     */
    private fun getReservationNearestTime(holder: FavoriteShopViewHolder, position: Int) {
        // getItem throws if the position is outside the current list. A null item passes a null id
        // to the request.
        val shop = getItem(position)
        val resCall = mApiHelper.getReservationNearestTime(shop?.id)
        resCall.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful && response.body() != null) {
                    // The stale-row check applies only to successful responses. Error responses
                    // reach the error helper even if the row was recycled.
                    if (holder.adapterPosition == position) {
                        setNearestInfo(response, holder, position)
                    }
                } else {
                    mErrorHelper.errorCheckForKotlin(response, resCall, this)
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                LogUtil.i(t.toString())
            }
        })
    }

    /**
     * Reads the "reserve" object and chooses one of four displays. Example: a null
     * nearest_reservation_time with outOfBusiness_Reason 2 gives the stop balloon and a disabled
     * button, and the position is marked not reservable. Example: a nearest time of "10:30" shows
     * the today layout with the text formatted by CommonUtil using the HH:mm pattern.
     */
    fun setNearestInfo(response: Response<JsonObject>, holder: FavoriteShopViewHolder, position: Int) {
        try {
            if (response.body() != null) {
                // Get target information. Today/Reserve
                val reservation: JsonObject? = response.body()
                // Gson's get returns null for an absent key. A missing "reserve" object or time
                // key therefore throws here and falls through to the catch.
                if (reservation!!.getAsJsonObject("reserve").get("nearest_reservation_time").isJsonNull) {
                    if (reservation.getAsJsonObject("reserve").get("outOfBusiness_Reason").isJsonNull) {
                        // No nearest time and no reason: reservation for today has ended
                        mIsReservationAble?.set(position, true)
                        holder.bottomNextdayLayout.visibility = View.VISIBLE
                        holder.favoriteNextdayButton.setImageResource(R.drawable.fav_reserve)
                        holder.favoriteTimeBalloon.setImageResource(R.drawable.common_time_balloon_today)
                        holder.favoriteNextDayBalloon.setText(R.string.text_reservation_end)
                    } else if ((reservation.getAsJsonObject("reserve").get("outOfBusiness_Reason").asInt) == 2) {
                        // Reason 2: disable reservation to this shop
                        mIsReservationAble?.set(position, false)
                        holder.bottomNextdayLayout.visibility = View.VISIBLE
                        holder.favoriteNextdayButton.setImageResource(R.drawable.fav_reserve_disabled)
                        holder.favoriteTimeBalloon.setImageResource(R.drawable.common_time_balloon_stop)
                        holder.favoriteNextDayBalloon.text = ""
                    } else {
                        // Other reasons: enable reservation for tomorrow
                        mIsReservationAble?.set(position, true)
                        holder.bottomNextdayLayout.visibility = View.VISIBLE
                        holder.favoriteNextdayButton.setImageResource(R.drawable.fav_reserve)
                        holder.favoriteTimeBalloon.setImageResource(R.drawable.common_time_balloon_tomorrow)
                        holder.favoriteNextDayBalloon.text = ""
                    }
                } else {
                    val reservationTime = reservation.getAsJsonObject("reserve").get("nearest_reservation_time").asString
                    when {
                        // The literal "close" shows the same reservation-ended display as a null
                        // time with no reason.
                        reservationTime?.let { "close" == it } == true -> {
                            holder.bottomNextdayLayout.visibility = View.VISIBLE
                            holder.favoriteNextdayButton.setImageResource(R.drawable.fav_reserve)
                            holder.favoriteTimeBalloon.setImageResource(R.drawable.common_time_balloon_today)
                            holder.favoriteNextDayBalloon.setText(R.string.text_reservation_end)
                        }
                        else -> {
                            holder.bottomTodayLayout.visibility = View.VISIBLE
                            holder.favoriteTodayBalloon.text = CommonUtil.getStartAndEndTimeText(reservationTime,"HH:mm")
                        }
                    }
                    // Both the "close" case and a real time mark the position reservable.
                    mIsReservationAble?.set(position, true)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // The bounds check keeps the handler itself from throwing when the list shrank after
            // the request was sent. The failed position is marked not reservable.
            mIsReservationAble?.let { if (position < it.size) it[position] = false }
        }
    }

    override fun getItemCount(): Int {
        // A null list counts as zero rows.
        return mItemList?.size ?: 0
    }

    private fun getItem(position: Int): FavoriteShopResponse.Items? {
        // An index outside the list throws rather than returning null.
        return mItemList?.get(position)
    }

    fun hasReservation(): Boolean {
        // Checks only that reservation data is present, not which shop it belongs to.
        return mReservationInfo != null
    }

    fun isReservationAble(position: Int): Boolean {
        // Returns false when the arrays are null, and also before the position's response arrives.
        // An index beyond the array throws.
        return mIsReservationAble?.get(position) ?: false

    }

    fun setOnItemClickListener(adapterClickListener: AdapterClickListener?) {
        // Passing null removes the listener, so later clicks are ignored.
        this.mAdapterClickListener = adapterClickListener
    }

    fun clearItemList() {
        // Sends no change notification and leaves the reservation data and arrays at their
        // previous size.
        this.mItemList = ArrayList()
    }

}
