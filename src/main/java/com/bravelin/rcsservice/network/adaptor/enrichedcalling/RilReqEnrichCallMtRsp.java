/*
 * Sends the answer to an incoming enriched-call session for one slot and reads the status in the
 * reply. The setters collect a status, SIP response code, reason code, reason text, warning code
 * and optional MSRP details. generateRilReqFrame writes these after the common frame and appends
 * the MSRP block only when MSRP details are supplied and the flag is set to 1. The status sent and
 * the status received are kept in separate fields, so parsing a reply never overwrites what the
 * caller set.
 */
package com.bravelin.rcsservice.network.adaptor.enrichedcalling;

import android.os.Looper;

import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.SolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;

public class RilReqEnrichCallMtRsp extends SolicitedRcsMsg {

    /**
     * Starts at the invalid code and is sent as its getInt() value; a null passed to
     * setResponseCode would throw when the frame is built.
     */
    private SipResponseCode mResponseCode = SipResponseCode.AIMS_RSC_STATUS_CODE_INVALID;
    private int mReasonCode = -1;
    private String mWarningCode = null;
    private String mReasonText = null;
    /**
     * 0 by default, which keeps the MSRP block out of the request; only the value 1 lets it in.
     */
    private byte mMsrpEnabledFlag = 0;
    private MsrpInfo mEnrichCallMtRspMsrpInfo = null;
    /**
     * Sent in the request; it has no initializer, so it is 0 until setStatus runs.
     */
    private int mStatus;
    /**
     * Written only by update from the reply; -1 means no reply has been parsed yet.
     */
    private int mRespStatus = -1;

    public RilReqEnrichCallMtRsp(int slotId, Looper looper) {
        super(slotId, looper);
        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_ENRICH_CALL;
        // Shares the RIL id with the other enriched-call requests; SIT_RCS_REQ_ENRICH_CALL_MT_RSP
        // marks this one as the answer to an incoming session.
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_ENRICH_CALL_MT_RSP;
    }

    @Override
    public RilPayloadFormatSet getRilReqFormatSet() {
        return mSolRilReqFormatSet;
    }

    @Override
    public void generateRilReqFrame(RilPayloadFormatSet formatSet) {
        formatSet.reset();
        generateRilCommonFrame(formatSet);
        formatSet.addPayload("mMsrpEnabledFlag", 1, RilPayloadFormat.PayloadMode.FIXED,
                mMsrpEnabledFlag, DataType.BYTE);
        // The request status is given 4 as its second argument, while the reply layout gives 1 to
        // its own status field.
        formatSet.addPayload("mStatus", 4, RilPayloadFormat.PayloadMode.FIXED, mStatus,
                DataType.INTEGER);
        formatSet.addPayload("mResponseCode", 4, RilPayloadFormat.PayloadMode.FIXED,
                mResponseCode.getInt(), DataType.INTEGER);
        formatSet.addPayload("mReasonCode", 4, RilPayloadFormat.PayloadMode.FIXED, mReasonCode,
                DataType.INTEGER);
        formatSet.addPayload("mWarningCode", 1, RilPayloadFormat.PayloadMode.VARIABLE,
                mWarningCode, DataType.STRING);
        formatSet.addPayload("mReasonText", 1, RilPayloadFormat.PayloadMode.VARIABLE, mReasonText,
                DataType.STRING);

        // Both conditions must hold. With info set but the flag left at 0, or the flag at 1 and no
        // info, the request ends after mReasonText. For example, setMsrpEnabledFlag((byte) 1)
        // together with setMsrpInfo(info) adds the eight MSRP fields below, while a flag of 2 adds
        // none.
        if (mEnrichCallMtRspMsrpInfo != null && mMsrpEnabledFlag == 1) {
            formatSet.addPayload("mMsrpPathUri", 2, RilPayloadFormat.PayloadMode.VARIABLE,
                    mEnrichCallMtRspMsrpInfo.getMsrpPathUri(), DataType.STRING);
            formatSet.addPayload("mMsrpPort", 2, RilPayloadFormat.PayloadMode.FIXED,
                    mEnrichCallMtRspMsrpInfo.getMsrpPort(), DataType.INTEGER);
            formatSet.addPayload("mSetupValue", 1, RilPayloadFormat.PayloadMode.FIXED,
                    mEnrichCallMtRspMsrpInfo.getSetupType().getValue(), DataType.INTEGER);
            formatSet.addPayload("mTransportType", 1, RilPayloadFormat.PayloadMode.FIXED,
                    mEnrichCallMtRspMsrpInfo.getTransportType().getValue(), DataType.INTEGER);
            formatSet.addPayload("mMsrpIpType", 1, RilPayloadFormat.PayloadMode.FIXED,
                    mEnrichCallMtRspMsrpInfo.getMsrpIpType().getValue(), DataType.INTEGER);
            formatSet.addPayload("mIpAddress", 16, RilPayloadFormat.PayloadMode.FIXED,
                    mEnrichCallMtRspMsrpInfo.getNAFormatIpAddress(), DataType.BYTE_ARRAY);
            formatSet.addPayload("mCpimFromUri", 1, RilPayloadFormat.PayloadMode.VARIABLE,
                    mEnrichCallMtRspMsrpInfo.getCpimFromUri(), DataType.STRING);
            formatSet.addPayload("mCpimToUri", 1, RilPayloadFormat.PayloadMode.VARIABLE,
                    mEnrichCallMtRspMsrpInfo.getCpimToUri(), DataType.STRING);
        }
    }

    /**
     * The reply layout is built from mRespStatus, so the caller's mStatus never appears in it.
     */
    public void generateRilRespFrame(RilPayloadFormatSet formatSet) {
        formatSet.reset();
        generateRilCommonFrame(formatSet);
        formatSet.addPayload("mStatus", 1, RilPayloadFormat.PayloadMode.FIXED, mRespStatus,
                DataType.INTEGER);
    }

    /**
     * Follows the same reply-parsing steps as the other enriched-call messages, but stores the
     * result in mRespStatus and leaves mStatus untouched.
     */
    @Override
    protected void update(byte[] bytes, int length) {
        RilPayloadFormatSet rilFormatSet = new RilPayloadFormatSet(mSlotId);
        generateRilRespFrame(rilFormatSet);

        DataRcsReader rcsReader = new DataRcsReader(mSlotId, bytes, 0, length);
        HashSet<RilPayloadFormat> rilConversionFormats = rilFormatSet.getRilConvFormat();
        updateAll(rcsReader, rilConversionFormats);
        Iterator fieldId = rilCommonFrameUpdate(rilConversionFormats.iterator());
        mRespStatus = handleIntegerTypeUpdate(fieldId);
        SLogger.dbg("[NETW]", mSlotId, "update, mStatus: " + mRespStatus);
    }

    public void setStatus(int status) {
        mStatus = status;
    }


    public void setResponseCode(SipResponseCode responseCode) {
        mResponseCode = responseCode;
    }

    public void setReasonCode(int reasonCode) {
        SLogger.dbg("[NETW]", mSlotId, "getMsrpPathUri: " + reasonCode);
        mReasonCode = reasonCode;
    }

    public void setReasonText(String reasonText) {
        SLogger.dbg("[NETW]", mSlotId, "setReasonText: " + reasonText);
        mReasonText = reasonText;
    }

    public void setWarningCode(String warningCode) {
        mWarningCode = warningCode;
    }

    public void setMsrpInfo(MsrpInfo msrpInfo) {
        // On its own this changes nothing in the request; the MSRP block also needs the flag set
        // to 1.
        mEnrichCallMtRspMsrpInfo = msrpInfo;
    }

    public void setMsrpEnabledFlag(byte msrpEnabledFlag) {
        // Compared against 1 when the frame is built, and sent as a single byte whatever its
        // value.
        mMsrpEnabledFlag = msrpEnabledFlag;
    }
}
