/*
 * Receives network callbacks for one file transfer session and applies them to the owning
 * FtSession, reading and writing its fields directly. MSRP response statuses move the transfer to
 * STARTED, store remote MSRP info, or route into SIP error handling, and every response ends by
 * releasing the session adaptor's pending queue. SIP failures are mapped through the operator
 * manager to a retry method. That method rebuilds the connection components, falls back to large
 * mode or MMS, or just releases the pending queue. Termination closes an established MSRP
 * connection and may rebuild the connection before persisting file info.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.MsrpConnectionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.RetryMethod;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileState;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;
import com.bravelin.rcsservice.datamodels.types.session.FtType;
import com.bravelin.rcsservice.datamodels.types.session.SessionType;
import com.bravelin.rcsservice.gsma.chat.ext.ChatIntentExt;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.IFtMessageNetworkListener;
import com.bravelin.rcsservice.interfaces.session.IOperatorManager;
import com.bravelin.rcsservice.interfaces.session.ISessionIdManager;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Timer;

public class FtMessageNetworkListener implements IFtMessageNetworkListener {
    private static final String TAG = "[SESS]";
    Context mContext;
    int mSlotId;
    /**
     * Owning session; every state change here is made on its fields, and this listener keeps no
     * transfer state of its own.
     */
    private final FtSession mParent;

    public FtMessageNetworkListener(Context context, int slotId, FtSession parent) {
        mContext = context;
        mSlotId = slotId;
        mParent = parent;
    }

    @Override
    public void onIndFtMsrpRsp(short statusCode, int status, int contentId, String phrase, MsrpInfo sessionInfo, int failureReason, int sipFailureReason) {
        SLogger.dbg(TAG, mSlotId,"onIndFtMsrpRsp");

        // Case 1 hands sessionInfo to the parent's no-error handling. Case 3 only stores it as the
        // remote MSRP info when non-null and otherwise keeps the earlier value. onIndFtMsrpCFM
        // later opens MSRP with that stored value.
        switch(status) {
            case 1: // RCSSH_IMC_SUCCESS
                SLogger.dbg(TAG, mSlotId,"status: RCSSH_IMC_SUCCESS");
                mParent.setFtState(FileState.STARTED, FileTransfer.ReasonCode.UNSPECIFIED);
                mParent.handleInviteSipNoError(sessionInfo);
                break;
            case 2: // RCSSH_IMC_FAIL
                SLogger.dbg(TAG, mSlotId,"status: RCSSH_IMC_FAIL, unable to continue");
                handleInviteSipError(sipFailureReason);
                break;
            case 3: // RCSSH_IMC_INPROGRESS
                SLogger.dbg(TAG, mSlotId,"status: RCSSH_IMC_INPROGRESS, saved MsrpInfo");
                mParent.setFtState(FileState.STARTED, FileTransfer.ReasonCode.UNSPECIFIED);

                if(sessionInfo != null) {
                    mParent.mRemoteMsrpInfo = sessionInfo;
                    SLogger.dbg(TAG, mSlotId,"status: updating MsrpInfo: " + mParent.mRemoteMsrpInfo);
                }

                break;

            default:
                SLogger.err(TAG, mSlotId, "Invalid status");
                break;
        }
        // Runs after every status, including unknown ones, so the adaptor's queue is released
        // whatever the outcome.
        mParent.mSessionAdaptor.releasePendingQueue();
    }

    /**
     * @brief To initialize connection module components
     */
    void initConnection() {
        // Each call builds a new session ID, TransferConnection and ImdnReportManager, replacing
        // the parent's previous ones. It then lets the parent set up its listeners and MSRP
        // connection.
        mParent.mSessionId = ISessionIdManager.getInstance(mSlotId).getSessionId();
        mParent.mTransferConnection = new TransferConnection(mContext,mSlotId,mParent.mConversationId);
        mParent.mImdnReportManager = new ImdnReportManager(mContext,mSlotId,mParent);
        mParent.initListenerModule();
        mParent.initMsrpConnection();
    }

    /**
     * @brief Handle Invite operation failure case
     */
    void handleInviteSipError(int sipFailureReason) {
        SLogger.dbg(TAG, mSlotId, "handleInviteSipError, sipCode: " + sipFailureReason);

        // The 603 rejection state is recorded first for every session type, chatbot included,
        // before any retry decision.
        updateReasonCodeAndState(sipFailureReason);

        // Chatbot sessions skip the operator retry policy: the failure is shown to the user and
        // the pending queue is released.
        if(mParent.mSessionType == SessionType.CHATBOT) {
            SLogger.dbg(TAG, mSlotId, "Resend/Fallback not allowed for Chatbot");
            mParent.displayMessage("Ft sending failed,Chatbot Server Error: " + sipFailureReason);
            mParent.mFtSessionTransferFileHelper.releasePendingQueue();
            return;
        }

        final SipResponseCode sipResponse = SipResponseCode.getEnumByInt(sipFailureReason);
        final IOperatorManager manager = IOperatorManager.getInstance(mContext, mSlotId);
        // The operator configuration picks, per SIP response code, whether to resend, fall back or
        // check further conditions.
        final RetryMethod retryMethod  = manager.getFtRetryMethod(sipResponse);

        // Only RESEND_REQUIRED keeps the pending queue and re-initialises the connection.
        switch (retryMethod){
            case RESEND_REQUIRED:
                 initConnection();
                 break;

            case FALLBACK_REQUIRED:
                mParent.mFtSessionTransferFileHelper.releasePendingQueue();
                // MSRP transfers fall back to large mode. Other transfers fall back to MMS through
                // the service, or are marked FAILED with the MMS fallback reason when the
                // service-side fallback is off.
                if(mParent.mType == FtType.FT_MSRP) {
                    setFtState(FileState.FAILED, FileTransfer.ExtReasonCode.EXT_FAILED_FALLBACK_TO_LARGEMODE);
                    mParent.onLargeModeFallBack();
                }
                else if(mParent.mFileTransferConfiguration.isFileTransferSmsMmsFallBackByService()) {
                    mParent.onMmsFallBack();
                }
                else {
                    setFtState(FileState.FAILED, FileTransfer.ExtReasonCode.EXT_FAILED_FALLBACK_TO_MMS);
                }
                break;

            case CHECK_FURTHER_CONDITION:
                mParent.mFtSessionTransferFileHelper.releasePendingQueue();
                // This case acts only on 408. Non-MSRP transfers schedule an MMS fallback 10 s later
                // on a new Timer.
                if (SipResponseCode.getEnumByInt(sipFailureReason) == SipResponseCode.AIMS_RSC_STATUS_408) {
                    if (mParent.mType == FtType.FT_MSRP) {
                        setFtState(FileState.FAILED, FileTransfer.ExtReasonCode.EXT_FAILED_FALLBACK_TO_LARGEMODE);
                        mParent.onLargeModeFallBack();
                    }
                    else {
                        SLogger.dbg(TAG, mSlotId, "handling Sip response 408, trigger mms after 10sec delay");
                        (new Timer()).schedule(new FtSessionMmsFallbackRequestTimer(mContext, mSlotId, mParent), 10 * 1000);

                    }
                }
                else {
                    // Any code other than 408 under this method only logs an error; the queue has
                    // already been released above.
                    SLogger.err(TAG, mSlotId, "invalid sipCode: " + sipFailureReason);
                }
                break;

            default:
                // Any other retry method only releases the pending queue and logs which method was
                // returned.
                mParent.mFtSessionTransferFileHelper.releasePendingQueue();
                SLogger.dbg(TAG, mSlotId, "RetryMethodForFt: "+ retryMethod);
                break;
        }
    }

    /**
     * @brief To update failed state and reason code of FT session
     */
    void setFtState (FileState state, FileTransfer.ExtReasonCode ExtreasonCode) {
        // Writes the state and extended code, resets the standard reason to UNSPECIFIED and
        // persists them. It then reports through the group or one-to-one listener, chosen by
        // mIsGroupFt.
        mParent.mFtSessionFileInfo.setFileState(state);
        mParent.mFtSessionFileInfo.setGsmaReasonCode(FileTransfer.ReasonCode.UNSPECIFIED);
        mParent.mFtSessionFileInfo.setGsmaReasonCodeExt(ExtreasonCode);
        mParent.mFtSessionFileInfo.updateDb();
        if(mParent.mIsGroupFt) {
            mParent.mGsmaFtListener.onGroupFtStateChangedExt(mParent.mConversationId, mParent.getTransferId(), state, ExtreasonCode.getInt());
        } else {
            mParent.mGsmaFtListener.onOneToOneFtStateChangedExt(mParent.getSingleContact().getGsmaContactId(), mParent.getTransferId(), state, ExtreasonCode.getInt());
        }

        // The update broadcast goes out for outgoing transfers, and for incoming ones only once an
        // intent was already sent for them.
        if(mParent.mWasIntentSent || mParent.mFtSessionFileInfo.getDirection() == Direction.OUTGOING) {
            ChatIntentExt.sendUpdateMessageBroadcast(mContext, mSlotId, mParent.getTransferId(), mParent.mFtSessionFileInfo.getMimeType());
        }
    }

    /**
     * @brief To update reason code and state of FT session
     */
    void updateReasonCodeAndState(int sipFailureReason) {
        // update reason code and state for 603
        if (sipFailureReason == SipResponseCode.AIMS_RSC_STATUS_603.getInt()) {
            // Only 603 changes anything here: the parent records REJECTED with REJECTED_BY_USER,
            // and every other code leaves the state as it was.
            mParent.setFtState(FileState.REJECTED, FileTransfer.ReasonCode.REJECTED_BY_USER);
        }
    }

    @Override
    public void onIndFtMsrpCFM(int ftMsrpCFMResult) {
        SLogger.dbg(TAG, mSlotId, "onIndFtMsrpCFM, status: " + ftMsrpCFMResult);
        // Opens MSRP with the remote info last stored by an in-progress response; if none was
        // stored, the parent's existing value is passed as it is.
        mParent.mTransferConnection.openMsrpConnection(mParent.mRemoteMsrpInfo);
    }

    /**
     * Receive Termination Notification
     */
    @Override
    public void onFileTransferTerminate(int cause, int reason) {
        SLogger.dbg(TAG, mSlotId, "onFileTransferTerminate, cause: " + cause + ", reasonCode: " + reason);
        // The flag is captured before any closing or rebuilding below, and it decides at the end
        // whether file info is written to the database.
        boolean bIsFtToChatLarge = mParent.mTransferConnection.getIsFtToChatLarge();

        if(mParent.mTransferConnection.getMsrpConnectionStatus() == MsrpConnectionStatus.CONNECTION_ESTABLISHED) {
            mParent.mTransferConnection.closeMsrpConnection();
        }

        // The connection components are rebuilt only for termination reason 482 following an
        // earlier MSRP error of 413 or 481. For example, reason 482 after error 500 skips this.
        if(reason == 482 && (mParent.mMsrpErrorCode == 413 || mParent.mMsrpErrorCode == 481)) {
            initConnection();
        }

        // When the flag is false, file info is persisted; when it is true, nothing is written
        // here.
        if(bIsFtToChatLarge == false) {
            mParent.mFtSessionFileInfo.updateDb();
        }

     }
}
