/*
 * Enumerates the MSRP IP address families as integers. fromValue checks every constant and returns
 * UNKNOWN (-1) for any unmatched integer, for example 3.
 */
package com.bravelin.rcsservice.connection.msrp.helper;

public enum MsrpIpType {
    UNKNOWN(-1),
    MSRP_IPV4(0),
    MSRP_IPV6(1),
    MSRP_IPV4V6(2);

    private final int value;

    MsrpIpType(int msrpIpType) {
        this.value = msrpIpType;
    }

    public int getValue() {
        return value;
    }

    public static MsrpIpType fromValue(int value) {
        for (MsrpIpType type : MsrpIpType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
