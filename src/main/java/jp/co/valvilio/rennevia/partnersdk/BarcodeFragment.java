/*
 * Shows the point card's barcode. onCreateView puts the cached number on the card at once, sets
 * the compatibility warning from the stored status or starts a check, then asks the barcode
 * session for a fresh number. Results come back through the SdkCallback methods, which update the
 * card or show a toast. Both requests are kept so onDestroyView can cancel them. The host activity
 * must implement BrightnessListener, because a ready barcode asks it for brightness.
 */
package jp.co.valvilio.rennevia.partnersdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import core.BarcodeManager;
import core.CompatibilityChecker;

/**
 * The point card: shows the cached one-time barcode at once, then requests a new one, and warns
 * when the device is not fully compatible (status 0 or 1; 2 is compatible).
 */
public class BarcodeFragment extends Fragment implements RPCPointCardLayout.CardListener, SdkCallback {

    /**
     * Implemented by the host activity; onBarcodeReady casts the activity to it, so any other host
     * gets a ClassCastException there.
     */
    public interface BrightnessListener {
        void onBrightnessRequested();
    }

    private RPCPointCardLayout card;
    private Request barcodeRequest;
    private Request compatibilityRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        card = (RPCPointCardLayout) inflater.inflate(R.layout.torvaza_fragment_barcode, container, false);
        card.setListener(this);
        card.setBarcodeNumber(RPCManager.INSTANCE.getCurrentBarcodeNumber());
        CompatibilityChecker checker = BarcodeManager.instance.getCompatibilityChecker();
        int status = checker.getCompatibilityStatus();
        // -1 means the status is not known yet, so the warning stays hidden until
        // onCompatibilityChecked or onCompatibilityError answers.
        if (status == -1) {
            card.setWarningHidden(true);
            compatibilityRequest = checker.checkCompatibility(this);
        } else {
            showCompatibility(status);
        }
        // Runs even when a cached number is already shown, so every new view asks for a fresh
        // barcode.
        onRefresh();
        return card;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        barcodeRequest.cancel();
        if (compatibilityRequest != null) {
            compatibilityRequest.cancel();
        }
    }

    private void showCompatibility(int status) {
        // The warning shows only for status 0 or 1; 2, -1 and any other value hide it.
        card.setWarningHidden(status != 0 && status != 1);
    }

    /** Requests a new barcode number. */
    void onRefresh() {
        barcodeRequest = BarcodeManager.instance.getBarcodeSession().requestBarcode(this);
    }

    void onWarningClicked() {
        new AlertDialog.Builder(requireContext(), R.style.TORVAZATheme_Dialog_Alert)
                .setMessage(BarcodeManager.instance.getCompatibilityChecker().getCompatibilityMessage())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void onBarcodeReady() {
        // Reads the number back from the session rather than from the callback, which is the same
        // source the cached display in onCreateView uses.
        card.setBarcodeNumber(RPCManager.INSTANCE.getCurrentBarcodeNumber());
        ((BrightnessListener) requireActivity()).onBrightnessRequested();
    }

    @Override
    public void onBarcodeError(String error) {
        // A null detail falls back to the generic connection message.
        Toast.makeText(requireContext(), error != null ? error : getString(R.string.torvaza_connot_connext_message),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBarcodeRequestError(VolleyError error) {
        Toast.makeText(requireContext(), R.string.torvaza_connot_connext_message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCompatibilityChecked(int status, String message) {
        showCompatibility(status);
    }

    @Override
    public void onCompatibilityError(VolleyError error) {
        // A failed check hides the warning, the same outcome as a compatible status.
        card.setWarningHidden(true);
    }
}
