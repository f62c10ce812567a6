/*
 * Holds the shared state of one chat message and keeps part of it in step with the GSMA message
 * store. Several setters write their field and then push the same value through mMessageSyncData.
 * setGsmaMessageStatus is the central path: it stores the status, stamps the matching sent,
 * delivered or displayed time, starts or stops a delivery expiration timer, and then broadcasts an
 * update and notifies single or group chat listeners. When the timer fires, DeliveryExpirationTask
 * posts handleMessageDeliveryExpiration to the main thread. For HTTP file transfer messages, that
 * method either passes the transfer to its fallback handler or triggers a revoke.
 */
package com.bravelin.rcsservice.chat.chatmessage;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.ContentType;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.EncodingFormat;
import com.bravelin.rcsservice.datamodels.types.chat.MessageReadStatus;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.MessageContent;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.gsma.chat.GsmaChatListenerHandler;
import com.bravelin.rcsservice.gsma.chat.ext.ChatIntentExt;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.dbsync.groupdelivery.IGsmaGroupDeliveryInfoWriter;
import com.bravelin.rcsservice.interfaces.dbsync.message.IGsmaMessageSyncData;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttpCache;
import com.bravelin.rcsservice.interfaces.profile.IRcsProfileManager;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.profile.RcsProfileIllegalStateException;
import com.bravelin.rcsservice.time.RcsDateTime;

import java.util.Timer;

/**
 * Subclasses are left to assign mMessageSyncData and mDeliveryExpirationTime. Every setter that
 * syncs needs mMessageSyncData to be non-null before it is called.
 */
public abstract class AbstractChatMessage implements IRcsChatMessage {

    protected static final String TAG = "[CHAT][MESG]";
    protected final Context mContext;

    protected final int mSlotId;
    private final int mSessionId;
    protected final IGsmaGroupDeliveryInfoWriter mGsmaGroupDeliveryInfoWriter;

    private String mMessageId;
    private final String mConversationId;
    private final String mContributionId;
    private ChatBitMask mChatBitMask;
    private MessageContent mMessageContent;
    private IParticipantList mParticipantList;
    private RcsDateTime mTimestamp;
    protected RcsDateTime mTimestampSent;
    protected RcsDateTime mTimestampDisplayed;
    protected RcsDateTime mTimestampDelivered;
    private Direction mDirection;
    protected MessageReadStatus mReadStatus;
    protected ChatLog.Message.Content.ReasonCode mReasonCode;
    protected ChatLog.Message.ExtReasonCode mGsmaReasonCodeExt;

    protected ChatMode mChatMode;

    protected ChatLog.Message.Content.Status mGsmaMessageStatus;
    /**
     * Starts null, so setTimestampSent, setReadStatus, setReasonCode, setGsmaMessageStatus and the
     * other syncing setters below depend on a subclass assigning it first.
     */
    protected IGsmaMessageSyncData mMessageSyncData = null;

    /**
     * Delay in milliseconds passed to Timer.schedule. It keeps Java's default of 0 unless a
     * subclass assigns it, and 0 turns the expiration timer off.
     */
    protected long mDeliveryExpirationTime;
    /**
     * A new Timer is created on each sending-side status change. Each Timer runs its own
     * background thread until it is cancelled.
     */
    private Timer mDeliveryExpirationTimer = null;

    /**
     * Fixed at construction and only reported by isExpiredDelivery. The timer logic in this class
     * never changes it.
     */
    private final boolean mExpiredDelivery;
    private final EncodingFormat mEncodingFormat;

    public AbstractChatMessage(Context context, int slotId, int sessionId,
            String messageId, String conversationId,
            String contributionId, ChatBitMask chatBitMask,
            MessageContent messageContent,
            IParticipantList participantList,
            RcsDateTime timestamp,
            RcsDateTime timestampSent,
            RcsDateTime timestampDisplayed,
            RcsDateTime timestampDelivered,
            Direction direction,
            MessageReadStatus readStatus,
            ChatLog.Message.Content.ReasonCode reasonCode,
            ChatLog.Message.ExtReasonCode reasonCodeExt,
            ChatMode chatMode,
            ChatLog.Message.Content.Status gsmaStatus,
            boolean expiredDelivery,
            EncodingFormat encodingFormat) {
        this.mContext = context;
        this.mSlotId = slotId;
        this.mSessionId = sessionId;
        this.mMessageId = messageId;
        this.mConversationId = conversationId;
        this.mContributionId = contributionId;
        this.mChatBitMask = chatBitMask;
        this.mMessageContent = messageContent;
        this.mParticipantList = participantList;
        this.mTimestamp = timestamp;
        this.mTimestampSent = timestampSent;
        this.mTimestampDisplayed = timestampDisplayed;
        this.mTimestampDelivered = timestampDelivered;
        this.mDirection = direction;
        this.mReadStatus = readStatus;
        this.mReasonCode = reasonCode;
        this.mGsmaReasonCodeExt = reasonCodeExt;
        this.mChatMode = chatMode;
        this.mGsmaMessageStatus = gsmaStatus;
        this.mExpiredDelivery = expiredDelivery;
        this.mEncodingFormat = encodingFormat;
        // Built once per message for its slot. It is not used in this class, so it is there for
        // subclasses through the protected field.
        this.mGsmaGroupDeliveryInfoWriter = IGsmaGroupDeliveryInfoWriter.create(context, slotId);
    }

    @Override
    public MessageContent getMessageContent() {
        return mMessageContent;
    }

    @Override
    public void setMessageContent(MessageContent messageContent) {
        this.mMessageContent = messageContent;
    }

    @Override
    public int getSessionId() {
        return mSessionId;
    }

    @Override
    public ChatBitMask getChatBitMask() {
        return mChatBitMask;
    }

    @Override
    public void setChatBitMask(ChatBitMask bitMask) {
        this.mChatBitMask = bitMask;
    }

    @Override
    public String getMessageId() {
        return mMessageId;
    }

    @Override
    public void setMessageId(String messageId) {
        this.mMessageId = messageId;
    }

    @Override
    public String getConversationId() {
        return mConversationId;
    }

    @Override
    public RcsDateTime getTimestamp() {
        return mTimestamp;
    }

    @Override
    public void setTimestamp(RcsDateTime timestamp) {
        this.mTimestamp = timestamp;
    }

    @Override
    public RcsDateTime getTimestampSent() {
        // A missing sent time comes back as a new RcsDateTime built from 0 rather than null, so
        // callers never need a null check. A fresh object is returned on every such call.
        if (mTimestampSent == null) {
            return new RcsDateTime(0L);
        } else {
            SLogger.dbg(TAG, mSlotId, "TimestampSent: " + mTimestampSent.toString());
            return mTimestampSent;
        }
    }

    @Override
    public void setTimestampSent(RcsDateTime timestampSent) {
        this.mTimestampSent = timestampSent;
        // The field is written before the sync, so the store receives the same value the getter
        // will return from now on.
        mMessageSyncData.updateGsmaTimestampSent(timestampSent);
    }

    @Override
    public RcsDateTime getTimestampDisplayed() {
        // Follows the same null-to-zero rule as getTimestampSent, but without the debug log.
        return mTimestampDisplayed == null ? new RcsDateTime(0L) : mTimestampDisplayed;
    }

    @Override
    public void setTimestampDisplayed(RcsDateTime timestampDisplayed) {
        this.mTimestampDisplayed = timestampDisplayed;
        mMessageSyncData.updateGsmaTimestampDisplayed(timestampDisplayed);
    }

    @Override
    public RcsDateTime getTimestampDelivered() {
        // Follows the same null-to-zero rule for the delivered time.
        return mTimestampDelivered == null ? new RcsDateTime(0L) : mTimestampDelivered;
    }

    @Override
    public void setTimestampDelivered(RcsDateTime timestampDelivered) {
        this.mTimestampDelivered = timestampDelivered;
        mMessageSyncData.updateGsmaTimestampDelivered(timestampDelivered);
    }

    @Override
    public ChatMode getChatMode() {
        return mChatMode;
    }

    @Override
    public void setChatMode(ChatMode chatMode) {
        this.mChatMode = chatMode;

        // No value is passed here, so the sync layer rereads the message to refresh both the chat
        // mode and the extended protocol.
        mMessageSyncData.updateChatMode();
        mMessageSyncData.updateGsmaExtProtocol();
    }

    @Override
    public ChatLog.Message.Content.Status getGsmaMessageStatus() {
        return mGsmaMessageStatus;
    }

    @Override
    public Direction getDirection() {
        return mDirection;
    }

    @Override
    public void setDirection(Direction direction) {
        this.mDirection = direction;
    }

    @Override
    public IParticipantList getParticipantList() {
        return mParticipantList;
    }

    @Override
    public void setParticipantList(IParticipantList participantList) {
        this.mParticipantList = participantList;
    }

    @Override
    public boolean isRead() {
        // Only READ counts. Because equals is called on the constant, a null read status gives
        // false instead of throwing.
        return MessageReadStatus.READ.equals(mReadStatus);
    }

    @Override
    public void setReadStatus(MessageReadStatus messageReadStatus) {
        this.mReadStatus = messageReadStatus;
        mMessageSyncData.updateGsmaReadStatus(messageReadStatus);
    }

    @Override
    public ChatLog.Message.Content.ReasonCode getReasonCode() {
        return mReasonCode;
    }

    @Override
    public void setReasonCode(ChatLog.Message.Content.ReasonCode reasonCode) {
        this.mReasonCode = reasonCode;
        mMessageSyncData.updateGsmaReasonCode(reasonCode);
        // The extended code is found by matching the base code's integer. For example, a base code
        // whose getInt returns 2 selects the ExtReasonCode registered for 2. reasonCode must be
        // non-null, and this step also runs the extended setter's own sync.
        setExtReasonCode(ChatLog.Message.ExtReasonCode.getEnumByInt(reasonCode.getInt()));
    }

    @Override
    public ChatLog.Message.ExtReasonCode getReasonCodeExt() {
        return mGsmaReasonCodeExt;
    }

    @Override
    public void setExtReasonCode(ChatLog.Message.ExtReasonCode reasonCode) {
        this.mGsmaReasonCodeExt = reasonCode;
        mMessageSyncData.updateGsmaExtReasonCode(reasonCode);
    }

    @Override
    public boolean isExpiredDelivery() {
        return mExpiredDelivery;
    }

    @Override
    public String getContributionId() {
        return mContributionId;
    }

    /**
     * Set GSMA message status
     *
     * @param gsmaMessageStatus GSMA message status
     */
    @Override
    public void setGsmaMessageStatus(ChatLog.Message.Content.Status gsmaMessageStatus) {
        SLogger.dbg(TAG, mSlotId, "setGsmaMessageStatus, gsmaMessageStatus: " + gsmaMessageStatus);

        mGsmaMessageStatus = gsmaMessageStatus;
        mMessageSyncData.updateGsmaMessageStatus(gsmaMessageStatus);

        // gsmaMessageStatus must be non-null because the switch dereferences it. Each of SENT,
        // SENDING and QUEUED overwrites the sent time with now and restarts the timer. A message
        // that goes QUEUED and then SENT therefore has its sent time and expiration window reset
        // at SENT. Every other status stops the timer.
        switch (mGsmaMessageStatus) {
            case SENT:
            case SENDING:
            case QUEUED:
                setTimestampSent(new RcsDateTime());
                initDeliveryExpirationTimer();
                break;
            case DELIVERED:
                removeDeliveryExpirationTimer();
                setTimestampDelivered(new RcsDateTime());
                break;
            case DISPLAYED:
                removeDeliveryExpirationTimer();
                setTimestampDisplayed(new RcsDateTime());
                break;
            default:
                removeDeliveryExpirationTimer();
                break;
        }

        // The broadcast carries the current message ID and MIME type, so a setMessageId before
        // this call changes which entry clients refresh.
        ChatIntentExt.sendUpdateMessageBroadcast(mContext,
                mSlotId, mMessageId, getMimeType().getMimeTypeString());

        // The clients' chat listeners are told too.
        GsmaChatListenerHandler listeners = GsmaChatListenerHandler.getInstance(mContext, mSlotId);
        // Group chats also pass the conversation ID. Both the standard and the Ext listener
        // variants are called in either branch, in that order.
        if (isGroupChat()) {
            listeners.groupMessageStatusChanged(getConversationId(), this);
            listeners.groupMessageStatusChangedExt(this);
        } else {
            listeners.singleMessageStatusChanged(this);
            listeners.singleMessageStatusChangedExt(this);
        }
    }

    private void removeDeliveryExpirationTimer() {
        SLogger.dbg(TAG, mSlotId, "removeDeliveryExpirationTimer"
                + ", messageId: " + getMessageId(), LoggerTopic.MODULE);
        // The field keeps the cancelled Timer. Timer.cancel has no effect on later calls, so
        // calling this method repeatedly is fine.
        if (mDeliveryExpirationTimer != null) {
            mDeliveryExpirationTimer.cancel();
        }
    }

    private void initDeliveryExpirationTimer() {
        // Any earlier timer is cancelled first, so a resend never leaves two expirations pending
        // for one message.
        if (mDeliveryExpirationTimer != null) {
            mDeliveryExpirationTimer.cancel();
        }

        // an expiration time of 0 disables the feature
        if (mDeliveryExpirationTime == 0L) {
            // No Timer is created here. If an earlier Timer existed, the field still refers to it,
            // now cancelled.
            SLogger.dbg(TAG, mSlotId, "Message Revoke Feature disabled");
        } else {
            // A fresh Timer is needed because a cancelled java.util.Timer rejects new tasks with
            // IllegalStateException.
            mDeliveryExpirationTimer = new Timer();
            mDeliveryExpirationTimer.schedule(new DeliveryExpirationTask(this),
                    mDeliveryExpirationTime);
        }
    }

    /**
     * Reached through DeliveryExpirationTask on the main looper, not on the Timer thread. It is
     * package-private and final, so only this package can fire it and subclasses cannot replace
     * it.
     */
    final void handleMessageDeliveryExpiration() {
        SLogger.dbg(TAG, mSlotId, "handleMessageDeliveryExpiration"
                + ", messageId: " + getMessageId(), LoggerTopic.MODULE);
        // Cancels the Timer that just fired, which ends its background thread.
        removeDeliveryExpirationTimer();

        // Only HTTP file transfer messages react to expiry. For any other content type the method
        // ends after stopping the timer.
        if (isFtHttpMessage()) {
            try {
                // The profile rule is read at each expiry, not at scheduling time, so a profile
                // change made while the timer was pending still takes effect.
                boolean consentRequiredForFTFallback = IRcsProfileManager.getInstance(
                        mContext, mSlotId).getProfile()
                        .getChatServiceRule()
                        .hasUserConsentForFTFallbackAsSMS();

                if (consentRequiredForFTFallback) {
                    // Looks up the cached transfer by this message's ID and gives it the SMS
                    // confirmation reason code instead of revoking the message.
                    IFtHttpCache.getInstance(mSlotId).getFtHttp(getMessageId())
                            .handleDeliveryExpiredTransferFallback(
                                    FileTransfer.ReasonCode.FAILED_FALLBACK_SMS_CONFIRMATION);
                } else {
                    triggerMessageRevoke();
                }

            } catch (RcsProfileIllegalStateException e) {
                // If the profile is not ready, neither fallback nor revoke happens, and the timer
                // is not restarted.
                SLogger.dbg(TAG, mSlotId, "RcsProfile is not ready",
                        LoggerTopic.ABNORMAL_EVENT);
            }
        }
    }

    protected boolean isFtHttpMessage() {
        // mMessageContent must be non-null here, since its content type is read directly.
        ContentType contentType = mMessageContent.getContentType();
        // Comparing from the constant means a null content type gives false.
        boolean result = ContentType.FT_HTTP.equals(contentType);

        SLogger.dbg(TAG, mSlotId, "isFtHttpMessage: " + result, LoggerTopic.MODULE);
        return result;
    }
}
