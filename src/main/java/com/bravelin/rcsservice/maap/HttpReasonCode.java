/*
 * Reason codes passed to listeners as ints through getInt. getEnumByInt maps an int back with a
 * linear scan and returns UNKNOWN for an unmatched value; for example, 9 gives UNKNOWN.
 */
package com.bravelin.rcsservice.maap;

public enum HttpReasonCode {

    NO_RETRIES(0),

    INTERNAL_ERROR(1),

    UNHANDLED_RESPONSE(2),

    RETRY_AFTER(3),

    UNEXPECTED_HTTP_MESSAGE(4),

    UNKNOWN(5);

    private final int mValue;

    HttpReasonCode(int value) {
        mValue = value;
    }

    public int getInt() {
        return mValue;
    }

   public static HttpReasonCode getEnumByInt(int value) {
        HttpReasonCode code = HttpReasonCode.UNKNOWN;
        for (HttpReasonCode c : HttpReasonCode.values())
            if (c.mValue == value) {
                code = c;
                break;
            }
        return code;
    }
}
