/*
 * Immutable value holding a maintenance notice's text, start and end datetime strings and link.
 * Instances come from the Builder, from a Parcel through CREATOR, or from Gson, which maps the
 * JSON keys start_datetime and end_datetime onto the time fields. writeToParcel and the Parcel
 * constructor must use the same field order: text, startTime, endTime, link. The Builder records
 * each setter call in a BitSet, and build refuses to run until all four have been called.
 */
package jp.co.valvilio.rennevia.partnersdk.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.BitSet;

final class AutoParcelGson_MaintenanceEntry extends MaintenanceEntry {

    /**
     * Android calls this to rebuild an entry from a Parcel, and it delegates to the private Parcel
     * constructor.
     */
    public static final android.os.Parcelable.Creator<AutoParcelGson_MaintenanceEntry> CREATOR
            = new android.os.Parcelable.Creator<AutoParcelGson_MaintenanceEntry>() {
        @Override
        public AutoParcelGson_MaintenanceEntry createFromParcel(android.os.Parcel in) {
            return new AutoParcelGson_MaintenanceEntry(in);
        }

        @Override
        public AutoParcelGson_MaintenanceEntry[] newArray(int size) {
            return new AutoParcelGson_MaintenanceEntry[size];
        }
    };
    @SuppressWarnings("hiding")
    private static final ClassLoader CL = AutoParcelGson_MaintenanceEntry.class.getClassLoader();

    private final String text;
    private final String link;
    @SerializedName("start_datetime")
    private final String startTime;
    @SerializedName("end_datetime")
    private final String endTime;

    /**
     * Rejects null for each field in the order text, startTime, endTime, link, so the first null
     * in that order names the exception. Objects built here therefore never hold null.
     */
    private AutoParcelGson_MaintenanceEntry(
            String text,
            String startTime,
            String endTime,
            String link) {
        if (text == null) {
            throw new NullPointerException("Null text");
        }
        this.text = text;
        if (startTime == null) {
            throw new NullPointerException("Null startTime");
        }
        this.startTime = startTime;
        if (endTime == null) {
            throw new NullPointerException("Null endTime");
        }
        this.endTime = endTime;
        if (link == null) {
            throw new NullPointerException("Null link");
        }
        this.link = link;
    }

    /**
     * Java evaluates the arguments left to right, so the four reads map to text, startTime,
     * endTime, link in that order. That is the order writeToParcel used, and a null value read
     * back throws from the main constructor.
     */
    private AutoParcelGson_MaintenanceEntry(android.os.Parcel in) {
        this(
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL),
                (String) in.readValue(CL)
        );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares against any MaintenanceEntry through its getters, not only this class.
        if (o instanceof MaintenanceEntry) {
            MaintenanceEntry that = (MaintenanceEntry) o;
            return (this.text.equals(that.getText()))
                    && (this.startTime.equals(that.getStartTime()))
                    && (this.endTime.equals(that.getEndTime()))
                    && (this.link.equals(that.getLink()));
        }
        return false;
    }

    @Override
    public String getEndTime() {
        return endTime;
    }

    @Override
    public String getLink() {
        return link;
    }

    @Override
    public String getStartTime() {
        return startTime;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public int hashCode() {
        // Multiplies by 1000003 and XORs in each field hash in the same order equals uses, with
        // int overflow wrapping. After the first step h is 1000003 XOR text.hashCode().
        int h = 1;
        h *= 1000003;
        h ^= text.hashCode();
        h *= 1000003;
        h ^= startTime.hashCode();
        h *= 1000003;
        h ^= endTime.hashCode();
        h *= 1000003;
        h ^= link.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "MaintenanceEntry{"
                + "text=" + text
                + ", startTime=" + startTime
                + ", endTime=" + endTime
                + ", link=" + link
                + "}";
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        dest.writeValue(text);
        dest.writeValue(startTime);
        dest.writeValue(endTime);
        dest.writeValue(link);
    }

    static final class Builder extends MaintenanceEntry.Builder {
        /**
         * Bit 0 is text, 1 is startTime, 2 is endTime and 3 is link; the setters and build share
         * this indexing.
         */
        private final BitSet setFields = new BitSet();
        private String text;
        private String startTime;
        private String endTime;
        private String link;

        Builder() {
        }

        /**
         * Copies through the setters, so all four bits end up set.
         */
        Builder(MaintenanceEntry source) {
            text(source.getText());
            startTime(source.getStartTime());
            endTime(source.getEndTime());
            link(source.getLink());
        }

        @Override
        public MaintenanceEntry build() {
            // Fewer than four bits means a setter was never called. If only text and link were
            // set, the message ends with " startTime endTime". A setter called with null still
            // sets its bit, and the constructor then throws NullPointerException.
            if (setFields.cardinality() < 4) {
                String[] fieldNames = {
                        "text",
                        "startTime",
                        "endTime",
                        "link"
                };
                StringBuilder missing = new StringBuilder();
                for (int i = 0; i < 4; i++) {
                    if (!setFields.get(i)) {
                        missing.append(' ').append(fieldNames[i]);
                    }
                }
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            return new AutoParcelGson_MaintenanceEntry(text, startTime, endTime, link);
        }

        @Override
        public MaintenanceEntry.Builder endTime(String endTime) {
            this.endTime = endTime;
            setFields.set(2);
            return this;
        }

        @Override
        public MaintenanceEntry.Builder link(String link) {
            this.link = link;
            setFields.set(3);
            return this;
        }

        @Override
        public MaintenanceEntry.Builder startTime(String startTime) {
            this.startTime = startTime;
            setFields.set(1);
            return this;
        }

        @Override
        public MaintenanceEntry.Builder text(String text) {
            this.text = text;
            setFields.set(0);
            return this;
        }
    }
}
