package app.network;

import java.util.Date;

public final class DateUtils {
    /**
     * Whole days from one date to the other, rounded down; negative when to is before from.
     */
    public static int daysBetween(Date from, Date to) {
        return (int) ((to.getTime() - from.getTime()) / (24L * 60 * 60 * 1000));
    }
}
