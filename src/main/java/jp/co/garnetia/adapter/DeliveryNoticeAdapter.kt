/*
 * Shows delivery tracking entries in a RecyclerView, one row per entry, filling the date, shop
 * name and order number from the list given at construction. A tap on a row's detail icon is
 * passed to the caller's ListListener with the tapped view and that row's entry.
 */
package jp.co.garnetia.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.co.garnetia.R
import jp.co.garnetia.model.api.OrderCountResponse
import jp.co.garnetia.view.DeliveryNoticeViewHolder

class DeliveryNoticeAdapter(
    private val list: List<OrderCountResponse.WoltTrackingInfo>,
    private val listener: ListListener
) : RecyclerView.Adapter<DeliveryNoticeViewHolder>() {

    interface ListListener {
        fun onClickItem(view: View, item: OrderCountResponse.WoltTrackingInfo)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeliveryNoticeViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_delivery_notice_item, parent, false)

        return DeliveryNoticeViewHolder(view)
    }

    override fun onBindViewHolder(holder: DeliveryNoticeViewHolder, position: Int) {
        holder.tvDeliveryDate.text = list[position].deliveryDatetime
        holder.tvShopName.text = list[position].shop.name
        holder.tvOrderNumber.text = list[position].orderNo
        holder.ivDeliveryDetail.setOnClickListener {
            // Uses the position from this bind, so the listener gets the entry that was shown when
            // the row was last bound.
            listener.onClickItem(it, list[position])
        }
    }

    override fun getItemCount() = list.size
}
