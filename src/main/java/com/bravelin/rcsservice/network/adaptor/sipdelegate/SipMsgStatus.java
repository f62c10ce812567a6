/*
 * Maps the integer status of a SIP message result to a named constant, with INVALID as the
 * fallback.
 */
package com.bravelin.rcsservice.network.adaptor.sipdelegate;

public enum SipMsgStatus {
    INVALID("INVALID", -1),
    FAILURE("FAILURE", 0),
    SUCCESS("SUCCESS", 1);

    private final String value;
    private final int index;

    SipMsgStatus(String value, int index) {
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
     * Linear search by index; an unmatched value such as 5 returns INVALID, and so does -1,
     * INVALID's own index.
     */
    public static SipMsgStatus getEnum(int value) {
        for (SipMsgStatus dType : SipMsgStatus.values()) {
            if (dType.getValue() == value) {
                return dType;
            }
        }
        return SipMsgStatus.INVALID;
    }
}
