/*
 * Integer codes for why a participant left a session.
 */
package com.bravelin.rcsservice.datamodels.types.chat;

public enum DisconnectionType {
    UNDEFINED(-1),
    DEPARTED(0),
    BOOTED(1),
    FAILED(2),
    BUSY(3),
    ;

    private final int mValue;
    DisconnectionType(int value){
        mValue = value;
    }

    public int getCPValue(){
        return mValue;
    }

    /**
     * Performs a linear scan of the values; an unmatched code, such as 4, returns UNDEFINED, whose
     * own code is -1.
     */
    public static DisconnectionType getEnumByCPValue(int value){
        DisconnectionType type = UNDEFINED;

        for(DisconnectionType disconnectionType: DisconnectionType.values()){
            if(disconnectionType.mValue == value){
                type = disconnectionType;
                break;
            }
        }
        return type;
    }
}
