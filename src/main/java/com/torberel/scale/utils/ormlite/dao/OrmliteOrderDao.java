/*
 * Wraps an OrmLite Dao for OrmliteOrder rows in orderTable, giving the scale app order inserts,
 * batch deletes, transactional batch updates, time-range queries, counts and money totals. The Dao
 * is taken from the shared OrmliteDatabaseHandler singleton at construction. If that handler is
 * null, every method falls back to false, null or 0 without touching the database, and SQL errors
 * are printed and turned into those same fallback values. Order keys are built from the key of the
 * latest stored order: a 12-digit yyMMddHHmmss time, a 4-digit counter that restarts each day and
 * 6 random digits, 22 characters in all.
 */
package com.torberel.scale.utils.ormlite.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.torberel.scale.utils.ScaleUtil;
import com.torberel.scale.utils.TimeUlit;
import com.torberel.scale.utils.ormlite.OrmliteDatabaseHandler;
import com.torberel.scale.utils.ormlite.beans.OrmliteOrder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 描述：总订单表数据库操作
 */
public class OrmliteOrderDao {
    private static final String TAG = "OrmliteOrderDao";
    /**
     * Read once when the object is created; a null handler leaves orderDaoOpe null, which the
     * methods check before each database call.
     */
    private OrmliteDatabaseHandler databaseHandler = OrmliteDatabaseHandler.getInstance();
    private Dao<OrmliteOrder, Integer> orderDaoOpe;

    /**
     * getDao may throw, so whoever creates this DAO must handle SQLException.
     */
    public OrmliteOrderDao() throws SQLException {
        if (databaseHandler != null) {
            orderDaoOpe = databaseHandler.getDao(OrmliteOrder.class);
        }
    }

    /**
     * 生成订单id.
     *
     * @return
     */
    public String createOrderKey(long curTime) {
        // Stays null when the Dao is missing or the query throws, so callers can get null instead
        // of a key.
        String newOrderKey = null;
        if (orderDaoOpe != null) {
            try {
                String lastOrderKey = "";
                // The row with the highest orderId is taken as the latest order, and its key seeds
                // the next counter.
                GenericRawResults<String[]> rawResults = orderDaoOpe.queryRaw("select * from orderTable order by orderId desc LIMIT 1");
                List<String[]> lastOrderList = rawResults.getResults();
                if (lastOrderList != null && lastOrderList.size() > 0) {
                    String[] order = lastOrderList.get(0);
                    // Column index 3 of the raw "select *" row is the order key (orderId,
                    // guestId, moneyType, orderKey, ...), so this depends on the table's column
                    // order.
                    lastOrderKey = order[3];
                }
                // An empty table, or an empty key in the latest row, starts a fresh sequence at
                // counter 0001.
                if (!ScaleUtil.isStringEmpty(lastOrderKey)) {
                    newOrderKey = createOrderKeyOnOldKey(curTime, lastOrderKey);
                } else {//初始化的第一个id
                    // curTime is in seconds and is scaled to milliseconds. The 12-digit time, the
                    // 4-digit counter and the 6 random digits make the 22-character layout that
                    // createOrderKeyOnOldKey checks for.
                    String time = TimeUlit.timeMillisToDateStr(curTime * 1000, "yyMMddHHmmss");
                    String baseOrder = "0001";
                    String randomNum = ScaleUtil.getRandomNumber(6);
                    newOrderKey = time + baseOrder + randomNum;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return newOrderKey;
    }

    /**
     * 根据之前的订单号生成新的订单号
     *
     * @param lastOrderKey
     * @return
     */
    public String createOrderKeyOnOldKey(long curTime, String lastOrderKey) {
        String newOrderKey = null;
        // Only a 22-character key has the expected layout. Anything else, including null, goes to
        // the else branch and starts again at 0001.
        boolean enabled = (null != lastOrderKey) && (lastOrderKey.length() == 22);
        if (enabled) {
            try {
                // Converted to milliseconds once, so both the full timestamp and the day prefix
                // below come from the same instant.
                curTime = curTime * 1000;
                String newOrderNum = TimeUlit.timeMillisToDateStr(curTime, "yyMMddHHmmss");
                // The first six characters of a stored key are its yyMMdd day, so they can be
                // compared directly with newTimeStr.
                String oldTimeStr = lastOrderKey.substring(0, 6);
                String newTimeStr = TimeUlit.timeMillisToDateStr(curTime, "yyMMdd");
                int nextCountNum = 1;
                // The counter continues only when the old key is from the same day. On a new day
                // nextCountNum stays 1, so numbering restarts daily.
                if (oldTimeStr.equals(newTimeStr)) {//同一个订单流水号
                    // Characters 12 to 15 hold the counter, right after the 12-digit time. For
                    // example, an old counter "0007" parses to 7 and becomes 8.
                    String oldCountStr = lastOrderKey.substring(12, 16);
                    nextCountNum = Integer.parseInt(oldCountStr);
                    nextCountNum = nextCountNum + 1;
                }
                int countLength = String.valueOf(nextCountNum).length();
                String newCountStr = null;
                // Left-pads the counter to four digits by its length: 8 becomes "0008", 42 becomes
                // "0042" and 123 becomes "0123".
                switch (countLength) {
                    case 4:
                        newCountStr = nextCountNum + "";
                        break;
                    case 3:
                        newCountStr = "0" + nextCountNum;
                        break;
                    case 2:
                        newCountStr = "00" + nextCountNum;
                        break;
                    case 1:
                        newCountStr = "000" + nextCountNum;
                        break;
                }
                // Six random digits follow the counter, so keys built in the same second with the
                // same counter are unlikely to match.
                String randomNum = ScaleUtil.getRandomNumber(6);
                newOrderKey = newOrderNum + newCountStr + randomNum;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {//初始化的第一个id
            String time = TimeUlit.timeMillisToDateStr(curTime * 1000, "yyMMddHHmmss");
            String baseOrder = "0001";
            String randomNum = ScaleUtil.getRandomNumber(6);
            newOrderKey = time + baseOrder + randomNum;
        }
        return newOrderKey;
    }

    /**
     * 添加一条order.
     *
     * @param order
     * @return
     */
    public boolean orderAdd(OrmliteOrder order) {
        if (order == null)
            return false;
        try {
            if (orderDaoOpe != null) {
                orderDaoOpe.create(order);
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Reached when the Dao is missing or the insert throws.
        return false;
    }

    /**
     * 添加多条order数据.
     *
     * @param orderV2List
     * @return
     */
    public boolean orderBatchAdd(List<OrmliteOrder> orderV2List) {
        // A null or empty list returns false, so false does not always mean a database error.
        if (orderV2List != null && orderV2List.size() > 0) {
            try {
                if (orderDaoOpe != null) {
                    // Inserts every order in one Dao call and reports true without checking how
                    // many rows were written.
                    orderDaoOpe.create(orderV2List);
                    return true;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 批量清除order.
     *
     * @param orderV2List
     * @return
     */
    public boolean orderBatchDelete(List<OrmliteOrder> orderV2List) {
        if (orderV2List != null && orderV2List.size() > 0) {
            try {
                if (orderDaoOpe != null) {
                    // Rows are matched by the ids of the given objects; an entry whose id is not
                    // in the table matches nothing.
                    orderDaoOpe.delete(orderV2List);
                    return true;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 批量更新order.
     *
     * @param orderV2List
     * @return
     */
    public boolean orderUpdateList(final List<OrmliteOrder> orderV2List) {
        // An empty list counts as success without opening a transaction.
        if (orderV2List != null) {
            if (orderV2List.size() <= 0) {
                return true;
            }
        }

        if (databaseHandler == null) {
            return false;
        }
        // All updates run in one transaction on the handler's connection source, so if any update
        // throws, none of them are kept.
        TransactionManager transactionManager = new TransactionManager(databaseHandler.getConnectionSource());
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Each order is updated by its id, in list order. If orderDaoOpe is null, the loop
                // does nothing and the call still returns true.
                for (int i = 0; i < orderV2List.size(); i++) {
                    if (orderDaoOpe != null) {
                        orderDaoOpe.update(orderV2List.get(i));
                    }
                }
                return true;
            }
        };
        boolean isSuccess = false;
        try {
            // callInTransaction rolls back on a thrown update and reports it here as SQLException,
            // which leaves isSuccess false.
            isSuccess = transactionManager.callInTransaction(callable);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 查询所有状态不为2的订单.
     *
     * @return
     */
    public List<OrmliteOrder> queryAllOrder() {
        try {
            if (orderDaoOpe != null) {
                // Leaves out orderStatus 2, as the time-range, sum, visible-count and sync queries
                // here also do. getAllOrder, queryOrderForId and queryAllOrdersCount include those
                // rows.
                return orderDaoOpe.queryBuilder().where().ne("orderStatus", 2).query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询所有的订单.
     *
     * @return
     */
    public List<OrmliteOrder> getAllOrder() {
        try {
            if (orderDaoOpe != null) {
                // No filter, so orders with status 2 are included.
                return orderDaoOpe.queryBuilder().query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 通过id查询订单数据
     *
     * @param id
     * @return
     */
    public OrmliteOrder queryOrderForId(int id) {
        try {
            if (orderDaoOpe != null) {
                // Returns null when no row has that orderId.
                return orderDaoOpe.queryForId(id);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 查询某时间段内的订单.
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public List<OrmliteOrder> queryOnTimeOrder(long startTime, long endTime) {
        try {
            if (orderDaoOpe != null) {
                // The range is half-open: an order at exactly endTime is left out. Two ranges that
                // share a boundary therefore never count the same order twice.
                return orderDaoOpe.queryBuilder().where()
                        .ne("orderStatus", 2)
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
     * 查询某时间段内的订单,降序排列
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public List<OrmliteOrder> queryOnTimeOrderDesc(long startTime, long endTime) {
        try {
            if (orderDaoOpe != null) {
                // Same filter as queryOnTimeOrder, with the highest orderId first.
                return orderDaoOpe.queryBuilder().orderBy("orderId", false).where()
                        .ne("orderStatus", 2)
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
     * 获取成交金额.
     *
     * @param tempList
     * @return
     */
    public long queryClosingPricesSum(List<OrmliteOrder> tempList) {
        // Sums the list as given, with no status or time filter, so the result depends entirely on
        // how the list was built.
        long sum = 0;
        if (tempList != null && tempList.size() > 0) {
            for (int i = 0; i < tempList.size(); i++) {
                sum += tempList.get(i).getOrderClosingPrices();
            }
        }
        return sum;
    }

    /**
     * 获取某一时间段内的成交金额
     *
     * @param startTime
     * @param endTime
     * @param tempList
     * @return
     */
    public long queryOnTimeClosingPricesSum(long startTime, long endTime, List<OrmliteOrder> tempList) {
        // Applies the same half-open range in memory and skips null entries. Order status is not
        // checked here.
        long onTimeSum = 0;
        if (tempList != null && tempList.size() > 0) {
            for (int j = 0; j < tempList.size(); j++) {
                OrmliteOrder orderTemp = tempList.get(j);
                if (orderTemp != null) {
                    if (orderTemp.getOrderTimestamp() >= startTime && orderTemp.getOrderTimestamp() < endTime) {
                        onTimeSum += orderTemp.getOrderClosingPrices();
                    }
                }
            }
        }
        return onTimeSum;
    }

    /**
     * 获取某一时间段内的成交金额
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public long queryOnTimeClosingPricesSum(long startTime, long endTime) {
        if (orderDaoOpe != null) {
            // The timestamps are concatenated into the SQL as numbers. This gives the same filter
            // as queryOnTimeOrder, but the sum is computed in the database instead of loading
            // rows.
            String sql = "select sum(orderClosingPrices) from orderTable where "
                    + "orderStatus!=2 and "
                    + "orderTimestamp>=" + startTime + " and "
                    + "orderTimestamp<" + endTime;
            if (orderDaoOpe != null) {
                try {
                    GenericRawResults<String[]> rawResults = orderDaoOpe.queryRaw(sql);
                    List<String[]> data = rawResults.getResults();
                    // SUM over no matching rows yields one row holding null, which falls through
                    // to return 0.
                    if (data.size() == 1) {
                        if (data.get(0)[0] != null) {
                            return Long.parseLong(data.get(0)[0]);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * 获取某一时间段内，某个员工的成交金额
     *
     * @param startTime
     * @param endTime
     * @param orderEmployeeId
     * @return
     */
    public long queryOnTimeClosingPricesSum(long startTime, long endTime, int orderEmployeeId) {
        if (orderDaoOpe != null) {
            // Adds an employee filter to the range sum; for example, employee 3 produces
            // "employeeId=3 and" before the time conditions.
            String sql = "select sum(orderClosingPrices) from orderTable where "
                    + "orderStatus!=2 and "
                    + "employeeId=" + orderEmployeeId + " and "
                    + "orderTimestamp>=" + startTime + " and "
                    + "orderTimestamp<" + endTime;
            if (orderDaoOpe != null) {
                try {
                    GenericRawResults<String[]> rawResults = orderDaoOpe.queryRaw(sql);
                    List<String[]> data = rawResults.getResults();
                    if (data.size() == 1) {
                        if (data.get(0)[0] != null) {
                            return Long.parseLong(data.get(0)[0]);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * 获取总成交价总金额
     *
     * @param tempList
     * @return
     */
    public long queryTotalPricesSum(List<OrmliteOrder> tempList) {
        // Like queryClosingPricesSum, but adds orderTotalPrices instead of orderClosingPrices.
        long sum = 0;
        if (tempList != null && tempList.size() > 0) {
            for (int i = 0; i < tempList.size(); i++) {
                sum += tempList.get(i).getOrderTotalPrices();
            }
        }
        return sum;
    }

    /**
     * 获取某一时间段内的总成交价金额
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public long queryOnTimeTotalPricesSum(long startTime, long endTime) {
        if (orderDaoOpe != null) {
            // Same status and range filter as the closing-price SQL sum, but it sums
            // orderTotalPrices.
            String sql = "select sum(orderTotalPrices) from orderTable where "
                    + "orderStatus!=2 and "
                    + "orderTimestamp>=" + startTime + " and "
                    + "orderTimestamp<" + endTime;
            if (orderDaoOpe != null) {
                try {
                    GenericRawResults<String[]> rawResults = orderDaoOpe.queryRaw(sql);
                    List<String[]> data = rawResults.getResults();
                    if (data.size() == 1) {
                        if (data.get(0)[0] != null) {
                            return Long.parseLong(data.get(0)[0]);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * 获取现金总金额
     *
     * @param tempList
     * @return
     */
    public long queryCashClosingPricesSum(List<OrmliteOrder> tempList) {
        long sum = 0;
        if (tempList != null && tempList.size() > 0) {
            for (int i = 0; i < tempList.size(); i++) {
                // Only orders with payType 0 are added; other pay types contribute nothing.
                if (tempList.get(i).getPayType() == 0) {
                    sum += tempList.get(i).getOrderClosingPrices();
                }
            }
        }
        return sum;
    }

    /**
     * 获取某一时间段内的现金总金额
     *
     * @param startTime
     * @param endTime
     * @param tempList
     * @return
     */
    public long queryOnTimeCashClosingPricesSum(long startTime, long endTime, List<OrmliteOrder> tempList) {
        long onTimeSum = 0;
        if (tempList != null && tempList.size() > 0) {
            for (int j = 0; j < tempList.size(); j++) {
                OrmliteOrder orderTemp = tempList.get(j);
                if (orderTemp != null) {
                    if (orderTemp.getOrderTimestamp() >= startTime && orderTemp.getOrderTimestamp() < endTime) {
                        // Combines the half-open time range with payType 0. Status is not checked
                        // in memory.
                        if (tempList.get(j).getPayType() == 0) {
                            onTimeSum += tempList.get(j).getOrderClosingPrices();
                        }
                    }
                }
            }
        }
        return onTimeSum;
    }

    /**
     * 获取某一时间段内的现金总成交价金额
     *
     * @param startTime
     * @param endTime
     * @return
     */
    public long queryOnTimeCashClosingPricesSum(long startTime, long endTime) {
        if (orderDaoOpe != null) {
            // Database form of the same total: payType 0, status not 2 and a half-open range. An
            // empty match also returns 0.
            String sql = "select sum(orderClosingPrices) from orderTable where "
                    + "payType=0 and "
                    + "orderStatus!=2 and "
                    + "orderTimestamp>=" + startTime + " and "
                    + "orderTimestamp<" + endTime;
            if (orderDaoOpe != null) {
                try {
                    GenericRawResults<String[]> rawResults = orderDaoOpe.queryRaw(sql);
                    List<String[]> data = rawResults.getResults();
                    if (data.size() == 1) {
                        if (data.get(0)[0] != null) {
                            return Long.parseLong(data.get(0)[0]);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
        return 0;
    }

    /**
     * 获取状态不为2的订单数量.
     *
     * @return
     */
    public long queryShowOrdersCount() {
        try {
            if (orderDaoOpe != null) {
                // Counted in the database without loading rows. 0 also comes back when the Dao is
                // missing or the query fails.
                return orderDaoOpe.queryBuilder().where()
                        .ne("orderStatus", 2)
                        .countOf();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取所有订单的数量.
     *
     * @return
     */
    public long queryAllOrdersCount() {
        try {
            if (orderDaoOpe != null) {
                // Counts every row, including status 2, so it is at least queryShowOrdersCount
                // whenever both succeed.
                return orderDaoOpe.queryBuilder()
                        .countOf();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }


    /**
     * 查询需要同步订单列表
     *
     * @return
     */
    public List<OrmliteOrder> queryNeedSyncOrders() {
        try {
            if (orderDaoOpe != null) {
                // Status-2 rows are never returned, even when orderIsNeedSync is 1.
                return orderDaoOpe.queryBuilder().where()
                        .ne("orderStatus", 2)
                        .and().eq("orderIsNeedSync", 1)
                        .query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 删除老数据
     * 某一天开始的时间前 并且无需同步的订单
     *
     * @param beforeDayTime
     */
    public void deleteOldData(int beforeDayTime) {
        try {
            if (orderDaoOpe != null) {
                DeleteBuilder<OrmliteOrder, Integer> deleteBuilder = orderDaoOpe.deleteBuilder();
                // Removes rows older than beforeDayTime only when orderIsNeedSync is 0, whatever
                // their status. Rows still flagged 1 survive however old they are.
                deleteBuilder.where()
                        .lt("orderTimestamp", beforeDayTime).and()
                        .eq("orderIsNeedSync", 0);
                // The where clause must be attached before delete(), because a DeleteBuilder with
                // no where clause deletes every row.
                deleteBuilder.delete();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
