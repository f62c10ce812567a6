/*
 * Decodes an unsolicited group chat user-information indication into conference state, subject,
 * icon, free text and a participant list. The payload holds a variable number of users, and each
 * user holds a variable number of endpoints, so each level is decoded in two passes. First a raw
 * byte scan (userCountCheck, endpointCountCheck) finds the count. Then a payload frame with that
 * many repeated units is built, filled by updateAll and read field by field. update drives the
 * whole path and hands each user's bytes to processUser, which hands each endpoint's bytes to
 * processEndpoint. Results stay in fields and mParticipantList until the next update overwrites
 * them.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.chat.participant.EndPoint;
import com.bravelin.rcsservice.chat.participant.Participant;
import com.bravelin.rcsservice.datamodels.types.chat.DisconnectionType;
import com.bravelin.rcsservice.datamodels.types.chat.EndpointStatusType;
import com.bravelin.rcsservice.datamodels.types.chat.ParticipantStatusType;
import com.bravelin.rcsservice.datamodels.types.chat.participant.ParticipantStatus;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.datamodels.types.session.ConfEntityState;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatIcon;
import com.bravelin.rcsservice.datamodels.types.session.IconSourceType;
import com.bravelin.rcsservice.interfaces.ICommonConfiguration;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipant;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.compatibility.general.IGeneralRule;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfile;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.UnsolicitedRcsMsg;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.time.RcsDateTime;
import com.bravelin.rcsservice.util.StringUtil;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataReader;
import com.bravelin.rcsservice.util.dataio.DataType;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Holds the decoded result of the most recent update call. The getters return meaningful values
 * only after update has run, and each update replaces what the previous one stored.
 */
public class RilIndGroupChatUserInfoMT extends UnsolicitedRcsMsg {

    private String mConfigEntity;
    private ConfEntityState mConfState;
    private int mVersion;
    private String mDisplayText;
    private String mSubject;
    private String mSubjectParticipant;
    private RcsDateTime mSubjectTimestamp;
    private GroupChatIcon mIcon;
    private String mFreeText;
    private int mMaxNoOfUsersSupported;
    /**
     * 2-byte user count that sets how many user units the frame holds and how many times update
     * loops. It is a separate field from mConfUserCount, which is a 1-byte value read earlier in
     * the payload and is not used for parsing.
     */
    private int mNumOfUsersInGC;
    private HashMap mConfUsers;
    private String mConversationID;
    private int mConfUserCount;
    private int mStateActive;
    private int mStateLocked;
    /**
     * Created once in the constructor and reused by every update, which clears it and refills it.
     * Any caller holding this reference therefore sees the participants of the latest indication.
     */
    private final IParticipantList mParticipantList;
    /**
     * Frame built by the last update call, sized for that payload's user count; null until update
     * has run once.
     */
    private RilPayloadFormatSet mRilIndFormatSet;

    /**
     * Returns the frame built for the last decoded payload, not a fresh template, because the
     * user-unit count differs from one payload to the next.
     */
    @Override
    public RilPayloadFormatSet getRilIndFormatSet() {
        return mRilIndFormatSet;
    }

    private int mUserLength;

    public RilIndGroupChatUserInfoMT(Context context, int slotId, int conversationId) {
        super(context, slotId);

        // These two ids tie this decoder to the group chat RIL message and the user-info
        // indication it reports. Both are set before any payload is seen.
        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_GROUP_CHAT;
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_IM_GROUP_CHAT_USER_INFO_MT;

        // Starts empty so getParticipantList returns an empty list, not null, before the first
        // update.
        mParticipantList = IParticipantList.createEmpty(mContext, mSlotId);
    }

    /**
     * The units must be added in the exact byte order of the payload and in the same order update
     * reads them back. The width argument is the byte size for FIXED units and the size of the
     * length prefix for VARIABLE ones. userCountCheck confirms this by reading 1-byte lengths for
     * the strings and 2-byte lengths for mIconInfo.
     */
    public RilPayloadFormatSet generateRilIndFrame(int confUserCount) {
        RilPayloadFormatSet rilPayloadFormatSet = new RilPayloadFormatSet(mSlotId);
        generateRilCommonFrame(rilPayloadFormatSet);

        rilPayloadFormatSet.addPayload(
                "mConfigEntity",
                1,
                RilPayloadFormat.PayloadMode.VARIABLE,
                "",
                DataType.STRING);
        rilPayloadFormatSet.addPayload(
                "mConfState",
                1,
                RilPayloadFormat.PayloadMode.FIXED,
                0,
                DataType.INTEGER);
        rilPayloadFormatSet.addPayload(
                "mVersion",
                4,
                RilPayloadFormat.PayloadMode.FIXED,
                0,
                DataType.INTEGER);
        // Each guard closes a group of fields. Every guard added here must be matched by a
        // handleGuardUpdate call at the same position in update, or every later field would be
        // read into the wrong variable.
        rilPayloadFormatSet.addPayload(
                "GUARD_VALUE",
                1,
                RilPayloadFormat.PayloadMode.FIXED,
                GUARD_VALUE,
                DataType.BYTE);

        rilPayloadFormatSet.addPayload(
                "mDisplayText",
                1,
                RilPayloadFormat.PayloadMode.VARIABLE,
                "",
                DataType.STRING);
        rilPayloadFormatSet.addPayload(
                "mSubject",
                1,
                RilPayloadFormat.PayloadMode.VARIABLE,
                "",
                DataType.STRING);
        rilPayloadFormatSet.addPayload(
                "mSubjectParticipant",
                1,
                RilPayloadFormat.PayloadMode.VARIABLE,
                "",
                DataType.STRING);
        // 12-byte fixed block that update turns into an RcsDateTime; userCountCheck counts it as
        // 12 of the 14 bytes it skips.
        rilPayloadFormatSet.addPayload(
                "mSubjectTimestamp",
                12,
                RilPayloadFormat.PayloadMode.FIXED,
                0,
                DataType.BYTE_ARRAY);
        rilPayloadFormatSet.addPayload(
                "GUARD_VALUE",
                1,
                RilPayloadFormat.PayloadMode.FIXED,
                GUARD_VALUE,
                DataType.BYTE);

        rilPayloadFormatSet.addPayload(
                "mIconSourceType",
                1,
                RilPayloadFormat.PayloadMode.FIXED,
                0,
                DataType.INTEGER);
        // Has a 2-byte length prefix, unlike the 1-byte string lengths, so the icon data can be
        // longer than 255 bytes.
        rilPayloadFormatSet.addPayload(
                "mIconInfo",
                2,
                RilPayloadFormat.PayloadMode.VARIABLE,
                "",
                DataType.BYTE_ARRAY);
        rilPayloadFormatSet.addPayload(
                "mIconParticipant",
                1,
                RilPayloadFormat.PayloadMode.VARIABLE,
                "",
                DataType.STRING);
        rilPayloadFormatSet.addPayload(
                "mIconTimestamp",
                12,
                RilPayloadFormat.PayloadMode.FIXED,
                0,
                DataType.BYTE_ARRAY);
        rilPayloadFormatSet.addPayload(
                "GUARD_VALUE",
                1,
                RilPayloadFormat.PayloadMode.FIXED,
                GUARD_VALUE,
                DataType.BYTE);

        rilPayloadFormatSet.addPayload(
                "mFreeText",
                1,
                RilPayloadFormat.PayloadMode.VARIABLE,
                "",
                DataType.STRING);
        rilPayloadFormatSet.addPayload(
                "mMaxNoOfUsersSupported",
                2,
                RilPayloadFormat.PayloadMode.FIXED,
                0,
                DataType.INTEGER);
        rilPayloadFormatSet.addPayload(
                "GUARD_VALUE",
                1,
                RilPayloadFormat.PayloadMode.FIXED,
                GUARD_VALUE,
                DataType.BYTE);

        // Three 1-byte integers followed by a guard. userCountCheck skips these four bytes
        // together to reach mNumOfUsersInGC.
        rilPayloadFormatSet.addPayload(
                "mConfUserCount",
                1,
                RilPayloadFormat.PayloadMode.FIXED,
                0,
                DataType.INTEGER);
        rilPayloadFormatSet.addPayload(
                "mStateActive",
                1,
                RilPayloadFormat.PayloadMode.FIXED,
                0,
                DataType.INTEGER);
        rilPayloadFormatSet.addPayload(
                "mStateLocked",
                1,
                RilPayloadFormat.PayloadMode.FIXED,
                0,
                DataType.INTEGER);
        rilPayloadFormatSet.addPayload(
                "GUARD_VALUE",
                1,
                RilPayloadFormat.PayloadMode.FIXED,
                GUARD_VALUE,
                DataType.BYTE);
        // Last fixed unit before the repeated section. Its value in the payload must equal
        // confUserCount, or update logs an error and reads no user units.
        rilPayloadFormatSet.addPayload(
                "mNumOfUsersInGC",
                2,
                RilPayloadFormat.PayloadMode.FIXED,
                0,
                DataType.INTEGER);

        SLogger.dbg("[NETW]", mSlotId, "mConfUserCount: " + confUserCount);
        // Example: confUserCount 3 adds mConfUsers0, mConfUsers1 and mConfUsers2, each followed by
        // a guard, for six units. Each user unit carries a 2-byte length prefix and holds one
        // nested user record that processUser decodes. With confUserCount 0, the closing guard
        // directly follows mNumOfUsersInGC.
        for (int i = 0; i < confUserCount; i++) {
            rilPayloadFormatSet.addPayload(
                    "mConfUsers" + i,
                    2, /* length of short*/
                    RilPayloadFormat.PayloadMode.VARIABLE,
                    0,
                    DataType.BYTE_ARRAY
            );
            rilPayloadFormatSet.addPayload(
                    "GUARD_VALUE",
                    1,
                    RilPayloadFormat.PayloadMode.FIXED,
                    GUARD_VALUE,
                    DataType.BYTE);
        }

        rilPayloadFormatSet.addPayload(
            "GUARD_VALUE",
            1,
            RilPayloadFormat.PayloadMode.FIXED,
            GUARD_VALUE,
            DataType.BYTE);
        // Uses a 2-byte length prefix, unlike the other strings in this frame.
        rilPayloadFormatSet.addPayload(
            "mConversationID",
            2,
            RilPayloadFormat.PayloadMode.VARIABLE,
            "",
            DataType.STRING);
        rilPayloadFormatSet.addPayload(
             "GUARD_VALUE",
             1,
             RilPayloadFormat.PayloadMode.FIXED,
             GUARD_VALUE,
             DataType.BYTE);
        return rilPayloadFormatSet;
    }


    /**
     * Describes one user record found inside an mConfUsers unit. endPointCount must come from
     * endpointCountCheck on the same bytes so that the number of endPointList units matches the
     * data.
     */
    private RilPayloadFormatSet generateUserFrame(int endPointCount)
    {
        SLogger.dbg("[NETW]", mSlotId, "generateUserFrame");

        RilPayloadFormatSet rilPayloadFormatSet = new RilPayloadFormatSet(mSlotId);
        rilPayloadFormatSet.addPayload(
                "entityUri",
                1,
                RilPayloadFormat.PayloadMode.VARIABLE,
                "",
                DataType.STRING);
        rilPayloadFormatSet.addPayload(
                "userState",
                1,
                RilPayloadFormat.PayloadMode.FIXED,
                0,
                DataType.INTEGER);
        rilPayloadFormatSet.addPayload(
                "displayText",
                1,
                RilPayloadFormat.PayloadMode.VARIABLE,
                "",
                DataType.STRING);
        rilPayloadFormatSet.addPayload(
                "isAdmin",
                1,
                RilPayloadFormat.PayloadMode.FIXED,
                0,
                DataType.INTEGER);
        rilPayloadFormatSet.addPayload(
                "gpManage",
                1,
                RilPayloadFormat.PayloadMode.FIXED,
                0,
                DataType.INTEGER);
        rilPayloadFormatSet.addPayload(
                "endpointCount",
                2,
                RilPayloadFormat.PayloadMode.FIXED,
                0,
                DataType.INTEGER);
        SLogger.dbg("[NETW]", mSlotId, "endpointCount: " + endPointCount);
        // Endpoints sit back to back with no guard between them, and a single guard closes the
        // whole record. processUser therefore reads all endpoints and then exactly one guard.
        for (int i = 0; i < endPointCount; i++)
        {
            rilPayloadFormatSet.addPayload(
                    "endPointList" + i,
                    2, /* length of short*/
                    RilPayloadFormat.PayloadMode.VARIABLE,
                    0,
                    DataType.BYTE_ARRAY
            );
        }
        rilPayloadFormatSet.addPayload(
                "GUARD_VALUE",
                1,
                RilPayloadFormat.PayloadMode.FIXED,
                GUARD_VALUE,
                DataType.BYTE);

        return rilPayloadFormatSet;
    } /* generateUserFrame */

    /**
     * Fixed layout of one endpoint record in three guard-closed groups: basic details, then status
     * and joining data, then disconnection data. No pre-scan is needed because the unit count
     * never varies.
     */
    private RilPayloadFormatSet generateEndPointFrame()
    {
        SLogger.dbg("[NETW]", mSlotId, "generateEndPointFrame");

        RilPayloadFormatSet rilPayloadFormatSet = new RilPayloadFormatSet(mSlotId);
        rilPayloadFormatSet.addPayload(
                "entity",
                1,
                RilPayloadFormat.PayloadMode.VARIABLE,
                "",
                DataType.STRING);
        rilPayloadFormatSet.addPayload(
                "endpointState",
                1,
                RilPayloadFormat.PayloadMode.FIXED,
                0,
                DataType.INTEGER);
        rilPayloadFormatSet.addPayload(
                "displayText",
                1,
                RilPayloadFormat.PayloadMode.VARIABLE,
                "",
                DataType.STRING);
        // Each of the three 12-byte timestamps in this frame becomes an RcsDateTime in
        // processEndpoint.
        rilPayloadFormatSet.addPayload(
                "timestamp",
                12,
                RilPayloadFormat.PayloadMode.FIXED,
                0,
                DataType.BYTE_ARRAY);
        rilPayloadFormatSet.addPayload(
                "reason",
                1,
                RilPayloadFormat.PayloadMode.VARIABLE,
                "",
                DataType.STRING);
        rilPayloadFormatSet.addPayload(
                "by",
                1,
                RilPayloadFormat.PayloadMode.VARIABLE,
                "",
                DataType.STRING);
        rilPayloadFormatSet.addPayload(
                "GUARD_VALUE",
                1,
                RilPayloadFormat.PayloadMode.FIXED,
                GUARD_VALUE,
                DataType.BYTE);
        rilPayloadFormatSet.addPayload(
                "endpointStatus",
                1,
                RilPayloadFormat.PayloadMode.FIXED,
                0,
                DataType.INTEGER);
        rilPayloadFormatSet.addPayload(
                "joiningMethod",
                1,
                RilPayloadFormat.PayloadMode.FIXED,
                0,
                DataType.INTEGER);
        rilPayloadFormatSet.addPayload(
                "endPointTimestamp",
                12,
                RilPayloadFormat.PayloadMode.FIXED,
                0,
                DataType.BYTE_ARRAY);
        rilPayloadFormatSet.addPayload(
                "endPointReason",
                1,
                RilPayloadFormat.PayloadMode.VARIABLE,
                "",
                DataType.STRING);
        rilPayloadFormatSet.addPayload(
                "endPointBy",
                1,
                RilPayloadFormat.PayloadMode.VARIABLE,
                "",
                DataType.STRING);
        rilPayloadFormatSet.addPayload(
                "GUARD_VALUE",
                1,
                RilPayloadFormat.PayloadMode.FIXED,
                GUARD_VALUE,
                DataType.BYTE);

        rilPayloadFormatSet.addPayload(
                "disconnectMethod",
                1,
                RilPayloadFormat.PayloadMode.FIXED,
                0,
                DataType.INTEGER);
        rilPayloadFormatSet.addPayload(
                "disconnectTimestamp",
                12,
                RilPayloadFormat.PayloadMode.FIXED,
                0,
                DataType.BYTE_ARRAY);
        rilPayloadFormatSet.addPayload(
                "disconnectReason",
                1,
                RilPayloadFormat.PayloadMode.VARIABLE,
                "",
                DataType.STRING);
        rilPayloadFormatSet.addPayload(
                "disconnectBy",
                1,
                RilPayloadFormat.PayloadMode.VARIABLE,
                "",
                DataType.STRING);
        rilPayloadFormatSet.addPayload(
                "GUARD_VALUE",
                1,
                RilPayloadFormat.PayloadMode.FIXED,
                GUARD_VALUE,
                DataType.BYTE);

        return rilPayloadFormatSet;
    } /* generateEndPointFrame */

    @Override
    public void update(byte[] payload, int payloadLen) {
        SLogger.dbg("[NETW]", mSlotId, "Rsp update: " + mUnsolRcsIndRsmId);

        // Scans a copy of the payload to find the user count before the frame exists, because
        // updateAll can only split the payload once the frame has one unit per user.
        int tempConfUserCount = userCountCheck(payload.clone(), payloadLen);

        //generate rilIndFrame
        DataRcsReader rilMsgReader = new DataRcsReader(mSlotId, payload, 0,  payloadLen);
        mRilIndFormatSet = generateRilIndFrame(tempConfUserCount);
        HashSet payloadUnitSet = mRilIndFormatSet.getRilConvFormat();
        // Fills the units from the reader. The handle calls below must follow the same sequence in
        // which generateRilIndFrame added the units.
        updateAll(rilMsgReader, payloadUnitSet);

        //Consume (payloadUnitSet)
        Iterator iter = payloadUnitSet.iterator();
        // Reads the common header units first, so the first value taken afterwards is
        // mConfigEntity.
        iter = rilCommonFrameUpdate(iter);
        mConfigEntity = handleStringTypeUpdate(iter);
        mConfState = ConfEntityState.getEnumByInt(handleIntegerTypeUpdate(iter));
        mVersion = handleIntegerTypeUpdate(iter);
        handleGuardUpdate(iter);

        mDisplayText = handleStringTypeUpdate(iter);
        mSubject = handleStringTypeUpdate(iter);
        mSubjectParticipant = handleStringTypeUpdate(iter);
        mSubjectTimestamp = new RcsDateTime(handleByteArrayTypeUpdate(iter));
        handleGuardUpdate(iter);

        // The four icon values are combined into one GroupChatIcon; only that combined object is
        // kept.
        IconSourceType iconSourceType = IconSourceType.getEnumByInt(handleIntegerTypeUpdate(iter));
        byte[] iconInfo = handleByteArrayTypeUpdate(iter);
        String iconParticipant = handleStringTypeUpdate(iter);
        RcsDateTime iconTimestamp = new RcsDateTime(handleByteArrayTypeUpdate(iter));
        mIcon = GroupChatIcon.createFromConferenceInfo(mContext, mSlotId, iconSourceType, iconInfo, iconParticipant, iconTimestamp);
        handleGuardUpdate(iter);

        mFreeText = handleStringTypeUpdate(iter);
        mMaxNoOfUsersSupported = handleIntegerTypeUpdate(iter);
        handleGuardUpdate(iter);

        // Read to keep the unit sequence aligned and exposed through getConfUserCount; the user
        // loop uses mNumOfUsersInGC instead.
        mConfUserCount = handleIntegerTypeUpdate(iter);
        mStateActive = handleIntegerTypeUpdate(iter);
        mStateLocked = handleIntegerTypeUpdate(iter);
        handleGuardUpdate(iter);

        mNumOfUsersInGC = handleIntegerTypeUpdate(iter);

        // The list is cleared before the count check. A mismatched payload therefore leaves the
        // list empty, and mConversationID keeps the value from any earlier update because it is
        // assigned only in the normal branch.
        mParticipantList.resetParticipantList();
        // The two counts can differ if the pre-scan ran out of bytes and returned 0 while the
        // frame parse still read a count. For example, a scan result of 0 against a parsed count
        // of 2 takes this branch.
        if (tempConfUserCount != mNumOfUsersInGC) { //Some issue happened while reading user counts
            SLogger.err("[NETW]", mSlotId, "Error occurred. mismatching endpoint tempConfUserCount: " + tempConfUserCount + ", mNumOfUsersInGC: " + mNumOfUsersInGC);
        } else { //normal case
            for (int i = 0; i < mNumOfUsersInGC; i++) {
                byte[] userByteArray = handleByteArrayTypeUpdate(iter);
                SLogger.dbg("[NETW]", mSlotId, "user data [ " + i + " ] " + StringUtil.bytesToHexString(userByteArray));

                // processUser returns null when the profile is not ready or when the endpoint
                // counts disagree. Whatever it returns is passed to addParticipant unchanged.
                IParticipant participant = processUser(userByteArray);
                mParticipantList.addParticipant(participant);
                handleGuardUpdate(iter);

            }

            // The closing guard, the conversation ID and the final guard match the last three
            // units that generateRilIndFrame adds after the user loop.
            handleGuardUpdate(iter);
            mConversationID = handleStringTypeUpdate(iter);
            handleGuardUpdate(iter);
        }

    } /* update */

    /**
     * Walks the raw bytes and skips each field using the widths declared in generateRilIndFrame.
     * Any change to that frame before mNumOfUsersInGC must be mirrored in these skip counts. If
     * the payload is too short, the IOException is printed and 0 is returned, which builds a frame
     * with no user units. Example: after the common header, a length byte of 10 skips a 10-byte
     * mConfigEntity, and the 6-byte skip then lands on the display text length.
     */
    private int userCountCheck(byte[] payload, int payloadLen)
    {
        SLogger.dbg("[NETW]", mSlotId, "userCountCheck");
        DataReader reader = new DataRcsReader(mSlotId, payload, 0,  payloadLen);

        int userCount = 0;
        int strLength = 0;
        try {
            reader.skipBytes(COMMON_FRAME_LENGTH); /* common frame header */
            strLength = reader.getByteAsInt();
            SLogger.dbg("[NETW]", mSlotId, "confEntityLength: " + strLength);
            reader.skipBytes(strLength); /* mConfigEntity */

            // 6 bytes are one byte for mConfState, four for mVersion and one guard.
            reader.skipBytes(6); /* 8bit mConfState + 32bit mVersion + 8bit Guard */
            strLength = reader.getByteAsInt();
            SLogger.dbg("[NETW]", mSlotId, "displayText: " + strLength);
            reader.skipBytes(strLength); /* mDisplayText */

            strLength = reader.getByteAsInt();
            SLogger.dbg("[NETW]", mSlotId, "subject: " + strLength);
            reader.skipBytes(strLength); /* mSubject */

            strLength = reader.getByteAsInt();
            SLogger.info("[NETW]", mSlotId, "subjectParticipant: " + strLength);
            reader.skipBytes(strLength); /* mSubjectParticipant */

            // 14 bytes are the 12-byte subject timestamp, the guard and the 1-byte icon source
            // type. This leaves the reader on the 2-byte mIconInfo length.
            reader.skipBytes(14); /* 12 byte TimeStamp + 8bit Guard + 8bit SourceType */
            strLength = reader.getShortAsInt();
            SLogger.info("[NETW]", mSlotId, "iconInfo: " + strLength);
            reader.skipBytes(strLength); /* mIconInfo */

            strLength = reader.getByteAsInt();
            SLogger.info("[NETW]", mSlotId, "iconParticipant: " + strLength);
            reader.skipBytes(strLength); /* mIconParticipant */

            // 13 bytes are the 12-byte icon timestamp and the guard that follows it.
            reader.skipBytes(13); /* 12 byte TimeStamp + 8bit Guard */
            strLength = reader.getByteAsInt();
            SLogger.dbg("[NETW]", mSlotId, "freeText: " + strLength);
            reader.skipBytes(strLength); /* mFreeText */

            // 3 bytes are the 2-byte maximum user count and a guard. The next 4 bytes are the
            // three 1-byte state fields and their guard, which puts the reader on the 2-byte user
            // count.
            reader.skipBytes(3); /* 16bit MaxNumOfUsers + 8bit Guard */
            reader.skipBytes(4); /* 8bit UserCount + 8bit StateActive + 8bit StateLocked + 8bit G */

            userCount = reader.getShortAsInt();
            SLogger.dbg("[NETW]", mSlotId, "userCount: " + userCount);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return userCount;
    }

    /**
     * Decodes one user record into a Participant. The endpoint count is pre-scanned, a user frame
     * is built for that count, and the fields are read in frame order. Each endpoint is then
     * decoded, and the endpoints belonging to this user's own contact id drive the final
     * participant status. It returns null on an endpoint count mismatch or when the profile is not
     * ready.
     */
    private IParticipant processUser(byte[] userByteArray) {
        SLogger.dbg("[NETW]", mSlotId, "processUser");

        int userLen = userByteArray.length;
        // The scan works on a copy of the bytes, and its count decides how many endPointList units
        // generateUserFrame adds.
        int tmpEndpointCount = endpointCountCheck(userByteArray.clone(), userLen);

        DataRcsReader userReader = new DataRcsReader(mSlotId, userByteArray, 0, userLen);
        try {
            // getProfile can throw RcsProfileIllegalStateException. The catch below turns that
            // into a null result, so no partly built participant is returned.
            IRcsProfile userProfile = IRcsProfileManager.getInstance(mContext, mSlotId).getProfile();
            ICommonConfiguration config = ICommonConfiguration.getInstance(mContext, mSlotId);
            IGeneralRule generalRule = userProfile.getGeneralRule();

            RilPayloadFormatSet rilPayloadFormatSet = this.generateUserFrame(tmpEndpointCount);
            HashSet userPayloadUnitSet = rilPayloadFormatSet.getRilConvFormat();

            updateAll(userReader, userPayloadUnitSet);

            Iterator userPayloadUnitSetIter = userPayloadUnitSet.iterator();


            final String entityUri = handleStringTypeUpdate(userPayloadUnitSetIter);
            String contactId;
            // The local user's URI maps to the configured own contact id, and any other URI is
            // converted to a number. Each endpoint entity goes through the same mapping below so
            // that the two ids can be compared.
            if (generalRule.getContactUriHolder().isMyContactUri(entityUri)) {
                contactId = config.getMyContactId().toString();
            } else {
                contactId = new PhoneNumberUtil(mContext, mSlotId, entityUri).convertUriToNumber();
            }

            ParticipantStatusType commonStatus = ParticipantStatusType.getEnumByCPValue(handleIntegerTypeUpdate(userPayloadUnitSetIter));

            final String displayName = handleStringTypeUpdate(userPayloadUnitSetIter);

            int isAdmin = handleIntegerTypeUpdate(userPayloadUnitSetIter);
            int gpAdmin = handleIntegerTypeUpdate(userPayloadUnitSetIter);
            int endpointCount = handleIntegerTypeUpdate(userPayloadUnitSetIter);

            // The matcher starts from the user's common status. It may then receive the endpoint
            // status and disconnection type of matching endpoints, and match() combines them when
            // the Participant is built.
            ParticipantStatus.Matcher participantStatusMatcher = new ParticipantStatus.Matcher();
            participantStatusMatcher.setParticipantStatus(commonStatus);

            LinkedList<EndPoint> endPointList = new LinkedList<>();
            // The pre-scanned count must equal the count read through the frame; if they differ,
            // the error is logged and the method falls through to return null.
            if (tmpEndpointCount == endpointCount) {
                for (int i = 0; i < endpointCount; i++) {
                    byte[] endPointByteArray = handleByteArrayTypeUpdate(userPayloadUnitSetIter);
                    SLogger.dbg("[NETW]", mSlotId, "end point [ " + i + " ]: " + StringUtil.bytesToHexString(endPointByteArray));

                    EndPoint endPoint = processEndpoint(endPointByteArray);
                    String contactIdForEndpoint;
                    if (generalRule.getContactUriHolder().isMyContactUri(endPoint.getEntity())) {
                        contactIdForEndpoint = config.getMyContactId().toString();
                    } else {
                        contactIdForEndpoint = new PhoneNumberUtil(mContext, mSlotId, endPoint.getEntity()).convertUriToNumber();
                    }
                    // Only endpoints whose mapped id equals the user's contact id feed the
                    // matcher. Endpoints of other ids are still kept in endPointList. A null
                    // contactId skips this matching without failing.
                    if (contactId != null && contactId.equals(contactIdForEndpoint)) {
                        EndpointStatusType endpointStatus = EndpointStatusType.getEnumByCPValue(endPoint.getEndpointStatus());
                        participantStatusMatcher.setEndpointStatus(endpointStatus);
                        // The disconnection type is read only for a DISCONNECTED endpoint; in
                        // every other state the matcher gets just the endpoint status.
                        if (endpointStatus == EndpointStatusType.DISCONNECTED) {
                            DisconnectionType disconnectionType = DisconnectionType.getEnumByCPValue(endPoint.getDisconnectMethod());
                            participantStatusMatcher.setDisconnectionType(disconnectionType);
                        }
                    }
                    SLogger.dbg("[NETW]", mSlotId, "endPoint entity : " + endPoint.getEntity() + ", state : " + endPoint.getState() + ", display name : " + endPoint.getDisplayText() + ", endPoint Disconnection-Method : " + endPoint.getDisconnectMethod());
                    endPointList.add(endPoint);
                }
                // The single guard that closes the user record after the last endpoint.
                handleGuardUpdate(userPayloadUnitSetIter);

                IShannonContactId sContactId = IShannonContactId.fromString(mContext, mSlotId, contactId);
                // isAdmin becomes true only when it equals 1, so any other value means false.
                // gpAdmin is passed on as the raw integer.
                return new Participant(mContext, mSlotId, sContactId, participantStatusMatcher.match(), displayName, entityUri, (isAdmin == 1), gpAdmin, endPointList);
            } else {
                SLogger.err("[NETW]", mSlotId, "Error occurred.mismatching endpoint tmpEndpointCount: "
                        + tmpEndpointCount + ", endpointCount: "
                        + endpointCount);
            }
        } catch (RcsProfileIllegalStateException e ) {
            SLogger.dbg("[NETW]", mSlotId, "RcsProfile is not ready");
        }
        return null;
    } /* processUser */

    /**
     * Works like userCountCheck but starts at offset 0 of a user record, since there is no common
     * header. Example: an entityUri length of 20 at byte 0 puts the userState byte at offset 21
     * and the display text length L at offset 22. The count is then read as a 2-byte value at
     * offset 25+L. On IOException it returns 0.
     */
    private int endpointCountCheck(byte[] payload, int payloadLen)
    {
        SLogger.dbg("[NETW]", mSlotId, "endpointCountCheck");
        DataReader reader = new DataRcsReader(mSlotId, payload, 0,  payloadLen);

        int endpointCount = 0;
        int strLength = 0;
        try {
            strLength = reader.getByteAsInt();
            SLogger.dbg("[NETW]", mSlotId, "userEntityUri: " + strLength);
            reader.skipBytes(strLength); /* entityUri */

            reader.skipBytes(1); /* 8bit userState */
            strLength = reader.getByteAsInt();
            SLogger.dbg("[NETW]", mSlotId, "displayTextLength: " + strLength);
            reader.skipBytes(strLength); /* displayText */

            reader.skipBytes(2); /* 8bit isAdmin + 8bit gpManage */

            endpointCount = reader.getShortAsInt();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return endpointCount;
    }

    /**
     * Reads the 15 endpoint values and 3 guards in the order generateEndPointFrame declares them.
     * Status and method values are kept as raw integers, and processUser converts them to enums.
     */
    private EndPoint processEndpoint(final byte[] endpointByteArray) {
        SLogger.dbg("[NETW]", mSlotId, "processEndpoint");
        int endpointLen = endpointByteArray.length;
        DataRcsReader endpointReader = new DataRcsReader(mSlotId, endpointByteArray, 0, endpointLen);

        RilPayloadFormatSet rilPayloadFormatSet = this.generateEndPointFrame();
        HashSet endpointPayloadUnitSet = rilPayloadFormatSet.getRilConvFormat();
        updateAll(endpointReader, endpointPayloadUnitSet);
        Iterator endpointPayloadUnitSetIter = endpointPayloadUnitSet.iterator();

        String entity = handleStringTypeUpdate(endpointPayloadUnitSetIter);
        int state = handleIntegerTypeUpdate(endpointPayloadUnitSetIter);
        String displayText = handleStringTypeUpdate(endpointPayloadUnitSetIter);
        byte[] timestampByteArray = handleByteArrayTypeUpdate(endpointPayloadUnitSetIter);
        RcsDateTime timestamp = new RcsDateTime(timestampByteArray);
        String reason = handleStringTypeUpdate(endpointPayloadUnitSetIter);
        String by = handleStringTypeUpdate(endpointPayloadUnitSetIter);
        handleGuardUpdate(endpointPayloadUnitSetIter);
        int endpointStatus = handleIntegerTypeUpdate(endpointPayloadUnitSetIter);
        int joiningMethod = handleIntegerTypeUpdate(endpointPayloadUnitSetIter);
        byte[] endPointtimestampByteArray = handleByteArrayTypeUpdate(endpointPayloadUnitSetIter);
        RcsDateTime endPointTimestamp = new RcsDateTime(endPointtimestampByteArray);
        String endPointReason = handleStringTypeUpdate(endpointPayloadUnitSetIter);
        String endPointBy = handleStringTypeUpdate(endpointPayloadUnitSetIter);
        handleGuardUpdate(endpointPayloadUnitSetIter);
        int endPointDiscMethod = handleIntegerTypeUpdate(endpointPayloadUnitSetIter);
        byte[] endPointDisctimestampByteArray = handleByteArrayTypeUpdate(endpointPayloadUnitSetIter);
        RcsDateTime endPointDiscTimestamp = new RcsDateTime(endPointDisctimestampByteArray);
        String endPointDiscReason = handleStringTypeUpdate(endpointPayloadUnitSetIter);
        String endPointDiscBy = handleStringTypeUpdate(endpointPayloadUnitSetIter);
        handleGuardUpdate(endpointPayloadUnitSetIter);

        // The arguments follow the field order of the endpoint frame. Any change to that frame
        // must update this argument list to match.
        EndPoint enEndpoint = new EndPoint(entity,
                                    state,
                                    displayText,
                                    timestamp,
                                    reason,
                                    by,
                                    endpointStatus,
                                    joiningMethod,
                                    endPointTimestamp,
                                    endPointReason,
                                    endPointBy,
                                    endPointDiscMethod,
                                    endPointDiscTimestamp,
                                    endPointDiscReason,
                                    endPointDiscBy);
        return enEndpoint;
    } /* processEndpoint */

    public String getConfigEntity() {
        return mConfigEntity;
    }

    public ConfEntityState getConfState() {
        return mConfState;
    }

    /**
     * Returns the 1-byte user count field, not the number of users actually parsed into the
     * participant list.
     */
    public int getConfUserCount() {
        return mConfUserCount;
    }

    /**
     * Returns the same list instance every time; its contents change on each update.
     */
    public IParticipantList getParticipantList() {
        return mParticipantList;
    }

    public int getStateActive() {
        return mStateActive;
    }

    public int getStateLocked() {
        return mStateLocked;
    }

    public String getSubject() {
        return mSubject;
    }

    /**
     * Returns the icon built from the source type, data, participant and timestamp in the last
     * payload.
     */
    public GroupChatIcon getIcon() {
        return mIcon;
    }
}
