/*
 * An ArrayList that collects ColumnEntity name and type pairs added through addColumn.
 */
package com.bravelin.rcsservice.datamodels.database;

import java.util.ArrayList;

public class ColumnArray extends ArrayList {
    public ColumnArray() {
        super();
    }

    public void addColumn (String name, String type) {
        super.add(new ColumnEntity(name, type));
    }
}
