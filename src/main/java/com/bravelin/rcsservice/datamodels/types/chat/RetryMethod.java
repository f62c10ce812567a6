/*
 * Maps retry actions to integer codes 0 to 5. getEnumByInt returns the first constant with the
 * given code and UNDEFINED for anything else, e.g. 6 or -1, the same result as code 0.
 */
package com.bravelin.rcsservice.datamodels.types.chat;

public enum RetryMethod {
    UNDEFINED(0),
    NO_OPERATION_REQUIRED(1),
    RESEND_REQUIRED(2),
    FALLBACK_REQUIRED(3),
    DISPLAY_ERROR(4),
    CHECK_FURTHER_CONDITION(5);

    final int mRetryMethod;

    RetryMethod(int retryMethod) {
        mRetryMethod = retryMethod;
    }

    public int getInt() {
        return mRetryMethod;
    }

    public static RetryMethod getEnumByInt(int value) {
        RetryMethod eResult = UNDEFINED;

        for (RetryMethod e : RetryMethod.values()) {
            if (e.getInt() == value) {
                eResult = e;
                break;
            }
        }

        return eResult;
    }
}
