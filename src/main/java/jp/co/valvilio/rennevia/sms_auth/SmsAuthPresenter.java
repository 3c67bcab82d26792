/*
 * Drives the SMS auth screens: it validates phone numbers and PIN codes, sends requests through
 * the API client, and turns each AuthStatus reply into a page, dialog or finish on the view plus a
 * callback on the navigator. Each of the three request paths has its own listener that clears the
 * loading state and passes a stage number into handleResponse: 1 for the status check, 2 for the
 * phone number, 3 for the PIN code. The view must be an SmsAuthActivity and the API an
 * SmsAuthApiClient, since every call casts them.
 */
package jp.co.valvilio.rennevia.sms_auth;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import jp.co.valvilio.rennevia.partnersdk.R;
import torvaza.smsauth.AuthStatus;
import torvaza.smsauth.SmsAuthContract;
import torvaza.smsauth.SmsAuthView;
import jp.co.valvilio.rennevia.sms_auth.SmsAuthCallbacks.Listener;
import jp.co.valvilio.rennevia.sms_auth.SmsAuthNavigation.SmsAuthNavigator;

/**
 * Presenter for SMS auth
 */
class SmsAuthPresenter implements SmsAuthContract {
    private final SmsAuthCallbacks api;

    private final SmsAuthView view;

    /**
     * Told about outcomes such as locks, verification, input errors and timeouts alongside the
     * matching view update.
     */
    private final SmsAuthNavigator flow;

    /**
     * Listener for the initial status check, stage 1. Loading is cleared in both branches, so the
     * spinner stops whichever way the request ends.
     */
    private Listener initListener = new Listener() {
        @Override
        public void onAuthStatus(AuthStatus authStatus) {
            ((SmsAuthActivity) view).setLoading(false);
            handleResponse(authStatus, 1);
        }

        @Override
        public void onAuthError(VolleyError error) {
            ((SmsAuthActivity) view).setLoading(false);

            // No connection gets the network dialog for this stage, HTTP 503 a server-down dialog
            // that carries no stage, and anything else the generic error dialog.
            if (error instanceof NoConnectionError) {
                ((SmsAuthActivity) view).showNetworkErrorDialog(1);
            } else if (isServiceUnavailable(error)) {
                ((SmsAuthActivity) view).showServerDownDialog();
            } else {
                ((SmsAuthActivity) view).showOtherErrorDialog(1);
            }
        }
    };

    /**
     * Same handling as the init listener, but every outcome is treated as stage 2, the phone
     * number submission.
     */
    private Listener phoneNumberListener = new Listener() {
        @Override public void onAuthStatus(AuthStatus authStatus) {
            ((SmsAuthActivity) view).setLoading(false);
            handleResponse(authStatus, 2);
        }

        @Override
        public void onAuthError(VolleyError error) {
            ((SmsAuthActivity) view).setLoading(false);

            if (error instanceof NoConnectionError) {
                ((SmsAuthActivity) view).showNetworkErrorDialog(2);
            } else if (isServiceUnavailable(error)) {
                ((SmsAuthActivity) view).showServerDownDialog();
            } else {
                ((SmsAuthActivity) view).showOtherErrorDialog(2);
            }
        }
    };

    /**
     * Same handling again for PIN code verification, stage 3.
     */
    private Listener pinCodeListener = new Listener() {
        @Override public void onAuthStatus(AuthStatus authStatus) {
            ((SmsAuthActivity) view).setLoading(false);
            handleResponse(authStatus, 3);
        }

        @Override
        public void onAuthError(VolleyError error) {
            ((SmsAuthActivity) view).setLoading(false);

            if (error instanceof NoConnectionError) {
                ((SmsAuthActivity) view).showNetworkErrorDialog(3);
            } else if (isServiceUnavailable(error)) {
                ((SmsAuthActivity) view).showServerDownDialog();
            } else {
                ((SmsAuthActivity) view).showOtherErrorDialog(3);
            }
        }
    };

    /**
     * False when the error carries no HTTP response, since networkResponse is then null.
     */
    static boolean isServiceUnavailable(VolleyError error) {
        return error.networkResponse != null && error.networkResponse.statusCode == 503;
    }

    /**
     * Initialise the presenter with an API client, view and screen flow.
     *
     * @param api The API for communicating with the relevant endpoints
     * @param view The view controlling the UI
     * @param flow The flow determining how to proceed based on screen results
     */
    SmsAuthPresenter(SmsAuthCallbacks api, SmsAuthView view, SmsAuthNavigator flow) {
        this.api = api;
        this.view = view;
        this.flow = flow;
    }

    /**
     * Treats null and "" alike as empty.
     */
    private boolean isNotEmpty(String s) {
        return ((s != null) && (s.length() != 0));
    }


    /**
     * Maps one server reply to a UI outcome. A null reply or empty result status shows the generic
     * error for the stage; only result status SUCCESS goes on to read auth_status, and MAINTENANCE
     * is the one other status with its own dialog. Where the same auth status means different
     * things on different screens, the stage picks the outcome.
     */
    private void handleResponse(AuthStatus response, int stage) {
        String resultStatus;

        if ((response == null) || (isNotEmpty(resultStatus = response.getResultStatus()) == false)) {
            ((SmsAuthActivity) view).showOtherErrorDialog(stage);
            return;
        }

        switch (resultStatus) {
            case "SUCCESS":
                // SUCCESS without an auth status is handled as an error.
                String authStatus = null;

                if (isNotEmpty(authStatus = response.getAuthStatus()) == false) {
                    ((SmsAuthActivity) view).showOtherErrorDialog(stage);
                    return;
                }

                switch (authStatus) {
                    case "LOCKED":
                        // An AUDIT_LOCK clears the stored audit flag through the navigator before
                        // showing the audit page; any other lock type, including the empty string
                        // the parser uses when lock_type is absent, shows the ordinary locked
                        // page.
                        if (isNotEmpty(response.getLockType())
                                && "AUDIT_LOCK".equals(response.getLockType())) {
                            this.flow.clearAuditLock();
                            ((SmsAuthActivity) view).showAuditLockedPage();
                        } else {
                            this.flow.onLocked();
                            ((SmsAuthActivity) view).showLockedPage();
                        }
                        break;
                    // Marks the user authenticated before showing the completion page, then
                    // informs the navigator.
                    case "VERIFIED":
                        ((SmsAuthActivity) view).markAuthenticated();
                        ((SmsAuthActivity) view).showCompletionPage();
                        flow.onVerified();
                        break;
                    // Nothing more is required, so the screen closes as successful.
                    case "NO_NEED_AUTHENTICATION":
                        ((SmsAuthActivity) view).finishWithSuccess();
                        break;
                    // The server expects a code, so the PIN entry page opens.
                    case "NEED_VERIFICATION":
                        ((SmsAuthActivity) view).showSecondPage();
                        break;
                    // Already authenticated: stage 1 closes at once, stage 2 explains this in a
                    // dialog whose OK finishes the screen, and stage 3 shows completion as
                    // VERIFIED does. Any other stage only marks the user.
                    case "AUTHENTICATED":
                        ((SmsAuthActivity) view).markAuthenticated();

                        switch (stage) {
                            case 1:
                                ((SmsAuthActivity) view).finishWithSuccess();
                                break;
                            case 2:
                                new AlertDialog.Builder(((SmsAuthActivity) view),
                                                        R.style.RPCSDKSMSAuthTheme_Dialog_Alert)
                                        .setTitle(null)
                                        .setMessage(R.string.torvaza_sms_auth_error_authenticated_after_phone_input)
                                        .setPositiveButton(R.string.torvaza_sms_auth_option_ok,
                                                new FinishClickListener((SmsAuthActivity) view))
                                        .show();
                                break;
                            case 3:
                                ((SmsAuthActivity) view).showCompletionPage();
                                flow.onVerified();
                                break;
                        }
                        break;
                    // The server rejected the code; uses the same dialog and navigator callback as
                    // a PIN that fails local validation in submitPinCode.
                    case "WRONG_CODE":
                        ((SmsAuthActivity) view).showMessageDialog(((SmsAuthActivity) view).getString(R.string.torvaza_sms_auth_error_pin_code_title),
                                ((SmsAuthActivity) view).getString(R.string.torvaza_sms_auth_error_pin_code_message),
                                ((SmsAuthActivity) view).getString(R.string.torvaza_sms_auth_option_ok),
                                "ErrorPinCodeDialog");
                        flow.onPinCodeError();
                        break;
                    // Close just dismisses; Next moves to the PIN entry page. The navigator is
                    // given the stage right after the dialog appears, whichever button is pressed
                    // later.
                    case "PREVIOUS_REQUEST_ONGOING":
                        new AlertDialog.Builder(((SmsAuthActivity) view),
                                R.style.RPCSDKSMSAuthTheme_Dialog_Alert)
                                .setTitle(null)
                                .setMessage(R.string.torvaza_sms_auth_error_previous_request_ongoing)
                                .setNegativeButton(R.string.torvaza_sms_auth_option_close, null)
                                .setPositiveButton(R.string.torvaza_sms_auth_option_next,
                                        new SecondPageClickListener((SmsAuthActivity) view))
                                .show();

                        flow.onPreviousRequestOngoing(stage);
                        break;
                    // At startup an auth-off server lets the user straight through; after phone or
                    // PIN input the user is told in a dialog instead.
                    case "AUTHENTICATION_OFF":
                        switch(stage) {
                            case 1:
                                ((SmsAuthActivity) view).finishWithSuccess();
                                break;
                            case 2:
                            case 3:
                                ((SmsAuthActivity) view).showAuthOffDialog();
                                flow.onAuthOff(stage);
                                break;
                        }
                        break;
                    // Stages 1 and 2 return to phone entry; at stage 3 this is treated as a
                    // timeout, so a dialog leads back to the first page and the navigator hears
                    // onAuthTimeout.
                    case "NEED_AUTHENTICATION":
                        switch (stage) {
                            case 1:
                            case 2:
                                ((SmsAuthActivity) view).showFirstPage();
                                break;
                            case 3:
                                new AlertDialog.Builder(((SmsAuthActivity) view),
                                        R.style.RPCSDKSMSAuthTheme_Dialog_Alert)
                                        .setTitle(null)
                                        .setMessage(((SmsAuthActivity) view).getString(R.string.torvaza_sms_auth_error_authentication_timeout))
                                        .setPositiveButton(((SmsAuthActivity) view).getString(R.string.torvaza_sms_auth_option_ok),
                                                new FirstPageClickListener((SmsAuthActivity) view))
                                        .show();
                                flow.onAuthTimeout();
                                break;
                        }
                        break;
                    // Same dialog and callback as a phone number that fails local validation.
                    case "INVALID_PHONE_NUMBER":
                        ((SmsAuthActivity) view).showMessageDialog(((SmsAuthActivity) view).getString(R.string.torvaza_sms_auth_error_phone_number_title),
                                ((SmsAuthActivity) view).getString(R.string.torvaza_sms_auth_error_phone_number_message),
                                ((SmsAuthActivity) view).getString(R.string.torvaza_sms_auth_option_ok),
                                "ErrorPhoneNumberDialog");
                        flow.onPhoneNumberError();
                        break;
                    // Unknown auth statuses fall back to the generic error.
                    default:
                        ((SmsAuthActivity) view).showOtherErrorDialog(stage);
                        break;
                }
                break;
            // These three error statuses are handled exactly like an unknown result status.
            case "INPUT_ERROR":
                ((SmsAuthActivity) view).showOtherErrorDialog(stage);
                break;
            case "BUSINESS_ERROR":
                ((SmsAuthActivity) view).showOtherErrorDialog(stage);
                break;
            case "SYSTEM_ERROR":
                ((SmsAuthActivity) view).showOtherErrorDialog(stage);
                break;
            // Maintenance gets its own dialog and no navigator callback.
            case "MAINTENANCE":
                ((SmsAuthActivity) view).showMessageDialog(((SmsAuthActivity) view).getString(R.string.torvaza_sms_auth_error_maintenance_title),
                        ((SmsAuthActivity) view).getString(R.string.torvaza_sms_auth_error_maintenance_message),
                        ((SmsAuthActivity) view).getString(R.string.torvaza_sms_auth_option_ok),
                        "ErrorMaintenanceDialog");
                break;
            default:
                ((SmsAuthActivity) view).showOtherErrorDialog(stage);
                break;
            }
    }


    /**
     * Check SMS Auth status.
     */
    @Override
    public void checkAuthStatus() {
        ((SmsAuthApiClient) this.api).checkAuthStatus(this.initListener);
    }

    /**
     * Replies delivered here take the stage 1 path; unlike the listeners, this does not clear the
     * loading state.
     */
    @Override
    public void onAuthResponse(AuthStatus response) {
        handleResponse(response, 1);
    }

    /**
     * Closes as successful without any further server check.
     */
    @Override
    public void onNextRequested() {
        ((SmsAuthActivity) view).finishWithSuccess();
    }

    /**
     * Show the code entry page.
     */
    void showPinCodeScreen() {
        ((SmsAuthActivity) view).showSecondPage();
    }

    /**
     * Show the first page.
     */
    @Override
    public void showAuthFailure() {
        ((SmsAuthActivity) view).showFirstPage();
    }

    /**
     * Validates the given phone number and, if valid, requests an SMS auth code for it.
     */
    @Override
    public void submitPhoneNumber(String phoneNumber) {
        // Sends digits only, so "090-1234-5678" goes out as "09012345678". The navigator is told
        // the number was accepted right after requestAuthCode is called, before any reply arrives.
        if (isValidPhoneNumber(phoneNumber)) {
            ((SmsAuthActivity) view).setLoading(true);
            ((SmsAuthApiClient) this.api).requestAuthCode(phoneNumber.replaceAll("[^0-9]", "").trim(),
                                     phoneNumberListener);
            flow.onPhoneNumberAccepted();
        } else {
            ((SmsAuthActivity) view).showMessageDialog(
                    ((SmsAuthActivity) view).getString(R.string.torvaza_sms_auth_error_phone_number_title),
                    ((SmsAuthActivity) view).getString(R.string.torvaza_sms_auth_error_phone_number_message),
                    ((SmsAuthActivity) view).getString(R.string.torvaza_sms_auth_option_ok),
                    "ErrorPhoneNumberDialog");
            flow.onPhoneNumberError();
        }
    }

    /**
     * Counts digits only, ignoring separators: "090-1234-5678" has 11 and passes, "03-1234-5678"
     * has 10 and fails. A null number throws.
     */
    boolean isValidPhoneNumber(String phoneNumber) {
        return phoneNumber.replaceAll("[^0-9]", "").trim().length() == 11;
    }

    @Override
    public void submitPinCode(String pinCode) {
        // As with phone submission, only digits are sent and onPinCodeAccepted fires right after
        // the call, before the server answers.
        if (isValidPinCode(pinCode)) {
            ((SmsAuthActivity) view).setLoading(true);
            ((SmsAuthApiClient) api).verifyAuthCode(pinCode.replaceAll("[^0-9]", "").trim(), pinCodeListener);
            flow.onPinCodeAccepted();
        } else {
            ((SmsAuthActivity) view).showMessageDialog(
                    ((SmsAuthActivity) view).getString(R.string.torvaza_sms_auth_error_pin_code_title),
                    ((SmsAuthActivity) view).getString(R.string.torvaza_sms_auth_error_pin_code_message),
                    ((SmsAuthActivity) view).getString(R.string.torvaza_sms_auth_option_ok),
                    "ErrorPinCodeDialog");
            flow.onPinCodeError();
        }
    }

    /**
     * Accepts 4 or 6 digits after stripping other characters, so "12 34" passes as "1234" while
     * "12345" fails.
     */
    boolean isValidPinCode(String pinCode) {
        pinCode = pinCode.replaceAll("[^0-9]", "").trim();
        return (pinCode.length() == 4 || pinCode.length() == 6);
    }

    /**
     * Opens the help page through an ACTION_VIEW intent, handled by whichever app takes the link.
     */
    @Override
    public void openHelp() {
        ((SmsAuthActivity) view).startActivity(
                new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://help.example/link/help/detail/000012345" +
                                "?scid=wi_rpc_app_sms_help_allapp")
                )
        );
    }

    /**
     * Closes the activity first, then passes the error code on to the navigator.
     */
    @Override
    public void finishWithError(int error) {
        ((SmsAuthActivity) view).finish();
        flow.onFinishWithError(error);
    }
}
