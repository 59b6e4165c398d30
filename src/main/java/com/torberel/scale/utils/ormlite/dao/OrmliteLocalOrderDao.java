/*
 * Reads and writes local order rows of localOrderTable through an ORMLite Dao taken from the
 * shared OrmliteDatabaseHandler instance. Reporting methods build raw SQL strings that filter
 * orderTimestamp as a half-open range [start, end). They return either raw String[] rows or
 * OrmliteLocalOrder objects rebuilt column by column. Daily series repeat a one-day aggregate
 * query and move both window edges forward together. Write methods create, update, re-type or
 * delete rows, and deletes and status changes take an already formatted IN list. When no Dao was
 * obtained, every method falls back to null, zero, false or no action.
 */
package com.torberel.scale.utils.ormlite.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.torberel.scale.utils.TimeUlit;
import com.torberel.scale.utils.ormlite.OrmliteDatabaseHandler;
import com.torberel.scale.utils.ormlite.beans.OrmliteLocalOrder;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * OrmLite 本地订单Dao
 */
public class OrmliteLocalOrderDao {

    private static final String TAG = "OrmliteLocalOrderDao";

    /**
     * Set once in the constructor and left null when the handler instance is null, which is why
     * every method checks it before use.
     */
    private Dao<OrmliteLocalOrder, Integer> orderDaoOpe;
    private OrmliteDatabaseHandler databaseHandler = OrmliteDatabaseHandler.getInstance();

    public OrmliteLocalOrderDao() throws SQLException {
        if (databaseHandler != null) {
            orderDaoOpe = databaseHandler.getDao(OrmliteLocalOrder.class);
        }
    }

    /**
     * Groups orders in [startTime, endTime) by orderType, and each row is {orderType, sum of
     * orderClosingPrices, sum of profit, order count} as strings. Returns null when no Dao exists
     * or the query fails, so callers must expect null rather than an empty list.
     */
    public List<String[]> queryOrderTotalSum(long startTime, long endTime)  {
        String strSql = "select orderType, SUM(localOrderTable.orderClosingPrices) as money, SUM(localOrderTable.profit) as profit, COUNT(localOrderTable.orderKey) as nums from localOrderTable where orderTimestamp>='"+startTime+"'" +
                " and orderTimestamp<'"+endTime+"' GROUP BY orderType";
        List<String[]> data = null;
        if (orderDaoOpe != null) {
            try {
                data = orderDaoOpe.queryRaw(strSql).getResults();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return  data;
    }


    /**
     * 统计显示在页面上的订单总数
     * @param startTime
     * @param endTime
     * @return
     */
    public int queryShowOrdersCount(long startTime, long endTime) {
        int number = 0;
        try {
            if (orderDaoOpe != null) {
                // countOf returns a long, and the int cast keeps the exact value only while the
                // count stays within int range.
                number = (int) orderDaoOpe.queryBuilder().where().ge("orderTimestamp", startTime).and().lt("orderTimestamp", endTime).countOf();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return number;
    }

    /**
     * 统计显示在页面上的订单总数
     * @param startTime
     * @param endTime
     * @return
     */
    public int queryShowCustomOrdersCount(long startTime, long endTime, int customId) {
        int number = 0;
        try {
            if (orderDaoOpe != null) {
                // Uses the same window as queryShowOrdersCount plus a customID match, so for the
                // same range it never exceeds that method's count.
                number = (int) orderDaoOpe.queryBuilder().where().ge("orderTimestamp", startTime).and().lt("orderTimestamp", endTime).and().eq("customID", customId).countOf();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return number;
    }


    /**
     * 分页查询指定时间内的订单
     * @param startTime
     * @param endTime
     * @param perPageSize
     * @param currentPage
     * @return
     */
    public List<OrmliteLocalOrder> queryOnTimeOrderTotalByPage(long startTime, long endTime, int perPageSize, int currentPage)  {
        // The offset is (currentPage - 1) * perPageSize, with pages counted from 1. Page 3 with 20
        // per page gives "limit 40,20", which skips 40 rows and returns the next 20. Rows are
        // ordered newest-first by orderId, not by timestamp.
        String strSql = "select orderKey, orderTotalPrices, orderClosingPrices, orderDiscountMoney, orderDiscount, orderTimestamp, orderType, orderGoodsName, profit, orderDetails, customID from localOrderTable where orderTimestamp>='"+startTime+"'" +
                " and orderTimestamp<'"+endTime+"' ORDER BY orderId DESC limit " + ((currentPage - 1) * perPageSize) + "," + perPageSize;
        List<OrmliteLocalOrder> localOrders = null;
        if (orderDaoOpe != null) {
            try {
                GenericRawResults<String[]> queriedOrders = orderDaoOpe.queryRaw(strSql);
                if (queriedOrders != null) {
                    // The list is created only after the query succeeds, so a failed query yields
                    // null while a query with no matches yields an empty list.
                    localOrders = new ArrayList<>();
                    // data[i] follows the order of the select list above, so adding, removing or
                    // reordering selected columns means changing these indexes. Numeric columns go
                    // through parseLong or parseInt, and a null or non-numeric value throws
                    // NumberFormatException, which the SQLException catch below does not handle.
                    for (String[] data : queriedOrders.getResults()) {
                        OrmliteLocalOrder localOrder = new OrmliteLocalOrder();
                        localOrder.setOrderKey(data[0]);
                        localOrder.setOrderTotalPrices(Long.parseLong(data[1]));
                        localOrder.setOrderClosingPrices(Long.parseLong(data[2]));
                        localOrder.setOrderDiscountMoney(Long.parseLong(data[3]));
                        localOrder.setOrderDiscount(Integer.parseInt(data[4]));
                        localOrder.setOrderTimestamp(Long.parseLong(data[5]));
                        localOrder.setOrderType(Integer.parseInt(data[6]));
                        localOrder.setOrderGoodsName(data[7]);
                        localOrder.setProfit(Long.parseLong(data[8]));
                        localOrder.setOrderDetails(data[9]);
                        localOrder.setCustomID(Integer.parseInt(data[10]));
                        localOrders.add(localOrder);
                    }

                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return localOrders;
    }


    /**
     * 分页查询客户的指定时间内的订单
     * @param startTime
     * @param endTime
     * @param perPageSize
     * @param currentPage
     * @return
     */
    public List<OrmliteLocalOrder> queryOnTimeCustomOrderTotalByPage(long startTime, long endTime, int perPageSize, int currentPage, int customId)  {
        // Uses the same column-to-setter mapping as queryOnTimeOrderTotalByPage. The customID
        // filter applies before paging, so page offsets count only this customer's orders.
        String strSql = "select orderKey, orderTotalPrices, orderClosingPrices, orderDiscountMoney, orderDiscount, orderTimestamp, orderType, orderGoodsName, profit, orderDetails, customID from localOrderTable where customID='"+customId+"' and orderTimestamp>='"+startTime+"'" +
                " and orderTimestamp<'"+endTime+"' ORDER BY orderId DESC limit " + ((currentPage - 1) * perPageSize) + "," + perPageSize;
        List<OrmliteLocalOrder> localOrders = null;
        if (orderDaoOpe != null) {
            try {
                GenericRawResults<String[]> queriedOrders = orderDaoOpe.queryRaw(strSql);
                if (queriedOrders != null) {
                    localOrders = new ArrayList<>();
                    for (String[] data : queriedOrders.getResults()) {
                        OrmliteLocalOrder localOrder = new OrmliteLocalOrder();
                        localOrder.setOrderKey(data[0]);
                        localOrder.setOrderTotalPrices(Long.parseLong(data[1]));
                        localOrder.setOrderClosingPrices(Long.parseLong(data[2]));
                        localOrder.setOrderDiscountMoney(Long.parseLong(data[3]));
                        localOrder.setOrderDiscount(Integer.parseInt(data[4]));
                        localOrder.setOrderTimestamp(Long.parseLong(data[5]));
                        localOrder.setOrderType(Integer.parseInt(data[6]));
                        localOrder.setOrderGoodsName(data[7]);
                        localOrder.setProfit(Long.parseLong(data[8]));
                        localOrder.setOrderDetails(data[9]);
                        localOrder.setCustomID(Integer.parseInt(data[10]));
                        localOrders.add(localOrder);
                    }

                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return localOrders;
    }


    /**
     * 查询客户的指定时间内的订单
     * @param startTime
     * @param endTime
     * @return
     */
    public List<OrmliteLocalOrder> queryOnTimeCustomOrderTotal(long startTime, long endTime, int customId)  {
        // Not paged: returns every order of the customer in [startTime, endTime) whose orderType
        // is 2, with the same mapping as the paged queries.
        String strSql = "select orderKey, orderTotalPrices, orderClosingPrices, orderDiscountMoney, orderDiscount, orderTimestamp, orderType, orderGoodsName, profit, orderDetails, customID from localOrderTable where customID='"+customId+"' and orderTimestamp>="+startTime+
                " and orderTimestamp<"+endTime+" and orderType='2'";
        List<OrmliteLocalOrder> localOrders = null;
        if (orderDaoOpe != null) {
            try {
                GenericRawResults<String[]> queriedOrders = orderDaoOpe.queryRaw(strSql);
                if (queriedOrders != null) {
                    localOrders = new ArrayList<>();
                    for (String[] data : queriedOrders.getResults()) {
                        OrmliteLocalOrder localOrder = new OrmliteLocalOrder();
                        localOrder.setOrderKey(data[0]);
                        localOrder.setOrderTotalPrices(Long.parseLong(data[1]));
                        localOrder.setOrderClosingPrices(Long.parseLong(data[2]));
                        localOrder.setOrderDiscountMoney(Long.parseLong(data[3]));
                        localOrder.setOrderDiscount(Integer.parseInt(data[4]));
                        localOrder.setOrderTimestamp(Long.parseLong(data[5]));
                        localOrder.setOrderType(Integer.parseInt(data[6]));
                        localOrder.setOrderGoodsName(data[7]);
                        localOrder.setProfit(Long.parseLong(data[8]));
                        localOrder.setOrderDetails(data[9]);
                        localOrder.setCustomID(Integer.parseInt(data[10]));
                        localOrders.add(localOrder);
                    }

                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return localOrders;
    }



    /**
     * Builds one row per full day from startTime, so timestamps here are seconds. Window i is
     * [startTime + i*86400, startTime + (i+1)*86400), and it is queried only while its end does
     * not pass endTime. For startTime 0 and endTime 172800, two windows run. A range shorter than
     * 86400 gives an empty list, and a trailing partial day is dropped.
     */
    public List<String[]> queryStarAndEndTotalSum(long startTime, long endTime) {
        List<String[]> array = new ArrayList<>();
        long secondsPerDay = 86400;
        long orderStartTime = startTime;
        long orderEndTime = endTime;
        long orderTimeStamp = startTime + secondsPerDay;
        while (orderTimeStamp <= orderEndTime) {
            // Without GROUP BY, this aggregate returns exactly one row even when no order matches,
            // which is what the size() == 1 check relies on.
            String strSql = "select sum(localOrderTable.orderClosingPrices) as money, COUNT(localOrderTable.orderKey) as nums, sum(localOrderTable.profit) as pro from localOrderTable where orderTimestamp>=" +
                    orderStartTime + " and orderTimestamp<" + orderTimeStamp;
            if (orderDaoOpe != null) {
                try {
                    List<String[]> data = orderDaoOpe.queryRaw(strSql).getResults();
                    if (data.size() == 1) {
                        String[] queriedInitList = new String[4];
                        // SUM yields null over zero rows, so days without orders are left out
                        // rather than reported as zero, and the returned list can have gaps.
                        if (data.get(0)[0] != null) {
                            // The label is the window start, multiplied by 1000 because the
                            // formatter is given milliseconds while the loop works in seconds.
                            queriedInitList[0] = TimeUlit.timeMillisToDateStr(orderStartTime * 1000, "yyyy-MM-dd"); //日期
                            queriedInitList[1] = data.get(0)[0]; //总金额
                            queriedInitList[2] = data.get(0)[1]; // 订单总数量
                            queriedInitList[3] = data.get(0)[2]; // 利润总金额
                            array.add(queriedInitList);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            // Both edges advance by the same amount, so every window stays exactly 86400 seconds
            // long.
            orderStartTime = orderStartTime + secondsPerDay;
            orderTimeStamp = orderTimeStamp + secondsPerDay;
        }
        return array;
    }


    /**
     * Produces the same per-day rows as queryStarAndEndTotalSum, but for every day of the month
     * that contains startTime (in seconds). The loop here tracks milliseconds and divides by 1000
     * only when it builds the SQL. Returns null if the first-day string cannot be parsed.
     */
    public List<String[]> queryMonthTotalSum(long startTime) {
        List<String[]> array = new ArrayList<>();
        int daysInMonth = TimeUlit.getDatesCountEveryMonth(startTime * 1000);
        String yearMonth = TimeUlit.timeMillisToDateStr(startTime * 1000, "yyyyMM");
        long orderStartTime = 0;
        long orderEndTime = 0;
        try {
            // Appending "01 00:00:00" to the yyyyMM string gives midnight of the month's first
            // day, in the form of the pattern passed with it.
            orderStartTime = TimeUlit.dateStrToTimeMillis(yearMonth + "" + "01 00:00:00", "yyyyMMdd HH:mm:ss");
            // 24 * 60 * 60 * 1000 = 86,400,000 is computed in int and stays below
            // Integer.MAX_VALUE, so it is added to the long without overflow.
            orderEndTime = orderStartTime + 24 * 60 * 60 * 1000;
            // Runs exactly daysInMonth times, so the last window ends at midnight after the
            // month's final day.
            for (int i=0;i<daysInMonth;i++) {
                String strSql = "select sum(localOrderTable.orderClosingPrices) as money, COUNT(localOrderTable.orderKey) as nums, sum(localOrderTable.profit) as pro from localOrderTable where orderTimestamp>=" +
                        orderStartTime/1000 + " and orderTimestamp<" + orderEndTime/1000;
                if (orderDaoOpe != null) {
                    try {
                        List<String[]> data = orderDaoOpe.queryRaw(strSql).getResults();
                        if (data.size() == 1) {
                            String[] queriedInitList = new String[4];
                            if (data.get(0)[0] != null) {
                                queriedInitList[0] = TimeUlit.timeMillisToDateStr(orderStartTime, "yyyy-MM-dd");
                                queriedInitList[1] = data.get(0)[0]; //总金额
                                queriedInitList[2] = data.get(0)[1]; // 订单总数量
                                queriedInitList[3] = data.get(0)[2]; // 利润总金额
                                array.add(queriedInitList);
                            }
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                }
                orderStartTime = orderStartTime + 24 * 60 * 60 * 1000;
                orderEndTime = orderEndTime + 24 * 60 * 60 * 1000;

            }
            return array;
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Counts the customer's orders whose orderType is 2, the same subset
     * queryOnTimeCustomOrderTotal selects but with no time range.
     */
    public int getCustomOrderCount(int customId) {
        int count = 0;
        try {
            if (orderDaoOpe != null) {
                count = (int) orderDaoOpe.queryBuilder().where().eq("customID", customId).and().eq("orderType", 2).countOf();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Returns one row per non-zero customID: {customID, sum of orderClosingPrices, order count}
     * for the given orderType in [start, end). SQLException propagates to the caller, and null
     * means no Dao.
     */
    public List<String[]>  getCustomOrderInfo(int orderTimestampStart,  int orderTimestampEnd, int orderType) throws SQLException {
        String strSql = "select customID, sum(localOrderTable.orderClosingPrices) as money, COUNT(localOrderTable.orderKey) as nums from localOrderTable where customID<>0" +
                " and orderType='"+orderType+"' and orderTimestamp>="+orderTimestampStart+" and orderTimestamp<"+orderTimestampEnd+" GROUP BY customID";
        if (orderDaoOpe != null) {
            List<String[]> data = orderDaoOpe.queryRaw(strSql).getResults();
            return data;
        }
        return null;
    }


    public void updateCustomOrderStatus(String orderKey) throws SQLException {
        // orderKey is appended directly after IN, so the caller must pass a complete parenthesized
        // list such as ('k1','k2'). Every matching row gets orderType 0.
        String strSql = "UPDATE localOrderTable SET orderType=0 WHERE orderKey IN " + orderKey;
        if (orderDaoOpe != null) {
            orderDaoOpe.updateRaw(strSql);
        }
    }


    public void doDeleteOrders(String orderKey) throws SQLException {
        // Takes the same parenthesized IN list format as updateCustomOrderStatus and removes the
        // matching rows.
        String strSql = "DELETE FROM localOrderTable WHERE orderKey IN " + orderKey;
        if (orderDaoOpe != null) {
            orderDaoOpe.executeRaw(strSql);
        }
    }


    /**
     * Returns true only when create finished without SQLException, and false when no Dao exists or
     * the insert failed.
     */
    public boolean orderAdd(OrmliteLocalOrder orm) {
        try {
            if (orderDaoOpe != null) {
                orderDaoOpe.create(orm);
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }


    public List<OrmliteLocalOrder> queryAllData() throws SQLException {
        if (orderDaoOpe != null) {
            return orderDaoOpe.queryForAll();
        }
        return null;
    }


    /**
     * With several rows sharing the orderKey, only the first returned row is used. Null means
     * there is no match or no Dao.
     */
    public OrmliteLocalOrder getOrderInfoByNo(String orderNo) throws SQLException {
        if (orderDaoOpe != null) {
            List<OrmliteLocalOrder> list = orderDaoOpe.queryBuilder().where().eq("orderKey", orderNo).query();
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        }
        return null;
    }


    /**
     * Dao.update finds the row by the entity's id, so orm must carry the id of an existing row.
     */
    public void orderUpdate(OrmliteLocalOrder orm) throws SQLException {
        if (orderDaoOpe != null) {
            orderDaoOpe.update(orm);
        }
    }


    /**
     * Aggregates each non-zero customID for one orderType, then reorders the columns to {money,
     * customID, count, tag}. The tag is "2" for orderType 0, "3" for orderType 2, and null for any
     * other type. Returns null when no Dao exists or the results are null.
     */
    public List<String[]> queryAllCustomOrderTotal(int orderType) throws SQLException {
        String strSql = "select customID, sum(localOrderTable.orderClosingPrices) as money, COUNT(localOrderTable.orderKey) as nums from localOrderTable where customID<>0" +
                " and orderType='"+orderType+"' GROUP BY customID";
        if (orderDaoOpe != null) {
            List<String[]> rebackData = new ArrayList<>();
            List<String[]> data = orderDaoOpe.queryRaw(strSql).getResults();
            if (data != null) {
                for (String[] string : data) {
                    String[] list = new String[4];
                    list[0] = string[1];
                    list[1] = string[0];
                    list[2] = string[2];
                    if (orderType == 0) {
                        list[3] = "2";
                    } else if (orderType == 2) {
                        list[3] = "3";
                    }
                    rebackData.add(list);
                }
                return rebackData;
            }
        }
        return null;
    }


    /**
     * Returns false for a null or empty list without touching the database, and also when the Dao
     * is missing or the insert fails.
     */
    public boolean orderBatchAdd(List<OrmliteLocalOrder> orderList) {
        try {
            if (orderList != null && orderList.size() > 0) {
                if (orderDaoOpe != null) {
                    orderDaoOpe.create(orderList);
                    return true;
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

}
