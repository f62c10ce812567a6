/*
 * Implements the platform SipDelegate for one SIM slot, passing SIP messages between the
 * application and the IMS layer. Outgoing messages enter through sendMessage, which validates
 * them, checks registration and feature tags, records them in mSipMsgLinkMap by Via branch id and
 * hands them to DelegateMessageHandler. That handler reports back through onMessageSent or
 * onMessageSendFailure, and each of these removes the entry and notifies the application. Incoming
 * messages arrive through the onMessageReceived overloads, which may register a new dialog with
 * FeatureTagHandler, and then through handleIncomingMessage, which stores and forwards them; the
 * application answers with notifyMessageReceived or notifyMessageReceiveError. mSipMsgLinkMap and
 * the dialog table in FeatureTagHandler are the state these paths share.
 */
package com.bravelin.rcsservice.sipdelegate;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.telephony.ims.DelegateMessageCallback;
import android.telephony.ims.DelegateStateCallback;
import android.telephony.ims.SipDelegateConfiguration;
import android.telephony.ims.SipMessage;
import android.telephony.ims.stub.SipDelegate;

import com.bravelin.rcsservice.interfaces.registration.IRcsRegistration;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.IntStream;

public class SipDelegateImpl implements SipDelegate  {

    private static final String TAG = "[SIPD]";
    /**
     * Application-facing callback that receives send results and incoming messages; it is also
     * used to redeliver a message on a retry.
     */
    public final DelegateMessageCallback messageStateCallback;
    public final DelegateStateCallback delegateStateCallback;
    private final Context mContext;
    private final int mSlotId;
    private final SipDelegateMessageInfoParser mMessageInfoParser;
    private final DelegateMessageHandler mMessageHandler;
    /**
     * Raw map from Via branch id to SipMessage, holding both outgoing messages that await a send
     * result and incoming messages that await the application's answer; a later put with the same
     * branch id replaces the earlier message.
     */
    protected HashMap mSipMsgLinkMap;
    /**
     * Built per slot in the constructor; tracks feature tags and the active dialogs keyed by call
     * id that sendMessage, cleanupSession and the receive paths consult.
     */
    private final FeatureTagHandler mFeatureTagHandler;
    private final SipDelegateRegistrationHandler mSipDelegateRegistrationHandler;
    /**
     * Holds incoming messages that were redelivered once after reason 0. A message leaves this set
     * when a second reason 0 arrives for it or when its delivery is reported.
     */
    private final Set mRetriedMessages;

    public SipDelegateImpl(Context context, int slotId, DelegateMessageCallback messageCallback,
                           DelegateStateCallback stateCallback, DelegateMessageHandler messageHandler,
                           SipDelegateMessageInfoParser messageInfoParser,
                           SipDelegateRegistrationHandler sipDelegateRegistrationHandler) {
        mContext = context;
        mSlotId = slotId;
        messageStateCallback = messageCallback;
        delegateStateCallback = stateCallback;
        mMessageHandler = messageHandler;
        mSipMsgLinkMap = new HashMap();
        mMessageInfoParser = messageInfoParser;
        mFeatureTagHandler = new FeatureTagHandler(slotId);
        mSipDelegateRegistrationHandler = sipDelegateRegistrationHandler;
        mRetriedMessages = new HashSet<>();
    }

    @Override
    public void sendMessage(SipMessage sipMessage, long configVersion) {
        // Throws IllegalArgumentException before any state changes, so a rejected message leaves
        // no map or dialog entry behind.
        validateSendMessage(sipMessage, configVersion);

        String callId = mMessageInfoParser.getCallId(sipMessage.getHeaderSection());
        // The Via branch id serves as the transaction id, both as the key in mSipMsgLinkMap and in
        // the failure callbacks.
        String transactionId = mMessageInfoParser.getBranchId(sipMessage.getHeaderSection());
        SLogger.dbg(TAG, mSlotId, "sendMessage, callId : " + callId);

        // check if device is registered before proceeding to send message
        if (!IRcsRegistration.getInstance(mContext, mSlotId).isRegistered()) {
            SLogger.dbg(TAG, mSlotId, "unable to send message, current registration state : false", LoggerTopic.MODULE);
            // 9: not registered
            messageStateCallback.onMessageSendFailure(transactionId, 9);
            // Returning before the put leaves mSipMsgLinkMap untouched, so the failure callback is
            // the only report for this message.
            return;
        }

        // check if the original feature tag related in the original line exists
        boolean isInitialInvite = DialogStateChecker.checkIfNewDialog(sipMessage.getStartLine());
        // Tags are parsed for every message, but only a message that opens a new dialog is
        // checked; in-dialog requests and responses pass whatever tags they carry.
        List<String> featureTags = mMessageInfoParser.retrieveFeaturesFromSipMessage(sipMessage.getHeaderSection());
        if (isInitialInvite) {
            if (featureTags.isEmpty()) {
                // 6: invalid feature tag
                messageStateCallback.onMessageSendFailure(transactionId, 6);
                return;
            } else if (!mFeatureTagHandler.containsAnyFeatureTag(featureTags)) {
                SLogger.dbg(TAG, mSlotId, "feature tag not associated with delegate", LoggerTopic.MODULE);
                // 7: feature tag not enabled for this delegate
                messageStateCallback.onMessageSendFailure(transactionId, 7);
                return;
            }
        }
        // Stored before the handoff so that onMessageSent or onMessageSendFailure can find the
        // message by transaction id; without it those callbacks log an error and never notify the
        // application.
        mSipMsgLinkMap.put(transactionId, sipMessage);

        // The start-line code and the CSeq header together let DialogStateChecker decide whether
        // this message fails or closes a dialog.
        int reasonCode = mMessageInfoParser.getReasonCode(sipMessage.getStartLine());
        String cSeq = mMessageInfoParser.getCSEQHeader(sipMessage.getHeaderSection());
        // if 1st invite is sent, put it into map
        if (isInitialInvite) {
            // Registering the call id under the message's tags is what lets cleanupSession and
            // validateCleanupSession recognise this dialog later.
            mFeatureTagHandler.addActiveDialog(featureTags, callId);
        } else if (DialogStateChecker.checkIfDialogEstablishmentFailure(reasonCode, cSeq)
                || DialogStateChecker.checkIfDialogClosed(reasonCode, cSeq)) {
            SLogger.dbg(TAG, mSlotId, "dialog closed or establishment failure");
            removeActiveDialog(callId);
        }

        // The outcome comes back asynchronously through onMessageSent or onMessageSendFailure with
        // the same transactionId.
        mMessageHandler.sendMessage(this, sipMessage, configVersion, callId, transactionId);
    }


    /**
     * Validates an outgoing message and its config version.
     * @param sipMessage new outgoing sip message via sip delegate
     * @param configVersion sip configuration received by application
     * @throws IllegalArgumentException if the message or config version is invalid
     */
    public void validateSendMessage(SipMessage sipMessage, long configVersion) {

        if (sipMessage == null) {
            throw new IllegalArgumentException("Invalid SipMessage");
        }

        String headerSection = sipMessage.getHeaderSection();
        // Call id and branch id must be non-null and non-empty because they become the dialog key
        // and the map key; a null header section would throw NullPointerException here instead.
        if (headerSection.isEmpty()) {
            throw new IllegalArgumentException("Invalid HeaderSection");
        }
        String callId = mMessageInfoParser.getCallId(headerSection);
        if (callId == null || callId.isEmpty()) {
            throw new IllegalArgumentException("Invalid CallId");
        }
        String branchId = mMessageInfoParser.getBranchId(headerSection);
        if (branchId == null || branchId.isEmpty()) {
            throw new IllegalArgumentException("Invalid BranchId");
        }

        // Only negative versions are rejected; the version is not compared with any current
        // configuration here.
        if (configVersion < 0) {
            throw new IllegalArgumentException("ConfigVersion: " + configVersion);
        }

    }


    /**
     * Closes the dialog with the given call id if it is known, then tries deregistration.
     *
     * @param callId dialog call id
     */
    @Override
    public void cleanupSession(String callId) {
        SLogger.dbg(TAG, mSlotId, "cleanupSession", LoggerTopic.MODULE);

        // An unknown call id is only logged, while a null one throws before deregistration is
        // attempted.
        if (validateCleanupSession(callId)) {
            removeActiveDialog(callId);
            // The dialog is removed from the table and its listener is dropped before the handler
            // is asked to close it.
            mMessageHandler.closeDialog(callId);
        }
        // Runs whether or not the call id was known.
        mSipDelegateRegistrationHandler.tryDeregistration();
    }

    private boolean validateCleanupSession(String callId) {
        if (callId == null) {
            throw new IllegalArgumentException("Invalid CallId");
        }
        if (!mFeatureTagHandler.containsCallId(callId)) {
            SLogger.dbg(TAG, mSlotId, "validateCleanupSession, unknown callId : " + callId);
            return false;
        }
        return true;
    }


    /**
     * Removes the delivered message from the pending messages.
     * @param viaTransactionId transaction id of the delivered message
     */
    @Override
    public void notifyMessageReceived(String viaTransactionId) {
        validateNotifyMessage(viaTransactionId);

        SLogger.dbg(TAG, mSlotId, "notifyMessageReceived");
        // The inner remove returns the stored message, which is then cleared from
        // mRetriedMessages. Validation has already confirmed that the id is pending, so a second
        // notification for the same id throws.
        mRetriedMessages.remove(mSipMsgLinkMap.remove(viaTransactionId));
    }

    private void validateNotifyMessage(String viaTransactionId) {
        if (viaTransactionId == null) {
            throw new IllegalArgumentException("Invalid ViaTransactionId");
        }
        // Unknown ids throw, so the application can only acknowledge messages that were stored by
        // sendMessage or handleIncomingMessage and not yet resolved.
        if (!mSipMsgLinkMap.containsKey(viaTransactionId)) {
            throw new IllegalArgumentException("SipMsg not found for this TransactionId: " + viaTransactionId);
        }
    }


    /**
     * Handles a delivery failure reported by the application; an unknown reason is retried once.
     * @param viaTransactionId transaction id of the failed message
     * @param reason failure code
     */
    @Override
    public void notifyMessageReceiveError(String viaTransactionId, int reason) {
        validateNotifyMessageReceiveError(viaTransactionId, reason);

        SLogger.dbg(TAG, mSlotId, "notifyMessageReceiveError reason: " + reason);
        // Uses get rather than remove so that the entry survives a retry and the redelivered
        // message can still be acknowledged under the same branch id.
        SipMessage sipMsg = (SipMessage) mSipMsgLinkMap.get(viaTransactionId);
        // 0: unknown reason, retry delivery once
        if (reason == 0) {
            if (!mRetriedMessages.contains(sipMsg)) {
                SLogger.dbg(TAG, mSlotId, "Retry to deliver failed message", LoggerTopic.MODULE);
                mRetriedMessages.add(sipMsg);
                messageStateCallback.onMessageReceived(sipMsg);
                return;
            }
            SLogger.dbg(TAG, mSlotId, "Same error reason received for retried message", LoggerTopic.MODULE);
            mRetriedMessages.remove(sipMsg);
        }
        if (sipMsg != null) {
            // The branch id is parsed again from the stored message rather than taken from
            // viaTransactionId.
            mMessageHandler.sendMessageResult(sipMsg, mMessageInfoParser.getBranchId(sipMsg.getHeaderSection()));
        } else {
            SLogger.err(TAG, mSlotId, "SipMsg not found for this TransactionId", LoggerTopic.MODULE);
        }

        // The entry is dropped only on this final path; the retry path above returns before
        // reaching it.
        mSipMsgLinkMap.remove(viaTransactionId);
    }

    private void validateNotifyMessageReceiveError(String viaTransactionId, int reason) {
        validateNotifyMessage(viaTransactionId);

        // check if reason code is 0-11
        if (IntStream.of(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11)
                .noneMatch(i -> i == reason)) {
            throw new IllegalArgumentException("Message failure reason: " + reason);
        }

    }


    /**
     * Stores an incoming message, removes its dialog if it ended, and forwards it to the application.
     * @param sipMessage incoming sip message received by SipDelegate
     */
    public void handleIncomingMessage(SipMessage sipMessage) {
        if (sipMessage == null) {
            SLogger.warn(TAG, mSlotId, "message is null", LoggerTopic.MODULE);
            return;
        }

        String viaTransactionId = mMessageInfoParser.getBranchId(sipMessage.getHeaderSection());
        String callId = mMessageInfoParser.getCallId(sipMessage.getHeaderSection());

        // A message without a branch id or call id is dropped without reaching the application,
        // because it could never be acknowledged or tied to a dialog. Empty strings still pass.
        if (viaTransactionId == null || callId == null) {
            SLogger.err(TAG, mSlotId, "TransactionId not valid", LoggerTopic.MODULE);
            return;
        }
        // Stored so that the application's notifyMessageReceived or notifyMessageReceiveError can
        // resolve it by branch id.
        mSipMsgLinkMap.put(viaTransactionId, sipMessage);

        int reasonCode = mMessageInfoParser.getReasonCode(sipMessage.getStartLine());
        String cSeq = mMessageInfoParser.getCSEQHeader(sipMessage.getHeaderSection());
        // A message that fails or closes a dialog removes that dialog before it is forwarded, so
        // even a dialog just added by onMessageReceived can be removed again here.
        if (DialogStateChecker.checkIfDialogEstablishmentFailure(reasonCode, cSeq) ||
                DialogStateChecker.checkIfDialogClosed(reasonCode, cSeq)) {
            removeActiveDialog(mMessageInfoParser.getCallId(sipMessage.getHeaderSection()));
        }
        messageStateCallback.onMessageReceived(sipMessage);
    }

    /**
     * Handle incoming out of dialog messages
     *
     * @param message incoming sip message
     * @param featureTag feature tag to associate with a new dialog
     * @param callId dialog id
     */
    public void onMessageReceived(SipMessage message, String featureTag, String callId) {
        SLogger.dbg(TAG, mSlotId, "onMessageReceived for out of dialog messages");
        // The dialog is registered under the single tag and the call id given by the caller, not
        // under tags parsed from the headers; handleIncomingMessage still parses the call id on
        // its own for storage.
        if (DialogStateChecker.checkIfNewDialog(message.getStartLine())) {
            List<String> dummyFeatureTag = Collections.singletonList(featureTag);
            mFeatureTagHandler.addActiveDialog(dummyFeatureTag, callId);
        }
        handleIncomingMessage(message);
    }

    /**
     * Handle IMS-layer incoming messages
     * @param sipMessage incoming sip message received by SipDelegate
     */
    public void onMessageReceived(SipMessage sipMessage) {
        SLogger.dbg(TAG, mSlotId, "onMessageReceived");
        String callId = mMessageInfoParser.getCallId(sipMessage.getHeaderSection());
        // A message without a call id is dropped here, before any dialog is registered or the
        // message is stored.
        if (callId == null) {
            SLogger.dbg(TAG, mSlotId, "Invalid SipMessage, Failed to extract CallId", LoggerTopic.MODULE);
            return;
        }

        if (DialogStateChecker.checkIfNewDialog(sipMessage.getStartLine())) {
            // Unlike the three-argument overload, this path takes the feature tags from the
            // message's own headers.
            List<String> featureTags = mMessageInfoParser.retrieveFeaturesFromSipMessage(sipMessage.getHeaderSection());
            mFeatureTagHandler.addActiveDialog(featureTags, callId);
        }
        handleIncomingMessage(sipMessage);
    }

    public void onMessageSent(String transactionId) {
        SLogger.dbg(TAG, mSlotId, "onMessageSent : " + transactionId);
        // Removing the entry ends its tracking; an id that is not pending is only logged and the
        // application is not told.
        SipMessage sipMessage = (SipMessage) mSipMsgLinkMap.remove(transactionId);
        if (sipMessage == null) {
            SLogger.err(TAG, mSlotId, "SipMessage Does not exist in mSipMsgLinkMap", LoggerTopic.MODULE);
            return;
        }
        messageStateCallback.onMessageSent(transactionId);
    }

    public void onMessageSendFailure(String transactionId, int reason) {
        SLogger.dbg(TAG, mSlotId, "onMessageSendFailure, reason : " + reason);

        SipMessage sipMessage = (SipMessage) mSipMsgLinkMap.remove(transactionId);
        if (sipMessage == null) {
            SLogger.err(TAG, mSlotId, "SipMessage with transactionId : " + transactionId + " does not exist in mSipMsgLinkMap", LoggerTopic.MODULE);
            return;
        }

        // If the failed message was the one that opened a dialog, the entry that sendMessage added
        // for it is removed, so no unestablished dialog stays in the table.
        if (DialogStateChecker.checkIfNewDialog(sipMessage.getStartLine())) {
            // remove the active dialog of the unestablished dialog
            SLogger.err(TAG, mSlotId, "Dialog establishment failure, clearing from map", LoggerTopic.MODULE);
            removeActiveDialog(mMessageInfoParser.getCallId(sipMessage.getHeaderSection()));
        }

        // The switch only chooses a log line; every reason, including codes it does not list, is
        // forwarded unchanged below.
        switch(reason) {
            case 0:
                SLogger.dbg(TAG, mSlotId, "Message Failure Unknown reason, cannot send Message", LoggerTopic.MODULE);
                break;
            case 10:
                SLogger.dbg(TAG, mSlotId, "Configuration mismatch, cannot send Message", LoggerTopic.MODULE);
                break;
            case 6:
                SLogger.dbg(TAG, mSlotId, "Feature Tag is INVALID, cannot send Message", LoggerTopic.MODULE);
                break;
            case 3:
                SLogger.dbg(TAG, mSlotId, "Start line is INVALID, cannot send Message", LoggerTopic.MODULE);
                break;
            case 4:
                SLogger.dbg(TAG, mSlotId, "Header fields are INVALID, cannot send Message", LoggerTopic.MODULE);
                break;
            case 5:
                SLogger.dbg(TAG, mSlotId, "Body content is INVALID, cannot send Message", LoggerTopic.MODULE);
                break;
            case 8:
                SLogger.dbg(TAG, mSlotId, "Network not available, cannot send Message", LoggerTopic.MODULE);
                break;
            default:
                SLogger.dbg(TAG, mSlotId, "Invalid reason code, cannot send Message reason: " + reason, LoggerTopic.MODULE);
                break;
        }
        messageStateCallback.onMessageSendFailure(transactionId, reason);
    }

    public void onRegistrationConfigUpdate(SipDelegateConfiguration.Builder configBuilder) {
        // update imei if applied
        final TelephonyManager tm = mContext.getSystemService(TelephonyManager.class);
        // The IMEI for this slot is set from TelephonyManager, or an empty string if that service
        // is unavailable, before the configuration is built and pushed to the application.
        configBuilder.setImei(tm != null ? tm.getImei(mSlotId) : "");
        SipDelegateConfiguration config = configBuilder.build();
        SLogger.dbg(TAG, mSlotId, "onRegistrationConfigUpdate, version : " + config.getVersion(), LoggerTopic.MODULE);
        delegateStateCallback.onConfigurationChanged(config);
    }

    public FeatureTagHandler getFeatureTagHandler() {
        return mFeatureTagHandler;
    }

    public void triggerLatestDelegateConfiguration(SipDelegateConfiguration config) {
        // A null configuration is only logged, and the application receives no change.
        if (config != null) {
            delegateStateCallback.onConfigurationChanged(config);
        } else {
            SLogger.dbg(TAG, mSlotId, "triggerLatestDelegateConfiguration, missing valid config");
        }
    }

    @Override
    public String toString() {
        // Every item is followed by a closing bracket, so two active dialogs a and b render as
        // "[Active dialogs= a]b]". The pending list shows every key in mSipMsgLinkMap, including
        // incoming ones.
        final StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append("[FeatureTags= ").append(mFeatureTagHandler.getFeatureTagNames().toString()).append("]");
        sb.append("[RegisteredFeatureTags= ").append(mFeatureTagHandler.getRegisteredFeatureTagNames().toString()).append("]");
        sb.append("[Active dialogs= ");
        mFeatureTagHandler.getAllActiveDialogs().forEach(f->sb.append(f).append("]"));
        sb.append("[PendingOutgoingMessages transactionId= ");
        mSipMsgLinkMap.keySet().forEach(f->sb.append(f).append("]"));
        sb.append("[RetriedMessages transactionId= ");
        // The cast is needed because mRetriedMessages is a raw Set; each retried message is shown
        // by its branch id.
        mRetriedMessages.forEach((Consumer<SipMessage>) msg -> {
            sb.append(mMessageInfoParser.getBranchId(msg.getHeaderSection())).append("]");
        });
        return sb.toString();
    }

    /**
     * Keeps the dialog table and the handler's per-dialog listener in step. Every dialog-ending
     * path in this class goes through here, and cleanupSession also closes the dialog in the
     * handler.
     */
    public void removeActiveDialog(String callId) {
        mFeatureTagHandler.removeActiveDialog(callId);
        mMessageHandler.removeSipDelegateMessageListener(callId);
    }

}
