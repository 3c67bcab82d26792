// Stand-in for the outside point partner API: the newsletter sign-up goes through the barcode API,
// and the user hash becomes the barcode id, so cached barcodes are kept per user.
package partnerapi;

import com.android.volley.Response;

import core.BarcodeManager;
import jp.co.valvilio.rennevia.barcode.api.model.MailMagazineResponse;

public final class PointPartnerApi {
    public static final PointPartnerApi INSTANCE = new PointPartnerApi();

    public void registerMailMagazine(Response.Listener<MailMagazineResponse> listener,
                                     Response.ErrorListener errorListener) {
        BarcodeManager.instance.getMailMagazine(listener, errorListener);
    }

    public void setUserHash(String userHash) {
        BarcodeManager.instance.setBarcodeId(userHash);
    }
}
