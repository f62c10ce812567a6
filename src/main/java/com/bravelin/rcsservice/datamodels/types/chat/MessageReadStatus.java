/*
 * Maps read state to the codes 0 and 1. getEnumByInt returns UNREAD for any other value, so a code
 * such as 2 or -1 is treated as unread.
 */
package com.bravelin.rcsservice.datamodels.types.chat;

/**
 * Message read status
 */
public enum MessageReadStatus {
    UNREAD(0),
    READ(1);
    final  int mReadStatus;
    MessageReadStatus(int readStatus) {
        mReadStatus = readStatus;
    }

    public int getInt() {
        return mReadStatus;
    }

    public static MessageReadStatus getEnumByInt(int value) {
        MessageReadStatus enResult = UNREAD;

        for (MessageReadStatus e : MessageReadStatus.values()) {
            if (e.getInt() == value) {
                enResult = e;
                break;
            }
        }
        return enResult;
    }
}
