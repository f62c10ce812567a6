/*
 * Builds the reply to a large incoming standalone message as two guarded blocks. The first holds
 * network response fields: bitmask, response and reason codes, warning, focus URI, display name
 * and reason text. The second holds MSRP connection details read from mReqChatMsrpInfo. It extends
 * RilReqImReport but replaces generateRilReqFrame entirely, so no IMDN report field set through
 * the parent's setters reaches the frame. The response code, reason code and MSRP info come from
 * base fields and must be set before the frame is built.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.os.Looper;

import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataType;

/**
 * Used for acting as the network response of a larger standalone MT message request
 * from network.
 */
public class RilReqStandaloneLargerMtRsp extends RilReqImReport {
    /**
     * The constructor fixes these final fields at null or -1, and none has a setter. The frame
     * therefore always sends -1 for BitMask and null for WarningCode, FocusUri, DisplayName and
     * ReasonText, since inside this class these names refer to these fields.
     */
    private final String mWarningCode;
    private final int    mBitMask;
    private final String mFocusUri;
    private SipResponseCode mResponseCode;
    private final String mDisplayName;
    private final String mReasonText;
    private final int mStatus;

    public RilReqStandaloneLargerMtRsp(int slotId, Looper looper) {
        super(slotId, looper);
        mWarningCode = null;
        mBitMask = -1;
        mFocusUri = null;
        mDisplayName = null;
        mReasonText = null;
        mStatus = -1;
        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_CHAT;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_IM_STANDALONE_LARGER_MT_RSP;

    }

    /**
     * mReqChatMsrpInfo must be non-null, and its setup, transport and IP-type getters must return
     * non-null values, because getValue() is called on each.
     */
    @Override
    public void generateRilReqFrame(RilPayloadFormatSet payloadSet) {
        resetAndGenerateRilCommonFrame(payloadSet);

        // Network response information
        payloadSet.addPayload("BitMask",  4, PayloadMode.FIXED, mBitMask, DataType.INTEGER);
        payloadSet.addPayload("ResponseCode", 4, PayloadMode.FIXED,
                mReqChatResponseCode.getInt(), DataType.INTEGER);
        payloadSet.addPayload("ReasonCode", 4, PayloadMode.FIXED,
                mReqChatReasonCode.getInt(), DataType.INTEGER);
        payloadSet.addPayload("WarningCode", 1, PayloadMode.VARIABLE,
                mWarningCode, DataType.STRING);
        payloadSet.addPayload("FocusUri",  2, PayloadMode.VARIABLE,
                mFocusUri, DataType.STRING);
        payloadSet.addPayload("DisplayName", 1, PayloadMode.VARIABLE,
               mDisplayName, DataType.STRING);
        payloadSet.addPayload("ReasonText", 1, PayloadMode.VARIABLE,
                mReasonText, DataType.STRING);
        payloadSet.addPayload("GUARD_VALUE", 1, PayloadMode.FIXED,
                GUARD_VALUE, DataType.BYTE);
        // MSRP information
        payloadSet.addPayload("MsrpPathUri", 2, PayloadMode.VARIABLE, mReqChatMsrpInfo.getMsrpPathUri(),
                DataType.STRING);
        payloadSet.addPayload("MsrpPort", 2, PayloadMode.FIXED, mReqChatMsrpInfo.getMsrpPort(),
                DataType.INTEGER);
        payloadSet.addPayload("SetupValue", 1, PayloadMode.FIXED, mReqChatMsrpInfo.getSetupType().
                getValue(), DataType.INTEGER);
        payloadSet.addPayload("TransportType", 1, PayloadMode.FIXED,
                mReqChatMsrpInfo.getTransportType().getValue(), DataType.INTEGER);
        payloadSet.addPayload("MsrpIpType", 1, PayloadMode.FIXED,
                mReqChatMsrpInfo.getMsrpIpType().getValue(), DataType.INTEGER);
        // A fixed 16-byte address field, the size of an IPv6 address, filled from the MSRP info's
        // network-format bytes.
        payloadSet.addPayload("IpAddress", 16, PayloadMode.FIXED,
                mReqChatMsrpInfo.getNAFormatIpAddress(), DataType.BYTE_ARRAY);
        payloadSet.addPayload("CpimFromUri", 1, PayloadMode.VARIABLE,
                mReqChatMsrpInfo.getCpimFromUri(), DataType.STRING);
        payloadSet.addPayload("CpimToUri", 1, PayloadMode.VARIABLE,
                mReqChatMsrpInfo.getCpimToUri(), DataType.STRING);
        payloadSet.addPayload("GUARD_VALUE", 1, PayloadMode.FIXED,
                GUARD_VALUE, DataType.BYTE);
    }
}
