package com.bravelin.rcsservice.datamodels.types.gsma.ext;

public enum GroupEvent$SessionEventType{
    UNKNOWN,
    STARTING,
    INVITE_SENT,
    SESSION_CONNECTED,
    SESSION_DISCONNECTED,
    INVITE_FAILED,
    SESSION_ERROR,
    TERMINATED;

    /**
     * Exact, case-sensitive match on the constant name. Null or unmatched input gives UNKNOWN.
     */
    static GroupEvent$SessionEventType getByName(String s) {
        for (GroupEvent$SessionEventType value : GroupEvent$SessionEventType.values()) {
            if (value.name().equals(s)) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
