/*
 * Maps numeric disposition codes to constants that each carry a GSMA chat message status.
 * getEnumByInt turns a code into its constant, and getStatus then gives the GSMA equivalent.
 */
package com.bravelin.rcsservice.datamodels.types.chat.chatmessage;

import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.Content.Status;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog;

/** Disposition status values, along with the equivalent GSMA message status */
public enum DispositionStatus {

  //         Disposition            ->      GSMA
  INVALID(0, ChatLog.Message.Content.Status.UNKNOWN),
  SUCCESS(1, ChatLog.Message.Content.Status.DELIVERED),
  FAILED(2, ChatLog.Message.Content.Status.FAILED),
  /**
   * Several codes share one GSMA status, so the mapping cannot be reversed: FAILED and ERROR both
   * give FAILED.
   */
  FORBIDDEN(4, ChatLog.Message.Content.Status.REJECTED),
  ERROR(5, ChatLog.Message.Content.Status.FAILED),
  BURNED(7, ChatLog.Message.Content.Status.UNKNOWN),
  STORED(8, ChatLog.Message.Content.Status.UNKNOWN),
  MAX(9, ChatLog.Message.Content.Status.UNKNOWN);

  private final int mValue;
  private final ChatLog.Message.Content.Status mGsmaStatus;

  DispositionStatus(int value, ChatLog.Message.Content.Status gsmaStatus) {
    mValue = value;
    mGsmaStatus = gsmaStatus;
  }

  public int getInt() {
    return mValue;
  }

  public ChatLog.Message.Content.Status getStatus() {
    return mGsmaStatus;
  }

  public static DispositionStatus getEnumByInt(int value) {
    for (DispositionStatus dispositionStatus : values()) {
      if (dispositionStatus.getInt() == value) {
        return dispositionStatus;
      }
    }

    // Codes with no constant, such as 3 or 6, give INVALID rather than null.
    return DispositionStatus.INVALID;
  }
}
