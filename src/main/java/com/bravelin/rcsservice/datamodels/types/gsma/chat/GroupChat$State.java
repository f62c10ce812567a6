package com.bravelin.rcsservice.datamodels.types.gsma.chat;

/**
 * Group Chat State
 */
public enum GroupChat$State {
    UNDEFINED(-1),
    INVITED(0),
    INITIATING(1),
    STARTED(2),
    ABORTED(3),
    FAILED(4),
    ACCEPTING(5),
    REJECTED(6);

    private final int mGroupChat;

    GroupChat$State(int groupChat) {
        mGroupChat = groupChat;
    }

    public int getInt() {
        return mGroupChat;
    }

    public static GroupChat$State getEnumByInt(int value) {
        for (GroupChat$State state: GroupChat$State.values()) {
            if (state.mGroupChat == value) {
                return state;
            }
        }

        // Codes below -1 or above 6 return UNDEFINED, the same result as -1 itself.
        return UNDEFINED;
    }
}
