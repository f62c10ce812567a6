/*
 * Receives callbacks from the MSRP layer for a one-to-one chat and turns them into actions on the
 * owning SingleSession. An incoming text message is completed from the parent's state, stored,
 * broadcast and, when asked, answered with a delivery report; an incoming HTTP file message goes
 * to a new single file transfer. Completion, termination and fallback callbacks close the MSRP
 * connection, end the SIP session or retry through SIP. The listener keeps only the context, slot
 * id and parent. All session data (participants, conversation id, chat mode, transfer connection,
 * managers) is read from the parent's fields when each callback runs.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.chat.chatmessage.MessageDataBuilder;
import com.bravelin.rcsservice.chat.chatmessage.RcsChatMessage;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.filetransfer.ImdnInfoBitMask;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.datamodels.types.session.SingleChatMode;
import com.bravelin.rcsservice.filetransfer.FileInfo;
import com.bravelin.rcsservice.gsma.chat.ChatIntent;
import com.bravelin.rcsservice.interfaces.chat.IMessageHelper;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.connection.msrp.SvcMsrpInterface;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttp;
import com.bravelin.rcsservice.interfaces.session.ITransferConnection;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

/**
 * This class is responsible for Handling messages from the services below and doing functionality
 * such as invoking corresponding functions in the other objects.
 */
class SingleSessionSvcMsrpListener implements SvcMsrpInterface {
    static final String TAG = "[SESS][SNGL]";

    Context mContext;
    SingleSession mParent;
    int mSlotId;

    /**
     * The parent's participant list, transfer connection, IMDN and composing managers and remote
     * MSRP info are read without null checks, so they must be set before MSRP callbacks start
     * arriving.
     */
    public SingleSessionSvcMsrpListener(Context context, int slotId, SingleSession parent) {
        mContext = context;
        mSlotId = slotId;
        mParent = parent;
    }

    /**
     * This method handles incoming text messages.
     */
    @Override
    public void onIncomingMsrpTextMessage(MessageDataBuilder messageDataBuilder) {
        SLogger.dbg("[SESS]", mSlotId, "onIncomingMsrpTextMessage, messageId: "
                + messageDataBuilder.getMessageId(), LoggerTopic.MODULE);

        // The sender is checked against the parent before the builder is filled in, using the
        // contact id that the MSRP layer parsed.
        ContactChecker.checkUnknownContact(mParent, messageDataBuilder.getContactId());
        // Participant list, conversation id and chat mode come from the session, not from the
        // received data, so the stored message belongs to this conversation and its current mode.
        messageDataBuilder.setParticipantList(mParent.mParticipantList);
        messageDataBuilder.setConversationId(mParent.mConversationId);
        SLogger.dbg("[SESS]", mSlotId, "current chatMode: " + mParent.mChatMode, LoggerTopic.MODULE);
        messageDataBuilder.setMessageMode(mParent.mChatMode);

        // The message is built with the parent's transfer connection and stored under its own id
        // before the broadcast goes out.
        IRcsChatMessage rcsChatMessage = createRcsChatMessage(mContext, mSlotId,
                messageDataBuilder, mParent.mTransferConnection);
        IMessageHelper.getInstance(mContext, mSlotId).addNewChatMessage(
                rcsChatMessage.getMessageId(), rcsChatMessage);

        mParent.maintainLegacySession();
        ChatIntent.sendNewMessageBroadCast(mContext, mSlotId, rcsChatMessage);

        // In large mode the MSRP connection is closed right after the message arrives, so each
        // large-mode connection carries one incoming message here.
        if (mParent.mChatMode == ChatMode.LARGE_MODE) {
            mParent.mTransferConnection.closeMsrpConnection();
        }

        // A delivery report is sent only when the message's bitmask requests it. The self number
        // is set from the remote info's CPIM To URI just before generating, so the report names
        // the address the message was sent to.
        if (rcsChatMessage.getChatBitMask().getChatBitMaskField(
                ChatBitMask.ChatBitMaskFlag.DELIVERY_NOTIFICATION_REQD)) {
            mParent.mImdnReportManager.setSelfNumber(mParent.mRemoteMsrpInfo.getCpimToUri());
            mParent.mImdnReportManager.generateImdnMessage(DispositionType.DELIVERY_NOTIFICATION,
                    rcsChatMessage);
        }

        mParent.updateDisplayName(messageDataBuilder.getContactId(),
                messageDataBuilder.getDisplayName());

        // Runs last, so each received message restarts the idle countdown after all other handling
        // is done.
        mParent.restartSessionIdleTimer();
    }

    /** This method creates Rcs Chat Message from the given Message Data Builder. */
    public RcsChatMessage createRcsChatMessage(
            Context context, int slotId, MessageDataBuilder messageDataBuilder,
            ITransferConnection connection) {
        // Factory used by onIncomingMsrpTextMessage, which passes the parent's transfer connection
        // as the connection.
        return new RcsChatMessage(context, slotId, messageDataBuilder,
                connection);
    }

    /** Enrich calling content is only logged in 1:1 chat. */
    @Override
    public void onEnrichCallMessage(String transferId, String imdnMessageId, byte[] content,
                                    DispositionType disposition, String contentType) {
        SLogger.dbg("[SESS]", mSlotId, "SingleSessionSvcMsrpListener: onEnrichCallMessage");
    }

    /** Hands an incoming HTTP file message to a new single file transfer. */
    @Override
    public void onHttpMessage(String transferId, String imdnMessageId, byte[] xmlBody,
                              String from, DispositionType disposition) {
        SLogger.dbg("[SESS]", mSlotId, "onHttpMessage", LoggerTopic.MODULE);
        // The transfer is addressed to the single contact of the session's participant list and
        // reuses the session's conversation id with the received message id.
        IShannonContactId contactId = mParent.mParticipantList.getSingleContactId();
        IFtHttp ftHttp = createIFtHttp(mContext, mSlotId,
                mParent.mConversationId, contactId, transferId);
        ftHttp.incomingFile(imdnMessageId, xmlBody, false, mParent.mConversationId,
                from, disposition);
    }

    public IFtHttp createIFtHttp(
            Context context, int slotId, String conversationId, IShannonContactId contactId,
            String transferId) {
        // Each call creates a new single file transfer, so every HTTP file message gets its own
        // transfer object.
        return IFtHttp.newSingleFt(context, slotId, conversationId, contactId, transferId);
    }

    /** Notifies that transfer of MSRP packet(Chunk) is successful. */
    @Override
    public void onMsrpMessageTransferComplete(IRcsChatMessage chatMessage) {
        SLogger.dbg("[SESS]", mSlotId, "onMsrpMessageTransferComplete, messageId: "
                + chatMessage.getMessageId(), LoggerTopic.MODULE);
        // The mode is read from the sent message rather than from the parent, so the teardown
        // follows the mode the message was sent in.
        ChatMode currentChatMode = chatMessage.getChatMode();
        SLogger.dbg("[SESS]", mSlotId, "currentChatMode: " + currentChatMode);

        // For a large-mode message, the MSRP connection is closed first and then the SIP session
        // is ended once the transfer completes.
        if (currentChatMode == ChatMode.LARGE_MODE) {
            mParent.mTransferConnection.closeMsrpConnection();
            mParent.terminateSipSession();
        }
    }

    /** This method handles the MSRP session termination in 1:1 chat. */
    @Override
    public void onSessionTermination() {
        SLogger.dbg("[SESS]", mSlotId, "onSessionTermination", LoggerTopic.MODULE);
        // The idle timer is stopped first, then MSRP is closed, then SIP is terminated.
        mParent.stopSessionIdleTimer();
        mParent.mTransferConnection.closeMsrpConnection();
        mParent.terminateSipSession();
    }

    /** This method handles the message when MSRP connection is not available. */
    @Override
    public void onFallbackSipMessage(IRcsChatMessage chatMessage) {
        SLogger.dbg("[SESS]", mSlotId, "onFallbackSipMessage", LoggerTopic.MODULE);

        // Only the text content of the message is resent in pager mode; the rest of the message
        // object is not passed on.
        mParent.sendPagerModeTextMessage(chatMessage.getMessageContent().getContent());
    }

    /** This method handles the message when MSRP session is not established to recover by SIP. */
    @Override
    public void onFallbackSipInvite() {
        SLogger.dbg("[SESS]", mSlotId, "onFallbackSipInvite", LoggerTopic.MODULE);
        // Sets up a fresh MSRP connection in CPM mode, with null as the second argument.
        mParent.initMsrpConnection(SingleChatMode.CPM_MODE, null);
    }

    @Override
    public void onIncomingFile(ImdnInfoBitMask infoBitMask, String messageId) {
        SLogger.dbg("[SESS]", mSlotId, "onIncomingFile, messageId:" + messageId);
    }

    @Override
    public void updateFileDetails(String fileName, ContentType contentType, String filePath,
            String fileUri) {
        SLogger.dbg("[SESS]", mSlotId, "updateFileDetails, name:" + fileName);
    }

    /** Reports the MSRP session status to the session adaptor. */
    @Override
    public void onNotifyMsrpSessionConnection() {
        SLogger.dbg("[SESS]", mSlotId, "onNotifyMsrpSessionConnection", LoggerTopic.MODULE);
        // Passes the constant 1 together with the parent's session id to the session adaptor.
        mParent.mSessionAdaptor.sendMsrpSessionStatus(1, mParent.mSessionId);
    }

    /** Displays the given error message. */
    @Override
    public void onErrorDisplay(String errorMessage) {
        SLogger.dbg("[SESS]", mSlotId, "onErrorDisplay");
        mParent.displayMessage(errorMessage);
    }

    /** Notifies whether the remote user is composing the message. */
    @Override
    public void onComposingNotification(String state, String contactId) {
        SLogger.dbg("[SESS]", mSlotId, "onComposingNotification, composingState: " + state +
                ", from: " + contactId, LoggerTopic.MODULE);
        // The raw state string and sender id are passed on unchanged to the parent's composing
        // manager.
        mParent.mIsComposingManager.onComposingNotification(state, contactId);
    }

    @Override
    public void onErrorCode(int errorcode) {
        return;
    }

    @Override
    public void onChunkReceivedTimeout() {
        return;
    }

    @Override
    public void onAutoResume() {
        return;
    }

    @Override
    public void onAutoRetry() {
        return;
    }

    @Override
    public String getSelfUri() {
        // The self URI comes from the parent session, not from this listener.
        return mParent.getSelfUri();
    }

    /** No file info is kept in 1:1 chat. */
    @Override
    public FileInfo getFileInfo() {
        return null;
    }

    @Override
    public void updateFileChunkDetails(int fileStartRange,int fileEndRange, boolean endOfFile) {
        return;
    }

    @Override
    public void onMsrpFtTransferComplete(FileInfo file) {
        return;
    }

    @Override
    public void onMsrpPacketTransferred(String messageId) {
        return;
    }

    @Override
    public void onIncomingChatbotMessage(MessageDataBuilder msgBuilder, String contentType,
            String boundary) {
        return;
    }

    @Override
    public void onIncomingFtToChatLarge(MessageDataBuilder msgBuilder) {
        return;
    }

    @Override
    public void onGroupDataManagementResponse(GroupDataManagement gsdm,
            GroupDataManagement.Response gsdmResponse) {
        return;
    }
}
