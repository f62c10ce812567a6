package com.bravelin.rcsservice.interfaces.connection.msrp;

import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.DispositionStatus;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.session.GroupDataManagement;

/**
 * Callbacks from an MSRP connection to the session layer for incoming messages, file transfers,
 * delivery reports, state changes and errors.
 */
public interface MsrpSessionInterface {
    /**
     * Log tag prefix for MSRP connection logging.
     */
    public static final String TAG = "[CONN][MSRP]";

    public void onNewMessageReceived(String callId, String contentType, ContentType messageType,
            boolean isReportMsg);

    public void onError(String error, String messageId, int messageType);

    public void onTransferred(String filename, String messageId);

    void onImdnNotification(String messageId, DispositionStatus dispositionStatus,
        DispositionType dispositionType, String remoteUri, String callId);

    public void onFtError(String error, String id, int state);

    public void onFtReceived(String remoteUri, byte[] iconData, ContentType ctype);

    public void onComposingNotification(String sessionID, String remoteUri);

    public void onReceived(String sessionID, String remoteUri, byte[] body,
        String fileName, DispositionType chatType, String contentType);

    public void onReceivedEnrichCallContent(String sessionID, String remoteUri, String contentType, byte[] body,
        DispositionType chatType, String bodyType);

    public void onReceivedFile(String sessionID, String remoteUri, byte[] body,
        DispositionType chatType);

    public void onReceivedFtHttpMT(String sessionID, String remoteUri, String fileName, byte[] body,
        DispositionType chatType);

    public void onReceivedChatbotData(String sessionID, String remoteUri, byte[] chatbotData,
        String chatbotContentType, DispositionType disposition, String chatbotMessageId, String chatbotName);

    public void onFileTransferChunkNotReceived();

    public void onSessionEstablishError(String callId, int errorCode);

    public void onStateChanged(String id, int type, int state);

    /**
     * Progress report for one transfer: pctCompleted is a percentage, and transferred is the
     * amount moved so far.
     */
    public void onTransferUpdate(String id, String recipient,int pctCompleted, int transferred);

    public void onDelivered( String messageId, String recipient, int status);

    /**
     * Delivery result for one recipient. ftErrorId carries the file transfer error when the status
     * reports a failure.
     */
    public void onDeliverUpdate(String messageId, String recipient, int alertId, int status,
        int ftErrorId);

    public void onGroupDataManagementResponse(GroupDataManagement.Response args);
}
