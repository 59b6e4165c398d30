/*
 * Wraps an OrmLite DAO for OrmliteOrder rows: it generates 22-character order keys, inserts and
 * updates orders, and runs filtered queries, counts and money sums over them. Each method first
 * checks the DAO obtained in the constructor. When that DAO is null or a SQLException is caught,
 * the method returns null, false or 0 instead of throwing. Most queries skip rows whose
 * orderStatus is 2. Time windows are half-open: orderTimestamp >= start and < end. Sums come
 * either from looping over a caller-supplied list or from a raw SQL SUM, whose single text cell is
 * parsed to a long.
 */
package com.android.bt.scale.common.utils.ormlite.dao;

import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.TimeUlit;
import com.android.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteOrder;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class OrmliteOrderDao {

    private static final String TAG = "OrmliteOrderDao";
    /**
     * Null when the database handler singleton was unavailable at construction; every method
     * checks it before touching the database.
     */
    private Dao<OrmliteOrder, Integer> orderDaoOpe;
    private OrmliteDatabaseHandler databaseHandler;

    /**
     * Fetches the shared handler and its DAO once. A SQLException from getDao reaches the caller,
     * while a null handler leaves the DAO null so that later calls return defaults.
     */
    public OrmliteOrderDao() throws SQLException {
        databaseHandler = OrmliteDatabaseHandler.getInstance();
        if (databaseHandler != null) {
            orderDaoOpe = databaseHandler.getDao(OrmliteOrder.class);
        }
    }

    /**
     * Builds the next key from the row with the highest orderId. If that row holds a key,
     * numbering continues from it. Otherwise the key is timestamp (seconds, multiplied by 1000 to
     * get millis) formatted as yyMMddHHmmss, then "0001", then ScaleUtil.getRandomNumber(6).
     * Returns null when the DAO is missing or the query fails.
     */
    public String createOrderKey(long timestamp) {
        if (orderDaoOpe == null) {
            return null;
        }
        try {
            String oldOrderKey = "";
            // "select *" returns columns in table order, so index 1 (after orderId) must stay the
            // order-key column. Reordering the table's fields would make this read another value.
            List<String[]> results = orderDaoOpe
                    .queryRaw("select * from orderTable order by orderId desc LIMIT 1")
                    .getResults();
            if (results != null && results.size() > 0) {
                oldOrderKey = results.get(0)[1];
            }
            // The emptiness test covers both an empty table and a newest row whose key column is
            // empty.
            if (!ScaleUtil.isStringEmpty(oldOrderKey)) {
                //数据库中存在订单
                return createOrderKeyOnOldKey(timestamp, oldOrderKey);
            } else {
                //数据库中不存在订单
                return TimeUlit.timeMillisToDateStr(timestamp * 1000L, "yyMMddHHmmss")
                        + "0001" + ScaleUtil.getRandomNumber(6);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads a 22-character key as 12 date-time digits, a 4-digit sequence at indexes 12 to 15,
     * then the random suffix. If the old key's first six characters equal today's yyMMdd, the
     * sequence is the old one plus 1; otherwise it restarts at 1. For example, an old key starting
     * 2405011230000007 and a timestamp on 240501 give sequence 0008. A null key or one of any
     * other length takes the 0001 branch.
     */
    public String createOrderKeyOnOldKey(long timestamp, String oldKey) {
        if (oldKey != null
                && 22 == oldKey.length()) {
            String index;
            int itemNo;
            // The caller passes seconds, so this converts to milliseconds before both formatting
            // calls use the value.
            timestamp = timestamp * 1000L;
            try {
                index = TimeUlit.timeMillisToDateStr(timestamp, "yyMMddHHmmss");
                String timeStr = TimeUlit.timeMillisToDateStr(timestamp, "yyMMdd");
                itemNo = 1;

                if (oldKey.substring(0, 6).equals(timeStr)) {
                    // A non-numeric sequence part throws NumberFormatException, which is caught
                    // below, and the method returns null.
                    itemNo = Integer.parseInt(oldKey.substring(12, 16)) + 1;
                }
                // Left-pads the sequence to four digits by counting its decimal length, so 7
                // becomes 0007 and 123 becomes 0123.
                switch (String.valueOf(itemNo).length()) {
                    case 1:
                        index += "000" + itemNo;
                        break;
                    case 2:
                        index += "00" + itemNo;
                        break;
                    case 3:
                        index += "0" + itemNo;
                        break;
                    case 4:
                        index += "" + itemNo;
                        break;
                    default:
                        index += null;
                }
                return index + ScaleUtil.getRandomNumber(6);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            return TimeUlit.timeMillisToDateStr(timestamp * 1000L, "yyMMddHHmmss")
                    + "0001" + ScaleUtil.getRandomNumber(6);
        }
        return null;
    }

    /**
     * Returns true only when the DAO exists and create does not throw; a null order returns false
     * without touching the database.
     */
    public boolean orderAdd(OrmliteOrder order) {
        if (order == null) {
            return false;
        }
        try {
            if (orderDaoOpe != null) {
                orderDaoOpe.create(order);
                return true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Inserts the whole list through the DAO's collection create; a null or empty list returns
     * false.
     */
    public boolean orderBatchAdd(List<OrmliteOrder> lists) {
        if (lists != null && lists.size() > 0) {
            try {
                if (orderDaoOpe != null) {
                    orderDaoOpe.create(lists);
                    return true;
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Runs every update inside one transaction, so a SQLException from any update rolls all of
     * them back and the method returns false. An empty list returns true at once, with no
     * transaction.
     */
    public boolean orderUpdateList(final List<OrmliteOrder> lists) {
        if (lists != null && lists.size() <= 0) {
            return true;
        }
        if (databaseHandler == null) {
            return false;
        }
        TransactionManager transactionManager = new TransactionManager(databaseHandler.getConnectionSource());
        Callable<Boolean> callable = new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (int i = 0; i < lists.size(); i++) {
                    if (orderDaoOpe != null) {
                        orderDaoOpe.update(lists.get(i));
                    }
                }
                return true;
            }
        };
        boolean b = false;
        try {
            // The callable always returns true, so b becomes true exactly when the transaction
            // completes; it stays false when callInTransaction throws.
            b = transactionManager.callInTransaction(callable).booleanValue();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * 查询用于界面显示的所有订单（status不等于2）
     */
    public List<OrmliteOrder> queryAllOrder() {
        // Returns null, not an empty list, when the DAO is missing or the query fails, so callers
        // must check for null.
        try {
            if (orderDaoOpe != null) {
                return orderDaoOpe.queryBuilder()
                        .where()
                        .ne("orderStatus", 2)
                        .query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike queryAllOrder, applies no filter, so orders with status 2 are included.
     */
    public List<OrmliteOrder> getAllOrder() {
        try {
            if (orderDaoOpe != null) {
                return orderDaoOpe.queryBuilder().query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * OrmLite's queryForId returns null when no row has this id, and the same null comes back on
     * failure.
     */
    public OrmliteOrder queryOrderForId(int orderId) {
        try {
            if (orderDaoOpe != null) {
                return orderDaoOpe.queryForId(orderId);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Because the upper bound is exclusive, adjacent windows sharing a boundary never both count
     * the same order.
     */
    public List<OrmliteOrder> queryOnTimeOrder(long timeStart, long timeEnd) {
        try {
            if (orderDaoOpe != null) {
                return orderDaoOpe.queryBuilder()
                        .where()
                        .ne("orderStatus", 2)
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
     * 查询某一时间段内的所有订单（status不等于2），并且按orderId从大到小排序（降序）
     */
    public List<OrmliteOrder> queryOnTimeOrderDesc(long timeStart, long timeEnd) {
        try {
            if (orderDaoOpe != null) {
                return orderDaoOpe.queryBuilder()
                        .orderBy("orderId", false)
                        .where()
                        .ne("orderStatus", 2)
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
     * 获取某一个List<OrmliteOrder>的应收总额
     */
    public long queryClosingPricesSum(List<OrmliteOrder> lists) {
        // Applies no status or time filter, so every order in the list counts; a null or empty
        // list gives 0.
        long sumClosingPrices = 0;
        if (lists != null && lists.size() > 0) {
            for (int i = 0; i < lists.size(); i++) {
                sumClosingPrices += lists.get(i).getOrderClosingPrices();
            }
        }
        return sumClosingPrices;
    }

    /**
     * 获取在某一时间段内，传入的List<OrmliteOrder> 的应收总额
     */
    public long queryOnTimeClosingPricesSum(long timeStart, long timeEnd, List<OrmliteOrder> lists) {
        // Filters in memory with the same half-open window as the SQL variants and skips null
        // entries. For example, the window [100, 200) counts an order at 100 but not one at 200.
        long sumClosingPrices = 0;
        if (lists != null && lists.size() > 0) {
            for (int i = 0; i < lists.size(); i++) {
                OrmliteOrder order = lists.get(i);
                if (order == null) {
                    continue;
                }
                if (order.getOrderTimestamp() >= timeStart
                        && order.getOrderTimestamp() < timeEnd) {
                    sumClosingPrices += order.getOrderClosingPrices();
                }
            }
        }
        return sumClosingPrices;
    }

    /**
     * 获取所有订单在某一个时间段内的应收总额
     */
    public long queryOnTimeClosingPricesSum(long timeStart, long timeEnd) {
        if (orderDaoOpe == null) {
            return 0;
        }
        /** 得到如下的原始SQL后，通过queryRaw得到结果*/
        String statement = "select sum(orderClosingPrices) from orderTable where orderStatus!=2"
                + " and"
                + " orderTimestamp>=" + timeStart
                + " and"
                + " orderTimestamp<" + timeEnd;
        if (orderDaoOpe != null) {
            try {
                List<String[]> results = orderDaoOpe.queryRaw(statement).getResults();
                // SUM over no matching rows still yields one row whose cell is null, and that case
                // returns 0.
                if (results.size() == 1 && results.get(0)[0] != null) {
                    return Long.parseLong(results.get(0)[0]);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Same query as the two-argument overload, further limited to rows whose employeeId equals the
     * given id.
     */
    public long queryOnTimeClosingPricesSum(long timeStart, long timeEnd, int employeeId) {
        if (orderDaoOpe == null) {
            return 0;
        }
        /** 得到如下的原始SQL后，通过queryRaw得到结果*/
        String statement = "select sum(orderClosingPrices) from orderTable where orderStatus!=2"
                + " and"
                + " employeeId=" + employeeId
                + " and"
                + " orderTimestamp>=" + timeStart
                + " and"
                + " orderTimestamp<" + timeEnd;
        if (orderDaoOpe != null) {
            try {
                List<String[]> results = orderDaoOpe.queryRaw(statement).getResults();
                if (results.size() == 1 && results.get(0)[0] != null) {
                    return Long.parseLong(results.get(0)[0]);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 获取某一个List<OrmliteOrder>的消费总额
     */
    public long queryTotalPricesSum(List<OrmliteOrder> lists) {
        // Adds getOrderTotalPrices for every entry with no status or time filter; a null or empty
        // list gives 0.
        long sumTotalPrices = 0;
        if (lists != null && lists.size() > 0) {
            for (int i = 0; i < lists.size(); i++) {
                sumTotalPrices += lists.get(i).getOrderTotalPrices();
            }
        }
        return sumTotalPrices;
    }

    /**
     * 获取某一时间段内所有订单的消费总额
     */
    public long queryOnTimeTotalPricesSum(long timeStart, long timeEnd) {
        if (orderDaoOpe == null) {
            return 0;
        }
        /** 得到如下的原始SQL后，通过queryRaw得到结果*/
        String statement = "select sum(orderTotalPrices) from orderTable where orderStatus!=2"
                + " and"
                + " orderTimestamp>=" + timeStart
                + " and"
                + " orderTimestamp<" + timeEnd;
        if (orderDaoOpe != null) {
            try {
                List<String[]> results = orderDaoOpe.queryRaw(statement).getResults();
                // Parses the single SUM cell the same way as the closing-price sums; no matching
                // rows gives 0.
                if (results.size() == 1 && results.get(0)[0] != null) {
                    return Long.parseLong(results.get(0)[0]);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * 获取某个List<OrmliteOrder>中现金支付的应收总额（payType=0）
     */
    public long queryCashClosingPricesSum(List<OrmliteOrder> lists) {
        // Applies no time or status filter; only the payType check selects which orders count.
        long cashSumPrices = 0;
        if (lists != null && lists.size() > 0) {
            for (int i = 0; i < lists.size(); i++) {
                if (lists.get(i).getPayType() == 0) {
                    cashSumPrices += lists.get(i).getOrderClosingPrices();
                }
            }
        }
        return cashSumPrices;
    }

    /**
     * 获取某个List<OrmliteOrder>在某一时间段内中现金支付的应收总额（payType=0）
     */
    public long queryOnTimeCashClosingPricesSum(long timeStart, long timeEnd, List<OrmliteOrder> lists) {
        // An order counts only when it is non-null, inside [timeStart, timeEnd) and has payType 0.
        long cashSumClosingPrices = 0;
        if (lists != null && lists.size() > 0) {
            for (int i = 0; i < lists.size(); i++) {
                OrmliteOrder order = lists.get(i);
                if (order == null) {
                    continue;
                }
                if (order.getOrderTimestamp() >= timeStart
                        && order.getOrderTimestamp() < timeEnd
                        && lists.get(i).getPayType() == 0) {
                    cashSumClosingPrices += lists.get(i).getOrderClosingPrices();
                }
            }
        }
        return cashSumClosingPrices;
    }

    /**
     * 在某一时间段，在所有的订单中获取payType=0的订单（即现金支付的订单）的应收总额
     */
    public long queryOnTimeCashClosingPricesSum(long timeStart, long timeEnd) {
        if (orderDaoOpe == null) {
            return 0;
        }
        /** 得到如下的原始SQL后，通过queryRaw得到结果*/
        String statement = "select sum(orderClosingPrices) from orderTable where payType=0 and orderStatus!=2"
                + " and"
                + " orderTimestamp>=" + timeStart
                + " and"
                + " orderTimestamp<" + timeEnd;
        if (orderDaoOpe != null) {
            try {
                List<String[]> results = orderDaoOpe.queryRaw(statement).getResults();
                if (results.size() == 1 && results.get(0)[0] != null) {
                    return Long.parseLong(results.get(0)[0]);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Counts the same rows that queryAllOrder returns. A failure also returns 0, which callers
     * cannot tell apart from an empty table.
     */
    public long queryShowOrdersCount() {
        try {
            if (orderDaoOpe != null) {
                return orderDaoOpe.queryBuilder()
                        .where()
                        .ne("orderStatus", 2)
                        .countOf();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Counts every row, including those with status 2.
     */
    public long queryAllOrdersCount() {
        try {
            if (orderDaoOpe != null) {
                return orderDaoOpe.queryBuilder().countOf();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Selects orders flagged orderIsNeedSync = 1 that are not status 2; returns null on failure.
     */
    public List<OrmliteOrder> queryNeedSyncOrders() {
        try {
            if (orderDaoOpe != null) {
                return orderDaoOpe.queryBuilder()
                        .where()
                        .ne("orderStatus", 2)
                        .and()
                        .eq("orderIsNeedSync", 1)
                        .query();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deletes rows older than desiredTime only when orderIsNeedSync is 0, so orders still waiting
     * to sync are kept whatever their age. desiredTime is compared directly with orderTimestamp,
     * so it must use the same unit. Failures are only printed.
     */
    public void deleteOldData(int desiredTime) {
        try {
            if (orderDaoOpe != null) {
                DeleteBuilder<OrmliteOrder, Integer> deleteBuilder = orderDaoOpe.deleteBuilder();
                deleteBuilder.where().lt("orderTimestamp", desiredTime).and().eq("orderIsNeedSync", 0);
                deleteBuilder.delete();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
