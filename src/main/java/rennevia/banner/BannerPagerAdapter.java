/*
 * ViewPager adapter that shows banner images in NetworkImageView pages and reports clicks as
 * links. With more than one banner it reports a count far larger than the list and maps each page
 * position back onto the list modulo its size, so paging can go on past either end. One banner
 * gives a single page, and no list gives none. Each page stores its list index as a tag for
 * BannerClickListener, which calls dispatchClick.
 */
package rennevia.banner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import java.util.List;

import jp.co.valvilio.rennevia.partnersdk.R;
import jp.co.valvilio.rennevia.partnersdk.api.model.AdBannerEntry;

public class BannerPagerAdapter extends PagerAdapter {

    public interface OnBannerClickListener {
        void onLinkClick(String link);
    }

    private final ImageLoader imageLoader;

    /**
     * This is package-private so BannerClickListener can read it. It is null until setBanners runs
     * and must be set before getVirtualCount or instantiateItem is called.
     */
    List<AdBannerEntry> banners;

    private OnBannerClickListener listener;

    public BannerPagerAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public int getVirtualCount() {
        // For 3 banners this gives 10 * 3 + 2 = 32.
        return 10 * banners.size() + 2;
    }


    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    public void setBanners(List<AdBannerEntry> banners) {
        this.banners = banners;
        // The notification makes the pager re-read getCount and rebuild its pages for the new
        // list.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // For 3 banners this is 3 + 300 + 2 + 2 = 307 pages; for exactly one banner, 1 page.
        return banners == null ? 0 : banners.size() + (banners.size() > 1 ? 100 * banners.size() + 2 + 2 : 0);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (banners.size() > 1) {
            // The position is shifted by two before wrapping. With 3 banners, position 0 maps to
            // 1, position 2 to 0 and position 5 to 0.
            position = (position + banners.size() - 2) % banners.size();
        }
        NetworkImageView view = (NetworkImageView) LayoutInflater.from(container.getContext()).inflate(
                R.layout.torvaza_viewpager_banner_item, container, false);
        view.setTag(position);
        // Each page gets its own listener, which reads the tag set just above.
        view.setOnClickListener(new BannerClickListener(this));
        view.setImageUrl(banners.get(position).getImage(), imageLoader);
        container.addView(view);
        return view;
    }

    void dispatchClick(AdBannerEntry banner) {
        // Clicks are dropped when no listener has been set or no banner was found.
        if (banner != null && listener != null) {
            listener.onLinkClick(banner.getLink());
        }
    }
}
