/*
 * Reacts to network-adaptor callbacks for a file-transfer session owned by FtSession. Termination
 * and status responses release the parent's pending queues. An MSRP session-status indication
 * marks the transfer connection ready, opens MSRP, and starts the file send when the parent is
 * sending. triggerFileSend picks the route from the transfer type (MMS, MSRP or large mode) and
 * links a message ID to the transfer ID for delivery reports. Most state it reads and writes lives
 * in package-visible fields of the parent session.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.chat.signalling.SessionResp;
import com.bravelin.rcsservice.connection.msrp.MsrpSessionCpStatus;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileState;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.ReasonCode;
import com.bravelin.rcsservice.datamodels.types.gsma.history.ext.ExtProtocol;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.datamodels.types.session.FtType;
import com.bravelin.rcsservice.datamodels.types.session.SessionType;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.database.IMsrpImdnTable;
import com.bravelin.rcsservice.interfaces.filetransfer.IMmsSender;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.ISessionNetworkListener;
import com.bravelin.rcsservice.interfaces.session.ISessionHelper;
import com.bravelin.rcsservice.log.SLogger;

import java.util.UUID;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;

class FtSessionNetworkListener implements ISessionNetworkListener {
    private static final String TAG = "[SESS]";
    Context mContext;
    int mSlotId = 0;

    private final FtSession mParent;

    public FtSessionNetworkListener(Context context, int slotId, FtSession parent) {
        mContext = context;
        mSlotId = slotId;
        mParent = parent;
    }

    @Override
    public void onReqImChatRsp(int result) {

    }

    @Override
    public void onReqImChatMtRsp(int result) {

    }

    @Override
    public void onIndImChatRsp(SessionResp sessionResp, MsrpInfo msrpInfo,
            String focusUri) {
    }

    @Override
    public void onIndImAbortMt(int abortCause, int reasonCode, String reasonText) {

    }

    @Override
    public void onIndImTermRsp(int result) {
        mParent.mSessionAdaptor.releasePendingQueue();
    }

    @Override
    public void onIndImTermMt(int status, int reasonCode, int adminQuit, String reasonText) {

    }

    @Override
    public void onIndFtTermRsp(int result) {
        // A file-transfer termination response releases the session adaptor's queue and also the
        // transfer-file helper's queue, unlike the IM termination response, which releases only
        // the first.
        mParent.mSessionAdaptor.releasePendingQueue();
        mParent.mFtSessionTransferFileHelper.releasePendingQueue();
    }

    @Override
    public void onIndMsrpSessionStatus(final MsrpSessionCpStatus status) {
        SLogger.dbg(TAG, mSlotId, "onIndMsrpSessionStatus, status: " + status);
        // The connection is flagged as a file-transfer connection on every status indication,
        // before the session type is checked.
        mParent.mTransferConnection.setFtConnection(true);

        // Only LARGE_ONE_TO_ONE sessions switch the connection into large-mode messaging.
        if (mParent.mFtSessionType == SessionType.LARGE_ONE_TO_ONE) {
            SLogger.dbg(TAG, mSlotId, "onIndMsrpSessionStatus, incoming FtLarge session");

            mParent.mTransferConnection.setIsLargeModeMessage(true);

            // Reset isTextMaxSizeExceeded when the file fits within the configured max size
            long maxFtSize = mParent.mFileTransferConfiguration.getMaxSize();
            // This check only ever clears the flag; a file larger than the configured maximum
            // leaves it as it was. For example, a size equal to the maximum still clears it,
            // because the comparison is inclusive.
            if (mParent.getFileSize() <= maxFtSize) {
                SLogger.dbg(TAG, mSlotId, "Message size is under MaxSize limit");
                mParent.mTransferConnection.setIsTextMaxSizeExceeded(false);
            }
        }

        // Enable MSRP connection
        mParent.triggerMsrpConnection();

        // A receiving session stops here; only a sending session goes on to push the file.
        if (mParent.mIsFileSend) {
            triggerFileSend();
        }
    }

    @Override
    public void onReqMsrpSessionStatusRsp(int result) {
        mParent.mSessionAdaptor.releasePendingQueue();
    }

    /***************************************************************************
     * Utility Functions
     **************************************************************************/

    /**
     * triggerFileSend, notify TransferConnection to send file through MSRP channel,
     * or send the file via MMS when the transfer type is FT_MMS.
     */
    void triggerFileSend() {
        SLogger.dbg(TAG, mSlotId, "triggerFileSend");
        // On the MMS route, the chat mode and the stored ext protocol both switch to SMS/MMS. The
        // file state is set to TRANSFERRED and written to the database as soon as transferFile
        // returns.
        if (mParent.mType == FtType.FT_MMS) {
            SLogger.dbg(TAG, mSlotId, "RCS Enhanced Messaging Switch OFF, sending via MMS.");
            IMmsSender mmsSender = createIMmsSenderWithParticipantList(mContext, mSlotId, mParent.mParticipantList,
                            mParent.getTransferId(), mParent.getConversationId());
            mParent.setChatMode(ChatMode.SMSMMS_MODE);
            mParent.mFtSessionFileInfo.setExtProtocol(ExtProtocol.SMSMMS_MODE);
            mmsSender.transferFile(mParent.mFtSessionFileInfo.getFileUri(),
                    mParent.mFtSessionFileInfo.getIsAttachedThumbnail());
            mParent.mFtSessionFileInfo.setFileState(FileState.TRANSFERRED);
            mParent.mFtSessionFileInfo.updateDb();
        } else {
            // The transfer is marked STARTED before the report link is stored and before the data
            // is sent.
            mParent.setFtState(FileState.STARTED, FileTransfer.ReasonCode.UNSPECIFIED);

            IMsrpImdnTable msrpImdnTable = IMsrpImdnTable.getInstance(mContext, mSlotId);
            ISessionHelper sessionHelper = ISessionHelper.getInstance(mContext, mSlotId);
            if (mParent.mType == FtType.FT_MSRP) {
                // Plain MSRP reuses the parent's IMDN message ID, so reports for that ID map back
                // to this transfer ID and session.
                msrpImdnTable.insertMessageIdLink(mParent.mFtSessionFileInfo.getTransferId(),
                        mParent.mImdnMessageId);
                sessionHelper.addRcsFtSessionForReports(mParent, mParent.mImdnMessageId);
                mParent.mTransferConnection.transferFile(mParent.mFtSessionFileInfo, mParent.mAutoResume);
            } else {
                // Any type other than FT_MMS and FT_MSRP takes this large-mode branch.
                SLogger.dbg(TAG, mSlotId, "testing large mode file");
                String imdnMsgId = generateId(mSlotId); // Large Mode have its own random ID
                msrpImdnTable.insertMessageIdLink(mParent.mFtSessionFileInfo.getTransferId(), imdnMsgId);
                sessionHelper.addRcsFtSessionForReports(mParent, imdnMsgId);
                mParent.mTransferConnection.sendFtLargeMode(mParent.mFtSessionFileInfo, mParent.mAutoResume);
            }
        }
    }

    public IMmsSender createIMmsSenderWithParticipantList(Context context, int slotId,
            IParticipantList participantList, String transferId, String conversationId) {
        // Delegates to the IMmsSender factory with the parent's participants, transfer ID and
        // conversation ID.
        return IMmsSender.createWithParticipantList(context, slotId, participantList, transferId, conversationId);
    }

    /**
     * For large mode ID generation.
     *
     * @param slotId Slot ID
     */
    String generateId(int slotId) {
        // Hex of the UUID's low 64 bits with no zero padding. A value of 0x1F gives "1f", and a
        // negative value gives 16 hex digits.
        String id = Long.toHexString(UUID.randomUUID().getLeastSignificantBits());
        SLogger.dbg(TAG, slotId, "Generated ID: " + id);
        return id;
    }
}
