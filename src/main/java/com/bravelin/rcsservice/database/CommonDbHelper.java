/*
 * Creates the schema of the SQLite file rcsCommon.db for one SIM slot. When SQLiteOpenHelper finds
 * no database yet, it calls onCreate, which asks a CommonDbCreator for each table singleton's
 * CREATE statements and runs them one table after another. The creator is built in the constructor
 * and can be swapped through the setter before the database is first opened.
 */
package com.bravelin.rcsservice.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bravelin.rcsservice.datamodels.database.CommonDbCreator;
import com.bravelin.rcsservice.interfaces.database.IMsrpImdnTable;
import com.bravelin.rcsservice.log.LoggerTopic;
import com.bravelin.rcsservice.log.SLogger;

public class CommonDbHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "rcsCommon.db";
    private static final String TAG = "[DATB]";
    private final Context mContext;
    /**
     * Slot index passed to every table's getInstance and to each log call, so the table objects
     * used for the schema belong to this slot.
     */
    private final int mSlotId;
    /**
     * Package-private and used only by onCreate, so a replacement takes effect only if set before
     * the database is first created.
     */
    CommonDbCreator mCommonDb;

    /**
     * version is the schema version; SQLiteOpenHelper rejects values below 1.
     */
    CommonDbHelper(Context context, int slotId, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        // The file name is a constant, so helpers made for different slots all open the same file
        // name.
        super(context, DATABASE_NAME, cursorFactory, version);
        mContext = context;
        mSlotId = slotId;
        SLogger.dbg(TAG, mSlotId, "Creating rcs common database", LoggerTopic.MODULE);
        mCommonDb = new CommonDbCreator(context);
    }

    public void setCommonDbCreator(CommonDbCreator dbCreator) {
        mCommonDb = dbCreator;
    }

    /**
     * Runs the statements in array order; an empty array runs nothing, and an exception from
     * execSQL skips the rest and propagates out of onCreate.
     */
    private void executeStmt(SQLiteDatabase sqLiteDatabase, String[] sqlStrList) {
        for (String sqlStr : sqlStrList) {
            sqLiteDatabase.execSQL(sqlStr);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        SLogger.dbg(TAG, mSlotId, "onCreate getCreateTableStmt started", LoggerTopic.MODULE);
        // Tables are created in the order of these calls, each from its singleton for this context
        // and slot.
        executeStmt(sqLiteDatabase, mCommonDb.getCreateTableStmt(RcsConfigMainTable.getInstance(mContext, mSlotId)));
        executeStmt(sqLiteDatabase, mCommonDb.getCreateTableStmt(RcsSessionTable.getInstance(mContext, mSlotId)));
        executeStmt(sqLiteDatabase, mCommonDb.getCreateTableStmt(RcsMessageTable.getInstance(mContext, mSlotId)));
        executeStmt(sqLiteDatabase, mCommonDb.getCreateTableStmt(RcsParticipantTable.getInstance(mContext, mSlotId)));
        executeStmt(sqLiteDatabase, mCommonDb.getCreateTableStmt(BotSearchTable.getInstance(mContext, mSlotId)));
        executeStmt(sqLiteDatabase, mCommonDb.getCreateTableStmt(BotTable.getInstance(mContext, mSlotId)));
        executeStmt(sqLiteDatabase, mCommonDb.getCreateTableStmt(IMsrpImdnTable.getInstance(mContext, mSlotId)));
        executeStmt(sqLiteDatabase, mCommonDb.getCreateTableStmt(RcsFileTransferTable.getInstance(mContext, mSlotId)));
        executeStmt(sqLiteDatabase, mCommonDb.getCreateTableStmt(RcsBlockedTable.getInstance(mContext, mSlotId)));
        executeStmt(sqLiteDatabase, mCommonDb.getCreateTableStmt(BotMessagePartsTable.getInstance(mContext, mSlotId)));
        executeStmt(sqLiteDatabase, mCommonDb.getCreateTableStmt(SpecificDirectorySearchTable.getInstance(mContext, mSlotId)));
        executeStmt(sqLiteDatabase, mCommonDb.getCreateTableStmt(LocalBlacklistedChatbotTable.getInstance(mContext, mSlotId)));
        executeStmt(sqLiteDatabase, mCommonDb.getCreateTableStmt(RegistrationInfoTable.getInstance(mContext, mSlotId)));
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }
}
