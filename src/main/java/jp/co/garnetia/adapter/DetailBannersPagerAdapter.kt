/*
 * Supplies ViewPager pages that each show one shop banner photo, which Picasso loads from its URL
 * into a center-cropped image. A null banner list gives zero pages. Each page view is added to the
 * container when it is created and removed when it is destroyed. The view itself is the page key
 * that isViewFromObject compares against.
 */
package jp.co.garnetia.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.viewpager.widget.PagerAdapter
import com.squareup.picasso.Picasso
import jp.co.garnetia.R
import jp.co.garnetia.model.api.ShopBannerResponse
import jp.co.garnetia.util.CommonUtil
import kotlin.math.roundToInt

class DetailBannersPagerAdapter(
    context: Context?,
    banners: List<ShopBannerResponse.Photo>?
) : PagerAdapter() {
    var mContext: Context? = context
    var mLayoutInflater: LayoutInflater =
        mContext?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    var mBanners: List<ShopBannerResponse.Photo>? = banners

    override fun getCount(): Int {
        return mBanners?.size ?: 0
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The page key is the inflated root view, which must be a LinearLayout for this cast and
        // the one in destroyItem.
        return view === `object` as LinearLayout
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Converts 10dp to pixels for the side padding. For example, at a density of 2 it gives
        // 20, which is rounded before use.
        val paddingPx = CommonUtil.convertDpToPixel(10F, mContext)

        val view: View = mLayoutInflater.inflate(
            R.layout.gallery_item,
            container,
            false
        )
        val imageView = view.findViewById<View>(R.id.imageView) as ImageView

        imageView.setPadding(
            paddingPx.roundToInt(),
            0,
            paddingPx.roundToInt(),
            0
        )

        imageView.scaleType = ImageView.ScaleType.CENTER_CROP

        Picasso.get().load(mBanners?.get(position)?.url).into(imageView)

        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as LinearLayout)
    }
}
