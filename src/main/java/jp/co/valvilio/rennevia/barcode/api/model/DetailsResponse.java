/*
 * One orientation entry of a compatibility reply, holding a compatible value and a message, both
 * kept as strings. It is filled by Gson or the public constructor and parcelled through a Bundle
 * under the keys compatible and message. CompatibilityResponse parses compatible as an integer and
 * treats null or the text "null" as no value.
 */
package jp.co.valvilio.rennevia.barcode.api.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

class DetailsResponse implements Parcelable {

    @SerializedName("compatible")
    private String compatible;

    @SerializedName("message")
    private String message;

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DetailsResponse> CREATOR = new Creator<DetailsResponse>() {

        @Override
        public DetailsResponse createFromParcel(Parcel in) {
            return new DetailsResponse(in);
        }

        @Override
        public DetailsResponse[] newArray(int size) {
            return new DetailsResponse[size];
        }
    };

    /**
     * Reads back the Bundle written by writeToParcel, so the two keys must stay in step with it.
     */
    private DetailsResponse(Parcel in) {
        Bundle bundle = in.readBundle(getClass().getClassLoader());
        compatible = bundle.getString("compatible");
        message = bundle.getString("message");
    }

    public DetailsResponse(String compatible, String message) {
        this.compatible = compatible;
        this.message = message;
    }

    /**
     * Returned raw and unparsed; a non-numeric value only fails later, when CompatibilityResponse
     * parses it.
     */
    public String getCompatible() {
        return compatible;
    }

    public String getMessage() {
        return message;
    }

    public void setCompatible(String compatibleIn) {
        compatible = compatibleIn;
    }

    public void setMessage(String messageIn) {
        message = messageIn;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString("compatible", compatible);
        bundle.putString("message", message);
        dest.writeBundle(bundle);
    }
}
