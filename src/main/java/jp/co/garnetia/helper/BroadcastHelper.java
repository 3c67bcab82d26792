/*
 * Sends a broadcast asking receivers to refresh reservation input, with the reservation state in
 * ARG_HAS_RESERVATION.
 */
package jp.co.garnetia.helper;

import android.content.Context;
import android.content.Intent;

public class BroadcastHelper {
    private static final String TAG = BroadcastHelper.class.getName();
    public static final String TARGET_PACKAGE_NAME = "jp.co.garnetia";

    public static final String ACTION_REFRESH_RESERVE_INPUT = "action_refresh_reserve_input";
    public static final String ARG_HAS_RESERVATION = "arg_has_reservation";

    public static void sendRefreshReserveInput(Context context, boolean hasReservation) {
        // contains, not equals: a package name that only includes TARGET_PACKAGE_NAME still sends;
        // any other sends nothing.
        if (context.getPackageName().contains(TARGET_PACKAGE_NAME)) {
            Intent intent = new Intent(ACTION_REFRESH_RESERVE_INPUT);
            intent.putExtra(ARG_HAS_RESERVATION, hasReservation);
            // Limits delivery to receivers within this same app.
            intent.setPackage(context.getPackageName());
            context.sendBroadcast(intent);
        }
    }
}
