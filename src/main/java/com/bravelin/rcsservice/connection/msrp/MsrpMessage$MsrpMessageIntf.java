package com.bravelin.rcsservice.connection.msrp;

import com.bravelin.rcsservice.datamodels.types.chat.DispositionType;
import com.bravelin.rcsservice.datamodels.types.chat.chatmessage.DispositionStatus;

import java.io.OutputStream;
import java.math.BigInteger;

/**
 * Callbacks from an MSRP message to its owner. onError receives -1 when the send thread hits an
 * IOException. Otherwise it receives the failing response status. onDelivered is called for a
 * report that reaches the known total size. onDeliverUpdate is called for partial reports.
 */
public interface MsrpMessage$MsrpMessageIntf {

    void onError(String messageId, int statusCode);

    void onDelivered(String messageId, int responseCode);

    void onDeliverUpdate(String messageId, int startRange, int endRange, int responseCode);

    void onTransferred(String messageId);

    void onNotification(String messageId, DispositionStatus dispositionStatus, DispositionType dispositionType,
            String dateTime, String from);

    void onReceived(String messageId, byte[] data, DispositionType dispositionType, String from,
            String contentTransferEncoding, boolean isFtHttp);

    void onReceivedLarge(String messageId, byte[] data, DispositionType dispositionType,
            String contentTransferEncoding, String from);

    void onReceivedFile(String messageId, byte[] data, DispositionType dispositionType);

    void onTransferUpdate(String messageId, int startRange, int endRange);

    void onStartChunkTimer(String messageId, int startRange, int endRange);

    OutputStream getOutputStream();

    void onComposingNotification(String state, String from);

    void onGroupDataManagementResponse(BigInteger messageId, int responseCode, String responseText);

    void onEnrichCallDataReceived(String messageId, byte[] data, DispositionType dispositionType, String from,
            String contentType);

    void onChatbotDataReceived(String messageId, byte[] data, DispositionType dispositionType, String from,
            boolean isFtHttp, String contentType, String extra);
}
