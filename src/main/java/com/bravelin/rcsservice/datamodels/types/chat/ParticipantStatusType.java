/*
 * Maps participant status to integer codes. getEnumByCPValue returns UNDEFINED for any unlisted
 * code such as 6, while code 0 resolves to INVALID, so these two constants come from different
 * inputs.
 */
package com.bravelin.rcsservice.datamodels.types.chat;

public enum ParticipantStatusType {
    UNDEFINED(-1),
    INVALID(0),
    CONNECTED(1),
    DISCONNECTED(2),
    PENDING(3),
    DISCONNECTING(4),
    CONNECTING(5);

    private final int mValue;

    ParticipantStatusType(int value) {
        mValue = value;
    }

    public int getCPValue() {
        return mValue;
    }

    public static ParticipantStatusType getEnumByCPValue(int value) {
        ParticipantStatusType eParticipantStatusType;

        eParticipantStatusType = ParticipantStatusType.UNDEFINED;
        for (ParticipantStatusType j : ParticipantStatusType.values()) {
            if (j.getCPValue() == value) {
                eParticipantStatusType = j;
                break;
            }
        }

        return eParticipantStatusType;
    }
}
