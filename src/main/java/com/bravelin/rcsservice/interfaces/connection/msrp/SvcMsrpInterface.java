/*
 * Callbacks and queries on the service side of an MSRP session. It receives incoming text,
 * chatbot, enriched-call, HTTP and file messages, transfer completion, fallback, retry, resume,
 * timeout and error signals, and session termination. It answers queries for the current FileInfo
 * and the self URI. updateFileDetails and updateFileChunkDetails push the file identity and the
 * current chunk's byte range into the implementer.
 */
package com.bravelin.rcsservice.interfaces.connection.msrp;

import com.bravelin.rcsservice.chat.chatmessage.MessageDataBuilder;
import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.filetransfer.ImdnInfoBitMask;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.filetransfer.FileInfo;
import com.bravelin.rcsservice.interfaces.chat.chatmessage.IRcsChatMessage;
import com.bravelin.rcsservice.session.GroupDataManagement;

public interface SvcMsrpInterface {

    /**
     * Both the physical path and the URI of the file are passed, so an implementer can use either
     * form.
     */
    public void updateFileDetails(String fileName,
            ContentType contentType,
            String filePhysicalPath,
            String fileUri);

    /**
     * The start and end bound the current chunk, and endOfFile says whether this chunk completes
     * the file.
     */
    public void updateFileChunkDetails(int fileStartRange,
            int fileEndRange,
            boolean endOfFile);

    public void onComposingNotification(String composingState,
            String sender);

    public void onIncomingChatbotMessage(MessageDataBuilder dataBuilder, String type,
            String xmsgId);

    public void onIncomingMsrpTextMessage(MessageDataBuilder dataBuilder);

    public void onEnrichCallMessage(String messageId, String imdnMessageId, byte[] content,
            DispositionType dispositionType, String fileType);

    public void onHttpMessage(String messageId, String imdnMessageId, byte[] data,
            String from, DispositionType dispositionType);

    public void onIncomingFtToChatLarge(MessageDataBuilder dataBuilder);

    /**
     * There are two fallback signals: this one carries an IRcsChatMessage, while
     * onFallbackSipInvite takes no argument.
     */
    public void onFallbackSipMessage(IRcsChatMessage incomingMsg);

    public void onMsrpMessageTransferComplete(IRcsChatMessage msrpMessageObject);

    public void onGroupDataManagementResponse(GroupDataManagement message, GroupDataManagement.Response code);

    public void onMsrpPacketTransferred(String messageId);

    public void onMsrpFtTransferComplete(FileInfo fileInfo);

    public void onFallbackSipInvite();

    public void onErrorDisplay(String error);

    public void onErrorCode(int errorCode);

    public void onAutoRetry();

    public void onChunkReceivedTimeout();

    public void onAutoResume();

    public  void onNotifyMsrpSessionConnection();

    public void onSessionTermination();

    public FileInfo getFileInfo();

    public String getSelfUri();

    void onIncomingFile(ImdnInfoBitMask imdn, String originatingAddress);
}
