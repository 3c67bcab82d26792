/*
 * Shows the terms page in a WebView. When the page navigates to a completion URL, it stores the
 * mail-permission choice and asks the SMS auth client for the user's status. A SUCCESS status
 * registers a receiver for the authentication-complete broadcast and launches SmsAuthActivity with
 * request code 12. onActivityResult then closes this screen with RESULT_OK if that activity
 * succeeds. The submitting flag blocks all navigation from the start of the check until an error,
 * a non-success status or a failed SMS step clears it.
 */
package jp.co.valvilio.rennevia.partnersdk.web;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;

import torvaza.smsauth.AuthStatus;
import torvaza.smsauth.ErrorDialogs;

import jp.co.valvilio.rennevia.partnersdk.R;
import jp.co.valvilio.rennevia.partnersdk.RPCManager;
import jp.co.valvilio.rennevia.sms_auth.ErrorReporter;
import jp.co.valvilio.rennevia.sms_auth.SmsAuthActivity;
import jp.co.valvilio.rennevia.sms_auth.SmsAuthCallbacks;
import prefs.RpcPreferences;

/**
 * Activity used for showing the Terms and Conditions web page.
 * Starts the SMS authentication check when the terms page reports completion.
 */

public class RPCTermsAndConditionsRPCWebViewActivity extends RPCWebViewActivity implements SmsAuthCallbacks.Listener {

    /**
     * True while a status check or the SMS step is running; shouldOverrideUrl swallows every
     * navigation while it is set, so a second tap on the completion link cannot start a second
     * check.
     */
    private boolean submitting;
    private ProgressDialog progressDialog;
    /**
     * Created in onCreate, registered only in onAuthStatus on success, and unregistered in
     * onActivityResult for request 12 or in onAuthError.
     */
    private AuthCompleteReceiver authReceiver;

    @Override
    protected String getStartUrl() {
        // Staging builds load a different terms page; either URL replaces the intent data URL the
        // base class would use.
        if (RPCManager.INSTANCE.isStaging()) {
            return "https://pointcard.example/sp/css/script/campaign/data/RPPSDK/rpoint3b.html";
        }
        return "https://pointcard.example/sp/inc/app_sdk/tnc3_mail/";
    }

    @Override
    public void onAuthError(VolleyError error) {
        setLoading(false);
        submitting = false;
        // Only a 503 response, with the audit-lock flag written by
        // SmsAuthActivity.showAuditLockedPage unset, counts as success. A missing response, any
        // other status or a locked user shows the error instead.
        if (error.networkResponse == null || error.networkResponse.statusCode != 503 ||
                getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)
                        .getBoolean("user_audit_locked", false)) {
            ErrorDialogs.showError(this, error);
        } else {
            // Ends the flow as if authentication had passed, closing this screen with RESULT_OK.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(authReceiver);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onAuthStatus(AuthStatus status) {
        setLoading(false);
        // A null status, a null result status and any value other than SUCCESS all fall to the
        // error branch.
        if (status != null && status.getResultStatus() != null && "SUCCESS".equals(status.getResultStatus())) {
            // Registered before the launch so that the broadcast SmsAuthActivity sends on
            // completion reaches AuthCompleteReceiver.
            LocalBroadcastManager.getInstance(this).registerReceiver(authReceiver, new IntentFilter("rakuten.intent.action.AUTHENTICATION_COMPLETE"));
            Intent smsAuthIntent = new Intent(this, SmsAuthActivity.class);
            smsAuthIntent.putExtra("checkSmsAuthExtra", status);
            // Request code 12 is matched again in onActivityResult.
            startActivityForResult(smsAuthIntent, 12);
        } else {
            // Re-allows taps on the completion link so the user can retry after dismissing the
            // dialog.
            submitting = false;
            AlertDialog.Builder builder;

            if (status != null && status.getResultStatus() != null) {
                switch (status.getResultStatus()) {
                    // MAINTENANCE gets its own title and message; every other status, and a
                    // missing one, share the generic error message.
                    case "MAINTENANCE":
                        builder = new AlertDialog.Builder(this, R.style.RPCSDKSMSAuthTheme_Dialog_Alert).
                                setTitle(R.string.torvaza_sms_auth_error_maintenance_title).
                                setMessage(R.string.torvaza_sms_auth_error_maintenance_message);
                        break;
                    default:
                        builder = new AlertDialog.Builder(this, R.style.RPCSDKSMSAuthTheme_Dialog_Alert).
                                setMessage(R.string.torvaza_sms_auth_error_api_other_errors);
                        break;
                }
            } else {
                builder = new AlertDialog.Builder(this, R.style.RPCSDKSMSAuthTheme_Dialog_Alert).
                        setMessage(R.string.torvaza_sms_auth_error_api_other_errors);
            }
            builder.setPositiveButton(R.string.torvaza_sms_auth_option_ok, null)
                    .show();
        }
    }

    /**
     * Dismisses any visible dialog first so at most one progress dialog is on screen;
     * setLoading(false) only dismisses.
     */
    private void setLoading(boolean loading) {
        if (progressDialog != null)
            progressDialog.dismiss();

        if (loading) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.torvaza_loading), true);
        }
    }

    @Override
    public boolean shouldOverrideUrl(WebView webView, String url) {
        // Returning true also stops the WebView from loading the URL while a check is running.
        if(submitting) return true;

        // Either of two completion URLs starts the check; the first must be a prefix, the second
        // may appear anywhere in the URL.
        if (url.startsWith("https://point.example/rpointcard/sp/inc/app_sdk/tnc/comple") || url.contains("https://pointcard.example/sp/inc/app_sdk/tnc/comple")) {
            submitting = true;
            // The dialog stays up until onAuthError or onAuthStatus dismisses it.
            setLoading(true);
            // For example, a completion URL ending in ?mail_maga=1 stores permission true; any URL
            // without that text stores false.
            if (url.contains("mail_maga=1"))
                new RpcPreferences(this).setRegisterPermission(true);
            else
                new RpcPreferences(this).setRegisterPermission(false);
            //SMS auth check
            ErrorReporter.smsAuthClient.checkAuthStatus(this);
        } else {
            //Start a new normal webview
            Intent intent = new Intent(this, RPCWebViewActivity.class);
            // Any other link opens in a separate plain web view titled with the card title,
            // leaving the terms page where it is.
            intent.setData(Uri.parse(url));
            intent.putExtra("torvaza.intent.extra.TITLE", getString(R.string.torvaza_r_point_card_title));
            startActivity(intent);
        }
        // Always true, so this WebView itself never navigates away from the terms page.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 12 is the SMS step; the receiver is unregistered whatever the outcome.
        if (requestCode == 12) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(authReceiver);
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
                // Zero animations make the close immediate.
                overridePendingTransition(0, 0);
            } else {
                // A cancelled or failed SMS step re-enables the completion link.
                submitting = false;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onAuthStatus or onAuthError passes it to LocalBroadcastManager.
        authReceiver = new AuthCompleteReceiver();
    }

    /**
     * Static, so it keeps no reference to the activity; it writes through the context it receives,
     * marking the terms as accepted and the user guide as shown each time the broadcast arrives.
     */
    private static class AuthCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            RpcPreferences preferences = new RpcPreferences(context);
            preferences.setTermsConditions(true);
            preferences.setUserGuideShown(true);
        }
    }
}
