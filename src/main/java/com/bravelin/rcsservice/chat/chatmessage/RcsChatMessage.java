/*
 * Represents one chat message on one SIM slot and drives its delivery lifecycle. Construction can
 * register it with the message helper and the group delivery-info writer. Incoming IMDN reports
 * update its timestamps, GSMA status and group listeners, and a standalone pager response may
 * trigger an SMS fallback. An optional revoke timer, started by initiateRevokeTimer, calls
 * triggerMessageRevoke through RevokeTimer unless a successful delivery or display report cancels
 * it first. The revoke time read in initConnectionModule feeds both that timer and the delivery
 * expiration value.
 */
package com.bravelin.rcsservice.chat.chatmessage;

import android.content.Context;

import com.bravelin.rcsservice.R;
import com.bravelin.rcsservice.chat.signalling.StandaloneResp;
import com.bravelin.rcsservice.chat.signalling.sipresponse.SipResponseCode;
import com.bravelin.rcsservice.connection.sms.SmsSender;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask.ChatBitMaskFlag;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.EncodingFormat;
import com.bravelin.rcsservice.datamodels.types.chat.MessageReadStatus;
import com.bravelin.rcsservice.datamodels.types.chat.RetryMethod;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.DispositionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportMessage;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.MessageContent;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.Content.ReasonCode;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.Content.Status;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.ExtReasonCode;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.datamodels.types.session.MimeType;
import com.bravelin.rcsservice.filetransfer.FtHttpDocDecoder;
import com.bravelin.rcsservice.gsma.chat.GsmaChatListenerHandler;
import com.bravelin.rcsservice.gsma.chat.ext.ChatIntentExt;
import com.bravelin.rcsservice.interfaces.chat.IChatConfiguration;
import com.bravelin.rcsservice.interfaces.chat.IMessageHelper;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.dbsync.message.IGsmaMessageSyncData;
import com.bravelin.rcsservice.interfaces.session.IGroupSession;
import com.bravelin.rcsservice.interfaces.session.IImdnReportNetworkListener;
import com.bravelin.rcsservice.interfaces.session.IOperatorManager;
import com.bravelin.rcsservice.interfaces.session.ISessionHelper;
import com.bravelin.rcsservice.interfaces.session.ITransferConnection;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog;

public class RcsChatMessage extends AbstractChatMessage {
    private static final String MESG = "[CHAT][MESG]";
    /**
     * Converts the revoke setting, held in seconds, to milliseconds for the delivery expiration
     * time and for the Timer delay.
     */
    private static final int MILLIS_IN_SECONDS = 1000;

    protected ITransferConnection mTransferConnection;

    /**
     * Revoke delay in seconds, read from the chat configuration in initConnectionModule. It stays
     * 0 when that method never runs, and initiateRevokeTimer treats 0 as disabled.
     */
    private int mMessageRevokeTime;
    private byte[] mIconData = null;
    /**
     * Assigned only inside initiateRevokeTimer when still null, and never set back to null, so at
     * most one timer is ever created per message.
     */
    private Timer mRevokeTimer = null;

    /**
     * Created with this message as its target, so network IMDN callbacks given to it end up in
     * updateMessageStatus and incomingImdnMessage.
     */
    private final IImdnReportNetworkListener mImdnReportNetworkListener
            = new ImdnReportListener(this);

    /**
     * IMDN reports keyed by IMDN message id, in insertion order. A repeated id replaces the stored
     * report but keeps the position of the first insert.
     */
    private final Map mImdnMessageCacheMap;

    /**
     * Assigned only by the builder constructor; the field-by-field constructor leaves it null, so
     * getSender returns null for such messages.
     */
    private IShannonContactId mSender;

    /**
     * Builds a message from explicit fields. It broadcasts an update for the message id and then
     * always runs initConnectionModule. It never sets mSender or mTransferConnection.
     */
    public RcsChatMessage(
        Context context,
        int slotId,
        int sessionId,
        String messageId,
        String conversationId,
        String contributionId,
        ChatBitMask chatBitMask,
        MessageContent messageContent,
        IParticipantList participantList,
        RcsDateTime timestamp,
        RcsDateTime timestampSent,
        RcsDateTime timestampDisplayed,
        RcsDateTime timestampDelivered,
        Direction direction,
        MessageReadStatus readStatus,
        ChatLog.Message.Content.ReasonCode gsmaReasonCode,
        ChatLog.Message.ExtReasonCode gsmaReasonCodeExt,
        ChatMode messageMode,
        ChatLog.Message.Content.Status gsmaMessageStatus,
        boolean expiredDelivery,
        EncodingFormat encodingFormat
    ) {
        super(
            context,
            slotId,
            sessionId,
            messageId,
            conversationId,
            contributionId,
            chatBitMask,
            messageContent,
            participantList,
            timestamp,
            timestampSent,
            timestampDisplayed,
            timestampDelivered,
            direction,
            readStatus,
            gsmaReasonCode,
            gsmaReasonCodeExt,
            messageMode,
            gsmaMessageStatus,
            expiredDelivery,
            encodingFormat
        );
        SLogger.dbg(MESG, slotId, "Constructor");

        mImdnMessageCacheMap = new LinkedHashMap<>();

        // The broadcast always names the text message MIME type, whatever the content actually
        // holds.
        ChatIntentExt.sendUpdateMessageBroadcast(
            context,
            mSlotId,
            getMessageId(),
            MimeType.TEXT_MESSAGE.getMimeTypeString()
        );
        initConnectionModule();
    }

    /**
     * Builds a message from a MessageDataBuilder, always with UTF-8 encoding. How much setup runs
     * is decided by the chat bitmask and by whether a transfer connection is given.
     */
    public RcsChatMessage(
        Context context,
        int slotId,
        MessageDataBuilder builder,
        ITransferConnection transferConnection
    ) {
        super(
            context,
            slotId,
            builder.getSessionId(),
            builder.getMessageId(),
            builder.getConversationId(),
            builder.getContributionId(),
            builder.getChatBitMask(),
            builder.getMessageContent(),
            builder.getParticipantList(),
            builder.getTimestamp(),
            builder.getTimestampSent(),
            builder.getTimestampDisplayed(),
            builder.getTimestampDelivered(),
            builder.getDirection(),
            builder.getReadStatus(),
            builder.getGsmaReasonCode(),
            builder.getGsmaReasonCodeExt(),
            builder.getMessageMode(),
            builder.getGsmaMessageStatus(),
            builder.getExpiredDelivery(),
            EncodingFormat.UTF8
        );
        SLogger.dbg(MESG, slotId, "Constructor");

        mImdnMessageCacheMap = new LinkedHashMap<>();

        mSender = builder.getContactId();
        mTransferConnection = transferConnection;

        // One-to-one chatbot messages skip all setup here, so this constructor creates no sync
        // data, makes no helper registration and reads no revoke time for them.
        if(getChatBitMask().contains(ChatBitMask.ChatBitMaskFlag.ONE_ONE_CHATBOT)) {
            SLogger.dbg(MESG, slotId, "Call from RcsChatbotMessage");
        } else {
            if(mTransferConnection != null) {
                initConnectionModule();
            } else {
                // Without a transfer connection the message only gets sync data. It is not
                // registered with the message helper, no group delivery entries are created, and
                // the revoke time stays 0.
                mMessageSyncData = IGsmaMessageSyncData.create(mContext, mSlotId, this);
            }
        }
    }

    /**
     * Registers the message with the message helper under its id, reads the revoke time and
     * derives the delivery expiration from it, then creates group delivery entries. It relies on
     * mContext and mSlotId already being set by the superclass constructor.
     */
    protected void initConnectionModule() {
        SLogger.dbg(MESG, mSlotId, "initConnectionModule");
        // Goes through the overridable createMessageSyncData rather than the factory, so a
        // subclass in the package can supply its own sync data.
        mMessageSyncData = createMessageSyncData(mContext, mSlotId, this);

        IMessageHelper.getInstance(mContext, mSlotId).addNewChatMessage(getMessageId(), this);
        IChatConfiguration chatConfig = IChatConfiguration.getInstance(mContext, mSlotId);
        mMessageRevokeTime = chatConfig.getChatRevokeTimer();
        // Example: a revoke setting of 30 seconds gives 30000 ms, and a setting of 0 gives 0.
        mDeliveryExpirationTime = mMessageRevokeTime * MILLIS_IN_SECONDS;

        initGroupDeliveryInfoWriter(getMessageId(), getConversationId(), getDirection());
    }

    /***
     * @Description Creates the message sync data for this message
     *
     * @Method createMessageSyncData(...)
     * @param context
     * @param slotId
     * @param chatMessage
     * @return GsmaMessageSyncData
     */
    IGsmaMessageSyncData createMessageSyncData(
        Context context,
        int slotId,
        RcsChatMessage chatMessage
    ) {
        return IGsmaMessageSyncData.create(context, slotId, chatMessage);
    }

    /**
     * @Description Creates the group delivery info entries for an outgoing group chat message.
     *
     * @Method initGroupDeliveryInfoWriter(String messageId, String conversationId, Direction direction)
     * @param messageId: Unique message identifier
     * @param conversationId: Identifier of the conversation
     * @param direction: Direction of sender and receiver(Outgoing or incoming)
     */
    private void initGroupDeliveryInfoWriter(String messageId, String conversationId, Direction direction) {
        SLogger.dbg(MESG, mSlotId, "initGroupDeliveryInfoWriter, messageId: " + messageId + ", conversationId: " + conversationId);
        // Incoming messages and messages with one participant get no entries; isGroupChat is false
        // for a single participant even when the message is outgoing.
        if (direction == Direction.OUTGOING && isGroupChat()) {
            mGsmaGroupDeliveryInfoWriter.createNewMessageEntries(messageId, conversationId);
        }
    }

    @Override
    public void groupDeliveryInfoWriterUpdateEntry(
        DispositionStatus status,
        DispositionType type,
        String contact
    ) {
        SLogger.dbg(MESG, mSlotId, "groupDeliveryInfoWriterUpdateEntry");
        // One-to-one messages ignore the update entirely, because isGroupChat is false for them.
        if (isGroupChat()) {
            mGsmaGroupDeliveryInfoWriter.updateEntry(getMessageId(), status, type, contact);
        }
    }


    /**************************************
     **************  IMDN ***************
     **************************************/
    /**
     * @Description Handles an incoming IMDN report message
     * @Method incomingImdnMessage(ImdnReportMessage imdnReportMessage)
     * @param imdnReportMessage - internal model holding relevant information
     */
    public void incomingImdnMessage(ImdnReportMessage imdnReportMessage) {
        SLogger.dbg(MESG, mSlotId, "incomingImdnMessage", LoggerTopic.MODULE);

        String imdnMessageId = imdnReportMessage.getImdnMessageId();
        mImdnMessageCacheMap.put(imdnMessageId, imdnReportMessage);

        DispositionType dispositionType = imdnReportMessage.getDispositionType();
        DispositionStatus dispositionStatus = imdnReportMessage.getDispositionStatus();

        String participantNumber = imdnReportMessage.getParticipantNumber();

        onImdnNotification(
            dispositionStatus,
            dispositionType,
            imdnReportMessage.getImdnDateTime(),
            participantNumber
        );
    }

    @Override
    public void onImdnNotification(
        DispositionStatus dispositionStatus,
        DispositionType dispositionType,
        RcsDateTime dateTime,
        String participantNumber
    ) {
        SLogger.dbg(MESG, mSlotId, "onImdnNotification, status: " + dispositionStatus + ", type: " +
            dispositionType + ", time: " + dateTime + ", contact: " + participantNumber);

        // The group delivery entry is updated for every report, failed ones included; only the
        // timestamp and status changes below depend on SUCCESS.
        groupDeliveryInfoWriterUpdateEntry(dispositionStatus, dispositionType, participantNumber);

        if (dispositionStatus == DispositionStatus.SUCCESS) {
            switch (dispositionType) {
                case DISPLAY_NOTIFICATION:
                    setTimestampDisplayed(dateTime);

                    setGsmaMessageStatus(ChatLog.Message.Content.Status.DISPLAYED);
                    // Any successful delivery or display report stops a pending revoke timer.
                    cancelMessageRevoke();
                    break;
                case DELIVERY_NOTIFICATION:
                    setTimestampDelivered(dateTime);

                    setGsmaMessageStatus(ChatLog.Message.Content.Status.DELIVERED);
                    cancelMessageRevoke();
                    break;
                // Example: a single report covering both delivery and display first records
                // DELIVERED with its time, then DISPLAYED with the same time. The final status is
                // DISPLAYED and both timestamps are equal.
                case DELIVERY_DISPLAY_NOTIFICATION:
                    setTimestampDelivered(dateTime);

                    setGsmaMessageStatus(ChatLog.Message.Content.Status.DELIVERED);
                    cancelMessageRevoke();

                    setTimestampDisplayed(dateTime);
                    setGsmaMessageStatus(ChatLog.Message.Content.Status.DISPLAYED);
                    break;
                default:
                    SLogger.err(MESG, mSlotId, "invalid DispositionType: " + dispositionType);
            }
        } else {
            SLogger.dbg(MESG, mSlotId, "invalid DispositionStatus: " + dispositionStatus);
        }

        // The group chat's listeners hear that the reporting member's delivery info changed.
        IGroupSession group = isGroupChat() ? ISessionHelper.getInstance(mContext, mSlotId)
                .getRcsGroupSession(getConversationId()) : null;
        // The group session is looked up by conversation id and may be absent; in that case no
        // listener is notified.
        if (group != null) {
            // The reported number is converted from URI form to a plain number and wrapped as a
            // contact id so it can be compared with each participant's contact. Every participant
            // whose contact equals it causes one groupDeliveryInfoChanged call.
            IShannonContactId member = IShannonContactId.fromString(mContext, mSlotId,
                    new PhoneNumberUtil(mContext, mSlotId, participantNumber).convertUriToNumber());
            group.getParticipantList().foreach(participant -> {
                if (participant.getContact().equals(member)) {
                    GsmaChatListenerHandler.getInstance(mContext, mSlotId)
                            .groupDeliveryInfoChanged(group, participant, this);
                }
            });
        }
    }

    /**
    * Handles the response to a standalone pager message and falls back
    * to SMS when the operator's retry method requires it.
    *
    * @Method    incomingStandalonePagerResp
    * @param     peerResp, response to the standalone pager message
    */
    @Override
    public void incomingStandalonePagerResp(StandaloneResp peerResp) {
        SLogger.dbg( MESG, mSlotId, "incomingStandalonePagerResp: " + peerResp.getSipStatusCode() +
            ", reason text: " + peerResp.getReasonText());

        SipResponseCode statusCode = peerResp.getSipStatusCode();

        // The status is first taken from the SIP code's GSMA mapping. If the SMS fallback below
        // runs to completion, sendSmsText then overwrites it with SENT.
        setGsmaMessageStatus(peerResp.getSipStatusCode().getGsmaStatus());
        IOperatorManager operatorManager = IOperatorManager.getInstance(mContext, mSlotId);
        RetryMethod retryMethod = operatorManager.getChatRetryMethod(statusCode);

        // SMS fallback happens for FALLBACK_REQUIRED and RESEND_REQUIRED. For
        // CHECK_FURTHER_CONDITION it happens only when the response has no reason text. Any other
        // retry method sends nothing.
        if (retryMethod == RetryMethod.FALLBACK_REQUIRED ||
            retryMethod == RetryMethod.RESEND_REQUIRED ||
            (retryMethod == RetryMethod.CHECK_FURTHER_CONDITION && peerResp.getReasonText() == null)) {
            sendSmsText(getMessageContent().getContent());
        }
    }

    /**
     * @Description Stores a received IMDN message in the cache hash map
     * @Method addImdnReportMessage(ImdnReportMessage imdnReportMessage)
     * @param imdnReportMessage - the internal object with relevant information
     */
    @Override
    public void addImdnReportMessage(ImdnReportMessage imdnReportMessage) {
        SLogger.dbg(MESG, mSlotId, "addImdnReportMessage, " + "ImdnMessageId: " + imdnReportMessage.getImdnMessageId());
        // Uses the same cache as incomingImdnMessage, but the report is only stored: there is no
        // status change and no listener call.
        mImdnMessageCacheMap.put(imdnReportMessage.getImdnMessageId(), imdnReportMessage);
    }

    /***
     * @Description Logs the response code received for an IMDN report
     *
     * @Method updateMessageStatus(SipResponseCode status)
     * @param status - SIP response code of the IMDN report
     */
    final void updateMessageStatus(SipResponseCode status) {
        // Only logs the response code; no state of the message changes here.
        SLogger.dbg(MESG, mSlotId, "updateMessageStatus: " + status);
    }

    /**
     * @Description Initiates a timer when the message is stored and **ready** to be send
     *
     * @Method initiateRevokeTimer()
     * @return void
     */
    @Override
    @SuppressWarnings("WeakerAccess")
    public void initiateRevokeTimer() {
        SLogger.dbg(MESG, mSlotId, "initiateRevokeTimer, current revoke time setting: " + mMessageRevokeTime);
        // A revoke setting of zero disables the feature, which is also the value when
        // initConnectionModule never ran.
        if (mMessageRevokeTime == 0) {
            SLogger.dbg(MESG, mSlotId, "Message Revoke Feature disabled.");
        } else {
            // Only the first call schedules a task. Because mRevokeTimer is never reset, later
            // calls schedule nothing, even after cancelMessageRevoke.
            if(mRevokeTimer == null) {
                mRevokeTimer = new Timer();
                // Example: with a setting of 30, the task fires once after 30000 ms on the Timer's
                // own thread. The setting is widened to long before multiplying, so the
                // millisecond delay cannot overflow int.
                mRevokeTimer.schedule(new RevokeTimer(this), (long)mMessageRevokeTime * MILLIS_IN_SECONDS);
            }
        }
    }

    @Override
    public void triggerMessageRevoke() {
        SLogger.dbg(MESG, mSlotId, "triggerMessageRevoke");

        // Revoke timer ends, will send revoke message
        mTransferConnection.sendMessageRevoke(this);
    }

    @Override
    public void cancelMessageRevoke() {
        SLogger.dbg(MESG, mSlotId, "cancelMessageRevoke");

        // Does nothing when no timer was started. Timer.cancel drops the scheduled revoke task if
        // it has not yet run.
        if(mRevokeTimer != null) {
            mRevokeTimer.cancel();
        }
    }

    /**************************************
     **************  getters ***************
     **************************************/

    @Override
    public IShannonContactId getSender() {
        SLogger.dbg(MESG, mSlotId, "getSender : " + mSender);
        return mSender;
    }

    /**************************************
     **************  setters ***************
     **************************************/

    @Override
    public void setTransferConnection(ITransferConnection transferConnection) {
        mTransferConnection = transferConnection;
    }

    /**************************************
     *************  General ***************
     **************************************/

    @Override
    public boolean isGroupChat() {
        IParticipantList participantList = getParticipantList();
        // A null list counts as one-to-one. Example: two or more participants make a group chat,
        // while one participant does not.
        return participantList != null && participantList.getNumberOfParticipants() > 1;
    }

    /***
     * @Description downloaded data of RCS picture message
     * @return byte[] - downloaded data of RCS picture message
     */
    @Override
    public byte[] getIconData() {
        return mIconData;
    }

    /***
     * @Description set downloaded data of RCS picture message
     */
    @Override
    public void setIconData(byte[] iconData) {
        mIconData = iconData;
    }

    /**************************************
     **************  utils ***************
     **************************************/

    /**
     * @Description Extracts the mime type stored in the messageContent
     *
     * @Method getMimeType()
     * @return MimeType - object or null
     */
    @Override
    public MimeType getMimeType() {
        return this.getMessageContent().getMimeType();
    }

    /**
     * @Description Sends the passed message as SMS to the participant living behind the chat session
     *
     * @Method sendSmsText(String textMessage)
     */
    @Override
    public void sendSmsText(String textMessage) {
        SLogger.dbg(MESG, mSlotId, "sendSmsText, participantList: " + getParticipantList(), LoggerTopic.MODULE);

        // Without a context or its resources no text can be built, so the method returns before
        // sending and leaves the status unchanged.
        if (mContext == null || mContext.getResources() == null) {
            SLogger.dbg(MESG, mSlotId, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
            return;
        }

        String msgText = textMessage;
        // For an HTTP file transfer message the raw body is not sent. The SMS instead holds a
        // localized download string followed by the file URL that FtHttpDocDecoder parses from
        // that body.
        if (isFtHttpMessage()) {
            String fileUrl = FtHttpDocDecoder.getInstance(mSlotId).parseAndGetFileUrl(textMessage);
            msgText = mContext.getResources().getString(R.string.string_download_file) + " " + fileUrl;
        }

        SmsSender smsSender = new SmsSender(mSlotId);
        // The SMS is addressed to every participant in the list, and the status is set to SENT
        // once sendMessage returns.
        smsSender.sendMessage(getParticipantList().getParticipantStringList(), msgText);

        setGsmaMessageStatus(ChatLog.Message.Content.Status.SENT);
    }

    /**************************************
     ************ IMDN listener ************
     **************************************/
    @Override
    public IImdnReportNetworkListener getImdnReportNetworkListener() {
        return mImdnReportNetworkListener;
    }
}
