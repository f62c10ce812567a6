/*
 * Integer codes for the direction a message travels.
 */
package com.bravelin.rcsservice.datamodels.types.chat;

public enum Direction {
    INCOMING(0),
    OUTGOING(1),
    IRRELEVANT(2),
    ;

    final int mValue;

    Direction(int value) {
        this.mValue = value;
    }

    public int getInt() {
        return mValue;
    }

    /**
     * Unknown codes fall back to INCOMING, so both 0 and 7 return INCOMING.
     */
    public static Direction getEnumByInt(int value){
        Direction direction = INCOMING;

        for(Direction type : Direction.values()){
            if(type.mValue == value){
                direction = type;
                break;
            }
        }
        return direction;
    }
}
