/*
 * Drives the SDK startup flow from login state, stored preference flags and activity request
 * codes. start refreshes the token when logged in and then calls navigateNext, which finishes
 * setup, logs out and retries, opens login, or shows the user guide. Screens report back through
 * handleActivityResult: 1002 terms, 1004 login, 1005 user guide, 1006 point screen. Network and
 * session callbacks re-enter through navigateNext, onAuthResult or completeInit. The view is
 * always cast to RPCInitActivity and the preferences to RpcPreferences, so other implementations
 * would fail at runtime.
 */
package jp.co.valvilio.rennevia.partnersdk.init;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.co.valvilio.rennevia.partnersdk.R;
import jp.co.valvilio.rennevia.partnersdk.RPCManager;
import jp.co.valvilio.rennevia.partnersdk.userguide.RPCUserGuideActivity;
import jp.co.valvilio.rennevia.partnersdk.web.RPCTermsAndConditionsRPCWebViewActivity;
import app.logging.LoginManager;
import partnerapi.PointPartnerApi;
import prefs.RpcPreferences;
import prefs.UserSettings;
import session.SessionManager;

class InitPresenterImpl implements InitPresenter {

    private final InitView view;
    /**
     * Package-visible because MailMagazineListener reads it to clear the registration permission.
     */
    final UserSettings preferences;

    private final LoginManager accountManager;

    private final PointPartnerApi api;

    InitPresenterImpl(UserSettings userSettings, LoginManager loginManager,
                      PointPartnerApi renneViaApi, InitView view) {
        this.view = view;
        this.preferences = userSettings;
        this.accountManager = loginManager;
        this.api = renneViaApi;
    }

    /**
     * When logged in with terms accepted, registers for the mail magazine if permitted and
     * otherwise completes setup.
     */
    final void navigateNext() {
        if (accountManager.isLoggedIn()
                && ((RpcPreferences)this.preferences).hasTermsConditions()) {
            if (((RpcPreferences)this.preferences).hasRegisterPermission()) {
                api.registerMailMagazine(new MailMagazineListener(this), new MailMagazineErrorListener(this));
            } else {
                completeInit();
            }
        } else if (accountManager.isLoggedIn()) {
            // Logged in but terms never accepted: logs out, and RetryCallback then runs start
            // again from a logged-out state.
            final RPCInitActivity a = (RPCInitActivity) this.view;
            a.showProgress();
            SessionManager.logout(new RetryCallback((RPCInitActivity) this.view));
        } else if (((RpcPreferences)this.preferences).isUserGuideShown()) {
            // The guide was already seen, so login opens directly under request 1004.
            final RPCInitActivity v = (RPCInitActivity) this.view;
            v.showProgress();
            v.startLogin();
        } else {
            ((RPCInitActivity) this.view).startActivityForResult(
                    new Intent(((RPCInitActivity) this.view),
                            RPCUserGuideActivity.class),
                    1005);
        }
    }

    /**
     * Stores both flags so the next navigateNext treats the user guide as already seen, then
     * closes the activity.
     */
    final void completeInit() {
        ((RpcPreferences)this.preferences).setTermsConditions(true);
        ((RpcPreferences)this.preferences).setUserGuideShown(true);

        RPCInitActivity a = (RPCInitActivity) this.view;
        a.finish();
    }

    public void start() {
        if (accountManager.isLoggedIn()) {
            // Both outcomes of the refresh continue in navigateNext through ProceedCallback.
            SessionManager.refreshToken("jid", new ProceedCallback(this));
        } else {
            navigateNext();
        }
    }

    public void onAuthResult(boolean success) {
        if (success) {
            // A null user id skips hashing, so null is stored and sent. If MD5 is unavailable, the
            // empty string is used instead.
            String username = accountManager.getLoginService().getUserId();
            String hashedUsername = null;
            if (username != null) {
                hashedUsername = "";
                try {
                    MessageDigest digest = MessageDigest.getInstance("md5");
                    // getBytes uses the platform default charset, so the hash depends on it for
                    // non-ASCII ids.
                    digest.update(username.getBytes());
                    byte[] d = digest.digest();
                    StringBuilder sb = new StringBuilder();
                    for (byte b : d) {
                        // Formats each digest byte as two uppercase hex digits, with negative
                        // bytes shown unsigned, so 0x0A becomes "0A". The 16 MD5 bytes give 32
                        // characters, which are then lowercased.
                        sb.append(String.format("%02X", b));
                    }
                    hashedUsername = sb.toString().toLowerCase();
                } catch (NoSuchAlgorithmException ignored) {
                    // Do nothing
                }
            }
            ((RpcPreferences)this.preferences).setHashedUsername(hashedUsername);
            api.setUserHash(hashedUsername);
            // If terms are already accepted, the activity finishes. Otherwise the terms screen
            // opens under request 1002.
            if (((RpcPreferences)this.preferences).hasTermsConditions()) {
                ((RPCInitActivity) this.view).finish();
            } else {
                ((RPCInitActivity) this.view).startActivityForResult(
                        new Intent((RPCInitActivity) this.view,
                                RPCTermsAndConditionsRPCWebViewActivity.class),
                        1002);
            }
        } else {
            RPCInitActivity activity = (RPCInitActivity) this.view;
            // The failure dialog is skipped once the activity is finishing.
            if (!activity.isFinishing()) {
                AlertDialog.Builder dialog
                        = new AlertDialog.Builder(activity,
                        R.style.TORVAZATheme_Dialog_Alert);
                dialog.setMessage(R.string.torvaza_connot_connext_message);
                dialog.setPositiveButton(android.R.string.ok, null);
                // Any dismissal, including the OK button, leads to onDismissed and a new login
                // attempt.
                dialog.setOnDismissListener(new DialogDismissListener(activity));
                dialog.show();
            }
        }
    }

    public void onDismissed() {
        final RPCInitActivity v = (RPCInitActivity) this.view;
        v.startLogin();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // On acceptance, registers for the mail magazine if permitted or else completes setup.
            // Any other result logs out and then finishes through FinishCallback.
            case 1002:
                if (resultCode == Activity.RESULT_OK) {
                    if (((RpcPreferences)this.preferences).hasRegisterPermission()) {
                        api.registerMailMagazine(new MailMagazineListener(this), new MailMagazineErrorListener(this));
                    } else {
                        this.completeInit();
                    }
                } else {
                    SessionManager.logout(new FinishCallback((RPCInitActivity) this.view));
                }
                break;
            // An OK result must carry an Intent, because its extras are read. If "register" is
            // true, login restarts. Otherwise the "code" extra is exchanged through loginWithCode,
            // and the result reaches onAuthResult.
            case 1004:
                if (resultCode == Activity.RESULT_OK) {
                    final boolean register = data.getBooleanExtra("register", false);
                    if (register) {
                        ((RPCInitActivity) this.view).startLogin();
                    } else {
                        final String code = data.getStringExtra("code");
                        SessionManager.loginWithCode(code, new CodeCallback((RPCInitActivity) this.view));
                    }
                } else {
                    ((RPCInitActivity) this.view).finish();
                }
                break;
            // Button 1 starts login. Any other value opens the point screen under 1006, including
            // the default 0 when the extra is absent.
            case 1005:
                if (resultCode == Activity.RESULT_OK) {
                    ((RPCInitActivity) this.view).showProgress();
                    int button = data.getIntExtra(RPCUserGuideActivity.EXTRA_BUTTON, 0);
                    if (button == 1) {
                        ((RPCInitActivity) this.view).startLogin();
                    } else {
                        RPCInitActivity a = (RPCInitActivity) this.view;
                        a.startActivityForResult(RPCManager.INSTANCE.newPointIntent(a),
                                1006);
                    }
                } else {
                    ((RPCInitActivity) this.view).finish();
                }
                break;
            case 1006:
                if (resultCode == Activity.RESULT_OK) {
                    ((RPCInitActivity) this.view).startLogin();
                } else {
                    ((RPCInitActivity) this.view).finish();
                }
                break;
            default:
                break;
        }
    }
}
