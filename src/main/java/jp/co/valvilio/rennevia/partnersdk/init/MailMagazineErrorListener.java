/*
 * Handles a Volley error from registerMailMagazine by calling the presenter's completeInit. It
 * leaves the stored registration permission set, unlike the success listener.
 */
package jp.co.valvilio.rennevia.partnersdk.init;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class MailMagazineErrorListener implements Response.ErrorListener {
    final InitPresenterImpl presenter;

    MailMagazineErrorListener(InitPresenterImpl presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Initialization completes even if the request fails.
        presenter.completeInit();
    }
}
