/*
 * Holds a table's name together with its column descriptions, copying the varargs columns into a
 * new list in the order they were given.
 */
package com.ixnevex.android.framework.database;

import java.util.ArrayList;

public class TableDescription {
    String name;
    ArrayList<ColumnDescription> columnDescriptions;

    public TableDescription(String name, ColumnDescription... columnDescriptions) {
        super();

        this.name = name;
        this.columnDescriptions = new ArrayList<ColumnDescription>();

        for (ColumnDescription cd : columnDescriptions)
            this.columnDescriptions.add(cd);
    }
}
