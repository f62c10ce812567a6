/*
 * A request message that carries a configuration XML document. getBytes builds the request frame
 * and serializes it: the common frame, then bitmask, auto-config flag, version and the XML string.
 * It also keeps that frame in mSolRilReqFormatSet. update parses a response made of the common
 * frame followed by a one-byte status.
 */
package com.bravelin.rcsservice.network.adaptor.config;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.SolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataRcsWriter;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;

public class RilReqAutoConfigXmlData
        extends SolicitedRcsMsg {

    private byte        mBitmask;
    private byte        mIsAutoConfigRequired;  // Is Auto Configuration required. TRUE - 1,
                                                // FALSE - 0
    private int         mVersion;
    private String      mConfigXmlData;
    /**
     * Status byte read from the response by update.
     */
    private int         mStatus;

    public RilReqAutoConfigXmlData(int slotId, Looper looper) {
        super(slotId, looper);

        // Shares its RIL message ID with RilReqOmaDmConfigUpdate; the RSM ID is what tells the two
        // request types apart.
        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_CONFIG_MANAGE;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_AUTO_CONFIG_XML_DATA;
    }

    @Override
    public RilPayloadFormatSet getRilReqFormatSet() {
        // Returns the format set stored by the most recent getBytes call.
        return mSolRilReqFormatSet;
    }

    @Override
    public void generateRilReqFrame(RilPayloadFormatSet set) {
        resetAndGenerateRilCommonFrame(set);
        // The order of these addPayload calls is the wire order after the common frame: 1-byte
        // bitmask, 1-byte flag, 4-byte version, then the XML string as a variable payload.
        set.addPayload("Bitmask", 1, RilPayloadFormat.PayloadMode.FIXED, mBitmask, DataType.BYTE);
        set.addPayload("IsAutoConfigRequired", 1, RilPayloadFormat.PayloadMode.FIXED, mIsAutoConfigRequired,
                DataType.BYTE);
        set.addPayload("Version", 4, RilPayloadFormat.PayloadMode.FIXED, mVersion, DataType.INTEGER);
        set.addPayload("ConfigXmlData", 4, RilPayloadFormat.PayloadMode.VARIABLE, mConfigXmlData,
                DataType.STRING);
    }

    /**
     * Describes the expected response layout, which update uses to locate the status.
     */
    public void generateRilRespFrame(RilPayloadFormatSet set) {
        resetAndGenerateRilCommonFrame(set);
        set.addPayload("Status", 1, RilPayloadFormat.PayloadMode.FIXED, mStatus, DataType.BYTE);
    }


    @Override
    public byte[] getBytes() {
        RilPayloadFormatSet set = new RilPayloadFormatSet(mSlotId);
        // Stored so getRilReqFormatSet returns the set that matches the bytes just produced.
        mSolRilReqFormatSet = set;

        generateRilReqFrame(set);
        DataRcsWriter writer = new DataRcsWriter();

        return getByteAll(writer,
                set.getRilConvFormat(), (short)set.getActualLength()).toByteArray();
    }

    @Override
    protected void update(byte[] payload, int length) {
        RilPayloadFormatSet inboxSet = new RilPayloadFormatSet(mSlotId);

        generateRilRespFrame(inboxSet);

        // The reader only sees the first length bytes of payload.
        DataRcsReader reader = new DataRcsReader(mSlotId, payload, 0, length);

        HashSet inboxSetTemp = inboxSet.getRilConvFormat();
        // updateAll fills the response format entries from the reader. The status is then taken
        // from the entry that follows the common frame.
        updateAll(reader, inboxSetTemp);

        // skip the common frame, then read the status from the response
        mStatus = handleIntegerTypeUpdate(rilCommonFrameUpdate(inboxSetTemp.iterator()));
    }

    public void setBitmask(byte mBitmask) {
        this.mBitmask = mBitmask;
    }

    public void setIsAutoConfigRequired(boolean isAutoConfigRequired) {
        // The boolean is encoded as a byte, 1 for true and 0 for false.
        this.mIsAutoConfigRequired = (byte) (isAutoConfigRequired ? 1 : 0);
    }

    public void setVersion(int mVersion) {
        this.mVersion = mVersion;
    }

    public void setConfigXmlData(String mConfigXmlData) {
        this.mConfigXmlData = mConfigXmlData;
    }
}
