/*
 * Builds an enriched-call request for one SIM slot and reads back the status in its reply. Callers
 * set the session type, contact, conversation and contribution IDs and the MSRP details through
 * the setters. generateRilReqFrame then adds these fields after the common frame as fixed and
 * variable payload entries. When the reply bytes arrive, update builds the reply layout, reads the
 * bytes against it and keeps the resulting integer status, which getStatus returns. The RIL
 * message id is shared with the other enriched-call requests, and the RCS id is what tells them
 * apart.
 */
package com.bravelin.rcsservice.network.adaptor.enrichedcalling;

import android.os.Looper;

import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.SolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;

public class RilReqEnrichCall extends SolicitedRcsMsg {

    final private static String TAG = "[NETW]";

    /**
     * Every MSRP field in the request frame is read from this object without a null check, so
     * setMsrpInfo must run before generateRilReqFrame.
     */
    private MsrpInfo mEnrichCallMsrpInfo = null;
    /**
     * Fixed at 1 and sent as a single byte, so the MSRP fields are always part of this request,
     * unlike the MT response where they are optional.
     */
    private final byte mMsrpEnabledFlag = 1;
    private byte mSessionType;
    private String mContactId;
    /**
     * -1 until update stores the reply's status; the request frame never carries this field.
     */
    private int mStatus = -1;
    private String mConversationId = null;
    private String mContributionId = null;

    public RilReqEnrichCall(int slotId, Looper looper) {
        super(slotId, looper);
        // The RIL id is the same for every enriched-call request in this package;
        // SIT_RCS_REQ_ENRICH_CALL is what marks this one as the session setup.
        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_ENRICH_CALL;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_ENRICH_CALL;
    }

    public void setMsrpInfo(MsrpInfo msrpInfo) {
        mEnrichCallMsrpInfo = msrpInfo;
    }

    public void setSessionType(byte sessionType) {
        mSessionType = sessionType;
    }

    public void setContactId(ContactId contactId) {
        // Only the string form is kept; a null contact fails here with a NullPointerException
        // rather than later, when the frame is built.
        mContactId = contactId.toString();
    }

    public void setConversationId(String conversationId) {
        mConversationId = conversationId;
    }

    public void setContributionId(String contributionId) {
        mContributionId = contributionId;
    }

    /**
     * Parses a reply in four steps. It builds the reply layout on a new format set, reads the
     * bytes into it with updateAll, hands the iterator returned by rilCommonFrameUpdate to
     * handleIntegerTypeUpdate, and stores that result as mStatus.
     */
    @Override
    protected void update(byte[] bytes, int length) {
        RilPayloadFormatSet rilFormatSet = new RilPayloadFormatSet(mSlotId);
        generateRilRespFrame(rilFormatSet);

        DataRcsReader rcsReader = new DataRcsReader(mSlotId, bytes, 0, length);
        HashSet<RilPayloadFormat> rilConversionFormats = rilFormatSet.getRilConvFormat();
        updateAll(rcsReader, rilConversionFormats);
        Iterator fieldId = rilCommonFrameUpdate(rilConversionFormats.iterator());
        mStatus = handleIntegerTypeUpdate(fieldId);
        SLogger.dbg(TAG, mSlotId, "update, mStatus: " + mStatus);
    }

    @Override
    protected void generateRilReqFrame(RilPayloadFormatSet formatSet) {
        formatSet.reset();
        generateRilCommonFrame(formatSet);
        formatSet.addPayload("mMsrpEnabledFlag", 1, RilPayloadFormat.PayloadMode.FIXED, mMsrpEnabledFlag, DataType.BYTE);
        formatSet.addPayload("mSessionType", 1, RilPayloadFormat.PayloadMode.FIXED, mSessionType, DataType.BYTE);
        formatSet.addPayload("mConversationId", 1, RilPayloadFormat.PayloadMode.VARIABLE, mConversationId, DataType.STRING);
        formatSet.addPayload("mContributionId", 1, RilPayloadFormat.PayloadMode.VARIABLE, mContributionId, DataType.STRING);
        formatSet.addPayload("mContactId", 2, RilPayloadFormat.PayloadMode.VARIABLE, mContactId, DataType.STRING);
        // From here every value comes from mEnrichCallMsrpInfo; the setup, transport and IP-type
        // settings go out as the integers their getValue() returns.
        formatSet.addPayload("mMsrpPathUri", 2, RilPayloadFormat.PayloadMode.VARIABLE, mEnrichCallMsrpInfo.getMsrpPathUri(), DataType.STRING);
        formatSet.addPayload("mMsrpPort", 2, RilPayloadFormat.PayloadMode.FIXED, mEnrichCallMsrpInfo.getMsrpPort(), DataType.INTEGER);
        formatSet.addPayload("mSetupValue", 1, RilPayloadFormat.PayloadMode.FIXED, mEnrichCallMsrpInfo.getSetupType().getValue(), DataType.INTEGER);
        formatSet.addPayload("mTransportType", 1, RilPayloadFormat.PayloadMode.FIXED, mEnrichCallMsrpInfo.getTransportType().getValue(), DataType.INTEGER);
        formatSet.addPayload("mMsrpIpType", 1, RilPayloadFormat.PayloadMode.FIXED, mEnrichCallMsrpInfo.getMsrpIpType().getValue(), DataType.INTEGER);
        // The address is sent as a fixed 16-entry byte array taken from getNAFormatIpAddress.
        formatSet.addPayload("mIpAddress", 16, RilPayloadFormat.PayloadMode.FIXED, mEnrichCallMsrpInfo.getNAFormatIpAddress(), DataType.BYTE_ARRAY);
        formatSet.addPayload("mCpimFromUri", 1, RilPayloadFormat.PayloadMode.VARIABLE, mEnrichCallMsrpInfo.getCpimFromUri(), DataType.STRING);
        formatSet.addPayload("mCpimToUri", 1, RilPayloadFormat.PayloadMode.VARIABLE, mEnrichCallMsrpInfo.getCpimToUri(), DataType.STRING);
    }

    /**
     * Describes only the reply: the common frame followed by one fixed integer status. update
     * calls it each time on a fresh format set.
     */
    public void generateRilRespFrame(RilPayloadFormatSet formatSet) {
        formatSet.reset();
        generateRilCommonFrame(formatSet);
        formatSet.addPayload("mStatus", 1, RilPayloadFormat.PayloadMode.FIXED, mStatus, DataType.INTEGER);
    }

    public int getStatus() {
        return mStatus;
    }


    @Override
    protected RilPayloadFormatSet getRilReqFormatSet() {
        // Returns the format set inherited from the base class; nothing in this class assigns it.
        return mSolRilReqFormatSet;
    }
}
