/*
 * Carries out outgoing sends for one group chat session, reading and changing the owning
 * GroupSession's fields directly: its GSMA state, transfer connection, chat mode, bit mask and
 * message cache. Text sends are routed by the group chat mode that the session's mode selector
 * returns: one-to-N pager or large mode, session mode over MSRP, or MMS. Geolocation sends try
 * file transfer, RCS or SMS routes chosen from configuration and participant capabilities, and
 * otherwise fall back to a text message with a map link. Most routes store the message in the
 * session's message cache by message id. Subject and icon changes go out as group data management
 * XML when a started session has an established MSRP connection; otherwise they trigger connection
 * set-up.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;
import android.net.Uri;

import com.garvivan.services.rcs.Geoloc;
import com.bravelin.rcsservice.chat.chatmessage.MessageDataBuilder;
import com.bravelin.rcsservice.chat.chatmessage.RcsChatMessage;
import com.bravelin.rcsservice.chat.participant.ParticipantCapability;
import com.bravelin.rcsservice.chat.participant.ParticipantCapability.CapabilityType;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask.ChatBitMaskFlag;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.MsrpConnectionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.SessionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.MessageContent;
import com.bravelin.rcsservice.datamodels.types.gsma.MessagingMethod;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.Content;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.GroupChat;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatIcon;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatMode;
import com.bravelin.rcsservice.gsma.filetransfer.FileTransferImpl;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.session.IFtSession;
import com.bravelin.rcsservice.interfaces.session.ITransferConnection;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

import java.io.File;

/**
 * Keeps no send state of its own beyond context, slot and session, so every decision here depends
 * on the session's fields at the moment of the call.
 */
class GroupSessionSendMessageOperation {

    /**
     * The tag uses GroupSession's simple name, so log lines from these operations appear under the
     * session's own tag.
     */
    private static final String TAG = "[SESS][" + GroupSession.class.getSimpleName() + "] ";

    Context mContext;
    int mSlotId;

    GroupSession mGroupSession;

    GroupSessionSendMessageOperation(Context context, int slotId, GroupSession session) {
        mContext = context;
        mSlotId = slotId;
        mGroupSession = session;
    }

    /**
     * Decides whether sendSessionModeChatMessage should start a new MSRP connection. ABORTED
     * switches the session into retry mode and returns true. UNDEFINED, REJECTED and FAILED return
     * true. STARTED returns true only when the link has dropped. Every other state returns false,
     * including INITIATING, which initMsrpConnection sets, so no second set-up begins while one is
     * pending.
     */
    private boolean canInitMsrpConnection() {
        boolean isValid = false;
        switch (mGroupSession.mGsmaState){
            case ABORTED:
                mGroupSession.setRetryMode(true);
                return true;
            case UNDEFINED:
            case REJECTED:
            case FAILED:
                isValid = true;
                break;
            case STARTED:
                // In a started session, CLOSED or FAILED means the link is gone and must be
                // rebuilt; SETUP_IN_PROGRESS and CONNECTION_ESTABLISHED leave isValid false.
                if(mGroupSession.mTransferConnection.getMsrpConnectionStatus()
                        == MsrpConnectionStatus.CLOSED
                        || mGroupSession.mTransferConnection.getMsrpConnectionStatus()
                        == MsrpConnectionStatus.FAILED
                )
                    isValid = true;
                break;
            default:
                isValid = false;
        }
        return isValid;
    }

    /**
     * Flags the message as geolocation, then sends it at once if MSRP is established, or asks the
     * session to set up a connection carrying it. Both branches cache the message, and the same
     * object is returned.
     */
    IRcsChatMessage sendGeoMessage(IRcsChatMessage message) {
        SLogger.dbg(TAG, mSlotId, "sendGeoMessage");

        mGroupSession.addBitMaskFlag(ChatBitMaskFlag.GEO_LOCATION_MSG, message);

        if (mGroupSession.mTransferConnection.getMsrpConnectionStatus() != MsrpConnectionStatus.CONNECTION_ESTABLISHED) {
            // Any status other than CONNECTION_ESTABLISHED, SETUP_IN_PROGRESS included, starts a
            // connection set-up, and the message waits as QUEUED.
            mGroupSession.initMsrpConnection(message);
            message.setGsmaMessageStatus(Content.Status.QUEUED);

        } else {
            message.setGsmaMessageStatus(Content.Status.SENDING);
            mGroupSession.mTransferConnection.sendMsrpDataString(message);
        }

        // The message is cached in both branches so later status and delivery events can look it
        // up by message id.
        mGroupSession.mMessageCacheMap.put(message.getMessageId(), message);
        SLogger.dbg(TAG, mSlotId, "adding to mMessageCacheMap, messageId: " + message.getMessageId());

        return message;
    }

    /**
     * Sends the geolocation file as a group file transfer, not as an MSRP chat message. The chat
     * mode is set first: ONE_TO_N gives LARGE_MODE and GROUP_SESSION gives SESSION_MODE, while any
     * other mode leaves the current chat mode unchanged. The message is not placed in the message
     * cache here.
     */
    void sendGeoMessageViaMsrp(IRcsChatMessage message, MessageDataBuilder messageData) {
        SLogger.dbg(TAG, mSlotId, "sendGeoMessageViaMsrp, chatMessageId: " + message.getMessageId());

        mGroupSession.addBitMaskFlag(ChatBitMaskFlag.GEO_LOCATION_MSG, message);

        switch (mGroupSession.mModeSelector.getGroupChatMode(mGroupSession.mParticipantList)) {
            case ONE_TO_N:
                mGroupSession.setChatMode(ChatMode.LARGE_MODE);
                break;
            case GROUP_SESSION:
                mGroupSession.setChatMode(ChatMode.SESSION_MODE);
                break;
            default:
                break;
        }

        // The file transfer session is looked up by the session's conversation id, so the file
        // goes to the same group.
        IFtSession ftSession = mGroupSession.mSessionManager.getFtGroupSession(mGroupSession.mConversationId);
        ftSession.transferFile(getUriFromFile(messageData.getGeolocFile()),
                false, FileTransfer.Disposition.ATTACH, -1);

        // The wrapper is registered with the session manager under the transfer session's id,
        // which lets later transfer events find it.
        FileTransferImpl ft = new FileTransferImpl(mSlotId, ftSession);
        mGroupSession.mSessionManager.addToFileTransferList(ftSession.getTransferId(), ft);
    }

    /**
     * Returns the file uri of the file used in geolocation.
     * @param geolocFile
     * @return uri
     */
    public Uri getUriFromFile(File geolocFile) {

        // Builds a file-scheme Uri from the file's path.
        return Uri.fromFile(geolocFile);
    }

    /**
     * Picks a geolocation route in a fixed order. If the default messaging method is THIRD_PARTY,
     * it hands the text to sendMMS. If group chat is supported, first message invite is off and
     * the session is in call state, it sends a file transfer. If geo push is authorised and every
     * participant supports it, it tries group chat, then standalone large mode, then SMS.
     * Everything else falls back to plain text. For example, with group chat unsupported, geo push
     * authorised and supported, standalone not authorised and GEO_PUSH_SMS not supported by all,
     * the text fallback is used.
     */
    IRcsChatMessage sendMessage(Geoloc geoloc) {
        SLogger.dbg(TAG, mSlotId, "sendMessage, geoloc: " + geoloc.toString());

        // Generate geo message body: "Find me on map: http://maps.google.com/maps?z=18&t=m&q=loc:" + latitude + "+" + longitude
        String geoLocMessage = "Find me on map: http://maps.google.com/maps?z=18&t=m&q=loc:" + geoloc.getLatitude() +
                "+" + geoloc.getLongitude();

        // In case of REM switch is OFF, always send GeoPush Message as SMS
        if (mGroupSession.mCommonConfiguration.getDefaultMessagingMethod() == MessagingMethod.THIRD_PARTY) {
            SLogger.dbg(TAG, mSlotId,
                    "RCS Enhanced Messaging Switch OFF, sending via SMS.");
            // No RCS message is built on this path; the caller gets whatever sendMMS returns.
            return mGroupSession.sendMMS(geoLocMessage);
        }

        boolean isGeoPushSupportedByAllUsers = false;
        boolean isGroupChatSupported = false;
        boolean isStandAloneMsgAuth = false;
        boolean isGeoPushAuth = false;
        boolean isFIMechanism = false;
        boolean isGeoPushSMSSupportedByAllUsers = false;
        IRcsChatMessage message = null;
        // A capability counts only when the whole participant list reports SUPPORTED; any other
        // SupportType counts as unsupported.
        isGeoPushSupportedByAllUsers = mGroupSession.mParticipantList.getParticipantListCapability(CapabilityType.GEO_PUSH)
                == ParticipantCapability.SupportType.SUPPORTED;
        isGroupChatSupported = mGroupSession.mChatConfiguration.isGroupChatSupported();
        isStandAloneMsgAuth = mGroupSession.mChatConfiguration.isStandAloneMsgAuth();
        isGeoPushAuth = mGroupSession.mChatConfiguration.getGeolocPushAuth();
        isFIMechanism = mGroupSession.mChatConfiguration.isFirstMessageInvite();
        isGeoPushSMSSupportedByAllUsers = mGroupSession.mParticipantList.getParticipantListCapability(CapabilityType.GEO_PUSH_SMS)
                == ParticipantCapability.SupportType.SUPPORTED;

        // The builder is filled once before branching, so the file transfer, RCS and SMS branches
        // share the same geolocation data; the text fallback builds its own.
        MessageDataBuilder messageData = createMessageDataBuilder(mContext, mSlotId);
        messageData.populateGeoLocationData(geoloc, mGroupSession.mSessionId, mGroupSession.mConversationId, mGroupSession.mParticipantList);

        // Group Chat is supported, isFIMechanism false so not sending Group Chat invite in this case
        // and the session is in call state
        if (isGroupChatSupported && !isFIMechanism && mGroupSession.isInCallState()) {
            // The returned message goes out through the file transfer path, so its object is
            // returned without being cached.
            message = createRcsChatMessage(mContext, mSlotId, messageData, mGroupSession.mTransferConnection);
            sendGeoMessageViaMsrp(message, messageData);
            return message;
        }

        // If GeoPushAuth is ON and GeoPushCapable
        if (isGeoPushAuth && isGeoPushSupportedByAllUsers) {
            message = createRcsChatMessage(mContext, mSlotId, messageData, mGroupSession.mTransferConnection);
            // Send only RCS message in case Group Chat is supported by default
            if (isGroupChatSupported) {
                // Perform REM behavior
                return sendGeoMessage(message);

            } else if (isStandAloneMsgAuth) {
                // Standalone messaging is authorized
                // send via the Large Message Mode
                mGroupSession.setChatMode(ChatMode.LARGE_MODE);
                sendLargeModeTextMessage(message);
                return message;

            } else if (isGeoPushSMSSupportedByAllUsers) {
                // all contacts are GeoPush SMS capable
                // send via SMS
                return mGroupSession.sendSMSMessage(messageData.getSMSFallbackText());
            }
            // Fall back
        }
        // May return null, because the text path refuses abandoned sessions and over-long text.
        return sendMessage(geoLocMessage);
    }

    /**
     * Returns null, after showing a notice, when the session is abandoned or the text is longer
     * than the configured group chat limit. Otherwise it builds an outgoing message with
     * ChatMode.UNKNOWN, because the real mode is chosen during routing, then routes it.
     */
    IRcsChatMessage sendMessage(String text) {
        SLogger.dbg(TAG, mSlotId, "sendMessage, text: " + text);

        if (mGroupSession.getSessionStatus() == SessionStatus.AIMS_RSC_SESSION_ABANDONED) {
            // if I don't have the session anymore, I cannot send any message
            mGroupSession.displayMessage("Cannot send message. User was removed from chat");
            return null;
        }

        // The length checked is the Java string length of the raw text, in UTF-16 units, not an
        // encoded byte size.
        if (isMessageSizeTooLarge(text.length())) {
            // message size too large
            mGroupSession.displayMessage("Cannot send message. Message too large");
            return null;
        }

        MessageDataBuilder messageData = createMessageDataBuilder(mContext, mSlotId);
        messageData.populateMessageData(mGroupSession.mSessionId, ChatMode.UNKNOWN, new MessageContent(mSlotId, text), mGroupSession.mConversationId, mGroupSession.mParticipantList, Direction.OUTGOING);

        IRcsChatMessage message = createRcsChatMessage(mContext, mSlotId, messageData, mGroupSession.mTransferConnection);
        sendMessage(message);

        // Composing state is cleared only after the message was built and routed; both early
        // returns leave it as it is.
        mGroupSession.mIsComposingManager.clear();
        return message;
    }

    /**
     * Routes a built message by group chat mode after refreshing the group chat bit mask. Every
     * branch sets the session chat mode before sending. The sent timestamp is set after the switch
     * on every path, including the default branch that sends nothing.
     */
    void sendMessage(IRcsChatMessage message) {

        SLogger.dbg(TAG, mSlotId, "sendMessage, chatMessageId: " + message.getMessageId());

        GroupChatMode mode = mGroupSession.mModeSelector.getGroupChatMode(mGroupSession.mParticipantList);

        mGroupSession.updateGroupChatBitMask();

        switch (mode) {

            case ONE_TO_N:

                // 1300 is compared with the content's character count. For example, 1300
                // characters go by pager mode and 1301 go by large mode.
                if (message.getMessageContent().getContent().length() <= 1300) {
                    // current message size allow sending on pager mode
                    mGroupSession.setChatMode(ChatMode.PAGE_MODE);
                    sendPagerModeTextMessage(message);

                } else {
                    mGroupSession.setChatMode(ChatMode.LARGE_MODE);
                    sendLargeModeTextMessage(message);
                }
                break;

            case GROUP_SESSION:

                mGroupSession.setChatMode(ChatMode.SESSION_MODE);

                // The icon is sent ahead of the chat message only when GSDM is supported,
                // management data is pending and the icon URI is non-empty. Clearing the flag
                // afterwards stops the same icon from going out again with the next message.
                if (mGroupSession.mChatConfiguration.isGsdmSupported()
                        && mGroupSession.mIsManagementData
                        && !mGroupSession.mIcon.getUriString().isEmpty()) {
                    // Send GSDM message group icon change
                    sendGroupDataManagementIcon(mGroupSession.mIcon);
                    mGroupSession.mIsManagementData = false;
                }
                sendSessionModeChatMessage(message);
                break;

            case GROUP_MMS:
                mGroupSession.setChatMode(ChatMode.SMSMMS_MODE);
                // The status is set to SENT before the MMS hand-off, and this path does not cache
                // the message.
                message.setGsmaMessageStatus(Content.Status.SENT);
                mGroupSession.sendMMS(message);
                break;
            default:
                break;
        }
        message.setTimestampSent(new RcsDateTime());
    }

    /**
     * Builds a SET subject change and returns the result of sendGroupDataManagement, so REJECTED
     * gives false.
     */
    boolean sendGroupDataManagementSubject(String subject) {
        SLogger.info(TAG, mSlotId, "Send subject info");
        GroupDataManagement groupData = new GroupDataManagement(mContext, mSlotId);
        groupData.setSubject(subject);
        groupData.setSubjectOperation(GroupChatOperation.SET);
        groupData.setType(GroupDataManagement.Type.SUBJECT_CHANGE);
        return sendGroupDataManagement(groupData);
    }

    /**
     * The session icon is updated after the send attempt, whether or not sendGroupDataManagement
     * succeeded.
     */
    boolean sendGroupDataManagementIcon(GroupChatIcon icon) {
        SLogger.info(TAG, mSlotId, "Send icon info");
        GroupDataManagement groupData = new GroupDataManagement(mContext, mSlotId);
        groupData.setIconFile(icon);
        groupData.setIconOperation(GroupChatOperation.SET);
        groupData.setType(GroupDataManagement.Type.ICON_CHANGE);
        boolean success = sendGroupDataManagement(groupData);
        mGroupSession.setIcon(icon);
        return success;
    }

    /**
     * Restarts the idle timer before checking state, so even a rejected session has its timer
     * reset. Only REJECTED returns false. An established connection in a STARTED session receives
     * the XML data, and any other combination asks the session for an MSRP set-up with no message;
     * both of these branches return true.
     */
    boolean sendGroupDataManagement(GroupDataManagement groupData) {

        String xmlMessage;
        xmlMessage = groupData.getXmlMessage();

        SLogger.info(TAG, mSlotId, "Group Data XML: " + xmlMessage);
        mGroupSession.restartSessionIdleTimer();

        // If my group chat is rejected, don't send
        if (mGroupSession.mGsmaState == GroupChat.State.REJECTED) {
            SLogger.dbg(TAG, mSlotId, "GroupChat mGsmaState: " + mGroupSession.mGsmaState);
            return false;

        } else if (mGroupSession.mTransferConnection.getMsrpConnectionStatus() == MsrpConnectionStatus.CONNECTION_ESTABLISHED
                && mGroupSession.mGsmaState == GroupChat.State.STARTED) {
            SLogger.dbg(TAG, mSlotId, "MSRP Connection is established. Send message to MSRP module.");
            mGroupSession.mTransferConnection.sendGroupDataManagement(groupData);

        } else {

            SLogger.dbg(TAG, mSlotId, "MSRP Connection is not established, mGsmaState: " + mGroupSession.mGsmaState);

            mGroupSession.initMsrpConnection(null);
        }
        return true;
    }

    /**
     * Sends over the group session's MSRP link. A REJECTED session instead sends the message
     * one-to-N through the message adaptor and leaves it uncached. Otherwise it may start a
     * connection, then marks the message QUEUED for a deferred session or an unready link, or
     * SENDING for a started session. Every non-rejected path caches it.
     */
    void sendSessionModeChatMessage(IRcsChatMessage message) {

        SLogger.dbg(TAG, mSlotId, "sendSessionModeChatMessage, chatMessageId: " + message.getMessageId());

        mGroupSession.restartSessionIdleTimer();

        // The connection and SESSION_MODE are bound to the message before any branch, so the
        // one-to-N path also carries them.
        message.setTransferConnection(mGroupSession.mTransferConnection);
        message.setChatMode(ChatMode.SESSION_MODE);
        // If my group chat is rejected, send it as a one-to-N message
        if (mGroupSession.mGsmaState == GroupChat.State.REJECTED) {
            SLogger.dbg(TAG, mSlotId, "GroupChat mGsmaState: " + mGroupSession.mGsmaState);
            mGroupSession.mMessageAdaptor.sendOneToNMessage(mGroupSession,message);
            return;
        }
        if(canInitMsrpConnection()) {
            mGroupSession.initMsrpConnection(message);
        }

        if (mGroupSession.isDeferredSession()) {
            message.setGsmaMessageStatus(Content.Status.QUEUED);
            mGroupSession.mMessageCacheMap.put(message.getMessageId(), message);
            SLogger.dbg(TAG, mSlotId, "adding to mMessageCacheMap, messageId: " + message.getMessageId());
            return;

        } else if ((mGroupSession.mTransferConnection.getMsrpConnectionStatus() == MsrpConnectionStatus.CONNECTION_ESTABLISHED
                || mGroupSession.mTransferConnection.getMsrpConnectionStatus() == MsrpConnectionStatus.SETUP_IN_PROGRESS)
                && mGroupSession.mGsmaState == GroupChat.State.STARTED) {

            SLogger.dbg(TAG, mSlotId, "MSRP Connection is or will be established. Send message to MSRP module.");

            message.setGsmaMessageStatus(Content.Status.SENDING);
            mGroupSession.mTransferConnection.sendMsrpDataString(message);

        } else {

            SLogger.dbg(TAG, mSlotId, "MSRP Connection is not established, mGsmaState: " + mGroupSession.mGsmaState);
            // When every participant supports geo push, the geolocation bit is set on the
            // session's bit mask while the message waits.
            if (mGroupSession.mParticipantList.getParticipantListCapability(ParticipantCapability.CapabilityType.GEO_PUSH)
                    == ParticipantCapability.SupportType.SUPPORTED) {
                mGroupSession.mBitMask.setChatBitMask(ChatBitMaskFlag.GEO_LOCATION_MSG);
            }
            message.setGsmaMessageStatus(Content.Status.QUEUED);
        }

        SLogger.dbg(TAG, mSlotId, "adding to mMessageCacheMap, messageId: " + message.getMessageId());
        mGroupSession.mMessageCacheMap.put(message.getMessageId(), message);
    }

    /**
     * Builds the message with the session's current chat mode; the overload below then sets
     * PAGE_MODE on the message itself.
     */
    IRcsChatMessage sendPagerModeTextMessage(String text) {

        SLogger.dbg(TAG, mSlotId, "sendPagerModeTextMessage, text: " + text);

        MessageDataBuilder messageData = createMessageDataBuilder(mContext, mSlotId);
        messageData.populateMessageData(mGroupSession.mSessionId, mGroupSession.mChatMode, new MessageContent(mSlotId, text), mGroupSession.mConversationId, mGroupSession.mParticipantList, Direction.OUTGOING);

        IRcsChatMessage message = createRcsChatMessage(mContext, mSlotId, messageData, mGroupSession.mTransferConnection);
        sendPagerModeTextMessage(message);
        return message;
    }

    /**
     * Pager sends pass the message to the transfer connection's one-to-N send, mark it SENDING and
     * cache it. The session's chat mode is not changed here.
     */
    void sendPagerModeTextMessage(IRcsChatMessage message) {

        SLogger.dbg(TAG, mSlotId, "sendPagerModeTextMessage, chatMessageId: " + message.getMessageId());

        message.setTransferConnection(mGroupSession.mTransferConnection);
        message.setChatMode(ChatMode.PAGE_MODE);

        // No message status update, no delivery report listeners are initiated, so initiate here
        mGroupSession.initListenerModule();

        message.setGsmaMessageStatus(Content.Status.SENDING);
        mGroupSession.mTransferConnection.sendOneToNMessage(mGroupSession, message);
        mGroupSession.mMessageCacheMap.put(message.getMessageId(), message);
        SLogger.dbg(TAG, mSlotId, "adding to mMessageCacheMap, chatMessageId: " + message.getMessageId());
    }

    /**
     * Starts a standalone large-message session with a freshly generated id, carrying the message.
     * The message stays QUEUED in the cache until that session delivers it. The initial MSRP info
     * is stored on the session as mSelfMsrpInfo before the adaptor call, which receives the same
     * value.
     */
    void sendLargeModeTextMessage(IRcsChatMessage message) {

        SLogger.dbg(TAG, mSlotId, "sendLargeModeTextMessage, chatMessageId: " + message.getMessageId());

        message.setTransferConnection(mGroupSession.mTransferConnection);
        message.setChatMode(ChatMode.LARGE_MODE);
        if(mGroupSession.mChatConfiguration.getGeolocPushAuth()) {
            mGroupSession.mBitMask.setChatBitMask(ChatBitMaskFlag.GEO_LOCATION_MSG);
        }
        mGroupSession.mSelfMsrpInfo = mGroupSession.mTransferConnection.getInitialMsrpInfo();
        mGroupSession.initListenerModule();
        mGroupSession.mSessionAdaptor.initiateStandaloneLargeSession(mGroupSession, mGroupSession.generateId(mSlotId), mGroupSession.mSelfMsrpInfo, message);
        message.setGsmaMessageStatus(Content.Status.QUEUED);
        mGroupSession.mMessageCacheMap.put(message.getMessageId(), message);
        SLogger.dbg(TAG, mSlotId, "adding to mMessageCacheMap, chatMessageId: " + message.getMessageId());
    }

    /**
     * The limit is exclusive of equality. With a maximum of 1000, a length of 1000 passes and 1001
     * is refused, with a notice showing both numbers.
     */
    boolean isMessageSizeTooLarge(int messageLength) {
        SLogger.dbg(TAG, mSlotId, "isMessageSizeTooLarge, size: " + messageLength);

        int maxLength = mGroupSession.mChatConfiguration.getGroupChatMessageMaxLength();
        if (messageLength > maxLength) {
            mGroupSession.displayMessage("Message (Size: " + messageLength + ") is larger than MaxSize1ToM: " + maxLength);
            return true;

        } else {
            return false;
        }
    }

    /**
     * Sending is refused only for the six aborted and rejected reason codes listed; every other
     * reason code allows it.
     */
    boolean isAllowedToSendMessage() {
        boolean allowed;

        switch (mGroupSession.mGsmaReasonCode) {
            case ABORTED_BY_USER:
            case ABORTED_BY_REMOTE:
            case REJECTED_BY_REMOTE:
            case REJECTED_MAX_CHATS:
            case REJECTED_SPAM:
            case REJECTED_BY_SYSTEM:
                allowed =  false;
                break;
            default:
                allowed = true;
        }
        SLogger.dbg(TAG, mSlotId, "isAllowedToSendMessage: " + allowed + ", reasonCode: " + mGroupSession.mGsmaReasonCode);
        return allowed;
    }

    /**
     * Sends file-transfer-over-HTTP info as a session-mode chat message. If the content is too
     * long, the only result is the size notice: no message is created and the HTTP flag is left
     * unchanged.
     */
    void sendFtHttpInfo(MessageDataBuilder messageData) {

        SLogger.dbg(TAG, mSlotId, "sendFtHttpInfo, msgData: " + messageData + ", transferId: " + messageData.getMessageId());

        if (isMessageSizeTooLarge(messageData.getMessageContent().getContent().length())) {
            return;
        }

        // The HTTP file transfer flag is set on the session before the message is built and sent.
        mGroupSession.mFtHttpSession = true;
        IRcsChatMessage message = createRcsChatMessage(mContext, mSlotId, messageData, mGroupSession.mTransferConnection);
        sendSessionModeChatMessage(message);
    }

    /**
     * Moves the session to INITIATING first, which makes canInitMsrpConnection return false until
     * the state changes again. When geolocation push is authorised, it sets the geolocation bit.
     * It then stores the initial MSRP info and asks the adaptor for a group CPM session with a new
     * id. The message may be null, as when sendGroupDataManagement triggers set-up.
     */
    void initMsrpConnection(IRcsChatMessage message) {

        SLogger.dbg(TAG, mSlotId, "initMsrpConnection");

        mGroupSession.setGsmaState(GroupChat.State.INITIATING);
        if(mGroupSession.mChatConfiguration.getGeolocPushAuth()) {
            mGroupSession.mBitMask.setChatBitMask(ChatBitMaskFlag.GEO_LOCATION_MSG);
        }
        mGroupSession.mSelfMsrpInfo = mGroupSession.mTransferConnection.getInitialMsrpInfo();
        mGroupSession.mSessionAdaptor.initiateGroupCPMSession(mGroupSession, mGroupSession.generateId(mSlotId),
                mGroupSession.mSelfMsrpInfo, message);
    }

    //TestabilityMethods
    public MessageDataBuilder createMessageDataBuilder(Context context, int slotId){
        // Every builder this class creates comes from here, so a subclass can supply a different
        // one.
        return new MessageDataBuilder(context, slotId);
    }

    public IRcsChatMessage createRcsChatMessage(Context context, int slotId, MessageDataBuilder data, ITransferConnection transferConnection) {
        // Every RcsChatMessage built in this class comes from here, bound to the given transfer
        // connection.
        return new RcsChatMessage(context, slotId, data, transferConnection);
    }

}
