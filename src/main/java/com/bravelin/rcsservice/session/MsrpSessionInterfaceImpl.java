/*
 * Receives callbacks from an MSRP session and turns them into updates on the owning
 * TransferConnection: its connection status, its maps of in-progress messages and files, its
 * pending queues and its service interface. Outgoing items are looked up by id in the parent's
 * in-progress maps and removed once an error, transfer or delivery result settles them. Incoming
 * chat follows a two-step order: onNewMessageReceived creates a MessageDataBuilder keyed by
 * message id, and onReceived or onReceivedChatbotData later fill that same builder and hand it on,
 * dropping the data if no builder was registered. File data arrives chunk by chunk through
 * onFtReceived, which creates the parent's FileManager on the first chunk and appends to it
 * afterwards. All of this shared state lives on the parent and is read and written directly, apart
 * from the builder table held here.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;
import android.util.Base64;

import com.bravelin.rcsservice.chat.chatmessage.MessageDataBuilder;
import com.bravelin.rcsservice.chat.participant.Participant;
import com.bravelin.rcsservice.configuration.Operators;
import com.bravelin.rcsservice.connection.msrp.helper.MsrpErrorCode;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask.ChatBitMaskFlag;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.EncodingType;
import com.bravelin.rcsservice.datamodels.types.chat.MsrpConnectionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.DispositionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.MessageContent;
import com.bravelin.rcsservice.datamodels.types.filetransfer.ImdnInfoBitMask;
import com.bravelin.rcsservice.datamodels.types.filetransfer.ImdnInfoBitMask.ImdnInfoBitMaskFlag;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.datamodels.types.session.MimeType;
import com.bravelin.rcsservice.filetransfer.FileInfo;
import com.bravelin.rcsservice.filetransfer.FileManager;
import com.bravelin.rcsservice.interfaces.chat.IMessageHelper;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.interfaces.chat.participant.IParticipantList;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.connection.msrp.MsrpSessionInterface;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttp;
import com.bravelin.rcsservice.interfaces.filetransfer.IFtHttpCache;
import com.bravelin.rcsservice.interfaces.session.IFtSession;
import com.bravelin.rcsservice.interfaces.session.ISessionHelper;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;
import com.bravelin.rcsservice.util.telephony.PhoneNumberUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * Callback sink for one SIM slot; every handler logs with the slot id and then acts on the parent
 * connection's fields.
 */
class MsrpSessionInterfaceImpl implements MsrpSessionInterface {

    private static final String TAG = "[CONN][MSRP]";

    Context mContext = null;
    int mSlotId = 0;
    /**
     * Builders for incoming messages, keyed by message id; filled by onNewMessageReceived and read
     * by onReceived and onReceivedChatbotData, so a payload whose id was never announced finds no
     * builder and is dropped.
     */
    Hashtable mMessageDataBuilderSet = new Hashtable();
    /**
     * Owning connection; this class reads and mutates its fields directly rather than through
     * accessors.
     */
    private final TransferConnection mParent;

    public MsrpSessionInterfaceImpl(final Context context, int slotId,
                         final TransferConnection parent) {
        mContext = context;
        mSlotId = slotId;
        mParent = parent;
    }

    @Override
    public void onFileTransferChunkNotReceived() {
        // No chunk arrived in time, so the service interface is asked to handle a chunk timeout,
        // which the log describes as a resume attempt.
        SLogger.dbg(TAG, mSlotId,
                "onFileTransferChunkNotReceived, Try resume request");
        mParent.mSvcMsrpInterface.onChunkReceivedTimeout();
    }

    /**
     * Maps the numeric session state to a connection status: 2 is established, 3 is closed, 0 and
     * 1 are failed, and any other value becomes UNDEFINED with no further action.
     */
    @Override
    public void onStateChanged(String sessionId, int connectionState, int errorCode) {

        SLogger.dbg(TAG, mSlotId, "onStateChanged, sessionId: " + sessionId
                + ", state: " + connectionState
                + ", code: " + errorCode);

        switch (connectionState) {
            case 2: // established
                // The status is recorded before notifying and before the pending messages and
                // files are triggered, so anything running from those calls reads
                // CONNECTION_ESTABLISHED on the parent.
                mParent.setMsrpConnectionStatus(MsrpConnectionStatus.CONNECTION_ESTABLISHED);
                mParent.notifyMsrpConnection();
                mParent.triggerMsrpPendingMessage();
                mParent.triggerPendingFiles();
                break;
            case 3: // closed
                mParent.setMsrpConnectionStatus(MsrpConnectionStatus.CLOSED);
                mParent.notifyMsrpDisconnection();
                // Dropping the session reference after notifying means a later onFtError for an
                // unknown transfer skips removeOutgoingMessage, since it checks this field for
                // null.
                mParent.mMsrpSession = null;
                break;
            case 0:
            case 1: // establishment failed
                mParent.setMsrpConnectionStatus(MsrpConnectionStatus.FAILED);
                // Failure is handed to onSessionEstablishError, which settles pending queue
                // entries or falls back to the general error handling.
                onSessionEstablishError(sessionId, errorCode);
                break;
            default:
                mParent.setMsrpConnectionStatus(MsrpConnectionStatus.UNDEFINED);
                break;
        }

        SLogger.dbg(TAG, mSlotId,
                "onStateChanged, mMsrpConnectionStatus is changed to "
                        + mParent.mMsrpConnectionStatus);

    }

    /**
     * Settles a failed outgoing message: a tracked message is marked FAILED and taken out of the
     * in-progress map before the error is handled for it; an untracked id goes to the error-only
     * overload.
     */
    @Override
    public void onError(String sessionId, String messageId, int errorCode) {

        SLogger.err(TAG, mSlotId,
                "onError, sessionId: " + sessionId + ", messageID: "
                        + messageId + ", code: " + errorCode);

        MsrpErrorCode msrpErrorCode = MsrpErrorCode
                .getEnumByInt(errorCode);

        IRcsChatMessage rcsChatMessage = mParent.mMessageInProgressList
                .get(messageId);

        if (rcsChatMessage != null) {
            rcsChatMessage
                    .setGsmaMessageStatus(ChatLog.Message.Content.Status.FAILED);
            // Removal happens before handleMsrpErrorCode, so a later onTransferred or onDelivered
            // for the same id no longer finds the message.
            mParent.mMessageInProgressList.remove(messageId);
            mParent.handleMsrpErrorCode(rcsChatMessage, msrpErrorCode);
        } else {
            SLogger.err(TAG, mSlotId,
                    "onError, unable to retrieve the message from mMessageInProgressList");
            /** Message is not tracked; report the error without a message. */
            mParent.handleMsrpErrorCode(msrpErrorCode);
        }
    }

    /**
     * Handles a failed session setup by settling queued items one by one, and only if none were
     * settled does it apply the general error handling once.
     */
    @Override
    public void onSessionEstablishError(String sessionId, int errorCode) {

        SLogger.err(TAG, mSlotId,
                "onSessionEstablishError, sessionId: " + sessionId
                        + ", code: " + errorCode);

        MsrpErrorCode msrpErrorCode = MsrpErrorCode
                .getEnumByInt(errorCode);

        /** Stays true if no pending item was handled individually. **/
        boolean isPossibleToRetry = true;

        // Operator-specific split: for TMOUS only the pending file queue is processed and pending
        // messages are left alone; otherwise only pending messages are processed and pending files
        // are left alone. Example: two queued files under TMOUS each go to handleFtFallback, the
        // flag becomes false and the general handler is not called; with an empty file queue the
        // general handler runs exactly once.
        if (Operators.isMatched(mContext, mSlotId, Operators.TMOUS)) {
            /** Pending files fall back one by one. **/
            for (FileInfo fileinfo : mParent.mPendingFileQueue) {
                SLogger.dbg(TAG, mSlotId,
                        "Applying retry method for the file, trigger file send, fileId: "
                                + fileinfo.getTransferId());
                mParent.handleFtFallback(fileinfo);
                mParent.mPendingFileQueue.remove(fileinfo);
                isPossibleToRetry = false;
            }

            if (isPossibleToRetry) {
                SLogger.dbg(TAG, mSlotId,
                        "No files in mPendingFileQueue, applying general retry method.");
                mParent.handleMsrpErrorCode(msrpErrorCode);
            }
        } else {
            /** Get the message from pendingMessageQueue **/
            for (IRcsChatMessage rcsChatMessage : mParent.mPendingMessageQueue) {
                // Null entries are skipped and do not clear the retry flag, so a queue holding
                // only nulls still ends in the general error handling.
                if (rcsChatMessage != null) {
                    SLogger.dbg(TAG, mSlotId,
                            "Found message in PendingMessageQueue: "
                                    + rcsChatMessage.getMessageId()
                                    + ", applying retry method for this message");
                    rcsChatMessage
                            .setGsmaMessageStatus(ChatLog.Message.Content.Status.FAILED);
                    mParent.mPendingMessageQueue.remove(rcsChatMessage);
                    mParent.handleMsrpErrorCode(rcsChatMessage, msrpErrorCode);
                    isPossibleToRetry = false;
                }
            }

            if (isPossibleToRetry) {
                SLogger.dbg(TAG, mSlotId,
                        "No messages in PendingMessageQueue, applying general retry method.");
                mParent.handleMsrpErrorCode(msrpErrorCode);
            }
        }
    }

    /**
     * Settles a failed file transfer: a transfer found in the in-progress file map is removed and
     * passed to handleFtMsrpErrorCode; otherwise the outgoing message with that id is removed from
     * the session, if one is still open.
     */
    @Override
    public void onFtError(String sessionId, String transferId, int errorCode) {

        SLogger.err(TAG, mSlotId,
                "onFtError, sessionId: " + sessionId + ", transferId: "
                        + transferId + ", code: " + errorCode);

        MsrpErrorCode msrpErrorCode = MsrpErrorCode
                .getEnumByInt(errorCode);

        FileInfo file = mParent.mFileInProgressList.get(transferId);
        if (file != null) {
            SLogger.dbg(TAG, mSlotId,
                    "onFtError, File Found with " + file.getTransferId());
            mParent.mFileInProgressList.remove(transferId);
            mParent.handleFtMsrpErrorCode(file, msrpErrorCode);
        } else {
            /** Unknown transfer: drop the outgoing message from the MSRP session. */
            if (mParent.mMsrpSession != null) {
                mParent.mMsrpSession.removeOutgoingMessage(transferId);
            }

            SLogger.err(TAG, mSlotId,
                    "onFtError, unable to retrieve the message from mFileInProgressList");
        }
    }

    @Override
    public void onTransferUpdate(String sessionId, String messageId,
                                 int start, int end) {

        SLogger.dbg(TAG, mSlotId, "onTransferUpdate, messageId: " + messageId);
        // Passes the transferred byte range on with the flag false; onReceivedFile reports its
        // range through the same call with the flag true.
        mParent.mSvcMsrpInterface.updateFileChunkDetails(start, end, false);
    }

    @Override
    public void onTransferred(String sessionId, String messageId) {

        SLogger.dbg(TAG, mSlotId, "onTransferred, sessionId: " + sessionId
                + ", messageID: " + messageId);

        IRcsChatMessage rcsChatMessage = mParent.mMessageInProgressList
                .get(messageId);

        if (rcsChatMessage != null) {
            rcsChatMessage
                    .setGsmaMessageStatus(ChatLog.Message.Content.Status.SENT);
            // The service interface is told about completion before the entry is removed from the
            // in-progress map.
            mParent.mSvcMsrpInterface.onMsrpMessageTransferComplete(rcsChatMessage);
            mParent.mMessageInProgressList.remove(messageId);
        } else if (mParent.mFileInProgressList.get(messageId) != null) {
            mParent.mSvcMsrpInterface.onMsrpFtTransferComplete(
                    mParent.mFileInProgressList.get(messageId));
            mParent.mFileInProgressList.remove(messageId);
        } else {
            SLogger.err(TAG, mSlotId,
                    "onTransferred, unable to retrieve the message from mMessageInProgressList");
            mParent.mSvcMsrpInterface.onMsrpPacketTransferred(messageId);
        }

        // The retry counter is reset after any successful transfer, including one whose id matched
        // nothing tracked.
        mParent.mRetryCount = 0;
    }

    @Override
    public void onDeliverUpdate(String sessionId, String messageId, int start,
                                int end, int code) {
        // Delivery progress is only logged; no state changes here.
        SLogger.dbg(TAG, mSlotId,
                "onDeliverUpdate, sessionId: " + sessionId + ", messageId: "
                        + messageId + ", start: " + start + ", end: " + end
                        + ", code: " + code);
    }

    @Override
    public void onDelivered(String sessionId, String messageId, int code) {

        SLogger.dbg(TAG, mSlotId, "onDelivered, sessionId: " + sessionId
                + ", messageID: " + messageId + ", code: " + code);

        IRcsChatMessage rcsChatMessage = mParent.mMessageInProgressList
                .get(messageId);

        if (rcsChatMessage != null) {
            rcsChatMessage
                    .setGsmaMessageStatus(ChatLog.Message.Content.Status.DELIVERED);
            mParent.mMessageInProgressList.remove(messageId);
        } else {
            SLogger.err(TAG, mSlotId,
                    "onDelivered, unable to retrieve the message from mMessageInProgressList");
        }
    }

    @Override
    public void onNewMessageReceived(String sessionId, String messageId,
                                     ContentType contentType, boolean successReportRequired) {

        SLogger.dbg(TAG, mSlotId,
                "onNewMessageReceived, sessionId: " + sessionId
                        + ", messageID: " + messageId + ", contentType: "
                        + contentType.getContentTypeString() + ", deliveryReport: "
                        + successReportRequired);

        final MessageDataBuilder messageDataBuilder = new MessageDataBuilder(
                mContext, mSlotId);

        /** Mark geolocation push messages. **/
        if (contentType.getContentTypeString()
                .contains("application/vnd.gsma.rcspushlocation+xml")) {

            // The geolocation flag set here is what onReceived later reads through
            // isGeoLocationMsg to build geolocation content.
            messageDataBuilder.getChatBitMask().setChatBitMask(ChatBitMaskFlag.GEO_LOCATION_MSG);
        }

        messageDataBuilder.setMessageId(messageId);
        // Hashtable.put replaces any earlier builder registered under the same id, so a repeated
        // announcement starts a fresh builder.
        mMessageDataBuilderSet.put(messageId, messageDataBuilder);
    }

    @Override
    public void onImdnNotification(String messageId, DispositionStatus imdnStatus, DispositionType imdnType, String timeString, String destinationUri) {
        SLogger.dbg(TAG, mSlotId,
                "onImdnNotification " + messageId + ", Disposition type: "
                        + imdnType + ", status: " + imdnStatus + ", date: "
                        + timeString + ", contact: " + destinationUri);

        // An FT HTTP object cached under this id receives the notification independently of the
        // lookups below, so both it and a chat message or FT session may be notified.
        IFtHttp ftHttp = IFtHttpCache.getInstance(mSlotId).getFtHttp(messageId);
        if (ftHttp != null) {
            ftHttp.onImdnNotification(imdnStatus, imdnType,
                    new RcsDateTime(timeString), destinationUri);
        }
        // A chat message with this id takes priority; the FT session lookup is only tried when no
        // chat message exists, and a miss on both is just logged.
        IRcsChatMessage rcsChatMessage = IMessageHelper.getInstance(mContext, mSlotId).getRcsChatMessage(messageId);
        if (rcsChatMessage != null) {
            rcsChatMessage.onImdnNotification(imdnStatus, imdnType,
                    new RcsDateTime(timeString), destinationUri);
        } else {
            IFtSession rcsFtSession = ISessionHelper.getInstance(mContext, mSlotId).getRcsFtSessionForReports(messageId);
            if (rcsFtSession != null) {
                rcsFtSession.onImdnNotification(imdnStatus, imdnType,
                            new RcsDateTime(timeString), destinationUri);
            } else {
                SLogger.err(TAG, mSlotId, "unable to retrieve RcsChatMessage, messageId: " + messageId);
            }
        }
    }

    @Override
    public void onComposingNotification(String composingState, String from) {
        mParent.mSvcMsrpInterface.onComposingNotification(composingState, from);
    }

    @Override
    public void onFtReceived(String sessionId, byte[] data, ContentType contentType) {

        SLogger.dbg(TAG, mSlotId, "onFtReceived, messageId: " + sessionId);

        mParent.mFileInfo = mParent.mSvcMsrpInterface.getFileInfo();

        // A null file name is only logged here; nothing in this method replaces it.
        if (mParent.mFileInfo.getFileName() == null) {
            SLogger.dbg(TAG, mSlotId,
                    "onFtReceived, filename is null!, fallback name: File");
        }
        SLogger.dbg(TAG, mSlotId,
                "onReceiveFileChunk, filename is " + mParent.mFileInfo.getFileName());
        if (mParent.mFileManager == null) {
            try {
                // If the constructor throws, mParent.mFileManager stays null, so the next chunk
                // tries creation again; if the first write throws after assignment, later chunks
                // go to the append branch.
                mParent.mFileManager = new FileManager(mContext, mSlotId,
                        mParent.mFileInfo, mParent.mAutoResume, contentType.getContentTypeString());
                mParent.mFileManager.writeFile(data);
                /** Report the details of the newly created incoming file. */
                mParent.mSvcMsrpInterface.updateFileDetails(mParent.mFileManager.getName(), contentType,
                        mParent.mFileManager.getFilePhysicalPath(), mParent.mFileManager.getFileUri());
            } catch (IOException e) {
                SLogger.dbg(TAG, mSlotId,
                        "onFtReceived, error during file creation: " + e);
            }
        } else {
            // Later chunks are appended to the existing manager without refreshing the reported
            // file details.
            mParent.mFileManager.writeFile(data);
        }
    }

    @Override
    public void onReceived(String sessionId, String messageId, byte[] data, String sender, DispositionType notificationType, String encodingType) {

        SLogger.dbg(TAG, mSlotId, "onReceived, sessionId: " + sessionId
                + ", messageId: " + messageId + ", notificationType: "
                + notificationType + ", from: " + sender + ", encodingType: " + encodingType);

        String convertedString = null;
        String displayName = null;

        MessageDataBuilder messageDataBuilder = (MessageDataBuilder) mMessageDataBuilderSet
                .get(messageId);
        if (messageDataBuilder == null) {
            SLogger.dbg(TAG, mSlotId, "onReceived, message data builder is null");
            return;
        }

        final ChatBitMask chatBitMask = setDispositionType(notificationType);
        // The raw bytes are first read with the platform default charset; for base64 content this
        // value is replaced by the decoded bytes read as UTF-8.
        convertedString = new String(data);
        if (isBase64(encodingType)) {
            byte[] decodedBytes = Base64.decode(data, Base64.DEFAULT);
            convertedString = new String(decodedBytes,
                    StandardCharsets.UTF_8);
        }
        MessageContent messageContent;
        // Geolocation messages get an empty first argument, RICH_TEXT content type and a
        // GEOLOC_MESSAGE MIME type with the text as body; all others use the plain two-argument
        // content.
        if (messageDataBuilder.isGeoLocationMsg()) {
            chatBitMask.setChatBitMask(ChatBitMaskFlag.GEO_LOCATION_MSG);
            messageContent = new MessageContent(mSlotId, "",
                    com.bravelin.rcsservice.datamodels.types.chat.ContentType.RICH_TEXT,
                    EncodingType.NONE, MimeType.GEOLOC_MESSAGE, convertedString);
        } else {
            messageContent = new MessageContent(mSlotId, convertedString);
        }

        final PhoneNumberUtil phoneNumberUtil = new PhoneNumberUtil(mContext,
                mSlotId, sender);
        String phoneNumber = phoneNumberUtil.convertUriToNumber();
        // When the sender URI yields no number, the contact id, participant list and display name
        // stay unset on the builder.
        if (phoneNumber != null) {
            IShannonContactId contactId = IShannonContactId.fromString(mContext, mSlotId, phoneNumber);
            messageDataBuilder.setContactId(contactId);
            messageDataBuilder.setParticipantList(
                    IParticipantList.withParticipant(mContext, mSlotId, new Participant(mContext, mSlotId, contactId)));

            displayName = phoneNumberUtil.stripDisplayName();
            messageDataBuilder.setDisplayName(displayName);
        }

        messageDataBuilder.setMessageContent(messageContent);
        messageDataBuilder.setDirection(Direction.INCOMING);
        messageDataBuilder.setMessageId(messageId);
        messageDataBuilder.setChatBitMask(chatBitMask);
        messageDataBuilder.setGsmaMessageStatus(ChatLog.Message.Content.Status.RECEIVED);

        // A chat connection reports the sender as idle in composing state before delivering the
        // text; an FT connection either stores oversized text as a file or treats it as a large
        // FT-to-chat message.
        if (!mParent.mIsFtConnection) {
            mParent.mSvcMsrpInterface.onComposingNotification("idle", sender);
            mParent.mSvcMsrpInterface.onIncomingMsrpTextMessage(messageDataBuilder);
        } else {
            if (mParent.mIsTextMaxSizeExceeded) {
                SLogger.dbg(TAG, mSlotId,
                        "onReceived, text message is too big to view in chat thread. Storing to file.");
                // The original undecoded bytes are passed on, not the converted string.
                onReceivedFile(sessionId, messageId, data, notificationType);
            } else {
                onFtToChatLargeReceived(messageDataBuilder);
            }
        }
    }

    /**
     * Null never counts as base64; otherwise the match is against EncodingType.BASE64's string
     * form, ignoring case.
     */
    private boolean isBase64(String encodingType) {
        return encodingType != null && encodingType.equalsIgnoreCase(EncodingType.BASE64.toString());
    }

    private void onFtToChatLargeReceived(MessageDataBuilder messageDataBuilder) {
        // Marks the parent as FT-to-chat, refreshes its file info and removes the file transfer
        // record under that transfer id before handing the builder on as chat.
        SLogger.dbg(TAG, mSlotId,
                "onReceived, isFtToChatLarge : true, FT Large message was recognized as Chat. Clean file related db entries.");
        mParent.mIsFtToChatLarge = true;
        mParent.mFileInfo = mParent.mSvcMsrpInterface.getFileInfo();
        mParent.mSessionControlManager.removeFileTransfer(mParent.mFileInfo.getTransferId());
        mParent.mSvcMsrpInterface.onIncomingFtToChatLarge(messageDataBuilder);
    }

    /**
     * Builds a fresh mask per call from the disposition type: delivery, display, or both for the
     * combined type; any other value logs and returns an empty mask. A null type throws, since a
     * switch on a null enum does.
     */
    private ChatBitMask setDispositionType(DispositionType notificationType) {
        ChatBitMask msgBitMask = new ChatBitMask(mSlotId);

        switch (notificationType) {
            case DELIVERY_NOTIFICATION :
                msgBitMask.setChatBitMask(ChatBitMaskFlag.DELIVERY_NOTIFICATION_REQD);
                break;
            case DISPLAY_NOTIFICATION:
                msgBitMask.setChatBitMask(ChatBitMaskFlag.DISPLAY_NOTIFICATION_REQD);
                break;
            case DELIVERY_DISPLAY_NOTIFICATION:
                msgBitMask.setChatBitMask(ChatBitMaskFlag.DELIVERY_NOTIFICATION_REQD);
                msgBitMask.setChatBitMask(ChatBitMaskFlag.DISPLAY_NOTIFICATION_REQD);
                break;
            default:
                SLogger.err(TAG, mSlotId,"Invalid dispositionType: "
                        + notificationType.getText());
        }
        return msgBitMask;
    }

    @Override
    public void onReceivedFtHttpMT(String sessionId, String transferId, String from,
                                   byte[] msg, DispositionType notificationType) {

        SLogger.dbg(TAG, mSlotId, "onReceivedFtHttpMT, sessionId: " + sessionId
                + ", transferId: " + transferId);
        // The IMDN id is looked up by transfer id and may be whatever the table returns for an
        // unknown id; the raw bytes go to the service interface unchanged.
        String imdnMessageId = mParent.mMsrpImdnTable.getImdnMessageId(transferId);
        mParent.mSvcMsrpInterface.onHttpMessage(transferId, imdnMessageId, msg, from, notificationType);
    }

    @Override
    public void onReceivedEnrichCallContent(String sessionId, String transferId, String from,
                                   byte[] msg, DispositionType notificationType, String enrichCallContentType) {
        SLogger.dbg(TAG, mSlotId,
                "onReceivedEnrichCallContent, sessionId : " + sessionId + ", transferId : " + transferId);
        /** Look up the IMDN message id for this transfer. */
        String imdnMessageId = mParent.mMsrpImdnTable.getImdnMessageId(transferId);
        // Forwarded like an HTTP file message, with the enriched-call content type passed on
        // alongside the raw bytes.
        mParent.mSvcMsrpInterface.onEnrichCallMessage(transferId, imdnMessageId, msg,
                notificationType, enrichCallContentType);
    }

    @Override
    public void onReceivedFile(String sessionId, String messageId, byte[] msg, DispositionType dispositionType) {

        SLogger.dbg(TAG, mSlotId,
                "onReceivedFile, sessionId: " + sessionId
                        + ", file messageId: " + messageId
                        + ", notificationType: " + dispositionType + ", dataLength: "
                        + msg.length);
        String imdnMessageId = null;
        ImdnInfoBitMask msgBitMask = new ImdnInfoBitMask(mSlotId);

        // With no disposition type, no IMDN id is looked up, imdnMessageId stays null and the mask
        // stays empty.
        if (dispositionType != null) {
            imdnMessageId = mParent.mMsrpImdnTable.getImdnMessageId(messageId);
            switch (dispositionType) {
                case DELIVERY_NOTIFICATION :
                    msgBitMask.setImdnInfoMask(ImdnInfoBitMaskFlag.RCSSH_FTC_DISPOSITION_TYPE_DELIVERY);
                    break;
                case DISPLAY_NOTIFICATION:
                    msgBitMask.setImdnInfoMask(ImdnInfoBitMaskFlag.RCSSH_FTC_DISPOSITION_TYPE_DISPLAY);
                    break;
                case DELIVERY_DISPLAY_NOTIFICATION:
                    msgBitMask.setImdnInfoMask(ImdnInfoBitMaskFlag.RCSSH_FTC_DISPOSITION_TYPE_DISPLAY);
                    msgBitMask.setImdnInfoMask(ImdnInfoBitMaskFlag.RCSSH_FTC_DISPOSITION_TYPE_DELIVERY);
                    break;
                default:
                    SLogger.err(TAG, mSlotId, "invalid DispositionType");
                    break;
            }
        }
        // The entire payload is reported as one range starting at 1; a 500-byte file gives (1,
        // 500, true).
        mParent.mSvcMsrpInterface.updateFileChunkDetails(1, msg.length, true);
        mParent.mSvcMsrpInterface.onIncomingFile(msgBitMask, imdnMessageId);
    }

    @Override
    public void onReceivedChatbotData(String sessionId, String messageId, byte[] rawData,
                                      String senderId, DispositionType dispositionType, String contentType, String boundary) {
        SLogger.dbg(TAG, mSlotId, "onReceivedChatbotData, sessionId: " + sessionId + ", " +
                "messageId: " + messageId + ", notificationType: " + dispositionType + ", " +
                "content type: " + contentType);

        MessageDataBuilder messageDataBuilder = (MessageDataBuilder) mMessageDataBuilderSet
                .get(messageId);

        // The mask is computed before the builder check, so a null disposition type throws even
        // when the builder is missing.
        final ChatBitMask chatBitMask = setDispositionType(dispositionType);
        if (messageDataBuilder == null) {
            SLogger.dbg(TAG, mSlotId, "onReceivedChatbotData, message data builder is null");
            return;
        }

        messageDataBuilder.setDirection(Direction.INCOMING);

        final PhoneNumberUtil phoneNumberUtil = new PhoneNumberUtil(mContext, mSlotId,
                senderId);

        String phoneNumber = phoneNumberUtil.convertUriToNumber();
        messageDataBuilder.setParticipantList(
                IParticipantList.withParticipant(mContext, mSlotId,
                        new Participant(mContext, mSlotId,
                                IShannonContactId.fromString(mContext, mSlotId, phoneNumber))));
        messageDataBuilder.setMessageId(messageId);
        messageDataBuilder.setChatBitMask(chatBitMask);
        messageDataBuilder.setGsmaMessageStatus(ChatLog.Message.Content.Status.RECEIVED);

        // The parent keeps a reference to the same builder object, so the content and flag set
        // below are visible through it too.
        mParent.mTempMessageDataBuilder = messageDataBuilder;

        String convertedString = new String(rawData);

        if (messageDataBuilder.getChatBitMask() != null) {
            // Added through the builder's current mask after the disposition mask was assigned
            // above, so it sits next to the disposition flags.
            messageDataBuilder.getChatBitMask().setChatBitMask(ChatBitMaskFlag.ONE_ONE_CHATBOT);
        } else {
            SLogger.err(TAG, mSlotId, "getChatBitMask is null");
        }

        // Chatbot content keeps the raw text, the CHATBOT content type, no encoding and a MIME
        // type built from the received content type string.
        MessageContent messageContent = new MessageContent(mSlotId, convertedString,
                com.bravelin.rcsservice.datamodels.types.chat.ContentType.CHATBOT,
                EncodingType.NONE, new MimeType(contentType));
        messageDataBuilder.setMessageContent(messageContent);

        mParent.mSvcMsrpInterface.onIncomingChatbotMessage(messageDataBuilder, contentType, boundary);
    }

    @Override
    public void onGroupDataManagementResponse(GroupDataManagement.Response response) {
        SLogger.dbg(TAG, mSlotId, "onGroupDataManagementResponse: " + response.id);
        GroupDataManagement request = mParent.mGsdmRequests.remove(response.id);
        if (request == null) {
            SLogger.err(TAG, mSlotId, "Response to unknown GSDM request: " + response.id);
            return;
        }
        mParent.mSvcMsrpInterface.onGroupDataManagementResponse(request, response);
    }
}
