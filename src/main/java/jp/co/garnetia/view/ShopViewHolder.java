/*
 * Holds the name and prefecture texts of one search result row, found once when the holder is
 * built. It wires no clicks.
 */
package jp.co.garnetia.view;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.garnetia.R;

/**
 * One shop name search result of view_search_result_item.
 */
public class ShopViewHolder extends RecyclerView.ViewHolder {

    public final TextView tvName;
    public final TextView tvPrefecture;

    public ShopViewHolder(View itemView) {
        super(itemView);
        tvName = itemView.findViewById(R.id.tvName);
        tvPrefecture = itemView.findViewById(R.id.tvPrefecture);
    }
}
