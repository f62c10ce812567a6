/*
 * Writes chatbot directory search results into the slot's bot search table, keeping one row per
 * bot id. syncDirectorySearchResult walks the bots of the supplied ChatBotList and checks whether
 * each id already exists before choosing update or insert. Both paths build the row through
 * prepareContentValues, which mixes per-bot fields with the list's paging and query values.
 * updateIconLocation and updateBotType later change single columns of rows that already exist and
 * only log ids that are absent.
 */
package com.bravelin.rcsservice.maap;

import android.content.ContentValues;
import android.content.Context;

import com.bravelin.rcsservice.database.BotSearchTable;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

import java.util.HashMap;
import java.util.Map;

public class BotSearchSyncData{

    private static final String TAG = "[MAAP]";
    private final int mSlotId;
    private final ChatBotList mChatBotList;
    private final BotSearchTable mBotSearchTable;

    public BotSearchSyncData(Context context, int slotId, ChatBotList chatBotList) {
        SLogger.dbg(TAG, slotId,"ChatBotSyncData constructor");
        mSlotId = slotId;
        mChatBotList = chatBotList;
        mBotSearchTable = BotSearchTable.getInstance(context, mSlotId);
    }

    public void syncDirectorySearchResult() {
        SLogger.dbg(TAG, mSlotId,"syncDirectorySearchResult");

        for (ChatBotInfo chatBotInfo : mChatBotList.getChatBotList().values()) {
            // Existing rows are overwritten with the fresh values, including a new validity_time,
            // instead of being inserted a second time under the same id.
            if (mBotSearchTable.checkIfValueExist("id", chatBotInfo.getId())) {
                mBotSearchTable.updateMultiFieldsWithPK(chatBotInfo.getId(),prepareContentValues(chatBotInfo));
            } else {
                SLogger.dbg(TAG, mSlotId,"updateChatBotDirectoryDb, id: " + chatBotInfo.getId());
                mBotSearchTable.insertBotSearchSyncData(prepareContentValues(chatBotInfo));
            }
        }
    }

    public ContentValues prepareContentValues(ChatBotInfo chatBotInfo) {
        ContentValues values = new ContentValues();
        values.put("id", chatBotInfo.getId());
        values.put("name", chatBotInfo.getName());
        values.put("icon", chatBotInfo.getIcon());
        // The stamp is the time the row is prepared, not an expiry taken from the server, so rows
        // written in one sync differ only by how long each call took.
        values.put("validity_time", new RcsDateTime().getTimeInMilliSeconds());
        // Paging and query come from the list rather than the bot, so every row from one page
        // shares them, e.g. startIndex 0 and totalItems 25 for each bot.
        values.put("startIndex", mChatBotList.getStartIndex());
        values.put("totalItems", mChatBotList.getTotalItems());
        values.put("itemsReturned", mChatBotList.getCurrentItemsReturned());
        values.put("query", mChatBotList.getQueryValue());
        values.put("bot_type", chatBotInfo.getBotType());
        return  values;
    }

    //Update Bot icon Local File Path into bot search table
    public void updateIconLocation(ChatBotInfo chatBotInfo) {
        SLogger.dbg(TAG, mSlotId, "updateIconLocation");

        // No row is created here, so an icon for an id that was never synced is only logged as an
        // error.
        if (mBotSearchTable.checkIfValueExist("id", chatBotInfo.getId())) {
            mBotSearchTable.updateSingleStringFieldWithPK(chatBotInfo.getId(),
                    "icon_location", chatBotInfo.getIconUri());
        } else {
            SLogger.err(TAG, mSlotId,"[DB update]: serverId missing " + chatBotInfo.getId()
                    + ", unable to continue.", LoggerTopic.MODULE);
        }
    }

    //Update Bot Type information into Bot Search Table
    public void updateBotType(HashMap<String, String> botIdTypeMap) {
        SLogger.dbg(TAG, mSlotId,"updateBotType");
        // Ids with no row are skipped with a debug log, so this map cannot add bots to the table.
        for (Map.Entry<String, String> entry : botIdTypeMap.entrySet()) {
            String id = entry.getKey();
            String botType = entry.getValue();
            //Update botType for available bot in ChatBotSearch table
            if (mBotSearchTable.checkIfValueExist("id", id)) {
                mBotSearchTable.updateSingleStringFieldWithPK(id,"bot_type", botType);
            } else {
                SLogger.dbg(TAG, mSlotId,"botId missing: " + id, LoggerTopic.MODULE);
            }
        }
    }
}
