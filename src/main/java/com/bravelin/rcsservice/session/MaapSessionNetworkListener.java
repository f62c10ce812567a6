/*
 * Turns network-side callbacks for a chatbot session into actions on the owning MaapSession,
 * reading and writing its remote MSRP info, status, transfer connection and session adaptor
 * directly. The invite response handler branches on the SIP session status. Failure reports an
 * invite error, success accepts the invite and then checks the chatbot flag, and in-progress saves
 * the remote MSRP info. Several response callbacks end by calling releasePendingQueue on the
 * parent's adaptor, while a few callbacks only log.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.chat.signalling.SessionResp;
import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.connection.msrp.MsrpSessionCpStatus;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask.ChatBitMaskFlag;
import com.bravelin.rcsservice.datamodels.types.chat.SessionStatus;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.ISessionNetworkListener;
import com.bravelin.rcsservice.log.SLogger;

public class MaapSessionNetworkListener implements ISessionNetworkListener {
    static final String TAG = "[MAAP]";
    Context mContext;
    MaapSession mParent;
    int mSlotId;

    public MaapSessionNetworkListener(Context context, int slotId, MaapSession maapSession) {
        mContext = context;
        mSlotId = slotId;
        mParent = maapSession;
    }

    @Override
    public void onReqImChatRsp(int status) {
        SLogger.dbg(TAG, mSlotId , "onReqImChatRsp, status: " + status);

    }

    @Override
    public void onIndImChatRsp(SessionResp sessionResp, MsrpInfo remoteInfo, String focusUri) {
        SLogger.dbg(TAG, mSlotId , "onIndImChatRsp");

        // Every branch, including the default for an unknown status, falls through to the
        // releasePendingQueue call after the switch, so the queue is released whatever the status.
        switch (sessionResp.getSipSessionStatus()) {
            case FAIL:
                SLogger.dbg(TAG, mSlotId , "status: RCSSH_IMC_FAIL, unable to continue");
                mParent.handleInviteSipError(sessionResp);
                break;
            case SUCCESS:
                SLogger.dbg(TAG, mSlotId , "status: RCSSH_IMC_SUCCESS");
                mParent.handleInviteSipNoError(remoteInfo);
                // The bit mask is read from the same response only after handleInviteSipNoError
                // has already been given remoteInfo, so the invite is accepted before the chatbot
                // check can reject it.
                ChatBitMask chatBitMask = new ChatBitMask(mSlotId, sessionResp.getBitMask());
                //Message has to be from ChatBot, else Terminate the session
                if (!chatBitMask.contains(ChatBitMaskFlag.IS_CHATBOT)) {
                    // Clearing the saved remote MSRP info before terminating drops any endpoint
                    // that an earlier in-progress response stored for this peer.
                    mParent.mRemoteMsrpInfo = null;
                    SLogger.dbg(TAG, mSlotId, "isBot Tag not found, Terminate the session");
                    mParent.terminateSipSession();
                }
                break;
            case IN_PROGRESS:
                SLogger.dbg(TAG, mSlotId , "status: RCSSH_IMC_INPROGRESS, saved MsrpInfo");
                // A null remoteInfo keeps the info saved by an earlier in-progress response, so a
                // later response without it does not erase it.
                if (remoteInfo != null) {
                    mParent.mRemoteMsrpInfo = remoteInfo;
                    SLogger.dbg(TAG, mSlotId , "updating MsrpInfo: " + mParent.mRemoteMsrpInfo);
                }
                SipResponseCode responseCode = sessionResp.getResponseCode();
                // A 403 that arrives with an in-progress status is handled as an invite error,
                // even though the status is not FAIL; remote info saved just above stays in the
                // parent.
                if (responseCode == SipResponseCode.AIMS_RSC_STATUS_403) {
                    mParent.handleInviteSipError(sessionResp);
                }
                break;
            default:
                SLogger.err(TAG, mSlotId, "Invalid status");
                break;
        }
        mParent.mSessionAdaptor.releasePendingQueue();
    }

    @Override
    public void onIndImAbortMt(int abortCause, int reasonCode, String reasonText) {
        SLogger.dbg(TAG, mSlotId , "onIndImAbortMt, abortCause: " + abortCause);

    }

    @Override
    public void onIndImTermMt(int status, int reasonCode, int adminQuit, String reasonText) {
        SLogger.dbg(TAG, mSlotId , "onIndImTermMt, status: " + status + ", reasonCode: " + reasonCode);
        // The status is set to remote release first and the MSRP connection is closed afterwards;
        // unlike the response callbacks, this one does not release the pending queue.
        mParent.setSessionStatus(SessionStatus.AIMS_RSC_SESSION_REMOTE_RELEASE);
        mParent.mTransferConnection.closeMsrpConnection();
    }

    @Override
    public void onIndImTermRsp(int status) {
        SLogger.dbg(TAG, mSlotId , "onIndImTermRsp, status: " + status);
        mParent.mSessionAdaptor.releasePendingQueue();
    }

    @Override
    public void onIndFtTermRsp(int status) {
        SLogger.dbg(TAG, mSlotId , "onIndFtTermRsp, status: " + status);

    }

    @Override
    public void onReqImChatMtRsp(int status) {
        SLogger.dbg(TAG, mSlotId , "onReqImChatMtRsp, status: " + status);
        mParent.mSessionAdaptor.releasePendingQueue();

    }

    @Override
    public void onIndMsrpSessionStatus(MsrpSessionCpStatus status) {
        SLogger.dbg(TAG, mSlotId , "onIndMsrpSessionStatus, MsrpSessionCpStatus: " + status.getInt());
        // The parent's chat mode is copied into the transfer connection before the connection is
        // triggered, and the reported MSRP status value is only logged.
        mParent.mTransferConnection.setChatMode(mParent.mChatMode);
        mParent.triggerMsrpConnection();
    }

    @Override
    public void onReqMsrpSessionStatusRsp(int status) {
        SLogger.dbg(TAG, mSlotId , "onReqMsrpSessionStatusRsp, status: " + status);
        mParent.mSessionAdaptor.releasePendingQueue();

    }

}
