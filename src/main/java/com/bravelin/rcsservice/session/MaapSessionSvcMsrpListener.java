/*
 * Receives MSRP session callbacks for a chatbot session and hands the ones it acts on to the
 * owning MaapSession, reaching into that parent's transfer connection, session adaptor, IMDN
 * report manager and composing manager. An incoming chatbot message takes the parent's
 * participants, conversation id and chat mode, is registered with the message helper, is split by
 * MultipartParser when its type is multipart, is broadcast, and gets a delivery notification when
 * its bit mask asks for one. A successful MSRP connection reports its status, initialises the bot
 * if the parent's flag is set, and then sends pending messages. An "out of service" text or a
 * completed large-mode message closes the MSRP connection and then terminates the SIP session, and
 * a session termination callback terminates the SIP session directly.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.chat.chatmessage.MessageDataBuilder;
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
import com.bravelin.rcsservice.interfaces.connection.msrp.SvcMsrpInterface;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.maap.RcsChatbotMessage;

public class MaapSessionSvcMsrpListener implements SvcMsrpInterface {

    static final String TAG = "[MAAP]";

    Context mContext;

    int mSlotId;
    MaapSession mParent;

    public MaapSessionSvcMsrpListener(Context context, int slotId, MaapSession parent) {
        mContext = context;
        mSlotId = slotId;
        mParent = parent;
    }

    @Override
    public void onMsrpFtTransferComplete(FileInfo ftInfo) {
        SLogger.dbg(TAG, mSlotId, "onMsrpFtTransferComplete");
    }

    @Override
    public void onIncomingMsrpTextMessage(MessageDataBuilder messageData) {
        SLogger.dbg(TAG, mSlotId, "onIncomingMsrpTextMessage");

        // The match is exact and case-sensitive against the whole content; any other incoming text
        // is only logged, not stored or broadcast.
        if(messageData.getMessageContent().getContent().equals("out of service"))
        {
            SLogger.dbg(TAG, mSlotId, "Chatbot is out of Service");
            mParent.displayMessage("Chatbot is Out Of service");
            // The MSRP connection is closed before the SIP session is terminated, the same order
            // used after a large-mode transfer.
            mParent.mTransferConnection.closeMsrpConnection();
            mParent.terminateSipSession();
        }
    }

    @Override
    public void onChunkReceivedTimeout() {
        SLogger.dbg(TAG, mSlotId, "MaapSessionSvcMsrpListener: onChunkReceivedTimeout");
    }

    @Override
    public void updateFileChunkDetails(int fileStartRange, int fileEndRange,
            boolean endOfFile) {
    }

    @Override
    public void updateFileDetails(String fileName, ContentType contentType, String filePath, String fileUri) {
    }

    @Override
    public void onEnrichCallMessage(String transferId, String imdnMessageId, byte[] content,
            DispositionType imdnDispositionType, String contentType) {
        SLogger.dbg(TAG, mSlotId, "MaapSessionSvcMsrpListener: onEnrichCallMessage");
    }

    @Override
    public void onHttpMessage(String transferId, String imdnMessageId, byte[] xmlBody, String from,
            DispositionType imdnDispositionType) {
        SLogger.dbg(TAG, mSlotId, "MaapSessionSvcMsrpListener: onHttpMessage");
    }

    @Override
    public void onIncomingFile(ImdnInfoBitMask imdnInfo, String imdnMessageId) {
    }

    @Override
    public void onIncomingFtToChatLarge(MessageDataBuilder messageData) {
        SLogger.dbg(TAG, mSlotId, "MaapSessionSvcMsrpListener: onIncomingMsrpTextMessage");
    }

    @Override
    public void onMsrpPacketTransferred(String messageId) {
    }

    @Override
    public void onMsrpMessageTransferComplete(IRcsChatMessage chatMessage) {
        SLogger.dbg(TAG, mSlotId, "onMsrpMessageTransferComplete, messageId: "
                + chatMessage.getMessageId());

        ChatMode currentChatMode = chatMessage.getChatMode();
        SLogger.dbg(TAG, mSlotId, "currentChatMode: " + currentChatMode);

        // Only a large-mode message ends the session after one transfer; in other modes the
        // connection stays open for further messages.
        if(currentChatMode == ChatMode.LARGE_MODE)
        {
            mParent.mTransferConnection.closeMsrpConnection();
            mParent.terminateSipSession();
        }
    }

    @Override
    public void onSessionTermination() {
        SLogger.dbg(TAG, mSlotId, "onSessionTermination");

        mParent.terminateSipSession();
    }

    @Override
    public void onAutoRetry() {

    }

    @Override
    public void onAutoResume() {

    }

    @Override
    public void onFallbackSipMessage(IRcsChatMessage chatMessage) {
        SLogger.dbg(TAG, mSlotId, "onFallbackSipMessage, chatMessageId: "
                + chatMessage.getMessageId());

    }

    @Override
    public void onFallbackSipInvite() {
        SLogger.dbg(TAG, mSlotId, "onFallbackSipInvite");

        // Falling back from the SIP invite starts a new MSRP connection in CPM mode, with null as
        // the second argument.
        mParent.initMsrpConnection(SingleChatMode.CPM_MODE, null);
    }

    @Override
    public void onNotifyMsrpSessionConnection() {
        SLogger.dbg(TAG, mSlotId, "onNotifyMsrpSessionConnection");

        // A status of 1 is passed to the session adaptor as connection success, together with the
        // parent's session id.
        int msrpConnectionSuccess = 1;
        mParent.mSessionAdaptor.sendMsrpSessionStatus(msrpConnectionSuccess, mParent.mSessionId);

        // The bot is initialised before pending messages are triggered, so queued messages go out
        // only after initialisation.
        if(mParent.mInitializeBot)
        {
            mParent.initialiseBot();
        }

        mParent.triggerPendingMessage();
    }

    @Override
    public void onErrorDisplay(String displayContents) {
        SLogger.dbg(TAG, mSlotId, "onErrorDisplay, displayContents: " + displayContents);
        mParent.displayMessage(displayContents);
    }

    @Override
    public void onErrorCode(int errorCode) {
    }

    @Override
    public void onGroupDataManagementResponse(GroupDataManagement gdm,
            GroupDataManagement.Response response) {
        // Group related functions
    }

    @Override
    public String getSelfUri() {
        return mParent.getSelfUri();
    }

    @Override
    public void onComposingNotification(String status, String contact) {
        SLogger.dbg(TAG, mSlotId, "onComposingNotification, composingState: " + status
                + ", from: " + contact);
        mParent.mIsComposingManager.onComposingNotification(status, contact);

    }

    @Override
    public FileInfo getFileInfo() {
        // No file transfer belongs to this session, so callers always receive null here.
        return null;
    }

    @Override
    public void onIncomingChatbotMessage(MessageDataBuilder messageData, String type,
            String boundary) {
        SLogger.dbg(TAG, mSlotId, "onIncomingChatBotMessage, messageId: "
                + messageData.getMessageId() + ", type: " + type);
        // Participants, conversation id and chat mode come from the parent session, overriding
        // whatever the incoming data carried.
        messageData.setParticipantList(mParent.mParticipantList);
        messageData.setConversationId(mParent.mConversationId);
        boolean incoming = true;

        SLogger.dbg(TAG, mSlotId, "current chatMode: " + mParent.mChatMode);
        messageData.setMessageMode(mParent.mChatMode);

        String data = messageData.getMessageContent().getContent();

        RcsChatbotMessage chatbotMessage = new RcsChatbotMessage(mContext, mSlotId, messageData,
                mParent.mTransferConnection, incoming);

        IMessageHelper messageHelper = IMessageHelper.getInstance(mContext, mSlotId);
        // The message is registered under its id before multipart parsing and the broadcast, so it
        // can be looked up by id from then on.
        messageHelper.addNewChatMessage(chatbotMessage.getMessageId(), chatbotMessage);

        // For a type such as "multipart/mixed" the body is split on the given boundary, and each
        // part is reported to a MaapSessionMultiParserListener; other types skip parsing and go
        // straight to the broadcast.
        if (type.startsWith("multipart/")) {
            MultipartParser.IMultipartParser parserListener = new MaapSessionMultiParserListener();
            MultipartParser multiPartParser = new MultipartParser(chatbotMessage, mSlotId,
                    boundary, parserListener);
            multiPartParser.parseMessage();
        }

        ChatIntent.sendNewMessageBroadCast(mContext, mSlotId, chatbotMessage);

        boolean deliveryNotificationReqd = chatbotMessage.getChatBitMask().getChatBitMaskField(
                ChatBitMask.ChatBitMaskFlag.DELIVERY_NOTIFICATION_REQD);
        if (deliveryNotificationReqd) {
            // The CPIM To URI of the remote MSRP info is set as the self number before the
            // delivery notification is generated, so the report is sent from that address.
            mParent.mImdnReportManager.setSelfNumber(mParent.mRemoteMsrpInfo.getCpimToUri());
            mParent.mImdnReportManager.generateImdnMessage(DispositionType.DELIVERY_NOTIFICATION,
                    chatbotMessage);
        }

    }
}
