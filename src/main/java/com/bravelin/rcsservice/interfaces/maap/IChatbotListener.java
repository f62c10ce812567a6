package com.bravelin.rcsservice.interfaces.maap;

import java.util.List;

public interface IChatbotListener {
    /**
     * botIdList is a raw List, so its element type is not checked at compile time.
     */
    void onBotListSuccess(int startIndex, int itemsReturned, int totalItems, String searchString, List botIdList);
    void onBotListFetchFailure(int httpCode, String searchString, int startIndex);
    void onBotInfoFetchSuccess(String chatBotId);
    void onBotInfoFetchFailure(String chatBotId, int httpCode);
    void onBotConnectionLost(String chatBotId);
}
