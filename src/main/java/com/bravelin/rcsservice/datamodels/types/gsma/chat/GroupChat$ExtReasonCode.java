package com.bravelin.rcsservice.datamodels.types.gsma.chat;

/**
 * Group Chat Extended Reason Code
 */
public enum GroupChat$ExtReasonCode {
    /**
     * Each shared constant takes its code from GroupChat$ReasonCode, so both enums stay
     * numerically aligned and a ReasonCode int converts directly.
     */
    UNKNOWN(GroupChat$ReasonCode.UNKNOWN.getInt()),
    UNSPECIFIED(GroupChat$ReasonCode.UNSPECIFIED.getInt()),
    ABORTED_BY_USER(GroupChat$ReasonCode.ABORTED_BY_USER.getInt()),
    ABORTED_BY_REMOTE(GroupChat$ReasonCode.ABORTED_BY_REMOTE.getInt()),
    ABORTED_BY_INACTIVITY(GroupChat$ReasonCode.ABORTED_BY_INACTIVITY.getInt()),
    REJECTED_BY_SECONDARY_DEVICE(GroupChat$ReasonCode.REJECTED_BY_SECONDARY_DEVICE.getInt()),
    REJECTED_SPAM(GroupChat$ReasonCode.REJECTED_SPAM.getInt()),
    REJECTED_MAX_CHATS(GroupChat$ReasonCode.REJECTED_MAX_CHATS.getInt()),
    REJECTED_BY_REMOTE(GroupChat$ReasonCode.REJECTED_BY_REMOTE.getInt()),
    REJECTED_BY_TIMEOUT(GroupChat$ReasonCode.REJECTED_BY_TIMEOUT.getInt()),
    REJECTED_BY_SYSTEM(GroupChat$ReasonCode.REJECTED_BY_SYSTEM.getInt()),
    FAILED_INITIATION(GroupChat$ReasonCode.FAILED_INITIATION.getInt()),
    /**
     * Sits just past ReasonCode's highest code, 10; if ReasonCode ever uses 11, getEnumByInt
     * returns whichever constant is declared first.
     */
    EXT_FAILED_486(11),
    ;

    private final int mGroupChatExtReasonCode;

    GroupChat$ExtReasonCode(int groupChatExtReasonCode) {
        mGroupChatExtReasonCode = groupChatExtReasonCode;
    }

    public int getInt() {
        return mGroupChatExtReasonCode;
    }

    public static GroupChat$ExtReasonCode getEnumByInt(int value) {
        for (GroupChat$ExtReasonCode extReasonCode: GroupChat$ExtReasonCode.values()) {
            if (extReasonCode.mGroupChatExtReasonCode == value) {
                return extReasonCode;
            }
        }

        // Unmatched ints map to UNKNOWN, which is -1.
        return UNKNOWN;
    }

}
