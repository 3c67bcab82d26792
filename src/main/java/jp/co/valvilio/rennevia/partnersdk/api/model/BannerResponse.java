package jp.co.valvilio.rennevia.partnersdk.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * The banner document: banners by name, each partner's banner names in order, and a maintenance
 * notice.
 */
public class BannerResponse {

    @SerializedName("banners")
    private Map<String, AdBannerEntry> banners;

    @SerializedName("partners")
    private Map<String, List<String>> partners;

    @SerializedName("maintenance")
    private MaintenanceEntry maintenance;

    public Map<String, AdBannerEntry> getBanners() {
        return banners;
    }

    public Map<String, List<String>> getPartners() {
        return partners;
    }

    public MaintenanceEntry getMaintenance() {
        return maintenance;
    }
}
