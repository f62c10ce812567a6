/*
 * Binds chatbot blacklist syncing to one slot by fetching that slot's LocalBlacklistedChatbotTable
 * instance at construction, and builds a ContentValues object for a given ChatBotInfo.
 */
package com.bravelin.rcsservice.maap;

import android.content.ContentValues;
import android.content.Context;

import com.bravelin.rcsservice.database.LocalBlacklistedChatbotTable;

public class ChatbotBlackListSyncData {
    public ChatbotBlackListSyncData(Context context, int slotId, ChatBotList chatBotList) {
        LocalBlacklistedChatbotTable.getInstance(context, slotId);
    }

    public ContentValues prepareContentValues(ChatBotInfo chatbotInfo) {
        ContentValues values = new ContentValues();
        return values;
    }
}
