/*
 * Maps transport codes to TCP (0) or TLS (1). fromValue returns UNKNOWN for any other integer, and
 * UNKNOWN's own value is Integer.MAX_VALUE.
 */
package com.bravelin.rcsservice.connection.msrp.helper;

public enum TransportType {
    TCP(0),
    TLS(1),
    UNKNOWN(Integer.MAX_VALUE);

    private final int mValue;

    TransportType(int transportType) {
        mValue = transportType;
    }

    public int getValue() { return this.mValue; }

    public static TransportType fromValue(int value) {
        for (TransportType type : TransportType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
