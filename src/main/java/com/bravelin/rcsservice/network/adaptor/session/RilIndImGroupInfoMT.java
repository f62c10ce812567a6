/*
 * Describes the wire layout of a group-chat information indication and builds it as a payload
 * format set. generateRilIndFrame lays out, in order: the common frame, conference info,
 * description, conference state, one user, one endpoint, referred info, join and disconnect
 * details, a URI, two flag bytes and two text bodies. Two guard bytes are placed in the layout,
 * one after the conference info and one at the end. The order of the addPayload calls is the byte
 * order of the frame. Incoming bytes are never parsed: update only logs, so every field keeps
 * whatever value it already held.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.datamodels.types.session.ConfEntityState;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.UnsolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataType;

public class RilIndImGroupInfoMT extends UnsolicitedRcsMsg {

    /**
     * Each nested holder contributes one run of consecutive entries to the frame, in the same
     * order as these fields are declared.
     */
    private RilGroupChatUtil.RCSSH_IMC_ConfInfo_t mConfInfo;
    private RilGroupChatUtil.RCSSH_IMC_ConfDescription_t mConfDescription;
    private RilGroupChatUtil.RCSSH_IMC_ConferenceState_t mConferenceState;
    private RilGroupChatUtil.RCSSH_IMC_ConfUserData_t mConfUserData;
    private RilGroupChatUtil.RCSSH_IMC_ConfUserInfo_t mConfUserInfo;
    private RilGroupChatUtil.RCSSH_IMC_ConfEndPoint_t mConfEndPoint;
    private RilGroupChatUtil.RCSSH_IMC_ReferredInfo_t mReferredInfo;
    /**
     * Plain integers written as single fixed entries between the endpoint data and the join and
     * disconnect details.
     */
    private int mEndPointStatus;
    private int mJoiningMethod;
    private RilGroupChatUtil.RCSSH_IMC_JoinDisConnInfo_t mJoinDisConnInfo_1;
    private int mDisconnectMethod;
    private RilGroupChatUtil.RCSSH_IMC_JoinDisConnInfo_t mJoinDisConnInfo_2;
    private RilGroupChatUtil.RCSSH_IMC_Uri_t mUri;
    /**
     * Written as single BYTE entries near the end of the frame.
     */
    private byte mStandalone;
    private byte mUserPolicy;
    private String mMessageResourceLstBody;
    private String mMessageSDPBody;

    /**
     * Returns the inherited set, which neither update nor generateRilIndFrame in this class
     * assigns.
     */
    @Override
    public RilPayloadFormatSet getRilIndFormatSet() {
        return mUnsolRilIndFormatSet;
    }

    /**
     * Both identifiers are set to constants, so every instance carries the group-chat RIL id and
     * the group-info-MT indication id whatever arguments are passed.
     */
    public RilIndImGroupInfoMT(Context context, int slotId, int rcmId) {
        super(context, slotId);
        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_GROUP_CHAT;
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_IM_GROUP_INFO_MT;
        // The holder types are static nested classes of RilGroupChatUtil that take the util.
        RilGroupChatUtil rilGroupChatUtil = new RilGroupChatUtil();
        mConfInfo = new RilGroupChatUtil.RCSSH_IMC_ConfInfo_t(rilGroupChatUtil);
        mConfDescription = new RilGroupChatUtil.RCSSH_IMC_ConfDescription_t(rilGroupChatUtil);
        mConferenceState = new RilGroupChatUtil.RCSSH_IMC_ConferenceState_t(rilGroupChatUtil);
        mConfUserData = new RilGroupChatUtil.RCSSH_IMC_ConfUserData_t(rilGroupChatUtil);
        mConfUserInfo = new RilGroupChatUtil.RCSSH_IMC_ConfUserInfo_t(rilGroupChatUtil);
        mConfEndPoint = new RilGroupChatUtil.RCSSH_IMC_ConfEndPoint_t(rilGroupChatUtil);
        mReferredInfo = new RilGroupChatUtil.RCSSH_IMC_ReferredInfo_t(rilGroupChatUtil);
        mJoinDisConnInfo_1 = new RilGroupChatUtil.RCSSH_IMC_JoinDisConnInfo_t(rilGroupChatUtil);
        mJoinDisConnInfo_2 = new RilGroupChatUtil.RCSSH_IMC_JoinDisConnInfo_t(rilGroupChatUtil);
        mUri = new RilGroupChatUtil.RCSSH_IMC_Uri_t(rilGroupChatUtil);
        // generateRilIndFrame calls getInt() on the three states, so each needs a starting value.
        mConfInfo.mConfState = ConfEntityState.CONF_INVALID;
        mConfUserInfo.mUserState = ConfEntityState.CONF_INVALID;
        mConfEndPoint.mEndpointState = ConfEntityState.CONF_INVALID;
    }

    /**
     * Builds a new set on each call and does not store it. Any reader of this frame has to consume
     * the entries in exactly this order.
     */
    public RilPayloadFormatSet generateRilIndFrame() {
        RilPayloadFormatSet formatSet = new RilPayloadFormatSet(mSlotId);

        // The common header entries go in first, so every field below comes after them in the
        // frame.
        generateRilCommonFrame(formatSet);

        formatSet.addPayload("mConfInfo.mConfigEntity", 1,
                PayloadMode.VARIABLE, mConfInfo.mConfigEntity, DataType.STRING);
        // State holders are enums, and each is written as its integer value through getInt.
        formatSet.addPayload("mConfInfo.mConfState", 1, PayloadMode.FIXED,
                mConfInfo.mConfState.getInt(), DataType.INTEGER);
        formatSet.addPayload("mConfInfo.mVersion", 4, PayloadMode.FIXED,
                mConfInfo.mVersion, DataType.INTEGER);
        // A fixed guard byte separates the conference info from the description block. Moving it
        // shifts every later entry by one position.
        formatSet.addPayload("GUARD_VALUE", 1, PayloadMode.FIXED,
                GUARD_VALUE, DataType.BYTE);
        formatSet.addPayload("mConfDescription.mDisplayText", 1,
                PayloadMode.VARIABLE, mConfDescription.mDisplayText, DataType.STRING);
        formatSet.addPayload("mConfDescription.mSubject", 1, PayloadMode.VARIABLE,
                mConfDescription.mSubject, DataType.STRING);
        formatSet.addPayload("mConfDescription.mFreeText", 1,
                PayloadMode.VARIABLE, mConfDescription.mFreeText, DataType.STRING);
        formatSet.addPayload("mConfDescription.mMaxNoOfUsersSupported", 2,
                PayloadMode.FIXED, mConfDescription.mMaxNoOfUsersSupported, DataType.INTEGER);
        formatSet.addPayload("mConferenceState.mConfState_ConfUserCount", 1,
                PayloadMode.FIXED, mConferenceState.mConfState_ConfUserCount, DataType.INTEGER);
        formatSet.addPayload("mConferenceState.mConfState_Active", 1,
                PayloadMode.FIXED, mConferenceState.mConfState_Active, DataType.INTEGER);
        formatSet.addPayload("mConferenceState.mConfState_Locked", 1,
                PayloadMode.FIXED, mConferenceState.mConfState_Locked, DataType.INTEGER);
        // The user and endpoint counts are written as two-byte entries, yet only one user and one
        // endpoint follow them in the layout.
        formatSet.addPayload("mConfUserData.mConfUserCount", 2,
                PayloadMode.FIXED, mConfUserData.mConfUserCount, DataType.INTEGER);
        formatSet.addPayload("mConfUserInfo.mUserEntityUri", 1,
                PayloadMode.VARIABLE, mConfUserInfo.mUserEntityUri, DataType.STRING);
        formatSet.addPayload("mConfUserInfo.mUserState", 1, PayloadMode.FIXED,
                mConfUserInfo.mUserState.getInt(), DataType.INTEGER);
        formatSet.addPayload("mConfUserInfo.mDisplayText", 1, PayloadMode.VARIABLE,
                mConfUserInfo.mDisplayText, DataType.STRING);
        formatSet.addPayload("mConfUserInfo.mIsAdmin", 1, PayloadMode.FIXED,
                mConfUserInfo.mIsAdmin, DataType.INTEGER);
        formatSet.addPayload("mConfUserInfo.mGpMange", 1, PayloadMode.FIXED,
                mConfUserInfo.mGpMange, DataType.INTEGER);
        formatSet.addPayload("mConfUserInfo.mEndPointCount", 2, PayloadMode.FIXED,
                mConfUserInfo.mEndPointCount, DataType.INTEGER);
        formatSet.addPayload("mConfEndPoint.mEntity", 1, PayloadMode.VARIABLE,
                mConfEndPoint.mEntity, DataType.STRING);
        formatSet.addPayload("mConfEndPoint.mEndpointState", 1, PayloadMode.FIXED,
                mConfEndPoint.mEndpointState.getInt(), DataType.INTEGER);
        formatSet.addPayload("mConfEndPoint.mDisplayText", 1, PayloadMode.VARIABLE,
                mConfEndPoint.mDisplayText, DataType.STRING);
        // Time values are written as a 12-wide LONG entry, the same form used for both join and
        // disconnect times below.
        formatSet.addPayload("mReferredInfo.mWhenTime.mWhenTime", 12,
                PayloadMode.FIXED, mReferredInfo.mReferredInfoWhenTime.mWhenTime, DataType.LONG);
        formatSet.addPayload("mReferredInfo.mReason", 1, PayloadMode.VARIABLE,
                 mReferredInfo.mReferredInfoReason, DataType.STRING);
        formatSet.addPayload("mReferredInfo.mBy", 1, PayloadMode.VARIABLE,
                mReferredInfo.mReferredInfoBy, DataType.STRING);
        formatSet.addPayload("mEndPointStatus", 1, PayloadMode.FIXED, mEndPointStatus,
                DataType.INTEGER);
        formatSet.addPayload("mJoiningMethod", 1, PayloadMode.FIXED, mJoiningMethod,
                DataType.INTEGER);
        // The first join/disconnect holder follows mJoiningMethod and the second follows
        // mDisconnectMethod, so the two holders must stay in these slots.
        formatSet.addPayload("mJoinDisConnInfo_1.mWhenTime.mWhenTime", 12,
                PayloadMode.FIXED, mJoinDisConnInfo_1.mJoinDisConnWhenTime.mWhenTime,
                DataType.LONG);
        formatSet.addPayload("mJoinDisConnInfo_1.mReason", 1, PayloadMode.VARIABLE,
                mJoinDisConnInfo_1.mJoinDisConnReason, DataType.STRING);
        formatSet.addPayload("mJoinDisConnInfo_1.mBy", 1, PayloadMode.VARIABLE,
                mJoinDisConnInfo_1.mJoinDisConnBy, DataType.STRING);
        formatSet.addPayload("mDisconnectMethod", 1, PayloadMode.FIXED, mDisconnectMethod,
                DataType.INTEGER);
        formatSet.addPayload("mJoinDisConnInfo_2.mWhenTime.mWhenTime", 12,
                PayloadMode.FIXED, mJoinDisConnInfo_2.mJoinDisConnWhenTime.mWhenTime,
                DataType.LONG);
        formatSet.addPayload("mJoinDisConnInfo_2.mReason", 1, PayloadMode.VARIABLE,
                mJoinDisConnInfo_2.mJoinDisConnReason, DataType.STRING);
        formatSet.addPayload("mJoinDisConnInfo_2.mBy", 1, PayloadMode.VARIABLE,
                mJoinDisConnInfo_2.mJoinDisConnBy, DataType.STRING);
        formatSet.addPayload("mUri.mUri", 1, PayloadMode.VARIABLE, mUri.mUri, DataType.STRING);
        formatSet.addPayload("mStandalone", 1, PayloadMode.FIXED, mStandalone, DataType.BYTE);
        formatSet.addPayload("mUserPolicy", 1, PayloadMode.FIXED, mUserPolicy, DataType.BYTE);
        // Unlike the other strings, the two message bodies are declared with 2 rather than 1, so
        // they are framed differently from the shorter text fields.
        formatSet.addPayload("mMessageResourceLstBody", 2, PayloadMode.VARIABLE,
                mMessageResourceLstBody,
                DataType.STRING);
        formatSet.addPayload("mMessageSDPBody", 2, PayloadMode.VARIABLE, mMessageSDPBody,
                DataType.STRING);
        // The closing guard byte ends the frame after the SDP body.
        formatSet.addPayload("GUARD_VALUE", 1, PayloadMode.FIXED,
                GUARD_VALUE, DataType.BYTE);

        return formatSet;
    }

    @Override
    public void update(byte[] currReq, int len) {
        // The payload is ignored, so none of the fields above are filled from incoming data.
        SLogger.dbg("[NETW]", mSlotId, "Not processing it for now");
    }

}
