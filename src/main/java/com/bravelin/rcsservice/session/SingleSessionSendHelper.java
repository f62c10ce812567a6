package com.bravelin.rcsservice.session;

import static com.bravelin.rcsservice.datamodels.types.chat.participant.ParticipantStatus.AP_INVITE_QUEUED;
import static com.bravelin.rcsservice.datamodels.types.chat.participant.ParticipantStatus.UNDEFINED;

import android.content.Context;
import android.net.Uri;

import com.garvivan.services.rcs.Geoloc;
import com.bravelin.rcsservice.chat.chatmessage.MessageDataBuilder;
import com.bravelin.rcsservice.chat.chatmessage.RcsChatMessage;
import com.bravelin.rcsservice.chat.participant.ParticipantCapability;
import com.bravelin.rcsservice.configuration.Operators;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask.ChatBitMaskFlag;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.MsrpConnectionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.MessageContent;
import com.bravelin.rcsservice.datamodels.types.gsma.MessagingMethod;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.Disposition;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.datamodels.types.session.MimeType;
import com.bravelin.rcsservice.datamodels.types.session.SingleChatMode;
import com.bravelin.rcsservice.geolocation.GeolocInfoDecoder;
import com.bravelin.rcsservice.gsma.filetransfer.FileTransferImpl;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantManager;
import com.bravelin.rcsservice.interfaces.database.IMsrpImdnTable;
import com.bravelin.rcsservice.interfaces.session.IFtSession;
import com.bravelin.rcsservice.interfaces.session.ITransferConnection;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

/**
 * SingleSessionSendHelper handles sending text messages, geolocation messages and
 * FT HTTP info in a single conversation
 */
public class SingleSessionSendHelper {
    static final String TAG = "[SESS]" + "[SNGL]";

    private static final int STANDALONE_PAGER_LARGER_SIZE = 1300;

    int mSlotId;
    SingleSession mParent;
    Context mContext;

    public SingleSessionSendHelper(Context context, int slotId, SingleSession parent) {
        mContext = context;
        mSlotId = slotId;
        mParent = parent;
    }

    /**
     * Fetches the initial MSRP info, stores it as mSelfMsrpInfo and responds to the new IM session
     */
    void sendNewImSessionResponse() {
        SLogger.dbg(TAG, mSlotId, "sendNewImSessionResponse");

        // The MSRP_INFO_IN flag is set only when initial MSRP info exists, but the response to the
        // new IM session is sent in either case.
        mParent.mSelfMsrpInfo = mParent.mTransferConnection.getInitialMsrpInfo();
        if (mParent.mSelfMsrpInfo != null) {
            mParent.mBitMask.setChatBitMask(ChatBitMaskFlag.MSRP_INFO_IN);
        }

        mParent.mTransferConnection.respondNewImSession(mParent);
    }

    /**
     * Sends message based on Single ChatMode and stamps the sent time
     */
    IRcsChatMessage sendMessage(String text) {
        SLogger.dbg(TAG, mSlotId, "sendMessage, text: " + text);

        IRcsChatMessage rcsChatMessage = null;

        // A null return means nothing was sent and no mode or timestamp was touched.
        if (isTextSizeTooLarge(text)) {
            return null;
        }

        // Whenever mTrimmedText is non-null it replaces the passed text, so the trimmed ATT
        // portion is what gets sent.
        if (mParent.mTrimmedText != null) {
            text = mParent.mTrimmedText; // trimmed message for ATT
        }

        switch (mParent.mModeSelector.getSingleChatMode(mParent.mParticipantList)) {
            case CPM_MODE:
                rcsChatMessage = sendSessionModeTextMessage(text);
                // Session mode restarts the idle timer after each sent message.
                mParent.setChatMode(ChatMode.SESSION_MODE);
                mParent.mPAssertedService = "P-Asserted-Service: urn:urn-7:3gpp-service.ims.icsi.oma.cpm.session";
                mParent.restartSessionIdleTimer();
                break;
            case STANDALONE:
                SLogger.dbg(TAG, mSlotId, " Text length is: " + text.length());

                // The comparison uses character count, not bytes: up to 1300 characters goes as a
                // pager message, 1301 and more goes as a large message.
                if (text.length() <= STANDALONE_PAGER_LARGER_SIZE) {
                    rcsChatMessage = sendPagerModeTextMessage(text);
                    mParent.setChatMode(ChatMode.PAGE_MODE);
                    mParent.mPAssertedService = "P-Asserted-Service: urn:urn-7:3gpp-service.ims.icsi.oma.cpm.msg";
                } else {
                    rcsChatMessage = sendLargeModeTextMessage(text);
                    mParent.setChatMode(ChatMode.LARGE_MODE);
                    mParent.mPAssertedService = "P-Asserted-Service: urn:urn-7:3gpp-service.ims.icsi.oma.cpm.largemsg";
                }
                break;
            case SMS:
                mParent.setChatMode(ChatMode.SMSMMS_MODE);
                rcsChatMessage = mParent.sendSMSMessage(text);
                break;
            // An unmatched mode leaves rcsChatMessage null, but the composing state below is still
            // cleared.
            default:
                SLogger.err(TAG, mSlotId, "SingleSessionMode was not defined !");
                break;
        }

        // The send timestamp is set only when a message object was produced.
        if (rcsChatMessage != null) {
            rcsChatMessage.setTimestampSent(new RcsDateTime());
        }

        mParent.mIsComposingManager.clear();
        return rcsChatMessage;
    }

    /**
     * Sends a Geo message based on Mode / Conditions. For RCS, populate GeoData
     * & send it; otherwise falls back to SMS or a text message
     */
    IRcsChatMessage sendMessage(Geoloc geoloc) {
        SLogger.dbg(TAG, mSlotId, "sendMessage, geoloc: " + geoloc.toString());

        String text = "Find me on map: http://maps.google.com/maps?z=18&t=m&q=loc:"
                + +geoloc.getLatitude() + "+" + geoloc.getLongitude();

        ParticipantCapability.SupportType geoPushSupport;
        ParticipantCapability.SupportType geoPushRcsSmsSupport;
        boolean isCapabilitySupported = false;

        // The third-party setting is checked first, so it sends the plain map-link text by SMS
        // without looking at any capability or authorization.
        if (mParent.mCommonConfiguration.getDefaultMessagingMethod() == MessagingMethod.THIRD_PARTY) {
            SLogger.dbg(TAG, mSlotId, "RCS Enhanced Messaging Switch OFF, sending via SMS.");
            return mParent.sendSMSMessage(text);
        }

        /* RCS configuration values*/
        geoPushSupport = mParent.mParticipantList.getParticipantListCapability(ParticipantCapability.CapabilityType.GEO_PUSH);
        if (geoPushSupport == ParticipantCapability.SupportType.SUPPORTED) {
            isCapabilitySupported = true;
        }

        boolean isImAuthorized = mParent.mChatConfiguration.isChatAuthorized();
        boolean isStandaloneAuthorized = mParent.mChatConfiguration.isStandAloneMsgAuth();
        boolean isGeoPushAuthorized = mParent.mChatConfiguration.getGeolocPushAuth();
        boolean isFirstMessageInvite = mParent.mChatConfiguration.isFirstMessageInvite();

        geoPushRcsSmsSupport = mParent.mParticipantList
                .getParticipantListCapability(ParticipantCapability.CapabilityType.GEO_PUSH_SMS);

        /* Generate MessageData Builder with Geolocation data*/
        MessageDataBuilder messageDataBuilder = createNewMessageDataBuilder(mContext, mSlotId);
        messageDataBuilder.populateGeoLocationData(geoloc, mParent.mSessionId, mParent.mConversationId,
                mParent.mParticipantList);

        // If configuration values and capabilities allow, send over existing IM if
        // IM session exists & is active.
        if (isImAuthorized && !isFirstMessageInvite && mParent.isInCallState()) {
            IRcsChatMessage chatMessage = createNewRcsChatMessage(mContext, mSlotId, messageDataBuilder,
                    mParent.mTransferConnection);
            sendGeoMessageViaMsrp(chatMessage, messageDataBuilder);
            return chatMessage;
        }

        // else if no IM session exists -> try to establish one
        if (isGeoPushAuthorized && isCapabilitySupported) {
            IRcsChatMessage chatMessage = createNewRcsChatMessage(mContext, mSlotId, messageDataBuilder,
                    mParent.mTransferConnection);

            if (isImAuthorized) {
                // If IM authorized -> initiate a new IM session

                return sendGeoMessage(chatMessage, SingleChatMode.CPM_MODE);
            }
            // else if standalone authorized -> initiate a Standalone chat
            else if (isStandaloneAuthorized) {
                // The mode is forced to LARGE_MODE before the standalone send so the message is
                // marked for large mode rather than pager mode.
                chatMessage.setChatMode(ChatMode.LARGE_MODE);
                return sendGeoMessage(chatMessage, SingleChatMode.STANDALONE);
            }
            // else if no session could be attempted -> send SMS geoloc fallback
            else if (geoPushRcsSmsSupport == ParticipantCapability.SupportType.SUPPORTED) {
                return mParent.sendSMSMessage(messageDataBuilder.getSMSFallbackText());
            }
        }

        // else send text fallback
        return sendMessage(text);
    }

    /**
     * Create a new instance of {@link MessageDataBuilder} for the provided {@code
     * context} and {@code slotId}
     *
     * @param context the context
     * @param slotId the slot id associated to the context
     */
    public MessageDataBuilder createNewMessageDataBuilder(Context context, int slotId) {
        return new MessageDataBuilder(context, slotId);
    }

    /**
     * Create a new instance of {@link RcsChatMessage} for the provided {@code
     * context} {@code slotId} and {@code messageDataBuilder}
     *
     * @param context the context
     * @param slotId the slot id associated to the context
     * @param messageDataBuilder the message data builder
     * @param transferConnection the transfer connection
     */
    public RcsChatMessage createNewRcsChatMessage(Context context, int slotId,
            MessageDataBuilder messageDataBuilder, ITransferConnection transferConnection) {
        return new RcsChatMessage(context, slotId, messageDataBuilder, transferConnection);
    }

    /**
     *  Check if text exceeds max size.
     *  If the operator is ATT, text will be trimmed.
     *
     * @return true if the length is over the limit.
     */
    boolean isTextSizeTooLarge(String text) {

        // if ATT
        if (Operators.isMatched(mContext, mSlotId, Operators.ATT)) {
            return trimTooLargeTextMessageAtt(text);
        }

        // else, non-ATT
        return mParent.isMessageSizeTooLarge(text.getBytes().length);
    }

    /**
     * Trim the text string for ATT
     * check length of strings in bytes
     *
     * @return always false, since a too large text is trimmed instead
     */
    boolean trimTooLargeTextMessageAtt(String text) {
        int maxSize = mParent.mChatConfiguration.getOneToOneChatMessageMaxLength();
        //if larger, trim the string
        if (text.getBytes().length > maxSize) {

            byte[] textBytes = text.getBytes();
            int cutSize = maxSize;
            while (cutSize > 0 && (textBytes[cutSize] & 0xC0) == 0x80) {
                cutSize--;
            }
            byte[] trimmedArray = new byte[cutSize];
            System.arraycopy(textBytes, 0, trimmedArray, 0, cutSize);
            String newText = new String(trimmedArray);
            mParent.displayMessage("Message (Size:" + newText.getBytes().length + ") is larger than MaxSize: "
                    + maxSize + " Resizing and sending");
            SLogger.dbg(TAG, mSlotId, "New text: " + newText + ", size: " + newText.length());
            // When attempting to resend the message, only transmit the trimmed portion

            mParent.mTrimmedText = newText.trim();
        }
        return false;
    }

    /**
     * Send the FT HTTP info as a session mode chat message, unless it is too large.
     */
    void sendFtHttpInfo(MessageDataBuilder messageDataBuilder) {
        SLogger.dbg(TAG, mSlotId, "sendFtHttpInfo, transferId: " + messageDataBuilder.getMessageId());

        mParent.mFtHttpSession = true;
        if (mParent.isMessageSizeTooLarge(messageDataBuilder.getMessageContent().getContent().length())) {
            return;
        }
        sendSessionModeChatMessage(createNewRcsChatMessage(mContext, mSlotId, messageDataBuilder,
                mParent.mTransferConnection));
    }

    /**
     * Send Geo Data with SingleChatMode & an existing RcsChatMessage.
     */
    IRcsChatMessage sendGeoMessage(IRcsChatMessage rcsChatMessage, SingleChatMode chatMode) {
        SLogger.dbg(TAG, mSlotId, "sendGeoMessage");

        /* Set Chat Bitmask flag to Geo Chat and cache message */
        mParent.addBitMaskFlag(ChatBitMaskFlag.GEO_LOCATION_MSG, rcsChatMessage);

        // Participants still UNDEFINED are marked AP_INVITE_QUEUED before the list is stored, so
        // the stored state shows an invite in progress.
        mParent.mParticipantList.changeParticipantStatus(UNDEFINED, AP_INVITE_QUEUED);

        IParticipantManager participantHandler = IParticipantManager.getInstance(mContext, mSlotId);
        participantHandler.addParticipantList(mParent.mConversationId, mParent.mParticipantList);

        MsrpConnectionStatus msrpStatus = mParent.mTransferConnection.getMsrpConnectionStatus();

        if (msrpStatus != MsrpConnectionStatus.CONNECTION_ESTABLISHED) {
            rcsChatMessage.setGsmaMessageStatus(ChatLog.Message.Content.Status.QUEUED);
            mParent.mMessageCacheMap.put(rcsChatMessage.getMessageId(), rcsChatMessage);
            mParent.initMsrpConnection(chatMode, rcsChatMessage);
        } else {
            rcsChatMessage.setGsmaMessageStatus(ChatLog.Message.Content.Status.SENDING);
            mParent.mTransferConnection.sendMsrpDataString(rcsChatMessage);
            mParent.mMessageCacheMap.put(rcsChatMessage.getMessageId(), rcsChatMessage);
        }

        // The message is cached on both connection branches, under the id of the message that was
        // passed in.
        SLogger.dbg(TAG, mSlotId,
                "adding to mMessageCacheMap, messageId: " + rcsChatMessage.getMessageId());
        return rcsChatMessage;
    }

    void sendGeoMessageViaMsrp(IRcsChatMessage rcsChatMessage, MessageDataBuilder geoDataBuilder) {
        SLogger.dbg(TAG, mSlotId, "sendGeoMessageViaMsrp");

        /* Set Chat Bitmask flag to Geo Chat */
        mParent.addBitMaskFlag(ChatBitMaskFlag.GEO_LOCATION_MSG, rcsChatMessage);

        IFtSession mFtSession = mParent.mSessionManager
                .getFtSession(mParent.mParticipantList.getSingleContactId());
        // The geoloc file is sent as an attachment through the FT session of the single contact.
        // The new transfer is then registered under its transfer id.
        mFtSession.transferFile(Uri.fromFile(geoDataBuilder.getGeolocFile()), false,
                Disposition.ATTACH, -1);
        FileTransferImpl ft = new FileTransferImpl(mSlotId, mFtSession);
        mParent.mSessionManager.addToFileTransferList(mFtSession.getTransferId(), ft);
    }

    /**
     * Send a text message in session mode
     */
    IRcsChatMessage sendSessionModeTextMessage(String text) {
        SLogger.dbg(TAG, mSlotId, "sendSessionModeTextMessage, text: " + text);

        MessageDataBuilder textMessageDataBuilder = new MessageDataBuilder(mContext, mSlotId);
        // Populate textMessageDataBuilder with the data that we have on
        // Textmessage
        textMessageDataBuilder.populateMessageData(mParent.mSessionId, ChatMode.SESSION_MODE,
                new MessageContent(mSlotId, text), mParent.mConversationId,
                mParent.mParticipantList, Direction.OUTGOING);

        return sendSessionModeChatMessage(createNewRcsChatMessage(mContext, mSlotId, textMessageDataBuilder,
                mParent.mTransferConnection));
    }

    /**
     * Send a Session Message, and cache the message object
     */
    IRcsChatMessage sendSessionModeChatMessage(IRcsChatMessage rcsChatMessage) {
        SLogger.dbg(TAG, mSlotId, "sendSessionModeChatMessage");

        mParent.mParticipantList.changeParticipantStatus(UNDEFINED, AP_INVITE_QUEUED);

        IParticipantManager participantHandler = IParticipantManager.getInstance(mContext, mSlotId);
        participantHandler.addParticipantList(mParent.mConversationId, mParent.mParticipantList);

        /* If session is deferred - queue the message instead of sending it */
        if (mParent.isDeferredSession()) {
            rcsChatMessage.setGsmaMessageStatus(ChatLog.Message.Content.Status.QUEUED);
            mParent.mMessageCacheMap.put(rcsChatMessage.getMessageId(), rcsChatMessage);
            SLogger.dbg(TAG, mSlotId,
                    "adding to mMessageCacheMap, messageId: " + rcsChatMessage.getMessageId());
            return rcsChatMessage;
        }

        MsrpConnectionStatus msrpStatus = mParent.mTransferConnection.getMsrpConnectionStatus();

        // Without a connection established or being set up the message is marked QUEUED and cached
        // before initMsrpConnection, as the session's set-up sends the queued messages it finds;
        // otherwise it is written, or waits in the pending list for the connection being set up,
        // and is marked SENDING.
        if (msrpStatus != MsrpConnectionStatus.CONNECTION_ESTABLISHED
                && msrpStatus != MsrpConnectionStatus.SETUP_IN_PROGRESS) {
            rcsChatMessage.setGsmaMessageStatus(ChatLog.Message.Content.Status.QUEUED);
            mParent.mMessageCacheMap.put(rcsChatMessage.getMessageId(), rcsChatMessage);
            mParent.initMsrpConnection(SingleChatMode.CPM_MODE, rcsChatMessage);
        } else {
            rcsChatMessage.setGsmaMessageStatus(ChatLog.Message.Content.Status.SENDING);
            mParent.mTransferConnection.sendMsrpDataString(rcsChatMessage);
            mParent.mMessageCacheMap.put(rcsChatMessage.getMessageId(), rcsChatMessage);
        }

        // Every non-deferred message is cached under its id so resendMessage can locate it later.
        SLogger.dbg(TAG, mSlotId,
                "adding to mMessageCacheMap, messageId: " + rcsChatMessage.getMessageId());
        return rcsChatMessage;
    }

    /**
     * Setup standalone message data and send PagerMode Message
     */
    IRcsChatMessage sendPagerModeTextMessage(String text) {
        SLogger.dbg(TAG, mSlotId, "sendPagerModeMessage, text: " + text);

        MessageDataBuilder textMessageDataBuilder = new MessageDataBuilder(mContext, mSlotId);
        // Populate textMessageDataBuilder with the data that we have on
        // Textmessage
        textMessageDataBuilder.populateMessageData(mParent.mSessionId, ChatMode.PAGE_MODE,
                new MessageContent(mSlotId, text), mParent.mConversationId,
                mParent.mParticipantList, Direction.OUTGOING);

        IRcsChatMessage rcsChatMessage = createNewRcsChatMessage(mContext, mSlotId, textMessageDataBuilder,
                mParent.mTransferConnection);
        String messageId = rcsChatMessage.getMessageId();

        /* Add messageid to msrpImdnReference Table */
        IMsrpImdnTable imdnHandler = IMsrpImdnTable.getInstance(mContext, mSlotId);
        imdnHandler.insertMessageIdLink(messageId, messageId);

        mParent.mParticipantList.changeParticipantStatus(UNDEFINED, AP_INVITE_QUEUED);

        /* Update participants to inform we are working on an invite */
        IParticipantManager participantHandler = IParticipantManager.getInstance(mContext, mSlotId);
        participantHandler.addParticipantList(mParent.mConversationId, mParent.mParticipantList);

        // initListenerModule runs before sendStandaloneMessage. Unlike the MSRP paths, the status
        // is set to SENDING unconditionally.
        mParent.initListenerModule();
        rcsChatMessage.setGsmaMessageStatus(ChatLog.Message.Content.Status.SENDING);
        mParent.mTransferConnection.sendStandaloneMessage(mParent, rcsChatMessage);

        mParent.mMessageCacheMap.put(messageId, rcsChatMessage);
        SLogger.dbg(TAG, mSlotId, "adding to mMessageCacheMap, messageId: " + messageId);
        return rcsChatMessage;
    }

    /**
     * Setup Text Data and send Large mode message
     */
    IRcsChatMessage sendLargeModeTextMessage(String text) {
        SLogger.dbg(TAG, mSlotId, "sendLargeModeTextMessage, text: " + text);

        MessageDataBuilder textMessageDataBuilder = new MessageDataBuilder(mContext, mSlotId);
        // Populate textMessageDataBuilder with the data that we have on
        // Textmessage
        textMessageDataBuilder.populateMessageData(mParent.mSessionId, ChatMode.LARGE_MODE,
                new MessageContent(mSlotId, text), mParent.mConversationId,
                mParent.mParticipantList, Direction.OUTGOING);

        IRcsChatMessage rcsChatMessage = createNewRcsChatMessage(mContext, mSlotId, textMessageDataBuilder,
                mParent.mTransferConnection);

        if (mParent.mTransferConnection.getMsrpConnectionStatus()
                != MsrpConnectionStatus.CONNECTION_ESTABLISHED) {
            mParent.initMsrpConnection(SingleChatMode.STANDALONE, rcsChatMessage);
        } else {
            mParent.mTransferConnection.sendMsrpDataString(rcsChatMessage);
        }

        mParent.mParticipantList.changeParticipantStatus(UNDEFINED, AP_INVITE_QUEUED);

        IParticipantManager participantHandler = IParticipantManager.getInstance(mContext, mSlotId);
        participantHandler.addParticipantList(mParent.mConversationId, mParent.mParticipantList);

        rcsChatMessage.setGsmaMessageStatus(ChatLog.Message.Content.Status.QUEUED);

        mParent.mMessageCacheMap.put(rcsChatMessage.getMessageId(), rcsChatMessage);
        SLogger.dbg(TAG, mSlotId,
                "adding to mMessageCacheMap, messageId: " + rcsChatMessage.getMessageId());
        return rcsChatMessage;
    }

    /**
     * Resend a cached pending / failed message
     */
    void resendMessage(String messageId) {
        SLogger.dbg(TAG, mSlotId, "resendMessage, messageId: " + messageId);

        if (mParent.mMessageCacheMap.get(messageId) == null) {
            SLogger.err(TAG, mSlotId, "unable to locate pending / failed message in queue.");
            return;
        }

        IRcsChatMessage rcsMessage = mParent.mMessageCacheMap.get(messageId);
        if (rcsMessage != null && rcsMessage.getMessageContent() != null) {
            MimeType mimeType = rcsMessage.getMessageContent().getMimeType();
            // Text message type
            if (MimeType.TEXT_MESSAGE == mimeType) {
                String text = rcsMessage.getMessageContent().getContent();
                mParent.mMessageCacheMap.remove(messageId);
                sendMessage(text);
            } else if (MimeType.GEOLOC_MESSAGE == mimeType
                    || MimeType.GEOLOC_PUSH_MESSAGE == mimeType) {
                String geoData = rcsMessage.getMessageContent().getGeoData();
                mParent.mMessageCacheMap.remove(messageId);
                // The stored geo data is decoded back into a Geoloc so the whole geoloc decision
                // path runs again, possibly choosing a different transport.
                GeolocInfoDecoder geoInfo = new GeolocInfoDecoder(geoData.getBytes());
                sendMessage(geoInfo.getGeolocInfo().getGeoloc());
            }
        }
    }

    /**
     * Re-initiates the MSRP connection for the current single chat mode.
     */
    void sendRetryMessage() {
        SLogger.dbg(TAG, mSlotId, "sendRetryMessage");

        SingleChatMode chatMode = mParent.mModeSelector.getSingleChatMode(mParent.mParticipantList);

        SLogger.dbg(TAG, mSlotId, "ChatMode: " + chatMode);

        // No message is passed, so only the connection is re-initiated for the currently selected
        // mode.
        mParent.initMsrpConnection(chatMode, null);
    }
}
