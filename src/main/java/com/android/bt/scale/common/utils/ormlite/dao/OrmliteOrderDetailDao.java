/*
 * Wraps an OrmLite DAO for OrmliteOrderDetail rows, offering single and batch inserts, a full
 * listing and time-window queries per good. As in the order DAO, each method checks the DAO set in
 * the constructor. Each method returns null or false instead of throwing when the DAO is null or a
 * SQLException is caught. Time windows are half-open: orderTimestamp >= start and < end.
 */
package com.android.bt.scale.common.utils.ormlite.dao;

import com.android.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteOrderDetail;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class OrmliteOrderDetailDao {

    private static final String TAG = "OrmliteOrderDetailDao";
    /** 订单细节 */
    private Dao<OrmliteOrderDetail, Integer> orderDetailDaoOpe;
    private OrmliteDatabaseHandler databaseHandler;

    /**
     * A SQLException from getDao reaches the caller; a null handler leaves the DAO null, so every
     * method returns its default.
     */
    public OrmliteOrderDetailDao() throws SQLException {
        databaseHandler = OrmliteDatabaseHandler.getInstance();
        if (databaseHandler != null) {
            orderDetailDaoOpe = databaseHandler.getDao(OrmliteOrderDetail.class);
        }
    }

    /**
     * Returns false for a null detail, a missing DAO or a failed insert.
     */
    public boolean orderDetailAdd(OrmliteOrderDetail order) {
        if (order == null) {
            return false;
        }
        try {
            if (orderDetailDaoOpe != null) {
                orderDetailDaoOpe.create(order);
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Inserts the list in one collection create call; a null or empty list returns false.
     */
    public boolean orderDetailBatchAdd(List<OrmliteOrderDetail> lists) {
        if (lists != null && lists.size() > 0) {
            try {
                if (orderDetailDaoOpe != null) {
                    orderDetailDaoOpe.create(lists);
                    return true;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public List<OrmliteOrderDetail> queryAllOrderDetail() {
        try {
            if (orderDetailDaoOpe != null) {
                return orderDetailDaoOpe.queryForAll();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Selects only the distinct goodNumber column, so each returned detail has just that field
     * filled; the numbers are copied into a new list. Returns null, not an empty list, when
     * nothing matches.
     */
    public List<Integer> queryOnTimeAllGoods(long timeStart, long timeEnd) {
        try {
            if (orderDetailDaoOpe != null) {
                List<OrmliteOrderDetail> detailLists = orderDetailDaoOpe.queryBuilder()
                        .selectColumns("goodNumber")
                        .distinct()
                        .where()
                        .ge("orderTimestamp", timeStart)
                        .and()
                        .lt("orderTimestamp", timeEnd)
                        .query();
                if (detailLists != null && detailLists.size() > 0) {
                    List<Integer> lists = new ArrayList<>();
                    for (int i = 0; i < detailLists.size(); i++) {
                        lists.add(detailLists.get(i).getGoodNumber());
                    }
                    return lists;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns every detail row for one good number in the window, or null on failure.
     */
    public List<OrmliteOrderDetail> queryOnTimeGoodOrderDetail(int goodNumber, long timeStart, long timeEnd) {
        try {
            if (orderDetailDaoOpe != null) {
                return orderDetailDaoOpe.queryBuilder()
                        .where()
                        .eq("goodNumber", goodNumber)
                        .and()
                        .ge("orderTimestamp", timeStart)
                        .and()
                        .lt("orderTimestamp", timeEnd)
                        .query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Each result row is a String array holding goodName and its summed orderMoney as text, one
     * row per distinct name, so callers must parse the sums.
     */
    public List<String[]> queryOnTimeGoodOrderDetailByName(long timeStart, long timeEnd) {
        if (orderDetailDaoOpe == null) {
            return null;
        }
        /** 得到如下的原始SQL后，通过queryRaw得到结果*/
        String statement = "select goodName, sum(orderMoney) from orderDetailTable where orderTimestamp>=" + timeStart
                + " and"
                + " orderTimestamp<" + timeEnd + " GROUP BY goodName";
        if (orderDetailDaoOpe != null) {
            try {
                List<String[]> results = orderDetailDaoOpe.queryRaw(statement).getResults();
                return results;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
