/*
 * Call states, with a lookup by exact, case-sensitive constant name in which a null or unmatched
 * name gives UNSPECIFIED.
 */
package com.bravelin.rcsservice.util.telephony;

public enum TelephonyEvent$Call$State {
    UNSPECIFIED,
    IDLE,
    RINGING,
    OFFHOOK;

    public static TelephonyEvent$Call$State getEnum(String name) {
        TelephonyEvent$Call$State type = UNSPECIFIED;
        for (TelephonyEvent$Call$State callState : values()) {
            if (callState.name().equals(name)) {
                return callState;
            }
        }
        return type;
    }
}
