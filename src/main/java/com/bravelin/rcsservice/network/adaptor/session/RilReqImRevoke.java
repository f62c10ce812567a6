/*
 * Builds the request that revokes a sent chat message. The frame holds the message's IMDN id and
 * one recipient, closed by a guard byte. setImdnMessageId and setRecipient must both be called
 * before generateRilReqFrame.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataType;

public class RilReqImRevoke extends RilReqChatBase {

    private String mImdnMessageId;
    private IParticipantList mRecipient;

    public RilReqImRevoke(int slotId, Looper looper) {
        super(slotId,looper);
        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_CHAT;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_IM_REVOKE;
    }


    @Override
    public void generateRilReqFrame(RilPayloadFormatSet payloadSet) {
        resetAndGenerateRilCommonFrame(payloadSet);
        payloadSet.addPayload("mImdnMessageId", 2, PayloadMode.VARIABLE, mImdnMessageId,
                DataType.STRING);
        // Only the participant list's single contact id is sent, as a string. mRecipient must be
        // set and must return a non-null single contact id, or this call throws.
        payloadSet.addPayload("recipient", 1, PayloadMode.VARIABLE,
             mRecipient.getSingleContactId().toString(), DataType.STRING);
        payloadSet.addPayload("GUARD_VALUE", 1, PayloadMode.FIXED,
                GUARD_VALUE, DataType.BYTE);
    }

    public void setImdnMessageId(String imdnMessageId) {
        mImdnMessageId = imdnMessageId;
    }

    public void setRecipient(IParticipantList recipient) {
        mRecipient = recipient;
    }
}
