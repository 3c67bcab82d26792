/*
 * Restarts the flow after the logout begun in navigateNext. It calls start on the activity's
 * current presenter whether the logout succeeded or failed.
 */
package jp.co.valvilio.rennevia.partnersdk.init;

import session.SessionManager;

class RetryCallback implements SessionManager.Callback<Void> {
    final RPCInitActivity activity;

    RetryCallback(RPCInitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Void value) {
        final InitPresenterImpl presenter = (InitPresenterImpl) activity.presenter;
        presenter.start();
    }

    @Override
    public void onError(Exception exception) {
        final InitPresenterImpl presenter = (InitPresenterImpl) activity.presenter;
        presenter.start();
    }
}
