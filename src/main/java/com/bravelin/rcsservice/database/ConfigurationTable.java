/*
 * Defines the per-SIM-slot configuration table, in which each row stores a parameter name and
 * value, filed under up to four hierarchical level columns plus an appid column. Callers obtain
 * the table through getInstance, which creates one instance per slot on first request and reuses
 * it afterwards. The inherited ImsDbTable machinery is driven by three overrides: getColumnNames
 * for the schema, getUri for the content-provider address, and getPublicKey for the key column.
 */
package com.bravelin.rcsservice.database;

import android.content.Context;
import android.net.Uri;
import android.util.SparseArray;

import com.bravelin.rcsservice.datamodels.database.ColumnArray;
import com.bravelin.rcsservice.datamodels.database.ImsDbTable;
import com.bravelin.rcsservice.log.SLogger;

public class ConfigurationTable extends ImsDbTable {
    public static final String APPID = "appid";
    public static final String COLUMN_ID = "_id";
    public static final Uri CONFIGURATION_CONTENT_URI;
    public static final String LEVEL1 = "level1";
    /**
     * The level column names, in hierarchy order from level1 to level4, so callers can index the
     * levels by position.
     */
    public static final String[] LEVEL = {"level1", "level2", "level3", "level4"};
    public static final String LEVEL2 = "level2";
    public static final String LEVEL3 = "level3";
    public static final String LEVEL4 = "level4";
    public static final String PARAM = "param";
    /**
     * Holds one ConfigurationTable per slot id. It is raw-typed, so getInstance must cast what it
     * reads back.
     */
    public static final SparseArray sMe = new SparseArray();
    public static final String TABLE_NAME = "configuration";
    public static final String VALUE = "value";

    static {
        CONFIGURATION_CONTENT_URI = ImsDbTable.makeTableUri("com.garvivan.services.rcs.provider.configuration", TABLE_NAME);
    }

    private ConfigurationTable(Context context, int slotId) {
        super(context, slotId, TABLE_NAME);
    }

    /**
     * Checks and inserts under the class lock, so concurrent callers for the same slot get a
     * single shared instance. Later calls ignore the context they pass and return the instance
     * built with the first one.
     */
    public static synchronized ConfigurationTable getInstance(Context context, int slotId) {
        ConfigurationTable configurationTable;
        synchronized(ConfigurationTable.class) {
            if (sMe.indexOfKey(slotId) < 0) {
                sMe.put(slotId, new ConfigurationTable(context, slotId));
            }
            configurationTable = (ConfigurationTable) sMe.get(slotId);
        }
        return configurationTable;
    }

    /**
     * The schema is an autoincrement _id followed by seven TEXT columns. Every value, numeric or
     * not, is therefore stored as text.
     */
    @Override
    public ColumnArray getColumnNames() {
        ColumnArray columns = new ColumnArray();
        columns.addColumn("_id", "INTEGER PRIMARY KEY AUTOINCREMENT");
        columns.addColumn(LEVEL1, "TEXT");
        columns.addColumn(LEVEL2, "TEXT");
        columns.addColumn(LEVEL3, "TEXT");
        columns.addColumn(LEVEL4, "TEXT");
        columns.addColumn(APPID, "TEXT");
        columns.addColumn(PARAM, "TEXT");
        columns.addColumn(VALUE, "TEXT");
        return columns;
    }

    @Override
    public Uri getUri() {
        return CONFIGURATION_CONTENT_URI;
    }

    @Override
    public String getPublicKey() {
        return publicKey();
    }

    /**
     * Logs and returns null, so this table declares no key column to the base class.
     */
    public static String publicKey() {
        SLogger.dbg("[DATB]", -1, "publicKey NOT AVAILABLE, return null");
        return null;
    }
}
