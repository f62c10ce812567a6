/*
 * Pairs each state with an integer code from 0 to 4 and converts codes back into constants.
 */
package com.bravelin.rcsservice.uce;

public enum State {
    ACTIVE(0),
    PENDING(1),
    TERMINATED(2),
    UNKNOWN(3),
    UNSPECIFIED(4),
    ;

    int mValue;

    State(int value) {
        mValue = value;
    }

    public static State getEnumByValue(int value) {
        // Any code outside 0 to 4, such as -1, yields UNSPECIFIED.
        State result = UNSPECIFIED;

        for (State item : State.values()) {
            if (item.mValue == value) {
                result = item;
                break;
            }
        }

        return result;
    }

    public int getValue() {
        return mValue;
    }
}
