package jp.co.valvilio.rennevia.barcode.api.model;

import com.google.gson.annotations.SerializedName;

/**
 * A one-time barcode number as the barcode API returns it, with its issue and renewal times and
 * whether points can be used with it (1) or not.
 */
public class OTBNumberInfo {

    @SerializedName("result_status")
    private Result mResultStatus;

    @SerializedName("result_detail")
    private Result mResultDetail;

    @SerializedName("barcode_number")
    private String mBarcodeNumber;

    @SerializedName("issue_at")
    private String mIssueAt;

    @SerializedName("renew_after")
    private String mRenewAfter;

    @SerializedName("points_usable")
    private int mPointsUsable;

    public Result getResultStatus() {
        return mResultStatus;
    }

    public Result getResultDetail() {
        return mResultDetail;
    }

    public String getBarcodeNumber() {
        return mBarcodeNumber;
    }

    public String getIssueAt() {
        return mIssueAt;
    }

    public String getRenewAfter() {
        return mRenewAfter;
    }

    public int getPointsUsable() {
        return mPointsUsable;
    }
}
