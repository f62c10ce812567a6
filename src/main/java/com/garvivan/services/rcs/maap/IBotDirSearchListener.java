package com.garvivan.services.rcs.maap;

import android.os.IInterface;

import java.util.List;

/**
 * Callbacks carry the same query, startIndex and searchTag parameters as
 * triggerChatbotDirectorySearch.
 */
public interface IBotDirSearchListener extends IInterface {
    void onBotListFetchFailure(String query, int startIndex, int searchTag);

    void onBotListFetchSuccess(String query, int startIndex, int searchTag, int associatedBotNum, List chatBotList);
}
