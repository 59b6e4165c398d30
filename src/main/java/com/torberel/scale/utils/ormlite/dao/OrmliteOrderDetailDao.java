/*
 * Wraps an OrmLite Dao for OrmliteOrderDetail rows, the per-goods lines kept in orderDetailTable.
 * It offers single and batch inserts, batch deletes, a full read, a distinct list of goods
 * numbers, per-goods rows in a time range and sales totals grouped by goods name. The Dao comes
 * from the shared OrmliteDatabaseHandler at construction. When that handler is null, or a SQL call
 * fails, methods return false or null, and errors are only printed.
 */
package com.torberel.scale.utils.ormlite.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.stmt.QueryBuilder;
import com.torberel.scale.utils.ormlite.OrmliteDatabaseHandler;
import com.torberel.scale.utils.ormlite.beans.OrmliteOrderDetail;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：总订单表商品子表
 */
public class OrmliteOrderDetailDao {
    private static final String TAG = "OrmliteOrderDetailDao";
    /**
     * A null singleton leaves orderDetailDaoOpe null, which every method checks before using it.
     */
    private OrmliteDatabaseHandler databaseHandler = OrmliteDatabaseHandler.getInstance();
    private Dao<OrmliteOrderDetail, Integer> orderDetailDaoOpe;

    public OrmliteOrderDetailDao() throws SQLException {
        if (databaseHandler != null) {
            orderDetailDaoOpe = databaseHandler.getDao(OrmliteOrderDetail.class);
        }
    }

    /**
     * 添加一条OrderDetail.
     *
     * @param orderDetail
     * @return
     */
    public boolean orderDetailAdd(OrmliteOrderDetail orderDetail) {
        if (orderDetail == null)
            return false;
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

    /**
     * 添加多条OrderDetail.
     *
     * @param orderDetailList
     * @return
     */
    public boolean orderDetailBatchAdd(List<OrmliteOrderDetail> orderDetailList) {
        // A null or empty list returns false without touching the database.
        if (orderDetailList != null && orderDetailList.size() > 0) {
            try {
                if (orderDetailDaoOpe != null) {
                    orderDetailDaoOpe.create(orderDetailList);
                    return true;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 查询所有OrderDetail
     *
     * @return OrmliteOrderDetail
     */
    public List<OrmliteOrderDetail> queryAllOrderDetail() {
        try {
            if (orderDetailDaoOpe != null) {
                // Loads every detail row into memory with no filter.
                return orderDetailDaoOpe.queryForAll();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 批量清除OrderDetail.
     *
     * @param orderDetailList
     * @return
     */
    public boolean orderBatchDelete(List<OrmliteOrderDetail> orderDetailList) {
        if (orderDetailList != null && orderDetailList.size() > 0) {
            try {
                if (orderDetailDaoOpe != null) {
                    // Rows are matched by the ids of the given objects.
                    orderDetailDaoOpe.delete(orderDetailList);
                    return true;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 查询所有商品编号（去重），时间参数未参与查询
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public List<Integer> queryOnTimeAllGoods(long startTime, long endTime) {
        try {
            if (orderDetailDaoOpe != null) {
                QueryBuilder<OrmliteOrderDetail, Integer> queryBuilder = orderDetailDaoOpe.queryBuilder();
                // Only goodNumber is selected, so other fields of the returned objects are left
                // unset, and distinct drops repeated numbers.
                List<OrmliteOrderDetail> allGoodList = queryBuilder.selectColumns("goodNumber")
                        .distinct()
                        .query();
                // Returns null rather than an empty list when the table has no rows.
                if (allGoodList != null && allGoodList.size() > 0) {
                    List<Integer> goodNumberList = new ArrayList<>();
                    for (int i = 0; i < allGoodList.size(); i++) {
                        goodNumberList.add(allGoodList.get(i).getGoodNumber());
                    }
                    return goodNumberList;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询某段时间内某一商品的数据
     *
     * @param goodNumber
     * @param startTime
     * @param endTime
     * @return
     */
    public List<OrmliteOrderDetail> queryOnTimeGoodOrderDetail(int goodNumber, long startTime, long endTime) {
        try {
            if (orderDetailDaoOpe != null) {
                // Half-open range: an order at startTime is included and one at endTime is not. No
                // order-status filter applies to detail rows.
                return orderDetailDaoOpe.queryBuilder().where()
                        .eq("goodNumber", goodNumber)
                        .and().ge("orderTimestamp", startTime)
                        .and().lt("orderTimestamp", endTime)
                        .query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询某一时间段内每一个商品的销售总额
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public List<String[]> queryOnTimeGoodOrderDetailByName(long startTime, long endTime) {
        if (orderDetailDaoOpe != null) {
            // Each result row is {goodName, sum of orderMoney as text}. Grouping by name merges
            // goods that share a name even if their numbers differ. Null comes back when the Dao
            // is missing or the query fails.
            String sql = "select goodName, sum(orderMoney) from orderDetailTable"
                    + " where orderTimestamp>=" + startTime + " and " +
                    "orderTimestamp<" + endTime + " GROUP BY goodName";
            if (orderDetailDaoOpe != null) {
                try {
                    GenericRawResults<String[]> rawResults = orderDetailDaoOpe.queryRaw(sql);
                    return rawResults.getResults();
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
