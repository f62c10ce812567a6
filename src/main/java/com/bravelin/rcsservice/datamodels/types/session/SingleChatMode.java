/*
 * Single chat modes with integer codes from -1 to 3, converted back by a linear search over the
 * values.
 */
package com.bravelin.rcsservice.datamodels.types.session;

public enum SingleChatMode {

    UNKNOWN(-1),
    STANDALONE(0),
    CPM_MODE(1),
    AUTOMATIC(2),
    SMS(3);

    private final int mValue;

    SingleChatMode(int value) {
        mValue = value;
    }

    public int getInt(){
        return mValue;
    }

    public static SingleChatMode getEnumByInt(int value){
        for (SingleChatMode type : SingleChatMode.values()){
            if(type.mValue == value){
                return type;
            }
        }
        // Unmatched codes, such as 4, give UNKNOWN.
        return UNKNOWN;
    }
}
