/*
 * Shows an alert dialog for a failed Volley request and picks the message from the error. A lost
 * connection gives the network-down text. The server-down text appears only when the
 * "user_audit_locked" preference is true and the HTTP status is 503, and every other error gets a
 * generic text.
 */
package torvaza.smsauth;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import jp.co.valvilio.rennevia.partnersdk.R;

public final class ErrorDialogs {
    public static void showError(Context context, VolleyError volleyError) {
        AlertDialog.Builder builder;

        // Checked first, so being offline wins no matter how the preference is set.
        if (volleyError instanceof NoConnectionError) {
            builder = new AlertDialog.Builder(context, R.style.RPCSDKSMSAuthTheme_Dialog_Alert);
            builder.setMessage(R.string.torvaza_sms_auth_error_network_down)
                    .setPositiveButton(R.string.torvaza_sms_auth_option_ok, null)
                    .show();

        } else {
            // Reads a preferences file named after the package, and the flag defaults to false.
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(),
                    Context.MODE_PRIVATE);
            boolean isUserAuditLocked = prefs.getBoolean("user_audit_locked", false);
            NetworkResponse networkResponse;

            // networkResponse is null for errors that got no HTTP response, and those fall through
            // to the generic message.
            if (isUserAuditLocked && (networkResponse = volleyError.networkResponse) != null && networkResponse.statusCode == 503) {
                builder = new AlertDialog.Builder(context, R.style.RPCSDKSMSAuthTheme_Dialog_Alert)
                        .setTitle(null)
                        .setMessage(R.string.torvaza_sms_auth_error_server_down)
                        .setPositiveButton(R.string.torvaza_sms_auth_option_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Dismissing here matches the default: the buttons with a null
                                // listener also close the dialog when clicked.
                                dialog.dismiss();
                            }
                        });
            } else {
                builder = new AlertDialog.Builder(context, R.style.RPCSDKSMSAuthTheme_Dialog_Alert)
                        .setMessage(R.string.torvaza_sms_auth_error_api_other_errors)
                        .setPositiveButton(R.string.torvaza_sms_auth_option_ok, null);
            }
            builder.show();
        }
    }

}
