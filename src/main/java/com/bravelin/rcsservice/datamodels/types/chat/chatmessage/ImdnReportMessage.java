/*
 * Holds one IMDN disposition report as a value object: which message it concerns, what disposition
 * was reported, and the session, conversation, participant and timestamps it came with. Callers
 * build it through either constructor and read it back through getters. Only the disposition
 * status, message id, contribution id and conversation id can be changed afterwards; the
 * disposition type is fixed once constructed.
 */
package com.bravelin.rcsservice.datamodels.types.chat.chatmessage;

import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

public class ImdnReportMessage {
    private static final String TAG = "[CHAT][MESG]";

    private int mSessionId;
    private DispositionStatus mDispositionStatus;
    /**
     * Final, so a report never changes kind after it is built, and both constructors must supply
     * it.
     */
    private final DispositionType mDispositionType;
    private String mMessageId;
    private String mImdnMessageId;
    private String mContributionId;
    private String mConversationId;
    private String mParticipantNumber;
    private RcsDateTime mDateTime;
    private RcsDateTime mImdnDateTime;

    /**
     * The IMDN message id comes before the message id here, the reverse of the field order, so
     * positional callers must pass them that way round.
     */
    public ImdnReportMessage(int sessionId, DispositionStatus dispositionStatus,
            DispositionType dispositionType, String imdnMessageId, String messageId,
            String contributionId, String conversationId, String participantNumber,
            RcsDateTime dateTime,
            RcsDateTime imdnDateTime) {
        SLogger.dbg(TAG, -1 , "Constructor");
        mSessionId = sessionId;
        mDispositionStatus = dispositionStatus;
        mDispositionType = dispositionType;
        mMessageId = messageId;
        mImdnMessageId = imdnMessageId;
        mContributionId = contributionId;
        mConversationId = conversationId;
        mParticipantNumber = participantNumber;
        mDateTime = dateTime;
        mImdnDateTime = imdnDateTime;
    }

    /**
     * In this minimal form the session id stays 0, and the contribution, conversation, participant
     * and IMDN ids and both timestamps stay null, so their getters return those defaults.
     */
    public ImdnReportMessage(DispositionStatus dispositionStatus,
            DispositionType dispositionType, String messageId) {
        SLogger.dbg(TAG, -1 , "Constructor");
        mDispositionStatus = dispositionStatus;
        mDispositionType = dispositionType;
        mMessageId = messageId;
    }

    public int getSessionId() {
        return mSessionId;
    }

    public DispositionStatus getDispositionStatus() {
        return mDispositionStatus;
    }

    /**
     * Replaces the status in place with no check on the new value, so null is accepted.
     */
    public void setDispositionStatus(DispositionStatus dispositionStatus) {
        mDispositionStatus = dispositionStatus;
    }

    public DispositionType getDispositionType() { return mDispositionType;}

    public String getMessageId() {
        return mMessageId;
    }

    public void setMessageId(String messageId) {
        mMessageId = messageId;
    }

    public String getImdnMessageId() {
        return mImdnMessageId;
    }

    public String getContributionId() {
        return mContributionId;
    }

    public void setContributionId(String contributionId) {
        mContributionId = contributionId;
    }

    public String getConversationId() {
        return mConversationId;
    }

    public void setConversationId(String conversationId) {
        mConversationId = conversationId;
    }

    public String getParticipantNumber() {
        return mParticipantNumber;
    }

    public RcsDateTime getDateTime() {
        return mDateTime;
    }

    public RcsDateTime getImdnDateTime() {
        return mImdnDateTime;
    }

}
