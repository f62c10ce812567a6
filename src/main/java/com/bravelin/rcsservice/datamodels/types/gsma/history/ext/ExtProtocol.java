/*
 * Names the protocol used for a history entry and converts between the constants and their text
 * form, matching text without regard to case.
 */
package com.bravelin.rcsservice.datamodels.types.gsma.history.ext;

/**
 * Protocol used to exchange a history entry.
 * 
 */
public enum ExtProtocol {
    UNKNOWN(""),
    SMSMMS_MODE("SMSMMS_MODE"),
    SESSION("SESSION"),
    FT_HTTP("FT_HTTP"),
    PAGER_MODE("PAGER_MODE"),
    LARGE_MODE("LARGE_MODE");

    private final String value;

    private ExtProtocol(String value) {
        this.value = value;
    }

  public static ExtProtocol getEnumByString(String protocol) {
      for (ExtProtocol item : ExtProtocol.values()) {
          if (item.value.equalsIgnoreCase(protocol))
              return item;
      }
      // equalsIgnoreCase returns false for null, so a null protocol reaches this line and yields
      // UNKNOWN rather than throwing.
      return UNKNOWN;
  }

    public String toString() {
        return this.value;
    }
}
