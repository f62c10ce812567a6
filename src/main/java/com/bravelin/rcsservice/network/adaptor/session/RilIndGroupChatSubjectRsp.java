/*
 * Parses the reply to a group chat subject request, using the same payload layout as the nickname
 * response: common frame, status, request id, reason code and reason text. update takes an
 * iterator from getFormatList and assigns the four values in layout order.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.Iterator;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;

public class RilIndGroupChatSubjectRsp extends RilIndImChat {
    public RilIndGroupChatSubjectRsp(Context context, int slotId, int port) {
        super(context, slotId);
        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_GROUP_CHAT;
        // Only this RSM id differs from the nickname response; the RIL message id is the same
        // group chat id.
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_IM_GROUP_CHAT_SUBJECT_RSP;
    }

    @Override
    public RilPayloadFormatSet generateRilIndFrame() {
        RilPayloadFormatSet payloadFormat = new RilPayloadFormatSet(mSlotId);

        generateRilCommonFrame(payloadFormat);

        payloadFormat.addPayload("mStatus",
                                 4,
                                 RilPayloadFormat.PayloadMode.FIXED, mStatus, DataType.INTEGER);
        payloadFormat.addPayload("mRequestId",
                                 1,
                                 RilPayloadFormat.PayloadMode.FIXED, mRequestId, DataType.INTEGER);
        payloadFormat.addPayload("mReasonCode",
                                 4,
                                 RilPayloadFormat.PayloadMode.FIXED, mReasonCode, DataType.INTEGER);
        payloadFormat.addPayload("mReasonText",
                                 1,
                                 RilPayloadFormat.PayloadMode.VARIABLE, mReasonText, DataType.STRING);

        return payloadFormat;
    }

    @Override
    public void update(byte[] msg, int msgLen) {
        // Unlike the nickname response, the reader, layout rebuild and common-frame handling are
        // not written out here; the iterator comes from getFormatList instead.
        Iterator iterator = getFormatList(msg, msgLen);

        // The four assignments follow the entry order of generateRilIndFrame. Reordering either
        // side would pair values with the wrong fields.
        mStatus = handleIntegerTypeUpdate(iterator);
        mRequestId = handleIntegerTypeUpdate(iterator);
        mReasonCode = handleIntegerTypeUpdate(iterator);
        mReasonText = handleStringTypeUpdate(iterator);

    }
}
