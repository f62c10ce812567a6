package com.bravelin.rcsservice.uce;

/**
 * The instance element of one resource in an RLMI document: its id, state and reason, and the
 * PIDF presence info that a multipart NOTIFY carries for it.
 */
public class ResourceInstanceInfo {
    private String mId;
    private State mState = State.UNKNOWN;
    private String mReason;
    private PresenceInfo mPresenceInfo;

    /**
     * Values match the framework's UCE_PRES_RES_INSTANCE_STATE_* codes.
     */
    public enum State {
        ACTIVE(0),
        PENDING(1),
        TERMINATED(2),
        UNKNOWN(3);

        private final int mValue;

        State(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
    }

    public String getReason() {
        return mReason;
    }

    public void setReason(String reason) {
        mReason = reason;
    }

    public PresenceInfo getPresenceInfo() {
        return mPresenceInfo;
    }

    public void setPresenceInfo(PresenceInfo presenceInfo) {
        mPresenceInfo = presenceInfo;
    }

    @Override
    public String toString() {
        return "id: " + mId + ", state: " + mState + ", reason: " + mReason;
    }
}
