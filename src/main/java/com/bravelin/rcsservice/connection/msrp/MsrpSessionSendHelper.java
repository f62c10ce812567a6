/*
 * Builds outbound MSRP messages for an owning MsrpSession and hands them off for sending: plain
 * payloads, IMDN reports, group-management XML, is-composing notices, dummy bind messages and
 * files sent in chunks. Each message is put into the parent's mOutgoingMessages map under its own
 * message id before it is sent. All chunked-transfer state lives on the parent: the mData stream,
 * bytes consumed in mSize, mTotalSize, the mMore flag, mLastChunkSize and mFileMessageId. sendFile
 * or sendLargeModeFile must run first to open the stream and store mFileMessageId. sendFileChunks
 * then sends one further chunk per call until mSize reaches mTotalSize, and resendChunk rewinds by
 * one chunk and sends it again.
 */
package com.bravelin.rcsservice.connection.msrp;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.types.chat.ChatBitMask;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportMessage;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.interfaces.session.IGroupDataManagement;
import com.bravelin.rcsservice.log.SLogger;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class MsrpSessionSendHelper {
    private final static String TAG = "[CONN][MSRP]";

    /**
     * Context and slot are used for logging and for every MsrpUtil.getBufferSize lookup, so the
     * chunk size can differ per slot.
     */
    Context mContext;
    int mSlotId;
    /**
     * The owning session; this helper keeps no transfer state of its own and reads and writes the
     * parent's fields directly.
     */
    private final MsrpSession mParent;

    public MsrpSessionSendHelper(Context context, int slotId, MsrpSession session) {
        mContext = context;
        mSlotId = slotId;
        mParent = session;
    }

    /**
     * Sends the whole payload as one message with the more-flag false, always as CPIM and
     * carrying the given IMDN mask.
     */
    void send(ContentType type, byte[] data, boolean deliveryReportRequired,
            String messageId, ChatBitMask imdn) {
        SLogger.dbg(TAG, mSlotId, "send, deliveryReportRequired: " + deliveryReportRequired
                + ", messageId: " + messageId + ", Data size: " + data.length);

        MsrpMessage message = newSendMessage(mContext, mSlotId, mParent.mToPath, mParent.mFromPath, type, data.length,
                deliveryReportRequired, mParent.mListener, true, messageId, imdn);
        // Registering before send means the message can already be found by its id when a response
        // for it comes back.
        mParent.mOutgoingMessages.put(message.getMessageId(), message);
        SLogger.dbg(TAG, mSlotId, "send, Data at  " + Arrays.toString(data));
        message.send(data, false, false);
    }

    /**
     * Same as the IMDN variant, but the caller chooses whether the message is CPIM and no IMDN mask
     * is attached.
     */
    void send(ContentType type, byte[] data, boolean deliveryReportRequired,
            String messageId, boolean isCpim) {
        SLogger.dbg(TAG, mSlotId, "send, deliveryReportRequired : " + deliveryReportRequired
                + ", messageId: " + messageId + ", Data size: " + data.length);
        MsrpMessage message = newSendMessage(mContext, mSlotId, mParent.mToPath, mParent.mFromPath, type, data.length,
                deliveryReportRequired, mParent.mListener, isCpim, messageId, null);
        mParent.mOutgoingMessages.put(message.getMessageId(), message);
        SLogger.dbg(TAG, mSlotId, "send, Data at  " + Arrays.toString(data));
        message.send(data, false, false);
    }

    /**
     * Package-private and non-final, so a subclass can replace how messages are constructed
     * without changing the send paths.
     */
    MsrpMessage newSendMessage(Context context, int slotId, String toPath, String fromPath, ContentType type, int dataSize,
            boolean deliveryReportRequired, MsrpMessageIntfImpl messageIntf,  boolean isCpim,
            String messageId, ChatBitMask imdn) {

        return new MsrpMessage(context, slotId, toPath, fromPath, type, dataSize,
                deliveryReportRequired, messageIntf, isCpim, messageId, imdn);
    }

    /**
     * Sends an in-memory file. If the data is smaller than one buffer it goes out as a single
     * message. Otherwise the first buffer-sized chunk is sent now and the rest is left in mData
     * for sendFileChunks.
     */
    void sendLargeModeFile(ContentType type, byte[] data, boolean deliveryReportRequired,
            String messageId, ChatBitMask imdn) {
        SLogger.dbg(TAG, mSlotId, "sendLargeModeFile, deliveryReport: "
                + deliveryReportRequired + ", messageId: " + messageId);
        // mTotalSize is set here so that later sendFileChunks calls know where to stop.
        mParent.mTotalSize = data.length;
        // A payload of at most one buffer goes out as a single message, not on the chunked path.
        if (mParent.mTotalSize <= MsrpUtil.getBufferSize(mContext, mSlotId)) {
            MsrpMessage message = newLargeModeFileMsrpMessage(mContext, mSlotId, mParent.mToPath, mParent.mFromPath, type,
                    mParent.mTotalSize,
                    deliveryReportRequired, mParent.mListener, messageId, imdn);
            mParent.mOutgoingMessages.put(message.getMessageId(), message);
            message.send(data, false, false);
        } else {
            InputStream inStream = new ByteArrayInputStream(data);
            // The stream is kept on the parent so sendFileChunks can continue reading from where
            // this read stops.
            mParent.mData = new DataInputStream(inStream);
            byte[] nextData = null;
            try {
                int bufferSize = MsrpUtil.getBufferSize(mContext, mSlotId);
                nextData = new byte[bufferSize];
                int result = mParent.mData.read(nextData, mParent.mSize, MsrpUtil.getBufferSize(mContext, mSlotId));
                mParent.mSize += MsrpUtil.getBufferSize(this.mContext, mSlotId);
                // mMore set before sendFirstChunk makes the first chunk go out flagged as not the
                // last one.
                mParent.mMore = true;
                SLogger.dbg(TAG, mSlotId, "sendLargeModeFile, first chunk data length: " + bufferSize
                        +", value of result is: " + result);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The returned id becomes mFileMessageId. sendFileChunks does nothing while it is
            // null, and sendNextChunk uses it to find this same message.
            mParent.mFileMessageId = sendFirstChunk(type, nextData,
                    mParent.mTotalSize, deliveryReportRequired, messageId, true, imdn, 0);
        }
    }

    MsrpMessage newLargeModeFileMsrpMessage(Context context, int slotId, String toPath, String fromPath, ContentType type,
            int totalSize, boolean deliveryReportRequired,
            MsrpMessageIntfImpl listener, String messageId, ChatBitMask imdn) {
        return new MsrpMessage(context, slotId, toPath, fromPath, type, totalSize,
                deliveryReportRequired, listener, true, messageId, imdn);
    }

    /**
     * Rewinds mSize by the last chunk, reopens the file, skips to that offset and sends the chunk
     * again. Example: after chunks of 4096 and 4096, mSize 8192 becomes 4096, and bytes 4096 to
     * 8191 are re-read and re-sent.
     */
    void resendChunk(File file) {
        mParent.mSize -= mParent.mLastChunkSize;
        SLogger.dbg(TAG, mSlotId, "resendChunk, resending chunk size: " + mParent.mLastChunkSize);
        closeData();
        try {
            InputStream inStream = new FileInputStream(file);
            mParent.mData = new DataInputStream(inStream);
            try {
                mParent.mData.skipBytes(mParent.mSize);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // sendFileChunks adds the chunk length back to mSize, so progress returns to where it was
        // before the rewind.
        sendFileChunks(true);
    }

    /**
     * Sends the next chunk of the open transfer and moves mSize and mLastChunkSize forward. The
     * isResend flag is passed through to MsrpMessage.send unchanged.
     */
    void sendFileChunks(boolean isResend) {
        SLogger.dbg(TAG, mSlotId, "sendFileChunks, totalSize: " + mParent.mTotalSize + ", current size: " + mParent.mSize);
        // Returns without doing anything when no first chunk was sent or all bytes are already
        // consumed, so extra calls after the end are harmless.
        if (mParent.mFileMessageId == null || mParent.mSize >= mParent.mTotalSize) {
            return;
        }
        SLogger.dbg(TAG, mSlotId, "sendFileChunks, size < total size");

        byte[] nextData = null;
        try {
            if (mParent.mData != null) {
                int result = -1;
                // Reads a full buffer only if one more buffer still leaves bytes after it.
                // Otherwise it reads exactly the remainder. Example: total 10000, buffer 4096,
                // mSize 8192 gives a final read of 1808 bytes.
                if (mParent.mSize +
                        MsrpUtil.getBufferSize(this.mContext, mSlotId) < mParent.mTotalSize) {
                    nextData = new byte[MsrpUtil.getBufferSize(this.mContext, mSlotId)];
                    result = mParent.mData.read(nextData, 0, MsrpUtil.getBufferSize(this.mContext, mSlotId));
                } else {
                    nextData = new byte[mParent.mTotalSize - mParent.mSize];
                    result = mParent.mData.read(nextData, 0, mParent.mTotalSize - mParent.mSize);
                }
                SLogger.dbg(TAG, mSlotId, "sendFileChunks, value of result is " + result);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (nextData != null) {
            // Clearing mMore before sendNextChunk marks this chunk as the last. With mSize 4096,
            // buffer 4096 and total 8192, the read is 4096 and 4096 + 4096 reaches the total, so
            // mMore becomes false.
            if (mParent.mSize + nextData.length >= mParent.mTotalSize) {
                mParent.mMore = false;
                closeData();
            }
            sendNextChunk(mParent.mFileMessageId, nextData, isResend);
            // mSize is updated only after the send, so the chunk goes out before the offset moves.
            mParent.mSize += nextData.length;
            mParent.mLastChunkSize = nextData.length;
        } else {
            SLogger.dbg(TAG, mSlotId, "sendFileChunks, next chunk data is null");
        }
    }

    /**
     * Starts a file transfer from byte offset start, which allows a transfer to resume. It opens
     * the file, skips start bytes, sends the first chunk and stores mFileMessageId for later
     * sendFileChunks calls.
     */
    void sendFile(File file, ContentType type, boolean deliveryReportRequired,
            int totalSize, String messageId, int start) {
        SLogger.dbg(TAG, mSlotId, "sendFile, Sending file with msrp"
                + "  deliveryReport: " + deliveryReportRequired + ", totalSize: " + totalSize + ", start: " + start);
        mParent.mOutgoing = true;
        mParent.mTotalSize = totalSize;
        // mSize is counted from the start of the file, not from the resume point, so every later
        // comparison with mTotalSize uses absolute offsets.
        mParent.mSize = start;
        closeData();
        try {
            InputStream inStream = new FileInputStream(file);
            mParent.mData = new DataInputStream(inStream);
            try {
                mParent.mData.skipBytes(start);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        byte[] nextData = null;

        try {
            if (mParent.mData != null) {
                int result = -1;
                // Greater or equal: if start plus one buffer reaches the total, this branch
                // sends the remainder as the last chunk.
                if (mParent.mSize +
                        MsrpUtil.getBufferSize(this.mContext, mSlotId) >= mParent.mTotalSize) {
                    SLogger.dbg(TAG, mSlotId, "sendFile, total size < buffer size, last chunk");
                    nextData = new byte[mParent.mTotalSize - mParent.mSize];
                    result = mParent.mData.read(nextData, 0,
                            mParent.mTotalSize - mParent.mSize);
                    // This sets mSize to mTotalSize, so a later sendFileChunks call returns at
                    // once and sends nothing more.
                    mParent.mSize = mParent.mTotalSize;
                    mParent.mMore = false;
                    closeData();
                } else { // buffer size < total size
                    SLogger.dbg(TAG, mSlotId, "sendFile, total size > buffer size");
                    nextData = new byte[MsrpUtil.getBufferSize(this.mContext, mSlotId)];
                    result = mParent.mData.read(nextData, 0,
                            MsrpUtil.getBufferSize(this.mContext, mSlotId));
                    mParent.mSize += MsrpUtil.getBufferSize(this.mContext, mSlotId);
                    mParent.mMore = true;
                }
                // The count that read returns is kept as the chunk size that resendChunk will
                // rewind by.
                mParent.mLastChunkSize = result;
                SLogger.dbg(TAG, mSlotId, "sendFile, first chunk data length: " + nextData.length
                        +", result of sending: " + result);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The false here goes to the constructor argument that newSendMessage uses for
        // isCpim, and no IMDN mask is attached to file chunks. start is passed so the
        // message's byte count begins at the resume offset.
        mParent.mFileMessageId = sendFirstChunk(type, nextData, totalSize,
                deliveryReportRequired, messageId, false, null, start);
    }

    /**
     * IMDN reports are built from the report object and sent with the no-argument send, not with a
     * byte payload.
     */
    void sendImdnNotification(ImdnReportMessage report) {
        SLogger.dbg(TAG, mSlotId, "sendImdnNotification, sending notification for " + report.getMessageId());
        MsrpMessage message = newImdnNotification(mContext, mSlotId, mParent.mToPath, mParent.mFromPath, mParent.mListener, true,
                report);
        mParent.mOutgoingMessages.put(message.getMessageId(), message);
        message.send();
    }

    MsrpMessage newImdnNotification(Context context, int slotId, String toPath, String fromPath, MsrpMessageIntfImpl messageIntf,
                                 boolean isCpim, ImdnReportMessage report) {
        return new MsrpMessage(context, slotId, toPath, fromPath, messageIntf, isCpim, report);
    }

    /**
     * The group-management XML is sent as one message. Its byte length, taken with getBytes, is
     * the declared size, delivery reports are off, and the icon content id and data travel with
     * it.
     */
    void sendGroupDataManagement(ContentType type,
            IGroupDataManagement groupManagement) {
        SLogger.dbg(TAG, mSlotId, "send sendGroupDataManagement");
        MsrpMessage message = newGroupDataManagementMessage(mContext, mSlotId, mParent.mToPath,
                mParent.mFromPath, type, groupManagement
                        .getXmlMessage().getBytes().length, false, mParent.mListener,
                true,
                groupManagement.getMessageId(),
                groupManagement.getIconContentId(),
                groupManagement.getIconData());
        mParent.mOutgoingMessages.put(message.getMessageId(),
                message);
        message.send(groupManagement.getXmlMessage().getBytes(),
                false, false);
    }

    MsrpMessage newGroupDataManagementMessage(Context context, int slotId, String toPath, String fromPath, ContentType type, int size,
            boolean deliveryreport, MsrpMessageIntfImpl listener, boolean isCpim,
            String messageId,String iconContentId,byte[] iconData) {
        return new MsrpMessage(context, slotId, toPath, fromPath,
                type,size,deliveryreport,listener,isCpim,messageId,null,iconContentId,iconData);
    }

    /**
     * Returns the new message's id so the caller can match later responses to this is-composing
     * notice.
     */
    String sendComposingNotification(long refresh, ContentType contentType, String state) {
        SLogger.dbg(TAG, mSlotId, "sendComposingNotification, send isComposing Notification");
        MsrpMessage message = newComposingNotificationMessage(mContext, mSlotId, mParent.mToPath, mParent.mFromPath, contentType
                , mParent.mListener, refresh, state);
        mParent.mOutgoingMessages.put(message.getMessageId(), message);
        message.sendIsComposing();
        return message.getMessageId();
    }

    MsrpMessage newComposingNotificationMessage(Context context, int slotId,
            String toPath, String fromPath, ContentType contentType, MsrpMessageIntfImpl listener,
            long refresh, String state) {
        // contentType is passed to the constructor twice, once in each of two separate argument
        // positions.
        return new MsrpMessage(context, slotId, toPath, fromPath, contentType,
                listener, refresh, contentType, state);
    }

    /**
     * Creates the chunked message, registers it and sends the first chunk with the parent's
     * current mMore. Progress starts at start so a resumed transfer reports absolute bytes.
     */
    String sendFirstChunk(ContentType type, byte[] data, int totalSize,
            boolean deliveryReport, String messageId, boolean isCpim,
            ChatBitMask imdn, int start) {
        SLogger.dbg(TAG, mSlotId, "sendFirstChunk, totalSize: " + totalSize + ", deliveryReport: "
                + deliveryReport + ", messageId: " + messageId + ", Start: " + start);
        MsrpMessage message = new MsrpMessage(mContext, mSlotId, mParent.mToPath, mParent.mFromPath, type, totalSize,
                deliveryReport, mParent.mListener,
                isCpim, messageId, imdn);
        mParent.mOutgoingMessages.put(message.getMessageId(), message);
        message.setCurrentBytes(start);
        // If the session is already aborting, the message is marked cancelled and mMore is
        // cleared, so this first chunk also closes the message.
        message.setIsCancelled(mParent.mAbort);
        if (mParent.mAbort) {
            mParent.mMore = false;
        }
        message.send(data, mParent.mMore, false);
        return message.getMessageId();
    }

    /**
     * Continues an existing chunked message. An unknown id is silently ignored, so no chunk is
     * sent and no error is raised.
     */
    void sendNextChunk(String messageId, byte[] data, boolean isResend) {
        SLogger.dbg(TAG, mSlotId, "sendNextChunk, messageId: " + messageId);
        MsrpMessage msrpMessage = mParent.mOutgoingMessages.get(messageId);
        if (msrpMessage != null) {
            msrpMessage.setIsCancelled(mParent.mAbort);
            if (mParent.mAbort) {
                // Clearing mMore on abort makes this the closing chunk, even when bytes are still
                // left in the stream.
                mParent.mMore = false;
            }
            msrpMessage.send(data, mParent.mMore, isResend);
        }
    }

    /**
     * Sends an empty bind message and records its id in mBindMessage, so the session can recognise
     * the response to it.
     */
    void sendDummy() {
        SLogger.dbg(TAG, mSlotId, "sendDummy");
        MsrpMessage message = new MsrpMessage(mContext, mSlotId, mParent.mToPath, mParent.mFromPath, mParent.mListener);
        mParent.mBindMessage = message.getMessageId();
        mParent.mOutgoingMessages.put(mParent.mBindMessage, message);
        message.sendDummy();
    }

    private void closeData() {
        if (mParent.mData != null) {
            try {
                mParent.mData.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mParent.mData = null;
        }
    }
}
