/*
 * Builds the reply sent for an incoming MSRP file transfer, reusing the parent's status, MSRP info
 * and reply parsing. Its frame carries the connection id, status, abort cause and reason text,
 * followed by the local MSRP connection details between guard bytes. Parsing of the answer to this
 * frame is inherited unchanged, so getStatus reports the parsed status afterwards.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.filetransfer.FtBitMask;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataType;

public class RilReqFileTransferMsrpMtResp extends RilReqFileTransferMsrp {

    //Fields for MSRP INFO RESPONSE
    private int mAbortCauseCode; //4byte / Abort Cause code
    private String mReasonText; //variable byte, Reason phrase
    private int mMsrpConnId; // 1byte / MSRP connection Id



    public RilReqFileTransferMsrpMtResp(int slotId, Looper looper){
        super(slotId, looper);
        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_FILE_TRANSFER;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_FT_MSRP_MT_RESP;
    }

    @Override
    public void generateRilReqFrame(RilPayloadFormatSet formatSet) {
        resetAndGenerateRilCommonFrame(formatSet);
        final RilPayloadFormat.PayloadMode FIXED = RilPayloadFormat.PayloadMode.FIXED;
        final RilPayloadFormat.PayloadMode VARIABLE = RilPayloadFormat.PayloadMode.VARIABLE;
        final DataType BYTE = DataType.BYTE;
        final DataType INTEGER = DataType.INTEGER;
        final DataType STRING = DataType.STRING;
        final DataType BYTE_ARRAY = DataType.BYTE_ARRAY;


        //Guard value handling (0x44)
        byte guardValue = GUARD_VALUE;


        // Always sends the MSRP-info-in flag as the bit mask, whatever setFtBitMask stored.
        formatSet.addPayload("mBitMask", 4, FIXED, FtBitMask.BitMaskFlag.RCSSH_FT_MSRP_INFO_IN.getInt(), INTEGER);

        formatSet.addPayload("mMsrpConnId", 1, FIXED, mMsrpConnId, INTEGER);
        // Sends the value last given to setStatus, or 0 when it was never set.
        formatSet.addPayload("mStatus", 1, FIXED, mFtStatus, INTEGER);
        formatSet.addPayload("mAbortCauseCode", 4, FIXED, mAbortCauseCode, INTEGER);
        // The reason code is always 0, and the warning and display texts are always empty strings.
        formatSet.addPayload("mReasonCode", 4, FIXED, 0, INTEGER);
        formatSet.addPayload("mReasonText", 1, VARIABLE, mReasonText, STRING);
        formatSet.addPayload("mWarningText", 1, VARIABLE, "", STRING);
        formatSet.addPayload("mDisplay", 1, VARIABLE, "", STRING);

        formatSet.addPayload("GUARD_VALUE", 1, FIXED, guardValue, BYTE);

        // mFtMsrpInfo is used here without a null check, so setMsrpInfo must be called before the
        // frame is built.
        formatSet.addPayload("mMsrpPathUri", 2, VARIABLE, mFtMsrpInfo.getMsrpPathUri(), STRING);
        formatSet.addPayload("mMsrpPort", 2, FIXED, mFtMsrpInfo.getMsrpPort(), INTEGER);
        formatSet.addPayload("mSetupValue", 1, FIXED, mFtMsrpInfo.getSetupType().getValue(), INTEGER);
        formatSet.addPayload("mTransportType", 1, FIXED, mFtMsrpInfo.getTransportType().getValue(), INTEGER);
        formatSet.addPayload("mMsrpIpType", 1, FIXED, mFtMsrpInfo.getMsrpIpType().getValue(), INTEGER);
        formatSet.addPayload("mIpAddress", 16, FIXED, mFtMsrpInfo.getNAFormatIpAddress(), BYTE_ARRAY);
        formatSet.addPayload("mCpimFromUri", 1, VARIABLE, mFtMsrpInfo.getCpimFromUri(), STRING);
        formatSet.addPayload("mCpimToUri", 1, VARIABLE, mFtMsrpInfo.getCpimToUri(), STRING);


        formatSet.addPayload("GUARDVALUE", 1, FIXED, guardValue, BYTE);
    }

   public String getReasonText() {
        return mReasonText;
    }

    public void setReasonText(String reasonText) {
        mReasonText = reasonText;
    }

    public void setMsrpConnId(int msrpConnId) {
        mMsrpConnId = msrpConnId;
    }

    /**
     * The SIP code given here becomes the abort cause code in the frame.
     */
    public void setSipCode(int sipCode) {
        mAbortCauseCode = sipCode;
    }
}
