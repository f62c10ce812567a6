/*
 * Sets up, rebuilds and tears down the network side of a file transfer session, and publishes its
 * state changes. The helper has no state of its own beyond context and slot: it reads and
 * overwrites fields of the parent FtSession directly, so the session id, transfer connection and
 * file info are shared with the parent. Setup runs in a fixed order: register listeners under the
 * current session id, then initiate the MSRP session. The MMS fallback, large-mode fallback and
 * retry paths replace parts of the transport. setFtState persists the new state before it notifies
 * the GSMA listener and the UI broadcast.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;
import android.net.Uri;

import com.bravelin.rcsservice.database.FileTransferTable;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileState;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.ExtReasonCode;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.ReasonCode;
import com.bravelin.rcsservice.datamodels.types.gsma.history.ext.ExtProtocol;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.datamodels.types.session.FtType;
import com.bravelin.rcsservice.datamodels.types.session.SessionType;
import com.bravelin.rcsservice.gsma.chat.ext.ChatIntentExt;
import com.bravelin.rcsservice.gsma.filetransfer.FileTransferIntent;
import com.bravelin.rcsservice.gsma.filetransfer.GsmaFtListenerHandler;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.filetransfer.IMmsSender;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;

public class FtSessionHelper {
    private static final String TAG = "[SESS]";
    Context mContext;
    int mSlotId;

    private final FtSession mParent;

    public FtSessionHelper(Context context, int slotId, FtSession ftSession) {
        this.mContext = context;
        this.mSlotId = slotId;
        this.mParent = ftSession;
    }

    /**
     * Registers an MSRP listener on the current transfer connection, looks up the GSMA listener
     * for this slot, and adds FT message and session network listeners keyed by
     * mParent.mSessionId. The session id and transfer connection must therefore already be final
     * when this runs, which is why onLargeModeFallBack and retrySendFile replace both before
     * calling it.
     */
    public void initListenerModule() {
        SLogger.dbg(TAG, mSlotId, "initListenerModule");

        mParent.mTransferConnection.addSvcMsrpInterface(new FtSessionSvcMsrpListener(mContext, mSlotId, mParent));
        mParent.mGsmaFtListener = GsmaFtListenerHandler.getInstance(mSlotId);
        mParent.mSessionAdaptor.addFtMessageNetworkListener(mParent.mSessionId,
                new FtMessageNetworkListener(mContext, mSlotId, mParent));
        mParent.mSessionAdaptor.addSessionNetworkListener(mParent.mSessionId,
                new FtSessionNetworkListener(mContext, mSlotId, mParent));
    }

    /**
     * Takes the local MSRP info from the transfer connection, stores it on the parent and passes
     * it to the adaptor to initiate the session, then persists the file info. The callers in this
     * class always call initListenerModule first.
     */
    public void initMsrpConnection() {
        SLogger.dbg(TAG, mSlotId, "initMsrpConnection");

        mParent.mSelfMsrpInfo = mParent.mTransferConnection.getInitialMsrpInfo();
        mParent.mSessionAdaptor.initiateFtSession(mParent, mParent.mSelfMsrpInfo);
        mParent.mFtSessionFileInfo.updateDb();
    }

    /**
     * The session id is assigned before the connection module and the listeners are set up,
     * because listener registration is keyed by mParent.mSessionId.
     */
    public void resumeConnectionModule(int sessionId) {
        SLogger.dbg(TAG, mSlotId, "resumeConnectionModule, sessionId: " + sessionId);

        mParent.mSessionId = sessionId;
        mParent.initConnectionModule();
        initListenerModule();
    }

    /**
     * Returns null when there is no file info or the file info has no icon.
     */
    public Uri getFileIcon() {
        return (mParent.getFileInfo() != null && mParent.getFileInfo().getFileIcon() != null)
                ? mParent.getFileInfo().getFileIcon().getFileIconUri() : null;
    }

    public String getFileIconMimeType() {
        return (mParent.getFileInfo() != null && mParent.getFileInfo().getFileIcon() != null) ?
                mParent.getFileInfo().getFileIcon().getMimeType() : null;
    }

    /**
     * Uses the current mParent.mSessionId, so it only removes listeners that were registered under
     * that id.
     */
    public void releaseSessionConnection() {
        mParent.mMessageAdaptor.removeMessageNetworkListener(mParent.mSessionId);
        mParent.mSessionAdaptor.removeSessionNetworkListener(mParent.mSessionId);
    }

    public void sendDlFileIntent() {
        FileTransferIntent.sendNewFileTransferBroadCast(mContext, mParent.getTransferId());
        // Once this flag is set, setFtState also sends update broadcasts for incoming transfers.
        mParent.mWasIntentSent = true;
        SLogger.dbg(TAG, mSlotId, "sendDlFileIntent, transferId: " + mParent.getTransferId());
    }

    /**
     * Switches delivery to SMS/MMS. It builds a sender that uses the transfer id as the message
     * id. The chat mode and ext protocol are set before sending. The file is marked TRANSFERRED
     * right after transferFile returns, and the state is persisted before the pending queue is
     * released.
     */
    public void onMmsFallBack() {
        SLogger.dbg(TAG, mSlotId, "onMmsFallBack");

        IMmsSender mmsSender = createIMmsSenderWithParticipantList(mContext,
                                                                mSlotId,
                                                                mParent.mParticipantList,
                                                                mParent.getTransferId(),
                                                                mParent.getConversationId());
        mParent.setChatMode(ChatMode.SMSMMS_MODE);
        mParent.mFtSessionFileInfo.setExtProtocol(ExtProtocol.SMSMMS_MODE);
        mmsSender.transferFile(mParent.mFtSessionFileInfo.getFileUri(),
                               mParent.mFtSessionFileInfo.getIsAttachedThumbnail());

        mParent.mFtSessionFileInfo.setFileState(FileState.TRANSFERRED);
        mParent.mFtSessionFileInfo.updateDb();
        mParent.mFtSessionTransferFileHelper.releasePendingQueue();
    }

    public IMmsSender createIMmsSenderWithParticipantList(Context context,
                                                                 int slotId,
                                                                 IParticipantList participantList,
                                                                 String messageId,
                                                                 String conversationId) {
        return IMmsSender.createWithParticipantList(context,
                                                    slotId,
                                                    participantList,
                                                    messageId,
                                                    conversationId);
    }

    /**
     * Rebuilds the transport for large-mode MSRP: a fresh session id, a new transfer connection
     * carrying the existing file info, and a new IMDN report manager. These replace the previous
     * ones before listeners are registered and the session is initiated.
     */
    public void onLargeModeFallBack() {
        SLogger.dbg(TAG, mSlotId, "onLargeModeFallBack");

        mParent.mSessionId = mParent.mSessionIdManager.getSessionId();
        mParent.mTransferConnection = new TransferConnection(mContext, mSlotId, mParent.mConversationId);
        mParent.mTransferConnection.setFileInfo(mParent.mFtSessionFileInfo);
        mParent.mImdnReportManager = new ImdnReportManager(mContext, mSlotId, mParent);

        mParent.mType = FtType.FT_MSRP_LARGE;
        // ONE_TO_ONE and CHATBOT sessions map to LARGE_ONE_TO_ONE. Every other session type maps
        // to LARGE_MODE_GROUP.
        if (mParent.mSessionType == SessionType.ONE_TO_ONE
                || mParent.mSessionType == SessionType.CHATBOT) {
            mParent.mFtSessionType = SessionType.LARGE_ONE_TO_ONE;
        } else {
            mParent.mFtSessionType = SessionType.LARGE_MODE_GROUP;
        }
        mParent.mCopyControl = 1;

        initListenerModule();
        initMsrpConnection();
    }

    public void abortFileTransfer() {
        SLogger.dbg(TAG, mSlotId, "abortFileTransfer");

        mParent.mAbort = true;
        mParent.mTransferConnection.abortFileTransfer();
    }

    public FileState getFtState() {
        return mParent.mFtSessionFileInfo.getFileState();
    }

    /**
     * Persists the state and reason code, then reports them twice through the GSMA listener: once
     * with the plain reason code and once with the ext code. The ext code is found by looking up
     * the same integer with ExtReasonCode.getEnumByInt. Group transfers are keyed by conversation
     * id, one-to-one transfers by the single contact's GSMA id. code must not be null, since
     * getInt is called on it.
     */
    public void setFtState(FileState fileState, FileTransfer.ReasonCode code) {
        mParent.mFtSessionFileInfo.setFileState(fileState);
        mParent.mFtSessionFileInfo.setGsmaReasonCode(code);
        mParent.mFtSessionFileInfo.updateDb();
        if (mParent.mIsGroupFt) {
            mParent.mGsmaFtListener.onGroupFtStateChanged(mParent.mConversationId,
                                                          mParent.getTransferId(),
                                                          fileState,
                                                          code.getInt());
            mParent.mGsmaFtListener.onGroupFtStateChangedExt(mParent.mConversationId,
                                                             mParent.getTransferId(),
                                                             fileState,
                FileTransfer.ExtReasonCode.getEnumByInt(code.getInt()).getInt());
        } else {
            mParent.mGsmaFtListener.onOneToOneFtStateChanged(mParent.getSingleContact().getGsmaContactId(),
                                                             mParent.getTransferId(),
                                                             fileState,
                                                             code.getInt());

            mParent.mGsmaFtListener.onOneToOneFtStateChangedExt(mParent.getSingleContact().getGsmaContactId(),
                                                                mParent.getTransferId(),
                                                                fileState,
                FileTransfer.ExtReasonCode.getEnumByInt(code.getInt()).getInt());
        }

        // An incoming transfer triggers no update broadcast until sendDlFileIntent has run.
        // Outgoing transfers always trigger one.
        if (mParent.mWasIntentSent
                || mParent.mFtSessionFileInfo.getDirection() == Direction.OUTGOING) {
            ChatIntentExt.sendUpdateMessageBroadcast(mContext,
                                                    mSlotId,
                                                    mParent.getTransferId(),
                                                    mParent.mFtSessionFileInfo.getMimeType());
        }
    }

    /**
     * Rebuilds the transport the same way as onLargeModeFallBack, but keeps the current FT type
     * and session type.
     */
    public void retrySendFile() {
        SLogger.dbg(TAG, mSlotId, "retrySendFile");

        mParent.mSessionId = mParent.mSessionIdManager.getSessionId();
        mParent.mTransferConnection = new TransferConnection(mContext, mSlotId, mParent.mConversationId);
        mParent.mTransferConnection.setFileInfo(mParent.mFtSessionFileInfo);
        mParent.mImdnReportManager = new ImdnReportManager(mContext, mSlotId, mParent);

        // The transferred count is restored from the database instead of starting at zero.
        mParent.mFtSessionFileInfo.setTransferred(FileTransferTable.getInstance(mContext, mSlotId)
                .queryLongSingleFieldWithPK(mParent.getTransferId(),
                                            "transferred"));

        initListenerModule();
        initMsrpConnection();
    }

    /**
     * Changes only the type fields and rebuilds no connection. Unlike onLargeModeFallBack, it
     * chooses the session type from mIsGroupFt rather than mSessionType.
     */
    public void setLargeModeSessionOnly() {
        mParent.mType = FtType.FT_MSRP_LARGE;
        if (mParent.mIsGroupFt) {
            mParent.mFtSessionType = SessionType.LARGE_MODE_GROUP;
        } else {
            mParent.mFtSessionType = SessionType.LARGE_ONE_TO_ONE;
        }
    }
}
