package jp.co.valvilio.rennevia.partnersdk.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The point API's reply: the first data entry holds the user's total points.
 */
public class GetPointResult {

    @SerializedName("data")
    private List<PointData> data;

    static class PointData {
        @SerializedName("total_point")
        int totalPoint;
    }

    public int getTotalPoints() {
        return data.get(0).totalPoint;
    }
}
