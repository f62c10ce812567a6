/*
 * SIM states, looked up by exact constant name. The string "UNKNOWN" maps to UNKNOWN, but a null
 * or unmatched name gives UNSPECIFIED.
 */
package com.bravelin.rcsservice.util.telephony;

public enum TelephonyEvent$Sim$State {
    ABSENT,
    PRESENT,
    NOT_READY,
    LOCKED,
    READY,
    LOADED,
    UNKNOWN,
    UNSPECIFIED;

    public static TelephonyEvent$Sim$State getEnum(String name) {
        TelephonyEvent$Sim$State type = UNSPECIFIED;
        for (TelephonyEvent$Sim$State simState : values()) {
            if (simState.name().equals(name)) {
                return simState;
            }
        }
        return type;
    }
}
