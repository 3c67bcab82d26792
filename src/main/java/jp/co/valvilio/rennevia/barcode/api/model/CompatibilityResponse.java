/*
 * Holds a barcode compatibility reply that Gson fills from the JSON keys result_status,
 * result_detail, landscape and portrait, and that is carried between Android components as a
 * Parcel holding a Bundle. getCompatibilityStatus parses each orientation's compatible strings
 * into the two status fields and combines them. getCompatibilityMessage reads those fields to pick
 * which orientation's message to return, so it should be called after getCompatibilityStatus on
 * the same instance. The status fields are not written to the Parcel.
 */
package jp.co.valvilio.rennevia.barcode.api.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CompatibilityResponse implements Parcelable {

    @SerializedName("result_status")
    private String mResultStatus;

    @SerializedName("result_detail")
    private String mResultDetail;

    @SerializedName("landscape")
    private List<DetailsResponse> mLandscape;

    @SerializedName("portrait")
    private List<DetailsResponse> mPortrait;

    /**
     * Set only by getCompatibilityStatus, from the last usable portrait entry. It stays 0 until
     * then, including on an instance rebuilt from a Parcel, because it is not written to the
     * Bundle.
     */
    private int mPortraitStatus;
    /**
     * Landscape counterpart of mPortraitStatus, with the same lifecycle.
     */
    private int mLandscapeStatus;

    /**
     * Keeps the lower of the two values and passes it through getStatus. So 2 and 1 give 1, equal
     * values give that value, and 5 and 3 give 3, which getStatus turns into -1.
     */
    private static int decideWinner(int a, int b) {
        return getStatus( a >= b ? b : a);
    }

    private List<DetailsResponse> getLandscape() {
        return mLandscape;
    }

    private List<DetailsResponse> getPortrait() {
        return mPortrait;
    }

    /**
     * Ensure status is a valid number.
     * @param status a numeric status
     * @return the same value if valid, otherwise: {@code -1}
     */
    private static int getStatus(final int status) {
        if (status == 0 || status == 1 || status == 2) {
            return status;
        }
        else {
            return -1;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CompatibilityResponse> CREATOR = new Creator<CompatibilityResponse>() {

        @Override
        public CompatibilityResponse createFromParcel(Parcel in) {
            return new CompatibilityResponse(in);
        }

        @Override
        public CompatibilityResponse[] newArray(int size) {
            return new CompatibilityResponse[size];
        }
    };

    /**
     * Reads back the Bundle written by writeToParcel, so the keys must match those used there;
     * both status fields keep their default of 0.
     */
    private CompatibilityResponse(Parcel in) {
        Bundle bundle = in.readBundle(getClass().getClassLoader());
        mResultStatus = bundle.getString("result_status");
        mResultDetail = bundle.getString("result_detail");
        mLandscape = bundle.getParcelableArrayList("landscape");
        mPortrait = bundle.getParcelableArrayList("portrait");
    }

    /**
     * Returns the message of the orientation whose status matches the winner, using the status
     * fields as they stand. If getCompatibilityStatus has not run, both are 0 and the portrait
     * message is returned. An empty string comes back when the chosen list is missing or has no
     * usable message.
     */
    public String getCompatibilityMessage() {
        String landscapeMessage = "";
        String portraitMessage  = "";

        // Missing lists are treated as empty, so the loops below need no null checks and leave the
        // message empty.
        final List<DetailsResponse> landscapes = getLandscape() != null ? getLandscape() : new ArrayList<DetailsResponse>();
        final List<DetailsResponse> portraits = getPortrait() != null ? getPortrait() : new ArrayList<DetailsResponse>();

        // Each usable message overwrites the previous one, so the last such entry in the list
        // wins.
        for (final DetailsResponse detailsResponse : landscapes) {
            // Needed to handle "null" value as a String when set for the message
            if (detailsResponse.getMessage() != null && !detailsResponse.getMessage().equalsIgnoreCase("null")) {
                landscapeMessage = detailsResponse.getMessage();
            }
        }

        for (final DetailsResponse detailsResponse : portraits) {
            // Needed to handle "null" value as a String when set for the message
            if (detailsResponse.getMessage() != null && !detailsResponse.getMessage().equalsIgnoreCase("null")) {
                portraitMessage = detailsResponse.getMessage();
            }
        }

        final int winner = CompatibilityResponse.decideWinner(mPortraitStatus, mLandscapeStatus);
        // Ties go to portrait: with both statuses at 1, the winner 1 equals mPortraitStatus. With
        // portrait 4 and landscape 3, the winner is 3, which becomes -1. That matches neither
        // status, so the landscape message is returned.
        return (winner == mPortraitStatus) ? portraitMessage : landscapeMessage;
    }

    /**
     * Returns -1 if either list is absent; otherwise the two parsed statuses are combined by
     * decideWinner. A list that is empty, or holds only null or "null" values, leaves its field
     * unchanged, which is 0 on a first call. A non-numeric value makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int getCompatibilityStatus() {
        final List<DetailsResponse> landscapes = getLandscape();
        final List<DetailsResponse> portraits = getPortrait();

        // These lists may be missing from the response.
        if (landscapes == null || portraits == null) {
            return -1;
        }

        // The last entry with a usable value sets the status and overwrites any earlier one.
        for (final DetailsResponse detailsResponse : landscapes) {
            // Needed to handle "null" value as a String when set for the compatible
            if (detailsResponse.getCompatible() != null && !detailsResponse.getCompatible().equalsIgnoreCase("null")) {
                mLandscapeStatus = Integer.parseInt(detailsResponse.getCompatible());
            }
        }

        for (final DetailsResponse detailsResponse : portraits) {
            // Needed to handle "null" value as a String when set for the compatible
            if (detailsResponse.getCompatible() != null && !detailsResponse.getCompatible().equalsIgnoreCase("null")) {
                mPortraitStatus = Integer.parseInt(detailsResponse.getCompatible());
            }
        }

        // Example: landscape "1" and portrait "2" set 1 and 2, and the lower value, 1, is
        // returned.
        return CompatibilityResponse.decideWinner(mPortraitStatus, mLandscapeStatus);
    }

    public String getResultStatus() {
        return mResultStatus;
    }

    /**
     * Writes the four JSON-backed fields under the same keys the Parcel constructor reads. The
     * casts require each list to be an ArrayList or null, otherwise a ClassCastException is
     * thrown.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString("result_status", mResultStatus);
        bundle.putString("result_detail", mResultDetail);
        bundle.putParcelableArrayList("landscape", (ArrayList<? extends Parcelable>) mLandscape);
        bundle.putParcelableArrayList("portrait", (ArrayList<? extends Parcelable>) mPortrait);
        dest.writeBundle(bundle);
    }
}
