package com.bravelin.rcsservice.datamodels.types.gsma.chat;

/**
 * Group Chat Participant status
 */
public enum  GroupChat$ParticipantStatus{
    /**
     * -1 marks no valid status; the valid codes run 0 to 8.
     */
    UNDEFINED(-1),
    INVITE_QUEUED(0),
    INVITING(1),
    INVITED(2),
    CONNECTED(3),
    DISCONNECTED(4),
    DEPARTED(5),
    FAILED(6),
    DECLINED(7),
    TIMEOUT(8),
    ;

    private final int mParticipantStatus;

    GroupChat$ParticipantStatus(int participantStatus) {
        mParticipantStatus = participantStatus;
    }

    public int getInt() {
        return mParticipantStatus;
    }

    public static GroupChat$ParticipantStatus getEnumByInt(int value) {
        for (GroupChat$ParticipantStatus participantStatus: GroupChat$ParticipantStatus.values()) {
            if (participantStatus.mParticipantStatus == value) {
                return participantStatus;
            }
        }

        // Any code outside -1 to 8 also becomes UNDEFINED, so invalid input is indistinguishable
        // from -1.
        return UNDEFINED;
    }
}
