/*
 * Connects RCS standalone messaging for one SIM slot to the RIL layer. Outgoing pager messages,
 * one-to-N messages, chatbot privacy commands, spam reports, pager MT acknowledgements and revokes
 * are built as RIL request objects. Most go to addToPendingQueue; the MT acknowledgement and the
 * revoke go straight to mNetwork. Incoming pager and larger indications, registered in
 * initListener, settle the conversation id against the participant manager, then build chat
 * messages or session data and notify the new-session listener and the per-session message
 * listener. The listener table, keyed by app session id, links both directions, so a session's
 * listener has to be registered before its indications or responses arrive.
 */
package com.bravelin.rcsservice.network.adaptor.session;

import android.content.Context;

import com.bravelin.rcsservice.chat.SessionDataBuilder;
import com.bravelin.rcsservice.chat.chatmessage.RcsChatMessage;
import com.bravelin.rcsservice.chat.signalling.SessionResp;
import com.bravelin.rcsservice.chat.signalling.StandaloneResp;
import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask.ChatBitMaskFlag;
import com.bravelin.rcsservice.datamodels.types.chat.ContentType;
import com.bravelin.rcsservice.datamodels.types.chat.CopyControl;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.EncodingFormat;
import com.bravelin.rcsservice.datamodels.types.chat.EncodingType;
import com.bravelin.rcsservice.datamodels.types.chat.MessageReadStatus;
import com.bravelin.rcsservice.datamodels.types.chat.MessageType;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.MessageContent;
import com.bravelin.rcsservice.datamodels.types.chat.participant.ParticipantStatus;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.OemRilConstants;
import com.bravelin.rcsservice.datamodels.types.networkadaptor.RcsIndRsmId;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.datamodels.types.session.MimeType;
import com.bravelin.rcsservice.interfaces.ICommonConfiguration;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantManager;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.maap.IPrivacyCommandMessage;
import com.bravelin.rcsservice.interfaces.maap.ISpammingMessage;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.IMessageControlAdaptor;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.IMessageNetworkListener;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.INewSessionNetworkListener;
import com.bravelin.rcsservice.interfaces.network.adaptor.session.ISessionControlAdaptor;
import com.bravelin.rcsservice.interfaces.session.IGroupSession;
import com.bravelin.rcsservice.interfaces.session.IRcsSession;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.network.adaptor.RcsNetworkAdaptor.AdaptorChannel;
import com.bravelin.rcsservice.network.adaptor.RcsRilHelper.AmfFlag;
import com.bravelin.rcsservice.time.RcsDateTime;

import java.util.Hashtable;

public class MessageControlAdaptor extends AdaptorChannel implements IMessageControlAdaptor {

    private static final String TAG = "[NETW]";

    /**
     * Per-slot configuration. The send methods read the local contact id from it to fill the
     * sender field of each request.
     */
    private final ICommonConfiguration mCommonConfiguration;
    /**
     * Maps app session id to the listener that gets that session's indications and request
     * results. Hashtable is synchronized and rejects null keys and values, so putting a null
     * listener throws NullPointerException.
     */
    private final Hashtable<Integer, IMessageNetworkListener> mMessageNetworkListeners;

    public MessageControlAdaptor(Context context, int slotId) {
        super(context, slotId);
        mMessageNetworkListeners = new Hashtable<>();
        mCommonConfiguration = ICommonConfiguration.getInstance(mContext, mSlotId);
    }

    //**************************************************************************
    // RilInd registration and handlers
    //**************************************************************************

    @Override
    protected void initListener() {
        // Each indication object is created once and stored in mRcsUnsolList under its
        // RcsIndRsmId. Its lambda captures that same instance, so the handler reads the fields of
        // the indication that fired.
        RilIndStandaloneLargerRsp rilIndStandaloneLargerRsp = new RilIndStandaloneLargerRsp(mContext, mSlotId);
        rilIndStandaloneLargerRsp.setResultConsumer(status -> handleRilIndStandaloneLargerRsp(rilIndStandaloneLargerRsp, status));
        mRcsUnsolList.put(RcsIndRsmId.SIT_RCS_IND_IM_STANDALONE_LARGER_RSP, rilIndStandaloneLargerRsp);

        RilIndStandaloneLargerMt rilIndStandaloneLargerMt = new RilIndStandaloneLargerMt(mContext, mSlotId);
        rilIndStandaloneLargerMt.setResultConsumer(status -> handleRilIndStandaloneLargerMt(rilIndStandaloneLargerMt, status));
        mRcsUnsolList.put(RcsIndRsmId.SIT_RCS_IND_IM_STANDALONE_LARGER_MT, rilIndStandaloneLargerMt);

        RilIndStandalonePagerRsp rilIndStandalonePagerRsp = new RilIndStandalonePagerRsp(mContext, mSlotId);
        rilIndStandalonePagerRsp.setResultConsumer(status -> handleRilIndStandalonePagerRsp(rilIndStandalonePagerRsp, status));
        mRcsUnsolList.put(RcsIndRsmId.SIT_RCS_IND_IM_STANDALONE_PAGER_RSP, rilIndStandalonePagerRsp);

        RilIndStandalonePagerMt rilIndStandalonePagerMt = new RilIndStandalonePagerMt(mContext, mSlotId);
        rilIndStandalonePagerMt.setResultConsumer(status -> handleRilIndStandalonePagerMt(rilIndStandalonePagerMt, status));
        mRcsUnsolList.put(RcsIndRsmId.SIT_RCS_IND_IM_STANDALONE_PAGER_MT, rilIndStandalonePagerMt);
    }

    /**
     * Handles an incoming pager-mode message. It resolves the conversation id, builds the
     * participant list and an incoming chat message, then takes one of two routes. With the
     * chatbot privacy bit set, the message goes only to the session's message listener. Otherwise
     * session data goes first to the new-session listener, and then the message listener gets
     * either a geo push or a plain pager message. If the indication carries no contacts, only an
     * error is logged and nothing is delivered.
     */
    void handleRilIndStandalonePagerMt(RilIndStandalonePagerMt sender, OemRilConstants.Status status) {
        SLogger.dbg(TAG, mSlotId,"handleRilIndStandalonePagerMt " + status);
        ChatBitMask bitmask = new ChatBitMask(mSlotId, sender.getBitMask());
        // Content starts as TEXT_MESSAGE. The geo branch below later changes its MIME type on this
        // same object.
        final MessageContent messageContent = new MessageContent(mSlotId,
                sender.getIMData(), sender.getContentType(),
                sender.getContentTransferEncoding(), MimeType.TEXT_MESSAGE);
        byte[] participantList = sender.getContacts();
        String generatedConversationId = sender.getConversationId();
        if (participantList != null) {
            IShannonContactId scId = IShannonContactId.fromByteArray(mContext, mSlotId, participantList);
            IParticipantManager manager = IParticipantManager.getInstance(mContext, mSlotId);
            // Looks up any conversation already stored for this contact set, so repeat messages
            // from the same participants land in one conversation.
            String existingConversationId = manager.getConversationId(scId);

            // In case incoming participantList is already present with an Id then use that Id
            if (existingConversationId != null &&
                    !existingConversationId.equals(generatedConversationId)) {
                generatedConversationId = existingConversationId;
                SLogger.dbg(TAG, mSlotId, "replaced incoming storedConversationId with existing Id: " + generatedConversationId);
            }

            // The participant status comes from the RIL status of this indication.
            IParticipantList sendParticipantList = IParticipantList.fromData(
                    mContext, mSlotId, generatedConversationId, participantList,
                    ParticipantStatus.fromRILMessageStatus(status));
            IRcsChatMessage chatMessage;
            // Time comes from the indication's own date-time info. The larger-mode path uses the
            // no-argument RcsDateTime constructor instead.
            RcsDateTime dateTimeInfo = new RcsDateTime(sender.getIndDateTimeInfo());

            // Stays 0 only until one of the branches below assigns the app session id.
            int sessionId = 0;
            SLogger.dbg(TAG, mSlotId, "generating chatMessage, messageId: " + sender.getMessageId());
            // The message is built before branching, so both the chatbot and regular paths carry
            // the same resolved conversation id and participant list.
            chatMessage = createMessage(mContext, mSlotId, sender, generatedConversationId, bitmask,
        messageContent, sendParticipantList, dateTimeInfo);
            // Chatbot privacy messages skip SessionDataBuilder and the new-session listener and go
            // only to the existing session's listener.
            if (bitmask.contains(ChatBitMaskFlag.RCSSH_CHATBOT_PRIVACY)) {
                sessionId = sender.getAppSessionId();
                SLogger.dbg(TAG, mSlotId, "calling onIndStandalonePagerMt, mAppSessionID: " + sessionId);
                IMessageNetworkListener networkListener = getMessageNetworkListener(sender.getAppSessionId());
                networkListener.onIndStandalonePagerMt(sessionId, sender.getMessageId(), chatMessage, sender.getIndSender());
            } else {
                // Builds the session description for a PAGE_MODE incoming conversation, which the
                // new-session listener receives below.
                SessionDataBuilder builder = new SessionDataBuilder(mContext, mSlotId);
                builder.incomingStandalonePagerMt(generatedConversationId, sender.getContributionId(),
                        ChatMode.PAGE_MODE, sender.getInReplyToContributionId(), dateTimeInfo,
                        sendParticipantList, sender.getFocusUri(), Direction.INCOMING,
                        sender.getIndSender(), bitmask);

                SLogger.dbg(TAG, mSlotId, "calling onIncomingSinglePager, mConversationId: " +
                        generatedConversationId);
                // The new-session listener is notified before the message listener is looked up
                // and called.
                getNewSessionNetworkListener().onIncomingSinglePager(sender.getAppSessionId(),
                        generatedConversationId, builder);

                sessionId = sender.getAppSessionId();
                SLogger.dbg(TAG, mSlotId, "calling onIndStandalonePagerMt, mAppSessionID: " + sessionId);
                IMessageNetworkListener networkListener = getMessageNetworkListener(sender.getAppSessionId());
                String geoData = sender.getGeoData();

                // A geo payload turns this into a geolocation message, delivered through
                // onIndGeoPushDataReceivedMT in place of onIndStandalonePagerMt.
                if(geoData != null) {
                    SLogger.dbg(TAG, mSlotId, "incoming geoData: " + geoData);
                    messageContent.setGeoData(geoData);
                    messageContent.setMimeType(MimeType.GEOLOC_MESSAGE);
                    // Sets the updated content on the message again, so it carries the geo data
                    // and GEOLOC_MESSAGE type whether or not createMessage kept a reference to
                    // messageContent.
                    chatMessage.setMessageContent(messageContent);
                    networkListener.onIndGeoPushDataReceivedMT(sender.getMessageId(), chatMessage, sender.getIndSender());
                } else {
                    networkListener.onIndStandalonePagerMt(sessionId, sender.getMessageId(), chatMessage,
                            sender.getIndSender());
                }
            }
        }
        else {
            SLogger.dbg(TAG, mSlotId, "Error:contacts is null");
        }
    }

    /**
     * Turns the network's answer to an outgoing pager message into a StandaloneResp and reports it
     * to the listener registered for the indication's app session id.
     */
    void handleRilIndStandalonePagerRsp(RilIndStandalonePagerRsp sender,
                                        OemRilConstants.Status status) {
        SLogger.dbg(TAG, mSlotId,"handleRilIndStandalonePagerRsp " + status);
        IMessageNetworkListener networkListener = getMessageNetworkListener(sender.getAppSessionId());
        StandaloneResp standaloneResp = new StandaloneResp(sender.getMessageType(), sender.getSipStatusCode(),
                sender.getMessageId(), sender.getConversationId(),
                sender.getReasonCode(), sender.getReasonText());
        // The message id is passed separately so the listener can match this answer to the message
        // it sent.
        networkListener.onIndStandalonePagerRsp(sender.getMessageId(), sender.getStatus(), standaloneResp);
    }

    /**
     * Handles an incoming larger-mode (MSRP) message. It resolves the conversation id the same way
     * as the pager path, then builds LARGE_MODE session data and hands it with the MSRP info to
     * the new-session listener. Any geo payload is sent after that as a separate geo message. If
     * there are no contacts, only an error is logged.
     */
    void handleRilIndStandaloneLargerMt(RilIndStandaloneLargerMt sender,
                                        OemRilConstants.Status status) {
        SLogger.dbg(TAG, mSlotId,"handleRilIndStandaloneLargerMt " + status);
        final INewSessionNetworkListener newSessionListener = getNewSessionNetworkListener();
        byte[] contacts = sender.getContacts();
        String generatedConversationId = sender.getConversationId();

        if(contacts != null) {
            IShannonContactId scId = IShannonContactId.fromByteArray(mContext, mSlotId, contacts);
            IParticipantManager manager = IParticipantManager.getInstance(mContext, mSlotId);
            String existingConversationId = manager.getConversationId(scId);

            // In case incoming participantList is already present with an Id then use that Id
            if (existingConversationId != null && !existingConversationId.equals(generatedConversationId)) {
                generatedConversationId = existingConversationId;
                SLogger.dbg(TAG, mSlotId, "replaced incoming storedConversationId with existing Id: " + generatedConversationId);
            }

            IParticipantList participantList = IParticipantList.fromData(mContext, mSlotId,
                    generatedConversationId, contacts, ParticipantStatus.fromRILMessageStatus(status));

            SessionDataBuilder dataBuilder = new SessionDataBuilder(mContext, mSlotId);
            ChatBitMask bitMask = new ChatBitMask(mSlotId, sender.getBitMask());
            // Uses the no-argument constructor, not the indication's time info. The same value is
            // passed on to the geo message below.
            RcsDateTime dateTime = new RcsDateTime();

            dataBuilder.incomingImSingleSessionMt(generatedConversationId, sender.getContributionId(),
                    ChatMode.LARGE_MODE, bitMask, sender.getInReplyToContributionId(), dateTime,
                    participantList, sender.getFocusUri(), Direction.INCOMING, null);

            newSessionListener.onIncomingStandaloneLarger(sender.getAppSessionId(), dataBuilder,
                    sender.getMsrpInfo(), generatedConversationId);

            // Runs after onIncomingStandaloneLarger, so any geo message follows the session
            // notification.
            handleGeoMessage(sender, generatedConversationId, bitMask, participantList, dateTime);
        }
        else {
            SLogger.dbg(TAG, mSlotId, "Error: Contacts is null");
        }
    }

    /**
     * Sends a geo push to the session's message listener when the indication carries geo data, and
     * does nothing otherwise. The text body is the empty string; the geo data goes in the extra
     * MessageContent argument with type GEOLOC_MESSAGE.
     */
    @Override
    public void handleGeoMessage(RilIndImChat sender, String generatedConversationId, ChatBitMask bitmask, IParticipantList sendParticipantList, RcsDateTime dateTimeInfo) {
        String geoData = sender.getGeoData();

        if(geoData != null) {
            SLogger.dbg(TAG, mSlotId, "incoming geoData: " + geoData);

            MessageContent geoMessageContent = new MessageContent(mSlotId, "",
                    sender.getContentType(), sender.getContentTransferEncoding(), MimeType.GEOLOC_MESSAGE, geoData);

            IRcsChatMessage geoChatMessage = createMessage(mContext, mSlotId, sender, generatedConversationId,
                    bitmask, geoMessageContent, sendParticipantList, dateTimeInfo);
            IMessageNetworkListener networkListener = getMessageNetworkListener(sender.getAppSessionId());
            networkListener.onIndGeoPushDataReceivedMT(sender.getMessageId(), geoChatMessage, sender.getIndSender());
        }
    }

    /**
     * Builds an incoming, unread, RECEIVED chat message from an indication. It passes zero values
     * for the send, delivery and read times, UNSPECIFIED reason codes, PAGE_MODE and
     * isOneToNMessage false. The geo path from larger-mode messages also uses these values.
     */
    IRcsChatMessage createMessage(Context context, int slotId, final RilIndImChat sender, String generatedConversationId,
                                  ChatBitMask bitmask, final MessageContent messageContent,
                                  IParticipantList sendParticipantList, RcsDateTime dateTimeInfo) {
        return createNewRcsChatMessage(context, slotId, sender.getAppSessionId(), sender.getMessageId(),
                generatedConversationId, sender.getContributionId(), bitmask, messageContent,
                sendParticipantList, dateTimeInfo, new RcsDateTime(0L), new RcsDateTime(0L), new RcsDateTime(0L),
                Direction.INCOMING, MessageReadStatus.UNREAD, ChatLog.Message.Content.ReasonCode.UNSPECIFIED,
                ChatLog.Message.ExtReasonCode.UNSPECIFIED, ChatMode.PAGE_MODE,
                ChatLog.Message.Content.Status.RECEIVED, false, sender.getCharSet());
    }

    /**
     * Passes every argument straight to the RcsChatMessage constructor in the same order, without
     * changing any of them.
     */
    public RcsChatMessage createNewRcsChatMessage(Context context, int slotId, int appSessionId, String messageId, String conversationId,
                                                  String contributionId, ChatBitMask bitmask, MessageContent messageContent,
                                                  IParticipantList sendParticipantList, RcsDateTime dateTimeInfo,
                                                  RcsDateTime sendDateTimeInfo, RcsDateTime deliveryDateTimeInfo, RcsDateTime readDateTimeInfo,
                                                  Direction direction, MessageReadStatus messageReadStatus,
                                                  ChatLog.Message.Content.ReasonCode reasonCode, ChatLog.Message.ExtReasonCode extendedReasonCode, ChatMode chatMode,
                                                  ChatLog.Message.Content.Status status, boolean isOneToNMessage, EncodingFormat charSet){
        return new RcsChatMessage(context, slotId, appSessionId, messageId, conversationId, contributionId, bitmask, messageContent, sendParticipantList,
                dateTimeInfo, sendDateTimeInfo, deliveryDateTimeInfo, readDateTimeInfo, direction, messageReadStatus, reasonCode, extendedReasonCode,
                chatMode, status, isOneToNMessage, charSet);
    }

    /**
     * Fetched on each call from the slot's ISessionControlAdaptor instance, not cached in a field.
     */
    private INewSessionNetworkListener getNewSessionNetworkListener() {
        return ISessionControlAdaptor.getInstance(mContext, mSlotId).getNewSessionNetworkListener();
    }

    /**
     * Turns the network's answer to a larger-mode session into a SessionResp and passes it with
     * the MSRP info to the session's message listener.
     */
    void handleRilIndStandaloneLargerRsp(RilIndStandaloneLargerRsp sender,
        OemRilConstants.Status status) {
        SLogger.dbg(TAG, mSlotId,"handleRilIndStandaloneLargerRsp " + status);
        IMessageNetworkListener networkListener = getMessageNetworkListener(sender.getAppSessionId());
        SessionResp sessionResp = new SessionResp(sender.getSipSessionStatus(), sender.getBitMask(),
                sender.getSipResponseCode(), sender.getReasonCode(), sender.getWarningCode(),
                sender.getFocusUri(), sender.getIndDisplayName(), sender.getReasonText());
        networkListener.onIndStandaloneLargerRsp(sessionResp, sender.getMsrpInfo());
    }

    @Override
    public void onConnected() {
        SLogger.dbg(TAG, mSlotId,"OnConnected in MessageControlAdaptor");
    }

    @Override
    public void onDisconnected() {}

    /**
     * Builds a pager request for a one-to-one standalone message from the session's ids and
     * participants and the message's bitmask and content. The request is queued, and its result
     * comes back through handleRilReqStandalonePager.
     */
    @Override
    public void sendStandaloneMessage(IRcsSession session, IRcsChatMessage rcsChatMessage) {
        SLogger.dbg(TAG, mSlotId, "sendStandaloneMessage");

        RilReqStandalonePager rilReqStandalonePager = new RilReqStandalonePager(mSlotId, getLooper());
        // The lambda captures this request, so the result handler reads the app session id and
        // message id set below.
        rilReqStandalonePager.setResponseConsumer(status -> handleRilReqStandalonePager(rilReqStandalonePager, status));
        rilReqStandalonePager.setAppSessionID(session.getSessionId());
        rilReqStandalonePager.setBitMask(rcsChatMessage.getChatBitMask().getIntTypeBitMask());
        rilReqStandalonePager.setContentTransferEncoding(rcsChatMessage.getMessageContent().getEncodingType());
        rilReqStandalonePager.setContentType(rcsChatMessage.getMessageContent().getContentType());
        rilReqStandalonePager.setParticipantList(session.getParticipantList());
        rilReqStandalonePager.setContributionId(session.getContributionId());
        rilReqStandalonePager.setConversationId(session.getConversationId());

        // When getMyContactId() returns null, the resulting NullPointerException is caught and the
        // request is not queued.
        try {
            String sender = mCommonConfiguration.getMyContactId().toString();
            rilReqStandalonePager.setSender(sender);
        } catch (NullPointerException e) {
            SLogger.err(TAG, mSlotId, "NPE at getMyContactId(). " +
                    "Standalone message not sent.");
            return;
        }

        // Stamps the send time as the current time, unlike sendOneToNMessage, which uses the
        // session timestamp.
        rilReqStandalonePager.setDateTimeInfo(new RcsDateTime().getEncodedTime());
        rilReqStandalonePager.setMessageId(rcsChatMessage.getMessageId());
        rilReqStandalonePager.setIMData(rcsChatMessage.getMessageContent().getContent());
        rilReqStandalonePager.setAMF_Flag(AmfFlag.SINGLE_FRAME);
        // Geo data is attached only when the GEO_LOCATION_MSG bit is set, whatever the content
        // holds.
        if(rcsChatMessage.getChatBitMask().contains(ChatBitMaskFlag.GEO_LOCATION_MSG)){
            rilReqStandalonePager.setGeoData(rcsChatMessage.getMessageContent().getGeoData());
            SLogger.dbg(TAG, mSlotId, "sendStandaloneMessage GEO populated.");
        }
        else {
            SLogger.dbg(TAG, mSlotId, "sendStandaloneMessage populated.");
        }

        // One-to-one messages use TO copy control, and sendOneToNMessage uses BCC. The charset is
        // fixed to UTF8 whatever the message's own charset is.
        rilReqStandalonePager.setCopyControl(CopyControl.TO.getByte());
        rilReqStandalonePager.setCharSet(EncodingFormat.UTF8);

        // Add this request to the pending queue
        addToPendingQueue(rilReqStandalonePager);
    }

    /**
     * Shared result handler for every pager request built here: standalone, one-to-N, privacy
     * command and spam report. It reports the message id and request status to the listener for
     * the request's app session id.
     */
    void handleRilReqStandalonePager(final RilReqStandalonePager sender,
                                     final OemRilConstants.Status status) {
        SLogger.dbg(TAG, mSlotId, "handleRilReqStandalonePager " + status);
        IMessageNetworkListener networkListener = getMessageNetworkListener(sender.getAppSessionId());
        networkListener.onReqStandalonePagerRsp(sender.getMessageId(), sender.getStatus());
    }

    @Override
    public void sendPrivacyCommand(IPrivacyCommandMessage privacyCommandMessage) {
        SLogger.dbg(TAG, mSlotId, "sendPrivacyCommand");
        RilReqStandalonePager rilReqStandalonePager = new RilReqStandalonePager(mSlotId, getLooper());
        rilReqStandalonePager.setResponseConsumer(status -> handleRilReqStandalonePager(rilReqStandalonePager, status));
        rilReqStandalonePager.setAppSessionID(privacyCommandMessage.getSessionId());
        rilReqStandalonePager.setBitMask(privacyCommandMessage.getChatBitMask().getIntTypeBitMask());
        rilReqStandalonePager.setContentType(ContentType.CHATBOT);
        // The values 1 for token and version are fixed in the request for every privacy command.
        rilReqStandalonePager.setChatBotToken(1);
        rilReqStandalonePager.setChatBotVersion(1);
        rilReqStandalonePager.setContentTransferEncoding(EncodingType.NONE);
        rilReqStandalonePager.setParticipantList(privacyCommandMessage.getParticipantList());

        try {
            String sender = mCommonConfiguration.getMyContactId().toString();
            rilReqStandalonePager.setSender(sender);
        } catch (NullPointerException e) {
            SLogger.err(TAG, mSlotId, "NPE at getMyContactId(). " +
                    "Standalone message not sent.");
            return;
        }

        rilReqStandalonePager.setDateTimeInfo(new RcsDateTime().getEncodedTime());
        rilReqStandalonePager.setMessageId(privacyCommandMessage.getMessageId());
        rilReqStandalonePager.setIMData(privacyCommandMessage.getContent());
        rilReqStandalonePager.setAMF_Flag(AmfFlag.SINGLE_FRAME);
        rilReqStandalonePager.setCopyControl(CopyControl.TO.getByte());
        rilReqStandalonePager.setCharSet(EncodingFormat.UTF8);

        // Add this request to the pending queue
        addToPendingQueue(rilReqStandalonePager);
    }

    @Override
    public void sendOneToNMessage(final IGroupSession session, final IRcsChatMessage rcsChatMessage) {
        SLogger.dbg(TAG, mSlotId, "sendOneToNMessage");
        RilReqStandalonePager rilReqStandalonePager = new RilReqStandalonePager(mSlotId, getLooper());
        rilReqStandalonePager.setResponseConsumer(status -> handleRilReqStandalonePager(rilReqStandalonePager, status));
        rilReqStandalonePager.setAppSessionID(session.getSessionId());
        rilReqStandalonePager.setBitMask(rcsChatMessage.getChatBitMask().getIntTypeBitMask());
        rilReqStandalonePager.setContentTransferEncoding(rcsChatMessage.getMessageContent().getEncodingType());
        rilReqStandalonePager.setContentType(rcsChatMessage.getMessageContent().getContentType());
        rilReqStandalonePager.setParticipantList(session.getParticipantList());
        rilReqStandalonePager.setContributionId(session.getContributionId());
        rilReqStandalonePager.setConversationId(session.getConversationId());

        try {
            String sender = mCommonConfiguration.getMyContactId().toString();
            rilReqStandalonePager.setSender(sender);
        } catch (NullPointerException e) {
            SLogger.err(TAG, mSlotId, "NPE at getMyContactId(). " +
                    "Standalone message not sent.");
            return;
        }

        // Uses the group session's timestamp as the request time, not the current time.
        rilReqStandalonePager.setDateTimeInfo(session.getTimestamp().getEncodedTime());
        rilReqStandalonePager.setMessageId(rcsChatMessage.getMessageId());
        rilReqStandalonePager.setIMData(rcsChatMessage.getMessageContent().getContent());
        rilReqStandalonePager.setAMF_Flag(AmfFlag.SINGLE_FRAME);
        if(rcsChatMessage.getChatBitMask().contains(ChatBitMaskFlag.GEO_LOCATION_MSG)){
            rilReqStandalonePager.setGeoData(rcsChatMessage.getMessageContent().getGeoData());
            SLogger.dbg(TAG, mSlotId, "sendOneToNMessage GEO populated.");
        }
        else {
            SLogger.dbg(TAG, mSlotId, "sendOneToNMessage populated.");
        }
        rilReqStandalonePager.setCopyControl(CopyControl.BCC.getByte());
        rilReqStandalonePager.setCharSet(EncodingFormat.UTF8);

        // Add this request to the pending queue
        addToPendingQueue(rilReqStandalonePager);
    }

    @Override
    public void sendStandalonePagerMtResp(IRcsChatMessage rcsChatMessage) {
        SLogger.dbg(TAG, mSlotId,"sendStandalonePagerMtResp");
        RilReqStandalonePagerMtRsp rilReqStandalonePagerMtRsp = new RilReqStandalonePagerMtRsp(mSlotId, getLooper());
        rilReqStandalonePagerMtRsp.setResponseConsumer((status) -> SLogger.dbg(TAG, mSlotId, "RilReqStandalonePagerMtRsp " + status));
        rilReqStandalonePagerMtRsp.setAppSessionID(rcsChatMessage.getSessionId());
        rilReqStandalonePagerMtRsp.setAMF_Flag(AmfFlag.SINGLE_FRAME);
        rilReqStandalonePagerMtRsp.setStatusCode(1);
        rilReqStandalonePagerMtRsp.setSipResponseCode(SipResponseCode.AIMS_RSC_STATUS_200);
        rilReqStandalonePagerMtRsp.setMessageType(MessageType.PAGE_MODE_STANDALONE_MSG);
        rilReqStandalonePagerMtRsp.setMessageId(rcsChatMessage.getMessageId());
        rilReqStandalonePagerMtRsp.setConversationId(rcsChatMessage.getConversationId());
        // The same 200 code fills both the SIP response code and the reason code.
        rilReqStandalonePagerMtRsp.setReasonCode(SipResponseCode.AIMS_RSC_STATUS_200);

        mNetwork.sendRequest(rilReqStandalonePagerMtRsp);
    }

    @Override
    public void sendImRevoke(int appSessionId, IRcsChatMessage rcsChatMessage) {
        SLogger.dbg(TAG, mSlotId, "sendImRevoke");
        RilReqImRevoke rilReqImRevoke = new RilReqImRevoke(mSlotId, getLooper());
        rilReqImRevoke.setResponseConsumer(status -> handleRilReqImRevoke(rilReqImRevoke, status));
        rilReqImRevoke.setAppSessionID(appSessionId);
        rilReqImRevoke.setAMF_Flag(AmfFlag.SINGLE_FRAME);
        rilReqImRevoke.setMessageId(rcsChatMessage.getMessageId());
        // The message's own id is used as both the request message id and the IMDN message id.
        rilReqImRevoke.setImdnMessageId(rcsChatMessage.getMessageId());
        rilReqImRevoke.setRecipient(rcsChatMessage.getParticipantList());

        SLogger.dbg(TAG, mSlotId, "RilReqImRevoke populated.");

        mNetwork.sendRequest(rilReqImRevoke);
    }

    /**
     * Reports the revoke outcome for the message id to the listener registered for the request's
     * app session id.
     */
    void handleRilReqImRevoke(RilReqImRevoke sender, OemRilConstants.Status status) {
        SLogger.dbg(TAG, mSlotId, "handleRilReqImRevoke " + status);
        IMessageNetworkListener networkListener = getMessageNetworkListener(sender.getAppSessionId());
        networkListener.onReqImRevoke(sender.getMessageId(), sender.getStatus());
    }


    @Override
    public void sendSpammingMessage(ISpammingMessage rcsSpammingMessage) {
        SLogger.dbg(TAG, mSlotId, "sendSpammingMessage");
        RilReqStandalonePager rilReqStandalonePager = new RilReqStandalonePager(mSlotId, getLooper());
        rilReqStandalonePager.setResponseConsumer(status -> handleRilReqStandalonePager(rilReqStandalonePager, status));
        rilReqStandalonePager.setAppSessionID(rcsSpammingMessage.getSessionId());
        rilReqStandalonePager.setBitMask(rcsSpammingMessage.getChatBitMask().getIntTypeBitMask());
        rilReqStandalonePager.setContentType(ContentType.CHATBOT);
        rilReqStandalonePager.setParticipantList(rcsSpammingMessage.getParticipantList());
        try {
            String sender = mCommonConfiguration.getMyContactId().toString();
            rilReqStandalonePager.setSender(sender);
        } catch (NullPointerException e) {
            SLogger.err(TAG, mSlotId, "NPE at getMyContactId(). " +
                    "Standalone message not sent.");
            return;
        }
        rilReqStandalonePager.setDateTimeInfo(new RcsDateTime().getEncodedTime());
        rilReqStandalonePager.setContentTransferEncoding(EncodingType.NONE);
        rilReqStandalonePager.setMessageId(rcsSpammingMessage.getMessageId());
        rilReqStandalonePager.setIMData(rcsSpammingMessage.getContent());
        rilReqStandalonePager.setAMF_Flag(AmfFlag.SINGLE_FRAME);
        rilReqStandalonePager.setCopyControl(CopyControl.TO.getByte());
        rilReqStandalonePager.setCharSet(EncodingFormat.UTF8);

        // Add this request to the pending queue
        addToPendingQueue(rilReqStandalonePager);
    }

    @Override
    public IMessageNetworkListener getMessageNetworkListener(int sessionId) {
        SLogger.dbg(TAG, mSlotId,"getMessageNetworkListener, sessionId: " + sessionId);
        return mMessageNetworkListeners.get(sessionId);
    }

    @Override
    public void addMessageNetworkListener(int sessionId, IMessageNetworkListener messageNetworkListener) {
        SLogger.dbg(TAG, mSlotId,"addMessageNetworkListener, sessionId: " + sessionId + ", listener: " + messageNetworkListener);
        mMessageNetworkListeners.put(sessionId, messageNetworkListener);
    }

    @Override
    public void removeMessageNetworkListener(int sessionId) {
        SLogger.dbg(TAG, mSlotId,"removeMessageNetworkListener, sessionId: " + sessionId);
        if(mMessageNetworkListeners.get(sessionId) != null) {
            mMessageNetworkListeners.remove(sessionId);
        }else {
            SLogger.err(TAG, mSlotId, sessionId + " not mapped with mMessageNetworkListeners");
        }
    }
}
