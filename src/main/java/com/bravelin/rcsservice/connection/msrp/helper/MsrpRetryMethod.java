/*
 * Gives each MSRP retry or recovery action an integer code from 0 to 11, so it can be stored or
 * passed as an int and turned back into the constant.
 */
package com.bravelin.rcsservice.connection.msrp.helper;

public enum MsrpRetryMethod {
    UNDEFINED(0),
    NO_OPERATION_REQUIRED(1),
    RESEND_INVITE(2),
    RESEND_MSRP(3),
    RESEND_MSRP_SIP_MESSAGE(4),
    SEND_BYE_0(5),
    SEND_BYE_65(6),
    MEDIA_ERROR_DISPLAY(7),
    SEND_SIP_MESSAGE(8),
    AUTO_RESUME(9),
    FALLBACK_REQUIRED(10),
    AUTO_RETRY(11);

    final int mRetryMethod;

    MsrpRetryMethod(int errorCode) {
        this.mRetryMethod = errorCode;
    }

    public int getInt() {
        return this.mRetryMethod;
    }

    /**
     * Any integer outside 0..11 maps to UNDEFINED, never to null.
     */
    public static MsrpRetryMethod getEnumByInt(int method) {
        for(MsrpRetryMethod item: values()) {
            if(item.mRetryMethod == method) {
                return item;
            }
        }
        return MsrpRetryMethod.UNDEFINED;
    }
}
