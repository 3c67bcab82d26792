package jp.co.garnetia.model;

/**
 * One day of the reservation calendar: its date (yyyy-MM-dd) and mode, 1 vacant, 2 full,
 * 3 closed, and 99 for a blank cell that pads the first week.
 */
public class AvailableDay {
    private final String date;
    private final int mode;

    public AvailableDay(String date, int mode) {
        this.date = date;
        this.mode = mode;
    }

    public String getDate() {
        return date;
    }

    public int getMode() {
        return mode;
    }
}
