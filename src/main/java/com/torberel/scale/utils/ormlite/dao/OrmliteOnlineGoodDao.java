/*
 * Keeps a local copy of online goods in an ORMLite table reached through the shared
 * OrmliteDatabaseHandler. The copy can be replaced wholesale, read in full, or changed row by row.
 * Null inputs and a missing Dao make the write methods return without action.
 */
package com.torberel.scale.utils.ormlite.dao;

import com.j256.ormlite.dao.Dao;
import com.torberel.scale.utils.ormlite.OrmliteDatabaseHandler;
import com.torberel.scale.utils.ormlite.beans.OrmliteOnlineGood;

import java.sql.SQLException;
import java.util.List;

/**
 * Ormlite在线商品Dao
 */
public class OrmliteOnlineGoodDao {

    private static final String  TAG = "OrmliteOnlineGoodDao";
    private Dao<OrmliteOnlineGood, Integer> goodDaoOpe;
    private OrmliteDatabaseHandler databaseHandler = OrmliteDatabaseHandler.getInstance();

    public OrmliteOnlineGoodDao() throws SQLException {
        if (databaseHandler != null) {
            goodDaoOpe = databaseHandler.getDao(OrmliteOnlineGood.class);
        }
    }


    /**
     * Deletes every stored row first, then inserts the given list, so a null or empty list leaves
     * the table empty.
     */
    public void updateAllData(List<OrmliteOnlineGood> list) throws SQLException {
        if (goodDaoOpe != null) {
            List<OrmliteOnlineGood> qureidData = goodDaoOpe.queryForAll();
            if (qureidData != null && qureidData.size() > 0) {
                goodDaoOpe.delete(qureidData);
            }
            if (list != null && list.size() > 0) {
                goodDaoOpe.create(list);
            }
        }
    }


    /**
     * Returns null only when no Dao was obtained.
     */
    public List<OrmliteOnlineGood> getAllOnlineGood() throws SQLException {
        if (goodDaoOpe != null) {
            return goodDaoOpe.queryForAll();
        }
        return null;
    }


    public void onlineGoodAdd(OrmliteOnlineGood orm) throws SQLException {
        if (orm == null) {
            return;
        }
        if (goodDaoOpe != null) {
            goodDaoOpe.create(orm);
        }
    }


    /**
     * update locates the row by the bean's id, so orm must carry the id of an existing row.
     */
    public void onlineGoodUpdate(OrmliteOnlineGood orm) throws SQLException {
        if (orm == null) {
            return;
        }
        if (goodDaoOpe != null) {
            goodDaoOpe.update(orm);
        }
    }

    /**
     * Rows are removed by their ids, and a null or empty list returns before any database call.
     */
    public void deleteListData(List<OrmliteOnlineGood> list) throws SQLException {
        if (goodDaoOpe == null)
            return;
        if (list == null || list.size() <= 0)
            return;
        goodDaoOpe.delete(list);
    }


}
