package jp.co.garnetia.model;

import org.json.JSONObject;

/**
 * One hour of a reservation day: the hour and, per minute "0" to "50", its state.
 */
public class AvailableDayAll {
    private final String time;
    private final JSONObject minute;

    public AvailableDayAll(String time, JSONObject minute) {
        this.time = time;
        this.minute = minute;
    }

    public String getTime() {
        return time;
    }

    public JSONObject getMinute() {
        return minute;
    }
}
