/*
 * Chooses which banners a partner sees and whether a maintenance notice applies, comparing times
 * against a clock value supplied by the caller. filterBanners walks the partner's banner names in
 * order and resolves each in the response's banner map. It drops entries without an image and
 * keeps those whose start and end times bracket the current time. isMaintenanceActive applies the
 * same period test to a notice that has text.
 */
package rennevia.banner;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import jp.co.valvilio.rennevia.partnersdk.api.model.AdBannerEntry;
import jp.co.valvilio.rennevia.partnersdk.api.model.BannerResponse;
import jp.co.valvilio.rennevia.partnersdk.api.model.MaintenanceEntry;

public final class BannerFilter {

    public static List<AdBannerEntry> filterBanners(BannerResponse response, String partnerName, long currentTimeMillis) {
        Map<String, AdBannerEntry> banners = response.getBanners();
        Map<String, List<String>> partners = response.getPartners();
        // If either map is missing, no name can be resolved, so an empty list is returned.
        if (banners == null || partners == null) {
            return new ArrayList<>();
        }
        List<String> partnerBanners = partners.get(partnerName);
        // A partner with no entry gets no banners.
        if (partnerBanners == null) {
            return new ArrayList<>();
        }
        List<AdBannerEntry> result = new ArrayList<>();
        // The result keeps the partner list's order, and a name listed twice adds the banner
        // twice.
        for (String bannerName : partnerBanners) {
            AdBannerEntry banner = banners.get(bannerName);
            if (banner == null) {
                // an unknown banner name discards the whole list
                return new ArrayList<>();
            }
            if (TextUtils.isEmpty(banner.getImage())) {
                continue;
            }
            if (isWithinPeriod(currentTimeMillis, banner.getStartTime(), banner.getEndTime())) {
                result.add(banner);
            }
        }
        return result;
    }

    private static boolean isWithinPeriod(long currentTimeMillis, String startTime, String endTime) {
        // The formatter is created per call, so no formatter state is shared between callers. The
        // Z pattern expects a numeric offset such as +0900.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        try {
            // Both bounds are inclusive: a start or end equal to the current time still passes. An
            // empty bound is treated as open on that side.
            if (!TextUtils.isEmpty(startTime) && sdf.parse(startTime).getTime() > currentTimeMillis) {
                return false;
            }
            if (!TextUtils.isEmpty(endTime) && sdf.parse(endTime).getTime() < currentTimeMillis) {
                return false;
            }
        } catch (ParseException ex) {
            // A malformed time hides the banner or notice rather than showing it.
            return false;
        }
        return true;
    }

    public static boolean isMaintenanceActive(long currentTimeMillis, MaintenanceEntry maintenance) {
        if (maintenance == null) {
            return false;
        }
        // A notice without text is never active, whatever its period.
        if (TextUtils.isEmpty(maintenance.getText())) {
            return false;
        }
        return isWithinPeriod(currentTimeMillis, maintenance.getStartTime(),
                maintenance.getEndTime());
    }
}
