/*
 * Maps integer codes to group chat operations and back, returning UNKNOWN for any code that
 * matches no constant.
 */
package com.bravelin.rcsservice.session;

public enum GroupChatOperation {
    UNKNOWN(-1),
    SET(0),
    MOVE(1),
    DELETE(2);

    private final int value;

    GroupChatOperation(int value) {
        this.value = value;
    }

    public int getInt() {
        return value;
    }

    /**
     * Scans every constant in declaration order, so 1 gives MOVE while 5 gives UNKNOWN.
     */
    public static GroupChatOperation getEnumByInt(int value) {
        GroupChatOperation[] types = GroupChatOperation.values();
        for (GroupChatOperation type : types) {
            if (type.value == value) {
                return type;
            }
        }
        return GroupChatOperation.UNKNOWN;
    }
}
