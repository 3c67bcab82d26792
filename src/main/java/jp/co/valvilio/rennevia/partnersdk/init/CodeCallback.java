/*
 * Receives the result of SessionManager.loginWithCode and passes true on success or false on error
 * to the presenter's onAuthResult. The presenter is read from the activity at callback time and
 * cast to InitPresenterImpl.
 */
package jp.co.valvilio.rennevia.partnersdk.init;

import session.SessionManager;

class CodeCallback implements SessionManager.Callback<Void> {
    final RPCInitActivity activity;

    CodeCallback(RPCInitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Void value) {
        final InitPresenterImpl presenter = (InitPresenterImpl) activity.presenter;
        presenter.onAuthResult(true);
    }

    @Override
    public void onError(Exception exception) {
        final InitPresenterImpl presenter = (InitPresenterImpl) activity.presenter;
        presenter.onAuthResult(false);
    }
}
