/*
 * Keeps the device table in step with the app. It wraps an ORMLite DAO for OrmliteDevices, which
 * the constructor fetches once from the shared OrmliteDatabaseHandler singleton. Whole-object
 * create, update, delete and query calls sit next to raw SQL updates on devTable, each of which
 * changes one or a few columns of the row keyed by macAddress. Every method checks the DAO first,
 * so if no handler existed at construction the writes do nothing and the queries return null or
 * false. SQL errors are not caught and reach the caller, and the two list updates run inside one
 * transaction on the handler's connection source.
 */
package com.android.bt.scale.common.utils.ormlite.dao;

import com.android.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteDevices;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class OrmliteDevicesDao {

    /**
     * ORMLite DAO for OrmliteDevices with an Integer id; it stays null when the handler singleton
     * was null at construction, and every method tests it before use.
     */
    private Dao<OrmliteDevices, Integer> devicesDaoOpe;
    /**
     * Kept after construction so the list updates can take its connection source to open a
     * transaction.
     */
    private OrmliteDatabaseHandler databaseHandler;
    private static final String TAG = "OrmliteDevicesDao";

    /**
     * A null handler is not treated as an error: the object is still built, just without a DAO,
     * and later calls quietly do nothing.
     */
    @SuppressWarnings("unchecked")
    public OrmliteDevicesDao() throws SQLException {
        databaseHandler = OrmliteDatabaseHandler.getInstance();
        if (databaseHandler != null) {
            devicesDaoOpe = databaseHandler.getDao(OrmliteDevices.class);
        }
    }

    /**
     * 删除设备
     * @param macDev
     * @throws SQLException
     */
    public void devicesDelete(OrmliteDevices macDev) throws SQLException {
        // ORMLite deletes by the object's id field, so macDev must carry the stored id; its MAC
        // and other fields play no part in choosing the row.
        if (devicesDaoOpe != null) {
            devicesDaoOpe.delete(macDev);
        }
    }

    /**
     * 添加多个设备
     * @param macDevList
     * @throws SQLException
     */
    public void devicesAdd(List<OrmliteDevices> macDevList) throws SQLException {
        if (devicesDaoOpe != null) {
            // Inserts each element of the list as a new row; an empty list inserts nothing.
            devicesDaoOpe.create(macDevList);
        }
    }

    /**
     * 保存设备
     * @param macDev
     * @throws SQLException
     */
    public void devicesAdd(OrmliteDevices macDev) throws SQLException {
        if (devicesDaoOpe != null) {
            // Always inserts a new row; check isContains first, since the MAC lookups below treat
            // two rows with the same MAC as no match at all.
            devicesDaoOpe.create(macDev);
        }
    }

    /**
     * 更新设备
     * @param macDev
     * @throws SQLException
     */
    public void devicesUpdate(OrmliteDevices macDev) throws SQLException {
        if (devicesDaoOpe != null) {
            // Rewrites every mapped column of the row whose id matches macDev's id; the
            // affected-row count is discarded.
            devicesDaoOpe.update(macDev);
        }
    }

    /**
     * 查询所有设备
     * @return
     * @throws SQLException
     */
    public List<OrmliteDevices> queryAllDevices() throws SQLException {
        if (devicesDaoOpe != null) {
            // Returns rows of every type, unlike queryDevicesByTpye.
            return devicesDaoOpe.queryForAll();
        }
        // Null rather than an empty list when there is no DAO, so callers must test for both.
        return null;
    }

    /**
     * 根据MAC地址查询设备，只有唯一匹配时才返回
     * @return
     * @throws SQLException
     */
    public OrmliteDevices queryDevicesById(String id) throws SQLException {
        if (devicesDaoOpe != null) {
            // The parameter named id is compared with the macAddress column, not with the id
            // column.
            List<OrmliteDevices> list = devicesDaoOpe.queryBuilder().where().eq("macAddress", id).query();
            // Zero matches and several matches both end in null, e.g. two rows sharing one MAC
            // return null instead of either row.
            if ((list != null) && (list.size() == 1)) {
                return list.get(0);
            }
        }
        return null;
    }

    /**
     * 通过设备类型查询
     * @param type
     * @return
     * @throws SQLException
     */
    public List<OrmliteDevices> queryDevicesByTpye(String type) throws SQLException {
        if (devicesDaoOpe != null) {
            // Exact match on type: an unknown type gives an empty list, while a missing DAO gives
            // null.
            return devicesDaoOpe.queryBuilder().where().eq("type", type).query();
        }
        return null;
    }

    /**
     * 更新设备信息
     * @param devList
     * @throws SQLException
     */
    public void devicesUpdateList(final List<OrmliteDevices> devList) throws SQLException {
        // A null or empty list returns at once without opening a transaction.
        if (devList != null && devList.size() > 0) {
            ConnectionSource connService = databaseHandler.getConnectionSource();
            TransactionManager manager = new TransactionManager(connService);
            // All updates share one transaction: if any update throws, the ones already done are
            // rolled back and the SQLException reaches the caller. The callable's true result is
            // not used.
            manager.callInTransaction(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    for (int i = 0; i < devList.size(); i++) {
                        // Tested per element; without a DAO the loop still runs but writes
                        // nothing.
                        if (devicesDaoOpe != null) {
                            devicesDaoOpe.update(devList.get(i));
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * 批量更新设备连接状态
     * @param devList
     * @throws SQLException
     */
    public void devicesUpdateConnectStatus(final List<OrmliteDevices> devList) throws SQLException {
        if (devList != null && devList.size() > 0) {
            ConnectionSource connService = databaseHandler.getConnectionSource();
            TransactionManager manager = new TransactionManager(connService);
            manager.callInTransaction(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    for (int i = 0; i < devList.size(); i++) {
                        if (devicesDaoOpe != null) {
                            OrmliteDevices device = devList.get(i);
                            // Only isConnect changes, and the row is found by macAddress, so the
                            // device objects need no id.
                            String updateSql = "update devTable set isConnect=? where macAddress=?";

                            // Both values are bound as text through String.valueOf, so a null MAC
                            // becomes the text "null". A MAC with no row updates nothing and
                            // raises no error.
                            devicesDaoOpe.executeRaw(updateSql, String.valueOf(device.getIsConnect()),
                                    String.valueOf(device.getMacAddress()));
                        }
                    }
                    return true;
                }
            });
        }
    }

    /**
     * 更新设备连接状态
     * @param device
     * @throws SQLException
     */
    public void devicesUpdateConnectStatus(OrmliteDevices device) throws SQLException {
        // The same isConnect update for one device, run outside any transaction.
        if (devicesDaoOpe != null) {
            String updateSql = "update devTable set isConnect=? where macAddress=?";

            devicesDaoOpe.executeRaw(updateSql, String.valueOf(device.getIsConnect()),
                    String.valueOf(device.getMacAddress()));
        }
    }

    /**
     * 清空设备数据
     * */
    public void clearDevicesData() throws SQLException {
        if (devicesDaoOpe != null) {
            // Removes only rows whose type is btScale or mobileScale; rows of any other type stay
            // in devTable.
            String delSql = "delete from devTable where type=\'btScale\' or type=\'mobileScale\'";
            devicesDaoOpe.executeRaw(delSql);
        }
    }

    /**
     * 删除设备
     * @param devs
     * @throws SQLException
     */
    public void devicesDeleteList(List<OrmliteDevices> devs) throws SQLException {
        // Null or empty lists skip the call entirely.
        if (devs != null && devs.size() > 0) {
            if (devicesDaoOpe != null) {
                // Each element is deleted by its id field, as in devicesDelete.
                devicesDaoOpe.delete(devs);
            }
        }
    }

    /**
     * 判断该macAddress是否已存在数据库中
     * @param macAddress
     * @return
     * @throws SQLException
     */
    public boolean isContains(String macAddress) throws SQLException {
        if (devicesDaoOpe != null) {
            List<OrmliteDevices> list = devicesDaoOpe.queryBuilder().where().eq("macAddress", macAddress).query();

            // True only for exactly one match; a MAC stored twice counts as absent, just as
            // queryDevicesById returns null for it.
            if ((list != null) && (list.size() == 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 更新设备名称、id、lastSyncTime和info
     * @param dev
     * @throws SQLException
     */
    public void updateDevicesData(OrmliteDevices dev) throws SQLException {
        if (devicesDaoOpe != null) {
            // Sets four columns of the row found by macAddress. The id column is overwritten from
            // dev as well, so the stored id follows whatever dev holds, and a null field is stored
            // as the text "null".
            String updateSql = "update devTable set name=? ,id=? ,lastSyncTime=? ,info=? where macAddress=?";
            devicesDaoOpe.executeRaw(updateSql, String.valueOf(dev.getName()), String.valueOf(dev.getId()),
                    String.valueOf(dev.getLastSyncTime()), String.valueOf(dev.getInfo()),
                    String.valueOf(dev.getMacAddress()));
        }
    }

    /**
     * 更新设备密钥
     * @param dev
     * @throws SQLException
     */
    public void updateDevicesSecretKey(OrmliteDevices dev) throws SQLException {
        if (devicesDaoOpe != null) {
            String updateSql = "update devTable set secretKey=? where macAddress=?";
            // Changes only secretKey, leaving the rest of the row untouched.
            devicesDaoOpe.executeRaw(updateSql, String.valueOf(dev.getSecretKey()),
                    String.valueOf(dev.getMacAddress()));
        }
    }

    /**
     * 更新设备版本号
     * @param macAddress
     * @param version
     * @throws SQLException
     */
    public void updateDevicesVersion(String macAddress, String version)
            throws SQLException {
        if (devicesDaoOpe != null) {
            String updateSql = "update devTable set version=? where macAddress=?";
            // The setters from here on share one pattern: a single column is set on the row with
            // the given MAC, and each value is bound as its String.valueOf text.
            devicesDaoOpe.executeRaw(updateSql, String.valueOf(version), String.valueOf(macAddress));
        }
    }

    /**
     * 更新设备是否采用lcd屏
     * @param macAddress
     * @param isUseLcd
     * @throws SQLException
     */
    public void updateDevicesIsUseLcd(String macAddress, int isUseLcd) throws SQLException {
        if (devicesDaoOpe != null) {
            String updateSql = "update devTable set isUseLcd=? where macAddress=?";
            // The int flag is stored as its decimal text, e.g. 1 becomes "1".
            devicesDaoOpe.executeRaw(updateSql, String.valueOf(isUseLcd), String.valueOf(macAddress));
        }
    }

    /**
     * 更新设备info
     * @param macAddress
     * @param info
     * @throws SQLException
     */
    public void updateDevicesInfo(String macAddress, int info) throws SQLException {
        if (devicesDaoOpe != null) {
            String updateSql = "update devTable set info=? where macAddress=?";
            devicesDaoOpe.executeRaw(updateSql, String.valueOf(info), String.valueOf(macAddress));
        }
    }

    /**
     * 更新设备是否发送商品名开关
     * @param macAddress
     * @param isNoSendName
     * @throws SQLException
     */
    public void updateDevicesIsNoSendName(String macAddress, int isNoSendName)
            throws SQLException {
        if (devicesDaoOpe != null) {
            String updateSql = "update devTable set isNoSendName=? where macAddress=?";
            devicesDaoOpe.executeRaw(updateSql, String.valueOf(isNoSendName), String.valueOf(macAddress));
        }
    }

    /**
     * 更新设备是否发送全部商品开关
     * @param macAddress
     * @param isSendAllGood
     * @throws SQLException
     */
    public void updateDevicesIsSendAllGood(String macAddress, int isSendAllGood)
            throws SQLException {
        if (devicesDaoOpe != null) {
            String updateSql = "update devTable set isSendAllGood=? where macAddress=?";
            devicesDaoOpe.executeRaw(updateSql, String.valueOf(isSendAllGood), String.valueOf(macAddress));
        }
    }

    /**
     * 更新设备lcd屏类型
     * @param macAddress
     * @param lcdType
     * @throws SQLException
     */
    public void updateDevicesLcdType(String macAddress, int lcdType) throws SQLException {
        if (devicesDaoOpe != null) {
            String updateSql = "update devTable set lcdType=? where macAddress=?";
            devicesDaoOpe.executeRaw(updateSql, String.valueOf(lcdType), String.valueOf(macAddress));
        }
    }

    /**
     * 更新设备密码
     * @param macAddress
     * @param pin
     * @throws SQLException
     */
    public void updateDevicesPin(String macAddress, String pin) throws SQLException {
        if (devicesDaoOpe != null) {
            String updateSql = "update devTable set pin=? where macAddress=?";
            devicesDaoOpe.executeRaw(updateSql, String.valueOf(pin), String.valueOf(macAddress));
        }
    }

    /**
     * 更新设备名称
     * @param macAddress
     * @param name
     * @throws SQLException
     */
    public void updateDevicesName(String macAddress, String name) throws SQLException {
        if (devicesDaoOpe != null) {
            String updateSql = "update devTable set name=? where macAddress=?";
            devicesDaoOpe.executeRaw(updateSql, String.valueOf(name), String.valueOf(macAddress));
        }
    }

    /**
     * 更新设备最后使用时间
     * @param macAddress
     * @param lastTime
     * @throws SQLException
     */
    public void updateDevicesLastTime(String macAddress, int lastTime) throws SQLException {
        if (devicesDaoOpe != null) {
            String updateSql = "update devTable set lastTime=? where macAddress=?";
            // lastTime is an int here; values are written as given with no range check.
            devicesDaoOpe.executeRaw(updateSql, String.valueOf(lastTime), String.valueOf(macAddress));
        }
    }

    /**
     * 更新设备最后同步时间
     * @param macAddress
     * @param lastSyncTime
     * @throws SQLException
     */
    public void updateDevicesLastSyncTime(String macAddress, int lastSyncTime)
            throws SQLException {
        if (devicesDaoOpe != null) {
            String updateSql = "update devTable set lastSyncTime=? where macAddress=?";
            devicesDaoOpe.executeRaw(updateSql, String.valueOf(lastSyncTime), String.valueOf(macAddress));
        }
    }

    /**
     * 更新设备是否同步中
     * @param macAddress
     * @param isSync
     * @throws SQLException
     */
    public void updateDevicesSyncStatus(String macAddress, int isSync) throws SQLException {
        if (devicesDaoOpe != null) {
            String updateSql = "update devTable set isSync=? where macAddress=?";
            // isSync takes the int as passed, e.g. 0 or 1; no other value is refused.
            devicesDaoOpe.executeRaw(updateSql, String.valueOf(isSync), String.valueOf(macAddress));
        }
    }

}
