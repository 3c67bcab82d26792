/*
 * Backs a ViewPager with one page per image file path. Each page inflates gallery_item, decodes
 * the file at that position into its ImageView and adds the page to the container, and destroyItem
 * removes that same view. The page count is the size of the list, which the adapter keeps by
 * reference rather than copying, so changes to the caller's list change what the pager sees.
 */
package jp.co.garnetia.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

import jp.co.garnetia.R;

public class SmartphoneOrderTutorialPagerAdapter extends PagerAdapter {

    Context mContext;
    LayoutInflater mLayoutInflater;
    List<String> mImageLocalCachePath;

    public SmartphoneOrderTutorialPagerAdapter(Context context, List<String> imageLocalCachePath) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mImageLocalCachePath = imageLocalCachePath;
    }

    @Override
    public int getCount() {
        return mImageLocalCachePath.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The object handed back by instantiateItem is the inflated page view itself, so plain
        // identity matches a page to its key.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.gallery_item, container, false);

        ImageView imageView = itemView.findViewById(R.id.imageView);
        // BitmapFactory.decodeFile returns null for a path it cannot decode, which leaves this
        // page's ImageView with no image instead of failing.
        imageView.setImageBitmap(BitmapFactory.decodeFile(mImageLocalCachePath.get(position)));
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
