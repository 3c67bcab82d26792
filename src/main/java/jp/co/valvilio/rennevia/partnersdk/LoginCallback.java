package jp.co.valvilio.rennevia.partnersdk;

import session.SessionManager;

/**
 * After RPCBarcodeActivity's token fetch, loads the content or opens the init screen. A failed
 * fetch has logged the user out, so it leads to the init screen.
 */
class LoginCallback implements SessionManager.Callback<String> {
    private final RPCBarcodeActivity activity;

    LoginCallback(RPCBarcodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String token) {
        if (!activity.isFinishing()) {
            activity.checkLoginAndLoad();
        }
    }

    @Override
    public void onError(Exception exception) {
        if (!activity.isFinishing()) {
            activity.checkLoginAndLoad();
        }
    }
}
