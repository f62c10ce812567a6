/*
 * Builds each table's creation statements as a one-element array holding the inherited
 * makeCreateTable output for that table.
 */
package com.bravelin.rcsservice.database;

import android.content.Context;

import com.bravelin.rcsservice.datamodels.database.DatabaseCreator;
import com.bravelin.rcsservice.interfaces.database.IImsDbTable;

public class GSMADbCreator extends DatabaseCreator {
    protected Context mContext;

    public GSMADbCreator(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public String[] getCreateTableStmt(IImsDbTable table) {
        // Each table gets exactly one statement, so callers iterating the array run only this
        // create step.
        String[] createTableStmt = { 
                makeCreateTable(table)
        };
        return createTableStmt;
    }
}
