/*
 * Pairs four constants with the integer codes 0 to 3 and converts a constant to its code and back.
 */
package com.bravelin.rcsservice.proxy;

public enum RcsServiceProxyConnection$ServiceStatus {
    UNDEFINED(0),
    PREPARING(1),
    PREPARED(2),
    UNPREPARED(3);

    int mValue;

    RcsServiceProxyConnection$ServiceStatus(int value) {
        mValue = value;
    }

    public int getServiceStatus() {
        return mValue;
    }

    /**
     * Scans values() in order and returns the first match; any code without one, such as 7 or -1,
     * yields UNDEFINED, so an unknown code looks the same as 0.
     */
    public static RcsServiceProxyConnection$ServiceStatus getEnumByInt(int intValue) {
        RcsServiceProxyConnection$ServiceStatus result = RcsServiceProxyConnection$ServiceStatus.UNDEFINED;

        for (RcsServiceProxyConnection$ServiceStatus status : RcsServiceProxyConnection$ServiceStatus.values()) {
            if (status.mValue == intValue) {
                result = status;
                break;
            }
        }
        return result;
    }
}
