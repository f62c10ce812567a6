/*
 * Parses incoming IMDN delivery-report indications, where the number of per-report entries varies
 * from message to message. update first peeks at the report count, then rebuilds the frame layout
 * for that count, fills it from the bytes and walks it entry by entry. The walk covers the header,
 * then either one report or a loop of reports, then a guard byte, the trailing ids, times and
 * subject, and a closing guard. When there are several reports, each one is appended to an
 * aggregated message that the caller must supply beforehand through setAggregatedMessage. Getters
 * and setters expose the parsed values, and most of them log what they read or write.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.DispositionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportAggregatedMessage;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportMessage;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.UnsolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;

public class RilIndImReportMt extends UnsolicitedRcsMsg {

    /**
     * Header fields parsed before the report entries.
     */
    private int mBitMask;
    private int mIndNumReports;
    private int mIndImdnLength;
    /**
     * These hold the values of the last report parsed. With several reports, each one is also
     * copied into mIndAggregatedMessage.
     */
    private DispositionStatus mDispositionStatus;
    private DispositionType mDispositionType;
    private String mIndImdnMessageId;
    private String mIndMessageId;
    /**
     * Raw 12-byte date-time blocks, kept as bytes without conversion.
     */
    private byte[] mIndDateTime;
    private byte[] mIndImdnDateTime;
    private String mIndContributionId;
    private String mIndConversationId;
    private String mIndInReplyContributionId;
    private String mIndParticipantNum;
    private String mIndSubject;
    /**
     * Stays null unless setAggregatedMessage is called. When it is null, multi-report entries are
     * logged and dropped.
     */
    private ImdnReportAggregatedMessage mIndAggregatedMessage;

    @Override
    public RilPayloadFormatSet getRilIndFormatSet() {
        return mUnsolRilIndFormatSet;
    }

    public RilIndImReportMt(Context context, int slotId) {
        super(context, slotId);
        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_CHAT;
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_IM_REPORT_MT;
    }

    /**
     * The layout depends on reportCnt, so it must be rebuilt for each message. For example,
     * reportCnt 3 adds nine entries: status, type and id three times over.
     */
    public RilPayloadFormatSet generateRilIndFrame(int reportCnt) {
        RilPayloadFormatSet formatSet = new RilPayloadFormatSet(mSlotId);
        generateRilCommonFrame(formatSet);

        // IM Report IND.
        formatSet.addPayload("mBitMask", 4, PayloadMode.FIXED, mBitMask, DataType.INTEGER);
        formatSet.addPayload("mNumReports", 1, PayloadMode.FIXED, mIndNumReports,
                DataType.INTEGER);
        formatSet.addPayload("mImdnLength", 2, PayloadMode.FIXED,
                mIndImdnLength, DataType.INTEGER);

        for (int i = 0; i < reportCnt; i++) {
            // Each report contributes status, type and message id in this order. update reads them
            // back in the same order.
            formatSet.addPayload("mDispositionStatus", 1, PayloadMode.FIXED,
                    0, DataType.INTEGER);
            formatSet.addPayload("mDispositionType", 1, PayloadMode.FIXED,
                    0, DataType.INTEGER);
            formatSet.addPayload("mMessageId", 2, PayloadMode.VARIABLE, mIndMessageId,
                    DataType.STRING);
        }

        formatSet
                .addPayload("GUARD_VALUE", 1, PayloadMode.FIXED, GUARD_VALUE,
                        DataType.BYTE);

        formatSet.addPayload("mImdnMessageId", 2, PayloadMode.VARIABLE,
                mIndImdnMessageId, DataType.STRING);
        // Two 12-byte date-time blocks follow each other. update reads the first into mIndDateTime
        // and the second into mIndImdnDateTime.
        formatSet.addPayload("mImdnDateTime", 12, PayloadMode.FIXED, mIndDateTime,
                DataType.BYTE_ARRAY);
        formatSet.addPayload("mImdnDateTime", 12, PayloadMode.FIXED, mIndImdnDateTime,
                DataType.BYTE_ARRAY);
        formatSet.addPayload("mContributionId", 2, PayloadMode.VARIABLE,
                mIndContributionId, DataType.STRING);
        formatSet.addPayload("mConversationId", 2, PayloadMode.VARIABLE,
                mIndConversationId, DataType.STRING);
        formatSet.addPayload("mInReplyContributionId", 2, PayloadMode.VARIABLE,
                mIndInReplyContributionId, DataType.STRING);
        // The participant number is declared with 1, while the other strings in this trailer use
        // 2.
        formatSet.addPayload("mParticipantNum", 1, PayloadMode.VARIABLE, mIndParticipantNum,
                DataType.STRING);
        formatSet.addPayload("mSubject", 2, PayloadMode.VARIABLE, mIndSubject, DataType.STRING);
        formatSet
                .addPayload("GUARD_VALUE", 1, PayloadMode.FIXED, GUARD_VALUE,
                        DataType.BYTE);

        return formatSet;
    }

    /**
     * Parser to process the IMDN Msg Delivery Status coming from server.
     */

    @Override
    public void update(byte[] currReq, int len) {
        // The report count has to be known before the layout can be built, so it is read first
        // from a copy of the buffer.
        int noReport = numReportCheck(currReq.clone(), len);

        DataRcsReader dataRcsReader = new DataRcsReader(mSlotId, currReq, 0, len);

        // The rebuilt layout is stored, so getRilIndFormatSet afterwards returns the layout that
        // matches this message.
        mUnsolRilIndFormatSet = generateRilIndFrame(noReport);
        HashSet formatList = mUnsolRilIndFormatSet.getRilConvFormat();

        // updateAll fills the entries from the reader. The iterator then walks those same entries,
        // and rilCommonFrameUpdate returns it positioned just past the common header.
        updateAll(dataRcsReader, formatList);
        Iterator iterator = formatList.iterator();
        iterator = rilCommonFrameUpdate(iterator);

        mBitMask = handleIntegerTypeUpdate(iterator);
        mIndNumReports = handleIntegerTypeUpdate(iterator);
        mIndImdnLength = handleIntegerTypeUpdate(iterator);

        // Differentiate the handling of a single report from multiple reports.
        if (mIndNumReports == 1) {
            mDispositionStatus = DispositionStatus.getEnumByInt(handleIntegerTypeUpdate(iterator));
            mDispositionType = DispositionType.getEnumByInt(handleIntegerTypeUpdate(iterator));
            mIndMessageId = handleStringTypeUpdate(iterator);
        } else {
            // Handle multiple Report Messages.

            int reportCount = Math.min(mIndNumReports, noReport);
            for (int i = 0; i < reportCount; i++) {
                mDispositionStatus = DispositionStatus
                        .getEnumByInt(handleIntegerTypeUpdate(iterator));
                mDispositionType = DispositionType
                        .getEnumByInt(handleIntegerTypeUpdate(iterator));
                mIndMessageId = handleStringTypeUpdate(iterator);
                // A new ImdnReportMessage is built for each report and appended to the
                // caller-supplied list. The fields are overwritten each time, so they end up
                // holding the last report.
                ImdnReportMessage reportMessage = new ImdnReportMessage(
                        mDispositionStatus, mDispositionType, mIndMessageId);
                if (mIndAggregatedMessage != null
                        && mIndAggregatedMessage.getReportMessages() != null) {
                    mIndAggregatedMessage.getReportMessages().add(reportMessage);
                } else {
                    SLogger.dbg("[NETW]", mSlotId, "No aggregated message to add report to");
                }
            }
        }

        // Consumes the guard entry between the report list and the trailer, keeping the iterator
        // aligned with the layout.
        handleGuardUpdate(iterator);
        mIndImdnMessageId = (handleStringTypeUpdate(iterator));
        mIndDateTime = handleByteArrayTypeUpdate(iterator);
        mIndImdnDateTime = handleByteArrayTypeUpdate(iterator);
        mIndContributionId = (handleStringTypeUpdate(iterator));
        mIndConversationId = (handleStringTypeUpdate(iterator));
        mIndInReplyContributionId = (handleStringTypeUpdate(iterator));
        mIndParticipantNum = (handleStringTypeUpdate(iterator));
        mIndSubject = (handleStringTypeUpdate(iterator));

        // The closing guard is the last entry of the frame.
        handleGuardUpdate(iterator);
    }

    /**
     * Skips 8 bytes and then 4 more, and reads the count from the byte at offset 12. If the read
     * fails it returns 0, so update builds a layout with no report entries.
     */
    int numReportCheck(byte[] currReq, int len) {
        SLogger.dbg("[NETW]", mSlotId, "numReportCheck");
        int numReport = 0;
        DataReader dataRcsReader = new DataRcsReader(mSlotId, currReq, 0, len);
        try {
            // Skip the common header and the bit mask to reach the report count
            dataRcsReader.skipBytes(COMMON_FRAME_LENGTH);
            dataRcsReader.skipBytes(4);
            numReport = dataRcsReader.getByteAsInt();
            SLogger.dbg("[NETW]", mSlotId, "numReport : " + numReport);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return numReport;
    }

    public int getBitMask() {
        SLogger.dbg("[NETW]", mSlotId, "getBitMask: " + mBitMask);
        return mBitMask;
    }

    public void setBitMask(int mBitMask) {
        SLogger.dbg("[NETW]", mSlotId, "setBitMask: " + mBitMask);
        this.mBitMask = mBitMask;
    }

    public String getMessageId() {
        SLogger.dbg("[NETW]", mSlotId, "getMessageId: " + mIndMessageId);
        return mIndMessageId;
    }

    public void setMessageId(String mMessageId) {
        SLogger.dbg("[NETW]", mSlotId, "setMessageId: " + mMessageId);
        this.mIndMessageId = mMessageId;
    }

    public String getContributionId() {
        SLogger.dbg("[NETW]", mSlotId, "getContributionId: " + mIndContributionId);
        return mIndContributionId;
    }

    public void setContributionId(String mContributionId) {
        SLogger.dbg("[NETW]", mSlotId, "setContributionId: " + mContributionId);
        this.mIndContributionId = mContributionId;
    }

    public String getConversationId() {
        SLogger.dbg("[NETW]", mSlotId, "getConversationId: " + mIndConversationId);
        return mIndConversationId;
    }

    public void setConversationId(String mConversationId) {
        SLogger.dbg("[NETW]", mSlotId, "setConversationId: " + mConversationId);
        this.mIndConversationId = mConversationId;
    }

    public String getSubject() {
        SLogger.dbg("[NETW]", mSlotId, "getSubject: " + mIndSubject);
        return mIndSubject;
    }

    public void setSubject(String mSubject) {
        SLogger.dbg("[NETW]", mSlotId, "setSubject: " + mSubject);
        this.mIndSubject = mSubject;
    }

    public ImdnReportAggregatedMessage getAggregatedMessage() {
        return mIndAggregatedMessage;
    }

    /**
     * Must be called before update for multiple reports to be collected, because update only
     * appends to the supplied aggregate's list.
     */
    public void setAggregatedMessage(ImdnReportAggregatedMessage mAggregatedMessage) {
        this.mIndAggregatedMessage = mAggregatedMessage;
    }

    public int getNumReports() {
        return mIndNumReports;
    }

    /**
     * This changes only the value written for mNumReports. The number of report entries in the
     * layout comes from generateRilIndFrame's argument.
     */
    public void setNumReports(int mNumReports) {
        this.mIndNumReports = mNumReports;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getIndDateTime() {
        return mIndDateTime;
    }

    public byte[] getIndImdnDateTime() {
        return mIndImdnDateTime;
    }

    public DispositionStatus getDispositionStatus() {
        return mDispositionStatus;
    }

    public DispositionType getDispositionType() {
        return mDispositionType;
    }

    public String getIndImdnMessageId() {
        return mIndImdnMessageId;
    }

    public String getIndParticipantNum() {
        return mIndParticipantNum;
    }

}
