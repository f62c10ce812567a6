/*
 * Builds one create-table statement per table through the inherited makeCreateTable, and keeps the
 * Context in a protected field.
 */
package com.bravelin.rcsservice.datamodels.database;

import android.content.Context;

import com.bravelin.rcsservice.interfaces.database.IImsDbTable;

public class CommonDbCreator extends DatabaseCreator {

    protected Context mContext;

    public CommonDbCreator(Context context) {
        mContext = context;
    }

    @Override
    public String[] getCreateTableStmt(IImsDbTable table) {
        // The array return type allows several statements, but this implementation always returns
        // exactly one.
        return new String[] { makeCreateTable(table)};
    }
}
