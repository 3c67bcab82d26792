/*
 * Continues the startup flow after the token refresh begun in start, calling navigateNext whether
 * the refresh succeeded or failed.
 */
package jp.co.valvilio.rennevia.partnersdk.init;

import session.SessionManager;

class ProceedCallback implements SessionManager.Callback<Void> {
    final InitPresenterImpl presenter;

    ProceedCallback(InitPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Void value) {
        presenter.navigateNext();
    }

    @Override
    public void onError(Exception exception) {
        presenter.navigateNext();
    }
}
