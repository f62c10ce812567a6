/*
 * Maps session result codes 0 to 17 to named statuses. getEnumByInt scans values() in declaration
 * order and stops at the first constant whose code equals the argument.
 */
package com.bravelin.rcsservice.datamodels.types.chat;

public enum SessionStatus {
    AIMS_RSC_EXT_NO_ERROR(0),
    AIMS_RSC_SESSION_CONNECTED(1),
    AIMS_RSC_SESSION_IN_PROGRESS(2),
    AIMS_RSC_SESSION_TIMED_OUT(3),
    AIMS_RSC_SESSION_LOCAL_RELEASE(4),
    AIMS_RSC_SESSION_REMOTE_RELEASE(5),
    AIMS_RSC_SESSION_REMOTE_REJECTED(6),
    AIMS_RSC_SESSION_FAILURE(7),
    AIMS_RSC_SESSION_ABANDONED(8),
    AIMS_RSC_REMOTE_UNREACHABLE(9),
    AIMS_RSC_REMOTE_NOT_FOUND(10),
    AIMS_RSC_RES_UNAVAILABLE(11),
    AIMS_RSC_INCORRECT_PROXY(12),
    AIMS_RSC_NO_ANSWER(13),
    AIMS_RSC_SYSTEM_ERROR(14),
    AIMS_RSC_NW_ERROR(15),
    AIMS_RSC_REMOTE_BUSY(16),
    AIMS_RSC_VALIDATION_FAILED(17);

    final int mSessionStatus;

    SessionStatus(int sessionStatus) {
        mSessionStatus = sessionStatus;
    }

    public int getInt() {
        return mSessionStatus;
    }

    /**
     * The fallback is AIMS_RSC_EXT_NO_ERROR, so an unknown code such as 18 or -1 resolves to the
     * same constant as code 0. Callers cannot tell the two apart from the result alone.
     */
    public static SessionStatus getEnumByInt(int value) {
        SessionStatus enResult = AIMS_RSC_EXT_NO_ERROR;

        for (SessionStatus e : SessionStatus.values()) {
            if (e.getInt() == value) {
                enResult = e;
                break;
            }
        }

        return enResult;
    }

}
