package jp.co.garnetia.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import jp.co.garnetia.R;

/**
 * One hour row of view_available_day_all_item with its six 10-minute slots. A tap on a slot
 * reports the row position and the slot's minutes ("0" to "50").
 */
public class AvailableDayAllViewHolder extends RecyclerView.ViewHolder {

    public interface HolderClickListener {
        void onItemClick(View view, int position, String minutes);
    }

    public final TextView reservationTimeText;
    public final ImageView reservationTime0;
    public final ImageView reservationTime10;
    public final ImageView reservationTime20;
    public final ImageView reservationTime30;
    public final ImageView reservationTime40;
    public final ImageView reservationTime50;

    private HolderClickListener mListener;

    public AvailableDayAllViewHolder(View itemView) {
        super(itemView);
        reservationTimeText = itemView.findViewById(R.id.reservationTimeText);
        reservationTime0 = slot(R.id.reservationTime0, "0");
        reservationTime10 = slot(R.id.reservationTime10, "10");
        reservationTime20 = slot(R.id.reservationTime20, "20");
        reservationTime30 = slot(R.id.reservationTime30, "30");
        reservationTime40 = slot(R.id.reservationTime40, "40");
        reservationTime50 = slot(R.id.reservationTime50, "50");
    }

    /**
     * Wired once here: the adapter sets each slot's clickable state on bind, after this.
     */
    private ImageView slot(int id, String minutes) {
        ImageView view = itemView.findViewById(id);
        view.setOnClickListener(v -> {
            int position = getBindingAdapterPosition();
            if (mListener != null && position != RecyclerView.NO_POSITION) {
                mListener.onItemClick(v, position, minutes);
            }
        });
        return view;
    }

    public void setOnItemClickListener(HolderClickListener listener) {
        mListener = listener;
    }
}
