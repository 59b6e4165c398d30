/*
 * Stores and reads per-item order detail rows in localOrderDetailTable through an ORMLite Dao from
 * the shared OrmliteDatabaseHandler. Details are linked to orders by orderKey: they are fetched or
 * deleted by that key. A per-goods summary groups them by goodsName over a half-open timestamp
 * range. Batch updates run inside one transaction on the handler's connection source.
 */
package com.torberel.scale.utils.ormlite.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.torberel.scale.utils.ormlite.OrmliteDatabaseHandler;
import com.torberel.scale.utils.ormlite.beans.OrmliteLocalOrderDetail;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * ormLite 本地订单明细dao
 */
public class OrmliteLocalOrderDetailDao {

    private static final String TAG = "OrmliteLocalOrderDetailDao";

    private Dao<OrmliteLocalOrderDetail, Integer> orderDetailDaoOpe;
    private OrmliteDatabaseHandler databaseHandler = OrmliteDatabaseHandler.getInstance();

    public OrmliteLocalOrderDetailDao() throws SQLException {
        if (databaseHandler != null) {
            orderDetailDaoOpe = databaseHandler.getDao(OrmliteLocalOrderDetail.class);
        }
    }


    /**
     * Each row is {goodsName, sum of money, sum of weight, sum of count, number of detail rows}
     * for details in [startTime, endTime). Returns null when the Dao is missing or the query
     * fails.
     */
    public List<String[]>  queryGoodOrderDetailByName(long startTime, long endTime) {
        String strSql = "select goodsName, sum(localOrderDetailTable.money) as money, sum(localOrderDetailTable.weight) as weight, " +
                "sum(localOrderDetailTable.count) as count, COUNT(localOrderDetailTable.goodsName) as nums" +
                " from localOrderDetailTable where orderTimestamp>="+startTime+" and orderTimestamp<"+endTime+" GROUP BY goodsName";
        if (orderDetailDaoOpe != null) {
            try {
                List<String[]> data = orderDetailDaoOpe.queryRaw(strSql).getResults();
                return data;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Returns true only when the whole list was handed to create without an SQLException.
     */
    public boolean orderDetailBatchAdd(List<OrmliteLocalOrderDetail> orderDetailList) {
        try {
            if (orderDetailDaoOpe != null) {
                orderDetailDaoOpe.create(orderDetailList);
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Runs the DELETE through updateRaw. orderKey must be a full parenthesized IN list, the same
     * format the order Dao's delete takes, so details and their orders can be removed with one key
     * list.
     */
    public void doDeleteOrderDetails(String orderKey) throws SQLException {
        String strSql = "DELETE FROM localOrderDetailTable WHERE orderKey IN " + orderKey;
        if (orderDetailDaoOpe != null) {
            orderDetailDaoOpe.updateRaw(strSql);
        }
    }


    /**
     * Returns every detail row for the order key, so an order with several items yields several
     * entries.
     */
    public List<OrmliteLocalOrderDetail> getOrderDetailById(String orderNo) throws SQLException {
        if (orderDetailDaoOpe != null) {
            List<OrmliteLocalOrderDetail> list = orderDetailDaoOpe.queryBuilder().where().eq("orderKey", orderNo).query();
            return list;
        }
        return null;
    }


    /**
     * callInTransaction commits only after every update succeeds. An exception from any update
     * rolls all of them back and is rethrown as SQLException. A null or empty list does nothing.
     */
    public void orderDetailBatchUpdate(final List<OrmliteLocalOrderDetail> orderDetailList) throws SQLException {
        if (orderDetailList != null && orderDetailList.size() > 0) {
            TransactionManager transactionManager = new TransactionManager(databaseHandler.getConnectionSource());
            transactionManager.callInTransaction(new Callable<Boolean>() {
                @Override
                public Boolean call() throws Exception {
                    for (int i=0;i<orderDetailList.size();i++) {
                        if (orderDetailDaoOpe != null) {
                            orderDetailDaoOpe.update(orderDetailList.get(i));
                        }
                    }
                    return true;
                }
            });
        }
    }


    public boolean orderDetailAdd(OrmliteLocalOrderDetail orderDetail) {
        if (orderDetail == null) {
            return false;
        }
        try {
            if (orderDetailDaoOpe != null) {
                orderDetailDaoOpe.create(orderDetail);
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }


}
