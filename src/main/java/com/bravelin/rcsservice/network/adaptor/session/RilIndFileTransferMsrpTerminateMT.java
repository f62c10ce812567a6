/*
 * Decodes the terminate indication for an incoming file transfer. After the common RIL header it
 * carries a one-byte cause, a four-byte reason code and a variable-length reason text. update
 * builds this three-entry layout, fills it from the received bytes and reads the values back in
 * the same order into fields that the getters expose.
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

public class RilIndFileTransferMsrpTerminateMT extends RilIndFtBase {

    private byte mCause;
    private int mReasonCode;
    private String mReasonText;

    /**
     * Tags this indication with the file-transfer RIL message id and the MT terminate indication
     * id.
     */
    public RilIndFileTransferMsrpTerminateMT(Context context, int slotId, int requestId) {
        super(context, slotId);
        this.mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_FILE_TRANSFER;
        this.mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_FT_TERMINATE_MT;
    }

    /**
     * The layout is the common header followed by exactly three entries, with no guard bytes.
     */
    @Override
    public RilPayloadFormatSet generateRilIndFrame() {

        // First Generating RCS Common data
        RilPayloadFormatSet indSet = new RilPayloadFormatSet(mSlotId);
        generateRilCommonFrame(indSet);

        indSet.addPayload(
                "mCause", 1, PayloadMode.FIXED, this.mCause, DataType.BYTE);
        indSet.addPayload(
                "mReasonCode", 4, PayloadMode.FIXED, this.mReasonCode, DataType.INTEGER);
        indSet.addPayload(
                "mReasonText", 1, PayloadMode.VARIABLE, this.mReasonText, DataType.STRING);

        return indSet;
    }

    /**
     * Parses totalAssembledLen bytes from offset 0 and leaves the layout in mUnsolRilIndFormatSet.
     * The three reads after the common header must keep the order mCause, mReasonCode, mReasonText
     * used in generateRilIndFrame.
     */
    @Override
    public void update(byte[] requestBytes, int totalAssembledLen){

        DataRcsReader dataReader = new DataRcsReader(mSlotId, requestBytes, 0, totalAssembledLen);
        RilPayloadFormatSet unsolRilIndFormatSet = generateRilIndFrame();
        this.mUnsolRilIndFormatSet = unsolRilIndFormatSet;
        HashSet set = unsolRilIndFormatSet.getRilConvFormat();
        updateAll(dataReader, set);

        Iterator tempItr = set.iterator();
        tempItr = rilCommonFrameUpdate(tempItr);

        this.mCause = handleByteTypeUpdate(tempItr);
        this.mReasonCode = handleIntegerTypeUpdate(tempItr);
        this.mReasonText = handleStringTypeUpdate(tempItr);
    }

    public byte getCause() {
        return mCause;
    }

    public void setCause(byte mCause) {
        this.mCause = mCause;
    }

    public String getReasonText() {
        return mReasonText;
    }

    public void setReasonText(String mReasonText) {
        this.mReasonText = mReasonText;
    }

    public int getReasonCode() {
        return mReasonCode;
    }
}
