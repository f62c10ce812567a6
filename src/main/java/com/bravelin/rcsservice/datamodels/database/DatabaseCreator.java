/*
 * Builds SQL CREATE TABLE text from an IImsDbTable's name, column entities and primary keys;
 * subclasses supply the statement arrays through getCreateTableStmt and can call makeCreateTable
 * for each table.
 */
package com.bravelin.rcsservice.datamodels.database;

import com.bravelin.rcsservice.interfaces.database.IImsDbTable;

import java.util.Iterator;
import java.util.List;

public abstract class DatabaseCreator {

    /*
     * A subclass will implement this to create
     * a list of table create statements
     */
    public abstract String[] getCreateTableStmt(IImsDbTable table);

    /**
     * Columns are written as "name type" joined by commas, so a table t with id INTEGER, name TEXT
     * and key id gives CREATE TABLE t ( id INTEGER, name TEXT, PRIMARY KEY ( id ) );
     */
    protected String makeCreateTable(IImsDbTable table) {
        StringBuilder createTable = new StringBuilder("CREATE TABLE ").append(table
                .getTableName())
                .append(" ( ");
        List<ColumnEntity> columns = table.getColumnNames();
        Iterator<ColumnEntity> iterator = columns.iterator();

        while (iterator.hasNext()) {
            ColumnEntity entity = iterator.next();
            createTable.append(entity.getName()).append(" ").append(entity.getType());
            if (iterator.hasNext()) {
                createTable.append(", ");
            }
        }
        Iterator<String> keyIterator = table.getPrimaryKeys().iterator();
        // The key clause is opened only when there is at least one primary key, and its closing
        // parenthesis is written after the last key.
        if (keyIterator.hasNext()) {
            createTable.append(", PRIMARY KEY ( ");
        }
        while (keyIterator.hasNext()) {
            createTable.append(keyIterator.next());
            if (keyIterator.hasNext()) {
                createTable.append(", ");
            } else {
                createTable.append(" )");
            }
        }
        createTable.append(" );");
        return createTable.toString();
    }

}
