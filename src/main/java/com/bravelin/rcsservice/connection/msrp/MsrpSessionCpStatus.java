/*
 * Maps precondition outcomes of an MSRP session to fixed integer codes and back, with
 * STATUS_INVALID used for any unknown code.
 */
package com.bravelin.rcsservice.connection.msrp;

public enum MsrpSessionCpStatus {

  /**
   * Invalid Status
   */
  STATUS_INVALID(-1),

  /**
   * Precondition met.
   */
  STATUS_PRECONDITION_MET(0),

  /**
   * Acknowledgement received.
   */
  STATUS_ACK_RECEIVED(1),

  /**
   * Precondition Expired.
   */
  STATUS_EXPIRED(2),

  /**
   * Precondition failure.
   */
  STATUS_FAILURE(3),
  ;
  private final int value;

  MsrpSessionCpStatus(int value) {
    this.value = value;
  }

  public int getInt() {
    return this.value;
  }

  /**
   * Searches linearly over all constants. A code with no match, such as 7, returns STATUS_INVALID,
   * and so does -1.
   */
  public static MsrpSessionCpStatus getEnumByInt(int value) {
    for (MsrpSessionCpStatus status : MsrpSessionCpStatus.values()) {
      if (status.value == value) {
        return status;
      }
    }
    return STATUS_INVALID;
  }


}
