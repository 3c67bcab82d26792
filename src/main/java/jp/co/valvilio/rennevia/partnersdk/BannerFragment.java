/*
 * Starts the banner request when its view is created and cancels it when the view is destroyed. On
 * a reply it shows the maintenance text if BannerFilter finds the notice active. It then filters
 * the banners for this partner at the current time and, when any remain, builds a pager adapter
 * with a ten-entry bitmap cache and shows the pager. Banner taps come back through onLinkClick and
 * open RPCWebViewActivity.
 */
package jp.co.valvilio.rennevia.partnersdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import jp.co.valvilio.rennevia.partnersdk.api.model.AdBannerEntry;
import jp.co.valvilio.rennevia.partnersdk.api.model.BannerResponse;
import jp.co.valvilio.rennevia.partnersdk.web.RPCWebViewActivity;
import rennevia.banner.BannerFilter;
import rennevia.banner.BannerPagerAdapter;

/**
 * This partner's current banners in a looping pager, and the maintenance notice while one is on.
 * A tapped banner opens its link. Nothing shows when the banner document cannot be loaded.
 */
public class BannerFragment extends Fragment implements Response.Listener<BannerResponse>,
        Response.ErrorListener, BannerPagerAdapter.OnBannerClickListener {

    private ViewPager pager;
    private TextView maintenanceView;
    /**
     * The request is kept so onDestroyView can cancel it; once cancelled, Volley delivers no reply
     * to views that are gone.
     */
    private Request request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.torvaza_fragment_banner, container, false);
        pager = view.findViewById(R.id.torvaza_banner_pager);
        maintenanceView = view.findViewById(R.id.torvaza_banner_maintenance);
        request = RPCManager.INSTANCE.loadBanner(this, this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        request.cancel();
    }

    @Override
    public void onResponse(BannerResponse response) {
        // A single clock reading serves both the maintenance check and the banner filter, so both
        // judge the same moment.
        long now = System.currentTimeMillis();
        if (BannerFilter.isMaintenanceActive(now, response.getMaintenance())) {
            maintenanceView.setText(response.getMaintenance().getText());
            maintenanceView.setVisibility(View.VISIBLE);
        }
        List<AdBannerEntry> banners = BannerFilter.filterBanners(response,
                getString(R.string.partnersdk_partner_name), now);
        // With no banners left the pager's visibility is not changed, so a maintenance notice can
        // still show alone.
        if (banners.isEmpty()) {
            return;
        }
        // sizeOf is not overridden, so the cache counts entries and holds at most ten bitmaps. A
        // new cache is made for each reply.
        final LruCache<String, Bitmap> bitmaps = new LruCache<>(10);
        BannerPagerAdapter adapter = new BannerPagerAdapter(new ImageLoader(RPCManager.INSTANCE.getRequestQueue(),
                new ImageLoader.ImageCache() {
                    @Override
                    public Bitmap getBitmap(String url) {
                        return bitmaps.get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        bitmaps.put(url, bitmap);
                    }
                }));
        adapter.setOnBannerClickListener(this);
        adapter.setBanners(banners);
        pager.setAdapter(adapter);
        if (banners.size() > 1) {
            // the middle of the looping pages, showing the first banner
            pager.setCurrentItem(adapter.getVirtualCount(), false);
        }
        // The pager is made visible only after an adapter with at least one banner is set.
        pager.setVisibility(View.VISIBLE);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // On any request failure the pager is hidden and the maintenance view is left as it was.
        pager.setVisibility(View.GONE);
    }

    @Override
    public void onLinkClick(String link) {
        // The link goes in as the intent data, and the card title string as an extra under a
        // literal key.
        startActivity(new Intent(requireContext(), RPCWebViewActivity.class).setData(Uri.parse(link))
                .putExtra("torvaza.intent.extra.TITLE", getString(R.string.torvaza_r_point_card_title)));
    }
}
