/*
 * Opens the SQLite file behind the GSMA provider and creates its tables the first time the file is
 * opened. The file name comes from a static helper that reads the subscriber IMSI once, caches it
 * for the whole process, and adds it to the name. onCreate asks a GSMADbCreator for each table's
 * statements, given that table's per-slot instance, and runs them in a fixed order. The creator
 * can be swapped with setGSMADbCreator, but only before onCreate runs.
 */
package com.bravelin.rcsservice.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.telephony.TelephonyManager;

import com.bravelin.rcsservice.interfaces.database.ICapabilityTable;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

public class GsmaDbHelper extends SQLiteOpenHelper {
    private static final String TAG = "[DATB]";
    private static final String DATABASE_NAME = "rcsGSMA";
    /**
     * Static, so the first IMSI read is shared by every helper and slot for the rest of the
     * process.
     */
    private static String imsi;
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 1;
    private GSMADbCreator mGsmaDb;
    private final Context mContext;
    private final int mSlotId;

    GsmaDbHelper(Context context, int slotId, SQLiteDatabase.CursorFactory factory, int version) {
        // The name is computed in a static call because super must run before any field is set.
        super(context, getDataBaseName(context, slotId), factory, version);
        SLogger.dbg(TAG, slotId, "Creating rcs GSMA database.", LoggerTopic.MODULE);
        this.mContext = context;
        this.mSlotId = slotId;
        this.mGsmaDb = new GSMADbCreator(context);
    }

    public void setGSMADbCreator(GSMADbCreator gsmaDb) {
        this.mGsmaDb = gsmaDb;
    }

    public static String getDataBaseName(Context context, int slotId) {
        String databaseName;

        updateImsi(context);
        databaseName = DATABASE_NAME;
        // Example: an IMSI of "X" gives "rcsGSMA_X.db". A null IMSI gives "rcsGSMA.db".
        if (imsi != null) {
            databaseName = databaseName + "_" + imsi;
        }
        return databaseName + ".db";
    }

    private static void updateImsi(Context context) {
        if (context == null) {
            SLogger.dbg(TAG, -1, "Context is not ready", LoggerTopic.ABNORMAL_EVENT);
            return;
        }
        TelephonyManager telephoneManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // The subscriber id is queried only while no IMSI is cached. A null result leaves the
        // cache empty, so the next call tries again.
        if (imsi == null && telephoneManager != null) {
            imsi = telephoneManager.getSubscriberId();
            SLogger.vrb(TAG, telephoneManager.getSlotIndex(), "updateImsi, imsi: " + imsi);
        }
    }

    private void executeStmt(SQLiteDatabase db, String[] sqlStrList) {
        for (String sqlStr : sqlStrList) {
            // Statements run one after another. If one throws, the rest are skipped and the
            // exception reaches the caller.
            db.execSQL(sqlStr);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        SLogger.dbg(TAG, mSlotId, "onCreate : getCreateTableStmt");
        // Each table's creator statements run in this order, using that table's instance for this
        // slot.
        executeStmt(db, mGsmaDb.getCreateTableStmt(ICapabilityTable.getInstance(mContext, mSlotId)));
        executeStmt(db, mGsmaDb.getCreateTableStmt(ChatMessageTable.getInstance(mContext, mSlotId)));
        executeStmt(db, mGsmaDb.getCreateTableStmt(ConfigurationTable.getInstance(mContext, mSlotId)));
        executeStmt(db, mGsmaDb.getCreateTableStmt(FileTransferTable.getInstance(mContext, mSlotId)));
        executeStmt(db, mGsmaDb.getCreateTableStmt(GeolocSharingTable.getInstance(mContext, mSlotId)));
        executeStmt(db, mGsmaDb.getCreateTableStmt(GroupChatTable.getInstance(mContext, mSlotId)));
        executeStmt(db, mGsmaDb.getCreateTableStmt(GroupDeliveryInfoTable.getInstance(mContext, mSlotId)));
        executeStmt(db, mGsmaDb.getCreateTableStmt(ImageShareTable.getInstance(mContext, mSlotId)));
        executeStmt(db, mGsmaDb.getCreateTableStmt(VideoShareTable.getInstance(mContext, mSlotId)));
        executeStmt(db, mGsmaDb.getCreateTableStmt(BotMessageTable.getInstance(mContext, mSlotId)));
        executeStmt(db, mGsmaDb.getCreateTableStmt(BotMessagePartsTable.getInstance(mContext, mSlotId)));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
