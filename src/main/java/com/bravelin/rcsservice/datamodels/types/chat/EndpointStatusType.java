/*
 * Maps an endpoint's connection state to and from an integer code. getEnumByCPValue stops at the
 * first constant with an equal code and otherwise returns UNDEFINED, so an unlisted code like 12
 * becomes UNDEFINED, not INVALID, which has its own code 9.
 */
package com.bravelin.rcsservice.datamodels.types.chat;

public enum EndpointStatusType {
    UNDEFINED(-1),
    PENDING(0),
    CONNECTED(1),
    DISCONNECTED(2),
    DIALING_OUT(3),
    DIALING_IN(4),
    ALERTING(5),
    ON_HOLD(6),
    FOCUS_MUTED(7),
    DISCONNECTING(8),
    INVALID(9);

    private final int mValue;

    EndpointStatusType(int value) {
        mValue = value;
    }

    public int getCPValue() {
        return mValue;
    }

    public static EndpointStatusType getEnumByCPValue(int value) {
        EndpointStatusType eStatusType;

        eStatusType = EndpointStatusType.UNDEFINED;
        for (EndpointStatusType s : EndpointStatusType.values()) {
            if (s.getCPValue() == value) {
                eStatusType = s;
                break;
            }
        }

        return eStatusType;
    }
}
