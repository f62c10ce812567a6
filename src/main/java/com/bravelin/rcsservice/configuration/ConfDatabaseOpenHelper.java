/*
 * Opens a per-suffix SQLite database and creates its single configuration table, whose rows keep
 * slot and subscription ids, a type, a path, and a value as plaintext or as ciphertext with its
 * IV.
 */
package com.bravelin.rcsservice.configuration;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ConfDatabaseOpenHelper extends SQLiteOpenHelper {

    /**
     * COLLATE NOCASE makes path comparisons case-insensitive.
     */
    private static final String RAW_SQL_CREATE_TABLE = String.format(
            "CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER, %s INTEGER," +
                    " %s INTEGER, %s TEXT COLLATE NOCASE, %s TEXT, %s BLOB, %s BLOB)",
            "configuration",
            "_id",
            "slot_id",
            "subscription_id",
            "conf_type",
            "conf_path",
            "conf_value_plaintext",
            "conf_value_ciphertext",
            "conf_value_encryption_iv");

    public ConfDatabaseOpenHelper(Context context, String suffix, int version) {
        // A suffix of "_1" opens rcs_1.db; the null factory selects default cursors.
        super(context, "rcs" + suffix + ".db", null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(RAW_SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
