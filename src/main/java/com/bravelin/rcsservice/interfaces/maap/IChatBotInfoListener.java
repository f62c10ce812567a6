/*
 * Callbacks for fetching one chatbot's information: a retry request, an HTTP failure code, the
 * received data with its ETag and Cache-Control, and status changes.
 */
package com.bravelin.rcsservice.interfaces.maap;

import com.bravelin.rcsservice.maap.HttpReasonCode;
import com.bravelin.rcsservice.maap.HttpStatus;

public interface IChatBotInfoListener {
    void retryChatBotInfoRetrieval(String chatBotId);
    void onHttpFailed(String chatBotId, int statusCode);
    void onChatBotInfoReceived(String chatbotInfoString, String chatBotId, String etag, String cacheControl);
    void onStatusChanged(HttpStatus httpStatus, HttpReasonCode httpReasonCode);
}
