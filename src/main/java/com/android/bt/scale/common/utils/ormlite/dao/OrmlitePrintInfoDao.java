/*
 * Stores and looks up printer format records, matched on a device address and a type string given
 * by one of the three constants. Each lookup filters on the address plus one type and expects one
 * row. If several rows match, it logs an error and still returns the first; with none, or on
 * failure, it returns null. Inserts and updates report success as a boolean.
 */
package com.android.bt.scale.common.utils.ormlite.dao;

import com.torberel.scale.utils.LogUtils;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.android.bt.scale.common.utils.ormlite.beans.OrmlitePrintInfo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

public class OrmlitePrintInfoDao {

    private static final String TAG = "OrmlitePrintInfoDao";
    private Dao<OrmlitePrintInfo, Integer> printInfoDaoOpe;
    private OrmliteDatabaseHandler databaseHandler;

    /**
     * These exact strings are what the lookups compare against the type column, so records must be
     * stored with one of them.
     */
    public static final String BT_PRINT_YTPE = "btPrint";
    public static final String PRINT_YTPE = "print";
    public static final String PRINT_TAG_YTPE = "printTag";

    public OrmlitePrintInfoDao() throws SQLException {
        databaseHandler = OrmliteDatabaseHandler.getInstance();
        if (databaseHandler != null) {
            printInfoDaoOpe = databaseHandler.getDao(OrmlitePrintInfo.class);
        }
    }

    /**
     * Looks up the record with type PRINT_YTPE for this address; unlike getBtPrintInfoForId, an
     * empty address is still queried.
     */
    public OrmlitePrintInfo getPrintInfoForId(String address) {
        try {
            if (printInfoDaoOpe != null) {
                List<OrmlitePrintInfo> lists = printInfoDaoOpe.queryBuilder()
                        .where()
                        .eq("address", address)
                        .and()
                        .eq("type", PRINT_YTPE)
                        .query();
                if (lists != null && lists.size() == 1) {
                    return lists.get(0);
                } else if (lists != null && lists.size() > 1) {
                    LogUtils.e(TAG, "获取设备小票格式数据异常，数据超过一条！");
                    return lists.get(0);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same lookup as getPrintInfoForId but for type PRINT_TAG_YTPE.
     */
    public OrmlitePrintInfo getPrintTagInfoForId(String address) {
        try {
            if (printInfoDaoOpe != null) {
                List<OrmlitePrintInfo> lists = printInfoDaoOpe.queryBuilder()
                        .where()
                        .eq("address", address)
                        .and()
                        .eq("type", PRINT_TAG_YTPE)
                        .query();
                if (lists != null && lists.size() == 1) {
                    return lists.get(0);
                } else if (lists != null && lists.size() > 1) {
                    LogUtils.e(TAG, "获取设备标签格式数据异常，数据超过一条！");
                    return lists.get(0);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public OrmlitePrintInfo getBtPrintInfoForId(String address) {
        // An empty address returns null before any query runs.
        if (ScaleUtil.isStringEmpty(address)) {
            return null;
        }
        try {
            if (printInfoDaoOpe != null) {
                List<OrmlitePrintInfo> lists = printInfoDaoOpe.queryBuilder()
                        .where()
                        .eq("address", address)
                        .and()
                        .eq("type", BT_PRINT_YTPE)
                        .query();
                if (lists != null && lists.size() == 1) {
                    return lists.get(0);
                } else if (lists != null && lists.size() > 1) {
                    LogUtils.e(TAG, "获取蓝牙打印机小票格式数据异常，数据超过一条！");
                    return lists.get(0);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean printInfoAdd(OrmlitePrintInfo printInfo) {
        if (printInfo == null) {
            return false;
        }
        try {
            if (printInfoDaoOpe != null) {
                printInfoDaoOpe.create(printInfo);
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * OrmLite updates the row matching the object's id, so printInfo should carry the id of a
     * stored record. The updated-row count is ignored, so true means only that no exception
     * occurred.
     */
    public boolean printInfoUpdate(OrmlitePrintInfo printInfo) {
        if (printInfo == null) {
            return false;
        }
        if (printInfoDaoOpe != null) {
            try {
                printInfoDaoOpe.update(printInfo);
                return true;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
