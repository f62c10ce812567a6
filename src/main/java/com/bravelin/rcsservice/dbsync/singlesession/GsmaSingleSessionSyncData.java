/*
 * Records the start of a single chat session in the chat message table of its slot as soon as the
 * object is constructed. The constructor calls syncNewSingleSessionData, which builds a row with
 * prepareContentValue. The row uses the session's id, contact, timestamp, direction, reason codes
 * and chat mode, and is passed to ChatMessageTable.updateTable under the session's conversation
 * id. No separate call is needed after construction: creating the object is what writes the row.
 */
package com.bravelin.rcsservice.dbsync.singlesession;

import android.content.ContentValues;
import android.content.Context;

import com.bravelin.rcsservice.database.ChatMessageTable;
import com.bravelin.rcsservice.datamodels.types.gsma.RcsService.ReadStatus;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog.Message.Content.Status;
import com.bravelin.rcsservice.datamodels.types.session.ContentType;
import com.bravelin.rcsservice.interfaces.dbsync.singlesession.IGsmaSingleSessionSyncData;
import com.bravelin.rcsservice.interfaces.session.ISingleSession;
import com.bravelin.rcsservice.log.SLogger;
import com.bravelin.rcsservice.datamodels.types.gsma.RcsService;
import com.bravelin.rcsservice.datamodels.types.gsma.chat.ChatLog;

/*
 * GsmaSingleSessionSyncData which includes the functions to update single session's data
 */
public class GsmaSingleSessionSyncData extends SingleSessionSyncData implements IGsmaSingleSessionSyncData {

    private final static String TAG = "[GSMA][CHAT]";

    public GsmaSingleSessionSyncData(Context context, int slotId, ISingleSession singleSession) {
        super(context, slotId, singleSession);
        SLogger.info(TAG, slotId, "Constructor");
        // Runs inside the constructor, so the session object passed in must already be fully
        // populated when this class is created.
        syncNewSingleSessionData();
    }

    private void syncNewSingleSessionData() {
        SLogger.dbg(TAG, mSlotId, "syncNewSingleSessionData");

        ChatMessageTable table = ChatMessageTable.getInstance(mContext, mSlotId);
        ContentValues values = prepareContentValue();
        table.updateTable(mSingleSession.getConversationId(), values);
    }

    /**
     * Builds a marker row rather than a real message. Content is the fixed text session_started,
     * all four delivery-related timestamp fields are 0, status is UNKNOWN and read status is
     * UNREAD. Only the identity, timing, direction, reason and protocol fields come from the
     * session.
     */
    private ContentValues prepareContentValue() {
        SLogger.dbg(TAG, mSlotId, "prepareContentValue");
        ContentValues values = new ContentValues();
        values.put("msg_id", mSingleSession.generateId(mSlotId));
        values.put("chat_id", mSingleSession.getConversationId());
        values.put("contact", mSingleSession.getSingleContact().toString());
        values.put("timestamp", mSingleSession.getTimestamp().getTimeInMilliSeconds());
        values.put("direction", mSingleSession.getDirection().getInt());
        values.put("content", "session_started");
        values.put("timestamp_sent", 0L);
        values.put("timestamp_delivered", 0L);
        values.put("timestamp_displayed", 0L);
        values.put("expired_delivery", 0L);
        values.put("mime_type", ContentType.TEXT_PLAIN.getContentTypeString());
        values.put("status", ChatLog.Message.Content.Status.UNKNOWN.getInt());
        values.put("reason_code", mSingleSession.getGsmaReasonCode().getInt());
        values.put("ext_reason_code", mSingleSession.getGsmaExtReasonCode().getInt());
        values.put("read_status", RcsService.ReadStatus.UNREAD.getInt());
        values.put("ext_protocol", mSingleSession.getChatMode().getExtProtocol().toString());
        return values;
    }
}
