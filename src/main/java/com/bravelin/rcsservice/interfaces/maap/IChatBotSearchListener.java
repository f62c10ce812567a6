/*
 * Callbacks for a chatbot search: a retry request, an HTTP failure code, a result set tagged with
 * its pattern and page number, and status changes.
 */
package com.bravelin.rcsservice.interfaces.maap;

import com.bravelin.rcsservice.maap.HttpReasonCode;
import com.bravelin.rcsservice.maap.HttpStatus;

public interface IChatBotSearchListener {
    void retryChatBotSearch();
    void onHttpFailed(int statusCode);
    void onChatBotListReceived(String chatBotInfoSet, String searchPattern, int pageNumber);
    void onStatusChanged(HttpStatus httpStatus, HttpReasonCode httpReasonCode);
}
