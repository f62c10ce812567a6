package com.bravelin.rcsservice.interfaces.maap;

import java.util.List;

public interface IChatbotListener {
    /**
     * bots is a raw List, so its element type is not checked at compile time.
     */
    void onBotListSuccess(int start, int rangeStart, int rangeStop, String searchString, List bots);
    void onBotListFetchFailure(int httpCode, String searchString, int resultsPoint);
    void onBotInfoFetchSuccess(String chatBotId);
    void onBotInfoFetchFailure(String chatBotId, int httpCode);
    void onBotConnectionLost(String chatBotId);
}
