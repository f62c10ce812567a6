/*
 * Keeps, for each slot, one row with two registration capability bitmasks: the RCS capability mask
 * and the delegate capability mask. getInstance hands out a single shared table object per slot,
 * cached in sMe. syncRegistrationCapability writes both masks through upsert into the row whose
 * slot_id matches the object's own slot. getCapability and getDelegateCapability read each mask
 * back by slot_id, which getPublicKey names as the lookup key.
 */
package com.bravelin.rcsservice.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.database.ColumnArray;
import com.bravelin.rcsservice.datamodels.database.ImsDbTable;
import com.bravelin.rcsservice.interfaces.database.IRegistrationInfoTable;
import com.bravelin.rcsservice.log.SLogger;

/**
 * Provides access to a database of registration info entries.
 */
public class RegistrationInfoTable extends ImsDbTable implements IRegistrationInfoTable {
    // Table Name
    public static final String TABLE_NAME = "registrationinfo";

    // URI
    public static final Uri MAIN_CONFIG_CONTENT_URI = makeTableUri("com.bravelin.rcsservice.database.contentprovider",
            TABLE_NAME);

    // columns
    public static final String COLUMN_ID = BaseColumns._ID;
    public static final String SLOT_ID = "slot_id";
    public static final String REGISTERED_CAPABILITY_BITMASK = "registered_capability_bitmask";
    public static final String REGISTERED_DELEGATE_CAPABILITY_BITMASK = "registered_delegate_capability_bitmask";

    /**
     * Cache of table objects keyed by slot number, filled by getInstance on the first request for
     * each slot.
     */
    public static final SparseArray<RegistrationInfoTable> sMe = new SparseArray<>();

    private RegistrationInfoTable(Context context, int slotId) {
        super(context, slotId, TABLE_NAME);
    }

    /**
     * Synchronized, so two threads asking for the same slot get one shared object. The Context
     * passed on later calls for that slot is ignored, because the cached object is returned.
     */
    public static synchronized RegistrationInfoTable getInstance(Context context, int slotId) {
        if (sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new RegistrationInfoTable(context, slotId));
        }
        return sMe.get(slotId);
    }

    public static String publicKey() {
        return SLOT_ID;
    }

    @Override
    public String getPublicKey() {
        return publicKey();
    }

    @Override
    public ColumnArray getColumnNames() {
        ColumnArray columnNames = new ColumnArray();
        columnNames.addColumn(COLUMN_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        // slot_id is declared TEXT, so the slot number is written and matched as its decimal
        // string; for example, slot 1 is stored and selected as "1".
        columnNames.addColumn(SLOT_ID, "TEXT");
        // SQLite does not know LONG as a type name, so these columns take NUMERIC affinity, which
        // still keeps whole-number masks as 64-bit integers.
        columnNames.addColumn(REGISTERED_CAPABILITY_BITMASK, "LONG");
        columnNames.addColumn(REGISTERED_DELEGATE_CAPABILITY_BITMASK, "LONG");
        return columnNames;
    }

    @Override
    public Uri getUri() {
        return MAIN_CONFIG_CONTENT_URI;
    }

    @Override
    public void syncRegistrationCapability(long rcsCapability, long delegateCapability) {
        // Masks are logged in hex. A negative mask such as -1 prints as sixteen f digits.
        SLogger.vrb("[DATB]", mSlotId, "syncRegistrationCapability, " +
                "rcsCapability : 0x" + Long.toHexString(rcsCapability) +
                ", delegateCapability : 0x" + Long.toHexString(delegateCapability));
        String selection = RegistrationInfoTable.SLOT_ID + " = ?";
        String[] selectionArgs = {String.valueOf(mSlotId)};
        ContentValues cv = new ContentValues();
        // The slot string is also put into the values, so a row created by the upsert carries the
        // same key the selection matches on.
        cv.put(RegistrationInfoTable.SLOT_ID, selectionArgs[0]);
        cv.put(RegistrationInfoTable.REGISTERED_CAPABILITY_BITMASK, rcsCapability);
        cv.put(RegistrationInfoTable.REGISTERED_DELEGATE_CAPABILITY_BITMASK, delegateCapability);
        upsert(selection, selectionArgs, cv, true);
    }

    @Override
    public long getCapability(int slotId) {
        // The lookup uses the slotId argument rather than this object's own slot, while the log
        // line below is tagged with mSlotId.
        long rcsCapability = queryLongSingleFieldWithPK(String.valueOf(slotId),
                RegistrationInfoTable.REGISTERED_CAPABILITY_BITMASK);
        SLogger.dbg("[DATB]", mSlotId, "getCapability : 0x" + Long.toHexString(rcsCapability));
        // A Long.MIN_VALUE result from the lookup is returned as 0. Any other value, including a
        // negative mask, is returned unchanged.
        return rcsCapability == Long.MIN_VALUE ? 0 : rcsCapability;
    }

    @Override
    public long getDelegateCapability(int slotId) {
        long delegateCapability = queryLongSingleFieldWithPK(String.valueOf(slotId),
                RegistrationInfoTable.REGISTERED_DELEGATE_CAPABILITY_BITMASK);
        SLogger.dbg("[DATB]", mSlotId, "getDelegateCapability : " +
                "0x" + Long.toHexString(delegateCapability));
        // Same mapping as getCapability: Long.MIN_VALUE becomes 0 and other values pass through.
        return delegateCapability == Long.MIN_VALUE ? 0 : delegateCapability;
    }
}
