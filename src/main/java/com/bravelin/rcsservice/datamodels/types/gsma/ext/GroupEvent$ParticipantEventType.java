package com.bravelin.rcsservice.datamodels.types.gsma.ext;

public enum GroupEvent$ParticipantEventType {
    UNKNOWN,
    PENDING,
    INVITED,
    JOINED,
    LEFT,
    DEPARTED,
    REJECTED,
    FAILED,
    ADMIN_GAINED,
    ADMIN_LOST;

    /**
     * Exact, case-sensitive match on the constant name. Null or unmatched input gives UNKNOWN.
     */
    static GroupEvent$ParticipantEventType getByName(String s) {
        for (GroupEvent$ParticipantEventType value : GroupEvent$ParticipantEventType.values()) {
            if (value.name().equals(s)) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
