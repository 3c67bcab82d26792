/*
 * Click handler that finds the banner for a clicked view from the Integer tag the adapter set,
 * then passes it to the adapter's dispatchClick.
 */
package rennevia.banner;

import android.view.View;

import jp.co.valvilio.rennevia.partnersdk.api.model.AdBannerEntry;

class BannerClickListener implements View.OnClickListener {

    final BannerPagerAdapter pagerAdapter;

    BannerClickListener(BannerPagerAdapter pagerAdapter) {
        this.pagerAdapter = pagerAdapter;
    }

    @Override
    public void onClick(View view) {
        // The tag must be an Integer index into banners; instantiateItem sets it to the wrapped
        // list position.
        pagerAdapter.dispatchClick(pagerAdapter.banners.get((Integer) view.getTag()));
    }
}
