/*
 * Group chat types with integer codes from -1 to 2, converted back by a linear search over the
 * values.
 */
package com.bravelin.rcsservice.datamodels.types.session;

public enum GroupChatType {
    UNKNOWN(-1),
    OPEN_GROUPCHAT(0),
    CLOSED_GROUPCHAT(1),
    AUTOMATIC(2);

    private final int mValue;

    GroupChatType(int value) {
        mValue = value;
    }

    public int getInt(){
        return mValue;
    }

    public static GroupChatType getEnumByInt(int value){
        for(GroupChatType type : GroupChatType.values()){
            if(type.mValue == value){
                return type;
            }
        }
        // Unmatched codes, such as 5, fall back to UNKNOWN.
        return UNKNOWN;
    }
}
