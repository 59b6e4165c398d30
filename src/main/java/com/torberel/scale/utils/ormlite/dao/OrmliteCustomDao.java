/*
 * Wraps an OrmLite Dao for OrmliteCustom rows, which the constructor takes once from the
 * OrmliteDatabaseHandler singleton. It offers insert, update, delete by id, a row count, paged and
 * full listings, and lookups by id or name. Every method first checks that the Dao was obtained.
 * If it was not, writes do nothing, the count returns 0, listings and lookups return null, and the
 * name check returns false.
 */
package com.torberel.scale.utils.ormlite.dao;

import com.j256.ormlite.dao.Dao;
import com.torberel.scale.utils.ormlite.OrmliteDatabaseHandler;
import com.torberel.scale.utils.ormlite.beans.OrmliteCustom;

import java.sql.SQLException;
import java.util.List;

public class OrmliteCustomDao {
	@SuppressWarnings("unused")
	private static final String TAG = "OrmliteCustomDao";
	private OrmliteDatabaseHandler databaseHandler = null;
	private Dao<OrmliteCustom, Integer> customDaoOpe;

	public OrmliteCustomDao() throws SQLException {
		databaseHandler = OrmliteDatabaseHandler.getInstance();
		if (databaseHandler != null)
			customDaoOpe = databaseHandler.getDao(OrmliteCustom.class);
	}

	public void customAdd(OrmliteCustom custom) throws SQLException {
		if (customDaoOpe != null) {
			customDaoOpe.create(custom);
		}
	}

	public void customUpdate(OrmliteCustom custom) throws SQLException {
		if (customDaoOpe != null) {
			customDaoOpe.update(custom);
		}
	}

	/**
	 * Deletes the customer with the given id using a raw statement.
	 * 
	 * @param id
	 * @throws SQLException
	 */
	public void customDelete(int id) throws SQLException {
		if (customDaoOpe != null) {
			// Raw SQL skips the Dao's entity mapping, so the table name is written out here.
			// Because id is an int, the statement can only hold a number after "id=".
			String deleteSql = "delete from customTable WHERE id=" + id;
			customDaoOpe.executeRaw(deleteSql);
		}
	}

	public long queryCustomsCount() throws SQLException {
		if (customDaoOpe != null)
			return customDaoOpe.queryBuilder().countOf();
		return 0;
	}

	/**
	 * currentNum is 1-based. With perNum 10 and currentNum 3, the offset is (3-1)*10 = 20, so the
	 * page holds the 21st to 30th rows in descending id order.
	 */
	public List<OrmliteCustom> queryCustomsinfo(long perNum, long currentNum) throws SQLException {
		if (customDaoOpe != null)
			return customDaoOpe.queryBuilder().offset((currentNum - 1) * perNum)
					.limit(perNum).orderBy("id", false).query();
		return null;
	}

	/**
	 * Uses the same descending id order as the paged query but has no offset or limit, so every
	 * row is returned.
	 */
	public List<OrmliteCustom> queryCustomsinfo() throws SQLException {
		if (customDaoOpe != null)
			return customDaoOpe.queryBuilder().orderBy("id", false)
					.query();
		return null;
	}

	/**
	 * 
	 * @param key
	 *            the customer id
	 * @return name
	 * @throws SQLException
	 */
	public String getCustomsById(int key) throws SQLException {
		if (customDaoOpe != null) {
			List<OrmliteCustom> userInfo = customDaoOpe.queryBuilder()
					.where().eq("id", key).query();
			// Only the first match's name is returned. An id with no row gives null, the same as
			// when the Dao is missing.
			if (userInfo != null && userInfo.size() > 0) {
				return userInfo.get(0).getName();
			}
		}
		return null;
	}

	/**
	 * Checks whether a customer with the given name exists
	 * 
	 * @param name
	 * @return
	 * @throws SQLException
	 */
	public boolean isCustomsExit(String name) throws SQLException {
		if (customDaoOpe != null) {
			List<OrmliteCustom> userInfo = customDaoOpe.queryBuilder()
					.where().eq("name", name).query();
			// Any number of rows with this name, one or more, counts as existing.
			if (userInfo != null && userInfo.size() > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Retrieves a single customer by id.
	 * 
	 * @param id id of the customer to take
	 * @throws SQLException
	 */
	public OrmliteCustom getCustom(int id) throws SQLException {
		if (customDaoOpe != null) {
			List<OrmliteCustom> userInfo = customDaoOpe.queryBuilder()
					.where().eq("id", id).query();
			if (userInfo != null && userInfo.size() > 0) {
				return userInfo.get(0);
			}
		}
		return null;
	}

}
