/*
 * Feeds a ViewPager a fixed sequence of bundled drawables, one page each in array order. Each page
 * inflates gallery_item, sets its ImageView to the drawable at that position and is added to the
 * container, and destroyItem removes that same view.
 */
package jp.co.garnetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import jp.co.garnetia.R;

public class TutorialPagerAdapter extends PagerAdapter {

    /**
     * Eight entries, so getCount is 8 and valid positions run 0 to 7; reordering this array
     * reorders the pages.
     */
    int[] mResources = {
            R.drawable.coaching_bg_01,
            R.drawable.coaching_bg_02,
            R.drawable.coaching_bg_03,
            R.drawable.coaching_bg_04,
            R.drawable.coaching_bg_05,
            R.drawable.coaching_bg_06,
            R.drawable.coaching_bg_07,
            R.drawable.coaching_bg_08
    };

    Context mContext;
    LayoutInflater mLayoutInflater;

    public TutorialPagerAdapter(Context context) {
        mContext = context;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mResources.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view returned by instantiateItem doubles as its key object, so identity
        // comparison is enough.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.gallery_item, container, false);
        ImageView imageView = itemView.findViewById(R.id.imageView);
        // The resource is set directly from the bundled drawable, so no file access or decoding
        // happens here.
        imageView.setImageResource(mResources[position]);
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
