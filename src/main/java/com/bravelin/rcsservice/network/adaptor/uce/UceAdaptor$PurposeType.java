package com.bravelin.rcsservice.network.adaptor.uce;

/**
 * Codes for why a presence fetch or subscription is made.
 */
public enum UceAdaptor$PurposeType {
  FETCH_1_CONTACT(1),
  RLS_FETCH_RECIPIENT_LIST(2),
  RLS_SUBSCRIBE_VIP(3),
  RLS_FETCH_NON_VIP(4),
  WATCH_INFO(5),
  UNKNOWN(Integer.MAX_VALUE);

  private final int mValue;

  private UceAdaptor$PurposeType(int value) {
    this.mValue = value;
  }

  public int getValue() {
    return this.mValue;
  }

  /**
   * There is no code 0, so 0 and every other unmatched code map to UNKNOWN.
   */
  public static UceAdaptor$PurposeType getEnum(int value) {
    UceAdaptor$PurposeType[] types = values();
    int length = types.length;

    for (int i = 0; i < length; ++i) {
      UceAdaptor$PurposeType v = types[i];
      if (v.getValue() == value) {
        return v;
      }
    }

    return UNKNOWN;
  }
}
