package com.bravelin.rcsservice.datamodels.types.gsma.chat;

/**
 * Group Chat Reason Code
 */
public enum GroupChat$ReasonCode {
    /**
     * UNKNOWN is -1 and doubles as the fallback for unmatched ints; GroupChat$ExtReasonCode copies
     * these codes, so renumbering here changes both enums.
     */
    UNKNOWN(-1),
    UNSPECIFIED(0),
    ABORTED_BY_USER(1),
    ABORTED_BY_REMOTE(2),
    ABORTED_BY_INACTIVITY(3),
    REJECTED_BY_SECONDARY_DEVICE(4),
    REJECTED_SPAM(5),
    REJECTED_MAX_CHATS(6),
    REJECTED_BY_REMOTE(7),
    REJECTED_BY_TIMEOUT(8),
    REJECTED_BY_SYSTEM(9),
    FAILED_INITIATION(10),
    ;

    private final int mReasonCode;

    GroupChat$ReasonCode(int reasonCode) {
        mReasonCode = reasonCode;
    }

    public int getInt() {
        return mReasonCode;
    }

    public static GroupChat$ReasonCode getEnumByInt(int value) {
        for (GroupChat$ReasonCode reasonCode: GroupChat$ReasonCode.values()) {
            if (reasonCode.mReasonCode == value) {
                return reasonCode;
            }
        }

        return UNKNOWN;
    }
}
