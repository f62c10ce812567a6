/*
 * Decodes an unsolicited enriched-call indication for an incoming call from raw bytes into session
 * fields and, when present, MSRP connection details. update drives the flow. It probes the raw
 * bytes for an MSRP block, builds a payload template with generateRilIndFrame, fills it from a
 * DataRcsReader via updateAll, then walks the template's entries to copy values into fields. The
 * template and the read sequence list the same fields in the same order, because each handle call
 * consumes the next entry. The getters return the values parsed by the last update.
 */
package com.bravelin.rcsservice.network.adaptor.enrichedcalling;

import android.content.Context;

import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpIpType;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.SetupType;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.TransportType;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.UnsolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;

public class RilIndEnrichCallMt extends UnsolicitedRcsMsg {
    private String mConversationId;
    /**
     * A value of 1 means an MSRP block follows the contact id. Each update sets it twice: first
     * from the raw-byte probe, to shape the template, then from the parsed payload.
     */
    private byte mMsrpEnabledFlag;
    private MsrpInfo mMsrpInfo;
    /**
     * Template from the last update, returned by getRilIndFormatSet; null until update has run.
     */
    public RilPayloadFormatSet mRilIndFormatSet;
    private byte mSessionType;
    private String mContributionId;
    private String mContactId;

    /**
     * Binds this object to the enrich-call RIL message id and the incoming-call indication id. The
     * session type and contact id start at their Java defaults, 0 and null.
     */
    public RilIndEnrichCallMt(Context context, int slotId) {
        super(context, slotId);
        mConversationId = null;
        mContributionId = null;

        mMsrpInfo = null;
        mMsrpEnabledFlag = 0;
        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_ENRICH_CALL;
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_ENRICH_CALL_MT;
    }

    @Override
    public RilPayloadFormatSet getRilIndFormatSet() {
        return mRilIndFormatSet;
    }

    /**
     * Builds a fresh template on each call: the common frame plus five fields whose defaults are
     * the current field values. The MSRP entries are appended only when mMsrpEnabledFlag is 1, so
     * the flag must be set before this runs.
     */
    public RilPayloadFormatSet generateRilIndFrame() {

        RilPayloadFormatSet ercRilPayloadFormatSet = new RilPayloadFormatSet(mSlotId);
        generateRilCommonFrame(ercRilPayloadFormatSet);

        RilPayloadFormat.PayloadMode fixedPayloadMode = RilPayloadFormat.PayloadMode.FIXED;
        RilPayloadFormat.PayloadMode variablePayloadMode = RilPayloadFormat.PayloadMode.VARIABLE;
        ercRilPayloadFormatSet.addPayload("MsrpEnabledFlag", 1,
                fixedPayloadMode, mMsrpEnabledFlag, DataType.BYTE);

        ercRilPayloadFormatSet.addPayload("SessionType", 1,
                fixedPayloadMode, mSessionType, DataType.BYTE);

        ercRilPayloadFormatSet.addPayload("ConversationId", 1,
                variablePayloadMode, mConversationId, DataType.STRING);

        ercRilPayloadFormatSet.addPayload("ContributionId", 1,
                variablePayloadMode, mContributionId, DataType.STRING);

        ercRilPayloadFormatSet.addPayload("ContactId", 2,
                variablePayloadMode, mContactId, DataType.STRING);

        if (mMsrpEnabledFlag == 1) {
            ercRilPayloadFormatSet = addMsrpIndFrame(ercRilPayloadFormatSet);
        }

        return ercRilPayloadFormatSet;
    }

    @Override
    public void update(byte[] dataArray, int dataLength) {
        // The probe gets a copy, so it cannot change the array the reader parses below. Its result
        // decides whether the template built next includes the MSRP entries.
        mMsrpEnabledFlag = getMsrpInfoPresentStatus(dataArray.clone(), dataLength);

        DataRcsReader reader = new DataRcsReader(mSlotId, dataArray, 0, dataLength);

        mRilIndFormatSet = generateRilIndFrame();
        HashSet innerPayloadFormatSet = mRilIndFormatSet.getRilConvFormat();

        updateAll(reader, innerPayloadFormatSet);

        Iterator ercmtIte = innerPayloadFormatSet.iterator();
        // The returned iterator is used for the fields added after the common frame, so the next
        // read is the MSRP flag.
        ercmtIte = rilCommonFrameUpdate(ercmtIte);

        mMsrpEnabledFlag = handleByteTypeUpdate(ercmtIte);
        mSessionType = handleByteTypeUpdate(ercmtIte);
        mConversationId = handleStringTypeUpdate(ercmtIte);
        mContributionId = handleStringTypeUpdate(ercmtIte);
        mContactId = handleStringTypeUpdate(ercmtIte);

        // Six more entries are read only in this branch, matching what addMsrpIndFrame appended.
        // With flag 0, mMsrpInfo keeps its previous value, which is null on a fresh object.
        if (mMsrpEnabledFlag == 1) {
            SLogger.dbg("[NETW]", mSlotId, "mMsrpEnabledFlag is enabled, populating Msrp payloads");
            String path = handleStringTypeUpdate(ercmtIte);
            int port = handleIntegerTypeUpdate(ercmtIte);
            SetupType setup = SetupType.getEnum(handleIntegerTypeUpdate(ercmtIte));
            TransportType transportType = TransportType.getEnum(handleIntegerTypeUpdate(ercmtIte));
            MsrpIpType ipType = MsrpIpType.fromValue(handleIntegerTypeUpdate(ercmtIte));
            byte[] ipAddress = handleByteArrayTypeUpdate(ercmtIte);
            mMsrpInfo = new MsrpInfo(mSlotId, path, port, setup, transportType, ipType, ipAddress,
                    null, null);
        }
    }

    public byte getSessionType() {
        return mSessionType;
    }

    public String getContactId() {
        return mContactId;
    }

    public MsrpInfo getMsrpInfo() {
        return mMsrpInfo;
    }

}
