/*
 * Decodes the incoming call-composer indication. update builds the expected field layout, lets the
 * base class fill it from the raw bytes, then reads the common frame and five records back in the
 * same order. The getters expose the result, and isImportant and isOrganization each test one bit
 * of the decoded flag byte. The adaptor reads these getters from the result consumer it sets.
 */
package com.bravelin.rcsservice.network.adaptor.enrichedcalling;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.UnsolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;

public class RilIndCallComposerMmtelMt extends UnsolicitedRcsMsg {
    /**
     * Bit 0x01 of mBitMask carries importance and bit 0x02 carries organization; other bits are
     * never tested.
     */
    private static final byte IMPORTANCE_HEADER_BIT_MASK = 0x01;
    private static final byte ORGANIZATION_HEADER_BIT_MASK = 0x02;

    public RilPayloadFormatSet mRilIndFormatSet;
    private String mContactId;
    private byte mBitMask = 0x00;
    private String mSubject;
    private String mPictureInfo;
    private String mLocation;

    public RilIndCallComposerMmtelMt(Context context, int slotIndex) {
        super(context, slotIndex);
        SLogger.dbg("[NETW]", mSlotId, "RilIndCallComposerMmtelMt");
        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_ENRICH_CALL;
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_CALL_COMPOSER_MMTEL_MT;
    }

    @Override
    public RilPayloadFormatSet getRilIndFormatSet() {
        return mRilIndFormatSet;
    }

    /**
     * The order of the addPayload calls after the common frame must match the order of the
     * handle...TypeUpdate calls in update, because both walk the same iterator. Reordering one
     * side shifts every later field into the wrong variable.
     */
    public RilPayloadFormatSet generateRilIndFrame() {

        RilPayloadFormatSet rilFormatSet = new RilPayloadFormatSet(mSlotId);
        // ------- START OF PAYLOAD DEFINITION ----------

        generateRilCommonFrame(rilFormatSet);
        // ---1st Record ---
        rilFormatSet.addPayload("mContactId", 2, PayloadMode.VARIABLE, mContactId, DataType.STRING);
        // ---2nd Record ---
        rilFormatSet.addPayload("mBitMask", 1, PayloadMode.FIXED, mBitMask, DataType.BYTE);
        // ---3rd Record ---
        rilFormatSet.addPayload("mSubject", 2, PayloadMode.VARIABLE, mSubject, DataType.STRING);
        // ---4th Record ---
        rilFormatSet.addPayload("mPictureInfo", 2, PayloadMode.VARIABLE, mPictureInfo, DataType.STRING);
        // ---5th Record ---
        rilFormatSet.addPayload("mLocation", 2, PayloadMode.VARIABLE, mLocation, DataType.STRING);
        // ---End ---
        return rilFormatSet;
    }

    // Update value of RIL message from the received payload
    @Override
    public void update(byte[] value, int validLength) {
        SLogger.dbg("[NETW]", mSlotId, "update");
        DataRcsReader reader = new DataRcsReader(mSlotId, value, 0, validLength);
        // payload fill in
        mRilIndFormatSet = this.generateRilIndFrame();
        HashSet payloads = mRilIndFormatSet.getRilConvFormat();
        updateAll(reader, payloads);
        // rilCommonFrameUpdate consumes the common-frame entries and returns the iterator that the
        // record reads below continue from.
        Iterator iterator = rilCommonFrameUpdate(payloads.iterator());
        // ---1st Record ---
        mContactId = handleStringTypeUpdate(iterator);
        // ---2nd Record ---
        mBitMask = handleByteTypeUpdate(iterator);
        // ---3rd Record ---
        mSubject = handleStringTypeUpdate(iterator);
        // ---4th Record ---
        mPictureInfo = handleStringTypeUpdate(iterator);
        // ---5th Record ---
        mLocation = handleStringTypeUpdate(iterator);
    }

    public String getContact() {
        return mContactId;
    }

    public boolean isImportant() {
        // Worked example: mask 0x03 makes both isImportant and isOrganization true, while 0x02
        // gives isImportant false and isOrganization true.
        return ((mBitMask & IMPORTANCE_HEADER_BIT_MASK) == 0x01);
    }

    public boolean isOrganization() {
        return ((mBitMask & ORGANIZATION_HEADER_BIT_MASK) == 0x02);
    }

    public String getSubject() {
        return mSubject;
    }

    public String getPictureInfo() {
        return mPictureInfo;
    }

    public String getLocation() {
        return mLocation;
    }
}
