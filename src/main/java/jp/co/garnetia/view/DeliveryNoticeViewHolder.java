/*
 * Holds the delivery date, shop name and order number texts and the detail image of one tracking
 * row. They are found once in the constructor for binding code to fill; this holder sets no click
 * listener of its own.
 */
package jp.co.garnetia.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.garnetia.R;

/**
 * One delivery tracking row of view_delivery_notice_item.
 */
public class DeliveryNoticeViewHolder extends RecyclerView.ViewHolder {

    public final TextView tvDeliveryDate;
    public final TextView tvShopName;
    public final TextView tvOrderNumber;
    public final ImageView ivDeliveryDetail;

    public DeliveryNoticeViewHolder(View itemView) {
        super(itemView);
        tvDeliveryDate = itemView.findViewById(R.id.tvDeliveryDate);
        tvShopName = itemView.findViewById(R.id.tvShopName);
        tvOrderNumber = itemView.findViewById(R.id.tvOrderNumber);
        ivDeliveryDetail = itemView.findViewById(R.id.ivDeliveryDetail);
    }
}
