/*
 * Decodes the RIL indication for an incoming (MT) MSRP file transfer. generateRilIndFrame
 * describes the wire layout as an ordered run of named payload entries. update builds that layout,
 * lets updateAll fill it from the raw bytes, then walks the entries in the same order. From them
 * it stores the header fields, a FileInfo built from the file attribute block, an MsrpInfo built
 * from the MSRP block, and the trailing message bodies. Guard bytes sit between sections and are
 * consumed at matching positions, so the fields after each guard stay aligned.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpIpType;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileInfoHashType;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FtBitMask;
import com.bravelin.rcsservice.datamodels.types.filetransfer.Operation;
import com.bravelin.rcsservice.datamodels.types.filetransfer.OperationFileDir;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.SetupType;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.TransportType;
import com.bravelin.rcsservice.datamodels.types.session.SessionType;
import com.bravelin.rcsservice.filetransfer.FileInfo;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat.PayloadMode;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.time.RcsDateTime;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Indication for an incoming file transfer; every field it reads or writes comes from its base
 * classes and is filled in by update.
 */
public class RilIndFileTransferMsrpMT extends RilIndFtBase {

    /**
     * Tags this indication with the file-transfer RIL message id and the MSRP MT indication id,
     * which the base class uses to identify it.
     */
    public RilIndFileTransferMsrpMT(Context context, int slotId, int connId) {
        super(context, slotId);
        this.mUnsolRilRcmId = RilMessageId.RILC_UNSOL_AIMS_RCS_FILE_TRANSFER;
        this.mUnsolRcsIndRsmId = RcsIndRsmId.SIT_RCS_IND_FT_MSRP_MT;
    }

    /**
     * Builds the layout used for parsing and kept as the stored frame: the common RIL header, the
     * MT fields, the MSRP common block from addMsrpIndFrame, then the extra MT fields. For FIXED
     * entries the second argument is the byte width, for example 4 for the bit mask and 12 for the
     * date arrays.
     */
    @Override
    public RilPayloadFormatSet generateRilIndFrame() {

        /* First Generating RCS Convergence layer data */
        RilPayloadFormatSet unsolRilIndFormatSet = new RilPayloadFormatSet(mSlotId);
        generateRilCommonFrame(unsolRilIndFormatSet);

        // The same guard byte is inserted between sections; update consumes each one with
        // handleGuardUpdate at the same position.
        final byte PACKET_GUARD_BYTES = GUARD_VALUE;

        /* Adding information from RIL-indication fIle Transfer MT structure */
        unsolRilIndFormatSet.addPayload(
                "mFTBitMask", 4, PayloadMode.FIXED, 0, DataType.INTEGER);
        // The bit mask entry is laid out with a value of 0; after parsing, update keeps it as an
        // FtBitMask rather than a plain int.
        unsolRilIndFormatSet.addPayload(
                "mOperation", 1, PayloadMode.FIXED, this.mOperation.getInt(), DataType.INTEGER);
        unsolRilIndFormatSet.addPayload(
                "mNumOfParticipant", 1, PayloadMode.FIXED, this.mNumOfParticipants, DataType.INTEGER);
        unsolRilIndFormatSet.addPayload(
                "mRemoteCalledNo", 4, PayloadMode.VARIABLE, this.mParticipants, DataType.BYTE_ARRAY);
        unsolRilIndFormatSet.addPayload(
                "GUARD_VALUE", 1, PayloadMode.FIXED, PACKET_GUARD_BYTES, DataType.BYTE);
        unsolRilIndFormatSet.addPayload(
                "mSelfUri", 1, PayloadMode.VARIABLE, this.mSelfUri, DataType.STRING);
        unsolRilIndFormatSet.addPayload(
                "GUARD_VALUE", 1, PayloadMode.FIXED, PACKET_GUARD_BYTES, DataType.BYTE);
        unsolRilIndFormatSet.addPayload(
                "mOperationType", 1, PayloadMode.FIXED, this.mOperationType.getValue(),
                DataType.INTEGER);
        unsolRilIndFormatSet.addPayload(
                "mSessionType", 1, PayloadMode.FIXED, this.mSessionType.getInt(), DataType.INTEGER);
        unsolRilIndFormatSet.addPayload(
                "mImdnMsgId", 1, PayloadMode.VARIABLE, this.mImdnMsgId, DataType.STRING);
        unsolRilIndFormatSet.addPayload(
                "mImdnInfoBitMask",1, PayloadMode.FIXED, this.mImdnInfoBitMask, DataType.BYTE);
        unsolRilIndFormatSet.addPayload(
                "mDateTime", 12, PayloadMode.FIXED, this.mDateTime, DataType.BYTE_ARRAY);
        // From here to mFileIconName the file attribute entries carry 0 or empty placeholder
        // values, because update turns what it parses into one mFileAttribute object instead of
        // separate fields.
        unsolRilIndFormatSet.addPayload(
                "mFileAttributesLen", 2, PayloadMode.FIXED, (short) 0, DataType.SHORT);
        unsolRilIndFormatSet.addPayload(
                "GUARDVALUE", 1, PayloadMode.FIXED, PACKET_GUARD_BYTES, DataType.BYTE);
        unsolRilIndFormatSet.addPayload(
                "mCreateDate", 12, PayloadMode.FIXED, "", DataType.BYTE_ARRAY);
        unsolRilIndFormatSet.addPayload(
                "mModifyDate", 12, PayloadMode.FIXED, "", DataType.BYTE_ARRAY);
        unsolRilIndFormatSet.addPayload(
                "mFileType", 1, PayloadMode.VARIABLE, "", DataType.STRING);
        unsolRilIndFormatSet.addPayload(
                "mFileSize", 4, PayloadMode.FIXED, 0, DataType.INTEGER);
        unsolRilIndFormatSet.addPayload(
                "mHashType", 1, PayloadMode.FIXED, (byte) 0, DataType.BYTE);
        unsolRilIndFormatSet.addPayload(
                "mFileHash", 1, PayloadMode.VARIABLE, "", DataType.BYTE_ARRAY);
        unsolRilIndFormatSet.addPayload(
                "mFileId", 1, PayloadMode.VARIABLE, "", DataType.STRING);
        unsolRilIndFormatSet.addPayload(
                "mFileStartRange", 4, PayloadMode.FIXED, 0, DataType.INTEGER);
        unsolRilIndFormatSet.addPayload(
                "mFileEndRange", 4, PayloadMode.FIXED, 0, DataType.INTEGER);
        unsolRilIndFormatSet.addPayload(
                "mFileName", 1, PayloadMode.VARIABLE, "", DataType.STRING);
        unsolRilIndFormatSet.addPayload(
                "mFileIconName", 1, PayloadMode.VARIABLE, "", DataType.STRING);
        unsolRilIndFormatSet.addPayload(
                "GUARDVALUE", 1, PayloadMode.FIXED, PACKET_GUARD_BYTES, DataType.BYTE);
        unsolRilIndFormatSet.addPayload(
                "mContributionId", 1, PayloadMode.VARIABLE, this.mContributionId,DataType.STRING);
        unsolRilIndFormatSet.addPayload(
                "mConversationId", 1, PayloadMode.VARIABLE, this.mConversationId, DataType.STRING);
        unsolRilIndFormatSet.addPayload(
                "mInReplyContributionId", 1, PayloadMode.VARIABLE,this.mInReplyContributionId, DataType.STRING);
        unsolRilIndFormatSet.addPayload(
                "mSubject", 1, PayloadMode.VARIABLE,this.mSubject, DataType.STRING);
        unsolRilIndFormatSet.addPayload(
                "GUARDVALUE", 1, PayloadMode.FIXED, PACKET_GUARD_BYTES, DataType.BYTE);

        /* Add msrp common Data */
        RilPayloadFormatSet tempFormatSet = addMsrpIndFrame(unsolRilIndFormatSet);

        /* Add Extra Information from RIL-indication fIle Transfer MT structure*/
        tempFormatSet.addPayload(
                       "GUARDVALUE", 1, PayloadMode.FIXED, PACKET_GUARD_BYTES, DataType.BYTE);
        tempFormatSet.addPayload(
                "mLCycleValue", 1, PayloadMode.FIXED, this.mLCycleValue, DataType.BYTE);
        tempFormatSet.addPayload(
                "mContentTransferEncoding", 1, PayloadMode.FIXED, this.mContentTransferEncoding, DataType.BYTE);
        tempFormatSet.addPayload(
                "mP_AssertedService", 1, PayloadMode.VARIABLE, this.mPAssertedService, DataType.STRING);
        // The CPIM, resource and SDP bodies and the thumbnail use 2 where the other variable
        // entries use 1.
        tempFormatSet.addPayload(
                "mMessageBodyCpim", 2, PayloadMode.VARIABLE, this.mMessageBodyCpim, DataType.STRING);
        tempFormatSet.addPayload(
                "mMessageBodyResource", 2, PayloadMode.VARIABLE, this.mMessageBodyResource, DataType.STRING);
        tempFormatSet.addPayload(
                "mMessageBodySdp", 2, PayloadMode.VARIABLE, this.mMessageBodySdp, DataType.STRING);
        tempFormatSet.addPayload(
                "mThumbnailContent", 2, PayloadMode.VARIABLE, "", DataType.BYTE_ARRAY);
        tempFormatSet.addPayload(
                "GUARDVALUE", 1, PayloadMode.FIXED, PACKET_GUARD_BYTES, DataType.BYTE);
        tempFormatSet.addPayload(
                "mCopyControl", 1, PayloadMode.FIXED, this.mCopyControl, DataType.INTEGER);
        // Returns the set from addMsrpIndFrame, which update then stores in mUnsolRilIndFormatSet.
        return tempFormatSet;
    }

    /**
     * Parses totalAssembledLen bytes from the start of requestBytes. The layout is regenerated and
     * stored first, and updateAll fills its entries from the reader. rilCommonFrameUpdate then
     * takes the common header entries, and each handle...Update call below takes the next value,
     * in the order of the addPayload calls in generateRilIndFrame.
     */
    @Override
    public void update(byte[] requestBytes, int totalAssembledLen) {

        DataRcsReader dataReader = new DataRcsReader(mSlotId, requestBytes, 0, totalAssembledLen);
        RilPayloadFormatSet unsolRilIndFormatSet = generateRilIndFrame();
        this.mUnsolRilIndFormatSet = unsolRilIndFormatSet;
        HashSet set = unsolRilIndFormatSet.getRilConvFormat();
        updateAll(dataReader, set);

        Iterator tempItr = set.iterator();
        tempItr = rilCommonFrameUpdate(tempItr);

        // The bit mask is kept as an FtBitMask because the disposition and thumbnail checks near
        // the end test its flags.
        this.mFtBitMask = new FtBitMask(mSlotId, handleIntegerTypeUpdate(tempItr));
        this.mOperation = Operation.getEnumByInt(handleIntegerTypeUpdate(tempItr));
        this.mNumOfParticipants = handleIntegerTypeUpdate(tempItr);
        this.mParticipants = handleByteArrayTypeUpdate(tempItr);
        handleGuardUpdate(tempItr);
        this.mSelfUri = handleStringTypeUpdate(tempItr);
        handleGuardUpdate(tempItr);
        this.mOperationType = OperationFileDir.getEnum(handleIntegerTypeUpdate(tempItr));
        this.mSessionType = SessionType.getEnumByInt(handleIntegerTypeUpdate(tempItr));
        this.mImdnMsgId = handleStringTypeUpdate(tempItr);
        this.mImdnInfoBitMask = handleByteTypeUpdate(tempItr);
        this.mDateTime = handleByteArrayTypeUpdate(tempItr);
        this.mFileAttributesLen = handleShortTypeUpdate(tempItr);
        handleGuardUpdate(tempItr);
        // create and modify dates are read but not used
        handleByteArrayTypeUpdate(tempItr);
        handleByteArrayTypeUpdate(tempItr);
        // The remaining file attribute values go into locals and are combined into one FileInfo
        // below.
        String fileType = handleStringTypeUpdate(tempItr);
        int fileSize = handleIntegerTypeUpdate(tempItr);
        FileInfoHashType hashType = FileInfoHashType.getEnumByInt(handleByteTypeUpdate(tempItr));
        byte[] fileHash = handleByteArrayTypeUpdate(tempItr);
        String fileContentId = handleStringTypeUpdate(tempItr);
        int fileStartByte = handleIntegerTypeUpdate(tempItr);
        int fileEndByte = handleIntegerTypeUpdate(tempItr);
        String fileName = handleStringTypeUpdate(tempItr);
        String fileIconName = handleStringTypeUpdate(tempItr);

        // When no file id arrived, an id generated for this slot takes its place, so the FileInfo
        // is not built with a null id.
        if(fileContentId == null) {
            fileContentId = generateId(mSlotId);
        }

        // The create and modify times are fresh RcsDateTime objects rather than the two date
        // arrays read above. mSessionType is passed here, and it was already parsed earlier in
        // this method.
        this.mFileAttribute = new FileInfo(mContext,
                                           mSlotId,
                                           new RcsDateTime(),
                                           new RcsDateTime(),
                                           fileType,
                                           fileSize,
                                           hashType,
                                           fileHash,
                                           fileContentId,
                                           fileStartByte,
                                           fileEndByte,
                                           fileName,
                                           fileIconName,
                                           mSessionType);
        handleGuardUpdate(tempItr);
        this.mContributionId = handleStringTypeUpdate(tempItr);
        this.mConversationId = handleStringTypeUpdate(tempItr);
        this.mInReplyContributionId = handleStringTypeUpdate(tempItr);
        this.mSubject = handleStringTypeUpdate(tempItr);
        handleGuardUpdate(tempItr);

        // This block follows the entries added by addMsrpIndFrame: path, port, setup type,
        // transport type, IP type and address, then the CPIM From and To URIs.
        String path = handleStringTypeUpdate(tempItr);
        int port = handleIntegerTypeUpdate(tempItr);
        SetupType setupType = SetupType.getEnum(handleIntegerTypeUpdate(tempItr));
        TransportType transportType = TransportType.getEnum(handleIntegerTypeUpdate(tempItr));
        MsrpIpType ipType = MsrpIpType.fromValue(handleIntegerTypeUpdate(tempItr));
        byte[] ipAddress = handleByteArrayTypeUpdate(tempItr);
        String cpimFromUri = handleStringTypeUpdate(tempItr);
        String cpimToUri = handleStringTypeUpdate(tempItr);

        this.mMsrpInfo = new MsrpInfo(mSlotId,
                                      path,
                                      port,
                                      setupType,
                                      transportType,
                                      ipType,
                                      ipAddress,
                                      cpimFromUri,
                                      cpimToUri);
        // This guard matches the one added right after the MSRP common block.
        handleGuardUpdate(tempItr);
        this.mLCycleValue = handleByteTypeUpdate(tempItr);
        this.mContentTransferEncoding = handleByteTypeUpdate(tempItr);
        this.mPAssertedService = handleStringTypeUpdate(tempItr);
        this.mMessageBodyCpim = handleStringTypeUpdate(tempItr);
        this.mMessageBodyResource = handleStringTypeUpdate(tempItr);
        this.mMessageBodySdp = handleStringTypeUpdate(tempItr);
        this.mThumbnailContent = handleByteArrayTypeUpdate(tempItr);

        // The flag checks come after the thumbnail bytes are read, because the thumbnail branch
        // copies mThumbnailContent into the file icon.
        if(this.mFtBitMask.contains(FtBitMask.BitMaskFlag.RCSSH_FT_MSRP_DISP_RENDER)) {
            this.mFileAttribute.setDisposition(FileTransfer.Disposition.RENDER);
        }

        // For example, a mask with only the thumbnail flag set marks the file as having an
        // attached thumbnail and gives its icon the received bytes, while the disposition keeps
        // the value FileInfo gave it.
        if(this.mFtBitMask.contains(FtBitMask.BitMaskFlag.RCSSH_FT_THUMBNAIL_INFO_EXIST)) {
            this.mFileAttribute.setIsAttachThumbnail(true);
            this.mFileAttribute.getFileIcon().setData(this.mThumbnailContent);
        }

        // The last guard comes before mCopyControl, which is the final entry in the layout.
        handleGuardUpdate(tempItr);
        this.mCopyControl = handleIntegerTypeUpdate(tempItr);
    }
}
