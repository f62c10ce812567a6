/*
 * Handles MSRP-layer callbacks for one group chat session and turns them into actions on that
 * GroupSession. Incoming text messages are filled in from session state, built, stored, broadcast
 * and, when the sender asks, acknowledged with a delivery report. HTTP file-transfer payloads are
 * handed to a new group file-transfer object. Completion, fallback and termination events close
 * the MSRP connection, end the SIP session or set up a new one. The listener keeps only the slot
 * id and the session reference, and reads and writes the session's package-visible fields
 * directly; several callbacks only log or do nothing.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.chat.chatmessage.MessageDataBuilder;
import com.bravelin.rcsservice.chat.chatmessage.RcsChatMessage;
import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask.ChatBitMaskFlag;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.filetransfer.ImdnInfoBitMask;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.GroupChat.State;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.filetransfer.FileInfo;
import com.bravelin.rcsservice.gsma.chat.ChatIntent;
import com.bravelin.rcsservice.interfaces.chat.IMessageHelper;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.connection.msrp.SvcMsrpInterface;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttp;
import com.bravelin.rcsservice.interfaces.session.ISessionIdManager;
import com.bravelin.rcsservice.interfaces.session.ITransferConnection;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;

// Listener class for GroupSession class MSRP communication related functions
class GroupSessionSvcMsrpListener implements SvcMsrpInterface {
    private static final String TAG = "[SESS]";

    /**
     * Slot index passed to every log call and to the per-slot singletons (IMessageHelper,
     * ISessionIdManager), so all work stays on the SIM slot the session belongs to.
     */
    int mSlotId = 0;

    private final GroupSession groupSession;

    /**
     * The session reference must be non-null, because almost every callback dereferences it
     * without a check.
     */
    public GroupSessionSvcMsrpListener(Context context, int slotId, GroupSession groupSession) {
        mSlotId = slotId;
        this.groupSession = groupSession;
    }

    /**
     * Chatbot messages get no handling in a group session, so the call returns with no effect.
     */
    @Override
    public void onIncomingChatbotMessage(MessageDataBuilder messageDataBuilder,
            String contentType, String boundary) {

    }

    @Override
    public String getSelfUri() {
        SLogger.dbg(TAG, mSlotId, "getSelfUri: " + groupSession.getSelfUri());
        return groupSession.getSelfUri();
    }

    @Override
    public void onIncomingMsrpTextMessage(MessageDataBuilder messageDataBuilder) {
        SLogger.dbg(TAG, mSlotId,
                "onIncomingMsrpTextMessage, messageId: " + messageDataBuilder.getMessageId());

        // The builder is overwritten with the session's conversation id, chat mode and participant
        // list before the message object is built, so the stored and broadcast message carries the
        // session's values.
        messageDataBuilder.setConversationId(groupSession.mConversationId);
        SLogger.dbg(TAG, mSlotId, "current chatMode: " + groupSession.mChatMode);
        messageDataBuilder.setMessageMode(groupSession.mChatMode);
        messageDataBuilder.setParticipantList(groupSession.mParticipantList);

        final IRcsChatMessage rcsChatMessage =
                createRcsChatMessage(groupSession.mContext, mSlotId, messageDataBuilder,
                        groupSession.mTransferConnection);
        // Assign Delivered TimeStamp to received Chat Message
        rcsChatMessage.setTimestampDelivered(new RcsDateTime());

        // Add new chat to message manager to store the messages inside database
        IMessageHelper messageHelper = IMessageHelper.getInstance(groupSession.mContext, mSlotId);
        // The message is stored under its own message id, with the delivered timestamp already
        // set, before the new-message broadcast is sent.
        messageHelper.addNewChatMessage(rcsChatMessage.getMessageId(), rcsChatMessage);

        // Send Broadcast About new Message in UI
        ChatIntent
                .sendGroupChatNewMessageBroadCast(groupSession.mContext, mSlotId, rcsChatMessage);

        // In large-message mode the MSRP connection is closed as soon as one message has arrived.
        // The SIP session is not terminated here, unlike in onMsrpMessageTransferComplete.
        if (groupSession.mChatMode == ChatMode.LARGE_MODE) {
            groupSession.mTransferConnection.closeMsrpConnection();
        }

        final ChatBitMask chatBitMask = rcsChatMessage.getChatBitMask();
        // A delivery report is generated only when the received message's bitmask has the
        // delivery-notification flag set. Otherwise nothing is sent back.
        if (chatBitMask.getChatBitMaskField(ChatBitMaskFlag.DELIVERY_NOTIFICATION_REQD)) {
            // The self number is taken from the CPIM To URI of the remote MSRP info and set before
            // the report is generated, so the report is built with this number.
            groupSession.mImdnReportManager
                    .setSelfNumber(groupSession.mRemoteMsrpInfo.getCpimToUri());

            // Update Delivered status
            groupSession.mImdnReportManager
                    .generateImdnMessage(DispositionType.DELIVERY_NOTIFICATION, rcsChatMessage);
        }

        // Update DisplayName of user in ParticipantList available in GroupChatSession Object
        groupSession.updateDisplayName(messageDataBuilder.getContactId(),
                messageDataBuilder.getDisplayName());

        // The idle timer restarts after every received text message, so incoming traffic resets
        // the session's idle countdown.
        groupSession.restartSessionIdleTimer();
    }

    /**
     * Message construction sits in its own public method, and onIncomingMsrpTextMessage goes
     * through it rather than calling the constructor directly.
     */
    public IRcsChatMessage createRcsChatMessage(Context context,
            int slotId, MessageDataBuilder messageDataBuilder,
            ITransferConnection transferConnection) {
        return new RcsChatMessage(context,
                slotId, messageDataBuilder,
                transferConnection);
    }

    @Override
    public void onEnrichCallMessage(String transferId, String imdnMessageId, byte[] content,
            DispositionType dispositionType, String contentType) {
        SLogger.dbg(TAG, mSlotId,
                "GroupSessionSvcMsrpListener: onEnrichCallMessage");
    }

    @Override
    public void onAutoResume() {

    }

    @Override
    public void onAutoRetry() {

    }

    @Override
    public void onHttpMessage(String transferId, String imdnMessageId, byte[] xmlBody,
            String from, DispositionType dispositionType) {
        SLogger.dbg(TAG, mSlotId, "onHttpMessage");

        // Each HTTP message creates a new group file-transfer object keyed by the session's
        // conversation id and the given transfer id.
        final IFtHttp iFtHttp =
                createNewGroupFt(groupSession.mContext, mSlotId, groupSession.mConversationId,
                        transferId);
        PhoneNumberUtil phoneNumberUtil =
                new PhoneNumberUtil(groupSession.mContext, mSlotId, from);
        // The sender's number is derived from the sender URI passed in, not from the
        // session's participant list.
        String remotePhoneNumber = phoneNumberUtil.convertUriToNumber();
        // The IMDN message id, XML body and disposition type are passed through unchanged, along
        // with the sender number derived from the URI.
        iFtHttp.incomingFile(imdnMessageId, xmlBody, true, groupSession.mConversationId,
                remotePhoneNumber, dispositionType);
    }

    /**
     * This factory covers HTTP file transfers only; onHttpMessage obtains its transfer object
     * through it.
     */
    public IFtHttp createNewGroupFt(Context context, int slotId, String conversationId, String transferId) {
        return IFtHttp.newGroupFt(context,
                slotId, conversationId,
                transferId);
    }

    @Override
    public void onMsrpMessageTransferComplete(IRcsChatMessage chatMessage) {
        SLogger.dbg(TAG, mSlotId,
                "onMsrpMessageTransferComplete, chatMessageId: " + chatMessage.getMessageId());
        // When an outgoing large-mode message finishes, the MSRP connection is closed first and
        // then the SIP session is ended. Messages in other modes leave both open.
        if (chatMessage.getChatMode() == ChatMode.LARGE_MODE) {
            groupSession.mTransferConnection.closeMsrpConnection();
            groupSession.terminateSipSession();
        }
    }

    @Override
    public void onErrorDisplay(String errorText) {

        // The error text is handed to the session unchanged; this listener adds no formatting or
        // filtering.
        groupSession.displayMessage(errorText);

    }

    @Override
    public void onFallbackSipMessage(IRcsChatMessage chatMessage) {
        // Only the message's content string is resent in pager mode. Other fields of the chat
        // message, such as its id, are not passed on by this call.
        SLogger.dbg(TAG, mSlotId,
                "onFallbackSipMessage, chatMessageId: " + chatMessage.getMessageId());

        // Send Pager Mode Payload in terms of CPIM
        groupSession.mSendMessageOperation
                .sendPagerModeTextMessage(chatMessage.getMessageContent().getContent());
    }

    @Override
    public void onComposingNotification(String status, String contact) {
        // Composing-state updates are forwarded wholesale to the session's composing manager.
        groupSession.mIsComposingManager.onComposingNotification(status, contact);
    }

    @Override
    public void onSessionTermination() {
        SLogger.dbg(TAG, mSlotId, "onSessionTermination");

        // A termination reported by the MSRP layer ends the SIP session through the session
        // itself.
        groupSession.terminateSipSession();

    }

    @Override
    public void onGroupDataManagementResponse(GroupDataManagement groupDataManagement,
            GroupDataManagement.Response groupDataManagementResponse) {
        SLogger.dbg(TAG,
                mSlotId,
                "onGroupDataManagementResponse, type: " + groupDataManagement.getType()
                        + ", responseCode: " + groupDataManagementResponse.responseCode
                        + ", responseText: " + groupDataManagementResponse.responseText);
        // Only an ADMIN_CHANGE response causes action. Subject and icon responses are accepted
        // silently, and any other type is just logged by name.
        switch (groupDataManagement.getType()) {
            case SUBJECT_CHANGE:
                break;
            case ADMIN_CHANGE:
                // The raw integer response code is mapped to a SipResponseCode before being handed
                // to the session together with the response text.
                groupSession.onAdminChange(
                        SipResponseCode
                                .getEnumByInt(
                                        groupDataManagementResponse.responseCode),
                        groupDataManagementResponse.responseText);
                break;
            case ICON_CHANGE:
                break;
            default:
                SLogger.dbg(TAG, mSlotId,
                        "Response to unhandled GSDM request type: "
                                + groupDataManagement.getType().name());
        }
    }

    @Override
    public void onChunkReceivedTimeout() {

    }

    @Override
    public void onErrorCode(int errorCode) {

    }

    @Override
    public void onMsrpFtTransferComplete(FileInfo fileInfo) {
        SLogger.dbg(TAG, mSlotId,
                "onMsrpFtTransferComplete");
    }

    @Override
    public void onFallbackSipInvite() {
        SLogger.dbg(TAG, mSlotId, "onFallbackSipInvite");
        // A fresh session id is taken from the slot's ISessionIdManager and assigned before the
        // listener module and MSRP connection are re-initialised. The connection is then started
        // with a null argument.
        groupSession.mSessionId = ISessionIdManager.getInstance(mSlotId)
                .getSessionId();
        groupSession.initListenerModule();
        groupSession.initMsrpConnection(null);
    }

    @Override
    public void updateFileDetails(String fileName, ContentType contentType, String filePath,
            String fileUri) {
        SLogger.dbg(TAG, mSlotId,
                "updateFileDetails");
    }

    @Override
    public void updateFileChunkDetails(int fileStartRange, int fileEndRange, boolean endOfFile) {

    }

    @Override
    public void onIncomingFtToChatLarge(MessageDataBuilder messageDataBuilder) {

    }

    @Override
    public void onMsrpPacketTransferred(String packetId) {

    }

    @Override
    public FileInfo getFileInfo() {
        SLogger.dbg(TAG, mSlotId,
                "getFileInfo");
        // This always returns null, so a caller cannot obtain file details through a group chat
        // listener.
        return null;
    }

    @Override
    public void onIncomingFile(ImdnInfoBitMask imdnInfoBitMask, String imdnMessageId) {
        SLogger.dbg(TAG, mSlotId, "onIncomingFile");
    }

    @Override
    public void onNotifyMsrpSessionConnection() {
        SLogger.dbg(TAG, mSlotId,
                "onNotifyMsrpSessionConnection");

        // Status 1: MSRP session started
        groupSession.mSessionAdaptor
                .sendMsrpSessionStatus(1,
                        groupSession.mSessionId);

        // Group Chat has Reached State as State.Started where we can send Messages to Participants

        groupSession.setGsmaState(State.STARTED);
    }

}
