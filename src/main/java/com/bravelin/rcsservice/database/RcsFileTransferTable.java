/*
 * Holds one row per file transfer for each slot, keyed by ft_id. Each row covers the file and its
 * icon, the size and bytes transferred, the sent, delivered and displayed timestamps, and state
 * and session details. getInstance returns the slot's single instance, and the overrides give
 * ImsDbTable the columns, key column and content URI. updateTable is the write entry point: it
 * asks the inherited checkIfValueExist whether the ft_id is already present. It then routes the
 * ContentValues to updateFileSyncData for an existing row or to insertFileSyncData for a new one.
 * Each of those logs and hands off to an inherited ImsDbTable write.
 */
package com.bravelin.rcsservice.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.database.ColumnArray;
import com.bravelin.rcsservice.datamodels.database.ImsDbTable;
import com.bravelin.rcsservice.log.SLogger;

public class RcsFileTransferTable extends ImsDbTable {

    public static final String BASE_COLUMN_ID = "_id";
    public static final String TABLE_NAME = "FileDetails";
    /**
     * Content URI of the table
     */
    public final static Uri FILETRANSFER_CONTENT_URI = ImsDbTable.makeTableUri("com.bravelin.rcsservice.database.contentprovider", TABLE_NAME);
    public static final SparseArray<RcsFileTransferTable> sMe = new SparseArray<>();

    public static final String FT_ID = "ft_id";
    public static final String CHAT_ID = "chat_id";
    public static final String IMDN_ID = "imdn_id";
    public static final String FILE = "file";
    public static final String FILENAME = "filename";
    public static final String MIME_TYPE = "mime_type";
    public static final String FILESIZE = "filesize";
    public static final String TRANSFERRED = "transferred";
    public static final String FILE_URL = "file_url";
    public static final String TIMESTAMP =  "timestamp";
    public static final String TIMESTAMP_SENT = "timestamp_sent";
    public static final String TIMESTAMP_DELIVERED = "timestamp_delivered";
    public static final String TIMESTAMP_DISPLAYED = "timestamp_displayed";
    public static final String FILEICON = "fileicon";
    public static final String FILEICON_MIME_TYPE = "fileicon_mime_type";
    public static final String DISPOSITION =  "disposition";
    public static final String DURATION = "duration";
    public static final String FILEICON_URL = "fileicon_url";
    public static final String FILEICON_SIZE = "fileicon_size";
    public static final String STATE = "state";
    public static final String REASON_CODE = "reason_code";
    public static final String READ_STATUS = "read_status";
    public static final String FILE_START = "filestart";
    public static final String FILE_END = "fileend";
    public static final String PHYSICAL_PATH = "physicalpath";
    public static final String THUMB_PHYSICAL_PATH = "iconphysicalpath";
    public static final String FILE_SESSION_TYPE = "filesessiontype";
    public static final String CONTRIBUTION_ID = "contribution_id";
    public static final String PARTICIPANT_LIST = "participant_list";
    public static final String IN_REPLY_TO_CONTRIBUTION = "in_reply_to_contribution";
    public static final String SELF_URI = "self_uri";
    public static final String FOCUS_URI = "focus_uri";
    public static final String SESSION_STATUS = "session_status";
    public static final String SESSION_TYPE = "session_type";
    public static final String EXT_PROTOCOL = "ext_protocol";

    private RcsFileTransferTable(Context context, int slotId) {
        super(context, slotId, TABLE_NAME);
    }

    /**
     * Get the table instance for the given slot
     *
     * @param ctx Application context
     * @return RcsFileTransferTable object
     */
    public synchronized static RcsFileTransferTable getInstance(Context ctx, int slotId) {
        // A negative indexOfKey means there is no instance yet for this slot. Being synchronized
        // keeps concurrent first calls from creating two instances.
        if (sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new RcsFileTransferTable(ctx, slotId));
        }
        return sMe.get(slotId);
    }

    @Override
    public String getPublicKey() {
        return publicKey();
    }

    /**
     * ft_id, not the autoincrement _id, is the key column. It is the column that updateTable
     * matches ftId against.
     */
    public static String publicKey() {
        return FT_ID;
    }

    @Override
    public ColumnArray getColumnNames() {
        ColumnArray ca = new ColumnArray();
        ca.addColumn(BASE_COLUMN_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        ca.addColumn(FT_ID, "TEXT");
        ca.addColumn(CHAT_ID, "TEXT");
        ca.addColumn(IMDN_ID, "TEXT");
        ca.addColumn(FILE, "TEXT");
        ca.addColumn(FILENAME, "TEXT");
        ca.addColumn(MIME_TYPE, "TEXT");
        ca.addColumn(FILESIZE, "LONG");
        ca.addColumn(TRANSFERRED, "LONG");
        ca.addColumn(FILE_URL, "TEXT");
        ca.addColumn(TIMESTAMP, "LONG");
        ca.addColumn(TIMESTAMP_SENT, "LONG");
        ca.addColumn(TIMESTAMP_DELIVERED, "LONG");
        ca.addColumn(TIMESTAMP_DISPLAYED, "LONG");
        ca.addColumn(FILEICON, "TEXT");
        ca.addColumn(FILEICON_MIME_TYPE, "TEXT");
        ca.addColumn(DISPOSITION, "INTEGER");
        ca.addColumn(DURATION, "INTEGER");
        ca.addColumn(FILEICON_URL, "TEXT");
        ca.addColumn(FILEICON_SIZE, "LONG");
        ca.addColumn(STATE, "INTEGER");
        ca.addColumn(REASON_CODE, "INTEGER");
        ca.addColumn(READ_STATUS, "INTEGER");
        ca.addColumn(FILE_START, "INTEGER");
        ca.addColumn(FILE_END, "INTEGER");
        ca.addColumn(PHYSICAL_PATH, "TEXT");
        ca.addColumn(THUMB_PHYSICAL_PATH, "TEXT");
        ca.addColumn(FILE_SESSION_TYPE, "INTEGER");
        ca.addColumn(CONTRIBUTION_ID, "TEXT");
        ca.addColumn(PARTICIPANT_LIST, "TEXT");
        ca.addColumn(IN_REPLY_TO_CONTRIBUTION, "TEXT");
        ca.addColumn(SELF_URI, "TEXT");
        ca.addColumn(FOCUS_URI, "TEXT");
        ca.addColumn(SESSION_STATUS, "INTEGER");
        ca.addColumn(SESSION_TYPE, "INTEGER");
        ca.addColumn(EXT_PROTOCOL, "INTEGER");

        return ca;
    }

    /**
     * Acts as an upsert keyed on ft_id. ftId is used only for the lookup and the update and is
     * never written into contentValues. So on the insert path, the new row has an ft_id only if
     * the caller already put FT_ID in contentValues. For example, updateTable("a1", cv) with no
     * stored row for a1 inserts cv exactly as it stands.
     */
    public void updateTable(String ftId, ContentValues contentValues) {
        if(checkIfValueExist(FT_ID, ftId)) {
            updateFileSyncData(ftId, contentValues);
        } else {
            insertFileSyncData(contentValues);
        }
    }

    /**
     * Public, so callers that already know the row exists can skip the lookup that updateTable
     * does. It passes ftId as the key value to the inherited updateMultiFieldsWithPK.
     */
    public void updateFileSyncData(String ftId, ContentValues cv) {
        SLogger.dbg("[DATB]", mSlotId, "updateFileSyncData");
        updateMultiFieldsWithPK(ftId, cv);
    }

    /**
     * Inserts without any ft_id lookup of its own; updateTable is the path that checks first. The
     * return value of insertMultiFields is dropped, so the caller cannot tell whether the insert
     * succeeded.
     */
    public void insertFileSyncData(ContentValues cv) {
        SLogger.dbg("[DATB]", mSlotId, "insertFileSyncData");
        insertMultiFields(cv);
    }

    /**
     * Returns the content URI built from the provider authority and the FileDetails table name.
     */
    @Override
    public Uri getUri() {
        return FILETRANSFER_CONTENT_URI;
    }

}
