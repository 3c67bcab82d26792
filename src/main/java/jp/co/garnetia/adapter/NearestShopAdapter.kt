/*
 * Shows nearby shops with a name, a distance and either the nearest reservation time or a closed
 * or next-day status. mItemList may be null, and getItemCount then reports 0, so RecyclerView
 * never binds a row. mContext and mRealmHelper must be assigned before the first bind. refreshList
 * accepts null and redraws all rows. getShopItem lets callers fetch the shop for a row, with a
 * bounds check.
 */
package jp.co.garnetia.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import jp.co.garnetia.R
import jp.co.garnetia.helper.RealmHelper
import jp.co.garnetia.model.api.Shop
import jp.co.garnetia.view.NearestShopViewHolder

open class NearestShopAdapter : RecyclerView.Adapter<NearestShopViewHolder>() {
    var mItemList: List<Shop>? = null
    lateinit var mContext: Context
    lateinit var mRealmHelper: RealmHelper

    fun initAdapter(){
        mItemList = arrayListOf()
    }

    open fun refreshList( itemList: List<Shop>?){
        mItemList = itemList
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NearestShopViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.view_nearest_shop_item, parent, false)
        return NearestShopViewHolder(view)
    }

    override fun onBindViewHolder(holder: NearestShopViewHolder, position: Int) {
        val shop = if (mItemList != null) mItemList!![position] else null
        if (shop != null) {
            // When the API name is null or empty, the name stored through mRealmHelper is used
            // instead.
            val shopName = if (mItemList!![position].name == null || mItemList!![position].name.toString() == "") {
                mRealmHelper.getShopName(shop.id)
            } else {
                mItemList!![position].name.toString()
            }

            holder.tvShopName.text = shopName
            holder.tvDistance.text = shop.distance.toString()
            // The holiday icon and name colour are reset first because recycled holders keep state
            // from earlier rows. Only the branch with no time and a null reason sets them again.
            holder.ivYasumi.visibility = View.GONE
            holder.tvShopName.setTextColor(mContext.getColor(R.color.color_black))
            val nearestReservationTime = shop.nearest_reservation_time
            val outOfBusinessReason = shop.outOfBusiness_Reason
            // With no reservation time, reason 2 shows only the next-day text. Any other reason,
            // including null, shows the out-of-business and finished-today texts, and a null
            // reason also adds the holiday icon and a gray name.
            if (nearestReservationTime == null) {
                if (outOfBusinessReason != null && outOfBusinessReason == 2) {
                    holder.tvReservationTime.visibility = View.GONE
                    holder.tvFinishToday.visibility = View.GONE
                    holder.tvNextDay.visibility = View.VISIBLE
                    holder.tvNextDay.text = mContext.getString(R.string.text_reservation_null_min)
                } else {
                    holder.tvReservationTime.visibility = View.GONE
                    holder.tvNextDay.visibility = View.VISIBLE
                    holder.tvNextDay.text = mContext.getString(R.string.out_of_business_reason_min)
                    holder.tvFinishToday.visibility = View.VISIBLE
                    if (outOfBusinessReason == null) {
                        holder.ivYasumi.visibility = View.VISIBLE
                        holder.tvShopName.setTextColor(mContext.getColor(R.color.color_gray1))
                    }
                }
            } else {
                // The literal "close" shows the closed texts. Any other string is shown as the
                // reservation time exactly as given.
                if ("close" == nearestReservationTime) {
                    holder.tvReservationTime.visibility = View.GONE
                    holder.tvNextDay.visibility = View.VISIBLE
                    holder.tvNextDay.text = mContext.getString(R.string.out_of_business_reason_min)
                    holder.tvFinishToday.visibility = View.VISIBLE
                } else {
                    holder.tvReservationTime.visibility = View.VISIBLE
                    holder.tvNextDay.visibility = View.GONE
                    holder.tvFinishToday.visibility = View.GONE
                    holder.tvReservationTime.text = nearestReservationTime
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return mItemList?.size ?: 0
    }

    fun getShopItem(position: Int): Shop? {
        // Returns null for positions at or past the size. Because itemCount is 0 when the list is
        // null, the null check also guards the !!.
        return if (itemCount > position && mItemList != null) {
            mItemList!![position]
        } else null
    }
}
