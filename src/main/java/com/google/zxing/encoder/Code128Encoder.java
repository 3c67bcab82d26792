package com.google.zxing.encoder;

/**
 * Turns contents into Code 128 modules (true = bar), using zxing core's Code 128 encoding.
 */
public final class Code128Encoder {

  public boolean[] encode(String contents) {
    return new com.google.zxing.oned.Code128Writer().encode(contents);
  }
}
