package jp.co.valvilio.rennevia.partnersdk;

/**
 * Receiver of {@link RPCManager#getCurrentBarcodeNumberWithoutCache} results.
 */
public interface RPCBarcodeListener {
}
