/*
 * Maps an integer transport code to TCP or UDP together with a string name, using UNKNOWN for
 * unmatched codes.
 */
package com.bravelin.rcsservice.network.adaptor.sipdelegate;

public enum SipTransportType {
    UNKNOWN("", -1),
    TCP("SIP_TRANSPORT_TCP", 0),
    UDP("SIP_TRANSPORT_UDP", 1);

    private final String value;
    private final int index;

    SipTransportType(String value, int index) {
        this.value = value;
        this.index = index;
    }

    public String getString() {
        return value;
    }

    public int getValue() {
        return index;
    }

    /**
     * Linear search by index: getEnum(1) returns UDP, and any value other than 0 or 1 returns
     * UNKNOWN.
     */
    public static SipTransportType getEnum(int value) {
        for (SipTransportType sType : SipTransportType.values()) {
            if (sType.getValue() == value) {
                return sType;
            }
        }
        return SipTransportType.UNKNOWN;
    }
}
