/*
 * Shows one row per hour with six minute buttons, for minutes 0 to 50 in steps of ten. Each
 * button's state comes from the integer stored under its minute key in the item's JSON object. A
 * tap stores the row position and minute key as the selection, redraws all rows so that only that
 * button shows its selected image, and then passes the tap to the registered AdapterClickListener.
 * After a tap is handled, further taps are ignored for one second. initAdapter must run before any
 * binding so that mItemList is not null.
 */
package jp.co.garnetia.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import jp.co.garnetia.R;
import jp.co.garnetia.model.AvailableDayAll;
import jp.co.garnetia.view.AvailableDayAllViewHolder;

import org.json.JSONException;
import org.json.JSONObject;

public class AvailableDayAllAdapter extends RecyclerView.Adapter<AvailableDayAllViewHolder> {

    ArrayList<AvailableDayAll> mItemList;

    Context mContext;

    /**
     * Minute key of the selected button; while it is null nothing is highlighted, even if
     * mSelectedPosition matches.
     */
    String mSelectedTag;
    int mSelectedPosition;

    void initAdapter() {
        this.mItemList = new ArrayList<>();
    }

    public void refreshList(ArrayList<AvailableDayAll> list) {
        this.mItemList = list;
        this.notifyDataSetChanged();
    }

    @Override
    public AvailableDayAllViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_available_day_all_item, parent, false);
        return new AvailableDayAllViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AvailableDayAllViewHolder holder, int position) {

        // The hour is followed by 時, e.g. a time of 18 shows as 18時.
        holder.reservationTimeText.setText(mItemList.get(position).getTime() + "時");

        // Each call first makes its button visible and, for states 1 to 3, resets the image, which
        // clears any selected image left on a recycled holder.
        setMinuteButton(holder.reservationTime0, R.drawable.reserve_btn_00s, mItemList.get(position).getMinute(), "0");
        setMinuteButton(holder.reservationTime10, R.drawable.reserve_btn_10s, mItemList.get(position).getMinute(), "10");
        setMinuteButton(holder.reservationTime20, R.drawable.reserve_btn_20s, mItemList.get(position).getMinute(), "20");
        setMinuteButton(holder.reservationTime30, R.drawable.reserve_btn_30s, mItemList.get(position).getMinute(), "30");
        setMinuteButton(holder.reservationTime40, R.drawable.reserve_btn_40s, mItemList.get(position).getMinute(), "40");
        setMinuteButton(holder.reservationTime50, R.drawable.reserve_btn_50s, mItemList.get(position).getMinute(), "50");

        // 選択状態
        if (position == mSelectedPosition && mSelectedTag != null) {
            setSelectedItem(holder, mSelectedTag);
        }


        // Each bind installs a new listener; the position it receives is a parameter of the click
        // and hides the bound position.
        holder.setOnItemClickListener(new AvailableDayAllViewHolder.HolderClickListener() {
            @Override
            public void onItemClick(View view, int position, String minutes) {
                // The flag is shared by every row, so one tap anywhere blocks taps in all rows for
                // 1000 ms.
                if (!isItemClickable) {
                    return;
                }
                isItemClickable = false;
                // new Handler() uses the current thread's looper, which is the main thread where
                // clicks are delivered.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isItemClickable = true;
                    }
                }, 1000);

                // A null minute key leaves the selection unchanged but is still passed to the
                // outer listener below.
                if (minutes != null) {
                    mSelectedPosition = position;
                    mSelectedTag = minutes;
                    notifyDataSetChanged();
                }

                if (mAdapterClickListener != null) {
                    mAdapterClickListener.onItemClick(view, position, minutes);
                }
            }
        });
    }

    private AdapterClickListener mAdapterClickListener;
    /**
     * Throttle flag shared across all rows: cleared on a tap and set again one second later.
     */
    private boolean isItemClickable = true;

    public interface AdapterClickListener {
        void onItemClick(View view, int position, String minutes);
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    /**
     * State 0 hides the button but keeps its space. State 1 shows the given vacant image and makes
     * the button clickable. States 2 and 3 show the disabled or off-hours image and block clicks.
     * Any other value leaves the button visible with its previous image. A missing or non-integer
     * key makes getInt throw, and the button is hidden.
     */
    private void setMinuteButton(ImageView img, int vacant, JSONObject jsonObject, String KeyName) {
        try {
            img.setVisibility(View.VISIBLE);

            switch (jsonObject.getInt(KeyName)) {
                case 0:
                    img.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    img.setImageResource(vacant);
                    img.setClickable(true);
                    break;
                case 2:
                    img.setImageResource(R.drawable.reserve_btn_time_disabled);
                    img.setClickable(false);
                    break;
                case 3:
                    img.setImageResource(R.drawable.reserve_btn_offhours);
                    img.setClickable(false);
                    break;
            }
        } catch (JSONException e) {
            img.setVisibility(View.INVISIBLE);
        }
    }

    // 選択状態の画像に変更
    private void setSelectedItem(AvailableDayAllViewHolder holder, String minutes) {

        if (minutes.equals("0")) {
            holder.reservationTime0.setImageResource(R.drawable.reserve_btn_00s_selected);
        } else if (minutes.equals("10")) {
            holder.reservationTime10.setImageResource(R.drawable.reserve_btn_10s_selected);
        } else if (minutes.equals("20")) {
            holder.reservationTime20.setImageResource(R.drawable.reserve_btn_20s_selected);
        } else if (minutes.equals("30")) {
            holder.reservationTime30.setImageResource(R.drawable.reserve_btn_30s_selected);
        } else if (minutes.equals("40")) {
            holder.reservationTime40.setImageResource(R.drawable.reserve_btn_40s_selected);
        } else if (minutes.equals("50")) {
            holder.reservationTime50.setImageResource(R.drawable.reserve_btn_50s_selected);
        }
    }

    /**
     * クリックリスナーを設定
     *
     * @param listener クリックリスナー
     */
    public void setOnItemClickListener(AdapterClickListener listener) {
        this.mAdapterClickListener = listener;
    }

}
