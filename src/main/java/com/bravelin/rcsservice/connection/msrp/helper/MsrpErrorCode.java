/*
 * Maps the integer MSRP status codes this code handles to enum constants. INVALID_MSRP_ERROR, with
 * value 0, stands for any code that is not listed.
 */
package com.bravelin.rcsservice.connection.msrp.helper;

public enum MsrpErrorCode {
    INVALID_MSRP_ERROR(0),
    MSRP_ERROR_400(400),
    MSRP_ERROR_403(403),
    MSRP_ERROR_408(408),
    MSRP_ERROR_413(413),
    MSRP_ERROR_415(415),
    MSRP_ERROR_423(423),
    MSRP_ERROR_481(481),
    MSRP_ERROR_501(501),
    MSRP_ERROR_506(506);

    private final int mErrorCode;

    MsrpErrorCode(int errorCode) {
        this.mErrorCode = errorCode;
    }

    public int getInt() {
        return this.mErrorCode;
    }

    /**
     * Scans values() in declaration order. An unlisted code such as 404 falls through to
     * INVALID_MSRP_ERROR, so callers never get null.
     */
    public static MsrpErrorCode getEnumByInt(int errorCode) {
        for(MsrpErrorCode item: values()) {
            if(item.mErrorCode == errorCode) {
                return item;
            }
        }
        return MsrpErrorCode.INVALID_MSRP_ERROR;
    }
}
