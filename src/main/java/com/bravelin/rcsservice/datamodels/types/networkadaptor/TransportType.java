/*
 * Maps int values to the TCP or TLS transport; getEnum scans for the matching value and returns
 * UNKNOWN, whose value is Integer.MAX_VALUE, for anything else, such as 2.
 */
package com.bravelin.rcsservice.datamodels.types.networkadaptor;

public enum TransportType {
    TCP(0),
    TLS(1),
    UNKNOWN(Integer.MAX_VALUE);

    private final int mValue;

    TransportType (int value) {
        mValue = value;
    }

    public int getValue() { return mValue; }

    public static TransportType getEnum(int value) {
        for (TransportType type : TransportType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return UNKNOWN;
    }
}
