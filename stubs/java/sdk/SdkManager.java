// Stand-in for the outside SDK manager: its initializer drops the SDK's per-user data, here the
// cached one-time barcode.
package sdk;

import core.BarcodeManager;

public final class SdkManager {
    public static final SdkManager INSTANCE = new SdkManager();

    public interface Initializer {
        void initialize();
    }

    private final Initializer initializer = () -> BarcodeManager.instance.getBarcodeSession().clear();

    public Initializer getInitializer() {
        return initializer;
    }
}
