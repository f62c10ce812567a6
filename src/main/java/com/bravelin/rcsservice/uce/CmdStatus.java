/*
 * Describes one command by request ID, kind and result, and is built only through the static
 * factories, which pair a Type with a simplex flag. Its status starts UNSPECIFIED and is set
 * later, while StatusCode turns raw numeric codes, including RIL values, into constants and falls
 * back to UNSPECIFIED for unknown numbers.
 */
package com.bravelin.rcsservice.uce;

/**
 * @hide
 */
public class CmdStatus {
  private boolean mIsSimplex;
  private int mRequestId;
  private Type mType = Type.UNSPECIFIED;
  private StatusCode mStatusCode;

  private final int mSlotId;

  public enum Type {
    UNSPECIFIED,
    PUBLISH,
    SUBSCRIBE,
    OPTIONS,
  }

  public enum StatusCode {
    SUCCESS(0),
    FAILED(1),
    UNSPECIFIED(2),
    TIMEOUT(3),
    NOT_ALLOWED(4),
    RETRY_INIT_PUBLISH(5); // Special to request the initial publish again.

    private final int mValue;

    StatusCode(int value) {
      mValue = value;
    }

    /**
     * Both 0 and 1 give SUCCESS, 2 to 5 map by their own value, and anything else, such as -1 or
     * 9, gives UNSPECIFIED.
     */
    public static StatusCode fromRilValue(int value) {
      // RIL reports success as 1
      if (value == 1) {
        return StatusCode.getEnumByValue(0);
      }
      return StatusCode.getEnumByValue(value);
    }

    /**
     * Scans values() in order and returns the first constant whose code equals value, or
     * UNSPECIFIED rather than null if none match.
     */
    public static StatusCode getEnumByValue(int value) {
      for (StatusCode status : StatusCode.values()) {
        if (status.mValue == value) {
          return status;
        }
      }
      return UNSPECIFIED;
    }

    public int getValue() {
      return mValue;
    }
  }

  private CmdStatus(int slotId, int requestId) {
    mSlotId = slotId;
    mRequestId = requestId;
    mStatusCode = StatusCode.UNSPECIFIED;
  }

  public static CmdStatus createPublishCommand(int slotId, int requestId) {
    return createCommand(slotId, requestId, Type.PUBLISH, false);
  }

  /**
   * Unpublish shares Type.PUBLISH with publish, so only isSimplex() tells them apart. The options
   * request and response differ the same way.
   */
  public static CmdStatus createUnPublishCommand(int slotId, int requestId) {
    return createCommand(slotId, requestId, Type.PUBLISH, true);
  }

  public static CmdStatus createSubscribeCommand(int slotId, int requestId) {
    return createCommand(slotId, requestId, Type.SUBSCRIBE, false);
  }

  public static CmdStatus createOptionsRequestCommand(int slotId, int requestId) {
    return createCommand(slotId, requestId, Type.OPTIONS, false);
  }

  public static CmdStatus createOptionsResponseCommand(int slotId, int requestId) {
    return createCommand(slotId, requestId, Type.OPTIONS, true);
  }

  private static CmdStatus createCommand(
      int slotId, int requestId, Type type, boolean isSimplex) {
    CmdStatus cmdStatus = new CmdStatus(slotId, requestId);
    cmdStatus.mType = type;
    cmdStatus.mIsSimplex = isSimplex;

    return cmdStatus;
  }

  public int getRequestId() {
    return mRequestId;
  }

  /**
   * Keeps the low 16 bits of the request ID: 0x12345 gives 0x2345, and -1 gives 0xFFFF (65535), so
   * the result is always 0 to 65535.
   */
  public int getAppSessionId() {
    return (mRequestId & 0x00ffff);
  }

  public Type getType() {
    return mType;
  }

  public boolean isSimplex() {
    return mIsSimplex;
  }

  public StatusCode getStatus() {
    return mStatusCode;
  }

  public void setStatus(StatusCode status) {
    mStatusCode = status;
  }

  public void setRequestId(int requestId) {
    mRequestId = requestId;
  }

  @Override
  public String toString() {
    // Output begins with a space, for example " RequestId: 7, Type: PUBLISH, StatusCode:
    // SUCCESS_0".
    return " RequestId: " + mRequestId + ", Type: " + mType.name() +
      ", StatusCode: " + mStatusCode.name() + "_" + mStatusCode.getValue();
  }
}
