/*
 * Defines the per-SIM-slot file-transfer table, with one row per transfer that is identified by
 * its ft_id. updateTable is the upsert entry point: it checks whether the ft_id already exists and
 * then routes to either the insert helper or the update helper. Inserts stamp the id into the
 * caller's ContentValues, while updates key on the id through the inherited multi-field helper.
 * The two query methods read back unread incoming transfers for a chat. One returns only the ids;
 * the other adds each row's timestamp and also requires the transferred state.
 */
package com.bravelin.rcsservice.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.util.Pair;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.database.ColumnArray;
import com.bravelin.rcsservice.datamodels.database.ImsDbTable;
import com.bravelin.rcsservice.datamodels.types.chat.Direction;
import com.bravelin.rcsservice.datamodels.types.filetransfer.FileReadStatus;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer.State;
import com.bravelin.rcsservice.log.SLogger;

import java.util.ArrayList;
import java.util.List;
import com.bravelin.rcsservice.datamodels.types.gsma.filetransfer.FileTransfer;

public class FileTransferTable extends ImsDbTable {
    public static final String BASE_COLUMN_ID = "_id";
    public static final String CHAT_ID = "chat_id";
    public static final String CONTACT = "contact";
    public static final String DIRECTION = "direction";
    public static final String DISPOSITION = "disposition";
    public static final String EXPIRED_DELIVERY = "expired_delivery";
    public static final String EXT_PROTOCOL = "ext_protocol";
    public static final String EXT_REASON_CODE = "ext_reason_code";
    public static final String FILE = "file";
    public static final String FILEICON = "fileicon";
    public static final String FILEICON_EXPIRATION = "fileicon_expiration";
    public static final String FILEICON_MIME_TYPE = "fileicon_mime_type";
    public static final String FILENAME = "filename";
    public static final String FILESIZE = "filesize";
    public static final String FILE_EXPIRATION = "file_expiration";
    public static final String FT_ID = "ft_id";
    public static final int HISTORYLOG_MEMBER_ID = 2;
    public static final Uri FILETRANSFER_CONTENT_URI = ImsDbTable.makeTableUri("com.garvivan.services.rcs.provider.filetransfer", "filetransfer");
    /**
     * Caches one table instance per slot id, filled lazily by getInstance and never cleared here.
     */
    public static final SparseArray<FileTransferTable> sMe = new SparseArray<>();
    public static final String MIME_TYPE = "mime_type";
    public static final String READ_STATUS = "read_status";
    public static final String REASON_CODE = "reason_code";
    public static final String STATE = "state";
    public static final String TABLE_NAME = "filetransfer";
    public static final String TIMESTAMP = "timestamp";
    public static final String TIMESTAMP_DELIVERED = "timestamp_delivered";
    public static final String TIMESTAMP_DISPLAYED = "timestamp_displayed";
    public static final String TIMESTAMP_SENT = "timestamp_sent";
    public static final String TRANSFERRED = "transferred";


    private FileTransferTable(Context context, int slotId) {
        super(context, slotId, "filetransfer");
    }

    /**
     * Creates and caches an instance under the class lock on a slot's first call, then returns the
     * cached one. A later call's context is not used.
     */
    public static synchronized FileTransferTable getInstance(Context context, int slotId) {
        FileTransferTable fileTransferTable;
        synchronized(FileTransferTable.class) {
            if (sMe.indexOfKey(slotId) < 0) {
                sMe.put(slotId, new FileTransferTable(context, slotId));
            }
            fileTransferTable = sMe.get(slotId);
        }
        return fileTransferTable;
    }

    /**
     * The size, transferred-byte and timestamp columns are declared LONG. Disposition, direction,
     * state, reason codes and read status are stored as INTEGER codes, which the query methods
     * compare against enum getInt() values.
     */
    @Override
    public ColumnArray getColumnNames() {
        ColumnArray columnArray = new ColumnArray();
        columnArray.addColumn("_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
        columnArray.addColumn(FT_ID, "TEXT");
        columnArray.addColumn(CHAT_ID, "TEXT");
        columnArray.addColumn(CONTACT, "TEXT");
        columnArray.addColumn(FILE, "TEXT");
        columnArray.addColumn(FILE_EXPIRATION, "INTEGER");
        columnArray.addColumn(FILEICON_EXPIRATION, "INTEGER");
        columnArray.addColumn(FILENAME, "TEXT");
        columnArray.addColumn(MIME_TYPE, "TEXT");
        columnArray.addColumn(FILEICON, "TEXT");
        columnArray.addColumn(FILEICON_MIME_TYPE, "TEXT");
        columnArray.addColumn(DISPOSITION, "INTEGER");
        columnArray.addColumn("direction", "INTEGER");
        columnArray.addColumn(FILESIZE, "LONG");
        columnArray.addColumn(TRANSFERRED, "LONG");
        columnArray.addColumn(TIMESTAMP, "LONG");
        columnArray.addColumn(TIMESTAMP_SENT, "LONG");
        columnArray.addColumn(TIMESTAMP_DELIVERED, "LONG");
        columnArray.addColumn(TIMESTAMP_DISPLAYED, "LONG");
        columnArray.addColumn(EXPIRED_DELIVERY, "INTEGER");
        columnArray.addColumn("state", "INTEGER");
        columnArray.addColumn(REASON_CODE, "INTEGER");
        columnArray.addColumn(EXT_REASON_CODE, "INTEGER");
        columnArray.addColumn(READ_STATUS, "INTEGER");
        columnArray.addColumn(EXT_PROTOCOL, "TEXT");
        return columnArray;
    }

    /**
     * Upserts by ft_id: if a row with that id exists it is updated with the given values,
     * otherwise a new row is inserted with the id added to the values.
     */
    public void updateTable(String filetransferId, ContentValues filetransferValues) {
        boolean ifValueExist = checkIfValueExist(FT_ID, filetransferId);

        if (ifValueExist) {
            updateSessionSyncData(filetransferId, filetransferValues);
        } else {
            insertSessionSyncData(filetransferId, filetransferValues);
        }
    }

    public void insertSessionSyncData(String filetransferid, ContentValues filetransferValues) {
        SLogger.dbg("[DATB]", mSlotId, "insertSessionSyncData");
        // Writes the id into the caller's ContentValues object itself, so the caller sees ft_id
        // added after the call.
        filetransferValues.put(FT_ID, filetransferid);
        insertMultiFields(filetransferValues);
    }

    public void updateSessionSyncData(String filetransferid, ContentValues filetransferValues) {
        SLogger.dbg("[DATB]", mSlotId, "updateSessionSyncData");
        // Unlike the insert path, the id is passed separately and is not added to the values.
        updateMultiFieldsWithPK(filetransferid, filetransferValues);
    }

    /**
     * Same steps as insertSessionSyncData: it puts the id under ft_id and inserts.
     */
    public void insertFileTransferSyncData(String ftId, ContentValues filetransferValues) {
        SLogger.dbg("[DATB]", mSlotId, "insertMessageSyncData");
        filetransferValues.put(FT_ID, ftId);
        insertMultiFields(filetransferValues);
    }

    /**
     * Same steps as updateSessionSyncData.
     */
    public void updateMessageSyncData(String ftId, ContentValues filetransferValues) {
        SLogger.dbg("[DATB]", mSlotId, "updateMessageSyncData");
        updateMultiFieldsWithPK(ftId, filetransferValues);
    }

    @Override
    public Uri getUri() {
        return FILETRANSFER_CONTENT_URI;
    }

    @Override
    public String getPublicKey() {
        return publicKey();
    }

    /**
     * Names ft_id as the key column for the base class.
     */
    public static String publicKey() {
        return FT_ID;
    }

    /**
     * Returns the ft_ids of transfers in the given chat that are incoming and unread. Returns null
     * if checkContext fails. It returns an empty list if the cursor is null or no row matches.
     */
    public List<String> getUnreadIncomingFtIds(String chatId) {
        Cursor cursor = null;
        SLogger.dbg("[DATB]", mSlotId, "getUnreadIncomingFtIds, chatId: " + chatId);
        List<String> unreadIncomingFtIds = new ArrayList();
        String[] projection = {FT_ID};
        // concatenateWhere wraps each clause in parentheses and joins them with AND, giving
        // (chat_id = ?) AND (read_status = ?), then AND (direction = ?).
        String selection = DatabaseUtils.concatenateWhere("chat_id = ?", "read_status = ?");
        String fullSelection = DatabaseUtils.concatenateWhere(selection, "direction = ?");
        // Argument order must match the placeholders above: chat id, the UNREAD code, then the
        // INCOMING code.
        String[] selectionArgs = {chatId, String.valueOf(FileReadStatus.UNREAD.getInt()), String.valueOf(Direction.INCOMING.getInt())};
        if (!checkContext()) {
            return null;
        }
        try {
            cursor = mContext.getContentResolver().query(mTableUri, projection, fullSelection, selectionArgs, null);
            if (cursor == null) {
                SLogger.warn("[DATB]", mSlotId, "cursor is null");
            } else {
                while (cursor.moveToNext()) {
                    unreadIncomingFtIds.add(cursor.getString(0));
                }
            }
        } catch (Exception e) {
            // The exception is printed and swallowed. Ids gathered before the failure stay in the
            // returned list.
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor whether the loop ends normally or by
            // exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return unreadIncomingFtIds;
    }

    /**
     * Like getUnreadIncomingFtIds, but it also requires the TRANSFERRED state and pairs each ft_id
     * with its timestamp.
     */
    public List<Pair<String, Long>> getUnreadIncomingFtIdsWithTimestamps(String chatId) {
        Cursor cursor = null;
        SLogger.dbg("[DATB]", mSlotId, "getUnreadIncomingFtIdsWithTimestamps, chatId: " + chatId);
        List<Pair<String, Long>> unreadIncomingFtIds = new ArrayList();
        String[] projection = {FT_ID, TIMESTAMP};
        String selection = DatabaseUtils.concatenateWhere("chat_id = ?", "read_status = ?");
        // Adds a fourth clause, so the placeholders are chat_id, read_status, direction and state,
        // in that order.
        String fullSelection = DatabaseUtils.concatenateWhere(DatabaseUtils.concatenateWhere(selection, "direction = ?"), "state = ?");
        String[] selectionArgs = {chatId, String.valueOf(FileReadStatus.UNREAD.getInt()), String.valueOf(Direction.INCOMING.getInt()), String.valueOf(FileTransfer.State.TRANSFERRED.getInt())};
        if (!checkContext()) {
            return null;
        }
        try {
            cursor = mContext.getContentResolver().query(mTableUri, projection, fullSelection, selectionArgs, null);
            if (cursor == null) {
                SLogger.warn("[DATB]", mSlotId, "cursor is null");
            } else {
                while (cursor.moveToNext()) {
                    // The timestamp is read as a string and parsed. A value that fails
                    // Long.parseLong throws NumberFormatException, which the catch below absorbs,
                    // so the list keeps only the rows before it.
                    unreadIncomingFtIds.add(Pair.create(cursor.getString(0), Long.parseLong(cursor.getString(1))));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The list is empty rather than null when the cursor was null or the query threw before
        // any row was read.
        return unreadIncomingFtIds;
    }
}
