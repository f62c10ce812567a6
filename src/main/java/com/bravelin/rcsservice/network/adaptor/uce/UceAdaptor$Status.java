package com.bravelin.rcsservice.network.adaptor.uce;

/**
 * Result codes for UCE requests. 0 is success.
 */
public enum UceAdaptor$Status {
  RCSSH_SUCCESS(0),
  RCSSH_FAIL(1),
  RCSSH_UNSPECIFIED_ERROR(2),
  RCSSH_METHOD_TIMEOUT(3),
  RCSSH_NOT_ALLOWED(4),
  RCSSH_RETRY_INIT_PUBLISH(5),
  UNKNOWN(Integer.MAX_VALUE);

  private final int mValue;

  private UceAdaptor$Status(int value) {
    this.mValue = value;
  }

  public int getValue() {
    return this.mValue;
  }

  /**
   * An unmatched code maps to UNKNOWN, not to RCSSH_FAIL. Integer.MAX_VALUE also maps to UNKNOWN.
   */
  public static UceAdaptor$Status getEnum(int value) {
    UceAdaptor$Status[] statuses = values();
    int length = statuses.length;

    for (int i = 0; i < length; ++i) {
      UceAdaptor$Status v = statuses[i];
      if (v.getValue() == value) {
        return v;
      }
    }

    return UNKNOWN;
  }
}
