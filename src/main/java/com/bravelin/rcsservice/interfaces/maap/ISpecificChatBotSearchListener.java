package com.bravelin.rcsservice.interfaces.maap;

import com.bravelin.rcsservice.maap.HttpReasonCode;
import com.bravelin.rcsservice.maap.HttpStatus;

/**
 * Callbacks for the specific chatbots list lookup. They mirror the general search listener but
 * carry the list with its ETag and Cache-Control.
 */
public interface ISpecificChatBotSearchListener {
    void specificChatbotSearchRetry();
    void onHttpFailed(int statusCode);
    void onSpecificChatBotListReceived(String data, String etag, String cacheControl);
    void onStatusChanged(HttpStatus httpStatus, HttpReasonCode httpReasonCode);
}
