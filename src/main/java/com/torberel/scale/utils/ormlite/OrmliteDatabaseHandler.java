/*
 * Keeps one process-wide OrmLite SQLite helper that creates, upgrades, wipes and rebuilds the
 * app's tables and caches DAOs by entity class. Callers must first call ormliteRegister with a
 * context and database name; other code then reaches the same object through getInstance, which
 * returns null until that happens. Every table routine handles the same set: four shared tables
 * plus either the customer, inventory and local order tables when ScaleConstants.isLocalMode is
 * set, or the two order tables otherwise. The flag should therefore hold the same value at
 * creation, drop and rebuild. getDao fills the shared daos map and close empties it.
 */
package com.torberel.scale.utils.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.constants.ScaleConstants;
import com.torberel.scale.utils.ormlite.beans.OrmliteCustom;
import com.torberel.scale.utils.ormlite.beans.OrmliteDevices;
import com.torberel.scale.utils.ormlite.beans.OrmliteGood;
import com.torberel.scale.utils.ormlite.beans.OrmliteInventory;
import com.torberel.scale.utils.ormlite.beans.OrmliteLocalOrder;
import com.torberel.scale.utils.ormlite.beans.OrmliteLocalOrderDetail;
import com.torberel.scale.utils.ormlite.beans.OrmliteOnlineGood;
import com.torberel.scale.utils.ormlite.beans.OrmliteOrder;
import com.torberel.scale.utils.ormlite.beans.OrmliteOrderDetail;
import com.torberel.scale.utils.ormlite.beans.OrmlitePrintInfo;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据库操作
 */
public class OrmliteDatabaseHandler extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "OrmliteDatabaseHandler";
    // Database Version
    private static final int VERSION = 14;

    /**
     * DAO cache keyed by the class's simple name, so two entity classes with the same simple name
     * in different packages would share one entry.
     */
    private Map<String,Dao> daos = new HashMap<>();
    /**
     * The single shared helper, set by ormliteRegister and reset to null by ormliteUnRegister.
     */
    private static OrmliteDatabaseHandler instance;

    /**
     * Private so that objects come only from ormliteRegister; the null cursor factory leaves
     * SQLiteOpenHelper on its default, and VERSION against the stored version decides whether
     * onCreate or onUpgrade runs on first open.
     */
    private OrmliteDatabaseHandler(Context context, String dbName) {
        super(context, dbName, null, VERSION);

    }
    /**
     * Creates the helper on the first call and returns that same object on later calls, which
     * ignore their context and dbName, so a different name passed after registration still yields
     * the first database. The method is already synchronized on the class, so the inner block
     * re-enters the monitor it holds.
     */
    public static synchronized OrmliteDatabaseHandler ormliteRegister(Context context, String dbName) {
        if (instance == null) {
            LogUtils.d(TAG,"Database ormliteRegister ");
            synchronized (OrmliteDatabaseHandler.class) {
                if (instance == null) {
                    instance = new OrmliteDatabaseHandler(context, dbName);
                }
            }
        }

        return instance;
    }

    /**
     * Returns null before ormliteRegister or after ormliteUnRegister.
     */
    public static synchronized OrmliteDatabaseHandler getInstance(){
        return instance;
    }

    /**
     * Only clears the static reference: it neither closes this helper nor empties daos. The next
     * ormliteRegister therefore builds a new helper while this object stays open until its close
     * is called.
     */
    public synchronized void ormliteUnRegister() {
        LogUtils.d(TAG,"Database ormliteUnRegister ");
        if (instance != null) {
            synchronized (OrmliteDatabaseHandler.class) {
                if (instance != null) {
                    instance = null;
                }
            }
        }
    }

    /**
     * Runs when the database is first created. A failure in any createTable is rethrown as
     * Android's unchecked SQLException, so opening the database fails and the caller sees the
     * error; tables created before the failure remain.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            LogUtils.d(TAG,"database onCreate now ....");
            TableUtils.createTable(connectionSource, OrmliteGood.class);
            TableUtils.createTable(connectionSource, OrmliteDevices.class);
            TableUtils.createTable(connectionSource, OrmlitePrintInfo.class);
            TableUtils.createTable(connectionSource, OrmliteOnlineGood.class);
            // The mode flag picks the order tables: in local mode OrmliteOrder and
            // OrmliteOrderDetail are never created, and outside it the four local tables are never
            // created.
            if (ScaleConstants.isLocalMode) {
                TableUtils.createTable(connectionSource, OrmliteCustom.class);
                TableUtils.createTable(connectionSource, OrmliteInventory.class);
                TableUtils.createTable(connectionSource, OrmliteLocalOrder.class);
                TableUtils.createTable(connectionSource, OrmliteLocalOrderDetail.class);
            } else {
                TableUtils.createTable(connectionSource, OrmliteOrder.class);
                TableUtils.createTable(connectionSource, OrmliteOrderDetail.class);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            throw new android.database.SQLException("Could not create the tables", e);
        }
    }

    /**
     * i is the stored version and i1 the new one. A database older than 14 is wiped: each table of
     * the current mode is dropped, with true so a missing table is ignored, and onCreate rebuilds
     * it, so all stored rows are lost. A failed drop is only printed and onCreate still runs. From
     * 14 upward nothing happens.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {
        LogUtils.d(TAG,"database onUpgrade now ....");
        if (i < 14) {
            try {
                TableUtils.dropTable(connectionSource, OrmliteGood.class, true);
                TableUtils.dropTable(connectionSource, OrmliteDevices.class, true);
                TableUtils.dropTable(connectionSource, OrmlitePrintInfo.class, true);
                TableUtils.dropTable(connectionSource, OrmliteOnlineGood.class, true);
                if (ScaleConstants.isLocalMode) {
                    TableUtils.dropTable(connectionSource, OrmliteCustom.class, true);
                    TableUtils.dropTable(connectionSource, OrmliteInventory.class, true);
                    TableUtils.dropTable(connectionSource, OrmliteLocalOrder.class, true);
                    TableUtils.dropTable(connectionSource, OrmliteLocalOrderDetail.class, true);
                } else {
                    TableUtils.dropTable(connectionSource, OrmliteOrder.class, true);
                    TableUtils.dropTable(connectionSource, OrmliteOrderDetail.class, true);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            onCreate(sqLiteDatabase, connectionSource);
        }
    }

    /**
     * Returns the DAO cached under the class's simple name, or asks OrmLite for one and stores it;
     * synchronized so two threads cannot both create and store a DAO for the same class. A stored
     * null counts as missing and is replaced.
     */
    @Override
    public synchronized Dao getDao(Class superClass) throws SQLException {
        String className = superClass.getSimpleName();
        Dao dao = null;
        if (daos.containsKey(className)){
            dao = daos.get(className);
        }
        if (dao == null) {
            dao = super.getDao(superClass);
            daos.put(className,dao);
        }
        return dao;
    }

    /**
     * Closes the underlying connection first, then empties the DAO cache, but only while a
     * registered instance exists; after ormliteUnRegister the cache is left as it is.
     */
    @Override
    public void close() {
        super.close();

        if (instance != null) {
            LogUtils.d(TAG,"Database close ");
            for (String className : daos.keySet()) {
                Dao dao = daos.get(className);
            }
            daos.clear();
        }
    }

    //清空所有数据
    public void cleanAllData() throws Exception{
        // Deletes all rows by dropping and recreating every table of the current mode; a null
        // connection source does nothing. Any SQL error, or an interrupt during the pause,
        // propagates to the caller. If it happens between the drop and the create, some tables
        // stay missing until the next rebuild.
        ConnectionSource cs = getConnectionSource();
        if(cs != null){
            //删除所有表
            TableUtils.dropTable(cs, OrmliteGood.class, true);
            TableUtils.dropTable(cs, OrmliteDevices.class, true);
            TableUtils.dropTable(cs, OrmlitePrintInfo.class, true);
            TableUtils.dropTable(cs, OrmliteOnlineGood.class, true);
            if (ScaleConstants.isLocalMode) {
                TableUtils.dropTable(cs, OrmliteCustom.class, true);
                TableUtils.dropTable(cs, OrmliteInventory.class, true);
                TableUtils.dropTable(cs, OrmliteLocalOrder.class, true);
                TableUtils.dropTable(cs, OrmliteLocalOrderDetail.class, true);
            } else {
                TableUtils.dropTable(cs, OrmliteOrder.class, true);
                TableUtils.dropTable(cs, OrmliteOrderDetail.class, true);
            }
            // Blocks the calling thread for one second between dropping and recreating, so a call
            // from the main thread stalls it for that long.
            Thread.sleep(1000);
            //重建所有表
            TableUtils.createTable(cs, OrmliteGood.class);
            TableUtils.createTable(cs, OrmliteDevices.class);
            TableUtils.createTable(cs, OrmlitePrintInfo.class);
            TableUtils.createTable(cs, OrmliteOnlineGood.class);
            if (ScaleConstants.isLocalMode) {
                TableUtils.createTable(cs, OrmliteCustom.class);
                TableUtils.createTable(cs, OrmliteInventory.class);
                TableUtils.createTable(cs, OrmliteLocalOrder.class);
                TableUtils.createTable(cs, OrmliteLocalOrderDetail.class);
            } else {
                TableUtils.createTable(cs, OrmliteOrder.class);
                TableUtils.createTable(cs, OrmliteOrderDetail.class);
            }
        }
    }
}
