/*
 * Asks the server, via BarcodeManager.instance, for a compatibility status and message, and keeps
 * the last successful answer, with the time it was saved, in the app's package-named
 * SharedPreferences under three rpc.barcode.dc keys. The getters serve that answer back for one
 * day. Results go to a Callback that must also be an SdkCallback.
 */
package core;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import jp.co.valvilio.rennevia.barcode.api.model.CompatibilityResponse;
import jp.co.valvilio.rennevia.partnersdk.SdkCallback;

public class CompatibilityChecker {

    /**
     * Receiver of compatibility results; it is handled as an {@link SdkCallback}.
     */
    public static interface Callback {
    }

    private final Context context;
    private Callback callback;

    /**
     * Returns -1 both when no result was saved and when the saved one has expired.
     */
    public int getCompatibilityStatus() {
        if (isExpired(context)) {
            return -1;
        }

        SharedPreferences preferences = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);

        return preferences.getInt("rpc.barcode.dc.status", -1);
    }

    public String getCompatibilityMessage() {

        if (isExpired(context)) {
            return "";
        }

        SharedPreferences preferences = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);

        return preferences.getString("rpc.barcode.dc.message", "");
    }

    // A stored result is valid for one day
    private static boolean isExpired(final Context context) {
        SharedPreferences preferences = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);
        long defaultTime = 0;
        long lastCheckedTime = preferences.getLong(
                "rpc.barcode.dc.time", defaultTime);

        // With no saved time the default 0 makes this true; a result saved at T expires at exactly
        // T + 86,400,000 ms, because the comparison is <=.
        return (lastCheckedTime + 86400000L) <= System.currentTimeMillis();
    }

    public Request checkCompatibility(Callback callback) {
        this.callback = callback;
        // Raw listener: the response object is cast to CompatibilityResponse, and both listeners
        // report through the callback field, which the next call replaces.
        return BarcodeManager.instance.getCompatibility(new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                CompatibilityResponse response = (CompatibilityResponse)o;
                handleResponse(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                handleError(error);
            }
        });
    }

    private void handleResponse(CompatibilityResponse response) {
        if (response != null && "SUCCESS"
                .equals(response.getResultStatus())) {
            int status = response.getCompatibilityStatus();
            // The getters use -1 to mean no result, so a server status of -1 counts as a failure
            // and nothing is stored.
            if (status != -1) {
                String message = response.getCompatibilityMessage();
                SharedPreferences preferences = context.getSharedPreferences(
                        context.getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("rpc.barcode.dc.status", status);
                editor.apply();

                SharedPreferences messagePreferences = context.getSharedPreferences(
                        context.getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor messageEditor = messagePreferences.edit();
                messageEditor.putString("rpc.barcode.dc.message", message);
                messageEditor.apply();


                SharedPreferences timePref = context.getSharedPreferences(
                        context.getPackageName(), Context.MODE_PRIVATE);
                // The save time, which isExpired reads, is written after status and message, each
                // through its own apply().
                timePref.edit()
                        .putLong("rpc.barcode.dc.time",
                                System.currentTimeMillis()).apply();
                ((SdkCallback) callback).onCompatibilityChecked(status, message);
                return;
            }
        }
        // A non-success status, a null response and a status of -1 all reach onCompatibilityError
        // with a null error, while network failures pass the VolleyError.
        handleError(null);
    }

    private void handleError(VolleyError error) {
        ((SdkCallback) callback).onCompatibilityError(error);
    }


    CompatibilityChecker(Context context) {
        this.context = context;
    }


}
