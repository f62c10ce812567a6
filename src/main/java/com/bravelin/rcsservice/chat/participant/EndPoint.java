/*
 * Holds one conference participant's identity, state, display text and referral, joining and
 * disconnect details as values fixed at construction. The constructor writes a debug log entry and
 * stores every argument. Only the three timestamps stay non-final, so that clone can give the copy
 * its own timestamp objects while the strings and ints are shared.
 */
package com.bravelin.rcsservice.chat.participant;

import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

/** Endpoint reflects the individual entity within a conference. */
public class EndPoint implements Cloneable {
    /**
     * Prefix passed to every SLogger call from this class, grouping its entries with other chat
     * participant logs.
     */
    private static final String TAG = "[CHAT][PART]";
    private final String mDisplayText;
    /**
     * Not final because clone must overwrite it with a copied timestamp on the new object.
     */
    RcsDateTime mReferredInfoTimestamp;
    private final String mReferredInfoReason;
    private final String mReferredInfoBy;
    private final int mEndpointStatus;
    private final int mJoiningMethod;
    RcsDateTime mJoiningTimestamp;
    private final String mJoiningReason;
    private final String mJoiningBy;
    private final int mDisconnectMethod;
    RcsDateTime mDisconnectTimestamp;
    private final String mDisconnectReason;
    private final String mDisconnectBy;
    private final int mState;
    private final String mEntity;

    public EndPoint(
            String entity,
            int state,
            String displayText,
            RcsDateTime referredInfoTimestamp,
            String referredInfoReason,
            String referredInfoBy,
            int endpointStatus,
            int joiningMethod,
            RcsDateTime joiningTimestamp,
            String joiningReason,
            String joiningBy,
            int disconnectMethod,
            RcsDateTime disconnectTimestamp,
            String disconnectReason,
            String disconnectBy) {
        // Logs all arguments except the three timestamps and the referred-info reason and by.
        // Values are concatenated as is, so a null argument prints as "null" rather than failing.
        SLogger.dbg(
                TAG,
                -1,
                "Constructor, entity: "
                        + entity
                        + ", state: "
                        + state
                        + ", displayText: "
                        + displayText
                        + ", endpointStatus: "
                        + endpointStatus
                        + ", jMethod: "
                        + joiningMethod
                        + ", jReason: "
                        + joiningReason
                        + ", jBy: "
                        + joiningBy
                        + ", disconnectMethod: "
                        + disconnectMethod
                        + ", dReason: "
                        + disconnectReason
                        + ", dBy: "
                        + disconnectBy);
        // Stores each argument without null checks or copying, so the timestamp objects passed in
        // stay shared with the caller until a clone is made.
        mEntity = entity;
        mState = state;
        mDisplayText = displayText;
        mReferredInfoTimestamp = referredInfoTimestamp;
        mReferredInfoReason = referredInfoReason;
        mReferredInfoBy = referredInfoBy;
        mEndpointStatus = endpointStatus;
        mJoiningMethod = joiningMethod;
        mJoiningTimestamp = joiningTimestamp;
        mJoiningReason = joiningReason;
        mJoiningBy = joiningBy;
        mDisconnectMethod = disconnectMethod;
        mDisconnectTimestamp = disconnectTimestamp;
        mDisconnectReason = disconnectReason;
        mDisconnectBy = disconnectBy;
    }

    // getter
    public String getEntity() {
        return mEntity;
    }

    public int getState() {
        return mState;
    }

    public String getDisplayText() {
        return mDisplayText;
    }

    public int getEndpointStatus() {
        return mEndpointStatus;
    }

    public int getDisconnectMethod() {
        return mDisconnectMethod;
    }

    public int getJoinMethod() {
        return mJoiningMethod;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies every field by reference, which is enough for the immutable strings
        // and the ints.
        EndPoint ep = (EndPoint) super.clone();
        // Each timestamp is replaced with its own copy so the two endpoints never share one. All
        // three timestamps must be non-null, or these calls throw NullPointerException.
        ep.mDisconnectTimestamp = (RcsDateTime) this.mDisconnectTimestamp.clone();
        ep.mJoiningTimestamp = (RcsDateTime) this.mJoiningTimestamp.clone();
        ep.mReferredInfoTimestamp = (RcsDateTime) this.mReferredInfoTimestamp.clone();

        return ep;
    }
}
