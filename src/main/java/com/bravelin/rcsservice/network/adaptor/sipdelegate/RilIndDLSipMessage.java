/*
 * Decodes an unsolicited downlink SIP message indication from a raw buffer into its SIP parts.
 * generateRilIndFrame describes the layout that follows the common frame: variable string and
 * byte-array entries of size 2, plus two fixed integer entries of size 4. update reads the buffer
 * against that layout, then takes the values out in declaration order into fields that the getters
 * expose.
 */
package com.bravelin.rcsservice.network.adaptor.sipdelegate;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;

public class RilIndDLSipMessage extends RilIndDelegateBase {

    /**
     * These fields are set only by update, so they stay null or zero until the first indication is
     * read.
     */
    protected String mTransactionId;
    protected String mCallId;
    protected String mStartLine;
    protected String mHeaderSection;
    protected byte[] mSipBody;
    protected int mFeatureBitMask;
    protected int mFeatureBitMaskExt;
    protected byte[] mSipEncodedMessage;

    public RilIndDLSipMessage(Context context, int slotId) {
        super(context, slotId);

        // These ids tie this indication to the downlink SIP message on both the RIL and the RCS
        // side.
        this.mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_SEND_DL_SIP_MSG;
        this.mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_DL_SIP_MSG;
    }

    /**
     * A new format set is built on every call. update reads the entries back in this same order,
     * so adding, removing or reordering an entry here needs the matching change in update.
     */
    public RilPayloadFormatSet generateRilIndFrame() {
        final RilPayloadFormatSet tmpRilPayloadFormatSet = new RilPayloadFormatSet(mSlotId);

        // The common frame entries are added first, and rilCommonFrameUpdate consumes them before
        // the message fields are read.
        generateRilCommonFrame(tmpRilPayloadFormatSet);

        String tmpStr = "";
        int tmpInt = Integer.MIN_VALUE;
        tmpRilPayloadFormatSet.addPayload("mTransactionId", 2, PayloadMode.VARIABLE, tmpStr, DataType.STRING);
        tmpRilPayloadFormatSet.addPayload("mCallId", 2, PayloadMode.VARIABLE, tmpStr, DataType.STRING);
        tmpRilPayloadFormatSet.addPayload("mStartLine", 2, PayloadMode.VARIABLE, tmpStr, DataType.STRING);
        tmpRilPayloadFormatSet.addPayload("mHeaderSection", 2, PayloadMode.VARIABLE, tmpStr, DataType.STRING);
        tmpRilPayloadFormatSet.addPayload("mSipBody", 2, PayloadMode.VARIABLE, tmpStr, DataType.BYTE_ARRAY);
        tmpRilPayloadFormatSet.addPayload("mFeatureBitMask", 4, PayloadMode.FIXED, tmpInt, DataType.INTEGER);
        tmpRilPayloadFormatSet.addPayload("mFeatureBitMaskExt", 4, PayloadMode.FIXED, tmpInt, DataType.INTEGER);
        tmpRilPayloadFormatSet.addPayload("mSipEncodedMessage", 2, PayloadMode.VARIABLE, tmpStr, DataType.BYTE_ARRAY);
        return tmpRilPayloadFormatSet;
    }

    @Override
    public void update(byte[] buf, int len) {
        // The reader covers only the first len bytes of buf, starting at offset 0.
        final DataRcsReader tmpDataReader = new DataRcsReader(mSlotId, buf, 0, len);

        // The layout is rebuilt for each update, so no entry keeps a value from an earlier
        // indication.
        mUnsolRilIndFormatSet = generateRilIndFrame();

        Iterator<RilPayloadFormat> tmpRilPayloadFormatIterator;
        final HashSet<RilPayloadFormat> tmpRilConvFormat = mUnsolRilIndFormatSet.getRilConvFormat();

        // Every entry is filled from the reader before any value is taken out of it.
        updateAll(tmpDataReader, tmpRilConvFormat);

        // rilCommonFrameUpdate takes the common header entries and returns the iterator that the
        // message-specific reads continue from.
        tmpRilPayloadFormatIterator = rilCommonFrameUpdate(tmpRilConvFormat.iterator());

        // Each handle call takes the next entry from the iterator, so the order of these calls
        // must follow the addPayload order in generateRilIndFrame.
        mTransactionId = handleStringTypeUpdate(tmpRilPayloadFormatIterator);
        mCallId = handleStringTypeUpdate(tmpRilPayloadFormatIterator);
        mStartLine = handleStringTypeUpdate(tmpRilPayloadFormatIterator);
        mHeaderSection = handleStringTypeUpdate(tmpRilPayloadFormatIterator);
        mSipBody = handleByteArrayTypeUpdate(tmpRilPayloadFormatIterator);
        mFeatureBitMask = handleIntegerTypeUpdate(tmpRilPayloadFormatIterator);
        mFeatureBitMaskExt = handleIntegerTypeUpdate(tmpRilPayloadFormatIterator);
        mSipEncodedMessage = handleByteArrayTypeUpdate(tmpRilPayloadFormatIterator);
    }

    public String getTransactionId() {
        return mTransactionId;
    }

    public String getCallId() {
        return mCallId;
    }

    public String getStartLine() {
        return mStartLine;
    }

    public String getHeaderSection() {
        return mHeaderSection;
    }

    /**
     * The stored array itself is returned, so a caller that changes it also changes this object's
     * body.
     */
    public byte[] getSipBody() {
        return mSipBody;
    }

    public int getFeatureBitMask() {
        return mFeatureBitMask;
    }

    public int getFeatureBitMaskExt() {
        return mFeatureBitMaskExt;
    }
}
