package com.google.rzxing;

/**
 * Thrown when contents cannot be encoded into a barcode.
 */
public final class WriterException extends Exception {
  public WriterException(String message) {
    super(message);
  }
}
