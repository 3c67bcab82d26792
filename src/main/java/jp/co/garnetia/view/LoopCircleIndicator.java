package jp.co.garnetia.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * CircleIndicator for a LoopViewPager: one dot for each page of the adapter given to the pager,
 * not for each looped copy.
 */
public class LoopCircleIndicator extends CircleIndicator {

    private LoopViewPager mLoopViewPager;

    public LoopCircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(LoopViewPager viewPager) {
        mLoopViewPager = viewPager;
        super.setViewPager(viewPager);
    }

    @Override
    protected int getPageCount(ViewPager viewPager) {
        return mLoopViewPager == null ? super.getPageCount(viewPager) : mLoopViewPager.getRealCount();
    }

    @Override
    protected int toPage(int position) {
        return mLoopViewPager == null ? position : mLoopViewPager.toRealPosition(position);
    }
}
