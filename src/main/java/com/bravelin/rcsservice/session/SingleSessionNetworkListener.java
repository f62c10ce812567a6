/*
 * Turns network-layer callbacks for one chat session into changes on the owning SingleSession:
 * participant statuses, session status, the MSRP transfer connection, the idle timer and the
 * adaptor's pending queue. An outgoing invite first gets its send result in onReqImChatRsp, which
 * moves AP_INVITE_QUEUED participants on, then its answer in onIndImChatRsp, which moves PENDING
 * and ALERTING participants to CONNECTED or FAILED. Termination and MSRP status callbacks tear
 * down or start the transfer connection. All mutable state lives in the parent, whose fields are
 * read and written directly, so callbacks see each other's effects through it.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.chat.signalling.SessionResp;
import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.connection.msrp.MsrpSessionCpStatus;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask.ChatBitMaskFlag;
import com.bravelin.rcsservice.datamodels.types.chat.SessionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.participant.ParticipantStatus;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantManager;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.ISessionNetworkListener;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;

class SingleSessionNetworkListener implements ISessionNetworkListener {

    static final String TAG = "[SESS][SNGL]";
    Context mContext;
    /**
     * Passed to every log call and to IParticipantManager.getInstance, so stored participant lists
     * go to the manager for the same slot.
     */
    int mSlotId;
    /**
     * The session whose fields every callback changes; the listener keeps no session state of its
     * own.
     */
    SingleSession mParent;

    public SingleSessionNetworkListener(Context context, int slotId,
            SingleSession parent) {
        mContext = context;
        mSlotId = slotId;
        mParent = parent;
    }

    @Override
    public void onReqImChatRsp(int status) {

        SLogger.dbg(TAG, mSlotId, "onReqImChatRsp, status: " + status);
        switch (status) {
            case 1: // IMSSH_FAIL
                SLogger.dbg(TAG, mSlotId, "Chat request: IMSSH_FAIL", LoggerTopic.MODULE);
                mParent.mParticipantList.changeParticipantStatus(ParticipantStatus.AP_INVITE_QUEUED,
                        ParticipantStatus.FAILED);
                // Each non-success branch releases the pending queue here; the success branch does
                // not, and onIndImChatRsp releases it in every branch when the answer arrives.
                mParent.mSessionAdaptor.releasePendingQueue();
                break;

            case 2: // IMSSH_ERROR
                SLogger.dbg(TAG, mSlotId, "Chat request: IMSSH_ERROR", LoggerTopic.MODULE);
                mParent.mParticipantList.changeParticipantStatus(ParticipantStatus.AP_INVITE_QUEUED,
                        ParticipantStatus.UNDEFINED);
                mParent.mSessionAdaptor.releasePendingQueue();
                break;

            case 0: // IMSSH_SUCCESS
                SLogger.dbg(TAG, mSlotId, "Chat request: IMSSH_SUCCESS", LoggerTopic.MODULE);
                mParent.mParticipantList.changeParticipantStatus(
                        ParticipantStatus.AP_INVITE_QUEUED, ParticipantStatus.PENDING);
                break;

            // Any other code, for example 7, is handled like IMSSH_ERROR: queued participants
            // become UNDEFINED and the queue is released.
            default:
                SLogger.dbg(TAG, mSlotId, "Chat request: unexpected status " + status,
                        LoggerTopic.MODULE);
                mParent.mParticipantList.changeParticipantStatus(ParticipantStatus.AP_INVITE_QUEUED,
                        ParticipantStatus.UNDEFINED);
                mParent.mSessionAdaptor.releasePendingQueue();
                break;
        }
        // Runs after every branch, so the manager's list for mConversationId always holds the
        // statuses just set, whatever the outcome.
        IParticipantManager.getInstance(mContext, mSlotId).addParticipantList(
                mParent.mConversationId, mParent.mParticipantList);
    }

    @Override
    public void onIndImChatRsp(SessionResp sessionResp, MsrpInfo msrpInfo, String focusUri) {
        SLogger.dbg(TAG, mSlotId, "onIndImChatRsp, sessionResp: " + sessionResp.toString());

        switch (sessionResp.getSipSessionStatus()){
            case SUCCESS:
                SLogger.dbg(TAG, mSlotId, "status: RCSSH_IMC_SUCCESS", LoggerTopic.MODULE);
                mParent.mParticipantList.changeParticipantStatus(ParticipantStatus.PENDING,
                        ParticipantStatus.CONNECTED);
                mParent.mParticipantList.changeParticipantStatus(ParticipantStatus.ALERTING,
                        ParticipantStatus.CONNECTED);
                // Stored before handleInviteSipNoError runs, so the manager already holds the
                // CONNECTED statuses by then.
                IParticipantManager.getInstance(mContext, mSlotId).addParticipantList(
                        mParent.mConversationId, mParent.mParticipantList);
                mParent.handleInviteSipNoError(msrpInfo);
                // The idle timer is started only on success; onIndImTermMt stops it.
                mParent.initSessionIdleTimer();
                mParent.mSessionAdaptor.releasePendingQueue();
                break;
            case FAIL:
            // FAIL_NEEDS_REFRESH takes exactly the same path as FAIL.
            case FAIL_NEEDS_REFRESH:
                SLogger.dbg(TAG, mSlotId, "status: RCSSH_IMC_FAIL, unable to continue",
                        LoggerTopic.MODULE);
                mParent.mParticipantList.changeParticipantStatus(ParticipantStatus.PENDING,
                        ParticipantStatus.FAILED);
                mParent.mParticipantList.changeParticipantStatus(ParticipantStatus.ALERTING,
                        ParticipantStatus.FAILED);
                mParent.handleInviteSipError(sessionResp);
                mParent.mSessionAdaptor.releasePendingQueue();
                break;
            case IN_PROGRESS:
                SLogger.dbg(TAG, mSlotId, "status: RCSSH_IMC_INPROGRESS, saved MsrpInfo",
                        LoggerTopic.MODULE);
                // A null msrpInfo keeps whatever remote MSRP info was saved earlier.
                if (msrpInfo != null) {
                    mParent.mRemoteMsrpInfo = msrpInfo;
                    SLogger.dbg(TAG, mSlotId,
                            "updating MsrpInfo:" + mParent.mRemoteMsrpInfo, LoggerTopic.MODULE);
                }
                SipResponseCode respCode = sessionResp.getResponseCode();
                // A 403 arriving with IN_PROGRESS is treated as a failure: waiting participants
                // become FAILED and the error handler runs; any other response code leaves
                // participants as they are while the queue is still released.
                if (respCode == SipResponseCode.AIMS_RSC_STATUS_403) {
                    mParent.mParticipantList.changeParticipantStatus(ParticipantStatus.PENDING,
                            ParticipantStatus.FAILED);
                    mParent.mParticipantList.changeParticipantStatus(ParticipantStatus.ALERTING,
                            ParticipantStatus.FAILED);
                    mParent.handleInviteSipError(sessionResp);
                }
                mParent.mSessionAdaptor.releasePendingQueue();
                break;
            // Any other status sets waiting participants to UNDEFINED without calling either
            // invite handler.
            default:
                SLogger.err(TAG, mSlotId,
                        "Unhandled status "
                                + sessionResp.getSipSessionStatus()
                                + ", ResponseCode: "
                                + sessionResp.getResponseCode()
                                + ", ReasonCode: "
                                + sessionResp.getReasonCode()
                                + ", ReasonText: "
                                + sessionResp.getReasonText(), LoggerTopic.MODULE);
                mParent.mParticipantList.changeParticipantStatus(ParticipantStatus.PENDING,
                        ParticipantStatus.UNDEFINED);
                mParent.mParticipantList.changeParticipantStatus(ParticipantStatus.ALERTING,
                        ParticipantStatus.UNDEFINED);
                mParent.mSessionAdaptor.releasePendingQueue();
                break;
        }
    }

    @Override
    public void onIndImTermMt(int status, int reason, int adminQuit, String reasonText) {

        SLogger.dbg(TAG, mSlotId,
                "onIndImTermMt, status: " + status + ", reasonCode: " + reason + ", adminQuit: "
                        + adminQuit + ", reasonText: " + reasonText, LoggerTopic.MODULE);
        mParent.setSessionStatus(SessionStatus.AIMS_RSC_SESSION_REMOTE_RELEASE);
        mParent.mFtHttpSession = false;
        if(mParent.isDeferredSession()){
            // The deferred flag is cleared before reTriggerPendingMessages, so that call runs with
            // the session no longer marked as deferred.
            mParent.mBitMask.unSetChatBitMask(ChatBitMask.ChatBitMaskFlag.DEFERRED_CHAT);
            mParent.reTriggerPendingMessages();
        }
            // Runs whether or not the session was deferred, closing the MSRP connection and
            // stopping the idle timer on every remote release.
            mParent.mTransferConnection.closeMsrpConnection();
            mParent.stopSessionIdleTimer();

    }

    @Override
    public void onIndImTermRsp(int status) {

        SLogger.dbg(TAG, mSlotId, "onIndImTermRsp, status: " + status, LoggerTopic.MODULE);

        mParent.mFtHttpSession = false;
        mParent.mSessionAdaptor.releasePendingQueue();
    }

    @Override
    public void onReqImChatMtRsp(int status) {

        SLogger.dbg(TAG, mSlotId, "onReqImChatMtRsp, status: " + status, LoggerTopic.MODULE);
        mParent.mSessionAdaptor.releasePendingQueue();
    }

    @Override
    public void onIndFtTermRsp(int status) {
    }

    @Override
    public void onIndImAbortMt(int abortCause, int reason, String reasonText) {
    }

    @Override
    public void onIndMsrpSessionStatus(MsrpSessionCpStatus msrpSessionCpStatus) {

        SLogger.dbg(TAG, mSlotId, "onMsrpSessionStatus, status: " + msrpSessionCpStatus,
                LoggerTopic.MODULE);

        // The chat mode is set first so the connection triggered next uses the parent's current
        // mode.
        mParent.mTransferConnection.setChatMode(mParent.mChatMode);
        mParent.triggerMsrpConnection();
        // Runs after the connection is triggered, so pending messages are sent once it has been
        // set up.
        mParent.triggerPendingMessage();
    }

    @Override
    public void onReqMsrpSessionStatusRsp(int status) {

        SLogger.dbg(TAG, mSlotId, "onReqMsrpSessionStatusRsp, status: " + status,
                LoggerTopic.MODULE);
        mParent.mSessionAdaptor.releasePendingQueue();
    }
}
