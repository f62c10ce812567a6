/*
 * Represents the unsolicited abort indication for an IM chat or file transfer session on the RIL
 * chat channel. The constructor fixes the RIL message id and the indication id.
 * generateRilIndFrame describes the payload after the common frame as an abort cause, a reason
 * code and a reason text, and update parses an incoming frame against that description. Unlike the
 * RilIndImChat subclasses, it does the parsing steps inline, and its reason getters and setters
 * work on its own fields rather than those in RilIndImChat.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.UnsolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;

/**
 * RIL: IM (Chat, File Transfer) Abort
 */
public class RilIndImAbortMt extends UnsolicitedRcsMsg {
    /**
     * Filled by update from the one-byte abort cause payload and read through getIndImAbortCause.
     */
    private int mIndImAbortCause;
    private int mIndImReasonCode;
    private String mIndImReasonText;

    @Override
    public RilPayloadFormatSet getRilIndFormatSet() {
        return this.mUnsolRilIndFormatSet;
    }

    public RilIndImAbortMt(Context context, int slotId) {
        super(context, slotId);
        this.mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_CHAT;
        this.mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_IM_ABORT_MT;
    }

    public RilPayloadFormatSet generateRilIndFrame() {
        RilPayloadFormatSet rilPayloadFormatSet = new RilPayloadFormatSet(mSlotId);
        generateRilCommonFrame(rilPayloadFormatSet);
        rilPayloadFormatSet.addPayload("mAbortCause", 1, RilPayloadFormat.PayloadMode.FIXED,
                this.mIndImAbortCause, DataType.INTEGER);
        rilPayloadFormatSet.addPayload("mReasonCode", 4, RilPayloadFormat.PayloadMode.FIXED,
                this.mIndImReasonCode, DataType.INTEGER);
        rilPayloadFormatSet.addPayload("mReasonText", 1, RilPayloadFormat.PayloadMode.VARIABLE,
                this.mIndImReasonText, DataType.STRING);
        return rilPayloadFormatSet;
    }

    @Override
    public void update(byte[] frame, int length) {
        DataRcsReader frameReader = new DataRcsReader(mSlotId, frame, 0, length);
        // The layout is regenerated from the current fields and kept in mUnsolRilIndFormatSet.
        // After this, getRilIndFormatSet returns the layout from the most recent update.
        mUnsolRilIndFormatSet = generateRilIndFrame();
        HashSet<RilPayloadFormat> formatSet = mUnsolRilIndFormatSet.getRilConvFormat();
        updateAll(frameReader, formatSet);
        // The iterator comes from rilCommonFrameUpdate, and the three reads must follow the
        // addPayload order above: cause, then code, then text.
        Iterator<RilPayloadFormat> itr = rilCommonFrameUpdate(formatSet.iterator());
        mIndImAbortCause = handleIntegerTypeUpdate(itr);
        mIndImReasonCode = handleIntegerTypeUpdate(itr);
        mIndImReasonText = handleStringTypeUpdate(itr);
    }

    /**
     * Returns an error code for the response
     */
    public int getReasonCode() {
        SLogger.dbg("[NETW]", mSlotId, "getReasonCode: " + mIndImReasonCode);
        return mIndImReasonCode;
    }

    /**
     * Sets the reason code to the response
     */
    public void setReasonCode(int errorCode) {
        SLogger.dbg("[NETW]", mSlotId, "setReasonCode: " + errorCode);
        mIndImReasonCode = errorCode;
    }

    /**
     * Returns a string describing the error
     */
    public String getReasonText() {
        SLogger.dbg("[NETW]", mSlotId, "getReasonText: " + mIndImReasonText);
        return mIndImReasonText;
    }

    /**
     * Sets the reason text to the response
     */
    public void setReasonText(String reasonText) {
        SLogger.dbg("[NETW]", mSlotId, "setReasonText: " + reasonText);
        mIndImReasonText = reasonText;
    }

    public int getIndImAbortCause() {
        return mIndImAbortCause;
    }
}
