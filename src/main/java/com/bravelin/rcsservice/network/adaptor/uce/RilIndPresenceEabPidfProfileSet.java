/*
 * Parses an unsolicited indication that reports the result of setting a presence PIDF profile. The
 * message carries a publish mode, a status, expiry and retry values, a response code, and error,
 * entity-tag and reason fields. update builds the expected layout with generateRilIndFrame, lets
 * the base class read the incoming bytes into it and skips the common frame. It then assigns the
 * nine fields one by one from the iterator. The getters return the values from the latest update.
 */
package com.bravelin.rcsservice.network.adaptor.uce;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.UnsolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;

public class RilIndPresenceEabPidfProfileSet extends UnsolicitedRcsMsg {
    private byte mPublishMode;
    private int mStatus;
    private int mExpireHeader;
    private short mRspCode;
    private int mRetryAfter;
    private String mErrorCause;
    private String mProfileEtag;
    private int mReasonHeaderCause;
    private String mReasonHeaderText;


    @Override
    public RilPayloadFormatSet getRilIndFormatSet() {
        return mUnsolRilIndFormatSet;
    }

    public RilIndPresenceEabPidfProfileSet(Context context, int mainSlotId, int presenceLibRequestId) {
        super(context, mainSlotId);

        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_PRESENCE;
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_EAB_PIDF_PROFILE_SET_RSP;
    }

    /**
     * Describes the nine fields after the common frame in wire order. Three variable-length
     * strings sit between the fixed-size fields: mErrorCause and mProfileEtag after mRetryAfter,
     * and mReasonHeaderText at the end. update reads the entries back in exactly this order, so
     * both lists must change together.
     */
    public RilPayloadFormatSet generateRilIndFrame() {
        // Generate a RilPayloadFormatSet instance
        RilPayloadFormatSet rilPayloadFormatSet = new RilPayloadFormatSet(mSlotId);
        // Generate RIL common frame.
        generateRilCommonFrame(rilPayloadFormatSet);

        // Generate the mandatory/optional fields.
        rilPayloadFormatSet.addPayload("mPublishMode", Byte.BYTES, RilPayloadFormat.PayloadMode.FIXED, mPublishMode, DataType.BYTE);
        rilPayloadFormatSet.addPayload("mStatus", Byte.BYTES, RilPayloadFormat.PayloadMode.FIXED, mStatus, DataType.BYTE);
        rilPayloadFormatSet.addPayload("mExpireHeader", Integer.BYTES, RilPayloadFormat.PayloadMode.FIXED, mExpireHeader, DataType.INTEGER);
        rilPayloadFormatSet.addPayload("mRspCode", Short.BYTES, RilPayloadFormat.PayloadMode.FIXED, mRspCode, DataType.SHORT);
        rilPayloadFormatSet.addPayload("mRetryAfter", Integer.BYTES, RilPayloadFormat.PayloadMode.FIXED, mRetryAfter, DataType.INTEGER);
        rilPayloadFormatSet.addPayload("mErrorCause", Byte.BYTES, RilPayloadFormat.PayloadMode.VARIABLE, mErrorCause, DataType.STRING);
        rilPayloadFormatSet.addPayload("mProfileEtag", Byte.BYTES, RilPayloadFormat.PayloadMode.VARIABLE, mProfileEtag, DataType.STRING);
        rilPayloadFormatSet.addPayload("mReasonHeaderCause", Integer.BYTES, RilPayloadFormat.PayloadMode.FIXED, mReasonHeaderCause, DataType.INTEGER);
        rilPayloadFormatSet.addPayload("mReasonHeaderText", Byte.BYTES, RilPayloadFormat.PayloadMode.VARIABLE, mReasonHeaderText, DataType.STRING);
        return rilPayloadFormatSet;
    }


    @Override
    public void update(byte[] data, int endOfIndex) {
        DataRcsReader dataRcsReader = new DataRcsReader(mSlotId, data, 0, endOfIndex);
        // Rebuilt on every call and kept in mUnsolRilIndFormatSet, so getRilIndFormatSet reflects
        // the set used for the latest update.
        mUnsolRilIndFormatSet = generateRilIndFrame();
        HashSet rilConvFormat =  mUnsolRilIndFormatSet.getRilConvFormat();
        updateAll(dataRcsReader, rilConvFormat);
        // rilCommonFrameUpdate consumes the common frame entries and returns the iterator
        // positioned at mPublishMode. Each handle call takes the next entry, so a call whose type
        // differs from its layout entry would shift every later field.
        Iterator iterator = rilCommonFrameUpdate(rilConvFormat.iterator());
        mPublishMode = handleByteTypeUpdate(iterator);
        mStatus = handleByteTypeUpdate(iterator);
        mExpireHeader = handleIntegerTypeUpdate(iterator);
        mRspCode = handleShortTypeUpdate(iterator);
        mRetryAfter = handleIntegerTypeUpdate(iterator);
        mErrorCause = handleStringTypeUpdate(iterator);
        mProfileEtag = handleStringTypeUpdate(iterator);
        mReasonHeaderCause = handleIntegerTypeUpdate(iterator);
        mReasonHeaderText = handleStringTypeUpdate(iterator);
    }

    public byte getPublishMode() {
        return mPublishMode;
    }

    public int getStatus() {
        return mStatus;
    }

    public int getExpireHeader() {
        return mExpireHeader;
    }

    public short getRspCode() {
        return mRspCode;
    }

    public int getRetryAfter() {
        return mRetryAfter;
    }

    public String getErrorCause() {
        return mErrorCause;
    }

    public String getProfileEtag() {
        return mProfileEtag;
    }

    public int getReasonHeaderCause() {
        return mReasonHeaderCause;
    }

    public String getReasonHeaderText() {
        return mReasonHeaderText;
    }
}
