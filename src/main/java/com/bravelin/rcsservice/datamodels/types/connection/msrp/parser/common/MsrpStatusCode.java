/*
 * Maps MSRP response status numbers to enum constants, each holding the number and a status line
 * text of the form "code reason". fromValue turns a received number into a constant; getValue,
 * getStatusCodeString and getCodeBytes give back the number, the text, or a buffer built from the
 * decimal digits.
 */
package com.bravelin.rcsservice.datamodels.types.connection.msrp.parser.common;

import com.bravelin.rcsservice.util.StringUtil;

import java.nio.ByteBuffer;

/**
 * MSRP status code,
 */
public enum MsrpStatusCode {
    MSRP_SUCCESS(200, "200 OK"),
    MSRP_UNINTELIGIBLE(400, "400 Bad Request"),
    MSRP_ACTION_NOT_ALLOWED(403, "403 Forbidden"),
    MSRP_TRANSACTION_TIMEOUT(408, "408 Request Timeout"),
    MSRP_STOP_SENDING_MESSAGE(413, "413 Abort Requested"),
    MSRP_UNSUPPORTED_MEDIA_TYPE(415, "415 Unsupported Media Type"),
    MSRP_PARAMETER_OUT_OF_BOUNDS(423, "423 Parameter Out Of Bounds"),
    MSRP_SESSION_DOES_NOT_EXIST(481, "481 Session Does Not Exist"),
    MSRP_METHOD_NOT_UNDERSTOOD(501, "501 Not Implemented"),
    MSRP_SESSION_ALREADY_IN_USE(506, "506 Session Already In Use"),
    INVALID(-1, "invalid");

    private final int mStatusCode;
    private final String mComment;

    MsrpStatusCode(int statusCode, String comment) {
        mStatusCode = statusCode;
        mComment = comment;
    }

    /**
     * Scans values() in declaration order. A number with no match, such as 404, yields INVALID,
     * and so does -1 itself.
     */
    public static MsrpStatusCode fromValue(int value) {
        for (MsrpStatusCode sc : values()) {
            if (sc.mStatusCode == value) {
                return sc;
            }
        }
        return INVALID;
    }

    public int getValue() {
        return mStatusCode;
    }

    public String getStatusCodeString() {
        return mComment;
    }

    /**
     * Wraps only the decimal text of the code, e.g. "413" for MSRP_STOP_SENDING_MESSAGE, not the
     * full status line text.
     */
    public ByteBuffer getCodeBytes() {
        return StringUtil.u8bWrap(String.valueOf(mStatusCode));
    }
}
