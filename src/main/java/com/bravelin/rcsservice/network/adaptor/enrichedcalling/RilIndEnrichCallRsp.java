/*
 * Decodes an unsolicited enriched-call response indication into a SIP session status, a SIP
 * response code, a reason code, warning and reason texts and, when flagged, MSRP connection
 * details. update probes the raw bytes for an MSRP block, builds the template with
 * generateRilIndFrame and fills it through updateAll. It then reads each entry in the order the
 * template added them, converting integers into enums. The setters only change fields. A later
 * update overwrites reason code and reason text from the payload, and overwrites MSRP info only
 * when the parsed flag is 1.
 */
package com.bravelin.rcsservice.network.adaptor.enrichedcalling;

import android.content.Context;

import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpIpType;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.SetupType;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.TransportType;
import com.bravelin.rcsservice.datamodels.types.session.SipSessionStatus;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.UnsolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;

public class RilIndEnrichCallRsp extends UnsolicitedRcsMsg {
    private int mReasonCodeErcRsp;
    private String mReasonTextErcRsp;
    public RilPayloadFormatSet mRilIndFormatSetErcRsp;
    private SipResponseCode mResponseCodeErcRsp;
    /**
     * Both start as absent. Only update changes the flag, while both setMsrpInfo and update can
     * replace the info.
     */
    private MsrpInfo mMsrpInfoErcRsp = null;
    private byte mMsrpEnabledFlagErcRsp = 0;
    private SipSessionStatus mSipSessionStatusErcRsp;
    private String mWarningCodeErcRsp;

    public RilIndEnrichCallRsp(Context context, int slotId) {
        super(context, slotId);

        mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_ENRICH_CALL;
        mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_ENRICH_CALL_RSP;
    }

    @Override
    public RilPayloadFormatSet getRilIndFormatSet() {
        return mRilIndFormatSetErcRsp;
    }

    /**
     * The session status and response code entries take fixed placeholder defaults, UNKNOWN and
     * AIMS_RSC_STATUS_CODE_INVALID, rather than the current fields. The reason code, warning and
     * reason text entries default to their current values. MSRP entries are appended only when the
     * flag is already 1.
     */
    public RilPayloadFormatSet generateRilIndFrame() {
        RilPayloadFormatSet ercRspRilPayloadFormatSet = new RilPayloadFormatSet(mSlotId);
        generateRilCommonFrame(ercRspRilPayloadFormatSet);

        RilPayloadFormat.PayloadMode pm = RilPayloadFormat.PayloadMode.FIXED;

        ercRspRilPayloadFormatSet.addPayload("mMsrpEnabledFlag", 1,
                pm, mMsrpEnabledFlagErcRsp, DataType.BYTE);

        ercRspRilPayloadFormatSet.addPayload("mSipSessionStatus", 4,
                pm, SipSessionStatus.UNKNOWN.getInt(), DataType.INTEGER);

        ercRspRilPayloadFormatSet.addPayload("mResponseCode", 4,
                pm, SipResponseCode.AIMS_RSC_STATUS_CODE_INVALID.getInt(), DataType.INTEGER);

        ercRspRilPayloadFormatSet.addPayload("mReasonCode", 4,
                pm, mReasonCodeErcRsp, DataType.INTEGER);

        // Every entry added from here on is a variable-length string.
        pm = RilPayloadFormat.PayloadMode.VARIABLE;
        ercRspRilPayloadFormatSet.addPayload("mWarningCode", 1,
                pm, mWarningCodeErcRsp, DataType.STRING);

        ercRspRilPayloadFormatSet.addPayload("mReasonText", 1,
                pm, mReasonTextErcRsp, DataType.STRING);

        if (mMsrpEnabledFlagErcRsp == 1) {
            ercRspRilPayloadFormatSet = addMsrpIndFrame(ercRspRilPayloadFormatSet);
        }

        return ercRspRilPayloadFormatSet;
    }

    @Override
    public void update(byte[] dataArray, int dataLength) {
        // The probe works on a copy of the bytes. Its result must be stored before
        // generateRilIndFrame runs, because that flag decides whether MSRP entries join the
        // template.
        mMsrpEnabledFlagErcRsp = getMsrpInfoPresentStatus(dataArray.clone(), dataLength);

        DataRcsReader reader = new DataRcsReader(mSlotId, dataArray, 0, dataLength);
        mRilIndFormatSetErcRsp = generateRilIndFrame();
        HashSet innerPayloadFormatSet = mRilIndFormatSetErcRsp.getRilConvFormat();
        updateAll(reader, innerPayloadFormatSet);

        Iterator ercRspIte = innerPayloadFormatSet.iterator();
        // The returned iterator is used for the entries after the common frame; the first read
        // below is the MSRP flag.
        ercRspIte = rilCommonFrameUpdate(ercRspIte);

        mMsrpEnabledFlagErcRsp = handleByteTypeUpdate(ercRspIte);
        // Only the low byte of the parsed integer is used for the lookup. For example, a raw value
        // of 0x1FF (511) is looked up as 0xFF (255).
        mSipSessionStatusErcRsp =
                SipSessionStatus.getEnumByInt(0xFF & handleIntegerTypeUpdate(ercRspIte));
        mResponseCodeErcRsp = SipResponseCode.getEnumByInt(handleIntegerTypeUpdate(ercRspIte));
        mReasonCodeErcRsp = handleIntegerTypeUpdate(ercRspIte);

        mWarningCodeErcRsp = handleStringTypeUpdate(ercRspIte);
        mReasonTextErcRsp = handleStringTypeUpdate(ercRspIte);

        // Reads path, port, setup, transport, IP type and address in the order addMsrpIndFrame
        // appended them. With flag 0, mMsrpInfoErcRsp keeps whatever it held before, including a
        // value given to setMsrpInfo.
        if (mMsrpEnabledFlagErcRsp == 1) {
            SLogger.dbg("[NETW]", mSlotId, "mMsrpEnabledFlag is enabled");
            String path = handleStringTypeUpdate(ercRspIte);
            int port = handleIntegerTypeUpdate(ercRspIte);
            SetupType setup = SetupType.getEnum(handleIntegerTypeUpdate(ercRspIte));
            TransportType transportType = TransportType.getEnum(handleIntegerTypeUpdate(ercRspIte));
            MsrpIpType ipType = MsrpIpType.fromValue(handleIntegerTypeUpdate(ercRspIte));
            byte[] ipAddress = handleByteArrayTypeUpdate(ercRspIte);
            mMsrpInfoErcRsp = new MsrpInfo(mSlotId, path, port, setup, transportType, ipType,
                    ipAddress, null, null);
        }
    }

    /**
     * Logs and returns the code parsed by the last update; null before any update.
     */
    public SipResponseCode getResponseCode() {
        SLogger.dbg("[NETW]", mSlotId, "getResponseCode: " + mResponseCodeErcRsp);

        return mResponseCodeErcRsp;
    }

    public int getReasonCode() {
        SLogger.dbg("[NETW]", mSlotId, "getReasonCode: " + mReasonCodeErcRsp);

        return mReasonCodeErcRsp;
    }

    public String getReasonText() {
        SLogger.dbg("[NETW]", mSlotId, "getReasonText: " + mReasonTextErcRsp);

        return mReasonTextErcRsp;
    }

    /**
     * Changes only the field. A later update uses it as the template default and then replaces it
     * with the parsed reason code.
     */
    public void setReasonCode(int reasonCode) {
        SLogger.dbg("[NETW]", mSlotId, "setReasonCode: " + reasonCode);
        mReasonCodeErcRsp = reasonCode;
    }

    /**
     * Kept through an update unless the parsed MSRP flag is 1, in which case update replaces it.
     */
    public void setMsrpInfo(MsrpInfo msrpInfo) {
        mMsrpInfoErcRsp = msrpInfo;
    }

    /**
     * Like setReasonCode, a later update replaces this value with the parsed reason text.
     */
    public void setReasonText(String reasonText) {
        SLogger.dbg("[NETW]", mSlotId, "setReasonText: " + reasonText);
        mReasonTextErcRsp = reasonText;
    }

    public MsrpInfo getMsrpInfo() {
        return mMsrpInfoErcRsp;
    }

    public SipSessionStatus getSipSessionStatusErcRsp() {
        return mSipSessionStatusErcRsp;
    }

    public String getWarningCodeErcRsp() {
        return mWarningCodeErcRsp;
    }

}
