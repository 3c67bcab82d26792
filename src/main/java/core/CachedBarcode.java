/*
 * Immutable snapshot of a barcode's number, issued and renew times and usable flag, passed between
 * BarcodeSession and BarcodeCache; the constructor takes renew time before usable and issued time,
 * unlike the getters' order.
 */
package core;

class CachedBarcode {

    private final String barcodeNumber;
    private final long renewTime;
    private final boolean usable;
    private final long issuedTime;

    CachedBarcode(String barcodeNumber, long renewTime, boolean usable,
            long issuedTime) {
        this.barcodeNumber = barcodeNumber;
        this.renewTime = renewTime;
        this.usable = usable;
        this.issuedTime = issuedTime;
    }

    String getBarcodeNumber() {
        return barcodeNumber;
    }

    long getIssuedTime() {
        return issuedTime;
    }

    boolean isUsable() {
        return usable;
    }

    long getRenewTime() {
        return renewTime;
    }

}
