/*
 * Writes the results of a specific chatbot directory search into SpecificDirectorySearchTable for
 * one slot. The constructor takes a map from bot URI to bot type, plus one etag and one cache
 * value that every row shares. syncSpecificDirectorySearchResult then upserts one row per map
 * entry and matches existing rows on bot_id.
 */
package com.bravelin.rcsservice.maap;

import android.content.ContentValues;
import android.content.Context;

import com.bravelin.rcsservice.database.SpecificDirectorySearchTable;
import com.bravelin.rcsservice.log.SLogger;

import java.util.HashMap;
import java.util.Iterator;

public class SpecificBotSearchSyncData {
    private static final String TAG = "[MAAP][" + SpecificBotSearchSyncData.class.getSimpleName() + "]";
    private final int mSlotId;
    private final SpecificDirectorySearchTable mSpecificDirectorySearchTable;
    /**
     * This is a raw map, but the sync loop reads its entries as String URI keys and String type
     * values, so an entry of any other type fails with ClassCastException when it is read.
     */
    private final HashMap mSpecificChatBotList;
    private final String mEtag;
    private final String mCache;

    public SpecificBotSearchSyncData(Context context, int slotId, HashMap specificChatbotList, String etag, String cache) {
        SLogger.dbg(TAG, slotId, "Constructor");
        mSlotId = slotId;
        mSpecificChatBotList = specificChatbotList;
        mEtag = etag;
        mCache = cache;
        mSpecificDirectorySearchTable = SpecificDirectorySearchTable.getInstance(context, mSlotId);
    }

    public void syncSpecificDirectorySearchResult() {
        SLogger.dbg(TAG, mSlotId, "syncSpecificDirectorySearchResult");
        // An empty map makes no table calls at all.
        Iterator<HashMap.Entry<String, String>> entryIterator = mSpecificChatBotList.entrySet().iterator();
        while (entryIterator.hasNext()) {
            HashMap.Entry<String, String> entry = entryIterator.next();
            String uri = entry.getKey();
            String type = entry.getValue();
            ContentValues[] selectionValues = prepareSelectionValues(uri);
            ContentValues[] valuesArray = prepareContentValues(uri, type);
            // There is one upsert per entry. For example, the entry uriA to typeB gives the
            // selection {bot_id=uriA} and the values {bot_id=uriA, bot_type=typeB, etag=mEtag,
            // cache=mCache}.
            mSpecificDirectorySearchTable.upsertMultipleByKey(selectionValues, valuesArray, true);
        }
    }

    public ContentValues[] prepareContentValues(String uri, String type) {
        ContentValues[] valuesArray = new ContentValues[1];
        valuesArray[0] = new ContentValues();
        valuesArray[0].put("bot_id", uri);
        valuesArray[0].put("bot_type", type);
        valuesArray[0].put("etag", mEtag);
        valuesArray[0].put("cache", mCache);
        return valuesArray;
    }

    /**
     * The selection holds bot_id alone, so bot_id is the only column used to find the matching
     * row.
     */
    public ContentValues[] prepareSelectionValues(String uri) {
        ContentValues[] valuesArray = new ContentValues[1];
        valuesArray[0] = new ContentValues();
        valuesArray[0].put("bot_id", uri);
        return valuesArray;
    }

}
