/*
 * Extends ORMLite's SQLite open helper as a process-wide singleton: ormliteRegister creates it
 * once for a database name, getInstance hands it out, and ormliteUnRegister drops the reference so
 * that a later register can open another file. onCreate builds the five tables when the file is
 * new, and getDao keeps DAOs in a map that close empties. Callers must register before calling
 * getInstance.
 */
package com.android.bt.scale.common.utils.ormlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.bt.scale.common.utils.ormlite.beans.OrmliteDevices;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteGood;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteOrder;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteOrderDetail;
import com.android.bt.scale.common.utils.ormlite.beans.OrmlitePrintInfo;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.torberel.scale.utils.LogUtils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据库操作
 * The native version's database: one file per login (MainActivity names it), holding goods,
 * devices, print layouts, orders and order details.
 */
public class OrmliteDatabaseHandler extends OrmLiteSqliteOpenHelper {

    private static final String TAG = "OrmliteDatabaseHandler";
    // Database Version
    private static final int VERSION = 1;

    /**
     * Guarded by the synchronized getDao and emptied by close.
     */
    private Map<String, Dao> daos = new HashMap<>();
    /**
     * Read and written only under the class lock: the static synchronized methods and the block in
     * ormliteUnRegister.
     */
    private static OrmliteDatabaseHandler instance;

    private OrmliteDatabaseHandler(Context context, String dbName) {
        super(context, dbName, null, VERSION);
    }

    /**
     * Only the first call builds the helper. Later calls return it and ignore context and dbName.
     */
    public static synchronized OrmliteDatabaseHandler ormliteRegister(Context context, String dbName) {
        if (instance == null) {
            LogUtils.d(TAG, "Database ormliteRegister " + dbName);
            instance = new OrmliteDatabaseHandler(context, dbName);
        }
        return instance;
    }

    /**
     * Returns null until ormliteRegister has run, and again after ormliteUnRegister.
     */
    public static synchronized OrmliteDatabaseHandler getInstance() {
        return instance;
    }

    /**
     * Only clears the static reference; callers close the helper first (logout).
     */
    public void ormliteUnRegister() {
        // Locks the class, not this object, so the reset cannot interleave with the static
        // synchronized ormliteRegister and getInstance.
        synchronized (OrmliteDatabaseHandler.class) {
            LogUtils.d(TAG, "Database ormliteUnRegister ");
            instance = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        try {
            LogUtils.d(TAG, "database onCreate now ....");
            // createTable fails if the table already exists; onCreate only runs for a new file, so
            // each table is created once.
            TableUtils.createTable(connectionSource, OrmliteGood.class);
            TableUtils.createTable(connectionSource, OrmliteDevices.class);
            TableUtils.createTable(connectionSource, OrmlitePrintInfo.class);
            TableUtils.createTable(connectionSource, OrmliteOrder.class);
            TableUtils.createTable(connectionSource, OrmliteOrderDetail.class);
        } catch (SQLException e) {
            e.printStackTrace();
            // Rethrown as Android's unchecked SQLException because onCreate cannot throw the
            // checked java.sql one; this makes the open fail instead of leaving a file without
            // tables.
            throw new android.database.SQLException("Could not create the tables", e);
        }
    }

    /**
     * No version has been released before this one, so there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {
    }

    /**
     * DAOs are cached by class name, so every DAO object of one bean shares one ORMLite DAO.
     */
    @Override
    public synchronized Dao getDao(Class superClass) throws SQLException {
        String className = superClass.getSimpleName();
        Dao dao = daos.get(className);
        if (dao == null) {
            dao = super.getDao(superClass);
            daos.put(className, dao);
        }
        return dao;
    }

    @Override
    public void close() {
        super.close();
        // Emptied after the superclass closes, so a later getDao asks ORMLite again rather than
        // returning a DAO cached before the close.
        daos.clear();
    }
}
