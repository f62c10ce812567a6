/*
 * Decodes the response indication for an MSRP file transfer. It carries a bit mask, connection id,
 * status, SIP code, reason code and text, warning text and display name, plus an optional MSRP
 * connection block. Whether that block is present is decided from the bit mask before the layout
 * is generated, because generateRilIndFrame adds the MSRP entries only when mMsrpEnabledFlag is
 * set. update then reads the fields in layout order and, when the block is present, builds an
 * MsrpInfo that callers get through getMsrpInfo.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpIpType;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FtBitMask.BitMaskFlag;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.SetupType;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.TransportType;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;

public class RilIndFileTransferMsrpRsp extends RilIndFtBase {

    private int mReasonCode;

    private String mReasonText;

    private short mMsrpConnId;

    private int mSipCode;

    /**
     * (Len, UTF-8 string) human readable text that indicates the status of the session.
     */
    private String mWarningText;

    /**
     * (Len, UTF-8 string) human readable text that can be used to
     * display to the user the name of the remote party (when included by the far-end).
     */
    private String mDisplay;

    /**
     * Tags this indication with the file-transfer RIL message id and the MSRP response indication
     * id.
     */
    public RilIndFileTransferMsrpRsp(Context context, int slotId, int connId) {

        super(context, slotId);
        this.mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_FILE_TRANSFER;
        this.mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_FT_MSRP_RSP;
    }

    /**
     * Layout: the common header, then the response fields and a guard. The MSRP common block
     * follows only when mMsrpEnabledFlag is true, and a final guard is added in both cases.
     */
    @Override
    public RilPayloadFormatSet generateRilIndFrame() {

        /* First Generating RCS Common data */
        RilPayloadFormatSet tempRcsRilFormatSet = new RilPayloadFormatSet(mSlotId);
        generateRilCommonFrame(tempRcsRilFormatSet);

        final byte PACKET_GUARD_BYTES = GUARD_VALUE;

        /* Adding information from RIL-indication fIle Transfer MSRP RSP structure*/
        tempRcsRilFormatSet.addPayload(
                "mBitMask", 4, PayloadMode.FIXED, this.mBitmask, DataType.INTEGER);
        // The connection id is a 1-byte FIXED entry typed as SHORT, and update reads it back with
        // handleShortTypeUpdate.
        tempRcsRilFormatSet.addPayload(
                "mMsrpConnId", 1, PayloadMode.FIXED, this.mMsrpConnId, DataType.SHORT);
        tempRcsRilFormatSet.addPayload(
                "mStatus", 1, PayloadMode.FIXED, this.mStatus, DataType.INTEGER);
        tempRcsRilFormatSet.addPayload(
                "mSipCode", 4, PayloadMode.FIXED, this.mSipCode, DataType.INTEGER);
        tempRcsRilFormatSet.addPayload(
                "mReasonCode", 4, PayloadMode.FIXED, this.mReasonCode, DataType.INTEGER);
        tempRcsRilFormatSet.addPayload(
                "mReasonText", 1, PayloadMode.VARIABLE, this.mReasonText, DataType.STRING);
        tempRcsRilFormatSet.addPayload(
                "mWarningText", 1, PayloadMode.VARIABLE, this.mWarningText, DataType.STRING);
        tempRcsRilFormatSet.addPayload(
                "mDisplay", 1, PayloadMode.VARIABLE, this.mDisplay, DataType.STRING);
        tempRcsRilFormatSet.addPayload(
                "GUARD_VALUE", 1, PayloadMode.FIXED, PACKET_GUARD_BYTES, DataType.BYTE);

        if(this.mMsrpEnabledFlag) {
            tempRcsRilFormatSet = addMsrpIndFrame(tempRcsRilFormatSet);
        }

        tempRcsRilFormatSet.addPayload(
                "GUARD_VALUE", 1, PayloadMode.FIXED, PACKET_GUARD_BYTES, DataType.BYTE);

        return tempRcsRilFormatSet;
    }


    /**
     * The presence flag must be computed before generateRilIndFrame runs, because that method
     * reads mMsrpEnabledFlag. A value left over from an earlier call would add or drop the MSRP
     * entries and shift every read that follows.
     */
    @Override
    public void update(byte[] requestBytes, int totalAssembledLen){

        // bitMaskCheck receives a copy, so whatever it does to its array, the requestBytes handed
        // to DataRcsReader below are left as they arrived.
        byte[] splitArr = requestBytes.clone();
        this.mMsrpEnabledFlag = bitMaskCheck(splitArr,
                                             totalAssembledLen,
                                             BitMaskFlag.RCSSH_FT_MSRP_INFO_IN);

        DataRcsReader dataReader = new DataRcsReader(mSlotId, requestBytes, 0, totalAssembledLen);

        RilPayloadFormatSet unsolRilIndFormatSet = generateRilIndFrame();
        this.mUnsolRilIndFormatSet = unsolRilIndFormatSet;
        HashSet set = unsolRilIndFormatSet.getRilConvFormat();
        updateAll(dataReader, set);

        Iterator tempItr = set.iterator();
        tempItr = rilCommonFrameUpdate(tempItr);

        // After the common header, the reads follow the addPayload order; unlike the MT
        // indication, the bit mask is kept here as a plain int.
        this.mBitmask  = handleIntegerTypeUpdate(tempItr);
        this.mMsrpConnId = handleShortTypeUpdate(tempItr);
        this.mStatus = handleIntegerTypeUpdate(tempItr);
        this.mSipCode = handleIntegerTypeUpdate(tempItr);
        this.mReasonCode = handleIntegerTypeUpdate(tempItr);
        this.mReasonText = handleStringTypeUpdate(tempItr);
        this.mWarningText = handleStringTypeUpdate(tempItr);
        this.mDisplay = handleStringTypeUpdate(tempItr);
        handleGuardUpdate(tempItr);


        // This block is read only when the layout included the MSRP block; otherwise mMsrpInfo
        // keeps whatever value it already held.
        if(this.mMsrpEnabledFlag) {
            String path = handleStringTypeUpdate(tempItr);
            int port = handleIntegerTypeUpdate(tempItr);
            SetupType setupType = SetupType.getEnum(handleIntegerTypeUpdate(tempItr));
            TransportType transportType = TransportType.getEnum(handleIntegerTypeUpdate(tempItr));
            MsrpIpType ipType = MsrpIpType.fromValue(handleIntegerTypeUpdate(tempItr));

            byte[] ipAddress = handleByteArrayTypeUpdate(tempItr);
            String cpimFromUri = handleStringTypeUpdate(tempItr);
            String cpimToUri = handleStringTypeUpdate(tempItr);

            // initialize the MSRP info structure
            this.mMsrpInfo = new MsrpInfo(mSlotId,
                                      path,
                                      port,
                                      setupType,
                                      transportType,
                                      ipType,
                                      ipAddress,
                                      cpimFromUri,
                                      cpimToUri);

            handleGuardUpdate(tempItr);
        }
    }

    public String getReasonText() {
        return mReasonText;
    }

    public void setReasonText(String mReasonText) {
        this.mReasonText = mReasonText;
    }

    /**
     * Returns the MsrpInfo built by update, or the one last set through setMsrpInfo.
     */
    @Override
    public MsrpInfo getMsrpInfo() {
        return this.mMsrpInfo;
    }

    public void setMsrpInfo(MsrpInfo mMsrpInfo) {
        this.mMsrpInfo = mMsrpInfo;
    }

    public short getMsrpConnId() {
        return this.mMsrpConnId;
    }

    public int getSipCode() {
        return this.mSipCode;
    }

    public int getReasonCode() {
        return mReasonCode;
    }
}
