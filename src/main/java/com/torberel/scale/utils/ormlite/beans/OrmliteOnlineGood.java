/*
 * Only the generated id is mapped, so each onlineGoodTable row holds nothing but the id the
 * database assigns; ORMLite builds rows through the no-argument constructor.
 */
package com.torberel.scale.utils.ormlite.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A good on sale online, kept in onlineGoodTable. OrmliteOnlineGoodDao replaces the whole table
 * at once.
 */
@DatabaseTable(tableName = "onlineGoodTable")
public class OrmliteOnlineGood implements Serializable {

    @DatabaseField(generatedId = true)
    private int id;

    public OrmliteOnlineGood() {
    }
}
