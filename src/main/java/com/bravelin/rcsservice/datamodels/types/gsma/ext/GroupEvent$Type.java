package com.bravelin.rcsservice.datamodels.types.gsma.ext;

/**
 * Constant names are the wire tokens. Renaming one breaks parsing of messages that use the old
 * name.
 */
public enum GroupEvent$Type {
    UNKNOWN,
    PARTICIPANT_STATUS, // <source contact uri>;<participant status>;<list of participants>
    PARTICIPANT_NAME,   // <source contact uri>;<participant name>
    SESSION,            // <session event>
    ICON,               // <source contact uri> ;<icon uri>
    STATUS;             // <source contact uri> (;<status message>)
    /**
     * Null or unmatched input gives UNKNOWN, never null.
     */
    static GroupEvent$Type getByName(String s) {
        for (GroupEvent$Type value : GroupEvent$Type.values()) {
            if (value.name().equals(s)) {
                return value;
            }
        }
        return UNKNOWN;
    }
}
