/*
 * Saves one chatbot's retrieved info into the bot table for a single SIM slot, matching rows by
 * the bot's id. syncBotInfoRetrievalResult checks whether a row with that id exists, then either
 * updates it or inserts a new one; both paths use the full column set from prepareContentValues.
 * updateIconLocation changes only the icon column of an existing row. The slot id picks the table
 * instance and tags every log line.
 */
package com.bravelin.rcsservice.maap;

import android.content.ContentValues;
import android.content.Context;

import com.bravelin.rcsservice.database.BotTable;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.time.RcsDateTime;

public class BotSyncData {
    private static final String TAG = "[MAAP]";

    private final int mSlotId;
    private final ChatBotInfo mChatBotInfo;
    private final BotTable mBotTable;

    public BotSyncData(final Context context, final int slotId, final ChatBotInfo chatBotInfo) {
        SLogger.dbg(TAG, slotId, "BotSyncData constructor");
        this.mSlotId = slotId;
        this.mChatBotInfo = chatBotInfo;
        // The table handle is fetched once for this slot, so every later read and write on this
        // object goes to that slot's table.
        this.mBotTable = BotTable.getInstance(context, slotId);
    }

    public void syncBotInfoRetrievalResult() {
        SLogger.dbg(TAG, mSlotId, "syncBotInfoRetrievalResult");
        boolean isCheckIfValueExist;
        // The lookup is on the "id" column. The same id then serves as the primary key for the
        // update, so the two must match for the update to hit the row.
        isCheckIfValueExist = mBotTable.checkIfValueExist("id", mChatBotInfo.getId());
        if (isCheckIfValueExist) {
            mBotTable.updateMultiFieldsWithPK(mChatBotInfo.getId(), prepareContentValues());
        } else {
            mBotTable.insertBotTableSyncData(prepareContentValues());
        }
    }

    /**
     * Builds every column of the row. last_updated_time comes from a new RcsDateTime on each call,
     * so each sync stamps the time of that write rather than the time the bot info was fetched.
     */
    public ContentValues prepareContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", mChatBotInfo.getId());
        values.put("display_name", mChatBotInfo.getDisplayName());
        values.put("contact_id", mChatBotInfo.getContact());
        values.put("pcc_type", mChatBotInfo.getPCCType());
        values.put("web_resource", mChatBotInfo.getStringWebResources());
        values.put("media_list", mChatBotInfo.getStringMediaList());
        values.put("background_image_location", mChatBotInfo.getBotBackgroundImageUri());
        values.put("background_color", mChatBotInfo.getColor());
        values.put("icon_location", mChatBotInfo.getIconUri());
        values.put("comm_addr_list", mChatBotInfo.getStringCommAddrUri());
        values.put("comm_addr_tel", mChatBotInfo.getStringCommAddrTel());
        values.put("e_tag", mChatBotInfo.getEtag());
        values.put("cache_control", mChatBotInfo.getCacheControl());
        values.put("organization_description", mChatBotInfo.getOrganisationDescription());
        values.put("last_updated_time", new RcsDateTime().getTimeInMilliSeconds());
        values.put("verified", mChatBotInfo.getVerified());
        return values;
    }

    public void updateIconLocation() {
        SLogger.dbg(TAG, mSlotId, "updateIconLocation");
        // The existence check is repeated here because this path never inserts. A missing row is
        // only logged, and the new icon location is dropped.
        boolean isCheckIfValueExist = mBotTable.checkIfValueExist("id", mChatBotInfo.getId());
        if (isCheckIfValueExist) {
            mBotTable.updateSingleStringFieldWithPK(mChatBotInfo.getId(), "icon_location", mChatBotInfo.getIconUri());
        } else {
            SLogger.err(TAG, mSlotId, "[DB update]: serverId missing " + mChatBotInfo.getId() + ", unable to continue.");
        }
    }
}
