/*
 * Sends chat messages, files, enriched-calling payloads, delivery reports and group data requests
 * over the MSRP session owned by a parent TransferConnection. Each sender checks the parent's
 * connection status: when it is established, the payload goes to the session and is usually
 * recorded in one of the parent's in-progress maps keyed by message or transfer id. Otherwise
 * messages and files wait in the parent's pending queues, and the trigger methods replay them once
 * the connection comes up. All state is read from and written to the parent, so this helper keeps
 * no queue or map of its own and sees every change the parent makes.
 */
package com.bravelin.rcsservice.session;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask.ChatBitMaskFlag;
import com.bravelin.rcsservice.datamodels.types.chat.MsrpConnectionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportMessage;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.datamodels.types.session.FtType;
import com.bravelin.rcsservice.datamodels.types.session.MimeType;
import com.bravelin.rcsservice.filetransfer.FileInfo;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class TransferConnectionSendHelper {
    private static final String TAG = "[CONN][MSRP]";
    Context mContext;
    /**
     * Holds the session, connection status, transfer mode and every queue and map these methods
     * use, so calls here and in the parent act on the same shared state.
     */
    private final TransferConnection mParent;
    int mSlotId;

    public TransferConnectionSendHelper(Context context, int slotId, TransferConnection parent) {
        this.mContext = context;
        this.mSlotId = slotId;
        this.mParent = parent;
    }

    /**
     * Replays messages queued while the connection was down, sending each one, starting its revoke
     * timer and then removing it from the live queue.
     */
    void triggerMsrpPendingMessage() {
        SLogger.dbg(TAG, mSlotId, "triggerMsrpPendingMessage");
        // a copy: each message sent is removed from the queue
        for (IRcsChatMessage message : new ArrayList<>(mParent.mPendingMessageQueue)) {
            SLogger.dbg(TAG, mSlotId,"triggerMsrpPendingMessage, trigger message send, "
                    + "messageId: " + message.getMessageId());
            mParent.sendMsrpDataString(message);
            message.initiateRevokeTimer();

            boolean result = mParent.mPendingMessageQueue.remove(message);
            SLogger.dbg(TAG, mSlotId,"triggerMsrpPendingMessage, removal status of message from "
                    + "mPendingMessageQueue: " + result);
        }
    }

    /**
     * Replays queued files through the parent. The branch depends on the parent's current mFtType,
     * not on how each file was queued. Because transferFile and sendFtLargeMode both set that
     * field before checking the connection, the mode of the most recent call decides the path for
     * every file in the queue.
     */
    void triggerPendingFiles() {
        SLogger.dbg(TAG, mSlotId, "triggerPendingFiles");
        for (FileInfo fileInfo : mParent.mPendingFileQueue) {
            SLogger.dbg(TAG, mSlotId,"triggerPendingFiles, trigger file send, fileId: "
                    + fileInfo.getTransferId());

            if (mParent.mFtType == FtType.FT_MSRP) {
                mParent.transferFile(fileInfo, mParent.mAutoResume);
            } else {
                mParent.sendFtLargeMode(fileInfo, mParent.mAutoResume);
            }
            mParent.mPendingFileQueue.remove(fileInfo);
            SLogger.dbg(TAG, mSlotId,"triggerPendingFiles, removal of file from "
                    + "mPendingFileQueue TransferId: " + fileInfo.getTransferId());
        }
    }

    /**
     * Sends a file in chunked MSRP mode. The transfer type, auto-resume flag and current file are
     * stored on the parent before the connection check, so a file queued here is replayed in the
     * same mode.
     */
    void transferFile(FileInfo fileInfo, boolean autoResume) {
        SLogger.dbg(TAG, mSlotId,"transferFile, autoResume: " + autoResume);
        mParent.mFtType = FtType.FT_MSRP;
        mParent.mAutoResume = autoResume;
        mParent.mFileInfo = fileInfo;

        SLogger.dbg(TAG, mSlotId, "transferFile, TransferId: " + fileInfo.getTransferId()
                        + ", FileName: " + fileInfo.getFileName()
                        + ", AutoResume: " + mParent.mAutoResume
                        + ", MsrpConnectionStatus: " + mParent.mMsrpConnectionStatus
                        + ", MSRP SessionId: " + mParent.mMsrpSession.getSessionId(),
                LoggerTopic.MODULE);

        if (mParent.mMsrpConnectionStatus == MsrpConnectionStatus.CONNECTION_ESTABLISHED) {
            // The file's start offset goes to the session as an int, so sending begins at that
            // byte of the file rather than at zero. The file is registered as in progress only
            // after it has been handed to the session.
            mParent.mMsrpSession.sendFile(fileInfo.getFile(),
                    ContentType.fromString(fileInfo.getMimeType()),
                    false, fileInfo.getFileSize(),fileInfo.getTransferId(),
                    (int)fileInfo.getFileStart());
            mParent.mFileInProgressList.put(fileInfo.getTransferId(), fileInfo);
        } else {
            // Replayed later by triggerPendingFiles. Unlike transferFile's established branch,
            // queuing does not add the file to mFileInProgressList.
            mParent.mPendingFileQueue.add(fileInfo);
            SLogger.err(TAG, mSlotId, "added File to MsrpConnection pendingFileList: "
                    + fileInfo.getTransferId());
        }
    }

    /**
     * Large mode reads the whole file into one buffer and sends it as a single message. If the
     * file cannot be opened or read, nothing is sent, queued or tracked.
     */
    void sendFtLargeMode(FileInfo fileInfo, boolean autoResume) {
        SLogger.dbg(TAG, mSlotId,"sendFtLargeMode");
        mParent.mFtType = FtType.FT_MSRP_LARGE;
        mParent.mAutoResume = autoResume;
        SLogger.dbg(TAG, mSlotId,"sendFtLargeMode, TransferId: " + fileInfo.getTransferId()
                + ", MsrpConnectionStatus: " + mParent.mMsrpConnectionStatus, LoggerTopic.MODULE);

        if (mParent.mMsrpConnectionStatus == MsrpConnectionStatus.CONNECTION_ESTABLISHED) {
            SLogger.dbg(TAG, mSlotId,"sendFtLargeMode, sending file: " + fileInfo.getFileName(),
                    LoggerTopic.MODULE);
            FileInputStream fileReader = null;
            DataInputStream ftReader = null;

            try {
                fileReader = new FileInputStream(fileInfo.getFile());
                ftReader = new DataInputStream(fileReader);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            if (ftReader != null) {
                // The buffer is sized from the size recorded in FileInfo, so the whole file is
                // held in memory before a single sendLargeModeFile call.
                byte[] fileBuffer = new byte[fileInfo.getFileSize()];
                try {
                    int res = ftReader.read(fileBuffer, 0, fileInfo.getFileSize());
                    SLogger.dbg(TAG, mSlotId,"sendFtLargeMode, result of ft read is " + res);
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                } finally {
                    try {
                        ftReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Delivery and display notifications are always requested for large-mode files.
                // The geolocation flag is added only when the MIME type matches the geolocation
                // content type string, ignoring case.
                ChatBitMask mask = new ChatBitMask(mSlotId);
                mask.setChatBitMask(ChatBitMaskFlag.DELIVERY_NOTIFICATION_REQD);
                mask.setChatBitMask(ChatBitMaskFlag.DISPLAY_NOTIFICATION_REQD);

                if (fileInfo.getMimeType().equalsIgnoreCase(
                        ContentType.GEOLOC_MESSAGE.getContentTypeString())) {
                    mask.setChatBitMask(ChatBitMaskFlag.GEO_LOCATION_MSG);
                }

                mParent.mMsrpSession.sendLargeModeFile(ContentType.fromString(
                        fileInfo.getMimeType()), fileBuffer, false,fileInfo.getTransferId(),
                        mask);
                mParent.mFileInProgressList.put(fileInfo.getTransferId(), fileInfo);
            }
        } else {
            mParent.mPendingFileQueue.add(fileInfo);
            SLogger.err(TAG, mSlotId, "added File to MsrpConnection pendingFileList: "
                    + fileInfo.getTransferId(), LoggerTopic.MODULE);
        }
    }

    /**
     * Records the file as in progress again and asks the session to resend its chunk. It does not
     * check the connection status first.
     */
    void resendChunk(FileInfo fileInfo) {
        SLogger.dbg(TAG, mSlotId,"resendChunk");
        mParent.mFileInProgressList.put(fileInfo.getTransferId(), fileInfo);
        mParent.mMsrpSession.resendChunk(fileInfo.getFile());
    }


    /**
     * Sends an enriched-calling payload directly to the session. If the connection is not
     * established, the payload is only logged: it is neither queued nor tracked, and the caller
     * gets no indication that it was dropped.
     */
    void sendEnrichedCallingContent(byte[] payloadData,
                                   ContentType contentType,
                                   String messageId) {

        if (mParent.mMsrpConnectionStatus == MsrpConnectionStatus.CONNECTION_ESTABLISHED) {
            SLogger.dbg(TAG, mSlotId,"sendEnrichedCallingContent : connection established"
                    + messageId + ", payload : " + Arrays.toString(payloadData), LoggerTopic.MODULE);

            // The final argument passed to send is true only for FT_HTTP content and false for
            // every other content type.
            if(contentType.equals(ContentType.FT_HTTP) ){
                mParent.mMsrpSession.send(contentType, payloadData,false, messageId, true);
            } else {
                mParent.mMsrpSession.send(contentType, payloadData,false, messageId, false);
            }
        } else {
            SLogger.dbg(TAG, mSlotId,"sendEnrichedCallingContent : connection not established"
                    + messageId);
        }
    }


    /**
     * Chooses the session content type from the message: geolocation MIME types send the geo data
     * with the third send argument set to true, plain or rich text is sent as TEXT_MESSAGE, and
     * everything else is sent as FT_HTTP. Two different ContentType types appear here: the
     * imported session type is what goes on the wire, and the fully qualified chat type describes
     * the message.
     */
    void sendMsrpDataString(IRcsChatMessage msg) {
        SLogger.dbg(TAG, mSlotId, "sendMsrpDataString, MessageId: " + msg.getMessageId()
                + ", MsrpConnectionStatus: " + mParent.mMsrpConnectionStatus, LoggerTopic.MODULE);

        if (mParent.mMsrpConnectionStatus == MsrpConnectionStatus.CONNECTION_ESTABLISHED) {
            SLogger.dbg(TAG, mSlotId,"sendMsrpDataString, sending message: "
                    + msg.getMessageContent().getContent());

            String messageId = msg.getMessageId();
            if (msg.getMessageContent().getMimeType() == MimeType.GEOLOC_MESSAGE ||
                    msg.getMessageContent().getMimeType() == MimeType.GEOLOC_PUSH_MESSAGE) {
                SLogger.dbg(TAG, mSlotId, "sendMsrpDataString, GEOLOC_MESSAGE");
                mParent.mMsrpSession.send(ContentType.GEOLOC_PUSH_MESSAGE,
                        msg.getMessageContent().getGeoData().getBytes(),
                        true, messageId, msg.getChatBitMask());
            } else if (msg.getMessageContent().getContentType()
                    == com.bravelin.rcsservice.datamodels.types.chat.ContentType.TEXT_PLAIN ||
                    msg.getMessageContent().getContentType()
                    == com.bravelin.rcsservice.datamodels.types.chat.ContentType.RICH_TEXT) {
                SLogger.dbg(TAG, mSlotId, "sendMsrpDataString, TEXT_PLAIN or RICH_TEXT");
                mParent.mMsrpSession.send(ContentType.TEXT_MESSAGE,
                        msg.getMessageContent().getContent().getBytes(),
                        false, messageId, msg.getChatBitMask());
            } else {
                mParent.mMsrpSession.send(ContentType.FT_HTTP,
                        msg.getMessageContent().getContent().getBytes(),
                        false, messageId, msg.getChatBitMask());
            }

            // The message is tracked by its id only after it has been handed to the session, so
            // later events for that id can find it.
            mParent.mMessageInProgressList.put(messageId, msg);
        } else {
            SLogger.dbg(TAG, mSlotId,
                    "sendMsrpDataString, connection status: "
                            + "CONNECTION NOT ESTABLISHED");
            // Waits for triggerMsrpPendingMessage, which starts the revoke timer only when the
            // message is replayed.
            mParent.mPendingMessageQueue.add(msg);
            SLogger.err(TAG, mSlotId, "added chatMessage to MsrpConnection pendingChatList: "
                    + msg.getMessageId());
        }
    }

    /**
     * Maps chatbot content to CHATBOT_RESPONSE and shared data to SHARED_DATA, and sends any other
     * content as TEXT_MESSAGE. Unlike the other message sender, it neither checks the connection
     * status nor queues or tracks the message.
     */
    void sendChatbotData(IRcsChatMessage msg) {
        SLogger.dbg(TAG, mSlotId, "sendChatbotData: " + msg.getMessageId(), LoggerTopic.MODULE);
        if (msg.getMessageContent().getContentType()
                == com.bravelin.rcsservice.datamodels.types.chat.ContentType.CHATBOT) {
            mParent.mMsrpSession.send(ContentType.CHATBOT_RESPONSE,
                    msg.getMessageContent().getContent().getBytes(),
                    false, msg.getMessageId(), msg.getChatBitMask());
        } else if (msg.getMessageContent().getContentType()
                == com.bravelin.rcsservice.datamodels.types.chat.ContentType.SHARED_DATA) {
            mParent.mMsrpSession.send(ContentType.SHARED_DATA,
                    msg.getMessageContent().getContent().getBytes(),
                    false, msg.getMessageId(), msg.getChatBitMask());
        } else {
            mParent.mMsrpSession.send(ContentType.TEXT_MESSAGE,
                    msg.getMessageContent().getContent().getBytes(),
                    false, msg.getMessageId(), msg.getChatBitMask());
        }
    }

    /**
     * Returns true only when the report was handed to the session. A false result means the report
     * was neither sent nor queued, so any retry is up to the caller.
     */
    boolean sendMsrpImdnReport(ImdnReportMessage imdnReportMessage) {
        SLogger.dbg(TAG, mSlotId,
                "sendMsrpImdnReport: " + imdnReportMessage.getImdnMessageId(), LoggerTopic.MODULE);
        boolean result = false;
        if (mParent.mMsrpConnectionStatus == MsrpConnectionStatus.CONNECTION_ESTABLISHED) {
            mParent.mMsrpSession.sendImdnNotification(imdnReportMessage);
            result = true;
        } else {
            SLogger.err(TAG, mSlotId, "Msrp Connection not established. ");
        }
        return result;
    }

    void sendGroupDataManagement(GroupDataManagement request) {
        SLogger.dbg(TAG, mSlotId, "sendGroupManagementData", LoggerTopic.MODULE);

        if (mParent.mMsrpConnectionStatus != MsrpConnectionStatus.CONNECTION_ESTABLISHED) {
            SLogger.err(TAG, mSlotId, "Msrp Connection not established.");
            return;
        }

        // A fresh id is generated for every request. The request is stored under its own request
        // id before sending, so a reply can be matched to it through mGsdmRequests.
        String messageId = generateId(mSlotId);
        mParent.mGsdmRequests.put(request.getRequestId(), request);
        request.setMessageId(messageId);

        // Icon changes are sent as multipart/related content, and every other request type is sent
        // as GSDM content.
        if (request.getType() == GroupDataManagement.Type.ICON_CHANGE) {
            mParent.mMsrpSession.sendGroupDataManagement(ContentType.MULTIPART_RELATED, request);
        } else {
            mParent.mMsrpSession.sendGroupDataManagement(ContentType.GSDM, request);
        }
    }

    /**
     * Returns the low 64 bits of a random UUID in hex without zero padding, so the length varies
     * from 1 to 16 characters. Low bits 0x1f2a give "1f2a", and -1 gives "ffffffffffffffff"
     * because toHexString treats the value as unsigned. slotId is used only for logging.
     */
    String generateId(int slotId) {
        UUID uuid = UUID.randomUUID();
        long lsb = uuid.getLeastSignificantBits();
        String id = Long.toHexString(lsb);
        SLogger.dbg(TAG, slotId, "Generated ID: " + id);
        return id;
    }

}
