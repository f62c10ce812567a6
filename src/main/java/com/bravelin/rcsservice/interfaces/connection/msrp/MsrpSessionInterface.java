/*
 * Callbacks through which an MSRP connection reports session events: incoming chat, file,
 * enriched-call and chatbot payloads, transfer and delivery progress, IMDN and composing
 * notifications, errors and state changes. Most callbacks are keyed by a session id and a message
 * or transfer id, so the receiver can route them to the right session. The IMDN, composing,
 * chunk-not-received and group data management callbacks carry no session id.
 */
package com.bravelin.rcsservice.interfaces.connection.msrp;

import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.DispositionStatus;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.session.GroupDataManagement;

public interface MsrpSessionInterface {
    /**
     * Being an interface field, this log tag is implicitly public static final and visible to
     * every implementer.
     */
    public static final String TAG = "[CONN][MSRP]";

    public void onNewMessageReceived(String sessionId, String messageId, ContentType contentType,
            boolean isSuccessfulReportRequired);

    public void onError(String sessionId, String messageId, int errorCode);

    public void onTransferred(String sessionId, String messageId);

    void onImdnNotification(String messageId, DispositionStatus dispositionStatus,
        DispositionType dispositionType, String dateTime, String from);

    public void onFtError(String sessionId, String transferId, int errorCode);

    /**
     * The file bytes come with a ContentType but, unlike onReceivedFile, without a message id.
     */
    public void onFtReceived(String sessionId, byte[] data, ContentType contentType);

    public void onComposingNotification(String composingState, String from);

    public void onReceived(String sessionId, String messageId, byte[] data,
        String from, DispositionType dispositionType, String expired);

    public void onReceivedEnrichCallContent(String sessionId, String messageId, String from, byte[] data,
        DispositionType dispositionType, String expired);

    public void onReceivedFile(String sessionId, String messageId, byte[] data,
        DispositionType dispositionType);

    public void onReceivedFtHttpMT(String sessionId, String messageId, String from, byte[] data,
        DispositionType dispositionType);

    /**
     * Unlike onReceived, chatbot data also carries its content type as text and a boundary string.
     */
    public void onReceivedChatbotData(String sessionId, String messageId, byte[] data,
        String from, DispositionType disposition, String contentType, String boundary);

    public void onFileTransferChunkNotReceived();

    public void onSessionEstablishError(String sessionId, int errorCode);

    public void onStateChanged(String sessionId, int connectionState, int errorCode);

    /**
     * Progress report for one transfer: start and end are the range reported for the message.
     */
    public void onTransferUpdate(String sessionId, String messageId,int start, int end);

    public void onDelivered( String sessionId, String messageId, int code);

    /**
     * Delivery result for one message range. code is the status reported for the range start to
     * end.
     */
    public void onDeliverUpdate(String sessionId, String messageId, int start, int end,
        int code);

    public void onGroupDataManagementResponse(GroupDataManagement.Response response);
}
