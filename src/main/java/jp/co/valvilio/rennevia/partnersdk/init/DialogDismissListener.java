/*
 * When the connection-failure alert closes, asks the activity's current presenter, cast to
 * InitPresenterImpl, to start the login again through onDismissed.
 */
package jp.co.valvilio.rennevia.partnersdk.init;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final RPCInitActivity activity;

    DialogDismissListener(RPCInitActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        final InitPresenterImpl presenter = (InitPresenterImpl) activity.presenter;
        presenter.onDismissed();
    }
}
