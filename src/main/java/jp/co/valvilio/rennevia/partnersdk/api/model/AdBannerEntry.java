package jp.co.valvilio.rennevia.partnersdk.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * One banner of the banner document: image URL, link and the period it is shown in
 * (yyyy-MM-dd'T'HH:mm:ssZ, empty for open).
 */
public class AdBannerEntry {

    @SerializedName("image")
    private String image;

    @SerializedName("link")
    private String link;

    @SerializedName("start")
    private String startTime;

    @SerializedName("end")
    private String endTime;

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
