/*
 * Binds reservation days to RecyclerView cells. Each cell shows a day label, a colour for Sunday,
 * holiday or Saturday, and a background image for the day's booking mode. initAdapter reads the
 * holiday list from the KuraApplication held by mContext, so mContext must be set before it runs;
 * until then mItemList and holidaysList are null. refreshList then supplies the list together with
 * the position labelled 本日 and the selected position, and onBindViewHolder reads all three for
 * each cell. Item dates are parsed as yyyy-MM-dd.
 */
package jp.co.garnetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jp.co.garnetia.R;
import jp.co.garnetia.model.AvailableDay;
import jp.co.garnetia.model.api.AppInformationResponse;
import jp.co.garnetia.util.KuraApplication;
import jp.co.garnetia.util.LogUtil;
import jp.co.garnetia.view.AvailableDayViewHolder;

public class AvailableDayAdapter extends RecyclerView.Adapter<AvailableDayViewHolder> {

    /**
     * Set by reference in refreshList; the adapter keeps the caller's list rather than a copy.
     */
    ArrayList<AvailableDay> mItemList;
    /**
     * Holiday dates in yyyy/MM/dd form; left as an immutable empty list when the response, its
     * configs or the list is missing, so contains() never meets null.
     */
    List<String> holidaysList;

    Context mContext;

    /**
     * Cell whose background is replaced by the selected image; a position outside the list
     * highlights nothing.
     */
    int mSelectedPosition;
    /**
     * Cell labelled 本日 instead of its day number.
     */
    int mRealFirstPosition;

    /**
     * Each missing piece returns early, leaving holidaysList as the empty list set just before.
     */
    void initAdapter() {
        this.mItemList = new ArrayList<>();
        holidaysList = Collections.emptyList();

        AppInformationResponse informationResponse = ((KuraApplication) mContext.getApplicationContext()).getInformationResponse();
        if (informationResponse == null) {
            return;
        }
        if (informationResponse.getConfigs() == null) {
            return;
        }
        if(informationResponse.getConfigs().getHolidaysList() == null){
            return;
        }
        this.holidaysList = informationResponse.getConfigs().getHolidaysList();
    }


    /**
     * Both positions index into this same list, and every cell is redrawn.
     */
    public void refreshList(ArrayList<AvailableDay> list, int realFirstPosition, int selectPosition) {
        this.mItemList = list;
        this.mRealFirstPosition = realFirstPosition;
        this.mSelectedPosition = selectPosition;
        this.notifyDataSetChanged();
    }

    @Override
    public AvailableDayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_available_day_item, parent, false);
        return new AvailableDayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AvailableDayViewHolder holder, int position) {
        LogUtil.i(position + " / " + mItemList.get(position).getDate()+ "/" + mItemList.get(position).getMode());
        // Mode 99 hides the whole date area, leaving a blank cell in that slot.
        if (mItemList.get(position).getMode() == 99) {
            holder.reservationDateLayout.setVisibility(View.GONE);
        } else {
            holder.reservationDateLayout.setVisibility(View.VISIBLE);
            // 予約日（先頭を本日としそれ以外は日のみ表示する）
            if (mRealFirstPosition == position) {
                holder.reservationDateText.setText("本日");
            } else {
                holder.reservationDateText.setText(getDayNum(mItemList.get(position).getDate()));
            }
            // 文字色変更（日/祝日：赤、土：青、それ以外：黒）
            if (getDayOfWeek(mItemList.get(position).getDate()) == Calendar.SUNDAY) {
                holder.reservationDateText.setTextColor(mContext.getResources().getColor(R.color.color_cal_sun));
            } else if (holidaysList.contains(mItemList.get(position).getDate().replace("-", "/"))) {
                holder.reservationDateText.setTextColor(mContext.getResources().getColor(R.color.color_cal_sun));
            } else if (getDayOfWeek(mItemList.get(position).getDate()) == Calendar.SATURDAY) {
                holder.reservationDateText.setTextColor(mContext.getResources().getColor(R.color.color_cal_sat));
            } else {
                holder.reservationDateText.setTextColor(mContext.getResources().getColor(R.color.color_black));
            }
            // Made visible again here because a recycled holder may still be GONE from an earlier
            // binding that fell into the default case.
            holder.reservationDateBg.setVisibility(View.VISIBLE);
            // 予約状況
            switch (mItemList.get(position).getMode()) {
                case 1:
                    holder.reservationDateBg.setImageResource(R.drawable.reserve_btn_date_vacant);
                    break;
                case 2:
                    holder.reservationDateBg.setImageResource(R.drawable.reserve_btn_date_disabled);
                    break;
                case 3:
                    holder.reservationDateBg.setImageResource(R.drawable.reserve_btn_date_close);
                    break;
                default:
                    holder.reservationDateBg.setVisibility(View.GONE);
                    break;
            }
            // 選択時
            if (position == mSelectedPosition) {
                holder.reservationDateBg.setImageResource(R.drawable.reserve_btn_date_selected);
            }
        }
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    /**
     * Returns the day of month with no padding, e.g. a date ending in -07 gives "7".
     */
    private String getDayNum(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        Date convertedDate = null;
        try {
            convertedDate = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.setTime(convertedDate);

        return String.valueOf(calendar.get(Calendar.DATE));
    }

    /**
     * Returns a Calendar.DAY_OF_WEEK value, where SUNDAY is 1 and SATURDAY is 7, in the default
     * time zone.
     */
    private int getDayOfWeek(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        Date convertedDate = null;
        try {
            convertedDate = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.setTime(convertedDate);

        return calendar.get(Calendar.DAY_OF_WEEK);
    }
}
