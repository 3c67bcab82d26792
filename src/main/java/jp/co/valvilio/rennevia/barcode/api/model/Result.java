/*
 * Wraps a single string value that Gson fills from the JSON key value and that is passed between
 * components as a Parcel holding a Bundle. VALUE is the Bundle key shared by writeToParcel and the
 * Parcel constructor. toString returns the raw value, which can be null.
 */
package jp.co.valvilio.rennevia.barcode.api.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings({"WeakerAccess", "unused"})
public class Result implements Parcelable {

    @SerializedName("value")
    private String mValue;

    private static final String VALUE = "value";


    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Result> CREATOR = new Creator<Result>() {

        @Override
        public Result createFromParcel(Parcel in) {
            return new Result(in);
        }

        @Override
        public Result[] newArray(int size) {
            return new Result[size];
        }
    };

    // The only declared constructor; it reads the single key written by writeToParcel.
    private Result(Parcel in) {
        Bundle bundle = in.readBundle(getClass().getClassLoader());
        mValue = bundle.getString(VALUE);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle bundle = new Bundle();
        bundle.putString(VALUE, mValue);
        dest.writeBundle(bundle);
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return mValue;
    }
}
