/*
 * Handles network-adaptor callbacks for standalone pager and larger-mode messages on behalf of one
 * GroupSession, turning them into message-store updates, broadcasts, listener notifications, a
 * Group MMS fallback or IMDN reports. Each callback uses the IMessageHelper and IOperatorManager
 * instances for this listener's context and slot. It then acts through the owning session's chat
 * listener, session adaptor, participant list and IMDN report manager. Both indication-response
 * callbacks release the session adaptor's pending queue on every path they take.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.chat.signalling.SessionResp;
import com.bravelin.rcsservice.chat.signalling.StandaloneResp;
import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpInfo;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.RetryMethod;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog;
import com.bravelin.rcsservice.gsma.chat.ChatIntent;
import com.bravelin.rcsservice.interfaces.chat.IMessageHelper;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.filetransfer.IMmsSender;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.IMessageNetworkListener;
import com.bravelin.rcsservice.interfaces.session.IOperatorManager;
import com.bravelin.rcsservice.log.SLogger;

class GroupSessionMessageNetworkListener implements IMessageNetworkListener {
    /**
     * Context and slot id together select the per-slot helper and operator-manager instances
     * fetched in each callback.
     */
    Context mContext;
    int mSlotId;

    /**
     * Owning session, whose fields are read and used directly instead of through accessors.
     */
    private final GroupSession groupSession;

    public GroupSessionMessageNetworkListener(Context context, int slotId, GroupSession groupSession) {
        mContext = context;
        mSlotId = slotId;
        this.groupSession = groupSession;
    }

    @Override
    public void onReqStandalonePagerRsp(String messageId, int status) {
        String TAG = "[SESS]";

        SLogger.dbg(TAG, mSlotId, "onReqStandalonePagerRsp, messageId: " + messageId + ", status: " + status);

        IMessageHelper msgHelper = IMessageHelper.getInstance(mContext, mSlotId);
        // The message is looked up by id, so a response for an id the helper does not know
        // produces no listener notification.
        IRcsChatMessage chatMessage = msgHelper.getRcsChatMessage(messageId);
        if (chatMessage != null) {
            // Both listener variants receive the same message object, one with its conversation id
            // and one without.
            groupSession.mChatListener.groupMessageStatusChanged(chatMessage.getConversationId(), chatMessage);
            groupSession.mChatListener.groupMessageStatusChangedExt(chatMessage);
        } else {
            SLogger.dbg(TAG, mSlotId, "onReqStandalonePagerRsp, chatMessage is null");
        }
    }

    @Override
    public void onIndStandalonePagerMt(int sessionId, String messageId, IRcsChatMessage chatMessage, String selfNumber) {
        String TAG = "[SESS]";

        SLogger.dbg(TAG, mSlotId, "onIndStandalonePagerMt, messageId: " + messageId);

        IMessageHelper msgHelper = IMessageHelper.getInstance(mContext, mSlotId);
        // The incoming message is stored under its id before the broadcast, and its GSMA status is
        // set to DELIVERED only after the broadcast has been sent.
        msgHelper.addNewChatMessage(messageId, chatMessage);

        ChatIntent.sendGroupChatNewMessageBroadCast(mContext, mSlotId, chatMessage);
        chatMessage.setGsmaMessageStatus(ChatLog.Message.Content.Status.DELIVERED);  // GSMA status
    }

    @Override
    public void onIndStandalonePagerRsp(String messageId, int status, StandaloneResp response) {
        String TAG = "[SESS]";
        SLogger.dbg(TAG, mSlotId, "onIndStandalonePagerRsp, messageId: " + messageId + ", status: " + status);

        IMessageHelper helper = IMessageHelper.getInstance(mContext, mSlotId);
        IRcsChatMessage chatMessage = helper.getRcsChatMessage(messageId);
        if (chatMessage != null) {
            SipResponseCode responseCode = response.getSipStatusCode();
            IOperatorManager operatorManager = IOperatorManager.getInstance(mContext, mSlotId);
            // The operator configuration decides the outcome by mapping the SIP response code to a
            // retry method.
            RetryMethod retryMethod = operatorManager.getChatRetryMethod(responseCode);
            switch (retryMethod) {
                case NO_OPERATION_REQUIRED: {
                    SLogger.dbg(TAG, mSlotId, "Changing message status for, messageId: " + messageId + " as SENT");
                    chatMessage.setGsmaMessageStatus(ChatLog.Message.Content.Status.SENT);  // GSMA status
                    break;
                }
                case FALLBACK_REQUIRED: // The fallback transport is MMS for Group Chat.
                // Resend and fallback take the same path, so a resend is also carried out as a
                // Group MMS.
                case RESEND_REQUIRED: {
                    SLogger.dbg(TAG, mSlotId, "retryMethod: " + responseCode + "sending Group MMS");

                    // The sender is created with a null subject, while the session subject is
                    // passed separately with the message body.
                    IMmsSender mmsSender = createIMmsSenderWithParticipantList(mContext, mSlotId, groupSession.mParticipantList,
                            null /** subject **/, groupSession.mConversationId);
                    // Recipients are given as the participant list's string form, and the body is
                    // the chat message's content text.
                    mmsSender.sendMessage(groupSession.mParticipantList.toString(), chatMessage.getMessageContent().getContent(),
                            groupSession.mSubject);
                    break;
                }
                // Any other retry method is only logged, and the message keeps its current status.
                default:
                    SLogger.err(TAG, mSlotId, "Invalid SipResponseCode: " + response.getSipStatusCode());
                    break;
            }
        }
        // Runs even when the message id was not found, so the queue is released for every
        // response.
        groupSession.mSessionAdaptor.releasePendingQueue();
    }

    /**
     * Passes every argument unchanged to the static IMmsSender factory.
     */
    public IMmsSender createIMmsSenderWithParticipantList(Context context, int slotId, IParticipantList participantList,
                                                          String subject, String conversationId) {
        return IMmsSender.createWithParticipantList(context, slotId, participantList,
                subject,
                conversationId);
    }

    @Override
    public void onReqStandaloneLargerRsp(String messageId, int status) {
        String TAG = "[SESS]";
        SLogger.dbg(TAG, mSlotId, "onReqStandaloneLargerRsp, messageId: " + messageId + ", status: " + status);
    }

    @Override
    public void onIndStandaloneLargerRsp(SessionResp response, MsrpInfo msrpInfo) {
        String TAG = "[SESS]";
        SLogger.dbg(TAG, mSlotId, "onIndStandaloneLargerRsp");
        // UNKNOWN and FAIL_NEEDS_REFRESH fall to the default branch.
        switch (response.getSipSessionStatus()) {
            case SUCCESS:
                SLogger.dbg(TAG, mSlotId, "status: RCSSH_IMC_SUCCESS");
                // On success the MSRP details from the response are handed to the session to carry
                // on the session setup.
                groupSession.handleInviteSipNoError(msrpInfo);
                break;
            case FAIL:
                SLogger.dbg(TAG, mSlotId, "status: RCSSH_IMC_FAIL, unable to continue");
                // A failure passes the whole response to the session, which handles the
                // larger-mode error.
                groupSession.handleStandaloneLargerError(response);
                break;
            case IN_PROGRESS:
                SLogger.dbg(TAG, mSlotId, "status: RCSSH_IMC_INPROGRESS, saved MsrpInfo");
                // IN_PROGRESS releases the queue and returns early, skipping the shared release
                // below, so the queue is released once per callback on every path.
                groupSession.mSessionAdaptor.releasePendingQueue();
                return;
            default:
                SLogger.err(TAG, mSlotId, "Invalid status");
                break;
        }
        groupSession.mSessionAdaptor.releasePendingQueue();
    }

    @Override
    public void onReqImRevoke(String messageId, int status) {
        String TAG = "[SESS]";
        SLogger.dbg(TAG, mSlotId, "onReqImRevoke, messageId: " + messageId + ", status: " + status);
    }

    @Override
    public void onIndGeoPushDataReceivedMT(String messageId, IRcsChatMessage chatMessage, String selfNumber) {
        String TAG = "[SESS]";
        SLogger.dbg(TAG, mSlotId, "onIndGeoPushDataReceivedMT, messageId: " + messageId);

        IMessageHelper msgHelper = IMessageHelper.getInstance(mContext, mSlotId);
        msgHelper.addNewChatMessage(messageId, chatMessage);

        ChatIntent.sendGroupChatNewMessageBroadCast(mContext, mSlotId, chatMessage);

        ChatBitMask chatBitMask = chatMessage.getChatBitMask();
        // The self number is set on every call, even when no report is generated afterwards.
        groupSession.mImdnReportManager.setSelfNumber(selfNumber);
        // A delivery IMDN is generated only when the sender set the delivery-notification flag in
        // the message's bit mask.
        if (chatBitMask.getChatBitMaskField(ChatBitMask.ChatBitMaskFlag.DELIVERY_NOTIFICATION_REQD)) {
            groupSession.mImdnReportManager.generateImdnMessage(DispositionType.DELIVERY_NOTIFICATION, chatMessage);
        }
    }
}
