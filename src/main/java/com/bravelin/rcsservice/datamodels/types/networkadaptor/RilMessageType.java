/*
 * Tags RIL messages as RCS, common or not used, each with an int value; getEnumByInt maps an int
 * back to its constant by linear scan and returns UNDEFINED (value 0) for any unmatched input.
 */
package com.bravelin.rcsservice.datamodels.types.networkadaptor;

public enum RilMessageType {
    UNDEFINED(0),
    RCS_MESSAGE(1),
    COMMON_MESSAGE(2),
    NOT_USED(3);

    final int messageType;

    RilMessageType(int type) {
        messageType = type;
    }

    public int getValue() {
        return messageType;
    }

    public static RilMessageType getEnumByInt(int messageType) {
        for (RilMessageType type : RilMessageType.values()) {
            if (type.getValue() == messageType) {
                return type;
            }
        }
        return UNDEFINED;
    }

}
