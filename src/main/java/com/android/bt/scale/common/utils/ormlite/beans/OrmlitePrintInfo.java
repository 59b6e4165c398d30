/*
 * Subclasses the shared print-info bean under the same table name to add one size column; every
 * other column is mapped through the superclass's fields.
 */
package com.android.bt.scale.common.utils.ormlite.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A saved print layout of one device, kept in printInfoTable: the React Native version's row
 * (address, type "print", "btPrint" or "printTag", and the layout in info), plus the label size a
 * "printTag" layout was saved with.
 */
@DatabaseTable(tableName = "printInfoTable")
public class OrmlitePrintInfo extends com.torberel.scale.utils.ormlite.beans.OrmlitePrintInfo {

    @DatabaseField(width = 32)
    private String size;

    /**
     * ORMLite needs this no-argument constructor to build objects from rows.
     */
    public OrmlitePrintInfo() {
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
