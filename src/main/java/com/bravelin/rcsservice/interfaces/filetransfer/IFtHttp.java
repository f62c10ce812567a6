/*
 * Declares one HTTP file transfer, which may be outgoing or incoming and single or group. The four
 * static factories each build a new FtHttp. Outgoing files go through transferFile or
 * transferFileInt. Incoming ones arrive through incomingFile and are downloaded with
 * downloadIntReq, either from an IFtHttpFileInfo or from raw additional data. The transfer then
 * takes state changes, IMDN delivery notifications, expiry fallback and register or deregister
 * events.
 */
package com.bravelin.rcsservice.interfaces.filetransfer;

import android.content.Context;
import android.net.Uri;

import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.DispositionStatus;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.ImdnReportMessage;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileState;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.Disposition;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.ReasonCode;
import com.bravelin.rcsservice.filetransfer.FileInfo;
import com.bravelin.rcsservice.filetransfer.FtHttp;
import com.bravelin.rcsservice.interfaces.chat.participant.IShannonContactId;
import com.bravelin.rcsservice.interfaces.session.IImdnReportNetworkListenerProvider;
import com.bravelin.rcsservice.time.RcsDateTime;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;

/**
 * Extending both interfaces lets the same object be passed to code expecting a file transfer or an
 * IMDN report listener provider.
 */
public interface IFtHttp extends IFileTransferInterface, IImdnReportNetworkListenerProvider {
    @Override
    String getTransferId();
    /**
     * Get the transfer/download info
     */
    FileState getFileState();
    int getObjectCount();
    void handleDeliveryExpiredTransferFallback(FileTransfer.ReasonCode reasonCode);
    void onImdnNotification(DispositionStatus dispositionStatus, DispositionType type,
            RcsDateTime timestamp, String imdnMessageId);

    boolean isGroupFt();
    void onRcsDeregister();
    void onRcsRegister();
    void setFtState(FileState fileSate, FileTransfer.ReasonCode reason);
    void removeFtListener();
    void resumeQueuedOperation();
    String getFileUploadServerUrl();
    String getFileUploadXmlBody();

    void transferFile(Uri fileUri, FileTransfer.Disposition disposition, boolean isMulti,
                      boolean retryAllowed, int messagingSlotIdForS2S,
                      IFileTransferFtListener listener);

    /**
     * A narrower send than transferFile. It takes an audio duration in place of the multi, retry
     * and messaging-slot arguments.
     */
    void transferFileInt(Uri filePathUri, FileTransfer.Disposition disposition, int audioDuration,
                              IFileTransferFtListener iFileTransferFtListener);
    public String getImdnId();

    void updateImdn(ImdnReportMessage message);
    String getConversationId();
    /**
     * Two download entries exist. One uses an already built IFtHttpFileInfo, the other raw
     * additional data bytes.
     */
    void downloadIntReq(IFtHttpFileInfo info, IFileDownLoadListener listener);
    void downloadIntReq(byte[] additionalData, IFileDownLoadListener listener);
    void incomingFile(String fileUrl, byte[] additionalData, boolean groupFt,
                             String msgId, String conversationId, DispositionType dispositionType);

    /**
     * Passes only context and slot. The other factories also supply a transfer id, a contact or
     * conversation, or stored file info. None of the factories caches what it returns.
     */
    public static IFtHttp init(Context context, int slotId) {
        return new FtHttp(context, slotId);
    }

    public static IFtHttp newSingleFt(Context context, int slotId, String transferId, IShannonContactId shannonContactId, String conversationId) {
        return new FtHttp(context, slotId, transferId, shannonContactId, conversationId);
    }

    /**
     * The group form omits the IShannonContactId that newSingleFt takes, passing only the transfer
     * and conversation ids.
     */
    public static IFtHttp newGroupFt(Context context, int slotId, String transferId, String conversationId) {
        return new FtHttp(context, slotId, transferId, conversationId);
    }

    /**
     * Rebuilds a transfer from stored FileInfo. outgoing tells the constructor which direction the
     * saved transfer had.
     */
    public static IFtHttp fromDb(Context context, int slotId, FileInfo fileInfo, boolean outgoing) {
        return new FtHttp(context, slotId,fileInfo,  outgoing);
    }
}
