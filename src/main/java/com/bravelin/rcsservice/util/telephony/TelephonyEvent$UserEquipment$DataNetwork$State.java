/*
 * Data connection states, each tagged with an integer code. from() maps a code back to a state by
 * searching values() in order. Both -1 and any unlisted code, such as 7, give UNKNOWN.
 */
package com.bravelin.rcsservice.util.telephony;

public enum TelephonyEvent$UserEquipment$DataNetwork$State {
    UNKNOWN(-1),
    DATA_DISCONNECTED(0),
    DATA_CONNECTING(1),
    DATA_CONNECTED(2),
    DATA_SUSPENDED(3);
    
    /**
     * The code passed to from(); each constant has a distinct value, so at most one can match.
     */
    int mValue;

    private TelephonyEvent$UserEquipment$DataNetwork$State(int value) {
        this.mValue = value;
    }

    public static TelephonyEvent$UserEquipment$DataNetwork$State from(int value) {
        TelephonyEvent$UserEquipment$DataNetwork$State type = UNKNOWN;
        for (TelephonyEvent$UserEquipment$DataNetwork$State dataNetworkState : values()) {
            if (dataNetworkState.mValue == value) {
                return dataNetworkState;
            }
        }
        return type;
    }
}
