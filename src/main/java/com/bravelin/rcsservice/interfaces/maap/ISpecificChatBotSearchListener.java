package com.bravelin.rcsservice.interfaces.maap;

import com.bravelin.rcsservice.maap.HttpReasonCode;
import com.bravelin.rcsservice.maap.HttpStatus;

/**
 * Callbacks for a single-bot lookup. They mirror the general search listener but carry one bot's
 * details.
 */
public interface ISpecificChatBotSearchListener {
    void specificChatbotSearchRetry();
    void onHttpFailed(int statusCode);
    void onSpecificChatBotListReceived(String name, String description, String logoUrl);
    void onStatusChanged(HttpStatus httpStatus, HttpReasonCode httpReasonCode);
}
