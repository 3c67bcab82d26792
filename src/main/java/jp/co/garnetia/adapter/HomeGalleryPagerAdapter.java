/*
 * Supplies banner pages to a ViewPager. For each position it inflates gallery_item, loads the
 * banner's image URL into its ImageView with Picasso, and hooks taps to the optional click
 * listener, which receives the page position. A banner with no image URL shows a default drawable
 * and gets no tap handler. instantiateItem adds each page view to the container and destroyItem
 * removes it. The inflated view itself is the page key, so the casts need gallery_item's root to
 * be a LinearLayout.
 */
package jp.co.garnetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import java.util.List;

import jp.co.garnetia.R;
import jp.co.garnetia.model.api.BannerResponse;

@SuppressWarnings("NullableProblems")
public class HomeGalleryPagerAdapter extends PagerAdapter {
    /**
     * The caller's list is stored directly, so getCount always follows its current size.
     */
    List<BannerResponse.Banner> mBanners;
    LayoutInflater mLayoutInflater;
    Context mContext;

    private GalleryPagerAdapterClickListener mAdapterClickListener;

    public interface GalleryPagerAdapterClickListener {
        void onItemClick(View view, int position);
    }

    public HomeGalleryPagerAdapter(Context context, List<BannerResponse.Banner> banners) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mBanners = banners;
    }

    @Override
    public int getCount() {
        return mBanners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The object returned by instantiateItem is the page view itself, so a page matches only
        // its own view.
        return view == ((LinearLayout) o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.gallery_item, container, false);
        ImageView imageView = itemView.findViewById(R.id.imageView);
        if (mBanners.size() != 0 && mBanners.get(position).getImage_url() != null) {
            Picasso.get()
                    .load(mBanners.get(position).getImage_url())
                    .into(imageView);
            // The position is captured when the page is built, so a tap reports the index the page
            // was created for.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener may be set after pages exist; taps made while none is set are
                    // ignored.
                    if (mAdapterClickListener != null) {
                        mAdapterClickListener.onItemClick(v,position);
                    }
                }
            });
        } else {
            imageView.setImageResource(R.drawable.home_default_banner); }

        // The page must be attached here, because the pager only shows views that instantiateItem
        // adds to the container.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }

    public void setOnItemClickListener(GalleryPagerAdapterClickListener listener) {
        mAdapterClickListener = listener;
    }
}
