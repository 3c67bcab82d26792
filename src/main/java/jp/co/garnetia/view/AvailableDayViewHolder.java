/*
 * Holds the date layout, date text and background image of one day cell. They are looked up once
 * when the holder is built, so binding code can set them without calling findViewById on each
 * bind.
 */
package jp.co.garnetia.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.garnetia.R;

/**
 * One day cell of view_available_day_item.
 */
public class AvailableDayViewHolder extends RecyclerView.ViewHolder {

    public final View reservationDateLayout;
    public final TextView reservationDateText;
    public final ImageView reservationDateBg;

    public AvailableDayViewHolder(View itemView) {
        super(itemView);
        reservationDateLayout = itemView.findViewById(R.id.reservationDateLayout);
        reservationDateText = itemView.findViewById(R.id.reservationDateText);
        reservationDateBg = itemView.findViewById(R.id.reservationDateBg);
    }
}
