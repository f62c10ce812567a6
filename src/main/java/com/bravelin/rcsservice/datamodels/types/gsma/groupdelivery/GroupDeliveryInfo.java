/*
 * Maps delivery and display status values and reason codes to and from plain integers through two
 * nested enums. Each enum stores its integer, returns it through getInt, and turns an integer back
 * into a constant by searching values(). When nothing matches, the search falls back to the enum's
 * zero-valued constant.
 */
package com.bravelin.rcsservice.datamodels.types.gsma.groupdelivery;

/**
 * GroupDeliveryInfo class represent the Delivery/Display status reporting information.
 *
 */
public class GroupDeliveryInfo {
  // Status
  public static enum Status {
    UNSUPPORTED(0), NOT_DELIVERED(1), DELIVERED(2), DISPLAYED(3), FAILED(4);

    private final int mValue;

    Status(int value) {
      mValue = value;
    }

    public int getInt() {
      return mValue;
    }

    public static Status getEnumByInt(int value) {
      for (Status item : Status.values()) {
        if (item.mValue == value)
          return item;
      }
      // An unmatched value such as -1 or 5 gives UNSUPPORTED, so a caller can't tell an unknown
      // code from a real 0.
      return UNSUPPORTED;
    }
  }

  // Reason code
  public static enum ReasonCode {
    UNSPECIFIED(0), FAILED_DELIVERY(1), FAILED_DISPLAY(2);
    
    private final int mValue;

    ReasonCode(int value) {
      mValue = value;
    }

    public int getInt() {
      return mValue;
    }

    public static ReasonCode getEnumByInt(int value) {
      for (ReasonCode item : ReasonCode.values()) {
        if (item.mValue == value)
          return item;
      }
      return UNSPECIFIED;
    }
  }
}
