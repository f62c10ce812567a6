/*
 * Pairs a column name, fixed once constructed, with an SQL type string that can be changed later;
 * the constants supply ready-made type clauses.
 */
package com.bravelin.rcsservice.datamodels.database;

public class ColumnEntity {
    /**
     * Unless a value is given, a row gets its insertion time as a Julian day number.
     */
    public static final String CURRENT_DATETIME =
            "DATETIME DEFAULT (julianday('now')) NOT NULL";
    public static final String INTEGER = "INTEGER";
    public static final String INTEGER_PRIMARY_KEY_AUTOINCREMENT =
            "INTEGER PRIMARY KEY AUTOINCREMENT";
    public static final String INTEGER_UNIQUE_NOT_NULL =
            "INTEGER UNIQUE NOT NULL";
    public static final String LONG = "LONG";
    public static final String TEXT = "TEXT";

    private final String mName;
    private String mType;

    public ColumnEntity(String name, String type) {
        mName = name;
        mType = type;
    }

    /**
     * For example, getVarchar(64) returns "VARCHAR(64)"; the length is not checked.
     */
    public static String getVarchar(int length) {
        return "VARCHAR" + "(" + length + ")";
    }

    public String getName() {
        return mName;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }
}
