/*
 * Converts a capability check state to and from its int code, where -1, 0 and 1 stand for unknown,
 * in progress and completed.
 */
package com.bravelin.rcsservice.session;

public enum CapabilityCheckStatus {
    UNKNOWN(-1),
    IN_PROGRESS(0),
    COMPLETED(1);

    private final int value;

    CapabilityCheckStatus(int value) {
        this.value = value;
    }

    public int getInt() {
        return value;
    }

    /**
     * Searches values() in order; any code without a match, such as 5, gives UNKNOWN.
     */
    public static CapabilityCheckStatus getEnumByInt(int value) {
        CapabilityCheckStatus status = CapabilityCheckStatus.UNKNOWN;
        for (CapabilityCheckStatus temp : CapabilityCheckStatus.values()) {
            if (temp.value == value) {
                status = temp;
                break;
            }
        }
        return status;
    }
}
