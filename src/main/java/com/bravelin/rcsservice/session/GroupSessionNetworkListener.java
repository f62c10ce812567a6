/*
 * Handles the network-layer callbacks for one group chat session and turns chat request, INVITE,
 * termination and MSRP status results into changes to that session's participants, GSMA state,
 * reason code and session status. It keeps almost no state of its own: every callback reads and
 * writes fields of the shared GroupSession directly. Participant changes made with
 * changeStatusAndCall are sent to the session's notifier and, when chained with andThen, to a
 * ParticipantStatusWriter created for that callback; write() then persists what the writer
 * collected. Failed INVITEs go through handleInviteSipError, which picks among an FT HTTP retry
 * timer, a manual FT fallback, a resend as one-to-N pager messages, or a fresh INVITE with a new
 * contribution ID.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.chat.signalling.SessionResp;
import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.configuration.Operators;
import com.bravelin.rcsservice.connection.msrp.MsrpSessionCpStatus;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.RetryMethod;
import com.bravelin.rcsservice.datamodels.types.chat.SessionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.participant.ParticipantStatus;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileState;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.GroupChat;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipant;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantManager;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttp;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttpCache;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.ISessionNetworkListener;
import com.bravelin.rcsservice.interfaces.session.IOperatorManager;
import com.bravelin.rcsservice.interfaces.session.ISessionHelper;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Timer;
import java.util.UUID;

/**
 * Bound at construction to one GroupSession, one Context and one slot; every change it makes is
 * written into that session's fields rather than kept here.
 */
class GroupSessionNetworkListener implements ISessionNetworkListener {
    /**
     * Built from GroupSession's simple name rather than this class's, so log lines from the
     * invite-error helpers appear under the session's tag, while the callbacks log under KEY.
     */
    static final String TAG = "[SESS][" + GroupSession.class.getSimpleName() + "] ";
    static final String KEY = "[SESS]";
    int mSlotId;
    Context mContext;
    /**
     * Holds only the most recently created retry timer; each scheduled FT HTTP retry replaces the
     * reference.
     */
    Timer mTimer;


    private final GroupSession groupSession;

    public GroupSessionNetworkListener(Context context, int slotId, GroupSession session) {
        mContext = context;
        mSlotId = slotId;
        this.groupSession = session;
    }

    /**
     * Handles the result of the outgoing chat request by moving participants still at
     * AP_INVITE_QUEUED to a status chosen by the result: 0 gives PENDING, 1 gives FAILED, and 2 or
     * any other value gives UNDEFINED. Every path then stores the participant list under the
     * conversation ID through IParticipantManager and calls write().
     */
    @Override
    public void onReqImChatRsp(int status) {
        SLogger.dbg(KEY, mSlotId, "onReqImChatRsp, status: " + status);

        // A new writer is created for each callback, so it collects only the changes made during
        // this call; chaining it after the notifier with andThen passes each change first to the
        // notifier and then to the writer.
        ParticipantStatusWriter participantWriter =
                new ParticipantStatusWriter(mContext, mSlotId, groupSession, groupSession.mParticipantList);

        IParticipantManager participantManager = IParticipantManager.getInstance(mContext, mSlotId);

        switch (status) {
            // Unlike the other results, success does not release the pending queue here. For
            // example, two participants at AP_INVITE_QUEUED both become PENDING, and a later
            // SUCCESS in onIndImChatRsp moves them on to ALERTING.
            case 0: // IMSSH_SUCCESS
                SLogger.dbg(KEY, mSlotId, "Chat request: IMSSH_SUCCESS", LoggerTopic.MODULE);
                groupSession.mParticipantList.changeStatusAndCall(
                        ParticipantStatus.AP_INVITE_QUEUED, ParticipantStatus.PENDING, groupSession.participantStatusNotifier.andThen(participantWriter));
                break;

            // A failed request marks queued invites FAILED and releases the pending queue once,
            // before the common store and write after the switch.
            case 1: // IMSSH_FAIL
                SLogger.dbg(KEY, mSlotId, "Chat request: IMSSH_FAIL", LoggerTopic.MODULE);
                groupSession.mParticipantList.changeStatusAndCall(
                        ParticipantStatus.AP_INVITE_QUEUED, ParticipantStatus.FAILED, groupSession.participantStatusNotifier.andThen(participantWriter));
                groupSession.mSessionAdaptor.releasePendingQueue();
                break;

            case 2: // IMSSH_ERROR
                SLogger.dbg(KEY, mSlotId, "Chat request: IMSSH_ERROR", LoggerTopic.MODULE);
                // This step and the default case use the notifier alone, so their changes never
                // reach the writer callback, but write() still runs afterwards.
                groupSession.mParticipantList.changeStatusAndCall(
                        ParticipantStatus.AP_INVITE_QUEUED, ParticipantStatus.UNDEFINED, groupSession.participantStatusNotifier);

                participantManager.addParticipantList(groupSession.mConversationId, groupSession.mParticipantList);
                groupSession.mSessionAdaptor.releasePendingQueue();
                break;

            // The default case performs the store and write itself and then returns, so the shared
            // tail after the switch never runs twice in one call.
            default:
                SLogger.dbg(KEY, mSlotId, "Chat request: unexpected status " + status,
                        LoggerTopic.MODULE);
                groupSession.mParticipantList.changeStatusAndCall(
                        ParticipantStatus.AP_INVITE_QUEUED, ParticipantStatus.UNDEFINED, groupSession.participantStatusNotifier);
                groupSession.mSessionAdaptor.releasePendingQueue();

                participantManager.addParticipantList(groupSession.mConversationId, groupSession.mParticipantList);
                participantWriter.write();
                return;
        }
        // Shared tail for results 0, 1 and 2: the list is stored before the writer flushes its
        // collected changes.
        participantManager.addParticipantList(groupSession.mConversationId, groupSession.mParticipantList);
        participantWriter.write();

    }

    /**
     * Handles the answer to the session INVITE. SUCCESS sets up the MSRP side from msrpInfo, keeps
     * the focus URI and bit mask, marks the chat STARTED, starts the idle timer and moves PENDING
     * participants to ALERTING. FAIL runs the retry logic and moves PENDING participants to
     * FAILED. IN_PROGRESS only releases the queue and returns, and every other status reaches the
     * release after the switch, so the queue is released once per call.
     */
    @Override
    public void onIndImChatRsp(SessionResp sessionResp,
                               MsrpInfo msrpInfo,
                               String focusUri) {
        SLogger.dbg(KEY, mSlotId, "onIndImChatRsp");

        ParticipantStatusWriter participantWriter =
                new ParticipantStatusWriter(mContext, mSlotId, groupSession, groupSession.mParticipantList);

        switch (sessionResp.getSipSessionStatus()) {
            case SUCCESS:
                SLogger.dbg(KEY, mSlotId, "status: RCSSH_IMC_SUCCESS", LoggerTopic.MODULE);
                groupSession.handleInviteSipNoError(msrpInfo);

                // The focus URI is stored only on success; resetAndInitMsrpConnection clears it
                // again, and the 404 branch of handleInviteSipError starts a fresh INVITE when it
                // is set.
                groupSession.mFocusUri = focusUri;
                groupSession.mBitMask = new ChatBitMask(mSlotId, sessionResp.getBitMask());

                groupSession.setGsmaState(GroupChat.State.STARTED);
                // This idle timer is stopped again in onIndImTermMt.
                groupSession.initSessionIdleTimer();

                groupSession.mParticipantList.changeStatusAndCall(
                        ParticipantStatus.PENDING, ParticipantStatus.ALERTING, groupSession.participantStatusNotifier.andThen(participantWriter));
                participantWriter.write();

                groupSession.broadcastStatusUpdate();
                // In retry mode, pending group file transfers are requested only after the session
                // has started, and the flag is then cleared so a later success does not request
                // them again.
                if (groupSession.mRetryMode) {
                    RetryMessageManager.getInstance(mContext, mSlotId)
                            .requestSendPendingGroupFt(groupSession.mConversationId);
                    groupSession.mRetryMode = false;
                }
                break;

            case FAIL:
                SLogger.dbg(KEY, mSlotId, "status: RCSSH_IMC_FAIL", LoggerTopic.MODULE);
                // The error handler runs before the state is set, so any GSMA state it sets is
                // followed by FAILED here before the broadcast.
                handleInviteSipError(sessionResp);

                groupSession.setGsmaState(GroupChat.State.FAILED);
                groupSession.mParticipantList.changeStatusAndCall(
                        ParticipantStatus.PENDING, ParticipantStatus.FAILED, groupSession.participantStatusNotifier.andThen(participantWriter));
                participantWriter.write();

                groupSession.broadcastStatusUpdate();
                break;

            case IN_PROGRESS:
                SLogger.dbg(KEY, mSlotId, "status: RCSSH_IMC_INPROGRESS, saved MsrpInfo", LoggerTopic.MODULE);
                groupSession.mSessionAdaptor.releasePendingQueue();
                return;

            default:
                SLogger.err(KEY, mSlotId, "Invalid status", LoggerTopic.MODULE);
        }
        groupSession.mSessionAdaptor.releasePendingQueue();
    }

    /**
     * An abort of the mobile-terminated session is only logged; no session or participant state
     * changes.
     */
    @Override
    public void onIndImAbortMt(int abortCause, int reasonCode, String reasonText) {
        SLogger.dbg(KEY, mSlotId, "onIndImAbortMt");

    }

    /**
     * Handles the network ending the session. It clears the FT HTTP flag, closes MSRP, stops the
     * idle timer and sets ABORTED. It then maps reasonCode to a GSMA reason code and session
     * status and disconnects participants in the five active statuses. For example, 410 gives
     * ABORTED_BY_REMOTE with AIMS_RSC_SESSION_ABANDONED and shows the removal notice, while 503
     * depends on whether the group chat is open.
     */
    @Override
    public void onIndImTermMt(int statusCode, int reasonCode, int adminQuit,
                              String reasonText) {
        SLogger.dbg(KEY, mSlotId, "onIndImTermMt, status: " + statusCode
                + ", reasonCode: " + reasonCode + ", reasonText: " + reasonText, LoggerTopic.MODULE);
        // Clearing this flag makes later invite errors take the non-FT branches of
        // handleInviteSipError and handleTmoInviteSipError.
        groupSession.mFtHttpSession = false;
        groupSession.mTransferConnection.closeMsrpConnection();
        groupSession.stopSessionIdleTimer();

        groupSession.setGsmaState(GroupChat.State.ABORTED);

        // Any reason code other than the four listed gets UNSPECIFIED with AIMS_RSC_EXT_NO_ERROR.
        switch (reasonCode) {
            case 408:
                groupSession.setGsmaReasonCode(GroupChat.ReasonCode.REJECTED_BY_TIMEOUT);
                groupSession.setSessionStatus(SessionStatus.AIMS_RSC_SESSION_TIMED_OUT);
                break;

            case 410:
                groupSession.setGsmaReasonCode(GroupChat.ReasonCode.ABORTED_BY_REMOTE);
                groupSession.setSessionStatus(SessionStatus.AIMS_RSC_SESSION_ABANDONED);
                groupSession.displayMessage("User was removed from chat");
                break;

            case 480:
                groupSession.setGsmaReasonCode(GroupChat.ReasonCode.ABORTED_BY_INACTIVITY);
                groupSession.setSessionStatus(SessionStatus.AIMS_RSC_SESSION_TIMED_OUT);
                break;

            case 503:
                if (groupSession.isOpenGroupChat()) {
                    groupSession.displayMessage("Hmm, something went wrong. Please try again later.");
                    groupSession.setGsmaReasonCode(GroupChat.ReasonCode.UNSPECIFIED);
                    groupSession.setSessionStatus(SessionStatus.AIMS_RSC_SYSTEM_ERROR);
                } else {
                    groupSession.setGsmaReasonCode(GroupChat.ReasonCode.ABORTED_BY_REMOTE);
                    groupSession.setSessionStatus(SessionStatus.AIMS_RSC_SESSION_REMOTE_REJECTED);
                }
                break;

            default:
                groupSession.setGsmaReasonCode(GroupChat.ReasonCode.UNSPECIFIED);
                groupSession.setSessionStatus(SessionStatus.AIMS_RSC_EXT_NO_ERROR);
        }

        // Each call moves one source status to DISCONNECTED; statuses not named in any of the five
        // calls, such as FAILED or UNDEFINED, are not requested to change.
        ParticipantStatusWriter participantWriter =
                new ParticipantStatusWriter(mContext, mSlotId, groupSession, groupSession.mParticipantList);
        groupSession.mParticipantList.changeStatusAndCall(
                ParticipantStatus.AP_INVITE_QUEUED, ParticipantStatus.DISCONNECTED, groupSession.participantStatusNotifier.andThen(participantWriter));
        groupSession.mParticipantList.changeStatusAndCall(
                ParticipantStatus.PENDING, ParticipantStatus.DISCONNECTED, groupSession.participantStatusNotifier.andThen(participantWriter));
        groupSession.mParticipantList.changeStatusAndCall(
                ParticipantStatus.ALERTING, ParticipantStatus.DISCONNECTED, groupSession.participantStatusNotifier.andThen(participantWriter));
        groupSession.mParticipantList.changeStatusAndCall(
                ParticipantStatus.DISCONNECTING, ParticipantStatus.DISCONNECTED, groupSession.participantStatusNotifier.andThen(participantWriter));
        groupSession.mParticipantList.changeStatusAndCall(
                ParticipantStatus.CONNECTED, ParticipantStatus.DISCONNECTED, groupSession.participantStatusNotifier.andThen(participantWriter));

        // As in onReqImChatRsp, the list is stored before the writer flushes.
        IParticipantManager.getInstance(mContext, mSlotId).addParticipantList(groupSession.mConversationId, groupSession.mParticipantList);
        participantWriter.write();

        // Deferred sessions only: clear the deferred flag and re-trigger pending messages
        if (groupSession.isDeferredSession()){
            groupSession.mBitMask.unSetChatBitMask(ChatBitMask.ChatBitMaskFlag.DEFERRED_CHAT);
            groupSession.reTriggerPendingMessages();
        }
        // The broadcast comes last, after state, reason, participants and any deferred handling
        // have been updated.
        groupSession.broadcastStatusUpdate();

    }

    /**
     * The termination answer only clears the FT HTTP flag and releases the pending queue; the
     * status value is not inspected.
     */
    @Override
    public void onIndImTermRsp(int status) {
        SLogger.dbg(KEY, mSlotId, "onIndImTermRsp", LoggerTopic.MODULE);
        groupSession.mFtHttpSession = false;
        groupSession.mSessionAdaptor.releasePendingQueue();

    }

    /**
     * The FT termination answer is only logged.
     */
    @Override
    public void onIndFtTermRsp(int status) {
        SLogger.dbg(KEY, mSlotId, "onIndFtTermRsp");
    }

    /**
     * Handles the answer to accepting an incoming chat: 0 marks it STARTED, and any other value
     * marks it FAILED. Both outcomes are broadcast.
     */
    @Override
    public void onReqImChatMtRsp(int status) {
        SLogger.dbg(KEY, mSlotId, "onReqImChatMtRsp, status: " + status, LoggerTopic.MODULE);
        switch (status) {
            case 0: // IMSSH_SUCCESS
                groupSession.setGsmaState(GroupChat.State.STARTED);
                break;

            default:
                SLogger.err(KEY, mSlotId, "Invalid GsmaState", LoggerTopic.MODULE);
                groupSession.setGsmaState(GroupChat.State.FAILED);
        }
        groupSession.broadcastStatusUpdate();
    }

    /**
     * STATUS_ACK_RECEIVED and STATUS_PRECONDITION_MET open the MSRP connection and then send the
     * queued messages. STATUS_EXPIRED and STATUS_FAILURE abort the chat, close MSRP, end the SIP
     * session and broadcast. Any other status is only logged.
     */
    @Override
    public void onIndMsrpSessionStatus(MsrpSessionCpStatus status) {
        SLogger.dbg(KEY, mSlotId, "onIndMsrpSessionStatus, status: " + status, LoggerTopic.MODULE);
        switch (status) {
            case STATUS_ACK_RECEIVED:
            case STATUS_PRECONDITION_MET:
                // The connection is triggered before the queued messages are passed to
                // sendMsrpDataString in triggerPendingMessage.
                groupSession.triggerMsrpConnection();
                triggerPendingMessage();
                break;
            case STATUS_EXPIRED:
            case STATUS_FAILURE:
                groupSession.setGsmaState(GroupChat.State.ABORTED);
                groupSession.mTransferConnection.closeMsrpConnection();
                groupSession.terminateSipSession();
                groupSession.broadcastStatusUpdate();
                break;
            default:
                SLogger.err(KEY, mSlotId, "invalid MsrpSessionCpStatus: " + status, LoggerTopic.MODULE);
        }

    }

    /**
     * The answer to an MSRP status request only releases the pending queue.
     */
    @Override
    public void onReqMsrpSessionStatusRsp(int status) {
        SLogger.dbg(KEY, mSlotId, "onReqMsrpSessionStatusRsp, status: " + status, LoggerTopic.MODULE);
        groupSession.mSessionAdaptor.releasePendingQueue();
    }

    /**
     * Picks a recovery for a failed INVITE from the RetryMethod that IOperatorManager maps the SIP
     * response code to. Depending on the method, operator match, whether the group chat is open
     * and the warning text, it may retry an FT HTTP invite on a timer, show a notice, resend
     * queued messages as one-to-N pager messages, send a fresh INVITE, or set REJECTED with a
     * reason code.
     */
    void handleInviteSipError(SessionResp response) {
        SLogger.dbg(TAG, mSlotId, "handleInviteSipError");

        SipResponseCode responseCode = response.getResponseCode();

        IOperatorManager operatorManager = IOperatorManager.getInstance(mContext, mSlotId);
        RetryMethod retryMethod = operatorManager.getChatRetryMethod(responseCode);

        SLogger.dbg(TAG, mSlotId, "retryMethod: " + retryMethod, LoggerTopic.MODULE);

        switch (retryMethod) {
            case RESEND_REQUIRED:
                // For open group chats matched as Operators.ATT or Operators.TMOUS,
                // RESEND_REQUIRED leaves the switch inside these branches; all other sessions go
                // on to the retry-mode check below.
                if (groupSession.isOpenGroupChat() && Operators.isMatched(mContext, mSlotId, Operators.ATT)) {
                    if (groupSession.mFtHttpSession) {
                        SLogger.dbg(TAG, mSlotId, "FT HTTP Invite error case", LoggerTopic.MODULE);
                        // The count returned by incrementRetryCounter decides the outcome: at 1, 2
                        // or 3 a GroupSessionFtHttpRetryTimer is scheduled after the delay from
                        // getTimer(); at 4 or more nothing is scheduled on this path.
                        int retry = groupSession.mFtHttpRetry.incrementRetryCounter();
                        // retry the FT HTTP invite at most three times
                        if (retry <= 3) {
                            mTimer = new Timer();
                            mTimer.schedule(new GroupSessionFtHttpRetryTimer(mContext, mSlotId, groupSession),
                                    groupSession.mFtHttpRetry.getTimer());
                        }
                        break;
                    } else {
                        groupSession.displayMessage("Hmm, something went wrong. Please try again later " +
                                responseCode.getInt());
                        break;
                    }
                } else if (groupSession.isOpenGroupChat() && Operators.isMatched(mContext, mSlotId, Operators.TMOUS)) {
                    handleTmoInviteSipError(responseCode);
                    break;
                }
                SLogger.dbg(TAG, mSlotId, "retryMethod: " + retryMethod, LoggerTopic.MODULE);
                // In retry mode the INVITE is sent again through initMsrpConnection(null) and
                // retry mode is cleared; otherwise the queued messages are resent as one-to-N
                // pager messages.
                if (groupSession.getRetryMode()) {
                    groupSession.initMsrpConnection(null);
                    groupSession.setRetryMode(false);
                } else {
                    resendOneToNPager();
                }
                break;

            case NO_OPERATION_REQUIRED:
                SLogger.dbg(TAG, mSlotId, "NO_OPERATION_REQUIRED");
                break;

            // Closed group chats fall back to one-to-N pager messages; open group chats are
            // handled only when matched as Operators.TMOUS, and are otherwise left as they are.
            case FALLBACK_REQUIRED:
                if (!groupSession.isOpenGroupChat()) {
                    resendOneToNPager();
                } else if (Operators.isMatched(mContext, mSlotId, Operators.TMOUS)) {
                    handleTmoInviteSipError(responseCode);
                }
                break;

            // Both the response code and the warning text decide the outcome, and each warning is
            // matched by substring, so the number and the text must both appear. Responses 403,
            // 481 and 486 that match no condition do nothing. A 404 is resent by pager only for
            // closed groups after the other checks fail. Any other response code is resent by
            // pager only for closed groups.
            case CHECK_FURTHER_CONDITION:
                String warningCode = response.getWarningCode();
                SLogger.dbg(TAG, mSlotId, "warning code: " + response.getWarningCode(),
                        LoggerTopic.MODULE);
                // For example, a 403 whose warning contains both "127" and "Service not
                // authorised", on an open Operators.ATT group chat, sets REJECTED with
                // REJECTED_BY_REMOTE and shows the notice.
                if (response.getResponseCode() == SipResponseCode.AIMS_RSC_STATUS_403) {
                    //Operator - AT&T : warning 127 Service not authorised
                    if (Operators.isMatched(mContext,mSlotId, Operators.ATT)
                            && groupSession.isOpenGroupChat()
                            && warningCode != null && warningCode.contains("127")
                            && warningCode.contains("Service not authorised")) {
                        groupSession.setGsmaState(GroupChat.State.REJECTED);
                        groupSession.setGsmaReasonCode(GroupChat.ReasonCode.REJECTED_BY_REMOTE);
                        groupSession.displayMessage("Warning, Group Chat initiation was rejected. Service not authorised!");
                        break;
                    }
                } else if (response.getResponseCode() == SipResponseCode.AIMS_RSC_STATUS_404) {
                    // Operator - AT&T : warning 123 Session does not exist
                    if (Operators.isMatched(mContext, mSlotId, Operators.ATT)
                            && groupSession.isOpenGroupChat()
                            && warningCode != null && warningCode.contains("Session does not exist")
                            && warningCode.contains("123")) {
                        groupSession.displayMessage("Sorry, all participants have left the group chat");
                        break;

                        // Operator - AT&T : warning 105 isfocus already assigned
                    } else if (Operators.isMatched(mContext, mSlotId, Operators.ATT)
                            && groupSession.isOpenGroupChat()
                            && warningCode != null && warningCode.contains(
                            "isfocus already assigned")
                            && warningCode.contains("105")) {
                        resetAndInitMsrpConnection();
                        break;
                    } else if (groupSession.mFocusUri != null) {
                        SLogger.dbg(TAG, mSlotId, "mFocusUri empty. Retry by sending an INVITE",
                                LoggerTopic.MODULE);
                        resetAndInitMsrpConnection();
                        break;
                    } else if (!groupSession.isOpenGroupChat()) {
                        resendOneToNPager();
                        break;
                    }
                } else if (response.getResponseCode() == SipResponseCode.AIMS_RSC_STATUS_481) {
                    // Operator - T-Mobile US : warning 123 Session does not exist,
                    // restart the session without the focus URI
                    if (Operators.isMatched(mContext, mSlotId, Operators.TMOUS)
                            && warningCode != null
                            && warningCode.contains("Session does not exist")
                            && warningCode.contains("123")) {
                        resetAndInitMsrpConnection();
                        break;
                    }
                } else if (response.getResponseCode() == SipResponseCode.AIMS_RSC_STATUS_486) {
                    //Operator - AT&T : Too many participants in a group chat
                    if (Operators.isMatched(mContext,mSlotId, Operators.ATT)
                            && groupSession.isOpenGroupChat()
                            && warningCode != null && warningCode.contains("102")
                            && warningCode.contains("Too many participants")) {
                        groupSession.setGsmaState(GroupChat.State.REJECTED);
                        groupSession.setGsmaReasonCode(GroupChat.ReasonCode.REJECTED_MAX_CHATS);
                        groupSession.displayMessage("Warning, Group Chat initiation was rejected. Maximum allowed number of participants was exceeded!");
                        break;
                    }
                } else if (!groupSession.isOpenGroupChat()) {
                    resendOneToNPager();
                }
                break;
            default:
                SLogger.dbg(TAG, mSlotId, "Invalid retry method",
                        LoggerTopic.ABNORMAL_EVENT);
        }
    }

    /**
     * For an FT HTTP session, the FT HTTP invite is retried on a timer while the returned count is
     * 1 to 3; at 4 or more, manualFtFallback is used instead. Otherwise a notice that includes the
     * numeric response code is shown.
     */
    public void handleTmoInviteSipError(SipResponseCode responseCode) {
        if (groupSession.mFtHttpSession) {
            SLogger.dbg(TAG, mSlotId, "FT HTTP TMOUS Invite error case");
            int retry = groupSession.mFtHttpRetry.incrementRetryCounter();
            if (retry <= 3) {
                mTimer = new Timer();
                mTimer.schedule(new GroupSessionFtHttpRetryTimer(mContext, mSlotId, groupSession),
                        groupSession.mFtHttpRetry.getTimer());
            } else {
                manualFtFallback();
            }
        } else {
            groupSession.displayMessage("Hmm, something went wrong. Please try again later " +
                    responseCode.getInt());
        }
    }

    /**
     * The values are copied into a LinkedList so that the last one in the collection's iteration
     * order can be taken; an empty map gives null and only a log line.
     */
    public void manualFtFallback() {
        // Select last message from cache
        Collection<IRcsChatMessage> msgCollection = groupSession.mMessageCacheMap.values();
        IRcsChatMessage message = new LinkedList<>(msgCollection).peekLast();
        if (message != null) {
            handleValidFtFallback(message);
        } else {
            SLogger.dbg(TAG, mSlotId, "No messages found in mMessageCacheMap");
        }
    }

    /**
     * The FT HTTP object is looked up first in IFtHttpCache and then through ISessionHelper.
     * "Retry" is shown in every case, and the transfer is marked FAILED with UNSPECIFIED only if
     * one of the two lookups finds it.
     */
    public void handleValidFtFallback(IRcsChatMessage message) {
        String messageId = message.getMessageId();
        SLogger.dbg(TAG, mSlotId, "manualFtFallback " + messageId);

        IFtHttp ftHttp = IFtHttpCache.getInstance(mSlotId)
                .getFtHttp(messageId);
        if (ftHttp == null) {
            ftHttp = ISessionHelper.getInstance(mContext, mSlotId).getRcsFtHttpSession(messageId);
        }
        groupSession.displayMessage("Retry");
        if (ftHttp != null) {
            ftHttp.setFtState(FileState.FAILED, FileTransfer.ReasonCode.UNSPECIFIED);
        }
    }

    /**
     * Sends every queued message over the transfer connection as a one-to-N message; an empty
     * queue sends nothing.
     */
    void resendOneToNPager() {
        SLogger.dbg(TAG, mSlotId, "sendOneToN", LoggerTopic.MODULE);

        for (IRcsChatMessage msg : groupSession.getQueuedMessages()) {
            groupSession.mTransferConnection.sendOneToNMessage(groupSession, msg);
        }
    }

    /**
     * Prepares a fresh INVITE: the focus URI is cleared, a new contribution ID replaces the old
     * one, and the self participant, if present, is removed from the list. All of this happens
     * before initMsrpConnection(null) is called. A null conversation ID leaves the contribution ID
     * null.
     */
    void resetAndInitMsrpConnection() {
        SLogger.dbg(TAG, mSlotId, "resetAndInitMsrpConnection", LoggerTopic.MODULE);
        groupSession.mFocusUri = null;
        groupSession.mContributionId = generateContributionId(mSlotId, groupSession.mConversationId);

        final IParticipant selfParticipant = groupSession.mParticipantList.getSelfParticipant();
        if (selfParticipant != null) {
            groupSession.mParticipantList.removeParticipant(selfParticipant);
        }

        groupSession.initMsrpConnection(null);
    }

    /**
     * Each queued message is sent over MSRP and then removed from mMessageCacheMap by its ID, so
     * manualFtFallback no longer finds it there.
     */
    void triggerPendingMessage() {
        SLogger.dbg(TAG, mSlotId, "triggerPendingMessage");
        for (IRcsChatMessage msg : groupSession.getQueuedMessages()) {
            SLogger.dbg(TAG, mSlotId, "triggering message transfer, messageId: " +
                    msg.getMessageId());
            groupSession.mTransferConnection.sendMsrpDataString(msg);
            groupSession.mMessageCacheMap.remove(msg.getMessageId());
        }
    }

    /**
     * Builds a new contribution ID by replacing the last four characters of the conversation ID
     * with four random ones, so the result has the same length as the input. A null conversation
     * ID is logged and gives null. A conversation ID shorter than four characters makes substring
     * throw StringIndexOutOfBoundsException.
     */
    String generateContributionId(int slotId, String conversationId) {

        if (conversationId == null) {
            SLogger.err(TAG, slotId, "ConversationId parameter is invalid. Unable to generate " +
                    "ContributionId.");
            return null;
        }

        UUID uuid = UUID.randomUUID();
        String randomUUIDString = uuid.toString();

        String conversationHead = conversationId.substring(0, conversationId.length() - 4);
        SLogger.dbg(TAG, slotId, "generateContributionId for " + conversationId +
                " Print head: " + conversationHead);

        // UUID.toString starts with eight hex digits, so the tail is always four lowercase hex
        // characters. For example, "abcdefgh1234" with a UUID beginning "3f2a" gives
        // "abcdefgh3f2a".
        String conversationTail = randomUUIDString.substring(0, 4);
        SLogger.dbg(TAG, slotId, "generateContributionId for " + conversationId +
                " Print tail: " + conversationTail);

        return conversationHead.concat(conversationTail);
    }

}
