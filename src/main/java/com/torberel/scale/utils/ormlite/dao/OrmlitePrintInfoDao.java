/*
 * Stores and looks up print layout records, each found by a device address plus a type string.
 * Three type values are defined, and each getter pairs an address with one of them. The Dao comes
 * from the shared OrmliteDatabaseHandler at construction. When that handler is null, getters
 * return null and writers return false or do nothing. One row per address and type is expected;
 * extra rows are logged as errors and the first one is returned.
 */
package com.torberel.scale.utils.ormlite.dao;

import com.j256.ormlite.dao.Dao;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.ScaleUtil;
import com.torberel.scale.utils.ormlite.OrmliteDatabaseHandler;
import com.torberel.scale.utils.ormlite.beans.OrmlitePrintInfo;

import java.sql.SQLException;
import java.util.List;

public class OrmlitePrintInfoDao {
    private static final String TAG = "OrmlitePrintInfoDao";
    /**
     * These strings are written to and matched against the type column exactly, so rows saved
     * under a different string are never found.
     */
    public static final String PRINT_YTPE = "print";
    public static final String BT_PRINT_YTPE = "btPrint";
    public static final String PRINT_LABEL_YTPE = "printTag";
    /**
     * A null singleton leaves printInfoDaoOpe null, and each method then skips the database.
     */
    private OrmliteDatabaseHandler databaseHandler = OrmliteDatabaseHandler.getInstance();
    private Dao<OrmlitePrintInfo, Integer> printInfoDaoOpe;

    public OrmlitePrintInfoDao() throws SQLException {
        if (databaseHandler != null) {
            printInfoDaoOpe = databaseHandler.getDao(OrmlitePrintInfo.class);
        }
    }

    /**
     * 获取小票打印格式
     *
     * @param address
     * @return
     */
    public OrmlitePrintInfo getPrintInfoForId(String address) {
        try {
            if (printInfoDaoOpe != null) {
                // The address is passed as given, even if empty, unlike getBtPrintInfoForId, which
                // rejects an empty address first.
                List<OrmlitePrintInfo> datas = printInfoDaoOpe.queryBuilder().where()
                        .eq("address", address)
                        .and().eq("type", PRINT_YTPE)
                        .query();
                // One match is the normal case. More than one is logged as an error and the first
                // row is still returned; no match gives null.
                if (datas != null && datas.size() == 1) {
                    return datas.get(0);
                } else if (datas != null && datas.size() > 1) {
                    LogUtils.e(TAG, "获取设备小票格式数据异常，数据超过一条！");
                    return datas.get(0);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取标签打印格式
     *
     * @param address
     * @return
     */
    public OrmlitePrintInfo getPrintTagInfoForId(String address) {
        try {
            if (printInfoDaoOpe != null) {
                // Same lookup as getPrintInfoForId, but with the label type.
                List<OrmlitePrintInfo> datas = printInfoDaoOpe.queryBuilder().where()
                        .eq("address", address)
                        .and().eq("type", PRINT_LABEL_YTPE)
                        .query();
                if (datas != null && datas.size() == 1) {
                    return datas.get(0);
                } else if (datas != null && datas.size() > 1) {
                    LogUtils.e(TAG, "获取设备标签格式数据异常，数据超过一条！");
                    return datas.get(0);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取蓝牙打印机打印格式
     *
     * @param address
     * @return
     */
    public OrmlitePrintInfo getBtPrintInfoForId(String address) {
        // An empty address returns null before any query runs.
        if (ScaleUtil.isStringEmpty(address)) return null;
        try {
            if (printInfoDaoOpe != null) {
                List<OrmlitePrintInfo> datas = printInfoDaoOpe.queryBuilder().where()
                        .eq("address", address)
                        .and().eq("type", BT_PRINT_YTPE)
                        .query();
                if (datas != null && datas.size() == 1) {
                    return datas.get(0);
                } else if (datas != null && datas.size() > 1) {
                    LogUtils.e(TAG, "获取蓝牙打印机小票格式数据异常，数据超过一条！");
                    return datas.get(0);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 添加PrintInfo
     *
     * @param printInfo
     * @return
     */
    public boolean printInfoAdd(OrmlitePrintInfo printInfo) {
        if (printInfo == null) return false;
        try {
            if (printInfoDaoOpe != null) {
                // Inserts a new row; no check is made for an existing row with the same address
                // and type.
                printInfoDaoOpe.create(printInfo);
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 更新PrintInfo
     *
     * @param printInfo
     * @return
     */
    public boolean printInfoUpdate(OrmlitePrintInfo printInfo) {
        if (printInfo == null) return false;
        if (printInfoDaoOpe != null) {
            try {
                // Updates the row matching printInfo's id. The result is false only for null
                // input, a missing Dao or an SQLException.
                printInfoDaoOpe.update(printInfo);
                return true;
            } catch (SQLException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * 删除PrintInfo
     *
     * @param printInfo
     */
    public void printInfoDelete(OrmlitePrintInfo printInfo) {
        if (printInfo == null) return;
        if (printInfoDaoOpe != null) {
            try {
                // Deletes by id. An error is only printed, because this method returns nothing to
                // the caller.
                printInfoDaoOpe.delete(printInfo);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
