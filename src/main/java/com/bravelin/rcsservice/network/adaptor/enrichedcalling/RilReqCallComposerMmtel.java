/*
 * Builds the outgoing call-composer request for an MMTEL call and decodes the single status
 * integer its response carries. Callers fill contact, importance, subject, picture info and
 * location through the setters. generateRilReqFrame then writes them after the common frame in a
 * fixed order. When the response arrives, update builds a separate response template with
 * generateRilRespFrame, fills it from a reader and keeps the parsed status for getStatus.
 */
package com.bravelin.rcsservice.network.adaptor.enrichedcalling;

import android.os.Looper;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.SolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;

public class RilReqCallComposerMmtel extends SolicitedRcsMsg {
    /**
     * Bit 0 of mBitmask, set by setImportance.
     */
    public static final byte IMPORTANCE_HEADER_BIT_MASK = 1;
    private static final String TAG = "[NETW]";
    private String mContactId;
    private String mLocation;
    private String mPictureInfo;
    private int mStatus;
    private String mSubject;
    /**
     * Flags byte sent as a single fixed entry; it starts at 0, with no flag set.
     */
    private byte mBitmask = 0;

    public RilReqCallComposerMmtel(int slotId, Looper looper) {
        super(slotId, looper);
        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_ENRICH_CALL;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_CALL_COMPOSER_MMTEL;
    }

    @Override
    protected void update(byte[] dataArray, int dataLength) {
        RilPayloadFormatSet rilRespPayloadFormatSet = new RilPayloadFormatSet(mSlotId);
        generateRilRespFrame(rilRespPayloadFormatSet);

        DataRcsReader reader = new DataRcsReader(mSlotId, dataArray, 0, dataLength);

        HashSet innerPayloadFormatSet =
                rilRespPayloadFormatSet.getRilConvFormat();
        updateAll(reader, innerPayloadFormatSet);

        Iterator rrPayloadFormatIte = innerPayloadFormatSet.iterator();
        // The returned iterator continues at the entry after the common frame, so the only read
        // left is the status.
        rrPayloadFormatIte = rilCommonFrameUpdate(rrPayloadFormatIte);
        mStatus = handleIntegerTypeUpdate(rrPayloadFormatIte);
        SLogger.dbg(TAG, mSlotId, "update, mStatus: " + mStatus);
    }

    /**
     * Entry order is the common frame, contact id, flags byte, subject, picture info, then
     * location. Strings are variable-length and the flags byte is a fixed entry taken from
     * mBitmask, so setters must run before this.
     */
    @Override
    protected void generateRilReqFrame(RilPayloadFormatSet rrPayloadFormatSet) {
        rrPayloadFormatSet.reset();
        generateRilCommonFrame(rrPayloadFormatSet);

        RilPayloadFormat.PayloadMode pm = RilPayloadFormat.PayloadMode.VARIABLE;
        rrPayloadFormatSet.addPayload("mContactId", 2,
                pm, mContactId, DataType.STRING);

        rrPayloadFormatSet.addPayload("mBitMask", 1,
                RilPayloadFormat.PayloadMode.FIXED, mBitmask, DataType.BYTE);

        rrPayloadFormatSet.addPayload("mSubject", 2,
                pm, mSubject, DataType.STRING);

        rrPayloadFormatSet.addPayload("mPictureInfo", 2,
                pm, mPictureInfo, DataType.STRING);

        rrPayloadFormatSet.addPayload("Location", 2,
                pm, mLocation, DataType.STRING);
    }

    /**
     * The response shape is the common frame followed by one status integer, defaulting to the
     * current mStatus.
     */
    public void generateRilRespFrame(RilPayloadFormatSet rilRespPayloadFormatSet) {
        rilRespPayloadFormatSet.reset();
        generateRilCommonFrame(rilRespPayloadFormatSet);

        rilRespPayloadFormatSet.addPayload("mStatus", 1,
                RilPayloadFormat.PayloadMode.FIXED, mStatus, DataType.INTEGER);
    }

    /**
     * Returns the request set held by the superclass; this class never assigns it.
     */
    @Override
    protected RilPayloadFormatSet getRilReqFormatSet() {
        return mSolRilReqFormatSet;
    }

    public void setContactId(String contactId) {
        mContactId = contactId;
    }

    public void setImportance(byte importance) {
        // Only a value of exactly 1 sets the bit; any other value leaves mBitmask as it is, so
        // this method never clears the flag. Example: setImportance(1) turns 0 into 1, and a later
        // setImportance(0) keeps it at 1.
        if (importance == 1) {
            mBitmask |= IMPORTANCE_HEADER_BIT_MASK;
        }
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public void setPictureInfo(String pictureInfo) {
        mPictureInfo = pictureInfo;
    }

    public void setLocation(String location) {
        mLocation = location;
    }

    /**
     * Status parsed by the last update; 0 before any response has been parsed.
     */
    public int getStatus() {
        return mStatus;
    }

}
