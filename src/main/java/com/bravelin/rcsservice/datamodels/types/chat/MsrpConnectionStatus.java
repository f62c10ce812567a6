/*
 * Maps MSRP connection states to integer codes that skip 1. getEnumByInt stops at the first equal
 * code, so 1, like any unlisted code, falls back to UNDEFINED.
 */
package com.bravelin.rcsservice.datamodels.types.chat;

public enum MsrpConnectionStatus {
    UNDEFINED(-1),
    PENDING(0),
    SETUP_IN_PROGRESS(2),
    CONNECTION_ESTABLISHED(3),
    FAILED(4),
    CLOSED(5);

    private final int mValue;

    MsrpConnectionStatus(int value) {
        mValue = value;
    }

    public int getInt() {
        return mValue;
    }

    public static MsrpConnectionStatus getEnumByInt(int value) {
        MsrpConnectionStatus enResult = UNDEFINED;

        for (MsrpConnectionStatus e : MsrpConnectionStatus.values()) {
            if (e.getInt() == value) {
                enResult = e;
                break;
            }
        }
        return enResult;
    }

}
