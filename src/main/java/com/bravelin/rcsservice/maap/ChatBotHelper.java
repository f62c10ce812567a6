/*
 * Caches chatbot lists in a static map keyed by the search query plus the paging window (start
 * offset and count), so a page already fetched can be looked up again. A key is a Pair of the
 * query string and a nested Pair of start and num, so the same query with a different window is a
 * separate entry. Every method is static and shares this one map.
 */
package com.bravelin.rcsservice.maap;

import android.util.Pair;

import com.bravelin.rcsservice.log.SLogger;

import java.util.HashMap;

public class ChatBotHelper {
    private static final String TAG = "[MAAP]";
    /**
     * Keys compare by value because Pair equality compares both members and the ints are boxed;
     * ("bank", (0, 20)) built twice finds the same entry.
     */
    private static final HashMap mLists = new HashMap<Pair, ChatBotList>();

    /**
     * Returns null when this exact query, start and num were never added.
     */
    public static ChatBotList getChatBotList(String queryString, int start, int num) {
        Pair queryPair = new Pair(queryString, new Pair(start, num));
        ChatBotList result = (ChatBotList) mLists.get(queryPair);
        SLogger.dbg(TAG, Integer.valueOf(-1), "getChatBotList, query: " + queryString
                + ", start: " + start + ", num: " + num + ", List: " + result);

        return result;
    }

    public static void addChatBotList(String queryString, int start,
                                      int num, ChatBotList list) {
        SLogger.dbg(TAG, Integer.valueOf(-1), "addChatBotList, query: " + queryString
                + ", start: " + start + ", num: " + num + ", list: " + list);
        Pair queryPair = new Pair(queryString, new Pair(start, num));
        mLists.put(queryPair, list);
    }

    public static void updateChatbotList(String queryString, int start,
                                         int num, ChatBotList list) {

        SLogger.dbg(TAG, Integer.valueOf(-1), "updateChatbotList, query: " + queryString
                + ", start: " + start + ", num: " + num + ", list: " + list);

        // replace only changes an existing key, so updating a window never added leaves the map
        // unchanged, unlike addChatBotList.
        mLists.replace(new Pair(queryString, new Pair(start, num)), list);
    }
}
