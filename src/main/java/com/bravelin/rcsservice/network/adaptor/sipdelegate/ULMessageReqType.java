/*
 * Names the kind of uplink request, which sendSipMessage and closeDialog set on the uplink request
 * as SIP_UL_MSG or CLOSE_DIALOG.
 */
package com.bravelin.rcsservice.network.adaptor.sipdelegate;

public enum ULMessageReqType {
    INVALID("INVALID", 0),
    SIP_UL_MSG("SIP_UL_MSG", 1),
    CLOSE_DIALOG("CLOSE_DIALOG", 2);

    private final String value;
    private final int index;

    ULMessageReqType(String value, int index) {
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
     * Linear search by index: getEnum(2) returns CLOSE_DIALOG, while 0 and any unmatched value
     * both return INVALID.
     */
    public static ULMessageReqType getEnum(int value) {
        for (ULMessageReqType rType : ULMessageReqType.values()) {
            if (rType.getValue() == value) {
                return rType;
            }
        }
        return ULMessageReqType.INVALID;
    }
}
