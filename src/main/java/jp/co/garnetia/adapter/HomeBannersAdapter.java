/*
 * Shows home banners as RecyclerView rows, loading each banner's URL into its ImageView with
 * Glide. The Glide signature comes from the banner image expiry value stored in KuraPreference.
 * When that value changes, Glide treats the images as new cache entries and loads them again;
 * while it stays the same, cached images are reused. refreshList replaces the list reference and
 * redraws all rows.
 */
package jp.co.garnetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;

import java.util.List;

import jp.co.garnetia.R;
import jp.co.garnetia.data.KuraPreference;
import jp.co.garnetia.model.api.AppInformationResponse;

public class HomeBannersAdapter extends RecyclerView.Adapter<HomeBannersAdapter.ViewHolder> {

    private List<AppInformationResponse.HomeBanner> mData;
    private final LayoutInflater mInflater;
    private final Context mContext;
    private final KuraPreference kuraPrefs;

    // data is passed into the constructor
    public HomeBannersAdapter(Context context, List<AppInformationResponse.HomeBanner> data,KuraPreference kuraPrefs) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.mContext = context;
        this.kuraPrefs = kuraPrefs;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.view_banner_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the banner image to the ImageView in each row
    @Override
    public void onBindViewHolder(HomeBannersAdapter.ViewHolder holder, int position) {
        String url = mData.get(position).getBannerUrl();

        // All banners share one signature, so they are all reloaded together when the expiry value
        // changes.
        Glide.with(mContext).load(url).signature(new ObjectKey(kuraPrefs.getHomeBannerImageExpire())).into(holder.myImageView);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Takes the list by reference; getItemCount reads its size directly.
     */
    public void refreshList(List<AppInformationResponse.HomeBanner> list) {
        this.mData = list;
        notifyDataSetChanged();
    }

    // stores and recycles views as they are scrolled off screen
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView myImageView;

        ViewHolder(View itemView) {
            super(itemView);
            myImageView = itemView.findViewById(R.id.ivHomeBanner);
        }

    }
}
