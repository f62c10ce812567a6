/*
 * Group chat modes, each tied to an integer code and to the ChatMode used for it; INITIAL and
 * UNKNOWN both map to ChatMode.UNKNOWN, while AUTOMATIC shares SESSION_MODE with GROUP_SESSION.
 */
package com.bravelin.rcsservice.datamodels.types.session;

public enum GroupChatMode {
    INITIAL(-2, ChatMode.UNKNOWN),
    UNKNOWN(-1, ChatMode.UNKNOWN),
    ONE_TO_N(0, ChatMode.PAGE_MODE),
    GROUP_SESSION(1, ChatMode.SESSION_MODE),
    GROUP_MMS(2, ChatMode.SMSMMS_MODE),
    AUTOMATIC(3, ChatMode.SESSION_MODE);

    private final int mValue;
    private final ChatMode mChatMode;

    GroupChatMode(int value, ChatMode chatMode) {
        mValue = value;
        mChatMode = chatMode;
    }

    public int getInt(){
        return mValue;
    }

    public ChatMode getChatMode(){
        return mChatMode;
    }

    public static GroupChatMode getEnumByInt(int value){
        for(GroupChatMode type : GroupChatMode.values()){
            if(type.mValue == value){
                return type;
            }
        }
        // Any unmatched code, such as 7, gives UNKNOWN, so INITIAL is returned only for -2.
        return UNKNOWN;
    }
}
