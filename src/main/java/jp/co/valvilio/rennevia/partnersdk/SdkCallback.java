package jp.co.valvilio.rennevia.partnersdk;

import com.android.volley.VolleyError;

import core.BarcodeSession;
import core.CompatibilityChecker;

/**
 * Receives the results of the barcode session and the compatibility check.
 */
public interface SdkCallback extends BarcodeSession.Callback, CompatibilityChecker.Callback {
    void onBarcodeReady();

    /** error is the server's result detail, or null when the reply had none. */
    void onBarcodeError(String error);

    void onBarcodeRequestError(VolleyError error);

    void onCompatibilityChecked(int status, String message);

    /** error is null when the reply was not a usable SUCCESS. */
    void onCompatibilityError(VolleyError error);
}
