package com.google.rzxing;

/**
 * The barcode formats Code128Writer is asked for; only Code 128 is encoded.
 */
public enum BarcodeFormat {
  CODE_128,
}
