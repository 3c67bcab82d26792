/*
 * Holds the name, distance, reservation time, finish-today and next-day texts and one image of a
 * nearby shop row. They are found once in the constructor. The holder wires no clicks, so any tap
 * handling must be set on these views by whoever binds them.
 */
package jp.co.garnetia.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.garnetia.R;

/**
 * One shop row of view_nearest_shop_item.
 */
public class NearestShopViewHolder extends RecyclerView.ViewHolder {

    /**
     * A field is null if the inflated layout lacks its id, because findViewById returns null in
     * that case.
     */
    public final TextView tvShopName;
    public final TextView tvDistance;
    public final TextView tvReservationTime;
    public final TextView tvFinishToday;
    public final TextView tvNextDay;
    public final ImageView ivYasumi;

    public NearestShopViewHolder(View itemView) {
        super(itemView);
        tvShopName = itemView.findViewById(R.id.tvShopName);
        tvDistance = itemView.findViewById(R.id.tvDistance);
        tvReservationTime = itemView.findViewById(R.id.tvReservationTime);
        tvFinishToday = itemView.findViewById(R.id.tvFinishToday);
        tvNextDay = itemView.findViewById(R.id.tvNextDay);
        ivYasumi = itemView.findViewById(R.id.ivYasumi);
    }
}
