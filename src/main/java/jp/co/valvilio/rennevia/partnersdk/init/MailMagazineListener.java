/*
 * After a successful registerMailMagazine response, clears the stored registration permission so
 * later runs skip registration, then completes setup through the presenter.
 */
package jp.co.valvilio.rennevia.partnersdk.init;

import com.android.volley.Response;

import jp.co.valvilio.rennevia.barcode.api.model.MailMagazineResponse;
import prefs.RpcPreferences;

class MailMagazineListener implements Response.Listener<MailMagazineResponse> {
    final InitPresenterImpl presenter;

    MailMagazineListener(InitPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResponse(MailMagazineResponse response) {
        ((RpcPreferences)presenter.preferences).setRegisterPermission(false);
        presenter.completeInit();
    }
}
