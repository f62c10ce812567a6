/*
 * Receives network adaptor callbacks for one one-to-one SingleSession about standalone pager and
 * large-mode messages, revoke results and geolocation push data. Incoming pager and geo push
 * messages are stored through the per-slot message helper, broadcast, answered on the transfer
 * connection, and acknowledged with a delivery IMDN when the sender's bit mask asks for one.
 * Responses look the stored message up by id; a SENT pager response removes it from the parent's
 * cache. Both indication response handlers end by releasing the session adaptor's pending queue,
 * so requests held back meanwhile go out.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.chat.signalling.SessionResp;
import com.bravelin.rcsservice.chat.signalling.StandaloneResp;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask.ChatBitMaskFlag;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.Content.Status;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.gsma.chat.ChatIntent;
import com.bravelin.rcsservice.interfaces.chat.IMessageHelper;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.IMessageNetworkListener;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog;

/**
 * The listener to be used when incoming messages are coming for 1to1.
 */
class SingleSessionMessageNetworkListener implements IMessageNetworkListener {

    static final String TAG = "[SESS][SNGL]";

    Context mContext;

    int mSlotId;

    /**
     * Session this listener serves; every callback acts through its cache, chat listener, transfer
     * connection, IMDN manager or adaptor.
     */
    SingleSession mParent;

    /**
     * Leaves every field unset; the three-argument constructor is the one that ties the listener
     * to a session and slot.
     */
    public SingleSessionMessageNetworkListener() {

    }

    public SingleSessionMessageNetworkListener(Context context, int slotId, SingleSession parent) {
        mContext = context;
        mSlotId = slotId;
        mParent = parent;
    }

    @Override
    public void onReqStandalonePagerRsp(String messageId, int sipStatus) {
        SLogger.dbg(TAG, mSlotId, "onRespStandalonePagerRsp, messageId: " + messageId + ", status: " + sipStatus, LoggerTopic.MODULE);
        // Looks the message up by id in the per-slot helper and passes it to both the plain and
        // the extended status-change callbacks, so listeners of either kind see the new status.
        IRcsChatMessage rcsChatMessage = IMessageHelper.getInstance(mContext, mSlotId).getRcsChatMessage(messageId);
        mParent.mChatListener.singleMessageStatusChanged(rcsChatMessage);
        mParent.mChatListener.singleMessageStatusChangedExt(rcsChatMessage);
    }

    /**
     * Standalone Indication Message
     * Sent from remote side
     * @param sessionId
     * @param messageId
     * @param rcsChatMessage
     * @param localUri
     */
    @Override
    public void onIndStandalonePagerMt(int sessionId, String messageId, IRcsChatMessage rcsChatMessage, String localUri) {
        SLogger.dbg(TAG, mSlotId, "onIndStandalonePagerMt, messageId: " + messageId, LoggerTopic.MODULE);

        // Check whether this is a number in contacts, or unknown number...
        ContactChecker.checkUnknownContact(mParent, rcsChatMessage.getSender());

        // Stores the message under its id in the per-slot helper, the same store that
        // getRcsChatMessage reads in the response and revoke handlers below.
        IMessageHelper chatHelper = IMessageHelper.getInstance(mContext, mSlotId);
        chatHelper.addNewChatMessage(messageId, rcsChatMessage);
        // To put an entry in DB and send a Broadcast
        ChatIntent.sendNewMessageBroadCast(mContext, mSlotId, rcsChatMessage);

        // response
        mParent.mTransferConnection.respondStandalonePagerMt(rcsChatMessage);

        // check if IMDN required and send imdn disposition
        if(rcsChatMessage.getChatBitMask().getChatBitMaskField(ChatBitMask.ChatBitMaskFlag.DELIVERY_NOTIFICATION_REQD)) {
            // The IMDN manager takes the local URI from this indication as its own number before
            // the delivery notification is built.
            mParent.mImdnReportManager.setSelfNumber(localUri);
            mParent.mImdnReportManager.generateImdnMessage(DispositionType.DELIVERY_NOTIFICATION, rcsChatMessage);
        }
    }

    /**
     * Standalone Indication Response Message
     * Sent from remote side
     * @param messageId
     * @param sipStatus
     * @param standaloneResp
     */
    @Override
    public void onIndStandalonePagerRsp(String messageId, int sipStatus, StandaloneResp standaloneResp) {
        SLogger.dbg(TAG, mSlotId, "onIndStandalonePagerRsp, messageId: " + messageId + ", status: " + sipStatus, LoggerTopic.MODULE);

        IMessageHelper chatHelper = IMessageHelper.getInstance(mContext, mSlotId);
        IRcsChatMessage rcsChatMessage = chatHelper.getRcsChatMessage(messageId);

        // A response for an id missing from the helper's store changes no message, but the pending
        // queue is still released below.
        if (rcsChatMessage != null) {
            rcsChatMessage.incomingStandalonePagerResp(standaloneResp);
            ChatLog.Message.Content.Status gsmaStatus = standaloneResp.getSipStatusCode().getGsmaStatus();
            // Only a SENT outcome removes the message from the parent's cache; any other status
            // keeps it there, where the session's INVITE error handling still iterates over it.
            if (gsmaStatus == ChatLog.Message.Content.Status.SENT) {
                mParent.mMessageCacheMap.remove(messageId);
            }
        }

        // Post any pending sends or requests
        mParent.mSessionAdaptor.releasePendingQueue();
    }

    /**
     * Request Standalone Larger Indication Response
     *              Remote
     *                |
     *              INVITE
     *                |
     *               180
     *                |
     *               [R]         ===> THIS
     * @param messageId
     * @param status
     */
    @Override
    public void onReqStandaloneLargerRsp(String messageId, int status) {
        // Only logs the request-side result; no message or session state changes here.
        SLogger.dbg(TAG, mSlotId, "onReqStandaloneLargerRsp, messageId: " + messageId + ", status: " + status, LoggerTopic.MODULE);
    }


    /**
     * Indication Standalone Larger Indication Response
     *              Remote
     *                |
     *              INVITE
     *                |
     *               180
     *                |
     *               [R]
     *                |
     *              200 OK      ===> THIS
    */
    @Override
    public void onIndStandaloneLargerRsp(SessionResp sessionResp, MsrpInfo msrpInfo) {

        SLogger.dbg(TAG, mSlotId, "onIndStandaloneLargerRsp, sessionResp: " + sessionResp, LoggerTopic.MODULE);

        // SUCCESS hands the MSRP info to the parent to carry on as after a successful INVITE, FAIL
        // goes to the parent's large-mode error handling, and IN_PROGRESS only logs.
        switch (sessionResp.getSipSessionStatus()) {
            case SUCCESS:
                SLogger.dbg(TAG, mSlotId, "status: RCSSH_IMC_SUCCESS", LoggerTopic.MODULE);
                mParent.handleInviteSipNoError(msrpInfo);
                break;
            case FAIL:
                SLogger.dbg(TAG, mSlotId, "status: RCSSH_IMC_FAIL, unable to continue", LoggerTopic.MODULE);
                mParent.handleStandaloneLargerError(sessionResp);
                break;
            case IN_PROGRESS:
                SLogger.dbg(TAG, mSlotId, "status: RCSSH_IMC_INPROGRESS, saved MsrpInfo", LoggerTopic.MODULE);
                break;
            default:
                SLogger.err(TAG, mSlotId, "Invalid status", LoggerTopic.MODULE);
                break;
        }

        // Post any pending sends or requests
        mParent.mSessionAdaptor.releasePendingQueue();
    }


    @Override
    public void onReqImRevoke(String messageId, int status) {
        // Status 0 ends with no fallback, 1 resends the message as SMS, and any other status does
        // nothing.
        SLogger.dbg(TAG, mSlotId, "onReqImRevoke, messageId: " + messageId + ", status: " + status, LoggerTopic.MODULE);

        // UNSUCCESSFUL
        if(status == 0) {
            SLogger.err(TAG, mSlotId, "Revoke is unsuccessful. No fallback required.", LoggerTopic.MODULE);
            return;
        }

        // Revoke succeeded: resend the message as SMS
        if(status == 1) {
            IMessageHelper chatHelper = IMessageHelper.getInstance(mContext, mSlotId);
            IRcsChatMessage rcsChatMessage = chatHelper.getRcsChatMessage(messageId);
            if (rcsChatMessage != null) {
                // The parent session is switched to SMSMMS_MODE before the text is resent as SMS
                // through the message itself.
                mParent.setChatMode(ChatMode.SMSMMS_MODE);
                rcsChatMessage.sendSmsText(rcsChatMessage.getMessageContent().getContent());
            }
        }
    }

    @Override
    public void onIndGeoPushDataReceivedMT(String messageId, IRcsChatMessage rcsChatMessage, String localUri) {

        // Handled like an incoming standalone pager message, except that no unknown-contact check
        // is made on the sender.
        SLogger.dbg(TAG, mSlotId, "onIndGeoPushDataReceivedMT, messageId: " + messageId, LoggerTopic.MODULE);

        IMessageHelper chatHelper = IMessageHelper.getInstance(mContext, mSlotId);
        chatHelper.addNewChatMessage(messageId, rcsChatMessage);
        // To put an entry in DB and send a Broadcast
        ChatIntent.sendNewMessageBroadCast(mContext, mSlotId, rcsChatMessage);

        // response
        mParent.mTransferConnection.respondStandalonePagerMt(rcsChatMessage);

        // check if IMDN required and send imdn disposition
        if(rcsChatMessage.getChatBitMask().getChatBitMaskField(ChatBitMask.ChatBitMaskFlag.DELIVERY_NOTIFICATION_REQD)) {
            mParent.mImdnReportManager.setSelfNumber(localUri);
            mParent.mImdnReportManager.generateImdnMessage(DispositionType.DELIVERY_NOTIFICATION, rcsChatMessage);
        }
    }

}
