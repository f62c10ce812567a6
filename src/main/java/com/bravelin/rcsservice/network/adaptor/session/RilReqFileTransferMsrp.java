/*
 * Builds the request frame for an MSRP file transfer and parses its one-field status reply.
 * Callers fill the fields through the setters. generateRilReqFrame then appends entries to a
 * RilPayloadFormatSet after the common header, so the order of its addPayload calls is the field
 * order of the frame. When a reply arrives, update rebuilds the expected reply layout with
 * generateRilRespFrame, reads the bytes against it and stores the status in mFtStatus, which
 * getStatus returns. The subclasses below keep these fields and update but replace the request
 * layout.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.os.Looper;

import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FtBitMask;
import com.bravelin.rcsservice.datamodels.types.filetransfer.Operation;
import com.bravelin.rcsservice.datamodels.types.filetransfer.OperationFileDir;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsRsmId;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RilMessageId;
import com.bravelin.rcsservice.datamodels.types.session.SessionType;
import com.bravelin.rcsservice.filetransfer.FileInfo;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormat;
import com.bravelin.rcsservice.network.adaptor.RilPayloadFormatSet;
import com.bravelin.rcsservice.network.adaptor.SolicitedRcsMsg;
import com.bravelin.rcsservice.util.dataio.DataRcsReader;
import com.bravelin.rcsservice.util.dataio.DataType;

import java.util.HashSet;
import java.util.Iterator;

public class RilReqFileTransferMsrp extends SolicitedRcsMsg {


    /**
     * Has no default, and generateRilReqFrame calls getIntTypeBitMask on it, so setFtBitMask must
     * be called before a frame is built.
     */
    private FtBitMask mFTBitMask; //4byte, Bitmask for optional parameters
    /**
     * Starts as UNKNOWN, so the operation entry can be written even when setOperation was never
     * called.
     */
    private Operation mFtOperation = Operation.UNKNOWN; //1byte, FT Operation
    /**
     * Must be set before building a frame: the participant count is always read, and in the
     * non-group case so is the participant byte array.
     */
    private IParticipantList mFtParticipants; //Participants of the transfer
    private String mFtSelfUri; //variable byte, Own URI
    private OperationFileDir mFtOperationType = OperationFileDir.UNKNOWN; //1byte, File Operation Type / Send or Recv File
    /**
     * No default; GROUP selects the focus URI branch and any other value, including null, selects
     * the participant branch, but the session type entry later calls getInt on it, so null fails
     * there.
     */
    private SessionType mFtSessionType; //1byte, Session Type
    private String mFtImdnMsgId; //variable byte, Imdn Message Id
    private int mFtImdnInfoBitMask; //1byte, Imdn Info Bit Mask
    private byte[] mFtDateTime; //12byte, Date Time
    /**
     * Read only for GROUP sessions, where its length() is taken, so it must be non-null in that
     * case.
     */
    private String mFtFocusUri; //variable byte, Focus URI in GC
    private String mFtConversationId; //variable byte
    private String mFtContributionId; //variable byte
    private String mFtInReplyContributionId; //variable byte
    private String mFtSubject; //variable byte, Subject
    private String mFtPAssertedService; //variable byte, P-Asserted service header value
    private byte[] mFtThumbnailContent; //Byte array of the Thumbnail content
    private int mFtCopyControl; //1byte, Copy Control Option
    private String mFtMessageBodySdp; //variable byte
    private String mFtMessageBodyCpim; //variable byte
    private String mFtMessageBodyResource; //variable byte
    /**
     * While null, the whole file attribute block and the thumbnail entry are left out of the
     * request frame.
     */
    private FileInfo mFtFileAttribute = null; //Variable Byte / File Attribute
    //MSRP connection info
    protected MsrpInfo mFtMsrpInfo; //Variable Byte / MSRP Info


    /**
     * This field and the L cycle value below are private, nothing in the class assigns them, so
     * both are written as the byte value 0.
     */
    private byte mFtContentTransferEncoding; //1byte, Content-transfer encoding value
    private byte mFtLCycleValue; //1byte, L Cycle Value
    /**
     * Holds the status parsed from the reply by update, or a value a subclass sends in its own
     * frame after setStatus.
     */
    protected int mFtStatus;

    public RilReqFileTransferMsrp(int slotId, Looper looper){
        super(slotId, looper);
        // Every subclass here keeps this RIL message id and changes only the RSM id, which tells
        // the request kinds apart.
        mSolRilRcmId = RilMessageId.RILC_REQ_AIMS_RCS_FILE_TRANSFER;
        mSolRcsRsmId = RcsRsmId.SIT_RCS_REQ_FT_MSRP;
    }

    @Override
    public RilPayloadFormatSet getRilReqFormatSet() {
        return mSolRilReqFormatSet;
    }

    @Override
    public void generateRilReqFrame(RilPayloadFormatSet formatSet) {
        // Runs first so the common header entries come before every payload entry added below.
        resetAndGenerateRilCommonFrame(formatSet);
        final RilPayloadFormat.PayloadMode FIXED = RilPayloadFormat.PayloadMode.FIXED;
        final RilPayloadFormat.PayloadMode VARIABLE = RilPayloadFormat.PayloadMode.VARIABLE;
        final DataType BYTE = DataType.BYTE;
        final DataType INTEGER = DataType.INTEGER;
        final DataType STRING = DataType.STRING;
        final DataType BYTE_ARRAY = DataType.BYTE_ARRAY;


        //Guard value handling (0x44)
        byte guardValue = GUARD_VALUE;

        formatSet.addPayload("mFTBitMask", 4, FIXED, mFTBitMask.getIntTypeBitMask(), INTEGER);
        formatSet.addPayload("mOperation",1, FIXED, mFtOperation.getInt(), INTEGER);
        formatSet.addPayload("mNumOfParticipant", 1, FIXED, mFtParticipants.getNumberOfParticipants(), INTEGER);

        // A group transfer names the conference by its focus URI, while other sessions send the
        // participants' encoded addresses instead.
        if (mFtSessionType == SessionType.GROUP) {
            // Total Length = focusUri length plus one
            formatSet.addPayload("mTotalLength", 4, FIXED, mFtFocusUri.length()+1, INTEGER);
            formatSet.addPayload("mFocusUri", 1, VARIABLE, mFtFocusUri, STRING);
        } else {
            // The participant list supplies its own encoding as a byte array, with 4 as the size
            // argument of this variable entry.
            formatSet.addPayload("mRemoteCalledNo", 4, VARIABLE, mFtParticipants.getParticipantsByteArray(), BYTE_ARRAY);
        }

        // The self URI is framed by a guard byte on each side.
        formatSet.addPayload("GUARD_VALUE", 1, FIXED, guardValue, BYTE);
        formatSet.addPayload("mSelfUri", 1, VARIABLE, mFtSelfUri, STRING);
        formatSet.addPayload("GUARD_VALUE", 1, FIXED, guardValue, BYTE);

        formatSet.addPayload("mOperationType", 1, FIXED, mFtOperationType.getValue(), INTEGER);
        formatSet.addPayload("mSessionType", 1, FIXED, mFtSessionType.getInt(), INTEGER);
        formatSet.addPayload("mImdnMsgId", 1, VARIABLE, mFtImdnMsgId, STRING);
        formatSet.addPayload("mImdnInfoBitMask", 1, FIXED, mFtImdnInfoBitMask, INTEGER);
        formatSet.addPayload("mDateTime", 12, FIXED, mFtDateTime, BYTE_ARRAY);
        // The attribute length is written as a constant 0 whether or not the attribute block below
        // is present.
        formatSet.addPayload("mFileAttributesLen", 2, FIXED, (short)0, DataType.SHORT);
        formatSet.addPayload("GUARDVALUE", 1, FIXED, guardValue, BYTE);


        // File attributes are only added when set.
        if(null != mFtFileAttribute) {
            // Both dates go out as 12-byte encoded times, the same width as mDateTime.
            formatSet.addPayload("mCreateDate", 12, FIXED, mFtFileAttribute.getCreateDate().getEncodedTime(), BYTE_ARRAY);
            formatSet.addPayload("mModifyDate", 12, FIXED, mFtFileAttribute.getModifyDate().getEncodedTime(), BYTE_ARRAY);
            formatSet.addPayload("mFileType", 1, VARIABLE, mFtFileAttribute.getMimeType(), STRING);
            SLogger.dbg("[NETW]", mSlotId, "FileSize: " + mFtFileAttribute.getActualFileSize()+ " "+mFtFileAttribute.getFileStart());
            // Sends only the part still to transfer: an actual size of 5000 with a file start of
            // 2000 gives 3000; a difference above Integer.MAX_VALUE wraps on the int cast.
            int size = (int) (mFtFileAttribute.getActualFileSize() - mFtFileAttribute.getFileStart());
            SLogger.dbg("[NETW]", mSlotId, "Size: " + size);
            formatSet.addPayload("mFileSize", 4, FIXED, size, INTEGER);
            formatSet.addPayload("mHashType", 1, FIXED, mFtFileAttribute.getHashType().getInt(), BYTE);
            formatSet.addPayload("mFileHash", 1, VARIABLE, mFtFileAttribute.getHash(), BYTE_ARRAY);
            formatSet.addPayload("mFileId", 1, VARIABLE, mFtFileAttribute.getTransferId(), STRING);
            // The start offset is narrowed to int here, while the end offset is written as
            // getFileEnd returns it.
            formatSet.addPayload("mFileStartRange", 4, FIXED, (int) mFtFileAttribute.getFileStart(), INTEGER);
            formatSet.addPayload("mFileEndRange", 4, FIXED, mFtFileAttribute.getFileEnd(), INTEGER);
            formatSet.addPayload("mFileName", 1, VARIABLE, mFtFileAttribute.getFileName(), STRING);

            // Without an icon an empty name is still written, so the entry count and order of this
            // block do not change.
            if (mFtFileAttribute.getFileIcon() != null) {
                formatSet.addPayload("mFileIconName", 1, VARIABLE, mFtFileAttribute.getFileIcon().getFileIconName(), STRING);
            } else {

                // No file icon, so pass in Empty.
                formatSet.addPayload("mFileIconName", 1, VARIABLE, "", STRING);
            }
        }

        formatSet.addPayload("GUARDVALUE", 1, FIXED, guardValue, BYTE);
        formatSet.addPayload("mContributionId", 1, VARIABLE, mFtContributionId, STRING);
        formatSet.addPayload("mConversationId", 1, VARIABLE, mFtConversationId, STRING);
        formatSet.addPayload("mInReplyContributionId", 1, VARIABLE, mFtInReplyContributionId,STRING);

        formatSet.addPayload("mSubject", 1, VARIABLE, mFtSubject, STRING);

        formatSet.addPayload("GUARDVALUE", 1, FIXED, guardValue, BYTE);

        // All eight MSRP connection entries are written together or none are, depending on whether
        // setMsrpInfo supplied a value.
        if(null != mFtMsrpInfo) {
            formatSet.addPayload("mMsrpPathUri", 2, VARIABLE, mFtMsrpInfo.getMsrpPathUri(), STRING);
            formatSet.addPayload("mMsrpPort", 2, FIXED, mFtMsrpInfo.getMsrpPort(), INTEGER);
            formatSet.addPayload("mSetupValue", 1, FIXED, mFtMsrpInfo.getSetupType().getValue(), INTEGER);
            formatSet.addPayload("mTransportType", 1, FIXED, mFtMsrpInfo.getTransportType().getValue(), INTEGER);
            formatSet.addPayload("mMsrpIpType", 1, FIXED, mFtMsrpInfo.getMsrpIpType().getValue(), INTEGER);
            // The address always takes a fixed 16 bytes, in the form produced by
            // getNAFormatIpAddress.
            formatSet.addPayload("mIpAddress", 16, FIXED, mFtMsrpInfo.getNAFormatIpAddress(), BYTE_ARRAY);
            formatSet.addPayload("mCpimFromUri", 1, VARIABLE, mFtMsrpInfo.getCpimFromUri(), STRING);
            formatSet.addPayload("mCpimToUri", 1, VARIABLE, mFtMsrpInfo.getCpimToUri(), STRING);
        }

        formatSet.addPayload("GUARDVALUE", 1, FIXED, guardValue, BYTE);
        formatSet.addPayload("mLCycleValue", 1, FIXED, mFtLCycleValue, BYTE);
        formatSet.addPayload("mContentTransferEncoding", 1, FIXED, mFtContentTransferEncoding, BYTE);


        if(null != mFtFileAttribute) {
            // Requires a file attribute marked as carrying a thumbnail, and then relies on
            // getFileIcon returning an icon, because its thumbnail content is read directly.
            if (mFtFileAttribute.getIsAttachedThumbnail()) {
                formatSet.addPayload("mThumbnailContent", 2, VARIABLE, mFtFileAttribute.getFileIcon().getThumbNailContent(), BYTE_ARRAY);
            }
        }
        formatSet.addPayload("GUARDVALUE", 1, FIXED, guardValue, BYTE);
        // Copy control is the last entry, after the final guard byte.
        formatSet.addPayload("mCopyControl", 1, FIXED, mFtCopyControl, INTEGER);


    }

    /**
     * Describes the expected reply: the common header followed by a single one-byte status.
     */
    public void generateRilRespFrame(RilPayloadFormatSet formatSet) {
        resetAndGenerateRilCommonFrame(formatSet);
        final RilPayloadFormat.PayloadMode FIXED = RilPayloadFormat.PayloadMode.FIXED;
        final DataType INTEGER = DataType.INTEGER;

        formatSet.addPayload("mStatus", 1, FIXED, mFtStatus, INTEGER);
    }

    @Override
    protected void update(byte[] msg, int length) {
        RilPayloadFormatSet rilFormatSet = new RilPayloadFormatSet(mSlotId);
        // The reply layout is generated from this object, so the parser knows which fields and
        // widths to expect in msg.
        generateRilRespFrame(rilFormatSet);
        DataRcsReader dataReader = new DataRcsReader(mSlotId, msg, 0, length);


        //Reverse Parsing
        HashSet<RilPayloadFormat> formatSet = rilFormatSet.getRilConvFormat();
        // Fills the layout's entries from the first length bytes of msg.
        updateAll(dataReader, formatSet);
        Iterator<RilPayloadFormat> formatIt = formatSet.iterator();
        // Consumes the common header entries and returns an iterator positioned on the payload
        // entries.
        Iterator index = rilCommonFrameUpdate(formatIt);


        // Takes the next entry as the status; adding entries to generateRilRespFrame changes which
        // value lands here.
        mFtStatus = handleIntegerTypeUpdate(index);
        SLogger.dbg("[NETW]", mSlotId, "RilReqFileTransferMsrp mStatus: "+ mFtStatus);



    }


    public void setFtBitMask(FtBitMask mFTBitMask) {
        this.mFTBitMask = mFTBitMask;
    }

    public void setOperation(Operation operation) {
        mFtOperation = operation;
    }

    public IParticipantList getParticipants() {
        return mFtParticipants;
    }

    public void setParticipants(IParticipantList participants) {
        mFtParticipants = participants;
    }

    public String getSelfUri() {
        return mFtSelfUri;
    }

    public void setSelfUri(String selfUri) {
        mFtSelfUri = selfUri;
    }

    public void setOperationType(OperationFileDir operationType) {
        mFtOperationType = operationType;
    }

    public void setSessionType(SessionType sessionType) {
        mFtSessionType = sessionType;
    }

    public void setImdnMsgId(String imdnMsgId) {
        mFtImdnMsgId = imdnMsgId;
    }

    public void setFocusUri(String focusUri) {
        mFtFocusUri = focusUri;
    }

    public void setDateTime(byte[] dateTime) {
        mFtDateTime = dateTime;
    }

    public String getConversationId() {
        return mFtConversationId;
    }

    public void setConversationId(String conversationId) {
        mFtConversationId = conversationId;
    }

    public String getContributionId() {
        return mFtContributionId;
    }

    public void setContributionId(String contributionId) {
        mFtContributionId = contributionId;
    }

    public void setInReplyContributionId(String inReplyContributionId) {
        mFtInReplyContributionId = inReplyContributionId;
    }

    public String getSubject() {
        return mFtSubject;
    }

    public void setSubject(String subject) {
        mFtSubject = subject;
    }

    public void setP_AssertedService(String service) {
        mFtPAssertedService = service;
    }

    public void setCopyControl(int copyControl) {
        mFtCopyControl = copyControl;
    }

    public void setThumbnailContent(byte[] content) {
        mFtThumbnailContent = content;
    }

    public int getStatus() {
        return mFtStatus;
    }
    /**
     * Used by subclasses that send a status in their own request frames.
     */
    public void setStatus(int status) {
        mFtStatus = status;
    }

    public void setFileAttribute(FileInfo fileInfo) {
        mFtFileAttribute = fileInfo;
    }

    public MsrpInfo getMsrpInfo() {
        return mFtMsrpInfo;
    }

    public void setMsrpInfo(MsrpInfo msrpInfo) {
        mFtMsrpInfo = msrpInfo;
    }

    public void setImdnInfoBitMask(int imdnInfoBitMask) {
        mFtImdnInfoBitMask = imdnInfoBitMask;
    }
}
