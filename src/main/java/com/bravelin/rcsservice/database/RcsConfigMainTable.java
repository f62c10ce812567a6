/*
 * Stores per-slot rows of configuration metadata keyed by IMSI: version and token with their
 * validity, a time, MCC, MNC and a table name, all declared as text. getInstance returns the
 * single instance for a slot. insertRcsConfigMainTableSingleRow builds a ContentValues row and
 * passes it to the inherited insertMultiFields. Failures there are logged and swallowed, so
 * callers get no signal that a row was not written.
 */
package com.bravelin.rcsservice.database;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.database.ColumnArray;
import com.bravelin.rcsservice.datamodels.database.ImsDbTable;
import com.bravelin.rcsservice.log.SLogger;

public class RcsConfigMainTable extends ImsDbTable{

    public static final String TABLE_NAME = "rcsconfigmain";

    /**
     * Content URI of the table
     */
    public final static Uri MAIN_CONFIG_CONTENT_URI = ImsDbTable.makeTableUri("com.bravelin.rcsservice.database.contentprovider", TABLE_NAME);
    public static final SparseArray<RcsConfigMainTable> sMe = new SparseArray<RcsConfigMainTable>();

    public static final String COLUMN_ID = "_id";
    public static final String IMSI = "imsi";
    public static final String VERSION = "version";
    public static final String VERSION_VALIDITY = "version_validity";
    public static final String TOKEN = "token";
    public static final String TOKEN_VALIDITY = "token_validity";
    public static final String TIME = "time";
    public static final String MCC = "mcc";
    public static final String MNC = "mnc";
    public static final String TABLENAME = "table_name";

    private RcsConfigMainTable(Context context, int slotId) {
        super(context, slotId, TABLE_NAME);
    }

    /**
     * Creates and caches one instance per slot on first use. It is synchronized so that concurrent
     * first calls for a slot share one object.
     */
    public synchronized static RcsConfigMainTable getInstance(Context ctx, int slotId) {
        if(sMe.indexOfKey(slotId) < 0) {
            sMe.put(slotId, new RcsConfigMainTable(ctx, slotId));
        }
        return sMe.get(slotId);
    }

    @Override
    public String getPublicKey() {
        return publicKey();
    }

    /**
     * IMSI, not the autoincrement _id, is reported as the key column.
     */
    public static String publicKey() {
        return IMSI;
    }

    @Override
    public ColumnArray getColumnNames() {
        ColumnArray ca = new ColumnArray();
        ca.addColumn(COLUMN_ID, "INTEGER PRIMARY KEY AUTOINCREMENT");
        ca.addColumn(IMSI, "TEXT");
        ca.addColumn(VERSION, "TEXT");
        ca.addColumn(VERSION_VALIDITY, "TEXT");
        ca.addColumn(TOKEN, "TEXT");
        ca.addColumn(TOKEN_VALIDITY, "TEXT");
        ca.addColumn(TIME, "TEXT");
        ca.addColumn(MCC, "TEXT");
        ca.addColumn(MNC, "TEXT");
        ca.addColumn(TABLENAME, "TEXT");

        return ca;
    }

    @Override
    public Uri getUri() {
        return MAIN_CONFIG_CONTENT_URI;
    }

    /**
     * Every argument is stored as given, including null values. The method does not check whether
     * a row for this IMSI already exists before it inserts.
     */
    public void insertRcsConfigMainTableSingleRow(String imsi, String version,
                String versionValidity, String token, String tokenValidity, String time,
                String mcc, String mnc, String tableName) {

        SLogger.vrb("[DATB]", mSlotId, "insertRcsConfigMainTableSingleRow, IMSI: " + imsi);

        try {
            ContentValues cv = new ContentValues();

            cv.put(IMSI, imsi);
            cv.put(VERSION, version);
            cv.put(VERSION_VALIDITY, versionValidity);
            cv.put(TOKEN, token);
            cv.put(TOKEN_VALIDITY, tokenValidity);
            cv.put(TIME, time);
            cv.put(MCC, mcc);
            cv.put(MNC, mnc);
            cv.put(TABLENAME, tableName);

            // A null context is only logged, and the insert is still attempted.
            if (mContext == null) {
                SLogger.err("[DATB]", mSlotId, " Context is null");
            }

            // A null result from insertMultiFields is the failure signal. The exception thrown
            // here is caught just below, so it only reaches the printed stack trace and never the
            // caller.
            if (insertMultiFields(cv) == null) {
                throw new Exception("Failed to insert in RcsConfigMainTable!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
