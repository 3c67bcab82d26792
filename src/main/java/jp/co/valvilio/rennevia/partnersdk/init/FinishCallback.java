/*
 * Closes the activity once SessionManager finishes, whether the call succeeded or failed. The
 * presenter uses it after logging out when terms are declined.
 */
package jp.co.valvilio.rennevia.partnersdk.init;

import session.SessionManager;

class FinishCallback implements SessionManager.Callback<Void> {
    final RPCInitActivity activity;

    FinishCallback(RPCInitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Void value) {
        activity.finish();
    }

    @Override
    public void onError(Exception exception) {
        activity.finish();
    }
}
