/*
 * Builds the request that ends a chat session. After the common frame it appends a status byte, a
 * 4-byte reason code, a group-admin-quit byte and the reason text. Status, reason code and reason
 * text come from base fields, and mReqChatReasonCode must be set before generateRilReqFrame
 * because getInt() is called on it.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataType;

public class RilReqImTerm extends RilReqChatBase {

    /**
     * Sent as one byte. It stays -1 unless setGroupAdminQuit is called, so a caller that never
     * sets it sends -1.
     */
    private int mGroupAdminQuit = -1;

    public RilReqImTerm(int slotId, Looper looper) {
        super(slotId,looper);
        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_CHAT;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_IM_TERM;
    }

    @Override
    public void generateRilReqFrame(RilPayloadFormatSet payloadSet) {
        resetAndGenerateRilCommonFrame(payloadSet);
        payloadSet.addPayload("Status", 1, PayloadMode.FIXED, mReqChatStatus, DataType.INTEGER);
        payloadSet.addPayload("ReasonCode", 4, PayloadMode.FIXED, mReqChatReasonCode.getInt(),
                                        DataType.INTEGER);
        payloadSet.addPayload("GroupAdminQuit", 1, PayloadMode.FIXED, mGroupAdminQuit,
                                        DataType.INTEGER);
        payloadSet.addPayload("ReasonText", 1, PayloadMode.VARIABLE, mReqChatReasonText,
                DataType.STRING);
    }

    public void setGroupAdminQuit(int groupAdminQuit) {
        mGroupAdminQuit = groupAdminQuit;
    }
}
