/*
 * Enumerates file-transfer cause codes numbered 0 to 23 with no gaps; getInt and getEnumByInt
 * convert between a constant and its int.
 */
package com.bravelin.rcsservice.datamodels.types.filetransfer;

public enum CauseCode {
    RCSSH_FTC_STAT_NONE(0),
    RCSSH_FTC_STAT_EXT_GENERAL_ERROR(1),
    RCSSH_FTC_STAT_SESSION_CONNECTED(2),
    RCSSH_FTC_STAT_FILE_ALREADY_PRES_SUCCESS(3),
    RCSSH_FTC_STAT_SESSION_IN_PROGRESS(4),
    RCSSH_FTC_STAT_SESSION_TIMED_OUT(5),
    RCSSH_FTC_STAT_SESSION_LOCAL_RELEASE(6),
    RCSSH_FTC_STAT_SESSION_REMOTE_RELEASE(7),
    RCSSH_FTC_STAT_SESSION_REMOTE_REJECTED(8),
    RCSSH_FTC_STAT_FOCUS_URI_NOT_FOUND(9),
    RCSSH_FTC_STAT_SESSION_FAILURE(10),
    RCSSH_FTC_STAT_SESSION_ABANDONED(11),
    RCSSH_FTC_STAT_REMOTE_UNREACHABLE(12),
    RCSSH_FTC_STAT_REMOTE_NOT_FOUND(13),
    RCSSH_FTC_STAT_RES_UNAVAILABLE(14),
    RCSSH_FTC_STAT_INCORRECT_PROXY(15),
    RCSSH_FTC_STAT_USER_TEMPORARY_NOT_AVAILABLE(16),
    RCSSH_FTC_STAT_SESSION_FORBIDDEN(17),
    RCSSH_FTC_STAT_REQUEST_URI_NOT_VALID(18),
    RCSSH_FTC_STAT_NO_ANSWER(19),
    RCSSH_FTC_STAT_SYSTEM_ERROR(20),
    RCSSH_FTC_STAT_NW_ERROR(21),
    RCSSH_FTC_STAT_REMOTE_REJECT_FILE_AVAILABLE_LATER(22),
    RCSSH_FTC_STAT_VALIDATION_FAILED(23);

    /**
     * The int code for this cause. It is unique per constant, and the lookup in getEnumByInt
     * depends on that.
     */
    private final int mValue;

    CauseCode(int value) {
        mValue = value;
    }

    public int getInt() {
        return mValue;
    }

    /**
     * Linear scan over values(). Any number outside 0..23, such as 24 or -1, falls back to
     * RCSSH_FTC_STAT_NONE, so a caller cannot tell an unknown code from an explicit 0.
     */
    public static CauseCode getEnumByInt(int value) {
        for (CauseCode e : CauseCode.values()) {
            if (e.mValue == value) {
                return e;
            }
        }
        return RCSSH_FTC_STAT_NONE;
    }
}
