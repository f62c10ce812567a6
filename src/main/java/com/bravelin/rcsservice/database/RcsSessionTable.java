/*
 * Stores and reads RCS chat session records in a "session" table reached through a content
 * provider URI, with one row per conversation id and one table object per SIM slot. getInstance
 * caches that per-slot object in the shared sMe array. Writes go through syncSessionData, which
 * checks whether the conversation id already has a row and then inserts or updates it with values
 * built by prepareSingleContentValue; group-only columns are added when the session is an
 * IGroupSession. Reads either find the newest conversation for a participant list with a query
 * sorted by timestamp, or fetch one column from the row for a key and fall back to a default when
 * the lookup throws.
 */
package com.bravelin.rcsservice.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.database.ColumnArray;
import com.bravelin.rcsservice.datamodels.database.ImsDbTable;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.chat.SessionStatus;
import com.bravelin.rcsservice.datamodels.types.session.ChatMode;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatIcon;
import com.bravelin.rcsservice.datamodels.types.session.GroupChatType;
import com.bravelin.rcsservice.datamodels.types.session.IconSourceType;
import com.bravelin.rcsservice.datamodels.types.session.SessionType;
import com.bravelin.rcsservice.interfaces.database.IRcsSessionTable;
import com.bravelin.rcsservice.interfaces.session.IGroupSession;
import com.bravelin.rcsservice.interfaces.session.IRcsSession;
import com.bravelin.rcsservice.log.SLogger;

import java.util.List;

public class RcsSessionTable extends ImsDbTable implements IRcsSessionTable {

    /**
     * Package-visible so other database classes can name the table; it is also passed to the base
     * class and used to build the content URI below.
     */
    static final String TABLE_NAME = "session";
    /**
     * Built from the provider authority and the table name; getUri hands this same instance to the
     * base class.
     */
    private static final Uri SESSION_CONTENT_URI = makeTableUri("com.bravelin.rcsservice.database.contentprovider", TABLE_NAME);

    private static final String COLUMN_ID = "_id";
    private static final String CONVERSATION_ID = "conversation_id";
    private static final String CONTRIBUTION_ID = "contribution_id";
    private static final String PARTICIPANT_LIST = "participant_list";
    private static final String IN_REPLY_TO_CONTRIBUTION = "in_reply_to_contribution";
    private static final String P_ASSERTED_SERVICE = "p_asserted_service";
    private static final String DIRECTION = "direction";
    private static final String SELF_URI = "self_uri";
    private static final String FOCUS_URI = "focus_uri";
    private static final String TIMESTAMP = "timestamp";
    private static final String SESSION_STATUS = "session_status";
    private static final String SESSION_TYPE = "session_type";
    private static final String CHAT_MODE = "chat_mode";
    private static final String SEND_DISPLAYED_REPORT = "send_displayed_report";
    private static final String BITMASK = "bitmask";

    // Only for Group Chat
    private static final String GROUP_CHAT_TYPE = "group_chat_type";
    /**
     * The columns from GROUP_CHAT_TYPE through ICON_TIMESTAMP are filled only by
     * prepareSingleContentValue's IGroupSession branch, so one-to-one rows get no values for them
     * from this class.
     */
    private static final String SUBJECT = "subject";
    private static final String ICON = "icon";
    private static final String ICON_SOURCE_TYPE = "icon_source_type";
    private static final String ICON_PARTICIPANT = "icon_participant";
    private static final String ICON_TIMESTAMP = "icon_timestamp";

    // (Key, Object) = (Slot ID, DB Object)
    public static final SparseArray sMe = new SparseArray<>();

    /**
     * Passes the slot and table name to the base class; getInstance is the path that shares one
     * object per slot.
     */
    public RcsSessionTable(Context context, int slotId) {
        super(context, slotId, TABLE_NAME);
    }

    /**
     * Synchronized on the class so that two threads asking for a new slot cannot both create and
     * store a table object; indexOfKey below zero means the slot has none yet. For example, the
     * first call for slot 0 creates and stores one, and every later call for slot 0 returns that
     * same object.
     */
    public static synchronized IRcsSessionTable getInstance(Context context, int slotId) {
        if (sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new RcsSessionTable(context, slotId));
        }
        // The cast is needed because sMe is a raw SparseArray whose get returns Object.
        return (IRcsSessionTable) sMe.get(slotId);
    }

    @Override
    public ColumnArray getColumnNames() {
        ColumnArray ca = new ColumnArray();
        // The autoincrement _id is only the row id; conversation lookups key on conversation_id,
        // the column that getPublicKey names.
        ca.addColumn(COLUMN_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        ca.addColumn(CONVERSATION_ID, "TEXT");
        ca.addColumn(CONTRIBUTION_ID, "TEXT");
        ca.addColumn(PARTICIPANT_LIST, "TEXT");
        ca.addColumn(IN_REPLY_TO_CONTRIBUTION, "TEXT");
        ca.addColumn(P_ASSERTED_SERVICE, "TEXT");
        ca.addColumn(DIRECTION, "INTEGER");
        ca.addColumn(SELF_URI, "TEXT");
        ca.addColumn(FOCUS_URI, "TEXT");
        // Holds epoch milliseconds from getTimeInMilliSeconds; the two getLatest queries sort on
        // it descending.
        ca.addColumn(TIMESTAMP, "LONG");
        ca.addColumn(SESSION_STATUS, "INTEGER");
        ca.addColumn(SESSION_TYPE, "INTEGER");
        ca.addColumn(CHAT_MODE, "INTEGER");
        // Only for Group
        ca.addColumn(GROUP_CHAT_TYPE, "INTEGER");
        ca.addColumn(SUBJECT, "TEXT");
        ca.addColumn(ICON, "TEXT");
        ca.addColumn(ICON_SOURCE_TYPE, "INTEGER");
        ca.addColumn(ICON_PARTICIPANT, "TEXT");
        ca.addColumn(ICON_TIMESTAMP, "LONG");
        // Stored as 1 or 0 by prepareSingleContentValue and read back by isSendDisplayedReport.
        ca.addColumn(SEND_DISPLAYED_REPORT, "INTEGER");
        ca.addColumn(BITMASK, "INTEGER");

        return ca;
    }

    @Override
    public Uri getUri() {
        return SESSION_CONTENT_URI;
    }

    @Override
    public String getPublicKey() {
        return publicKey();
    }

    /**
     * Static so that code without a table instance can name the key column; the instance
     * getPublicKey delegates here.
     */
    public static String publicKey() {
        return CONVERSATION_ID;
    }

    @Override
    public void syncSessionDataForFt(IRcsSession session, String state) {
        SLogger.dbg("[DATB]", mSlotId, "syncSessionData");
        // Upsert by conversation id: the existence check and the following insert or update are
        // separate calls, not one atomic step.
        if (!checkIfValueExist(CONVERSATION_ID, session.getConversationId())) {
            insertNewSingleRow(session);
        } else {
            updateSingleRow(session);
        }
    }

    @Override
    public void syncSessionData(IRcsSession session) {
        SLogger.dbg("[DATB]", mSlotId, "syncSessionData");
        // Same upsert as syncSessionDataForFt: a conversation id with no row is inserted, and an
        // existing one has its other columns rewritten.
        if (!checkIfValueExist(CONVERSATION_ID, session.getConversationId())) {
            insertNewSingleRow(session);
        } else {
            updateSingleRow(session);
        }
    }

    @Override
    public void updateSingleRow(IRcsSession session) {
        SLogger.dbg("[DATB]", mSlotId, "updateSingleRow");
        String id = session.getConversationId();
        // The values leave conversation_id out; the row is chosen by the id passed to
        // updateMultiFieldsWithPK, so the key itself is never rewritten.
        ContentValues cv = prepareSingleContentValue(session);
        updateMultiFieldsWithPK(id, cv);
    }

    @Override
    public void insertNewSingleRow(IRcsSession session) {
        SLogger.dbg("[DATB]", mSlotId, "insertNewSingleRow");
        String id = session.getConversationId();
        ContentValues cv = prepareSingleContentValue(session);
        // Conversation id is added only on insert, since prepareSingleContentValue does not
        // include it.
        cv.put(CONVERSATION_ID, id);
        insertMultiFields(cv);
    }

    @Override
    public ContentValues prepareSingleContentValue(IRcsSession session) {
        SLogger.dbg("[DATB]", mSlotId, "prepareSingleContentValue");

        ContentValues cv = new ContentValues();
        cv.put(CONTRIBUTION_ID, session.getContributionId());
        // The participant list is stored as one encoded string, and the conversation lookups
        // compare it with "=", so callers must pass exactly the same encoding to find the row.
        cv.put(PARTICIPANT_LIST, session.getParticipantList().participantNumEncoder());
        cv.put(IN_REPLY_TO_CONTRIBUTION, session.getInReplyToContributionId());
        cv.put(P_ASSERTED_SERVICE, session.getPAssertedService());
        cv.put(DIRECTION, session.getDirection().getInt());
        cv.put(SELF_URI, session.getSelfUri());
        cv.put(FOCUS_URI, session.getFocusUri());
        cv.put(TIMESTAMP, session.getTimestamp().getTimeInMilliSeconds());
        cv.put(SESSION_STATUS, session.getSessionStatus().getInt());
        cv.put(SESSION_TYPE, session.getSessionType().getInt());
        cv.put(CHAT_MODE, session.getChatMode().getInt());
        // The boolean is stored as 1 or 0 because the column is INTEGER.
        cv.put(SEND_DISPLAYED_REPORT, session.isSendDisplayedReportEnabled() ? 1 : 0);
        cv.put(BITMASK, session.getBitMask().getIntTypeBitMask());

        // Group fields are written only for IGroupSession; for other sessions those keys are
        // absent from the values. getIcon must not return null here, because it is dereferenced
        // for every icon field.
        if (session instanceof IGroupSession) {
            IGroupSession groupSession = (IGroupSession) session;
            cv.put(SUBJECT, groupSession.getSubject());
            GroupChatIcon icon = groupSession.getIcon();
            cv.put(ICON, icon.getUriString());
            cv.put(ICON_SOURCE_TYPE, icon.getSourceType().getInt());
            cv.put(ICON_PARTICIPANT, icon.getParticipant());
            cv.put(ICON_TIMESTAMP, icon.getTimeInMilliSeconds());
            cv.put(GROUP_CHAT_TYPE, groupSession.getGroupChatType().getInt());
        }

        return cv;
    }

    @Override
    public String getLatestGroupConversation(String participantNumList, String chatSubject) {
        // Returns null without querying when the context check fails.
        if(!checkContext()) {
            return null;
        }
        String conversationId = null;
        // A non-null subject adds "subject = ?" with its own argument; a null subject uses "IS
        // NULL", because "= ?" bound to null never matches in SQL. For example, participants "A"
        // and no subject give "participant_list = ? AND subject IS NULL AND session_type IN (...)"
        // with args ["A"].
        String where = PARTICIPANT_LIST + " = ? AND " + SUBJECT;
        where += (chatSubject != null ? " = ? AND " : " IS NULL AND ");
        where += SESSION_TYPE + " IN (" + SessionType.GROUP.getInt() + "," +
                SessionType.LARGE_MODE_GROUP.getInt() + "," +
                SessionType.ONE_TO_MANY.getInt() + ")";
        // The argument count must match the placeholders above: two with a subject, one without.
        String[] args = chatSubject != null ? new String[]{participantNumList, chatSubject} : new String[]{participantNumList};
        // Descending order puts the newest matching conversation first, and only that first row is
        // read.
        String sortOrder = TIMESTAMP + " DESC";
        try (Cursor cursor = mContext.getContentResolver().query(mTableUri,
                new String[]{CONVERSATION_ID}, where, args, sortOrder)) {
            // A null cursor or an empty result is logged and leaves the result null.
            if (cursor != null && cursor.moveToFirst()) {
                conversationId = cursor.getString(0);
            } else {
                SLogger.dbg("[DATB]", mSlotId, "Group conversation for participants: " + participantNumList
                        + ", subject: " + chatSubject + " not found");
            }
        } catch (Exception e) {
            // Any query failure is printed and the method returns null, the same result as "not
            // found".
            e.printStackTrace();
        }
        return conversationId;
    }

    @Override
    public String getLatestSingleConversation(String participantNum) {
        if(!checkContext()) {
            return null;
        }
        String conversationId = null;
        // A null participant returns null before any query is built.
        if (participantNum == null) {
            return conversationId;
        }

        // Unlike the group query, this one matches only the one-to-one family of session types and
        // has no subject clause.
        String where = PARTICIPANT_LIST + " = ? AND "
                + SESSION_TYPE + " IN ("
                + SessionType.ONE_TO_ONE.getInt() + ","
                + SessionType.LARGE_ONE_TO_ONE.getInt() + ","
                + SessionType.CHATBOT.getInt() + ","
                + SessionType.DIRECTED.getInt() + ")";
        String[] args = new String[]{participantNum};
        String sortOrder = TIMESTAMP + " DESC";

        try (Cursor cursor = mContext.getContentResolver().query(mTableUri,
                new String[]{CONVERSATION_ID}, where, args, sortOrder)) {
            if (cursor != null && cursor.moveToFirst()) {
                conversationId = cursor.getString(0);
            } else {
                SLogger.dbg("[DATB]", mSlotId,
                        "Single conversation for participant: " + participantNum + " not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return conversationId;
    }

    @Override
    public String getMaapSessionConversationId(String participantNum) {
        if (participantNum == null) {
            return null;
        }
        // Matches on participant list alone with no session type filter, so a group row with the
        // same encoded list can also match; which of several matches comes back depends on
        // queryStringSingleFieldWithNonPK.
        return queryStringSingleFieldWithNonPK(PARTICIPANT_LIST, participantNum, CONVERSATION_ID);
    }

    @Override
    public List queryParticipantList() {
        return queryStringListAtALL(PARTICIPANT_LIST);
    }

    @Override
    public String getConversationId(String participantNum) {
        // Same lookup as getMaapSessionConversationId, but a null participant is passed on instead
        // of returning null early.
        return queryStringSingleFieldWithNonPK(PARTICIPANT_LIST, participantNum, CONVERSATION_ID);
    }

    @Override
    public void deleteByConversationId(String conversationId) {
        deleteSingleRowWithNonPK(CONVERSATION_ID, conversationId);
    }

    @Override
    public void deleteByConversationId(List deleteList){
        // Deletes every row whose conversation id appears in the list, using the same column as
        // the single-id overload.
        deleteRowsWithNonPk(CONVERSATION_ID, deleteList);
    }

    @Override
    public SessionType getSessionType(String key) {
        // Stays -1 when the row cannot be read, and that value is still handed to
        // SessionType.getEnumByInt.
        int sessionType = -1;
        // Each getter below follows one pattern: open a cursor for the key, read one column, and
        // let try-with-resources close it. Any exception, including a null cursor or a missing
        // column from getColumnIndexOrThrow, is printed and the preset default is returned.
        try (Cursor cursor = getCursorSingleRowByPrimaryKey(key)) {
            int columnIndex = cursor.getColumnIndexOrThrow(SESSION_TYPE);
            sessionType = cursor.getInt(columnIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return SessionType.getEnumByInt(sessionType);
    }

    @Override
    public String getParticipantList(String key) {
        String participantList = null;
        try (Cursor cursor = getCursorSingleRowByPrimaryKey(key)) {
            participantList = cursor.getString(cursor.getColumnIndexOrThrow(PARTICIPANT_LIST));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return participantList;
    }

    @Override
    public String getContributionId(String key) {
        String contributionId = null;
        try (Cursor cursor = getCursorSingleRowByPrimaryKey(key)) {
            contributionId = cursor.getString(cursor.getColumnIndexOrThrow(CONTRIBUTION_ID));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contributionId;
    }

    @Override
    public String getReplyToContributionId(String key) {
        String replyToContributionId = null;
        try (Cursor cursor = getCursorSingleRowByPrimaryKey(key)) {
            replyToContributionId = cursor.getString(cursor.getColumnIndexOrThrow(IN_REPLY_TO_CONTRIBUTION));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return replyToContributionId;
    }

    @Override
    public String getPAssertedService(String key) {
        String pAssertedService = null;
        try (Cursor cursor = getCursorSingleRowByPrimaryKey(key)) {
            pAssertedService = cursor.getString(cursor.getColumnIndexOrThrow(P_ASSERTED_SERVICE));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pAssertedService;
    }

    @Override
    public Direction getDirection(String key) {
        // IRRELEVANT is returned when the row or column cannot be read.
        Direction direction = Direction.IRRELEVANT;
        try (Cursor cursor = getCursorSingleRowByPrimaryKey(key)) {
            direction = Direction.getEnumByInt(cursor.getInt(cursor.getColumnIndexOrThrow(DIRECTION)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return direction;
    }

    @Override
    public String getSelfUri(String key) {
        String selfUri = null;
        try (Cursor cursor = getCursorSingleRowByPrimaryKey(key)) {
            int columnIndex = cursor.getColumnIndexOrThrow(SELF_URI);
            selfUri = cursor.getString(columnIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selfUri;
    }

    @Override
    public String getFocusUri(String key) {
        String focusUri = null;
        try (Cursor cursor = getCursorSingleRowByPrimaryKey(key)) {
            int columnIndex = cursor.getColumnIndexOrThrow(FOCUS_URI);
            focusUri = cursor.getString(columnIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return focusUri;
    }

    @Override
    public long getTimeStamp(String key) {
        // Zero is returned when the row cannot be read, which callers cannot tell apart from a
        // stored zero.
        long timeStamp = 0;
        try (Cursor cursor = getCursorSingleRowByPrimaryKey(key)) {
            int columnIndex = cursor.getColumnIndexOrThrow(TIMESTAMP);
            timeStamp = cursor.getLong(columnIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeStamp;
    }

    @Override
    public SessionStatus getSessionStatus(String key) {
        // A failed read reports the no-error status rather than an error, so callers cannot tell
        // it from a stored no-error value.
        SessionStatus chatStatus = SessionStatus.AIMS_RSC_EXT_NO_ERROR;
        try (Cursor cursor = getCursorSingleRowByPrimaryKey(key)) {
            int columnIndex = cursor.getColumnIndexOrThrow(SESSION_STATUS);
            int sessionStatus = cursor.getInt(columnIndex);
            chatStatus = SessionStatus.getEnumByInt(sessionStatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chatStatus;
    }

    @Override
    public ChatMode getChatMode(String key) {
        ChatMode chatMode = ChatMode.UNKNOWN;
        try (Cursor cursor = getCursorSingleRowByPrimaryKey(key)) {
            int columnIndex = cursor.getColumnIndexOrThrow(CHAT_MODE);
            int chatModeInt = cursor.getInt(columnIndex);
            chatMode = ChatMode.getEnumByInt(chatModeInt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chatMode;
    }

    @Override
    public GroupChatType getGroupChatType(String key) {
        GroupChatType type = GroupChatType.UNKNOWN;
        // A key with no row returns UNKNOWN before any cursor is opened.
        if (!checkIfValueExist(CONVERSATION_ID, key)) {
            return type;
        }
        try (Cursor cursor = getCursorSingleRowByPrimaryKey(key)) {
            int columnIndex = cursor.getColumnIndexOrThrow(GROUP_CHAT_TYPE);
            type = GroupChatType.getEnumByInt(cursor.getInt(columnIndex));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    @Override
    public String getSubject(String key) {
        String subject = null;
        try (Cursor cursor = getCursorSingleRowByPrimaryKey(key)) {
            int columnIndex = cursor.getColumnIndexOrThrow(SUBJECT);
            subject = cursor.getString(columnIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return subject;
    }

    @Override
    public int getBitMask(String key) {
        int bitmask = 0;
        try (Cursor cursor = getCursorSingleRowByPrimaryKey(key)) {
            int columnIndex = cursor.getColumnIndexOrThrow(BITMASK);
            bitmask = cursor.getInt(columnIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmask;
    }

    @Override
    public Uri getIcon(String key) {
        try (Cursor cursor = getCursorSingleRowByPrimaryKey(key)) {
            int columnIndex = cursor.getColumnIndexOrThrow(ICON);
            String uriString = cursor.getString(columnIndex);
            // An empty stored string gives null. A null stored string throws on isEmpty, which is
            // caught, so it also ends in null.
            if (!uriString.isEmpty()) {
                return Uri.parse(uriString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public IconSourceType getIconSourceType(String key) {
        IconSourceType sourceType = IconSourceType.NONE;
        try (Cursor cursor = getCursorSingleRowByPrimaryKey(key)) {
            int columnIndex = cursor.getColumnIndexOrThrow(ICON_SOURCE_TYPE);
            sourceType = IconSourceType.getEnumByInt(cursor.getInt(columnIndex));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sourceType;
    }

    @Override
    public String getIconParticipant(String key) {
        // Starts as the empty string, but getString can still return null when the stored value is
        // null.
        String participant = "";
        try (Cursor cursor = getCursorSingleRowByPrimaryKey(key)) {
            int columnIndex = cursor.getColumnIndexOrThrow(ICON_PARTICIPANT);
            participant = cursor.getString(columnIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return participant;
    }

    @Override
    public long getIconTimestamp(String key) {
        long timestamp = 0;
        try (Cursor cursor = getCursorSingleRowByPrimaryKey(key)) {
            int columnIndex = cursor.getColumnIndexOrThrow(ICON_TIMESTAMP);
            timestamp = cursor.getLong(columnIndex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    @Override
    public boolean isSendDisplayedReport(String key) {
        boolean bReturn = false;
        try (Cursor cursor = getCursorSingleRowByPrimaryKey(key)) {
            int columnIndex = cursor.getColumnIndexOrThrow(SEND_DISPLAYED_REPORT);
            int iValues = cursor.getInt(columnIndex);
            // Only a stored value of exactly 1 counts as true; 0, any other number, or a failed
            // read gives false.
            bReturn = (iValues == 1) ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bReturn;
    }
}
