/*
 * Decides how a one-to-one chat session recovers after its INVITE gets a SIP error response.
 * handleInviteSipError first records an extended reason code on the parent session. It then asks
 * the per-slot operator manager which retry method applies to the response code and dispatches on
 * it: a timed FT HTTP retry or a manual file-transfer fallback for two operators, a standalone or
 * large-mode pager resend of queued session-mode messages, SMS fallback on a 127 warning, or the
 * 403 and 481 handlers. All state it reads and changes lives on the parent SingleSession,
 * including its message cache, chat mode, FT HTTP retry counter and transfer connection.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.chat.signalling.SessionResp;
import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.configuration.Operators;
import com.bravelin.rcsservice.datamodels.types.chat.RetryMethod;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileState;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.Content.Status;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.ExtReasonCode;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttp;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttpCache;
import com.bravelin.rcsservice.interfaces.session.IOperatorManager;
import com.bravelin.rcsservice.interfaces.session.ISessionHelper;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Timer;
import com.bravelin.rcsservice.maap.ChatBotSearchErrorHandling;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;

/**
 * The helper class to handle any error cases for 1to1.
 */
public class SingleSessionErrorHandlingHelper {

    /**
     * Log tag; the network listener below uses the same string, so output from both classes groups
     * together.
     */
    static final String TAG = "[SESS][SNGL]";

    /**
     * Owning session; every action here goes through its fields and methods, so this helper keeps
     * no message state of its own.
     */
    SingleSession mParent;

    /**
     * Upper bound on the value returned by the FT HTTP retry counter for scheduling another timed
     * retry; once the returned count exceeds 3 the user is shown an error text instead.
     */
    private static final int MAX_ATT_RETRY = 3;

    /**
     * Content length at which a fallback resend switches to large-mode text: 1300 or more
     * characters go large mode, 1299 or fewer go as a standalone pager message.
     */
    private static final int STANDALONE_PAGER_LARGER_SIZE = 1300;

    Context mContext;

    int mSlotId;

    /**
     * slotId selects the per-slot singletons used below, such as the operator manager, the FT HTTP
     * cache, the session helper and the retry message manager.
     */
    public SingleSessionErrorHandlingHelper(Context context, int slotId, SingleSession parent) {
        mContext = context;
        mSlotId = slotId;
        mParent = parent;
    }

    /**
     * Handles a SIP error response to an INVITE according to the operator's chat retry method.
     */
    public void handleInviteSipError(SessionResp sessionResp) {
        SLogger.dbg(TAG, mSlotId, "handleInviteSipError");

        SipResponseCode code = sessionResp.getResponseCode();
        Collection<IRcsChatMessage> messageMap = mParent.mMessageCacheMap.values();
        // Copies the cache values into a list so that entries can be removed from mMessageCacheMap
        // inside the loop below without disturbing the iteration, and so the final entry can be
        // taken by index.
        List<IRcsChatMessage> messageList = new ArrayList<>(messageMap);

        // Mark 503 failures with a dedicated extended reason code
        if (code == SipResponseCode.AIMS_RSC_STATUS_503) {
            mParent.setGsmaExtReasonCode(ChatLog.Message.ExtReasonCode.EXT_FAILED_503);
        } else {
            mParent.setGsmaExtReasonCode(ChatLog.Message.ExtReasonCode.UNSPECIFIED);
        }

        // The operator manager maps the SIP response code to a retry method, so the same code can
        // lead to different branches on different operators.
        RetryMethod retryMethod = IOperatorManager.getInstance(mContext, mSlotId).getChatRetryMethod(code);
        SLogger.dbg(TAG, mSlotId, retryMethod + ", status: " + code, LoggerTopic.MODULE);
        switch (retryMethod) {
            case RESEND_REQUIRED:
            case FALLBACK_REQUIRED:
                // FT HTTP sessions for this operator are retried on a timer rather than rerouted
                // as text. Each new Timer starts its own background thread, cancelled once the
                // retry has run.
                if(Operators.isMatched(mContext, mSlotId, Operators.ATT) && mParent.mFtHttpSession) {
                    SLogger.dbg(TAG, mSlotId, "FT HTTP Invite error case", LoggerTopic.MODULE);
                    // When the returned count is 1 to 3, a one-shot retry timer is scheduled with
                    // the delay from mFtHttpRetry.getTimer(); a returned 4 instead shows the error
                    // text ending in the numeric SIP code.
                    if (mParent.mFtHttpRetry.incrementRetryCounter() <= MAX_ATT_RETRY) {
                        ChatBotSearchErrorHandling.scheduleOnce(new Timer(),
                                new SingleSessionFtHttpRetryTimer(mContext, mSlotId, mParent),
                                mParent.mFtHttpRetry.getTimer());
                    } else {
                        mParent.displayMessage("something went wrong. Please try again later " + code.getInt());
                    }
                    // Breaking here skips the per-message pager fallback loop, so queued text
                    // messages are not resent for an FT HTTP session on this operator.
                    break;
                } else if(Operators.isMatched(mContext, mSlotId, Operators.TMOUS) && mParent.mFtHttpSession) {
                    // Takes the final entry in the cache's value order as the file transfer to
                    // fall back; the failure is reported through the FT state rather than by a
                    // resend.
                    IRcsChatMessage rcsChatMessage = messageList.get(messageList.size() - 1);
                    String messageId = rcsChatMessage.getMessageId();
                    manualFtFallback(messageId);
                    break;
                }
                for (IRcsChatMessage message : messageList) {
                    SLogger.dbg(TAG, mSlotId, "checking messageList, messageId: " + message.getMessageId() + ", GsmaMessageStatus: " + message.getGsmaMessageStatus()
                            + ", ChatMode: " + message.getChatMode(), LoggerTopic.MODULE);
                    // Only messages still QUEUED in session mode are resent; messages in any other
                    // status or mode stay in the cache untouched.
                    if (message.getChatMode() == ChatMode.SESSION_MODE && message.getGsmaMessageStatus() == ChatLog.Message.Content.Status.QUEUED) {
                        // With no warning header the message gets the pager fallback; a warning
                        // containing the 127 text goes to SMS fallback or marks the message
                        // failed, and any other warning also uses the pager fallback.
                        if (sessionResp.getWarningCode() == null) {
                            //send message via PagerLarge
                            handlePagerLargeFallback(message);
                        } else {
                            if (sessionResp.getWarningCode().contains("127 Service not authorised")) {
                                handle127WarningCodeFallback(message);
                            } else {
                                handlePagerLargeFallback(message);
                            }
                        }
                        // Removed after the fallback attempt whatever it did, including when
                        // standalone auth is off and nothing was sent, so a later error on this
                        // session won't try the same message again.
                        mParent.mMessageCacheMap.remove(message.getMessageId());
                    }
                }
                break;
            case NO_OPERATION_REQUIRED:
                // Nothing is resent, but the extended reason code set above stays on the parent
                // session.
                break;
            case DISPLAY_ERROR:
                mParent.displayMessage("error occurred");
                return;
            // The outcome now depends on the exact response code; codes other than 403, 404 and
            // 481 are only logged as errors.
            case CHECK_FURTHER_CONDITION:
                // retrieve last message sent
                IRcsChatMessage rcsChatMessage = messageList.get(messageList.size() - 1);
                switch (code) {
                    case AIMS_RSC_STATUS_403:
                        handleInvite403Error(rcsChatMessage, sessionResp.getWarningCode());
                        break;
                    case AIMS_RSC_STATUS_481:
                        handleInvite481Error(rcsChatMessage, sessionResp.getWarningCode());
                        break;
                    case AIMS_RSC_STATUS_404:
                        // A 404 repeats the resend branch's FT HTTP timer retry and manual FT
                        // fallback for the two operators; any other session resends the chosen
                        // message directly in pager mode, without checking standalone
                        // authorisation.
                        if(Operators.isMatched(mContext, mSlotId, Operators.ATT) && mParent.mFtHttpSession) {
                            SLogger.dbg(TAG, mSlotId, "FT HTTP Invite error case", LoggerTopic.MODULE);
                            if (mParent.mFtHttpRetry.incrementRetryCounter() <= MAX_ATT_RETRY) {
                                ChatBotSearchErrorHandling.scheduleOnce(new Timer(),
                                        new SingleSessionFtHttpRetryTimer(mContext, mSlotId, mParent),
                                        mParent.mFtHttpRetry.getTimer());
                            } else {
                                mParent.displayMessage("Hmm, something went wrong. Please try again later " + code.getInt());
                            }
                        } else if(Operators.isMatched(mContext, mSlotId, Operators.TMOUS) && mParent.mFtHttpSession) {
                            String messageId = rcsChatMessage.getMessageId();
                            manualFtFallback(messageId);
                        } else {
                            // send message via PagerMode
                            mParent.mTransferConnection.sendStandaloneMessage(mParent, rcsChatMessage);
                        }
                        break;
                    default:
                        SLogger.err(TAG, mSlotId, "invalid status code: " + code, LoggerTopic.MODULE);
                        break;
                }
                return;
            // Retry methods not listed above leave the session unchanged apart from the extended
            // reason code.
            default:
                SLogger.dbg(TAG, mSlotId, "No operation required!");
                return;
        }
    }

    /**
     * Marks the file transfer for messageId as FAILED, with a reason telling the client which
     * fallback to use: SLM when standalone message auth is configured, otherwise MMS. The transfer
     * is looked up first in the per-slot FT HTTP cache and, if absent there, through the session
     * helper.
     */
    private void manualFtFallback(String messageId) {
        boolean standAloneAuthSupported = mParent.mChatConfiguration.isStandAloneMsgAuth();
        IFtHttp rcsFtHttp = IFtHttpCache.getInstance(mSlotId).getFtHttp(messageId);
        if (rcsFtHttp == null) {
            rcsFtHttp = ISessionHelper.getInstance(mContext, mSlotId).getRcsFtHttpSession(messageId);
        }
        if (standAloneAuthSupported) {
            mParent.displayMessage("Retry SLM");
            rcsFtHttp.setFtState(FileState.FAILED, FileTransfer.ReasonCode.FAILED_FALLBACK_SLM);
            return;
        }
        mParent.displayMessage("Retry MMS");
        rcsFtHttp.setFtState(FileState.FAILED, FileTransfer.ReasonCode.FAILED_FALLBACK_MMS);
    }

    /**
     * Resends a queued session message as a standalone message and picks large mode for long
     * content; without standalone auth it sends nothing, and the caller still drops the message
     * from the cache.
     */
    private void handlePagerLargeFallback(IRcsChatMessage message) {
        SLogger.dbg(TAG, mSlotId, "handlePagerLargeFallback");
        boolean standAloneAuthSupported = mParent.mChatConfiguration.isStandAloneMsgAuth();
        // Length is measured on the content's toString() form, which is also the text handed to
        // large mode.
        String messageContent = message.getMessageContent().toString();
        if (standAloneAuthSupported) {
            SLogger.dbg(TAG, mSlotId, "standaloneAuth supported, retrying as standalone", LoggerTopic.MODULE);
            if (messageContent.length() >= STANDALONE_PAGER_LARGER_SIZE) {
                //trigger PagerLarge message flow
                mParent.mSingleSessionSendHelper.sendLargeModeTextMessage(messageContent);
            } else {
                mParent.mTransferConnection.sendStandaloneMessage(mParent, message);
            }
        } else {
            SLogger.dbg(TAG, mSlotId, "standaloneAuth not supported", LoggerTopic.MODULE);
            return;
        }
    }

    /**
     * Handles the 127 Service not authorised warning: with SMS/MMS fallback by service enabled,
     * the whole session switches to SMSMMS_MODE and the content goes out as SMS; otherwise the
     * message is marked FAILED with reason FAILED_SEND.
     */
    private void handle127WarningCodeFallback(IRcsChatMessage rcsChatMessage) {
        if (mParent.mChatConfiguration.isSingleChatSmsMmsFallBackByService()) {
            mParent.setChatMode(ChatMode.SMSMMS_MODE);
            mParent.sendSMSMessage(rcsChatMessage.getMessageContent().getContent());
        } else {
            rcsChatMessage.setReasonCode(ChatLog.Message.Content.ReasonCode.FAILED_SEND);
            rcsChatMessage.setGsmaMessageStatus(ChatLog.Message.Content.Status.FAILED);
        }
    }

    /**
     * Acts only on a message still queued in session mode. With a warning header it applies the
     * 127 fallback, or a standalone resend when authorised, and then drops the message from the
     * cache. Without a warning it puts the whole session in the retry message manager's queue to
     * wait for re-registration. Only when that queue refuses the session is the message failed,
     * removed and reported to the user.
     */
    public void handleInvite403Error(IRcsChatMessage message, String warningCode) {
        SLogger.dbg(TAG, mSlotId, "handleInvite403Error, messageId: " + message.getMessageId(), LoggerTopic.MODULE);

        boolean standAloneAuthSupported = mParent.mChatConfiguration.isStandAloneMsgAuth();
        if (message.getChatMode() == ChatMode.SESSION_MODE && message.getGsmaMessageStatus() == ChatLog.Message.Content.Status.QUEUED) {
            SLogger.dbg(TAG, mSlotId, "triggering session mode message transfer, messageId: " + message.getMessageId(), LoggerTopic.MODULE);
            if (warningCode != null) {
                // Handle warningCode if included in the response
                if (warningCode.contains("127 Service not authorised")) {
                    if (mParent.mChatConfiguration.isSingleChatSmsMmsFallBackByService()) {
                        mParent.setChatMode(ChatMode.SMSMMS_MODE);
                        mParent.sendSMSMessage(message.getMessageContent().getContent());
                    } else {
                        message.setReasonCode(ChatLog.Message.Content.ReasonCode.FAILED_SEND);
                        message.setGsmaMessageStatus(ChatLog.Message.Content.Status.FAILED);
                    }
                } else if (standAloneAuthSupported) {
                    mParent.mTransferConnection.sendStandaloneMessage(mParent, message);
                } else {
                    SLogger.dbg(TAG, mSlotId, " standaloneAuth not supported", LoggerTopic.MODULE);
                }
                mParent.mMessageCacheMap.remove(message.getMessageId());
            } else {
                SLogger.dbg(TAG, mSlotId, "Warning code is empty. Wait for re-registration ind", LoggerTopic.MODULE);
                final RetryMessageManager manager = RetryMessageManager.getInstance(mContext, mSlotId);
                // A true result means the session is now waiting, so the message keeps its cache
                // entry and QUEUED status for the later retry.
                if (manager.addChatSessionToRetryQueue(mParent.mConversationId, mParent)) {
                    //if successfully added, start waiting
                    SLogger.dbg(TAG, mSlotId, "Newly set this session as retry session");
                    return;
                } else {
                    SLogger.dbg(TAG, mSlotId, "Fail for 4 consecutive retry", LoggerTopic.MODULE);
                    message.setGsmaMessageStatus(ChatLog.Message.Content.Status.FAILED);
                    mParent.mMessageCacheMap.remove(message.getMessageId());
                    mParent.displayMessage("ERROR - Message: \"" + message.getMessageContent() + "\" sending failed after 5 consecutive attempts!");
                }
            }
        } else {
            // Last message is not for resend or retry
            SLogger.dbg(TAG, mSlotId, "Last message is not for resend or retry", LoggerTopic.MODULE);
        }
    }

    /**
     * Any warning on a 481 is only logged; without one, the message is resent as standalone when
     * standalone auth is configured. Unlike the 403 path, the message status and cache entry are
     * left as they are.
     */
    public void handleInvite481Error(IRcsChatMessage message, String warningCode) {
        SLogger.dbg(TAG, mSlotId, "handleInvite481Error, messageId: " + message.getMessageId(), LoggerTopic.MODULE);

        if (warningCode != null) {
            SLogger.dbg(TAG, mSlotId, "unable to handle warningCode: " + warningCode, LoggerTopic.ABNORMAL_EVENT);
            return;
        } else {
            if (mParent.mChatConfiguration.isStandAloneMsgAuth()) {
                mParent.mTransferConnection.sendStandaloneMessage(mParent, message);
            } else {
                SLogger.dbg(TAG, mSlotId, " standaloneAuth not supported");
                return;
            }
        }
    }
}
