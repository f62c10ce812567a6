/*
 * Holds a chat message exchanged with a chatbot and mirrors each change into a per-message sync
 * object, when one exists. The constructor decides whether that object is made. With a transfer
 * connection, initConnectionModule makes it when updateDb is true and registers the message with
 * the message helper. Without a connection, it is made only when updateDb is true. Each setter
 * writes the inherited field first and only then forwards the value, so without a sync object a
 * change stays in memory. setGsmaMessageStatus also stamps the matching timestamp and sends an
 * update broadcast.
 */
package com.bravelin.rcsservice.maap;

import android.content.Context;

import com.bravelin.rcsservice.chat.chatmessage.MessageDataBuilder;
import com.bravelin.rcsservice.chat.chatmessage.RcsChatMessage;
import com.bravelin.rcsservice.datamodels.types.chat.MessageReadStatus;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.Content.ReasonCode;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.Content.Status;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.ExtReasonCode;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.gsma.chat.ext.ChatIntentExt;
import com.bravelin.rcsservice.interfaces.chat.IMessageHelper;
import com.bravelin.rcsservice.interfaces.dbsync.maap.IBotMessageSyncData;
import com.bravelin.rcsservice.interfaces.maap.IChatbotMessagePart;
import com.bravelin.rcsservice.interfaces.maap.IRcsChatbotMessage;
import com.bravelin.rcsservice.interfaces.session.ITransferConnection;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

import java.util.ArrayList;
import java.util.List;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog;

public class RcsChatbotMessage extends RcsChatMessage implements IRcsChatbotMessage {

    /**
     * Null whenever updateDb was false, so each setter below checks it before forwarding.
     */
    IBotMessageSyncData mBotMessageSyncData;

    private final boolean mUpdateDb;
    /**
     * Collects every part passed to syncMessagePart, in call order, whether or not a sync object
     * exists.
     */
    private final List mMessageParts = new ArrayList();

    public RcsChatbotMessage(Context context, int mSlotId, MessageDataBuilder messageDataBuilder,
            ITransferConnection transferConnection, boolean updateDb) {
        super(context, mSlotId, messageDataBuilder, transferConnection);
        mUpdateDb = updateDb;

        // The inherited mTransferConnection is tested after the super constructor has run, and it
        // picks which branch creates the sync object.
        if (null != mTransferConnection) {
            initConnectionModule();
        } else if (mUpdateDb) {
            mBotMessageSyncData = IBotMessageSyncData.create(mContext, this.mSlotId, this);
        } else {
            SLogger.dbg("[CHAT][MESG]", this.mSlotId, "DB update not allowed for this chatbot msg",
                    LoggerTopic.ABNORMAL_EVENT);
        }
    }

    @Override
    protected void initConnectionModule() {
        SLogger.dbg("[CHAT][MESG]", mSlotId, "initConnectionModule", LoggerTopic.MODULE);
        if (mUpdateDb) {
            mBotMessageSyncData = IBotMessageSyncData.create(mContext, mSlotId, this);
        } else {
            SLogger.dbg("[CHAT][MESG]", mSlotId, "DB update not allowed for this chatbot msg",
                    LoggerTopic.ABNORMAL_EVENT);
        }

        // The message is registered under getMessageId() whatever mUpdateDb is, so even a message
        // that is never written to the database is known to the helper.
        IMessageHelper.getInstance(mContext, mSlotId).addNewChatMessage(getMessageId(), this);
    }

    @Override
    public void setTimestampSent(RcsDateTime timestampSent) {
        mTimestampSent = timestampSent;
        if (null == mBotMessageSyncData) {
            return;
        }
        mBotMessageSyncData.updateTimestampSent(timestampSent);
    }

    @Override
    public void setTimestampDisplayed(RcsDateTime timestampDisplayed) {
        mTimestampDisplayed = timestampDisplayed;
        if (null == mBotMessageSyncData) {
            return;
        }

        mBotMessageSyncData.updateTimestampDisplayed(timestampDisplayed);
    }

    @Override
    public void setTimestampDelivered(RcsDateTime timestampDelivered) {
        mTimestampDelivered = timestampDelivered;
        if (null == mBotMessageSyncData) {
            return;
        }
        mBotMessageSyncData.updateTimestampDelivered(timestampDelivered);
    }

    @Override
    public void setChatMode(ChatMode chatMode) {
        mChatMode = chatMode;
        if (null == mBotMessageSyncData) {
            return;
        }
        // updateExtProtocol receives no argument, unlike the other update calls.
        mBotMessageSyncData.updateExtProtocol();
    }


    @Override
    public void setReadStatus(MessageReadStatus messageReadStatus) {
        mReadStatus = messageReadStatus;
        if (null == mBotMessageSyncData) {
            return;
        }
        mBotMessageSyncData.updateReadStatus(mReadStatus);
    }

    @Override
    public void setReasonCode(ChatLog.Message.Content.ReasonCode reasonCode) {
        mReasonCode = reasonCode;
        if (null != mBotMessageSyncData) {
            mBotMessageSyncData.updateReasonCode(reasonCode);
        }
        // The extended reason code is derived from the reason code's int and set even without a
        // sync object; through setExtReasonCode the sync object gets a second update. A null
        // reasonCode throws here, after the field has already been set.
        setExtReasonCode(ChatLog.Message.ExtReasonCode.getEnumByInt((reasonCode.getInt())));
    }

    @Override
    public void setExtReasonCode(ChatLog.Message.ExtReasonCode extReasonCode) {
        mGsmaReasonCodeExt = extReasonCode;
        if (null == mBotMessageSyncData) {
            return;
        }
        mBotMessageSyncData.updateExtReasonCode(extReasonCode);
    }

    @Override
    public void setGsmaMessageStatus(ChatLog.Message.Content.Status gsmaMessageStatus) {
        SLogger.dbg("[CHAT][MESG]", mSlotId, "setGsmaMessageStatus, gsmaMessageStatus: " + gsmaMessageStatus);

        mGsmaMessageStatus = gsmaMessageStatus;
        if (null != mBotMessageSyncData) {
            mBotMessageSyncData.updateGsmaMessageStatus(mGsmaMessageStatus);
        }

        // QUEUED, SENDING and SENT all stamp the sent time with the current time, so a message
        // moving QUEUED then SENT has its sent time overwritten at each step. Other statuses leave
        // the timestamps alone. A null status throws here.
        switch (mGsmaMessageStatus) {
            case QUEUED:
            case SENDING:
            case SENT:
                setTimestampSent(new RcsDateTime());
                break;
            case DISPLAYED:
                setTimestampDisplayed(new RcsDateTime());
                break;
            case DELIVERED:
                setTimestampDelivered(new RcsDateTime());
                break;
            default:
                break;
        }

        // Sent after the field, sync and timestamp updates, and also when there is no sync object.
        ChatIntentExt.sendUpdateMessageBroadcast(mContext, mSlotId, getMessageId(), getMimeType()
                .getMimeTypeString());
    }

    @Override
    public void syncMessagePart(IChatbotMessagePart part) {
        // Kept in the in-memory list before the null check, so parts accumulate even when nothing
        // is synced.
        mMessageParts.add(part);
        if (null == mBotMessageSyncData) {
            return;
        }
        mBotMessageSyncData.syncPartsTable(part);
    }

}
