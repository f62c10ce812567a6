/*
 * Decodes an incoming progress indication carrying six strings: from and to URIs, an asserted
 * service and three message bodies for SDP, CPIM and a resource list. update builds the expected
 * layout with generateRilIndFrame, lets the inherited updateAll fill it from a DataRcsReader over
 * the buffer, passes the iterator through rilCommonFrameUpdate for the common frame and then
 * assigns the strings in layout order. The filled layout is reachable through getRilIndFormatSet.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.UnsolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;

public class RilIndCmsImProgressMT extends UnsolicitedRcsMsg {

    /**
     * All six strings start null, so a frame generated before update carries null for each.
     */
    private String mFromUri = null;
    private String mToUri = null;
    private String mPAssertedService = null;
    private String mMessageBodySdp = null;
    private String mMessageBodyCpim = null;
    private String mMessageBodyResourceList = null;

    private RilPayloadFormatSet mRilIndFormatSet;

    /**
     * Uses the same group-chat message id as RilIndChangeChairmanRsp and adds its own indication
     * id.
     */
    public RilIndCmsImProgressMT(Context context, int phoneId, int extra) {
        super(context, phoneId);
        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_GROUP_CHAT;
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_CMS_IM_PROGRESS_MT;
    }

    /**
     * Null until the first update call, since only update assigns this field.
     */
    @Override
    public RilPayloadFormatSet getRilIndFormatSet() {
        return mRilIndFormatSet;
    }

    /**
     * The two URIs use a 1-byte length prefix and the four longer fields a 2-byte one; changing
     * one prefix size shifts where every later string is read from.
     */
    public RilPayloadFormatSet generateRilIndFrame() {
        RilPayloadFormatSet rilIndFrame = new RilPayloadFormatSet(mSlotId);
        generateRilCommonFrame(rilIndFrame);

        // Size in bytes of each string's length prefix
        rilIndFrame.addPayload("mFromUri",
                1, RilPayloadFormat.PayloadMode.VARIABLE, mFromUri, DataType.STRING);
        rilIndFrame.addPayload("mToUri",
                1, RilPayloadFormat.PayloadMode.VARIABLE, mToUri, DataType.STRING);
        rilIndFrame.addPayload("mPAssertedService",
                2, RilPayloadFormat.PayloadMode.VARIABLE, mPAssertedService, DataType.STRING);
        rilIndFrame.addPayload("mMessageBodySdp",
                2, RilPayloadFormat.PayloadMode.VARIABLE, mMessageBodySdp, DataType.STRING);
        rilIndFrame.addPayload("mMessageBodyCpim",
                2, RilPayloadFormat.PayloadMode.VARIABLE, mMessageBodyCpim, DataType.STRING);
        rilIndFrame.addPayload("mMessageBodyResourceList",
                2, RilPayloadFormat.PayloadMode.VARIABLE, mMessageBodyResourceList, DataType.STRING);
        return rilIndFrame;
    }

    @Override
    public void update(byte[] data, int length) {
        DataRcsReader reader = new DataRcsReader(mSlotId, data, 0, length);

        // Rebuilt on each call so every buffer is parsed against a fresh layout.
        mRilIndFormatSet = generateRilIndFrame();
        HashSet rilPayLoadFormatSet = mRilIndFormatSet.getRilConvFormat();

        updateAll(reader, rilPayLoadFormatSet);

        // The reads follow the addPayload order in generateRilIndFrame; a field inserted there
        // needs its read inserted at the same position here.
        Iterator iterator =
                rilCommonFrameUpdate(rilPayLoadFormatSet.iterator());
        mFromUri = handleStringTypeUpdate(iterator);
        mToUri = handleStringTypeUpdate(iterator);
        mPAssertedService = handleStringTypeUpdate(iterator);
        mMessageBodySdp = handleStringTypeUpdate(iterator);
        mMessageBodyCpim = handleStringTypeUpdate(iterator);
        mMessageBodyResourceList = handleStringTypeUpdate(iterator);
    }
}
