/*
 * Chatbot one-to-one chat session built on the single-session machinery. Each constructor marks
 * the session as a chatbot chat and registers chatbot-specific session, message and MSRP
 * listeners. Text, suggested-chip responses, bot initialisation and shared client data go through
 * the send helper. Spam reports go out as system messages through the message adaptor, with a
 * retry entry kept by the spam handler. Rich card media is downloaded over HTTP and handed to one
 * registered listener. Connections are opened either as a CPM session over MSRP or as a standalone
 * message.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;
import android.os.RemoteException;

import com.garvivan.services.rcs.maap.IRichCardMediaDownloadListener;
import com.bravelin.rcsservice.chat.SessionDataBuilder;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask.ChatBitMaskFlag;
import com.bravelin.rcsservice.datamodels.types.chat.ContentType;
import com.bravelin.rcsservice.datamodels.types.chat.MsrpConnectionStatus;
import com.bravelin.rcsservice.datamodels.types.gsma.MessagingMethod;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.Content.Status;
import com.bravelin.rcsservice.datamodels.types.session.SingleChatMode;
import com.bravelin.rcsservice.filetransfer.FileInfoExtensionHelper;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.dbsync.singlesession.IGsmaSingleSessionSyncData;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttp;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttpFileInfo;
import com.bravelin.rcsservice.interfaces.maap.IChatBotConfiguration;
import com.bravelin.rcsservice.interfaces.maap.IChatbotManager;
import com.bravelin.rcsservice.interfaces.maap.IRcsChatbotMessage;
import com.bravelin.rcsservice.interfaces.maap.ISpammingMessage;
import com.bravelin.rcsservice.interfaces.maap.ISpammingMessageHandler;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.interfaces.session.IMaapSession;
import com.bravelin.rcsservice.interfaces.session.ISingleSession;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.maap.RcsJsonMessageBuilder;
import com.bravelin.rcsservice.maap.SpammingMessage;
import com.bravelin.rcsservice.maap.SuggestedResponse;
import com.bravelin.rcsservice.maap.SuggestedResponse.Postback;
import com.bravelin.rcsservice.maap.SuggestedResponse.Type;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;

import java.util.List;
import java.util.Random;

class MaapSession extends SingleSession implements IMaapSession {

    private IChatbotManager mChatbotManager;
    private boolean mIsPrivacySupported;
    ISpammingMessageHandler mSpamMessageHandler;
    MaapSessionSendHelper mMaapSessionSendHelper;
    /**
     * Read from the profile's chatbot service rule in every constructor; setInitializeBot
     * overrides it later.
     */
    protected boolean mInitializeBot;
    private IRichCardMediaDownloadListener mMediaDownloadListener;

    /**
     * Builds from an existing single session; that session's connection is released before the
     * chatbot listeners are registered.
     */
    public MaapSession(Context context, int slotId, ISingleSession session)
            throws RcsProfileIllegalStateException {
        super(context, slotId, session);
        SLogger.dbg(TAG, mSlotId, "Constructor");
        mInitializeBot = IRcsProfileManager.getInstance(context, slotId).getProfile()
                .getChatbotServiceRule().isInitializeBotEnabled();
        session.releaseSingleSessionConnection();
        initMaapSessionConnection();
    }

    /**
     * Restores a session under the given id; the bit mask is copied from the stored data before
     * initMaapSessionConnection, so the chatbot flag is set on the restored mask.
     */
    public MaapSession(Context context, int slotId, int sessionId, SessionDataBuilder sessionData)
            throws RcsProfileIllegalStateException {
        super(context, slotId, sessionId, sessionData);
        SLogger.dbg(TAG, mSlotId, "Constructor from SessionDataBuilder in MaapSession");
        mInitializeBot = IRcsProfileManager.getInstance(context, slotId).getProfile()
                .getChatbotServiceRule().isInitializeBotEnabled();
        mReasonCode = sessionData.mReasonCode;
        mBitMask = sessionData.mBitMask;
        mChatMode = sessionData.mChatMode;
        initMaapSessionConnection();
    }

    /**
     * Creates a new session and immediately starts a CPM session that carries no message yet.
     */
    public MaapSession(Context context, int slotId, SessionDataBuilder sessionData)
            throws RcsProfileIllegalStateException {
        super(context, slotId, sessionData);
        SLogger.dbg(TAG, mSlotId, "Constructor");
        mInitializeBot = IRcsProfileManager.getInstance(context, slotId).getProfile()
                .getChatbotServiceRule().isInitializeBotEnabled();
        initMaapSessionConnection();
        initMsrpConnection(SingleChatMode.CPM_MODE, null);
    }

    private void initMaapSessionConnection() {
        SLogger.dbg(TAG, mSlotId, "initMaapSessionConnection", LoggerTopic.MODULE);
        // Every constructor passes through here, so every instance carries the one-to-one chatbot
        // flag.
        mBitMask.setChatBitMask(ChatBitMaskFlag.ONE_ONE_CHATBOT);
        mChatbotManager = IChatbotManager.getInstance(mContext, mSlotId);
        mMaapSessionSendHelper = new MaapSessionSendHelper(mContext, mSlotId, this);
        mSessionAdaptor.addSessionNetworkListener(mSessionId,
                new MaapSessionNetworkListener(mContext, mSlotId, this));
        mMessageAdaptor.addMessageNetworkListener(mSessionId,
                new MaapSessionMessageNetworkListener(mContext, mSlotId, this));
        mTransferConnection
                .addSvcMsrpInterface(new MaapSessionSvcMsrpListener(mContext, mSlotId, this));
        // Tells the MSRP transfer connection that this session talks to a chatbot.
        mTransferConnection.setIsChatbotSession(true);
        mSpamMessageHandler = ISpammingMessageHandler.getInstance(mContext, mSlotId);
        mGsmaSingleSessionSyncData = IGsmaSingleSessionSyncData.create(mContext, mSlotId, this);
    }

    @Override
    public IRcsChatMessage sendMessage(String message) {
        SLogger.dbg(TAG, mSlotId, "sendMessage, text: " + message, LoggerTopic.MODULE);
        // When the default messaging method is third party, nothing is sent and the caller gets
        // null instead of a message.
        if (mCommonConfiguration.getDefaultMessagingMethod() == MessagingMethod.THIRD_PARTY) {
            SLogger.dbg(TAG, mSlotId, "Advance Messaging is turned off, Interaction not"
                    + "allowed", LoggerTopic.MODULE);
            return null;
        } else {
            return mMaapSessionSendHelper.sendMessageToChatbot(message, ContentType.TEXT_PLAIN,
                    true);
        }
    }

    @Override
    public void initialiseBot() {
        mMaapSessionSendHelper.initialiseBot();
    }

    @Override
    public void reportSpam(List msgIds, String reason, String freeText) {
        SLogger.dbg(TAG, mSlotId, "reportSpam, spamType: " + reason + ", freeText: " + freeText,
                LoggerTopic.MODULE);
        // The new id names the report and also keys the spam handler's retry entry, which later
        // hands the same message object to retryReportSpam.
        final String chatMessageId = generateId(mSlotId);
        ChatBitMask messageBitMask = new ChatBitMask(mSlotId);
        // Marks the report as a system message, a chatbot spam report and a standalone chatbot
        // message.
        messageBitMask.setChatBitMask(ChatBitMaskFlag.SYSTEM_MSG);
        messageBitMask.setChatBitMask(ChatBitMaskFlag.RCSSH_CHATBOT_SPAM);
        messageBitMask.setChatBitMask(ChatBitMaskFlag.STANDALONE_CHATBOT);
        ISpammingMessage spamMessage = new SpammingMessage(mContext, mSlotId, mSessionId,
                chatMessageId, messageBitMask, mParticipantList);
        // Besides the ids, reason and free text, the content includes this session's single
        // contact.
        spamMessage.buildContent(msgIds, reason, freeText, mParticipantList.getSingleContactId().toString());
        mSpamMessageHandler.updateSpamRetryTimerMap(chatMessageId, spamMessage);
        mMessageAdaptor.sendSpammingMessage(spamMessage);
    }

    @Override
    public void retryReportSpam(ISpammingMessage message) {
        SLogger.dbg(TAG, mSlotId, "retryReportSpam", LoggerTopic.MODULE);
        // Resends the stored message as it is, with no new id or bit mask.
        mMessageAdaptor.sendSpammingMessage(message);
    }

    @Override
    public void respondToSuggestedChipList(String type, String displayText, String postback) {
        final RcsJsonMessageBuilder RcsJsonMessageBuilder = new RcsJsonMessageBuilder(mSlotId);
        RcsJsonMessageBuilder.startWriting();

        SuggestedResponse mSuggestedResponse = new SuggestedResponse();
        mSuggestedResponse.setDisplayText(displayText);
        // The postback is kept both as its enum value and as the raw string.
        mSuggestedResponse.setPostback(Postback.getEnumByString(postback));
        mSuggestedResponse.setPostbackString(postback);

        // Only the exact string "Reply" builds a reply; any other value, including "reply", builds
        // an action. The two branches also pass opposite last flags to the send helper.
        if (type.equals("Reply")) {
            mSuggestedResponse.setType(Type.REPLY);
            RcsJsonMessageBuilder.buildJsonForResponse(mSuggestedResponse);
            RcsJsonMessageBuilder.stopWriting();
            mMaapSessionSendHelper.sendMessageToChatbot(RcsJsonMessageBuilder.getFinalJsonData(),
                    ContentType.CHATBOT, true);
        } else {
            mSuggestedResponse.setType(Type.ACTION);
            RcsJsonMessageBuilder.buildJsonForResponse(mSuggestedResponse);
            RcsJsonMessageBuilder.stopWriting();
            mMaapSessionSendHelper.sendMessageToChatbot(RcsJsonMessageBuilder.getFinalJsonData(),
                    ContentType.CHATBOT, false);
        }
    }

    protected void triggerMsrpConnection(IRcsChatbotMessage message) {
        SLogger.dbg(TAG, mSlotId, "triggerMsrpConnection, chatMessageId: "
                + message.getMessageId(), LoggerTopic.MODULE);

        String selectedContact = mParticipantList.getSingleContactId().toString();
        // A message to an inactive chatbot is marked failed after a UI notice, and no connection
        // is attempted.
        if (mChatbotManager.isInactiveChatbotContact(selectedContact)) {
            displayMessage(selectedContact + " is an inactive chatbot server!"
                    + " Don't send messages");
            message.setGsmaMessageStatus(Status.FAILED);
        } else {
            // Otherwise a CPM session is started carrying the message, which is then marked
            // queued.
            initMsrpConnection(SingleChatMode.CPM_MODE, message);
            message.setGsmaMessageStatus(Status.QUEUED);
        }
    }

    @Override
    public void addRichCardMediaDownloadListener(
            IRichCardMediaDownloadListener mediaDownloadListener) {
        this.mMediaDownloadListener = mediaDownloadListener;
    }

    @Override
    public void removeRichCardMediaDownloadListener(
            IRichCardMediaDownloadListener mediaDownloadListener) {
        // Clears the listener whatever argument is passed.
        this.mMediaDownloadListener = null;
    }

    @Override
    public void downloadRichCardMedia(String dataUrl, String contentType, String displayName) {
        IFtHttp ftHttp = IFtHttp.init(mContext, mSlotId);
        IFtHttpFileInfo fileInfo = IFtHttpFileInfo.init(mSlotId);
        fileInfo.setDataUrl(dataUrl);
        fileInfo.setMimeType(contentType);
        // Non-image media is still downloaded; the only difference is the notice shown.
        if (!FileInfoExtensionHelper.isImageFile(mSlotId, contentType)) {
            SLogger.dbg(TAG, mSlotId, "RichCard media with content type " + contentType
                    + ", is downloaded, but cannot be displayed on UI",
                    LoggerTopic.MODULE);
            displayMessage("RichCard media with content type " + contentType
                    + ", is downloaded, but cannot be displayed on UI");
        }
        // The name is "temp" plus a random number from 0 to 9999, for example temp42.
        final int nextInt = new Random().nextInt(10000);
        fileInfo.setFileName("temp" + nextInt);
        ftHttp.downloadIntReq(fileInfo, (mediaId, uri) -> {
            SLogger.dbg(TAG, mSlotId, " Download completed for richCard Media : " + mediaId
                    + "  "+ uri, LoggerTopic.MODULE);
            // The listener may have been removed while the download was running
            IRichCardMediaDownloadListener listener = mMediaDownloadListener;
            if (listener == null) {
                return;
            }
            // A RemoteException from the listener is only printed.
            try {
                listener.onMediaDownloaded(mediaId, uri.toString());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void sendSharedClientData() {
        mMaapSessionSendHelper.sendSharedClientData();
    }

    @Override
    protected void initMsrpConnection(SingleChatMode mode, IRcsChatMessage msg) {
        SLogger.dbg(TAG, mSlotId, "initMsrpConnection");
        // Every call makes a new session id and takes fresh local MSRP info from the transfer
        // connection.
        final String sessionId = generateId(mSlotId);
        mSelfMsrpInfo = mTransferConnection.getInitialMsrpInfo();

        switch (mode) {
            case CPM_MODE:
                mSessionAdaptor.initiateSingleCPMSession(this, sessionId, mSelfMsrpInfo, msg);
                // Only CPM mode marks the MSRP connection pending; the standalone branch leaves
                // the connection status unchanged.
                mTransferConnection.setMsrpConnectionStatus(MsrpConnectionStatus.PENDING);
                break;
            case STANDALONE:
                mMessageAdaptor.sendStandaloneMessage(this, msg);
                break;
            // Any other mode is only logged; no session is started and the message is not sent.
            default:
                SLogger.err(TAG, mSlotId, "MaapSessionMode mode: " + mode
                        + " was not defined", LoggerTopic.MODULE);
        }
    }

    @Override
    public void setInitializeBot(boolean initializeBot) {
        this.mInitializeBot = initializeBot;
    }

    @Override
    public boolean isPrivacySupported() {
        SLogger.dbg(TAG, mSlotId, "isPrivacySupported", LoggerTopic.MODULE);
        // The answer is read from the chatbot configuration on each call.
        return IChatBotConfiguration.getInstance(mContext, mSlotId).isPrivacySupported();
    }

}
