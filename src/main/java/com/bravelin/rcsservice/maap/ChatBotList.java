/*
 * Keeps one chatbot list per SIM slot, created on first request, holding chatbot info keyed by id
 * and the paging state of a directory search. That paging state is the start index, total items,
 * items returned and the query. Directory database updates, icon locations and bot types are
 * delegated to a BotSearchSyncData built with a reference to this list.
 */
package com.bravelin.rcsservice.maap;

import android.content.Context;
import android.util.SparseArray;

import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class ChatBotList {

    private static final String TAG = "[MAAP]";

    /**
     * Keyed by slot id; getInstance fills it lazily, and this class never removes entries, so a
     * slot keeps the same instance.
     */
    public static final SparseArray sMe = new SparseArray();
    /**
     * Static, so one contact list is shared by every slot's instance; containsContact matches
     * entries by equals.
     */
    static List mContactList = new LinkedList();
    protected int mSlotId;

    private final HashMap<String, ChatBotInfo> mList;
    private final BotSearchSyncData mBotSearchSyncData;

    private int mNum = 0;

    private int mCurrentItemsReturned;

    private int mTotalItems;

    private int mStartIndex;

    private String mQueryValue;

    ChatBotList(Context context, int slotId) {
        mSlotId = slotId;
        mList = new HashMap<>();
        mBotSearchSyncData = new BotSearchSyncData(context, mSlotId, this);
    }

    /**
     * Synchronized so concurrent calls for one slot create a single instance. Only the first
     * call's Context is kept for that slot; later Contexts are ignored.
     */
    public static synchronized ChatBotList getInstance(Context context, int slotId) {
        int index = sMe.indexOfKey(slotId);
        if (index < 0) {
            sMe.put(slotId, new ChatBotList(context, slotId));
        }
        return (ChatBotList) sMe.get(slotId);
    }

    ChatBotInfo getChatBotInfo(String uri) {
        return mList.get(uri);
    }

    /**
     * The first insert wins: adding an id that already has an entry logs an error and keeps the
     * old info.
     */
    void addChatBotInfo(String id, ChatBotInfo chatBotInfo) {
        SLogger.dbg(TAG, mSlotId, " addChatBotInfo, id: " + id, LoggerTopic.MODULE);
        if (mList.get(id) == null) {
            mList.put(id, chatBotInfo);
        } else {
            SLogger.err(TAG, mSlotId, "ChatBotInfo already exist.", LoggerTopic.MODULE);
        }
    }

    public void updateChatBotDirectoryDb() {
        SLogger.dbg(TAG, mSlotId, "updateChatBotDirectoryDb");
        mBotSearchSyncData.syncDirectorySearchResult();
    }

    public void updateIconLocation(ChatBotInfo botInfo) {
        SLogger.dbg(TAG, mSlotId, " updateIconLocation");
        mBotSearchSyncData.updateIconLocation(botInfo);
    }

    public void updateBotType(HashMap botList) {
        SLogger.dbg(TAG, mSlotId, "updateBotType");
        mBotSearchSyncData.updateBotType(botList);
    }

    public int getNum() {
        return mNum;
    }

    public void setNum(int num) {
        mNum = num;
    }

    int getTotalItems() {
        return mTotalItems;
    }

    void setTotalItems(int totalItems) {
        mTotalItems = totalItems;
    }

    public int getStartIndex() {
        return mStartIndex;
    }

    public void setStartIndex(int startIndex) {
        mStartIndex = startIndex;
    }

    int getCurrentItemsReturned() {
        return mCurrentItemsReturned;
    }

    void setCurrentItemsReturned(int current) {
        mCurrentItemsReturned = current;
    }

    /**
     * Returns the live map, not a copy, so changes made by callers affect this list directly.
     */
    HashMap<String, ChatBotInfo> getChatBotList() {
        return mList;
    }

    boolean containsContact(String contact) {
        return mContactList.contains(contact);
    }

    public String getQueryValue() {
        return mQueryValue;
    }

    public void setQueryValue(String queryValue) {
        this.mQueryValue = queryValue;
    }

}
