/*
 * Builds the outgoing IMDN report request that carries one or several delivery or display
 * dispositions, filling a RilPayloadFormatSet field by field in a fixed order. Callers set either
 * a single report or an aggregated message with a report count, and then call generateRilReqFrame.
 * For a single report they set the message id, status and type; for several they set the
 * aggregated message plus setNumReports. calculateImdnLength and generateRilReqFrame use the same
 * test on mNumReports and mAggregatedMessage, so the length they write matches the report entries
 * that follow it.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.DispositionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportAggregatedMessage;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportMessage;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.StringUtil;
import com.bravelin.rcsservice.util.dataio.DataType;

/**
 * Used for composing MO IM delivery/Display report RIL request,
 * either a single report or an aggregated one.
 */
public class RilReqImReport extends RilReqChatBase {

    /**
     * Number of report entries written. A value of 1 with no aggregated message selects the
     * single-report layout; any other value reads that many entries from mAggregatedMessage.
     */
    private int mNumReports;
    private String mInReplyContributionId;
    private String mParticipantNum;
    private String mImdnMessageId;
    /**
     * Written as a fixed 12-byte field, as is mDateTime below.
     */
    private byte[]mImdnDateTime;
    private byte[] mDateTime;

    /**
     * Holds the per-report entries for the aggregated layout. Once set, it is used even when
     * mNumReports is 1.
     */
    private ImdnReportAggregatedMessage mAggregatedMessage = null;



    public RilReqImReport(int slotId, Looper looper) {
        super(slotId, looper);
        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_CHAT;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_IM_REPORT;
    }

    /**
     * Appends the fields after the common frame, in wire order. mImdnLength is computed from the
     * current state, so every setter must run before this. In the aggregated layout,
     * mAggregatedMessage must be non-null and hold at least mNumReports ImdnReportMessage entries,
     * or get(i) or the cast throws.
     */
    @Override
    public void generateRilReqFrame(RilPayloadFormatSet payloadSet) {
        resetAndGenerateRilCommonFrame(payloadSet);
        payloadSet.addPayload("mBitMask", 4, PayloadMode.FIXED, mBitMask, DataType.INTEGER);
        payloadSet.addPayload("mNumReports", 1, PayloadMode.FIXED, mNumReports,
                DataType.INTEGER);
        // The length covers only the report-entry block, not the IMDN id, times and ids written
        // after the guard byte.
        payloadSet.addPayload("mImdnLength", 2, PayloadMode.FIXED, calculateImdnLength(),
                DataType.INTEGER);

        // Uses the same test as calculateImdnLength. The single layout takes its status, type and
        // id from base fields set by setDispositionStatus, setDispositionType and
        // setXmlEmbeddedMessageId.
        if (mNumReports == 1 && mAggregatedMessage == null) {
            payloadSet.addPayload("mDispositionStatus", 1, PayloadMode.FIXED,
                    mReqChatDispositionStatus.getInt(), DataType.INTEGER);
            payloadSet.addPayload("mDispositionType", 1, PayloadMode.FIXED,
                    mReqChatDispositionType.getInt(), DataType.INTEGER);
            payloadSet.addPayload("mMessageId", 2, PayloadMode.VARIABLE, mReqChatMessageId,
                    DataType.STRING);
        } else {
            // add multiple LoopInfo
            for (int i = 0; i < mNumReports ; i++) {
                payloadSet.addPayload("mDispositionStatus", 1, PayloadMode.FIXED,
                        ((ImdnReportMessage) mAggregatedMessage.getReportMessages().get(i)).getDispositionStatus()
                                .getInt(), DataType.INTEGER);
                payloadSet.addPayload("mDispositionType", 1, PayloadMode.FIXED,
                        ((ImdnReportMessage) mAggregatedMessage.getReportMessages().get(i)).getDispositionType().getInt(),
                        DataType.INTEGER);
                payloadSet.addPayload("mMessageId", 2, PayloadMode.VARIABLE,
                        ((ImdnReportMessage) mAggregatedMessage.getReportMessages().get(i)).getImdnMessageId(),
                        DataType.STRING);
            }
        }
        // This guard byte separates the report entries from the message-level fields.
        payloadSet.addPayload("GUARD_VALUE", 1, PayloadMode.FIXED,
                GUARD_VALUE, DataType.BYTE);
        payloadSet.addPayload("mImdnMessageId", 2, PayloadMode.VARIABLE, mImdnMessageId,
                DataType.STRING);
        payloadSet.addPayload("mImdnDateTime", 12, PayloadMode.FIXED, mImdnDateTime,
                DataType.BYTE_ARRAY);
        payloadSet.addPayload("mDateTime", 12, PayloadMode.FIXED, mDateTime,
                DataType.BYTE_ARRAY);
        payloadSet.addPayload("mContributionId", 2, PayloadMode.VARIABLE,
                mReqChatContributionId, DataType.STRING);
        payloadSet.addPayload("mConversationId", 2, PayloadMode.VARIABLE,
                mReqChatConversationId, DataType.STRING);
        payloadSet.addPayload("mInReplyContributionId", 2, PayloadMode.VARIABLE,
                mInReplyContributionId, DataType.STRING);
        payloadSet.addPayload("mParticipantNum", 1, PayloadMode.VARIABLE, mParticipantNum,
                DataType.STRING);
        payloadSet.addPayload("mSubject", 2, PayloadMode.VARIABLE, mReqChatSubject,
                DataType.STRING);

        // The closing guard byte ends the frame.
        payloadSet.addPayload("GUARD_VALUE", 1, PayloadMode.FIXED,
                GUARD_VALUE, DataType.BYTE);
    }

    public void setDispositionStatus(DispositionStatus dispositionStatus) {
        SLogger.dbg("[NETW]", mSlotId, "setDispositionStatus: " + dispositionStatus);
        mReqChatDispositionStatus = dispositionStatus;
    }

    public void setDispositionType(DispositionType dispositionType) {
        SLogger.dbg("[NETW]", mSlotId, "setDispositionType: " + dispositionType);
        mReqChatDispositionType = dispositionType;
    }
    /**
     * Get the message id embedded in the xml body
     *
     * @return The message id
     */
    public String getXmlEmbeddedMessageId() {
        SLogger.dbg("[NETW]", mSlotId, "getMessageId " + mReqChatMessageId);
        return mReqChatMessageId;
    }

    /**
     * Set the message id embedded in the xml body
     *
     * @param messageId The message id
     */
    public void setXmlEmbeddedMessageId(String messageId) {
        SLogger.dbg("[NETW]", mSlotId, "setMessageId " + messageId);
        mReqChatMessageId = messageId;
    }

    public void setImdnMessageId(String imdnmsgId) {
        SLogger.dbg("[NETW]", mSlotId, "setImdnMessageId: " + imdnmsgId);
        mImdnMessageId = imdnmsgId;
    }

    /**
     * Logs the bytes as hex before keeping the reference. The frame always writes this field as 12
     * bytes.
     */
    public void setImdnDateTime(byte[] imdnDateTime) {
        SLogger.dbg("[NETW]", mSlotId, "setImdnDateTimeInfo: " +
                StringUtil.bytesToHexString(imdnDateTime));
        mImdnDateTime = imdnDateTime;
    }

    public void setDateTime(byte[] dateTime) {
        SLogger.dbg("[NETW]", mSlotId, "setDateTime: " +
                StringUtil.bytesToHexString(dateTime));
        mDateTime = dateTime;
    }

    public void setParticipantNum(String participantNum) {
        SLogger.dbg("[NETW]", mSlotId, "setParticipantNum: " + participantNum);
        mParticipantNum = participantNum;
    }

    public ImdnReportAggregatedMessage getAggregatedMessage() {
        return mAggregatedMessage;
    }

    /**
     * Setting a non-null message switches both the length calculation and the frame to the
     * aggregated layout. setNumReports must also be called, because that count bounds the loop
     * over the message's reports.
     */
    public void setAggregatedMessage(ImdnReportAggregatedMessage msg) {
        mAggregatedMessage = msg;
    }

    public int getNumReports() {
        return mNumReports;
    }
    public void setNumReports(int numReports) {
        mNumReports = numReports;
    }

    /**
     * Returns the size of the report-entry block: for each entry, 4 plus the length of its message
     * id. The 4 matches the 1-byte status, the 1-byte type and the 2 in the id entry's size
     * argument. Example: a single report with id "msg-01" (6 chars) gives 10, and two aggregated
     * ids of 5 and 8 chars give 9 + 12 = 21. The single layout needs mReqChatMessageId to be
     * non-null.
     */
    public int calculateImdnLength() {
        SLogger.dbg("[NETW]", mSlotId, "calculateImdnLength with Num of Reports : " +
                mNumReports);
        int loopInfolength = 0;

        if (mNumReports == 1 && mAggregatedMessage == null) {
            loopInfolength = 4+ mReqChatMessageId.length();
        } else {
            // Each iteration casts the list element to ImdnReportMessage, as generateRilReqFrame
            // does.
            for (int i = 0; i < mNumReports; i++) {
                loopInfolength += (4 + ((ImdnReportMessage) mAggregatedMessage.getReportMessages().get(i))
                                                .getImdnMessageId().length());
            }
        }
        return loopInfolength;
    }
}
