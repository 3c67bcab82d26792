/*
 * Looks up every part of a favourite shop card once and attaches click listeners to eight of its
 * views. Each listener forwards the current row position and a fixed tag to the single
 * HolderClickListener. Binding code shows, hides or fills the public views. Taps reach nobody
 * until setOnItemClickListener has been called.
 */
package jp.co.garnetia.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.garnetia.R;

/**
 * One favourite shop card of view_favorite_shop_item. A tap reports the row position and a tag
 * naming the part tapped: "shop_search" (header button), "detail" (shop image or name), "map",
 * "today", "nextday", "delivery" or "takeout" (the bottom sections; a disabled section reports
 * nothing).
 */
public class FavoriteShopViewHolder extends RecyclerView.ViewHolder {

    public interface HolderClickListener {
        void onItemClick(View view, int position, String tag);
    }

    /**
     * These are public and final so binding code can reach each view directly. They stay fixed for
     * the life of the holder while RecyclerView rebinds it to other rows.
     */
    public final TextView favoriteShopName;
    public final LinearLayout bottomReserveLayout;
    public final LinearLayout bottomDisableLayout;
    public final LinearLayout bottomNextdayLayout;
    public final LinearLayout bottomTodayLayout;
    public final LinearLayout bottomDeliveryLayout;
    public final LinearLayout bottomTakeoutLayout;
    public final View favoriteHeaderButton;
    public final View favoriteDisableBalloon;
    public final View deliveryTimeContainerLayout;
    public final View takeoutTimeContainerLayout;
    public final ImageView favoriteNextdayButton;
    public final ImageView favoriteTimeBalloon;
    public final ImageView favoriteReservationDelivery;
    public final ImageView favoriteReservationTakeout;
    public final ImageView favoriteShopImage;
    public final TextView favoriteNextDayBalloon;
    public final TextView favoriteTodayBalloon;
    public final TextView favoriteDeliveryBalloon;
    public final TextView favoriteTakeoutBalloon;
    public final TableLayout favoriteOpenTextLayout;

    /**
     * This is null until set, and a tap made while it is null is dropped.
     */
    private HolderClickListener mListener;

    public FavoriteShopViewHolder(View itemView) {
        super(itemView);
        favoriteShopName = itemView.findViewById(R.id.favoriteShopName);
        bottomReserveLayout = itemView.findViewById(R.id.bottomReserveLayout);
        bottomDisableLayout = itemView.findViewById(R.id.bottomDisableLayout);
        bottomNextdayLayout = itemView.findViewById(R.id.bottomNextdayLayout);
        bottomTodayLayout = itemView.findViewById(R.id.bottomTodayLayout);
        bottomDeliveryLayout = itemView.findViewById(R.id.bottomDeliveryLayout);
        bottomTakeoutLayout = itemView.findViewById(R.id.bottomTakeoutLayout);
        favoriteHeaderButton = itemView.findViewById(R.id.favoriteHeaderButton);
        favoriteDisableBalloon = itemView.findViewById(R.id.favoriteDisableBalloon);
        deliveryTimeContainerLayout = itemView.findViewById(R.id.deliveryTimeContainerLayout);
        takeoutTimeContainerLayout = itemView.findViewById(R.id.takeoutTimeContainerLayout);
        favoriteNextdayButton = itemView.findViewById(R.id.favoriteNextdayButton);
        favoriteTimeBalloon = itemView.findViewById(R.id.favoriteTimeBalloon);
        favoriteReservationDelivery = itemView.findViewById(R.id.favoriteReservationDelivery);
        favoriteReservationTakeout = itemView.findViewById(R.id.favoriteReservationTakeout);
        favoriteShopImage = itemView.findViewById(R.id.favoriteShopImage);
        favoriteNextDayBalloon = itemView.findViewById(R.id.favoriteNextDayBalloon);
        favoriteTodayBalloon = itemView.findViewById(R.id.favoriteTodayBalloon);
        favoriteDeliveryBalloon = itemView.findViewById(R.id.favoriteDeliveryBalloon);
        favoriteTakeoutBalloon = itemView.findViewById(R.id.favoriteTakeoutBalloon);
        favoriteOpenTextLayout = itemView.findViewById(R.id.favoriteOpenTextLayout);

        // The shop image and the name share the tag "detail", so only the view argument tells
        // which of them was tapped.
        wire(favoriteHeaderButton, "shop_search");
        wire(favoriteShopImage, "detail");
        wire(favoriteShopName, "detail");
        // The map button is wired but not kept in a field, so binding code has no direct handle on
        // it.
        wire(itemView.findViewById(R.id.favoriteMapButton), "map");
        wire(bottomTodayLayout, "today");
        wire(bottomNextdayLayout, "nextday");
        wire(bottomDeliveryLayout, "delivery");
        wire(bottomTakeoutLayout, "takeout");
    }

    /**
     * Each lambda captures its tag but reads the position at tap time rather than wiring time,
     * because the same holder is rebound to other rows.
     */
    private void wire(View view, String tag) {
        view.setOnClickListener(v -> {
            // This returns NO_POSITION when the holder is no longer bound to an item, for example
            // after its item was removed. Such taps are ignored instead of being reported with a
            // stale index.
            int position = getBindingAdapterPosition();
            if (mListener != null && position != RecyclerView.NO_POSITION) {
                mListener.onItemClick(v, position, tag);
            }
        });
    }

    public void setOnItemClickListener(HolderClickListener listener) {
        mListener = listener;
    }
}
