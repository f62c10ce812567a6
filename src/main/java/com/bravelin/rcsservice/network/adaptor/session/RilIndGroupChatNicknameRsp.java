/*
 * Parses the reply to a group chat nickname request, delivered as an unsolicited group chat
 * indication. generateRilIndFrame lays out the common frame followed by status, request id, reason
 * code and reason text. update rebuilds that layout, fills it from the raw bytes and reads the
 * four values back in the same order.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;

public class RilIndGroupChatNicknameRsp extends RilIndImChat {
    public RilIndGroupChatNicknameRsp(Context context, int slotId, int port) {
        super(context, slotId);
        // This uses the same RIL message id as RilIndGroupChatSubjectRsp; the RSM id set on the
        // next line is what tells the two apart.
        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_GROUP_CHAT;
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_IM_GROUP_CHAT_NICKNAME_RSP;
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
        // mReasonText is the only VARIABLE entry and sits last, after every fixed entry.
        payloadFormat.addPayload("mReasonText",
                                 1,
                                 RilPayloadFormat.PayloadMode.VARIABLE, mReasonText, DataType.STRING);

        return payloadFormat;
    }

    @Override
    public void update(byte[] msg, int msgLen) {
        DataRcsReader payloadReader = new DataRcsReader(mSlotId, msg, 0, msgLen);

        // The layout is rebuilt before parsing so the payload list holds exactly the entries
        // declared above, in the order the handler calls below expect.
        mUnsolRilIndFormatSet = generateRilIndFrame();

        HashSet payloadList
                = mUnsolRilIndFormatSet.getRilConvFormat();

        updateAll(payloadReader, payloadList);

        Iterator iterator = payloadList.iterator();
        // Consumes the common frame entries so that the iterator reaches mStatus.
        iterator = rilCommonFrameUpdate(iterator);

        mStatus = handleIntegerTypeUpdate(iterator);
        // mRequestId is declared with 1 in the layout and read with the byte handler, while the
        // entries declared with 4 use the integer handler.
        mRequestId = handleByteTypeUpdate(iterator);
        mReasonCode = handleIntegerTypeUpdate(iterator);
        // The reason text is read last, matching its place as the final entry of the layout.
        mReasonText = handleStringTypeUpdate(iterator);
    }
}
