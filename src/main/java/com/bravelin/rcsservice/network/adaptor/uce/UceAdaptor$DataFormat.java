package com.bravelin.rcsservice.network.adaptor.uce;

/**
 * Codes for the kind of body a UCE message carries.
 */
public enum UceAdaptor$DataFormat {
  EABC_CONTACT_INFO(0),
  EABC_ENCODED_PIDF(1),
  EABC_ENCODED_RLMI(2),
  EABC_ENCODED_MIXED(3),
  EABC_ENCODED_WATCHERINFO(4),
  UNKNOWN(Integer.MAX_VALUE);

  private final int mValue;

  private UceAdaptor$DataFormat(int value) {
    this.mValue = value;
  }

  public int getValue() {
    return this.mValue;
  }

  /**
   * Linear search over all constants. Any code without a match, such as a negative one, maps to
   * UNKNOWN.
   */
  public static UceAdaptor$DataFormat getEnum(int value) {
    UceAdaptor$DataFormat[] formats = values();
    int length = formats.length;

    for (int i = 0; i < length; ++i) {
      UceAdaptor$DataFormat v = formats[i];
      if (v.getValue() == value) {
        return v;
      }
    }

    return UNKNOWN;
  }
}
