/*
 * Decodes a response indication that arrives as an unsolicited group-chat message. update parses a
 * raw byte buffer: generateRilIndFrame first builds a layout of the common frame followed by
 * status, request id, reason code and reason text, the inherited updateAll fills that layout from
 * a DataRcsReader, and the values are then read back into the fields in layout order. The setters
 * and getters expose the parsed values and let callers set them before a frame is generated.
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

public class RilIndChangeChairmanRsp extends UnsolicitedRcsMsg {

    private int mStatus;
    private int mRequestId;
    private int mReasonCode;
    private String mReasonText;
    private byte mReasonLen;

    private RilPayloadFormatSet mRilIndFormatSet;

    /**
     * Returns null until update has run, since only update assigns mRilIndFormatSet.
     */
    @Override
    public RilPayloadFormatSet getRilIndFormatSet() {
        return mRilIndFormatSet;
    }

    /**
     * Sets the two ids that tag this indication: the group-chat message id, also used by
     * RilIndCmsImProgressMT, and this response's own indication id.
     */
    public RilIndChangeChairmanRsp(Context context, int phoneId, int extra) {
        super(context, phoneId);
        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_GROUP_CHAT;
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_IM_CHANGE_CHAIRMAN_RSP;
    }

    /**
     * Each payload takes the field's current value, so a frame built before update carries
     * defaults. The fixed fields after the common frame total 4 + 1 + 4 = 9 bytes before the
     * reason text.
     */
    public RilPayloadFormatSet generateRilIndFrame() {
        RilPayloadFormatSet rilIndFrame = new RilPayloadFormatSet(mSlotId);
        generateRilCommonFrame(rilIndFrame);

        // Length fields are given in bytes
        rilIndFrame.addPayload("mStatus",
                4, RilPayloadFormat.PayloadMode.FIXED, mStatus, DataType.INTEGER);
        rilIndFrame.addPayload("mRequestId",
                1, RilPayloadFormat.PayloadMode.FIXED, mRequestId, DataType.INTEGER);
        rilIndFrame.addPayload("mReasonCode",
                4, RilPayloadFormat.PayloadMode.FIXED, mReasonCode, DataType.INTEGER);
        rilIndFrame.addPayload("mReasonText",
                1, RilPayloadFormat.PayloadMode.VARIABLE, mReasonText, DataType.STRING);
        return rilIndFrame;
    }

    @Override
    public void update(byte[] data, int length) {
        DataRcsReader reader = new DataRcsReader(mSlotId, data, 0, length);

        // A fresh frame is built on every call, so getRilIndFormatSet reflects the latest buffer.
        mRilIndFormatSet = generateRilIndFrame();
        HashSet rilPayLoadFormatSet = mRilIndFormatSet.getRilConvFormat();

        updateAll(reader, rilPayLoadFormatSet);

        // The common-frame entries are handled first and the returned iterator feeds the reads
        // below; those four reads must keep the order used in generateRilIndFrame, or values land
        // in the wrong fields.
        Iterator iterator =
                rilCommonFrameUpdate(rilPayLoadFormatSet.iterator());
        mStatus = handleIntegerTypeUpdate(iterator);
        mRequestId = handleIntegerTypeUpdate(iterator);
        mReasonCode = handleIntegerTypeUpdate(iterator);
        mReasonText = handleStringTypeUpdate(iterator);
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setRequestId(int requestId) {
        mRequestId = requestId;
    }

    public int getRequestId() {
        return mRequestId;
    }

    public void setReasonCode(int code) {
        mReasonCode = code;
    }

    public int getReasonCode() {
        return mReasonCode;
    }

    public void setReasonText(String text) {
        mReasonText = text;
    }

    public String getReasonText() {
        return mReasonText;
    }
}
