/*
 * Draws a centred row of equal dots for the pages of a ViewPager and darkens the dot of the
 * selected page. setViewPager reads the count and current page, then registers a listener that
 * updates mSelected and redraws on every page change. onMeasure and onDraw compute the same row
 * width from mCount, mRadius and mGap. Subclasses can change how the count is read and how a pager
 * position maps to a dot by overriding getPageCount and toPage.
 */
package jp.co.garnetia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots, one for each page of a ViewPager; the dot of the page shown is drawn dark.
 */
public class CircleIndicator extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mRadius;
    private final float mGap;
    private int mCount;
    private int mSelected;

    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            mSelected = toPage(position);
            invalidate();
        }
    };

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // The radius is 4dp and the gap 8dp, converted to pixels; at density 2 that is 8px and
        // 16px.
        mRadius = 4 * density;
        mGap = 8 * density;
    }

    /**
     * Reads the page count from the pager's adapter, so the adapter must be set first.
     */
    public void setViewPager(ViewPager viewPager) {
        // Removing the listener before adding it keeps a repeat call with the same pager from
        // registering it twice.
        viewPager.removeOnPageChangeListener(mPageChangeListener);
        viewPager.addOnPageChangeListener(mPageChangeListener);
        mCount = getPageCount(viewPager);
        mSelected = toPage(viewPager.getCurrentItem());
        requestLayout();
        invalidate();
    }

    protected int getPageCount(ViewPager viewPager) {
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * Maps a pager position to the dot index.
     */
    protected int toPage(int position) {
        return position;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is mCount diameters plus mCount - 1 gaps. For 3 dots at density 2 that is 3 *
        // 16 + 2 * 16 = 80px, plus padding. With no pages only the padding remains, because max
        // stops a negative gap count.
        int width = (int) Math.ceil(mCount * 2 * mRadius + Math.max(mCount - 1, 0) * mGap) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * mRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        float rowWidth = mCount * 2 * mRadius + Math.max(mCount - 1, 0) * mGap;
        // x starts at the centre of the first dot, offset by half the spare width, so the row is
        // centred inside the padding.
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2 + mRadius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < mCount; i++) {
            // If mSelected lies outside 0 to mCount - 1, every dot is drawn light.
            mPaint.setColor(i == mSelected ? Color.DKGRAY : Color.LTGRAY);
            canvas.drawCircle(x, y, mRadius, mPaint);
            x += 2 * mRadius + mGap;
        }
    }
}
