package com.bravelin.rcsservice.datamodels.types.chat;

public enum MessageType {
    //Invalid message type
    INVALID(-1),

    //The page mode standalone message
    PAGE_MODE_STANDALONE_MSG(0),

    //The large mode standalone message
    LARGE_MODE_STANDALONE_MSG(1),

    //The session mode message
    SESSION_MODE_MSG(2),

    //The deferred message
    DEFERRED_MSG(3),

    //The system event message
    SYSTEM_MSG(4),

    //The group message
    GROUP_CHAT_MSG(5),

    //The IMDN standalone message
    IMDN_STANDALONE_MSG(6),

    //The message from a public account
    PUBLIC_ACCOUNT_MSG(7),

    //Max MessageType value
    MSG_TYPE_MAX(8);

    private final int mValue;

    MessageType(int value) {
        mValue = value;
    }

    public int getInt() {
        return mValue;
    }

    /**
     * Unknown numbers return INVALID. MSG_TYPE_MAX is a normal constant, so the value 8 returns
     * MSG_TYPE_MAX rather than INVALID.
     */
    public static MessageType getEnumByInt(int value) {
        MessageType enResult = INVALID;

        for (MessageType e : MessageType.values()) {
            if (e.getInt() == value) {
                enResult = e;
                break;
            }
        }
        return enResult;
    }
}
