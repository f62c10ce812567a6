/*
 * Decodes the unsolicited group-chat group-list indication for one slot into plain fields.
 * generateRilIndFrame builds an ordered list of typed payload entries from the current field
 * values. update stores that list in the inherited mUnsolRilIndFormatSet, lets updateAll fill it
 * from the raw bytes, then walks the same entries with the typed handle calls and copies each
 * value back into a field. The reads in update must follow the exact order of the addPayload
 * calls, or every later field gets the wrong value.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.datamodels.types.session.ConfEntityState;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.UnsolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;

public class RilIndGroupListMT extends UnsolicitedRcsMsg {

    private String mConversationID, mName;
    /**
     * Single-byte values copied straight from the payload; nothing in this class interprets them.
     */
    private byte mStandalone, mIncrease, mListEnd;
    private short mNumberOfGroupId;
    private RilGroupChatUtil mRilGroupChatUtil;
    private RilGroupChatUtil.RCSSH_IMC_GroupList_t mGroupList;
    private RilGroupChatUtil.RCSSH_IMC_ConfInfo_t mConfInfo;
    private RilGroupChatUtil.RCSSH_IMC_GroupId_t mGroupId;
    private RilGroupChatUtil.RCSSH_IMC_Uri_t mImcUri;

    public RilIndGroupListMT(Context context, int slotId) {
        super(context, slotId);
        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_GROUP_CHAT;
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_IM_GROUP_LIST_MT;
        // The holder types are static nested classes of RilGroupChatUtil that take the util.
        mRilGroupChatUtil = new RilGroupChatUtil();
        mConfInfo = new RilGroupChatUtil.RCSSH_IMC_ConfInfo_t(mRilGroupChatUtil);
        mGroupList = new RilGroupChatUtil.RCSSH_IMC_GroupList_t(mRilGroupChatUtil);
        mGroupId = new RilGroupChatUtil.RCSSH_IMC_GroupId_t(mRilGroupChatUtil);
        mImcUri = new RilGroupChatUtil.RCSSH_IMC_Uri_t(mRilGroupChatUtil);

        // The state must not be null, because generateRilIndFrame calls getInt() on it before
        // update has read any state.
        mConfInfo.mConfState = ConfEntityState.CONF_INVALID;
    }

    @Override
    public RilPayloadFormatSet getRilIndFormatSet() {
        // Returns the set built by the most recent update, which may differ from a fresh
        // generateRilIndFrame result once fields change.
        return mUnsolRilIndFormatSet;
    }

    public RilPayloadFormatSet generateRilIndFrame() {
        // Builds a new set on every call. update assigns the result to the inherited field.
        RilPayloadFormatSet formatSet = new RilPayloadFormatSet(
                mSlotId);

        // Common frame for all the RIL indication/response
        generateRilCommonFrame(formatSet);

        formatSet.addPayload("mConfInfo.mConfigEntity", 1,
                RilPayloadFormat.PayloadMode.VARIABLE, mConfInfo.mConfigEntity,
                DataType.STRING);
        formatSet.addPayload("mConfInfo.mConfState", 1,
                RilPayloadFormat.PayloadMode.FIXED, mConfInfo.mConfState.getInt(), DataType.INTEGER);
        formatSet.addPayload("mConfInfo.mVersion", 4,
                RilPayloadFormat.PayloadMode.FIXED, mConfInfo.mVersion, DataType.INTEGER);
        // Guard entries carry no data for this class; update reads each one and discards it so the
        // iterator stays aligned.
        formatSet.addPayload("GUARD_VALUE", 1, RilPayloadFormat.PayloadMode.FIXED,
                GUARD_VALUE, DataType.BYTE);
        formatSet.addPayload("mStandalone", 1, RilPayloadFormat.PayloadMode.FIXED,
                mStandalone, DataType.BYTE);
        formatSet.addPayload("mGroupList.mVersion", 4,
                RilPayloadFormat.PayloadMode.FIXED, mGroupList.mVersion, DataType.INTEGER);
        formatSet.addPayload("mIncrease", 1, RilPayloadFormat.PayloadMode.FIXED,
                mIncrease, DataType.BYTE);
        formatSet.addPayload("mNumberOfGroupId", 2,
                RilPayloadFormat.PayloadMode.FIXED, mNumberOfGroupId, DataType.SHORT);
        formatSet.addPayload("mGroupId.mMethod", 1,
                RilPayloadFormat.PayloadMode.FIXED, mGroupId.mMethod, DataType.BYTE);
        formatSet.addPayload("mConversationID", 2,
                RilPayloadFormat.PayloadMode.VARIABLE, mConversationID, DataType.STRING);
        formatSet.addPayload("mName", 2, RilPayloadFormat.PayloadMode.VARIABLE,
                mName, DataType.STRING);
        formatSet.addPayload("mImcUri.mUri", 1,
                RilPayloadFormat.PayloadMode.VARIABLE, mImcUri.mUri, DataType.STRING);
        // These three guards pair with the three handleGuardUpdate calls that follow the URI read
        // in update.
        formatSet.addPayload("GUARD_VALUE", 1, RilPayloadFormat.PayloadMode.FIXED,
                GUARD_VALUE, DataType.BYTE);
        formatSet.addPayload("GUARD_VALUE", 1, RilPayloadFormat.PayloadMode.FIXED,
                GUARD_VALUE, DataType.BYTE);
        formatSet.addPayload("GUARD_VALUE", 1, RilPayloadFormat.PayloadMode.FIXED,
                GUARD_VALUE, DataType.BYTE);
        formatSet.addPayload("mListEnd", 1, RilPayloadFormat.PayloadMode.FIXED,
                mListEnd, DataType.BYTE);
        formatSet.addPayload("GUARD_VALUE", 1, RilPayloadFormat.PayloadMode.FIXED,
                GUARD_VALUE, DataType.BYTE);

        return formatSet;
    }

    @Override
    public void update(byte[] rawData, int length) {
        DataRcsReader dataRcsReader = new DataRcsReader(mSlotId, rawData, 0, length);
        // The layout is rebuilt from the current field values only to give updateAll the entry
        // types and order; the values themselves are overwritten by the reads below.
        mUnsolRilIndFormatSet = generateRilIndFrame();
        HashSet<RilPayloadFormat> rilConvFormat = mUnsolRilIndFormatSet
                .getRilConvFormat();
        // Reads the raw bytes through dataRcsReader into the entries of rilConvFormat.
        updateAll(dataRcsReader, rilConvFormat);

        // Consumes the common frame entries and returns an iterator; each handle call below
        // advances it by one entry.
        Iterator<?> it = rilCommonFrameUpdate(rilConvFormat.iterator());

        mConfInfo.mConfigEntity = handleStringTypeUpdate(it);
        // The integer read for the state is mapped back to a ConfEntityState through getEnumByInt.
        mConfInfo.mConfState = ConfEntityState.getEnumByInt(handleIntegerTypeUpdate(it));
        mConfInfo.mVersion = handleIntegerTypeUpdate(it);
        // Matches the single guard added right after mConfInfo.mVersion in generateRilIndFrame.
        handleGuardUpdate(it);
        mStandalone = handleByteTypeUpdate(it);
        mGroupList.mVersion = handleIntegerTypeUpdate(it);
        mIncrease = handleByteTypeUpdate(it);
        // Stored as given; no check ties this count to the single group id read after it.
        mNumberOfGroupId = handleShortTypeUpdate(it);
        mGroupId.mMethod = handleByteTypeUpdate(it);
        mConversationID = handleStringTypeUpdate(it);
        mName = handleStringTypeUpdate(it);
        mImcUri.mUri = handleStringTypeUpdate(it);
        // Three consecutive guard reads mirror the three GUARD_VALUE entries added after
        // mImcUri.mUri.
        handleGuardUpdate(it);
        handleGuardUpdate(it);
        handleGuardUpdate(it);
        mListEnd = handleByteTypeUpdate(it);
        // Final guard, matching the last entry added in generateRilIndFrame.
        handleGuardUpdate(it);
    }

    public String getName() {
        return mName;
    }

    /**
     * The parameter shadows the field, so the assignment needs this.
     */
    public void setName(String mName) {
        this.mName = mName;
    }
}
