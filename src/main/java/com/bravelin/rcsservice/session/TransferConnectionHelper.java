/*
 * Maps MSRP error codes to recovery actions for file transfers and chat messages, builds this
 * side's MSRP endpoint description, and opens and closes the MSRP connection. The helper keeps
 * only the context and slot; all session state it reads and changes lives in the owning
 * TransferConnection: the MSRP session, connection status, retry counter, session flags and the
 * callback interface that receives termination, retry and fallback requests. Each error handler
 * asks the operator manager for this slot which retry method applies to the code, then acts on it
 * in a switch. Connection status set here gates later open and close calls.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.connection.msrp.helper.MsrpErrorCode;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpIpType;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpRetryMethod;
import com.bravelin.rcsservice.datamodels.types.chat.MsrpConnectionStatus;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.TransportType;
import com.bravelin.rcsservice.filetransfer.FileInfo;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;
import com.bravelin.rcsservice.interfaces.session.IOperatorManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.util.telephony.TelephonyProxy;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

public class TransferConnectionHelper {
    /**
     * Owning connection whose fields are read and written directly, so every action here changes
     * the parent's state rather than a copy.
     */
    final TransferConnection mParent;
    Context mContext;
    int mSlotId;
    private static final String TAG = "[CONN][MSRP]";

    public TransferConnectionHelper(Context context, int slotId, TransferConnection parent) {
        mContext = context;
        mSlotId = slotId;
        mParent = parent;
    }

    /**
     * The operator policy for file transfer decides the action. Retry and resume run only when RCS
     * is registered and default connectivity is up. Otherwise they degrade to removing the queued
     * file and reporting the numeric error code. NO_OPERATION_REQUIRED and unknown methods also
     * report the error. File transfer therefore differs from chat, where NO_OPERATION_REQUIRED
     * does nothing.
     */
    void handleFtMsrpErrorCode(FileInfo fileInfo, MsrpErrorCode errorCode) {
        MsrpRetryMethod retryMethod = IOperatorManager.getInstance(mContext, mSlotId)
                .getMsrpFtRetryMethod(errorCode);
        SLogger.dbg(TAG, mSlotId, "handleFtMsrpErrorCode, transferId: "
                + fileInfo.getTransferId() + ", errorCode: " + errorCode + ", retryMethod: "
                + retryMethod, LoggerTopic.MODULE);
        switch (retryMethod) {
            case NO_OPERATION_REQUIRED:
                onFtErrorCode(fileInfo.getTransferId(), errorCode.getInt());
                break;
            case SEND_BYE_0:
                onFtSessionTermination(fileInfo.getTransferId());
                break;
            // UNDEFINED shares the AUTO_RETRY path, so a code with no configured method is still
            // retried when conditions allow.
            case UNDEFINED:
            case AUTO_RETRY:
                if (checkReturnConditions()) {
                    onFtErrorCode(fileInfo.getTransferId(), errorCode.getInt());
                    break;
                }
                mParent.mSvcMsrpInterface.onAutoRetry();
                break;
            case AUTO_RESUME:
                if (checkReturnConditions()) {
                    onFtErrorCode(fileInfo.getTransferId(), errorCode.getInt());
                    break;
                }
                mParent.mSvcMsrpInterface.onAutoResume();
                break;
            case FALLBACK_REQUIRED:
                // Termination runs before the fallback request, so the pending file is dropped
                // from the MSRP session before a new SIP invite is asked for.
                SLogger.dbg(TAG, mSlotId, "Performing Ft fallback");
                onFtSessionTermination(fileInfo.getTransferId());
                handleFtFallback(fileInfo);
                break;
            default:
                onFtErrorCode(fileInfo.getTransferId(), errorCode.getInt());
                SLogger.dbg(TAG, mSlotId, "handleFtMsrpErrorCode, invalid retryMethod");
                break;
        }
    }

    /**
     * Drops the file from the session's outgoing queue before notifying termination, so it is not
     * sent on a session being torn down.
     */
    void onFtSessionTermination(String fileId) {
        mParent.mMsrpSession.removeOutgoingMessage(fileId);
        mParent.mSvcMsrpInterface.onSessionTermination();
    }

    /**
     * Same queue cleanup as termination, but the listener gets the error code as an int instead of
     * a termination.
     */
    void onFtErrorCode(String fileId, int errorCode) {
        mParent.mMsrpSession.removeOutgoingMessage(fileId);
        mParent.mSvcMsrpInterface.onErrorCode(errorCode);
    }

    /**
     * Returns true when a local retry should not be attempted. That happens when RCS is not
     * registered, or when the default data connection for this slot is down; registration is
     * checked first. False means both are fine and the caller may retry or resume now.
     */
    boolean checkReturnConditions() {
        if (!IRcsRegistration.getInstance(mContext, mSlotId).isRegistered()) {
            SLogger.dbg(TAG, mSlotId,
                    "RCS not registered, AutoResume will done by retry manager");
            return true;
        }
        if (!TelephonyProxy.get().getReceivable().getDefaultConnectivityState(mSlotId)) {
            SLogger.dbg(TAG, mSlotId, "DefaultConnectivityState : false");
            return true;
        }
        return false;
    }

    /**
     * Only logs and asks the listener for a new SIP invite. Queue cleanup is left to the caller,
     * which terminates first.
     */
    void handleFtFallback(FileInfo fileInfo) {
        SLogger.dbg(TAG, mSlotId, "handleFtFallback for file with Id: "
                + fileInfo.getTransferId(), LoggerTopic.MODULE);
        mParent.mSvcMsrpInterface.onFallbackSipInvite();
    }

    /**
     * This method handles MSRP message error handling based on MSRP error code
     */
    void handleMsrpErrorCode(IRcsChatMessage iRcsChatMessage, MsrpErrorCode errorCode) {
        // Chat uses a separate operator table (getMsrpChatRetryMethod) from file transfer, so the
        // same error code can map to different actions.
        MsrpRetryMethod retryMethod = IOperatorManager.getInstance(mContext, mSlotId)
                .getMsrpChatRetryMethod(errorCode);
        SLogger.dbg(TAG, mSlotId, "handleMsrpErrorCode, messageId: "
                + iRcsChatMessage.getMessageId() + ", errorCode: " + errorCode + ", retryMethod: "
                + retryMethod, LoggerTopic.MODULE);

        switch (retryMethod) {
            case NO_OPERATION_REQUIRED:
                break;
            case SEND_BYE_0:
                mParent.mSvcMsrpInterface.onSessionTermination();
                break;
            case FALLBACK_REQUIRED:
                mParent.mSvcMsrpInterface.onSessionTermination();
                mParent.mSvcMsrpInterface.onFallbackSipMessage(iRcsChatMessage);
                break;
            // Order matters here. The MSRP socket is closed while the status is still open, since
            // closeMsrpConnection only closes in SETUP_IN_PROGRESS or CONNECTION_ESTABLISHED. The
            // status is then marked CLOSED before a new invite is requested and the message is
            // queued again.
            case RESEND_INVITE:
                mParent.closeMsrpConnection();
                mParent.mSvcMsrpInterface.onSessionTermination();
                mParent.setMsrpConnectionStatus(MsrpConnectionStatus.CLOSED);
                mParent.mSvcMsrpInterface.onFallbackSipInvite();
                mParent.sendMsrpDataString(iRcsChatMessage);
                break;
            case RESEND_MSRP:
                mParent.sendMsrpDataString(iRcsChatMessage);
                break;
            // The parent's retry counter allows exactly one MSRP resend. For example, the first
            // error with count 0 resends and sets count to 1. A second error with count 1 tears
            // down the session, falls back to a SIP message and resets the count to 0 for the next
            // message.
            case RESEND_MSRP_SIP_MESSAGE:
                SLogger.dbg(TAG, mSlotId, "handleMsrpErrorCode, retryCount: "
                        + mParent.mRetryCount);
                if (mParent.mRetryCount == 0) {
                    mParent.sendMsrpDataString(iRcsChatMessage);
                    mParent.mRetryCount++;
                } else {
                    mParent.terminateSipConnection();
                    mParent.mSvcMsrpInterface.onFallbackSipMessage(iRcsChatMessage);
                    mParent.mRetryCount = 0;
                }
                break;
            case SEND_BYE_65:
                SLogger.dbg(TAG, mSlotId, "handleMsrpErrorCode, 60 seconds timer started"
                        + " for 506 error code");
                // One-shot timer: 1 * 60 * 1000 = 60000 ms. When it fires, the task logs and
                // cancels its own Timer, which ends that Timer's background thread.
                Timer timer60sec = new Timer();
                timer60sec.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        SLogger.dbg(TAG, mSlotId, "TimerTask, After 60 sec,"
                                + " sendMsrpDataChunk");
                        timer60sec.cancel();
                    }
                }, 1 * 60 * 1000);
                break;
            // Shows a media error to the user, then follows the same teardown and SIP message
            // fallback as SEND_SIP_MESSAGE.
            case MEDIA_ERROR_DISPLAY:
                mParent.mSvcMsrpInterface.onErrorDisplay("media error");
                mParent.terminateSipConnection();
                mParent.mSvcMsrpInterface.onFallbackSipMessage(iRcsChatMessage);
                break;
            case SEND_SIP_MESSAGE:
                mParent.terminateSipConnection();
                mParent.mSvcMsrpInterface.onFallbackSipMessage(iRcsChatMessage);
                break;
            default:
                SLogger.dbg(TAG, mSlotId, "handleMsrpErrorCode, invalid retryMethod");
                break;
        }
    }

    /**
     * Variant used when no chat message is at hand. It covers only the actions that need no
     * message; any other method, such as FALLBACK_REQUIRED or RESEND_MSRP, falls to the default
     * branch and is only logged.
     */
    void handleMsrpErrorCode(MsrpErrorCode errorCode) {
        MsrpRetryMethod retryMethod = IOperatorManager.getInstance(mContext, mSlotId)
                .getMsrpChatRetryMethod(errorCode);
        SLogger.dbg(TAG, mSlotId, "handleMsrpErrorCode, errorCode: "
                + errorCode + "retryMethod: " + retryMethod, LoggerTopic.MODULE);
        switch (retryMethod) {
            case NO_OPERATION_REQUIRED:
                break;
            case SEND_BYE_0:
                mParent.mSvcMsrpInterface.onSessionTermination();
                break;
            // Same close, terminate, mark CLOSED and re-invite order as the message variant, but
            // nothing is resent.
            case RESEND_INVITE:
                mParent.closeMsrpConnection();
                mParent.mSvcMsrpInterface.onSessionTermination();
                mParent.setMsrpConnectionStatus(MsrpConnectionStatus.CLOSED);
                mParent.mSvcMsrpInterface.onFallbackSipInvite();
                break;
            case SEND_BYE_65:
                SLogger.dbg(TAG, mSlotId, "60 seconds timer started for 506 error code");
                Timer timer60sec = new Timer();
                timer60sec.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer60sec.cancel();
                    }
                }, 1 * 60 * 1000);
                break;
            default:
                SLogger.dbg(TAG, mSlotId, "handleMsrpErrorCode, invalid retryMethod");
                break;
        }
    }

    /**
     * Describes the local endpoint from the live MSRP session: IP family, raw address bytes, path
     * URI, port and TCP transport. Returns null when there is no session yet, so callers must
     * check before use.
     */
    MsrpInfo populateSelfMsrpInfo() {
        SLogger.dbg(TAG, mSlotId, "populateSelfMsrpInfo");
        if (mParent.mMsrpSession == null) {
            SLogger.err(TAG, mSlotId,
                    "mMsrpSession was not properly initialized, unable to continue");
            return null;
        }

        MsrpInfo selfMsrpInfo = new MsrpInfo(mSlotId);
        if (mParent.mMsrpSession.isIpV6()) {
            SLogger.dbg(TAG, mSlotId, "populateSelfMsrpInfo, IpV6 msrp session");
            selfMsrpInfo.setMsrpIpType(MsrpIpType.MSRP_IPV6);
        } else {
            SLogger.dbg(TAG, mSlotId, "populateSelfMsrpInfo, IpV4 msrp session");
            selfMsrpInfo.setMsrpIpType(MsrpIpType.MSRP_IPV4);
        }
        selfMsrpInfo.setIpAddress(mParent.mMsrpSession.getLocalIpAddress().getAddress());
        selfMsrpInfo.setMsrpPathUri(mParent.mMsrpSession.getPathUri());
        // The int port is narrowed to short, keeping the low 16 bits; for example, port 50000 is
        // stored as -15536.
        selfMsrpInfo.setMsrpPort((short) mParent.mMsrpSession.getLocalPort());
        selfMsrpInfo.setTransportType(TransportType.TCP);
        SLogger.dbg(TAG, mSlotId, "populateSelfMsrpInfo: LocalPort: "
                + mParent.mMsrpSession.getLocalPort());
        return selfMsrpInfo;
    }

    /**
     * Does nothing when the connection is already established. Otherwise it points the session at
     * the remote path URI and copies the FT and chatbot flags into it before opening, so open()
     * sees the right session type.
     */
    void openMsrpConnection(MsrpInfo msrpInfo) {
        SLogger.dbg(TAG, mSlotId, "openMsrpConnection");
        if (mParent.mMsrpConnectionStatus == MsrpConnectionStatus.CONNECTION_ESTABLISHED) {
            SLogger.err(TAG, mSlotId, "Msrp Connection already established. ");
            return;
        }

        SLogger.dbg(TAG, mSlotId, "openMsrpConnection, msrpPathUri: " + msrpInfo.getMsrpPathUri(),
                LoggerTopic.MODULE);

        if (mParent.mMsrpSession == null) {
            SLogger.err(TAG, mSlotId, "openMsrpConnection, msrp session is null", LoggerTopic.MODULE);
            // Only logged and delegated to the parent here; the following lines still go through
            // mParent.mMsrpSession.
            mParent.getInitialMsrpInfo();
        }
        mParent.mMsrpSession.setToPath(msrpInfo.getMsrpPathUri());
        mParent.mMsrpSession.setIsFtConnection(mParent.mIsFtConnection);
        mParent.mMsrpSession.setIsChatbotSession(mParent.mIsChatbotSession);

        try {
            // The peer address is built from raw bytes; getByAddress throws UnknownHostException
            // unless the array is 4 or 16 bytes long.
            int returnValue = mParent.mMsrpSession.open(
                    InetAddress.getByAddress(msrpInfo.getIpAddress()), msrpInfo.getMsrpPort(),
                    true);
            // Status is checked again after open() returns and is not overwritten if it is already
            // CONNECTION_ESTABLISHED by then. Otherwise a return of 0 means setup is in progress
            // and anything else means failure.
            if (mParent.mMsrpConnectionStatus
                    != MsrpConnectionStatus.CONNECTION_ESTABLISHED) {
                if (returnValue == 0) {
                    SLogger.dbg(TAG, mSlotId,
                            "openMsrpConnection, MSRP Connection status: " + "SETUP_IN_PROGRESS",
                            LoggerTopic.MODULE);
                    mParent.setMsrpConnectionStatus(MsrpConnectionStatus.SETUP_IN_PROGRESS);
                } else {
                    SLogger.dbg(TAG, mSlotId,
                            "openMsrpConnection, MSRP Connection Establishment Failed",
                            LoggerTopic.MODULE);
                    mParent.setMsrpConnectionStatus(MsrpConnectionStatus.FAILED);
                }
            }
        } catch (UnknownHostException e) {
            // On a bad address the session is not opened and the connection status is left as it
            // was.
            e.printStackTrace();
        }
    }

    void closeMsrpConnection() {
        SLogger.dbg(TAG, mSlotId, "closeMsrpConnection", LoggerTopic.MODULE);

        // Closes the socket only in states where one may be open. The status is not changed here;
        // callers such as the RESEND_INVITE path set CLOSED themselves.
        if (mParent.mMsrpConnectionStatus
                == MsrpConnectionStatus.SETUP_IN_PROGRESS
                || mParent.mMsrpConnectionStatus
                == MsrpConnectionStatus.CONNECTION_ESTABLISHED) {
            mParent.mMsrpSession.close();
        }
    }

    /**
     * Closes the MSRP side first, then asks the listener to end the session.
     */
    void terminateSipConnection() {
        SLogger.dbg(TAG, mSlotId, "terminateSipConnection", LoggerTopic.MODULE);
        closeMsrpConnection();
        mParent.mSvcMsrpInterface.onSessionTermination();
    }

    /**
     * Every session notifies the listener. Only non-enriched-calling sessions are also registered
     * with the session holder as active MSRP connections.
     */
    public void notifyMsrpConnection() {
        SLogger.dbg(TAG, mSlotId, "notifyMsrpConnection");
        if (mParent.mIsEnrichedCallingSession) {
            mParent.mSvcMsrpInterface.onNotifyMsrpSessionConnection();
        } else {
            mParent.mSvcMsrpInterface.onNotifyMsrpSessionConnection();
            mParent.mSessionControlManager.getSessionHolder().registerActiveMsrpConnection(
                    mParent);
        }
    }

    /**
     * Unregisters the parent from the session holder whatever the session type, including
     * enriched-calling sessions that notifyMsrpConnection never registered.
     */
    public void notifyMsrpDisconnection() {
        SLogger.dbg(TAG, mSlotId, "notifyMsrpDisconnection");
        mParent.mSessionControlManager.getSessionHolder().unregisterActiveMsrpConnection(
                mParent);
    }
}
