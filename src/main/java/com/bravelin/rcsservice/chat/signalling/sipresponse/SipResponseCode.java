/*
 * Maps numeric SIP response codes to the chat-log message status used to track a message's
 * delivery. Each constant pairs one integer code with one status. Callers turn a received code
 * into a constant with getEnumByInt, then read getGsmaStatus to decide what status to record.
 * Codes with no constant fall back to the zero-coded entry, whose status is UNKNOWN.
 */
package com.bravelin.rcsservice.chat.signalling.sipresponse;

import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.Content.Status;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog;

public enum SipResponseCode {
  /**
   * Code 0 entry that getEnumByInt returns whenever no constant carries the requested code, so
   * lookups never yield null; its UNKNOWN status keeps unmatched codes from being recorded as sent
   * or failed.
   */
  AIMS_RSC_STATUS_CODE_INVALID(0, ChatLog.Message.Content.Status.UNKNOWN),
  AIMS_RSC_STATUS_100(100, ChatLog.Message.Content.Status.SENDING),
  AIMS_RSC_STATUS_180(180, ChatLog.Message.Content.Status.SENDING),
  AIMS_RSC_STATUS_181(181, ChatLog.Message.Content.Status.SENDING),
  /**
   * 182 is the one 1xx code mapped to QUEUED rather than SENDING.
   */
  AIMS_RSC_STATUS_182(182, ChatLog.Message.Content.Status.QUEUED),
  AIMS_RSC_STATUS_183(183, ChatLog.Message.Content.Status.SENDING),
  AIMS_RSC_STATUS_200(200, ChatLog.Message.Content.Status.SENT),
  AIMS_RSC_STATUS_202(202, ChatLog.Message.Content.Status.SENT),
  /**
   * 204 maps to UNKNOWN, while 200 and 202 map to SENT.
   */
  AIMS_RSC_STATUS_204(204, ChatLog.Message.Content.Status.UNKNOWN),
  /**
   * Every 3xx entry maps to UNKNOWN, so a redirect-class response neither confirms nor fails a
   * message.
   */
  AIMS_RSC_STATUS_300(300, ChatLog.Message.Content.Status.UNKNOWN),
  AIMS_RSC_STATUS_301(301, ChatLog.Message.Content.Status.UNKNOWN),
  AIMS_RSC_STATUS_302(302, ChatLog.Message.Content.Status.UNKNOWN),
  AIMS_RSC_STATUS_305(305, ChatLog.Message.Content.Status.UNKNOWN),
  AIMS_RSC_STATUS_380(380, ChatLog.Message.Content.Status.UNKNOWN),
  /**
   * From here through the last constant, every listed code, 400 to 700, maps to FAILED.
   */
  AIMS_RSC_STATUS_400(400, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_401(401, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_402(402, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_403(403, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_404(404, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_405(405, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_406(406, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_407(407, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_408(408, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_409(409, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_410(410, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_411(411, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_412(412, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_413(413, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_414(414, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_415(415, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_416(416, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_420(420, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_421(421, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_422(422, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_423(423, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_480(480, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_481(481, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_482(482, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_483(483, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_484(484, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_485(485, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_486(486, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_487(487, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_488(488, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_489(489, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_491(491, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_493(493, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_494(494, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_499(499, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_500(500, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_501(501, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_502(502, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_503(503, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_504(504, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_505(505, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_513(513, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_580(580, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_600(600, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_603(603, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_604(604, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_606(606, ChatLog.Message.Content.Status.FAILED),
  AIMS_RSC_STATUS_699(699, ChatLog.Message.Content.Status.FAILED),
  /**
   * The 700 code is an ordinary entry, so getEnumByInt(700) returns this constant with FAILED
   * status instead of the fallback.
   */
  AIMS_RSC_STATUS_CODE_MAX(700, ChatLog.Message.Content.Status.FAILED);

  /**
   * Integer code matched by getEnumByInt; all values are distinct, so the first match in the
   * lookup is the only one.
   */
  private final int mSipCode;
  private final ChatLog.Message.Content.Status mGsmaStatus;

  SipResponseCode(final int sipCode, ChatLog.Message.Content.Status gsmaStatus) {
    mSipCode = sipCode;
    mGsmaStatus = gsmaStatus;
  }

  public int getInt() {
    return mSipCode;
  }

  public ChatLog.Message.Content.Status getGsmaStatus() {
    return mGsmaStatus;
  }

  /**
   * Scans values() in declaration order and compares the stored integer codes, so each call costs
   * one pass over all constants. For example, 486 returns AIMS_RSC_STATUS_486 with FAILED status.
   * 490 has no constant, so the scan completes and the zero-coded entry with UNKNOWN status is
   * returned. Negative or out-of-range inputs behave the same way.
   */
  public static SipResponseCode getEnumByInt(int sipCode) {
      for (SipResponseCode code : SipResponseCode.values()) {
          if (code.mSipCode == sipCode) {
              return code;
          }
      }
      // Reached only when no constant matched, including for 0 itself, which does have a constant
      // but would return it anyway.
      return AIMS_RSC_STATUS_CODE_INVALID;
  }
}
