/*
 * Describes the group delivery info table: its name, content URI, columns and SQL column types,
 * and the public key used for single-row lookups. One instance is kept per SIM slot through
 * getInstance. The database helper reads getColumnNames when it builds the schema. The insert and
 * update helpers write through the base class and the content resolver against
 * GROUPDELIVERY_CONTENT_URI. An update matches rows on both the message id and the contact, so a
 * single message can hold one delivery row per recipient.
 */
package com.bravelin.rcsservice.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.database.ColumnArray;
import com.bravelin.rcsservice.datamodels.database.ImsDbTable;
import com.bravelin.rcsservice.log.SLogger;

public class GroupDeliveryInfoTable extends ImsDbTable {
    private static final String TAG = "[DATB]";

    /**
     * Group delivery info table name
     */
    public static final String TABLE_NAME = "groupdeliveryinfo";

    /**
     * Group delivery info content URI
     */
    public static final Uri GROUPDELIVERY_CONTENT_URI =
            makeTableUri(GSMAContentProvider.AUTHORITY_GROUP_DELIVERY, TABLE_NAME);

    /**
     * Column
     */
    public static final String BASE_COLUMN_ID = "_id";

    /**
     * Message ID.
     *
     * <P>Type: TEXT</P>
     */
    public static final String ID = "id";

    /**
     * Contact.
     *
     * <P>Type: TEXT</P>
     */
    public static final String CONTACT = "contact";

    /**
     * Chat ID.
     *
     * <P>Type: TEXT</P>
     */
    public static final String CHAT_ID = "chat_id";

    /**
     * Delivery timestamp
     *
     * <P>Type: LONG</P>
     */
    public static final String TIMESTAMP_DELIVERED = "timestamp_delivered";

    /**
     * displayed timestamp.
     *
     * <P>Type: LONG</P>
     */
    public static final String TIMESTAMP_DISPLAYED = "timestamp_displayed";

    /**
     * status.
     *
     * <P>Type: INTEGER</P>
     */
    public static final String STATUS = "status";

    /**
     * Reason code.
     *
     * <P>Type: INTEGER</P>
     */
    public static final String REASON_CODE = "reason_code";

    private GroupDeliveryInfoTable(Context context, int slotId) {
        super(context, slotId, TABLE_NAME);
    }

    /**
     * Caches instances by slot id. It is public and mutable, so any code can add or remove entries
     * directly.
     */
    public static final SparseArray<GroupDeliveryInfoTable> sMe =
            new SparseArray<GroupDeliveryInfoTable>();

    /**
     * Synchronized so that two threads asking for the same slot cannot both create an instance.
     * Each later call returns the first instance, even if the context it was given is different.
     */
    public static synchronized GroupDeliveryInfoTable getInstance(Context context, int slotId) {
        if (sMe.get(slotId) == null) {
            sMe.put(slotId, new GroupDeliveryInfoTable(context, slotId));
        }
        return sMe.get(slotId);
    }

    @Override
    public ColumnArray getColumnNames() {
        ColumnArray columnArray = new ColumnArray();
        // _id is the autoincrement row key. The id column holds the message id, which can repeat
        // across rows for different contacts.
        columnArray.addColumn(BASE_COLUMN_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        columnArray.addColumn(ID, "TEXT");
        columnArray.addColumn(CONTACT, "TEXT");
        columnArray.addColumn(CHAT_ID, "TEXT");
        columnArray.addColumn(TIMESTAMP_DELIVERED, "LONG");
        columnArray.addColumn(TIMESTAMP_DISPLAYED, "LONG");
        columnArray.addColumn(STATUS, "INTEGER");
        columnArray.addColumn(REASON_CODE, "INTEGER");
        return columnArray;
    }

    @Override
    public Uri getUri() {
        return GROUPDELIVERY_CONTENT_URI;
    }

    /**
     * Returns the public key
     */
    @Override
    public String getPublicKey() {
        return publicKey();
    }

    /**
     * Returns the contact column, so a lookup by public key selects on contact rather than on _id
     * or the message id.
     */
    public static String publicKey() {
        return CONTACT;
    }

    public void insertGroupDeliveryInfo(String id, ContentValues values) {
        SLogger.dbg(TAG, mSlotId, "insertGroupDeliveryInfo");
        // Writes into the caller's ContentValues, replacing any ID already present, before the
        // base class inserts the row.
        values.put(ID, id);
        insertMultiFields(values);
    }

    /**
     * messageId is matched against the ID column and contactId against contact. Returns the number of
     * updated rows: 0 when nothing matched, the context check fails or there is no resolver.
     */
    public int updateMultiFieldsWithPKs(String messageId, String contactId, ContentValues content){
        SLogger.dbg(TAG, mSlotId, "updateMultiFieldsWithPK ("+mTableUri+" )pk field: "
                + mPkField +", id: "+ messageId + ", contact: " + contactId
                + ", values: " + content.toString()  );
        int rtn = 0;
        // If the context check fails, no resolver call is made and the method returns 0.
        if (checkContext()) {
            ContentResolver resolver = mContext.getContentResolver();
            if (resolver != null){
                // The literal "contact" in the selection is the same column as CONTACT. The two
                // arguments bind in order: messageId to ID, then contactId to contact.
                rtn = resolver.update(mTableUri, content, ID+"=? AND contact=?", new String[]{messageId, contactId});
                if (rtn > 0) {
                    SLogger.dbg(TAG, mSlotId, "updateMultiFieldsWithPKs, DB is updated successfully and number of row changed is: " + rtn);
                } else {
                    SLogger.dbg(TAG, mSlotId, "updateMultiFieldsWithPKs, Failed to update DB and number of row changed is " + rtn);
                }
            }else {
                SLogger.warn(TAG, mSlotId, "updateMultiFieldsWithPKs, Resolver is NULL");
            }
        }
        return rtn;
    }
}
