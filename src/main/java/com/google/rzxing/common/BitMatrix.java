package com.google.rzxing.common;

/**
 * A two-dimensional matrix of bits, kept in zxing core's BitMatrix; true means a dark module.
 */
public final class BitMatrix {

  private final com.google.zxing.common.BitMatrix bits;

  public BitMatrix(int width, int height) {
    bits = new com.google.zxing.common.BitMatrix(width, height);
  }

  /**
   * Sets the width x height square of bits whose top-left corner is (left, top).
   */
  public void setRegion(int left, int top, int width, int height) {
    bits.setRegion(left, top, width, height);
  }

  public boolean get(int x, int y) {
    return bits.get(x, y);
  }

  public int getWidth() {
    return bits.getWidth();
  }

  public int getHeight() {
    return bits.getHeight();
  }
}
