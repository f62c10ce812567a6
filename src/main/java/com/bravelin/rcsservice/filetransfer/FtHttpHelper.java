/*
 * Drives the state changes of one HTTP file transfer for its owning FtHttp, reading and writing
 * that parent's fields directly rather than keeping state of its own. The transfer direction picks
 * the path: incoming transfers go through the parent's download call and file manager, outgoing
 * ones through mParent.mClient and its request, cancel and ops objects. setFtState stores a state
 * and reason code and, unless the parent marks the change as internal, persists it, reports it to
 * the GSMA listener and may broadcast an update. Registration callbacks are posted to the parent's
 * handler. Deregistration fails active transfers and drops the retry timer, and re-registration
 * resumes transfers left in FAILED.
 */
package com.bravelin.rcsservice.filetransfer;

import android.content.Context;

import com.garvivan.services.rcs.contact.ContactId;
import com.bravelin.rcsservice.clients.RcsClients;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileState;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.ReasonCode;
import com.bravelin.rcsservice.gsma.chat.ext.ChatIntentExt;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.log.SLogger;

public class FtHttpHelper {
    private static final String TAG = "[FT##]";
    /**
     * The owning transfer; every method here works on its fields, so this helper is only valid
     * alongside it.
     */
    FtHttp mParent;
    Context mContext;
    int mSlotId;

    public FtHttpHelper(Context context, int slotId, FtHttp ftHttp){
        mContext = context;
        mSlotId = slotId;
        mParent = ftHttp;
    }
    /***
     * Resume queued up operation
     */
    public void resumeQueuedOperation() {
        SLogger.dbg(TAG, mSlotId, "resumeQueuedOperation");
        // Incoming transfers restart the download passing false, while resumeFile passes true for
        // the same call.
        if (mParent.mFtHttpFileInfo.getDirection() == Direction.INCOMING){
            mParent.downLoadFile(false);
        }else {
            mParent.mClient.request();
        }
    }


    /**
     * User cancel the ongoing upload/download
     */
    public void onCancel() {
        SLogger.dbg(TAG, mSlotId, "onCancel");
        // Incoming downloads are suspended rather than cancelled; a direction that is neither
        // INCOMING nor OUTGOING does nothing.
        if (mParent.mFtHttpFileInfo.getDirection() == Direction.INCOMING){
            mParent.mFileManagerMain.suspendDownload();
        }else if (mParent.mFtHttpFileInfo.getDirection() == Direction.OUTGOING){
            mParent.mClient.cancel();
        }
    }

    /**
     * Set the file state
     * @param state - FileState
     */
    public void setFtState(com.bravelin.rcsservice.datamodels.types.filetransfer.FileState state, com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.ReasonCode reasonCode) {
        SLogger.dbg(TAG, mSlotId, "setFtState");
        // State and reason are stored even for internal triggers, so later getFileState and
        // getGsmaReasonCode calls see the new values.
        mParent.mFtHttpFileInfo.setFileState(state);
        mParent.mFtHttpFileInfo.setGsmaReasonCode(reasonCode);

        // When the parent flags the change as internal, nothing is written to the database,
        // reported or broadcast.
        if (!mParent.mIsInternalTrigger) {
            mParent.mFtHttpFileInfo.updateDb();
            // Group transfers are reported by conversation id and one-to-one transfers by remote
            // contact; the Ext callbacks are used instead when the RcsClients check holds.
            if (mParent.isGroupFt()){
                if (RcsClients.isMotorolaApp()) {
                    mParent.mGsmaFtListener.onGroupFtStateChangedExt(mParent.getConversationId(),
                            mParent.getTransferId(),
                            state,
                            reasonCode.getInt());
                }else {
                    mParent.mGsmaFtListener.onGroupFtStateChanged(mParent.getConversationId(),
                            mParent.getTransferId(),
                            state,
                            reasonCode.getInt());
                }
            }else {
                if (RcsClients.isMotorolaApp()) {
                    mParent.mGsmaFtListener.onOneToOneFtStateChangedExt(mParent.getRemoteContact(),
                            mParent.getTransferId(),
                            state,
                            reasonCode.getInt());
                }else {
                    mParent.mGsmaFtListener.onOneToOneFtStateChanged(mParent.getRemoteContact(),
                            mParent.getTransferId(),
                            state,
                            reasonCode.getInt());
                }
            }
            // Outgoing transfers always broadcast; incoming ones do only once the parent has set
            // mIsIntentSent.
            if ((mParent.mIsIntentSent)||(mParent.mFtHttpFileInfo.getDirection() == Direction.OUTGOING)) {
                    ChatIntentExt.sendUpdateMessageBroadcast(mContext,
                            mSlotId,
                            mParent.getTransferId(),
                            mParent.mFtHttpFileInfo.getMimeType());
            }
        }
    }

    public void resumeFile() {
        // Incoming resumes skip the client check and do not set STARTED here.
        if (mParent.mFtHttpFileInfo.getDirection() == com.bravelin.rcsservice.datamodels.types.chat.Direction.INCOMING) {
            SLogger.dbg(TAG, mSlotId, "resumeFile Download");
            mParent.downLoadFile(true);
            return;
        }
        // Outgoing resume needs both a client and its ops; without them it returns with the state
        // unchanged.
        if ((mParent.mClient == null) || (mParent.mClient.getOps() == null)) {
            SLogger.dbg(TAG, mSlotId, "resumeFile mClient or FtHttpOps is null");
            return;
        }
        // STARTED is reported before any request is issued, so a state other than those handled
        // below leaves the transfer in STARTED with no request sent.
        setFtState(FileState.STARTED, ReasonCode.UNSPECIFIED);
        switch (mParent.mClient.getState()) {
            // UPLOAD and UPLOADRESUME first ask the server how much was uploaded; INITIAL just
            // resends the current request.
            case UPLOAD:
            case UPLOADRESUME:
                SLogger.dbg(TAG, mSlotId, "resumeFile upload. Upload state");
                upLoadResume();
                break;
            case INITIAL:
                SLogger.dbg(TAG, mSlotId, "resumeFile upload. Initial state");
                upLoadResumeInit();
                break;
            default:
                SLogger.dbg(TAG, mSlotId, "resumeFile Invalid state: "
                        + mParent.mClient.getState().name());
                break;
        }
    }

    public void onRcsDeregister() {
        SLogger.dbg(TAG, mSlotId, "onRcsDeregister");
        // Work is posted to the parent's handler so it runs on that handler's thread, in order
        // with other posted work.
        mParent.mHandler.post(() -> {
            mParent.mIsRcsDeregister = true;
            FileState currentState = mParent.mFtHttpFileInfo.getFileState();
            // INVITED transfers and user pauses are kept; e.g. PAUSED with PAUSED_BY_USER stays as
            // is, but PAUSED with any other reason becomes FAILED with FAILED_DATA_TRANSFER.
            if (currentState != FileState.INVITED && !(currentState == FileState.PAUSED
                    && mParent.mFtHttpFileInfo.getGsmaReasonCode() == ReasonCode.PAUSED_BY_USER)) {
                setFtState(FileState.FAILED, ReasonCode.FAILED_DATA_TRANSFER);
            }
            // Cancelling and clearing the timer keeps a scheduled retry from firing while
            // deregistered.
            if (mParent.mFtHttpRetryTimer != null) {
                SLogger.dbg(TAG, mSlotId, "Stop the timer");
                mParent.mFtHttpRetryTimer.cancel();
                mParent.mFtHttpRetryTimer = null;
            }
        });
    }

    public void onRcsRegister() {
        SLogger.dbg(TAG, mSlotId, "onRcsRegister");
        mParent.mHandler.post(() -> {
            mParent.mIsRcsDeregister = false;
            // Only FAILED transfers resume, which includes those failed by deregistration;
            // user-paused and invited ones keep their state.
            if (mParent.mFtHttpFileInfo.getFileState() == FileState.FAILED) {
                if (mParent.mFtHttpRetryTimer != null) {
                    SLogger.dbg(TAG, mSlotId, "Stop the timer");
                    mParent.mFtHttpRetryTimer.cancel();
                    mParent.mFtHttpRetryTimer = null;
                }
                resumeFile();
            } else {
                SLogger.dbg(TAG, mSlotId, "Invalid file state: "
                        + mParent.mFtHttpFileInfo.getFileState());
            }
        });
    }

    /**
     * Resumes the upload by first requesting the upload info from the server
     */
    void upLoadResume() {
        SLogger.dbg(TAG, mSlotId, "upLoadResume");
        if (mParent.mClient != null) {
            // A fresh resume ops object replaces the client's current one; the "&get_upload_info"
            // suffix is appended to its URL, and ULINFO makes its 200 OK body go to onFtResumeDoc.
            FtHttpOps ftHttpOps = new FtHttpOpsFileUlResume(mContext, mSlotId);
            mParent.mClient.setOps(ftHttpOps);
            mParent.mClient.setDlUlInfo("&get_upload_info");
            mParent.mClient.setUlResumeState(FtHttpClient.UlResumeState.ULINFO);
            mParent.mClient.request();
        } else {
            SLogger.dbg(TAG, mSlotId, "FtHttp is null");
        }
    }

    void upLoadResumeInit() {
        SLogger.dbg(TAG, mSlotId, "upLoadResumeInit");
        if (mParent.mClient != null) {
            // Resends with whatever ops the client already holds.
            mParent.mClient.request();
        } else {
            SLogger.dbg(TAG, mSlotId, "FtHttp is null");
        }
    }

    public void acceptInvitation() {
        FileState fileState = mParent.getFileState();
        // Only an INVITED transfer can be accepted; ACCEPTING is recorded before the download
        // starts.
        if (fileState == FileState.INVITED) {
            setFtState(FileState.ACCEPTING, ReasonCode.UNSPECIFIED);
            mParent.downLoadFile(false);
        } else {
            SLogger.dbg(TAG, mSlotId, "Invalid file state: " + fileState);
        }
    }

    public long getFileIconExpiration() {
        if (mParent.mThumbNailInfo != null) {
            return mParent.mThumbNailInfo.getFileExpiration();
        } else {
            SLogger.dbg(TAG, mSlotId, "getFileIconExpiration mThumbNailInfo is null");
        }
        // Returns 0 when no thumbnail info is present.
        return 0L;
    }

    public long getFileExpiration() {
        if (mParent.mMainFileInfo != null) {
            return mParent.mMainFileInfo.getFileExpiration();
        } else {
            SLogger.dbg(TAG, mSlotId, "getFileExpiration mMainFileInfo is null");
        }
        return 0L;
    }

    public void abortTransfer() {
        // The state is recorded before the transfer is stopped; pauseTransfer stops it the same
        // way and differs only in state and reason.
        setFtState(FileState.ABORTED, ReasonCode.ABORTED_BY_USER);
        onCancel();
    }

    public void pauseTransfer() {
        setFtState(FileState.PAUSED, ReasonCode.PAUSED_BY_USER);
        onCancel();
    }


    public ContactId getRemoteContact() {
        IShannonContactId remoteContactId = mParent.mFtHttpFileInfo.getContact();
        // Returns null when the file info has no contact.
        ContactId remoteContact = null;
        if (remoteContactId != null) {
            remoteContact = remoteContactId.getGsmaContactId();
        }
        return remoteContact;
    }
}
