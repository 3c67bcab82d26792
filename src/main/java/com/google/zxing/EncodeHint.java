package com.google.zxing;

/**
 * These are a set of hints that you may pass to Writers to specify their behavior.
 */
public enum EncodeHint {

  /**
   * Specifies what degree of error correction to use.
   */
  ERROR_CORRECTION,

  /**
   * Specifies what character encoding to use where applicable.
   */
  CHARACTER_SET,

  /**
   * DataMatrix shape hint.
   */
  DATA_MATRIX_SHAPE,

  /**
   * Specifies a minimum barcode size.
   */
  MIN_SIZE,

  /**
   * Specifies a maximum barcode size.
   */
  MAX_SIZE,

  /**
   * Specifies margin
   */
  MARGIN,

  /**
   * Specifies whether to use compact mode for PDF417.
   */
  PDF417_COMPACT,

  /**
   * Specifies what compaction mode to use for PDF417.
   */
  PDF417_COMPACTION,

  /**
   * Specifies the minimum and maximum number of rows and columns for PDF417.
   */
  PDF417_DIMENSIONS,

  /**
   * Specifies the required number of layers for an Aztec code.
   */
  AZTEC_LAYERS,

  /**
   * Specifies the exact version of QR code to be encoded.
   */
  QR_VERSION,

}
