/*
 * Builds each row of a reservation history list from the given layout resource. A row shows the
 * shop name, date, time, registration number, party size and a status stamp. Items with a negative
 * id become spacer rows: a transparent cell with 120 dp of bottom padding and no post area or
 * stamp. When an item has no name, the shop name is looked up through RealmHelper by shop id.
 */
package jp.co.garnetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.RealmHelper;
import jp.co.garnetia.helper.RealmHelper_;
import jp.co.garnetia.model.api.ReservationHistoryResponse;

public class HistoryListAdapter extends ArrayAdapter<ReservationHistoryResponse.Reservation> {
    private Context mContext;
    private int mResource;
    private List<ReservationHistoryResponse.Reservation> mItems;
    private LayoutInflater mInflater;
    private RealmHelper mRealmHelper;

    public HistoryListAdapter(Context context, int resource, List<ReservationHistoryResponse.Reservation> items, Object rootFragment) {
        super(context, resource, items);
        this.mContext = context;
        this.mResource = resource;
        this.mItems = items;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One RealmHelper per adapter, used only for the shop-name fallback below.
        this.mRealmHelper = RealmHelper_.getInstance_(context, rootFragment);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // id = -1の場合は隙間を空けるためのセル
        if (mItems.get(position).getId() < 0) {
            // 上のセルが切れ落ちて下のセルが見えるのを防ぐため半透明のセルを表示

            View rowView = mInflater.inflate(mResource, null);
            LinearLayout linearLayout = rowView.findViewById(R.id.ll_history_cell);
            linearLayout.setBackgroundResource(R.drawable.history_cell_bg_transparent);
            // Multiplying by density turns 120 dp into pixels, e.g. 360 px on a screen with
            // density 3.0; the cast drops any fraction.
            linearLayout.setPadding(0, 0, 0, (int)(mContext.getResources().getDisplayMetrics().density * 120));
            LinearLayout historyPostAreaLayout = rowView.findViewById(R.id.rl_history_post_area);
            historyPostAreaLayout.setVisibility(View.GONE);
            ImageView guideStatusImageView = rowView.findViewById(R.id.iv_history_guide_status);
            guideStatusImageView.setVisibility(View.GONE);
            return rowView;
        }

        View rowView = mInflater.inflate(mResource, null);

        TextView shopNameTextView = rowView.findViewById(R.id.tv_history_shop_name);
        // A null or empty name falls back to the shop name RealmHelper returns for shop_id.
        shopNameTextView.setText((mItems.get(position).getName() == null ||
                mItems.get(position).getName().equals("")) ? mRealmHelper.getShopName(mItems.get(position).getShop_id()) : mItems.get(position).getName());

        TextView reservationDateTextView = rowView.findViewById(R.id.tv_history_reservation_date);
        // Split on spaces: part 0 is the date, shown with its dashes changed to slashes, and part
        // 1 is the time, shown as given. The value must contain a space for part 1 to exist.
        String datetimes[] = mItems.get(position).getReceipt_datetime().split(" ");
        reservationDateTextView.setText(datetimes[0].replace("-", "/"));

        TextView reservationTimeTextView = rowView.findViewById(R.id.tv_history_reservation_time);
        reservationTimeTextView.setText(datetimes[1]);

        TextView registNoTextView = rowView.findViewById(R.id.tv_history_regist_no);
        registNoTextView.setText(String.valueOf(mItems.get(position).getRegist_no()));

        TextView numberOfPersonsTextView = rowView.findViewById(R.id.tv_history_number_of_person);
        numberOfPersonsTextView.setText(mItems.get(position).getNumber_of_persons() + "人");

        ImageView statusImageview = rowView.findViewById(R.id.iv_history_guide_status);
        // Statuses 0 to 3 select the booked, visited, cancelled-by-guest and cancelled-by-store
        // stamps; any other value keeps the image set in the layout.
        int status = mItems.get(position).getReservation_status();
        switch (status) {
            case 0:
                statusImageview.setImageResource(R.drawable.stamp_status_booked);
                break;
            case 1:
                statusImageview.setImageResource(R.drawable.stamp_status_visited);
                break;
            case 2:
                statusImageview.setImageResource(R.drawable.stamp_status_canceledbyguest);
                break;
            case 3:
                statusImageview.setImageResource(R.drawable.stamp_status_canceledbystore);
                break;
        }
        return rowView;
    }
}
