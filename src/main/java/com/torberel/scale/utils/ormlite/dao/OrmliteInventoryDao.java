/*
 * Thin wrapper around the ORMLite Dao for OrmliteInventory rows in inventoryTable, obtained once
 * in the constructor from the OrmliteDatabaseHandler singleton. Each method skips its work when
 * that Dao is null, returning 0 or null where a value is expected, and lets SQLException propagate
 * to the caller.
 */
package com.torberel.scale.utils.ormlite.dao;

import com.j256.ormlite.dao.Dao;
import com.torberel.scale.utils.ormlite.OrmliteDatabaseHandler;
import com.torberel.scale.utils.ormlite.beans.OrmliteInventory;

import java.sql.SQLException;
import java.util.List;

public class OrmliteInventoryDao {
    private static final String TAG = "OrmliteInventoryDao";

    private OrmliteDatabaseHandler databaseHandler = null;
    private Dao<OrmliteInventory, Integer> inventoryDaoOpe;

    public OrmliteInventoryDao() throws SQLException {
        super();
        databaseHandler = OrmliteDatabaseHandler.getInstance();
        if (databaseHandler != null) {
            inventoryDaoOpe = databaseHandler.getDao(OrmliteInventory.class);
        }
    }

    /**
     * add Inventory
     */
    public void inventoryAdd(OrmliteInventory Inventory) throws SQLException {
        if (inventoryDaoOpe != null) {
            inventoryDaoOpe.create(Inventory);
        }
    }

    /**
     * delete Inventory by ID
     */
    public void inventoryDelete(int id) throws SQLException {
        if (inventoryDaoOpe != null) {
            // The int id is concatenated into the statement, which removes the rows with that id
            // and does nothing if none match.
            String sql = "delete from inventoryTable WHERE id=" + id;
            inventoryDaoOpe.executeRaw(sql);
        }
    }

    /**
     * delete Inventory
     */
    public void inventoryDelete(OrmliteInventory Inventory) throws SQLException {
        if (inventoryDaoOpe != null) {
            inventoryDaoOpe.delete(Inventory);
        }
    }

    /**
     * query Inventory Count
     */
    public long queryInventoryCount() throws SQLException {
        if (inventoryDaoOpe != null) {
            // Counts every row in the table, since no filter is applied.
            return inventoryDaoOpe.queryBuilder().countOf();
        }
        return 0;
    }

    /**
     * query one page of Inventory, highest id first; offset is the 1-based page number
     */
    public List<OrmliteInventory> queryInventoryinfo(long limit, long offset) throws SQLException {
        if (inventoryDaoOpe != null) {
            // Example: limit 10 and offset 3 skip 20 rows and return the next 10 in descending id
            // order; offset must be at least 1 for the skip to be non-negative.
            return inventoryDaoOpe.queryBuilder().offset((offset - 1) * limit).limit(limit).orderBy("id", false).query();
        }
        return null;
    }

    /**
     * query Inventory by ID
     */
    public OrmliteInventory queryInventorybyID(int id) throws SQLException {
        if (inventoryDaoOpe != null) {
            // Returns the first row with that id, or null when none match.
            List<OrmliteInventory> query = inventoryDaoOpe.queryBuilder().where().eq("id", id).query();
            if (query != null && query.size() > 0) {
                return query.get(0);
            }
        }
        return null;
    }
}
