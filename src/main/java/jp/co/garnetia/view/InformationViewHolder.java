/*
 * Holds the status image and the title, creation date and shop name texts of one notice row. They
 * are found once when the holder is built, so the adapter can fill them on each bind.
 */
package jp.co.garnetia.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.garnetia.R;

/**
 * One notice row of view_information_item.
 */
public class InformationViewHolder extends RecyclerView.ViewHolder {

    /**
     * No click listener is attached to any of these views here.
     */
    public final ImageView informationStatus;
    public final TextView informationTitle;
    public final TextView informationCreateDate;
    public final TextView informationShopName;

    public InformationViewHolder(View itemView) {
        super(itemView);
        informationStatus = itemView.findViewById(R.id.informationStatus);
        informationTitle = itemView.findViewById(R.id.informationTitle);
        informationCreateDate = itemView.findViewById(R.id.informationCreateDate);
        informationShopName = itemView.findViewById(R.id.informationShopName);
    }
}
