/*
 * Wraps an OrmLite Dao for OrmliteDevices rows, which the constructor takes from the
 * OrmliteDatabaseHandler singleton. Most lookups and single-field updates are keyed on the
 * macAddress column. Whole-entity create, update and delete go through the Dao. Column updates and
 * the bulk clear run raw SQL against devTable, with every value bound as a string. Devices of type
 * btPrint and wifiScale are kept apart: queryNetDevices leaves them out, and clearDevicesData
 * leaves them in the table.
 */
package com.torberel.scale.utils.ormlite.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.torberel.scale.utils.ormlite.OrmliteDatabaseHandler;
import com.torberel.scale.utils.ormlite.beans.OrmliteDevices;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class OrmliteDevicesDao {
	@SuppressWarnings("unused")
	private static final String TAG = "OrmliteDevicesDao";
	private OrmliteDatabaseHandler databaseHandler = null;
	private Dao<OrmliteDevices, Integer> devicesDaoOpe;

	public OrmliteDevicesDao() throws SQLException {
		databaseHandler = OrmliteDatabaseHandler.getInstance();
		if (databaseHandler != null)
			devicesDaoOpe = databaseHandler.getDao(OrmliteDevices.class);
	}

	/**
	 * Dao.delete on an entity matches the row by the device's id field, not by its MAC.
	 */
	public void devicesDelete(OrmliteDevices device) throws SQLException {
		if (devicesDaoOpe != null) {
			devicesDaoOpe.delete(device);
		}
	}

	/**
	 * The whole list is inserted through a single Dao call, with no empty-list check beforehand.
	 */
	public void devicesAdd(List<OrmliteDevices> devList) throws SQLException {
		if (devicesDaoOpe != null) {
			devicesDaoOpe.create(devList);
		}
	}

	public void devicesAdd(OrmliteDevices devices) throws SQLException {
		if (devicesDaoOpe != null) {
			devicesDaoOpe.create(devices);
		}
	}

	/**
	 * Dao.update finds the row by id and rewrites every mapped column. By contrast,
	 * updateDevicesData finds the row by macAddress.
	 */
	public void devicesUpdate(OrmliteDevices devices) throws SQLException {
		if (devicesDaoOpe != null) {
			devicesDaoOpe.update(devices);
		}
	}

	public List<OrmliteDevices> queryAllDevices() throws SQLException {
		if (devicesDaoOpe != null) {
			return devicesDaoOpe.queryForAll();
		}
		return null;
	}

	public OrmliteDevices queryDevicesById(String mac) throws SQLException {
		if (devicesDaoOpe != null) {
			List<OrmliteDevices> userInfo = devicesDaoOpe.queryBuilder()
					.where().eq("macAddress", mac).query();
			// A device is returned only when exactly one row has this MAC. No match and several
			// matches both give null.
			if (userInfo != null && userInfo.size() == 1) {
				return userInfo.get(0);
			}
		}
		return null;
	}

    /*
     * Retrieves all devices except those of type wifiScale and btPrint
     */
	public List<OrmliteDevices> queryNetDevices() throws SQLException {
		if (devicesDaoOpe != null) {
			// The two ne conditions are joined with and, so a row is kept only when its type
			// equals neither value. In SQL a null type fails both comparisons, so such rows are
			// left out as well.
			return devicesDaoOpe.queryBuilder().where().ne("type", "wifiScale")
					.and().ne("type", "btPrint").query();
		}
		return null;
	}

	public List<OrmliteDevices> queryDevicesByTpye(String type)
			throws SQLException {
		if (devicesDaoOpe != null) {
			return devicesDaoOpe.queryBuilder().where().eq("type", type)
					.query();
		}
		return null;
	}

	public void devicesUpdateList(final List<OrmliteDevices> devList)
			throws SQLException {
		// A null or empty list returns at once, without opening a transaction.
		if (devList != null && devList.size() > 0) {
			// All updates share one transaction on the handler's connection source. If any update
			// throws, callInTransaction rolls back the earlier ones and rethrows the failure as a
			// SQLException.
			TransactionManager transactionManager = new TransactionManager(
					databaseHandler.getConnectionSource());
			transactionManager.callInTransaction(new Callable<Boolean>() {

				@Override
				public Boolean call() throws Exception {
					for (int i = 0; i < devList.size(); i++) {
						if (devicesDaoOpe != null)
							devicesDaoOpe.update(devList.get(i));
					}
					return true;
				}
			});
		}
	}

	public void clearDevicesData() throws SQLException {
		if (devicesDaoOpe != null) {
			// Uses the same two type exclusions as queryNetDevices, so it removes the rows that
			// query would list and keeps the btPrint and wifiScale entries.
			String deleteSql = "delete from devTable where type<>'btPrint' and type<>'wifiScale'";
			devicesDaoOpe.executeRaw(deleteSql);
		}
	}

	public void devicesDeleteList(List<OrmliteDevices> devList)
			throws SQLException {
		if (devList != null && devList.size() > 0) {
			if (devicesDaoOpe != null) {
				// Deleting a collection matches each row by its id field.
				devicesDaoOpe.delete(devList);
			}
		}
	}

	public boolean isContains(String mac) throws SQLException {
		if (devicesDaoOpe != null) {
			List<OrmliteDevices> devices = devicesDaoOpe.queryBuilder().where()
					.eq("macAddress", mac).query();
			// Like queryDevicesById, this is true only for exactly one matching row, so a MAC
			// stored twice reads as absent.
			if (devices != null && devices.size() == 1) {
				return true;
			}
		}
		return false;
	}

	public void updateDevicesData(OrmliteDevices devices) throws SQLException {
		if (devicesDaoOpe != null) {
            // Finds the row by the device's MAC and overwrites six columns, including id itself. A
            // device whose MAC is not stored changes nothing.
            String updateSql = "update devTable"
                    + " set name=? ,id=? ,lastSyncTime=? ,info=? ,type=?"
                    + " ,marketManagerId=? where macAddress=?";
			// The arguments follow the order of the placeholders, with the MAC last.
			// String.valueOf turns a null field into the text "null" rather than SQL NULL.
			devicesDaoOpe.executeRaw(updateSql,
					String.valueOf(devices.getName()),
					String.valueOf(devices.getId()),
					String.valueOf(devices.getLastSyncTime()),
					String.valueOf(devices.getInfo()),
					String.valueOf(devices.getType()),
					String.valueOf(devices.getMarketManagerId()),
					String.valueOf(devices.getMacAddress()));
		}
	}

	/**
	 * This and each updater below follow one pattern: they set one column on the rows whose
	 * macAddress matches, with both values bound as text. For example, version "1.2" and a MAC
	 * bind as ("1.2", mac), and an unknown MAC updates no row.
	 */
	public void updateDevicesVersion(String mac, String version)
			throws SQLException {
		if (devicesDaoOpe != null) {
			String updateSql = "update devTable"
					+ " set " + "version=?"
					+ " where macAddress=?";
			devicesDaoOpe.executeRaw(updateSql, String.valueOf(version), String.valueOf(mac));
		}
	}

	public void updateScaleProtocolFlag(String mac, int protocolFlag)
			throws SQLException {
		if (devicesDaoOpe != null) {
			String updateSql = "update devTable"
					+ " set " + "protocolFlag=?"
					+ " where macAddress=?";
			// The int flag is bound as its decimal text, so 2 becomes "2".
			devicesDaoOpe.executeRaw(updateSql, String.valueOf(protocolFlag), String.valueOf(mac));
		}
	}

	public void updateDevicesIsUseLcd(String mac, int isUseLcd)
			throws SQLException {
		if (devicesDaoOpe != null) {
			String updateSql = "update devTable"
					+ " set " + "isUseLcd=?"
					+ " where macAddress=?";
			devicesDaoOpe.executeRaw(updateSql, String.valueOf(isUseLcd), String.valueOf(mac));
		}
	}

	/**
	 * Sets info on its own. updateDevicesData also writes info, along with five other columns.
	 */
	public void updateDevicesInfo(String mac, int info) throws SQLException {
		if (devicesDaoOpe != null) {
			String updateSql = "update devTable set " +
					"info=? where macAddress=?";
			devicesDaoOpe.executeRaw(updateSql, String.valueOf(info), String.valueOf(mac));
		}
	}

	public void updateDevicesIsNoSendName(String mac, int isNoSendName)
			throws SQLException {
		if (devicesDaoOpe != null) {
			String updateSql = "update devTable"
					+ " set " + "isNoSendName=?"
					+ " where macAddress=?";
			devicesDaoOpe.executeRaw(updateSql, String.valueOf(isNoSendName), String.valueOf(mac));
		}
	}

	public void updateDevicesIsSendAllGood(String mac, int isSendAllGood)
			throws SQLException {
		if (devicesDaoOpe != null) {
			String updateSql = "update devTable"
					+ " set " + "isSendAllGood=?"
					+ " where macAddress=?";
			devicesDaoOpe.executeRaw(updateSql, String.valueOf(isSendAllGood), String.valueOf(mac));
		}
	}

	public void updateDevicesLcdType(String mac, int lcdType)
			throws SQLException {
		if (devicesDaoOpe != null) {
			String updateSql = "update devTable"
					+ " set " + "lcdType=?"
					+ " where macAddress=?";
			devicesDaoOpe.executeRaw(updateSql, String.valueOf(lcdType), String.valueOf(mac));
		}
	}

	/**
	 * A null pin is bound as the text "null" through String.valueOf, not as SQL NULL.
	 */
	public void updateDevicesPin(String mac, String pin) throws SQLException {
		if (devicesDaoOpe != null) {
			String updateSql = "update devTable"
					+ " set " + "pin=? where macAddress=?";
			devicesDaoOpe.executeRaw(updateSql, String.valueOf(pin), String.valueOf(mac));
		}
	}

	public void updateDevicesName(String mac, String name) throws SQLException {
		if (devicesDaoOpe != null) {
			String updateSql = "update devTable"
					+ " set " + "name=? where macAddress=?";
			devicesDaoOpe.executeRaw(updateSql, String.valueOf(name), String.valueOf(mac));
		}
	}

	/**
	 * Writes the lastTime column. lastSyncTime is written by the next method and by
	 * updateDevicesData.
	 */
	public void updateDevicesLastTime(String mac, int lastTime)
			throws SQLException {
		if (devicesDaoOpe != null) {
			String updateSql = "update devTable"
					+ " set " + "lastTime=?"
					+ " where macAddress=?";
			devicesDaoOpe.executeRaw(updateSql, String.valueOf(lastTime), String.valueOf(mac));
		}
	}

	public void updateDevicesLastSyncTime(String mac, int lastSyncTime)
			throws SQLException {
		if (devicesDaoOpe != null) {
			String updateSql = "update devTable"
					+ " set " + "lastSyncTime=?"
					+ " where macAddress=?";
			devicesDaoOpe.executeRaw(updateSql, String.valueOf(lastSyncTime), String.valueOf(mac));
		}
	}

	/**
	 * isSync is passed as an int and bound as its decimal text, the same as the other flag
	 * updaters.
	 */
	public void updateDevicesSyncStatus(String mac, int isSync) throws SQLException {
		if (devicesDaoOpe != null) {
			String updateSql = "update devTable"
					+ " set " + "isSync=? where macAddress=?";
			devicesDaoOpe.executeRaw(updateSql, String.valueOf(isSync), String.valueOf(mac));
		}
	}
}
