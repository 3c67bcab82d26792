package jp.co.valvilio.rennevia.partnersdk.api.model;

import android.os.Parcelable;

/**
 * A maintenance notice of the banner document: text, link and the period it is shown in.
 */
public abstract class MaintenanceEntry implements Parcelable {

    public abstract String getText();

    public abstract String getStartTime();

    public abstract String getEndTime();

    public abstract String getLink();

    abstract static class Builder {
        abstract Builder text(String text);

        abstract Builder startTime(String startTime);

        abstract Builder endTime(String endTime);

        abstract Builder link(String link);

        abstract MaintenanceEntry build();
    }
}
