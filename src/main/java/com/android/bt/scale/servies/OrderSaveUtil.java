/*
 * Turns JSON sale records from a scale into order and order-detail rows in the local ORMLite
 * database, either one record at a time or as a whole list. Single records are queued by
 * savaOrder(String) on a blocking deque and drained by a background OrderDataSaveThread, which
 * writes each completed order at once and prints a ticket unless the current device's info has bit
 * 0x40 set; nothing queued is saved until startSaveOrderThread has run. savaOrder(List) instead
 * parses the list on a new thread, collects orders and details in memory, inserts them in two bulk
 * calls, and broadcasts DevicesService.ACTION_SYNC_ORDER_END when it finishes or gives up. Both
 * paths share the seller and employee ids loaded from preferences and the device number. Both
 * group consecutive records into multi-item orders by allNumber and order_id, and rescale line
 * amounts when their sum differs from the order's closing price.
 */
package com.android.bt.scale.servies;

import android.content.Intent;

import com.torberel.scale.utils.bean.EmployeeInfo;
import com.torberel.scale.utils.bean.UserInfo;
import com.torberel.scale.utils.DoubleOperation;
import com.torberel.scale.utils.LogUtils;
import com.android.bt.scale.common.utils.PrintUtil;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteDevices;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteGood;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteOrder;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteOrderDetail;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteGoodDao;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteOrderDao;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteOrderDetailDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

public class OrderSaveUtil {
    private final static String TAG = "DevicesService";
    /**
     * Owning service; supplies the Context for preferences and broadcasts and, in the queue
     * thread, the current device whose info bits decide whether a ticket is printed.
     */
    private DevicesService mService = null;
    /**
     * Seller id stamped on every order; both the batch thread and the queue thread write it from
     * saved login data, and the queue thread reloads it only while it is still 0.
     */
    private int userid;
    /**
     * Employee id stamped on orders; set to 0 for a boss login and to the saved employee's id
     * otherwise.
     */
    private int emmid;
    /**
     * Order key from a successful payment elsewhere; the queue thread uses it for the next order
     * with a non-zero pay type and then clears it, so it serves one order only.
     */
    private String phoneOrderKey;
    /**
     * Passed to setSecretid on each order built after it is set, by either path.
     */
    private String devNumber;

    /**
     * Queue worker, or null when none is running, so repeated start or stop calls never create a
     * second thread.
     */
    private OrderDataSaveThread mOrderDataSaveThread;


    /**
     * Hand-off between savaOrder(String), which offers at the tail, and OrderDataSaveThread, which
     * polls from the head, so records are handled in arrival order; unbounded as constructed, so
     * offer does not block.
     */
    private LinkedBlockingDeque<String> orderDeque = new LinkedBlockingDeque<String>();

    /**
     * Only stores the service; no thread runs until startSaveOrderThread is called.
     */
    public OrderSaveUtil(DevicesService mService) {
        this.mService = mService;
    }

    /**
     * Key consumed by the queue worker for the next order with a non-zero pay type; the batch path
     * never reads it.
     */
    public void setPhoneOrderKey(String orderKey) {
        this.phoneOrderKey = orderKey;
    }

    /**
     * Copied onto each order built afterwards by either path.
     */
    public void setDevNumber(String devNumber) {
        this.devNumber = devNumber;
    }

    /**
     * Starts the queue worker once; a call while it runs does nothing. Records offered earlier
     * wait in the deque and are saved once the thread starts.
     */
    public void startSaveOrderThread() {
        if (mOrderDataSaveThread == null) {
            mOrderDataSaveThread = new OrderDataSaveThread();
            mOrderDataSaveThread.start();
        }
    }

    /**
     * Signals the worker to end and drops the reference so a later start creates a fresh thread;
     * records still in the deque stay there for that next thread.
     */
    public void stopSaveOrderThread() {
        if (mOrderDataSaveThread != null) {
            mOrderDataSaveThread.stopThread();
            mOrderDataSaveThread = null;
        }
    }

    /**
     * @Description: 单条订单保存
     */
    public synchronized void savaOrder(String json) {
        // Null and empty strings are dropped here; other bad JSON reaches the worker and is caught
        // and logged as lost there.
        if (json == null || json.length() <= 0){
            return;
        }
        // Only enqueues; parsing, saving and printing happen later on OrderDataSaveThread.
        orderDeque.offer(json);
    }


    /**
     * 累计数据批量保存
     **/
    public void savaOrder(final List<String> list) {
        // A null or empty list still sends the end broadcast, so whatever waits on it is released
        // even when there is nothing to save.
        if (list == null || list.size() <= 0) {
            LogUtils.d(TAG, "发送关闭同步界面广播");
            mService.sendBroadcast(new Intent("DevicesService.ACTION_SYNC_ORDER_END"));
            return;
        }

        // Parsing and the bulk inserts run on a new thread so the caller returns at once; each
        // call gets its own thread and its own accumulators below.
        new Thread(new Runnable() {

            // order_id of the multi-item order being assembled; later records join it only if
            // their order_id matches.
            private int oldOrderId;

            private OrmliteOrderDao orderDao;
            private OrmliteOrderDetailDao orderDetailDao;

            private OrmliteGoodDao goodDao;
            private OrmliteOrder order;
            private OrmliteOrderDetail orderDetail;
            // Details of the open multi-item order; moved into orderDetails only once it holds
            // allNumber entries.
            private List<OrmliteOrderDetail> tmpList = new ArrayList<>();
            private OrmliteGood good;
            private long nowTime;
            private String key;
            // True while a multi-item order is open and waiting for more lines; reset when the
            // order completes, when a one-line record arrives, or when a record fails.
            private boolean isFirst;
            // Space-separated good names of the open order, later trimmed and formatted into its
            // display name.
            private StringBuilder nameBuff;

            // Completed orders and their details, inserted in two bulk calls after the loop; an
            // order whose group never completes is in neither list.
            private List<OrmliteOrder> orderList = new ArrayList<>();
            private List<OrmliteOrderDetail> orderDetails = new ArrayList<>();
            private boolean ret;

            @Override
            public void run() {
                // Waits in 500 ms steps until the database handler exists before any DAO is
                // created; there is no timeout.
                while (OrmliteDatabaseHandler.getInstance() == null) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // A boss login is assumed when the preference is unset, giving the seller id with
                // employee id 0; otherwise both ids come from the saved employee. A missing saved
                // object keeps the previous userid and emmid.
                boolean isBossLogin = (Boolean) SPHelper.get(mService, "isBossLogin", true);
                if (isBossLogin) {
                    UserInfo userInfo = (UserInfo) SPHelper.getObject(mService, "userInfo");
                    if (userInfo != null) {
                        userid = userInfo.getSellerId();
                        emmid = 0;
                    }
                } else {
                    EmployeeInfo employeeInfo = (EmployeeInfo) SPHelper.getObject(mService, "employeeInfo");
                    if (employeeInfo != null) {
                        userid = employeeInfo.getSellerId();
                        emmid = employeeInfo.getEmployeeId();
                    }
                }


                // A DAO creation failure aborts the whole list but still sends the end broadcast.
                try {
                    orderDao = new OrmliteOrderDao();
                    orderDetailDao = new OrmliteOrderDetailDao();
                    goodDao = new OrmliteGoodDao();
                } catch (SQLException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "批量保存订单，获取操作dao失败！");
                    mService.sendBroadcast(new Intent("DevicesService.ACTION_SYNC_ORDER_END"));
                    return;
                }

                // Grouping relies on list order: once a multi-item order opens, only following
                // records with the same order_id join it, and a one-line record in between
                // discards the open group.
                for (int i = 0; i < list.size(); i++) {
                    String json = list.get(i);
                    LogUtils.d(TAG, json);
                    try {
                        // Every field is read with getInt or getLong, which throw when a key is
                        // missing or not a number; that reaches the catch at the end and loses
                        // only this record.
                        JSONObject jsonObject = new JSONObject(json);
                        int allNumber = jsonObject.getInt("allNumber");
                        int closingTotalPrice = jsonObject.getInt("totalPrices");
                        int payType = jsonObject.getInt("type");
                        // Read as a long millisecond value. 0
                        // means no timestamp was sent and the date fields are used instead.
                        long millis = jsonObject.getLong("millis");


                        // number 0 means no catalogue good and the name 其他; prices becomes the
                        // detail's good price, money its amount, and unit picks weight (0) or
                        // count (1) for the quantity.
                        int number = jsonObject.getInt("number");
                        int prices = jsonObject.getInt("prices");
                        int money = jsonObject.getInt("money");
                        int weight = jsonObject.getInt("weight");
                        int count = jsonObject.getInt("count");
                        int unit = jsonObject.getInt("unit");
                        // Shared by all lines of one multi-item order and compared with oldOrderId
                        // to decide whether a record joins the open order.
                        int order_id = jsonObject.getInt("order_id");

                        // These date parts are used only when millis is 0, through
                        // ScaleUtil.getMillisTime.
                        int year = jsonObject.getInt("year");
                        int month = jsonObject.getInt("month");
                        int data = jsonObject.getInt("data");
                        int hour = jsonObject.getInt("hour");
                        int minute = jsonObject.getInt("minute");
                        int second = jsonObject.getInt("second");

                        //秒
                        long nowDate = (System.currentTimeMillis() / 1000);

                        // A weight-mode record with no count and no weight is skipped before
                        // grouping, so it is not counted toward any allNumber.
                        if (unit == 0 && count == 0 && weight == 0) {
                            //数量与重量都为0，不保存
                            continue;
                        }

                        // The catalogue is queried only for a positive number; a null result makes
                        // the name fall back to 其他 and leaves the image unset.
                        if (number > 0 && goodDao != null) {
                            good = goodDao.queryOnNumberGood(number);
                        } else {
                            good = null;
                        }

                        // nowTime in milliseconds becomes the stored timestamp, while nowDate in
                        // seconds is used only to create order keys.
                        if (millis != 0) {
                            nowTime = millis;
                        } else {
                            //毫秒
                            nowTime = ScaleUtil.getMillisTime(year, month, data, hour, minute, second);
                        }

                        // allNumber 0 or 1 marks a one-line order: any open multi-item group is
                        // abandoned and this record becomes a complete order at once.
                        if (allNumber == 0 || allNumber == 1) {
                            isFirst = false;
                            tmpList.clear();
                            if (orderDao == null || orderDetailDao == null) {
                                continue;
                            }
                            // The first list entry asks for a fresh key; later ones pass the last
                            // key issued in this run to createOrderKeyOnOldKey.
                            if (i == 0) {
                                key = orderDao.createOrderKey(nowDate);
                            } else {
                                key = orderDao.createOrderKeyOnOldKey(nowDate, key);
                            }

                            // A null key drops the record with only a log line; nothing is added
                            // to either list.
                            if (key != null) {
                                order = new OrmliteOrder();
                                order.setOrderKey(key);
                                order.setOrderDiscount(0);
                                order.setOrderGoodsSum(1);
                                order.setOrderIsNeedSync(1);
                                order.setOrderStatus(0);
                                order.setOrderTimestamp(nowTime);
                                // A closing price of 0 means no discount. Example: money 1000 with
                                // totalPrices 950 gives closing 950 and discount 50; totalPrices 0
                                // gives closing 1000 and discount 0.
                                if (closingTotalPrice == 0) {
                                    closingTotalPrice = money;
                                }
                                order.setOrderClosingPrices(closingTotalPrice);
                                order.setOrderDiscountMoney(money - closingTotalPrice);
                                order.setOrderTotalPrices(money);

                                order.setEmployeeId(emmid);
                                order.setPayType(payType);
                                order.setUserId(userid);
                                order.setSecretid(devNumber);


                                // The single detail takes the closing price, not money, as its
                                // amount, so detail and order agree after any discount.
                                orderDetail = new OrmliteOrderDetail();
                                orderDetail.setOrderTimestamp(nowTime);
                                if (number == 0) {
                                    orderDetail.setGoodName("其他");
                                } else {
                                    if (good != null) {
                                        orderDetail.setGoodName(good.getGoodName());
                                        orderDetail.setGoodImg(good.getGoodPictureUrl());
                                    } else {
                                        orderDetail.setGoodName("其他");
                                    }
                                }
                                orderDetail.setGoodNumber(number);
                                orderDetail.setOrderGoodPrices(prices);
                                orderDetail.setOrderMoney(closingTotalPrice);

                                // unit 0 is stored as good unit 1 with the weight, unit 1 as good
                                // unit 5 with the count; any other unit leaves quantity and close
                                // price unset.
                                if (unit == 0) {
                                    //按重量销售
                                    orderDetail.setOrderGoodUnit(1);
                                    orderDetail.setOrderGoodWeight(weight);
                                    // Close price is the amount per 1000 weight units: weight is
                                    // divided by 1000.0, then the amount by that result. Example:
                                    // amount 1500 and weight 500 give 1500 / 0.5 = 3000.
                                    orderDetail.setOrderClosePrices((int) DoubleOperation.div(closingTotalPrice, DoubleOperation.div(weight, 1000.0, 3), 0));
                                } else if (unit == 1) {
                                    //按数量销售
                                    orderDetail.setOrderGoodUnit(5);
                                    orderDetail.setOrderGoodCount(count);
                                    // Close price per item: amount 1200 over count 3 gives 400.
                                    orderDetail.setOrderClosePrices((int) DoubleOperation.div(closingTotalPrice, count, 0));
                                }
                                if (number == 0) {
                                    order.setOrderGoodsName("其他");
                                } else {
                                    if (good != null) {
                                        order.setOrderGoodsName(good.getGoodName());
                                    } else {
                                        order.setOrderGoodsName("其他");
                                    }
                                }

                                // Order and detail are linked through setOrder and held for the
                                // bulk inserts after the loop.
                                orderList.add(order);
                                orderDetail.setOrder(order);
                                orderDetails.add(orderDetail);

                                order = null;
                                orderDetail = null;
                            } else {
                                LogUtils.e(TAG, "累计数据：丢失一条销售数据 " + key);
                            }
                        } else {
                            // First line of a multi-item order: remembers its order_id, starts a
                            // fresh name buffer and detail list, and builds the order with
                            // allNumber as its goods count.
                            if (!isFirst) {
                                isFirst = true;
                                oldOrderId = order_id;
                                nameBuff = new StringBuilder();
                                tmpList.clear();
                                if (orderDao != null && orderDetailDao != null) {
                                    if (i == 0) {
                                        key = orderDao.createOrderKey(nowDate);
                                    } else {
                                        key = orderDao.createOrderKeyOnOldKey(nowDate, key);
                                    }

                                    if (key != null) {
                                        order = new OrmliteOrder();
                                        order.setOrderKey(key);
                                        // Totals start at the first line's totalPrices with no
                                        // discount and are corrected once all lines have arrived,
                                        // if the lines sum to something else.
                                        order.setOrderClosingPrices(closingTotalPrice);
                                        order.setOrderDiscount(0);
                                        order.setOrderGoodsSum(allNumber);
                                        order.setOrderDiscountMoney(0);
                                        order.setOrderIsNeedSync(1);
                                        order.setOrderStatus(0);
                                        order.setOrderTimestamp(nowTime);
                                        order.setOrderTotalPrices(closingTotalPrice);

                                        order.setEmployeeId(emmid);
                                        order.setPayType(payType);
                                        order.setUserId(userid);
                                        order.setSecretid(devNumber);

                                        orderDetail = new OrmliteOrderDetail();
                                        orderDetail.setOrderTimestamp(nowTime);
                                        if (number == 0) {
                                            orderDetail.setGoodName("其他");
                                        } else {
                                            if (good != null) {
                                                orderDetail.setGoodName(good.getGoodName());
                                                orderDetail.setGoodImg(good.getGoodPictureUrl());
                                            } else {
                                                orderDetail.setGoodName("其他");
                                            }
                                        }
                                        orderDetail.setGoodNumber(number);
                                        orderDetail.setOrderGoodPrices(prices);
                                        // Each line starts with its own price as close price and
                                        // its money as amount; both may be rescaled when the order
                                        // completes.
                                        orderDetail.setOrderClosePrices(prices);
                                        orderDetail.setOrderMoney(money);

                                        if (unit == 0) {
                                            //按重量销售
                                            orderDetail.setOrderGoodUnit(1);
                                            orderDetail.setOrderGoodWeight(weight);
                                        } else if (unit == 1) {
                                            //按数量销售
                                            orderDetail.setOrderGoodUnit(5);
                                            orderDetail.setOrderGoodCount(count);
                                        }

                                        orderDetail.setOrder(order);

                                        // The first line already counts toward allNumber, and its
                                        // name is the first entry in nameBuff.
                                        tmpList.add(orderDetail);
                                        if (number == 0) {
                                            nameBuff.append("其他" + " ");
                                        } else {
                                            if (good != null) {
                                                nameBuff.append(good.getGoodName() + " ");
                                            } else {
                                                nameBuff.append("其他" + " ");
                                            }
                                        }
                                    } else {
                                        continue;
                                    }
                                }
                            } else {
                                // Only a record whose order_id equals the opened one is added; one
                                // with another order_id is ignored and the group stays open.
                                if (orderDao != null && orderDetailDao != null) {
                                    if (oldOrderId == order_id) {
                                        orderDetail = new OrmliteOrderDetail();
                                        // Every later line takes the first line's timestamp rather
                                        // than its own.
                                        orderDetail.setOrderTimestamp(order.getOrderTimestamp());
                                        if (number == 0) {
                                            orderDetail.setGoodName("其他");
                                        } else {
                                            if (good != null) {
                                                orderDetail.setGoodName(good.getGoodName());
                                                orderDetail.setGoodImg(good.getGoodPictureUrl());
                                            } else {
                                                orderDetail.setGoodName("其他");
                                            }
                                        }
                                        orderDetail.setGoodNumber(number);
                                        orderDetail.setOrderGoodPrices(prices);
                                        orderDetail.setOrderClosePrices(prices);
                                        orderDetail.setOrderMoney(money);

                                        if (unit == 0) {
                                            //按重量销售
                                            orderDetail.setOrderGoodUnit(1);
                                            orderDetail.setOrderGoodWeight(weight);
                                        } else if (unit == 1) {
                                            //按数量销售
                                            orderDetail.setOrderGoodUnit(5);
                                            orderDetail.setOrderGoodCount(count);
                                        }

                                        orderDetail.setOrder(order);
                                        tmpList.add(orderDetail);
                                        if (number == 0) {
                                            nameBuff.append("其他" + " ");
                                        } else {
                                            if (good != null) {
                                                nameBuff.append(good.getGoodName() + " ");
                                            } else {
                                                nameBuff.append("其他" + " ");
                                            }
                                        }

                                        // The order completes when the line count reaches
                                        // allNumber; until then it lives only in tmpList.
                                        if (tmpList.size() == allNumber) {
                                            orderDetails.addAll(tmpList);

                                            String name = nameBuff.toString();
                                            // Drops the space appended after the last name, so "A
                                            // B " becomes "A B" before formatOrderName shapes it
                                            // for display.
                                            name = name.substring(0, name.length() - 1);
                                            String showName = ScaleUtil.formatOrderName(name);
                                            order.setOrderGoodsName(showName);

                                            // Sums the line amounts to compare with the closing
                                            // price taken from the first line.
                                            int total = 0;
                                            for (OrmliteOrderDetail temp : tmpList) {
                                                total += temp.getOrderMoney();
                                            }
                                            if (total != order.getOrderClosingPrices()) {
                                                order.setOrderTotalPrices(total);
                                                order.setOrderDiscountMoney(total - order.getOrderClosingPrices());

                                                // Each close price is rederived from the scaled
                                                // amount by the same weight or count rule used for
                                                // one-line orders.
                                                for (OrmliteOrderDetail temp : tmpList) {
                                                    int money2 = (int) DoubleOperation.div(DoubleOperation.mul(temp.getOrderMoney(),
                                                            order.getOrderClosingPrices()), total, 0);
                                                    temp.setOrderMoney(money2);
                                                    if (temp.getOrderGoodUnit() == 1) {
                                                        //按重量销售
                                                        temp.setOrderClosePrices((int) DoubleOperation.div(money2,
                                                                DoubleOperation.div(temp.getOrderGoodWeight(), 1000.0, 3), 0));
                                                    } else if (temp.getOrderGoodUnit() == 5) {
                                                        //按数量销售
                                                        temp.setOrderClosePrices((int) DoubleOperation.div(money2, temp.getOrderGoodCount(), 0));
                                                    }
                                                }
                                            }
                                            // Only a completed order enters orderList; its details
                                            // were moved into orderDetails just above.
                                            orderList.add(order);
                                            isFirst = false; //开启下次循环

                                            order = null;
                                            orderDetail = null;
                                        }
                                    }
                                } else {
                                    LogUtils.e(TAG, "累计数据：销售数据丢失！！");
                                    isFirst = false;
                                    order = null;
                                    orderDetail = null;
                                    continue;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A parse or lookup failure loses this record and closes any open group,
                        // so the next multi-item record starts a new order.
                        e.printStackTrace();
                        isFirst = false;
                        LogUtils.e(TAG, "累计数据：抛出异常,销售数据丢失！！");
                        order = null;
                        orderDetail = null;
                    }
                }
                // Orders are inserted first, then the details that refer to them; a failed insert
                // is only logged.
                if (orderList != null && orderList.size() > 0) {
                    ret = orderDao.orderBatchAdd(orderList);
                    if (ret) {
                        LogUtils.d(TAG, "累计数据：添加全部累计订单成功....");
                    } else {
                        LogUtils.d(TAG, "累计数据：添加全部累计订单失败！");
                    }
                }

                if (orderDetails != null && orderDetails.size() > 0) {
                    ret = orderDetailDao.orderDetailBatchAdd(orderDetails);
                    if (ret) {
                        LogUtils.d(TAG, "累计数据：添加全部累计订单明细成功....");
                    } else {
                        LogUtils.d(TAG, "累计数据：添加全部累计订单明细失败！");
                    }
                }

                // Sent after both inserts whatever their result, so listeners learn the run is
                // over but not whether it succeeded.
                LogUtils.d(TAG, "发送关闭同步界面广播");
                mService.sendBroadcast(new Intent("DevicesService.ACTION_SYNC_ORDER_END"));
            }
        }).start();
    }


    /**
     * Long-running worker that drains orderDeque one record per pass; unlike the batch path it
     * writes each order as soon as it is complete and prints it.
     */
    private class OrderDataSaveThread extends Thread {
        /**
         * Loop flag cleared by stopThread from another thread, hence volatile; run sets it true on
         * entry.
         */
        private volatile boolean isSaveThreadStart;

        private int oldOrderId;

        private OrmliteOrderDao orderDao;
        private OrmliteOrderDetailDao orderDetailDao;

        private OrmliteGoodDao goodDao;
        private OrmliteOrder order;
        private OrmliteOrderDetail orderDetail;
        /**
         * Details of the open multi-item order; its lines arrive as separate queued records, so
         * the group persists across loop passes.
         */
        private List<OrmliteOrderDetail> orderDetailList = new ArrayList<>();
        private OrmliteGood good;
        private long nowTime;
        private String key;
        private boolean isFirst;
        private StringBuffer nameBuff;
        private boolean ret;

        /**
         * Clears the flag and interrupts so a sleep in progress ends early; the loop exits when it
         * next checks the flag.
         */
        public void stopThread() {
            isSaveThreadStart = false;
            interrupt();
        }

        @Override
        public void run() {
            isSaveThreadStart = true;
            LogUtils.d(TAG, "开启订单保存线程...");

            // Login type is read once at thread start and used for every later identity load.
            boolean isBossLogin = (Boolean) SPHelper.get(mService, "isBossLogin", true);

            // Each pass saves at most one queued record, or sleeps 100 ms when the deque is empty.
            while (isSaveThreadStart) {
                // Waits in 500 ms steps until the database handler exists before touching any DAO.
                while (OrmliteDatabaseHandler.getInstance() == null) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // DAOs are created anew on every pass, idle ones included; a creation failure ends
                // the thread, and queued records wait until stopSaveOrderThread and
                // startSaveOrderThread run again.
                try {
                    orderDao = new OrmliteOrderDao();
                    orderDetailDao = new OrmliteOrderDetailDao();
                    goodDao = new OrmliteGoodDao();
                } catch (SQLException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "保存订单线程，获取操作dao失败！");
                    return;
                }

                // Identity is loaded only while userid is still 0, whether it was last set by this
                // thread or by a batch run.
                if (userid == 0) {
                    if (isBossLogin) {
                        UserInfo userInfo = (UserInfo) SPHelper.getObject(mService, "userInfo");
                        if (userInfo != null) {
                            userid = userInfo.getSellerId();
                            emmid = 0;
                        }
                    } else {
                        EmployeeInfo employeeInfo = (EmployeeInfo) SPHelper.getObject(mService, "employeeInfo");
                        if (employeeInfo != null) {
                            userid = employeeInfo.getSellerId();
                            emmid = employeeInfo.getEmployeeId();
                        }
                    }
                }

                // poll removes the record before parsing, so a record that fails is not retried.
                if (orderDeque.size() > 0) {
                    String json = orderDeque.poll();
                    LogUtils.d(TAG, json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int allNumber = jsonObject.getInt("allNumber");
                        int closingTotalPrice = jsonObject.getInt("totalPrices");
                        int payType = jsonObject.getInt("type");
                        long millis = jsonObject.getLong("millis");


                        int number = jsonObject.getInt("number");
                        int prices = jsonObject.getInt("prices");
                        int money = jsonObject.getInt("money");
                        int weight = jsonObject.getInt("weight");
                        int count = jsonObject.getInt("count");
                        int unit = jsonObject.getInt("unit");
                        int order_id = jsonObject.getInt("order_id");

                        int year = jsonObject.getInt("year");
                        int month = jsonObject.getInt("month");
                        int data = jsonObject.getInt("data");
                        int hour = jsonObject.getInt("hour");
                        int minute = jsonObject.getInt("minute");
                        int second = jsonObject.getInt("second");

                        //秒
                        long nowDate = (System.currentTimeMillis() / 1000);

                        if (unit == 0 && count == 0 && weight == 0) {
                            //数量与重量都为0，不保存
                            continue;
                        }

                        if (number > 0 && goodDao != null) {
                            good = goodDao.queryOnNumberGood(number);
                        } else {
                            good = null;
                        }

                        if (millis != 0) {
                            nowTime = millis;
                        } else {
                            //毫秒
                            nowTime = ScaleUtil.getMillisTime(year, month, data, hour, minute, second);
                        }

                        // One-line order: saved and printed at once, and any open multi-item group
                        // is discarded.
                        if (allNumber == 0 || allNumber == 1) {
                            isFirst = false;
                            orderDetailList.clear();
                            if (orderDao == null || orderDetailDao == null) {
                                continue;
                            }
                            // Pay type 0 always gets a new key; any other pay type takes
                            // phoneOrderKey when one is waiting, else a new key.
                            if (payType == 0) {
                                //生成新的orderKey
                                key = orderDao.createOrderKey(nowDate);
                            } else {
                                //有二维码收款成功的orderkey时使用它
                                if (phoneOrderKey == null) {
                                    key = orderDao.createOrderKey(nowDate);
                                } else {
                                    key = phoneOrderKey;
                                    // Cleared after one use so the next order cannot take the same
                                    // payment key.
                                    phoneOrderKey = null;
                                    LogUtils.d(TAG, "使用二维码收款成功的orderkey！");
                                }
                            }

                            // A null key drops the record with only a log line.
                            if (key != null) {
                                order = new OrmliteOrder();
                                order.setOrderKey(key);
                                if (closingTotalPrice == 0) {
                                    closingTotalPrice = money;
                                }
                                order.setOrderClosingPrices(closingTotalPrice);
                                order.setOrderDiscountMoney(money - closingTotalPrice);
                                order.setOrderTotalPrices(money);
                                order.setOrderDiscount(0);
                                order.setOrderGoodsSum(1);
                                order.setOrderIsNeedSync(1);
                                order.setOrderStatus(0);
                                order.setOrderTimestamp(nowTime);

                                order.setEmployeeId(emmid);
                                order.setPayType(payType);
                                order.setUserId(userid);
                                order.setSecretid(devNumber);

                                orderDetail = new OrmliteOrderDetail();
                                orderDetail.setOrderTimestamp(nowTime);
                                if (number == 0) {
                                    orderDetail.setGoodName("其他");
                                } else {
                                    if (good != null) {
                                        orderDetail.setGoodName(good.getGoodName());
                                        orderDetail.setGoodImg(good.getGoodPictureUrl());
                                    } else {
                                        orderDetail.setGoodName("其他");
                                    }
                                }
                                orderDetail.setGoodNumber(number);
                                orderDetail.setOrderGoodPrices(prices);
                                orderDetail.setOrderMoney(closingTotalPrice);

                                if (unit == 0) {
                                    //按重量销售
                                    orderDetail.setOrderGoodUnit(1);
                                    orderDetail.setOrderGoodWeight(weight);
                                    orderDetail.setOrderClosePrices((int) DoubleOperation.div(closingTotalPrice, DoubleOperation.div(weight, 1000.0, 3), 0));
                                } else if (unit == 1) {
                                    //按数量销售
                                    orderDetail.setOrderGoodUnit(5);
                                    orderDetail.setOrderGoodCount(count);
                                    orderDetail.setOrderClosePrices((int) DoubleOperation.div(closingTotalPrice, count, 0));
                                }

                                if (number == 0) {
                                    order.setOrderGoodsName("其他");
                                } else {
                                    if (good != null) {
                                        order.setOrderGoodsName(good.getGoodName());
                                    } else {
                                        order.setOrderGoodsName("其他");
                                    }
                                }

                                // Order and detail are written as two separate inserts; a failure
                                // of either is only logged and printing still follows.
                                ret = orderDao.orderAdd(order);
                                if (ret) {
                                    LogUtils.d(TAG, key + " 添加订单成功....");
                                } else {
                                    LogUtils.e(TAG, key + " 添加订单失败！");
                                }

                                orderDetail.setOrder(order);
                                ret = orderDetailDao.orderDetailAdd(orderDetail);
                                if (ret) {
                                    LogUtils.d(TAG, "添加订单一条明细成功....");
                                } else {
                                    LogUtils.e(TAG, "添加订单一条明细失败！");
                                }

                                // The printer takes a list, so the single detail is wrapped in
                                // one.
                                List<OrmliteOrderDetail> tmpList = new ArrayList<>();
                                tmpList.add(orderDetail);
                                OrmliteDevices device = mService.getNowDevice();
                                // Prints when no device is current, or when the current device's
                                // info has bit 0x40 clear.
                                if (device == null || ((device.getInfo() & 0x40) != 0x40)) {
                                    //设备信息0x40位置位时不打印
                                    boolean isPrintTwoTitick = (Boolean) SPHelper.get(mService, "isPrintTwoTitick", false);
                                    if (isPrintTwoTitick) {
                                        //打印两张
                                        PrintUtil.getInstance().newPrintOrderData(0, order, tmpList);
                                        // Two copies are printed with first argument 0 then 1, two
                                        // seconds apart; an interrupt during this pause reaches
                                        // the catch below after the order is saved, so the second
                                        // copy is skipped.
                                        Thread.sleep(2000);
                                        PrintUtil.getInstance().newPrintOrderData(1, order, tmpList);
                                    } else {
                                        //打印一张
                                        PrintUtil.getInstance().newPrintOrderData(0, order, tmpList);
                                    }
                                }

                                order = null;
                                orderDetail = null;
                            } else {
                                LogUtils.e(TAG, "丢失一条销售数据 " + key);
                            }
                        } else {
                            // First queued line of a multi-item order; the order is built in
                            // memory and nothing is written until all allNumber lines have
                            // arrived.
                            if (!isFirst) {
                                isFirst = true;
                                oldOrderId = order_id;
                                nameBuff = new StringBuffer();
                                orderDetailList.clear();
                                if (orderDao != null && orderDetailDao != null) {
                                    // Same key choice as for one-line orders, so a waiting payment
                                    // key goes to the whole multi-item order.
                                    if (payType == 0) {
                                        //生成新的orderKey
                                        key = orderDao.createOrderKey(nowDate);
                                    } else {
                                        //有二维码收款成功的orderkey时使用它
                                        if (phoneOrderKey == null) {
                                            key = orderDao.createOrderKey(nowDate);
                                        } else {
                                            key = phoneOrderKey;
                                            phoneOrderKey = null;
                                            LogUtils.d(TAG, "使用二维码收款成功的orderkey！");
                                        }
                                    }

                                    if (key != null) {
                                        order = new OrmliteOrder();
                                        order.setOrderKey(key);
                                        order.setOrderClosingPrices(closingTotalPrice);
                                        order.setOrderDiscount(0);
                                        order.setOrderGoodsSum(allNumber);
                                        order.setOrderDiscountMoney(0);
                                        order.setOrderIsNeedSync(1);
                                        order.setOrderStatus(0);
                                        order.setOrderTimestamp(nowTime);
                                        order.setOrderTotalPrices(closingTotalPrice);

                                        order.setEmployeeId(emmid);
                                        order.setPayType(payType);
                                        order.setUserId(userid);
                                        order.setSecretid(devNumber);

                                        orderDetail = new OrmliteOrderDetail();
                                        orderDetail.setOrderTimestamp(nowTime);
                                        if (number == 0) {
                                            orderDetail.setGoodName("其他");
                                        } else {
                                            if (good != null) {
                                                orderDetail.setGoodName(good.getGoodName());
                                                orderDetail.setGoodImg(good.getGoodPictureUrl());
                                            } else {
                                                orderDetail.setGoodName("其他");
                                            }
                                        }
                                        orderDetail.setGoodNumber(number);
                                        orderDetail.setOrderGoodPrices(prices);
                                        orderDetail.setOrderClosePrices(prices);
                                        orderDetail.setOrderMoney(money);

                                        if (unit == 0) {
                                            //按重量销售
                                            orderDetail.setOrderGoodUnit(1);
                                            orderDetail.setOrderGoodWeight(weight);
                                        } else if (unit == 1) {
                                            //按数量销售
                                            orderDetail.setOrderGoodUnit(5);
                                            orderDetail.setOrderGoodCount(count);
                                        }

                                        orderDetail.setOrder(order);

                                        orderDetailList.add(orderDetail);
                                        if (number == 0) {
                                            nameBuff.append("其他" + " ");
                                        } else {
                                            if (good != null) {
                                                nameBuff.append(good.getGoodName() + " ");
                                            } else {
                                                nameBuff.append("其他" + " ");
                                            }
                                        }
                                    } else {
                                        continue;
                                    }
                                } else {
                                    continue;
                                }
                            } else {
                                if (orderDao != null && orderDetailDao != null) {
                                    // Only lines whose order_id matches the opened order are kept;
                                    // others are discarded while the group stays open.
                                    if (oldOrderId == order_id) {
                                        orderDetail = new OrmliteOrderDetail();
                                        // Every later line reuses the first line's timestamp.
                                        orderDetail.setOrderTimestamp(order.getOrderTimestamp());
                                        if (number == 0) {
                                            orderDetail.setGoodName("其他");
                                        } else {
                                            if (good != null) {
                                                orderDetail.setGoodName(good.getGoodName());
                                                orderDetail.setGoodImg(good.getGoodPictureUrl());
                                            } else {
                                                orderDetail.setGoodName("其他");
                                            }
                                        }
                                        orderDetail.setGoodNumber(number);
                                        orderDetail.setOrderGoodPrices(prices);
                                        orderDetail.setOrderClosePrices(prices);
                                        orderDetail.setOrderMoney(money);

                                        if (unit == 0) {
                                            //按重量销售
                                            orderDetail.setOrderGoodUnit(1);
                                            orderDetail.setOrderGoodWeight(weight);
                                        } else if (unit == 1) {
                                            //按数量销售
                                            orderDetail.setOrderGoodUnit(5);
                                            orderDetail.setOrderGoodCount(count);
                                        }

                                        orderDetail.setOrder(order);
                                        orderDetailList.add(orderDetail);
                                        if (number == 0) {
                                            nameBuff.append("其他" + " ");
                                        } else {
                                            if (good != null) {
                                                nameBuff.append(good.getGoodName() + " ");
                                            } else {
                                                nameBuff.append("其他" + " ");
                                            }
                                        }

                                        // Reaching allNumber lines triggers, in order, the display
                                        // name, the total correction, both inserts and printing.
                                        if (orderDetailList.size() == allNumber) {
                                            String name = nameBuff.toString();
                                            name = name.substring(0, name.length() - 1);
                                            String showName = ScaleUtil.formatOrderName(name);
                                            order.setOrderGoodsName(showName);

                                            int total = 0;
                                            for (OrmliteOrderDetail temp : orderDetailList) {
                                                total += temp.getOrderMoney();
                                            }
                                            // Same proportional rescaling as the batch path: each
                                            // amount becomes amount times closing over total, and
                                            // its close price is rederived. Example: 600 and 400
                                            // with closing 900 become 540 and 360.
                                            if (total != order.getOrderClosingPrices()) {
                                                order.setOrderTotalPrices(total);
                                                order.setOrderDiscountMoney(total - order.getOrderClosingPrices());

                                                for (OrmliteOrderDetail temp : orderDetailList) {
                                                    int money2 = (int) DoubleOperation.div(DoubleOperation.mul(temp.getOrderMoney(),
                                                            order.getOrderClosingPrices()), total, 0);
                                                    temp.setOrderMoney(money2);
                                                    if (temp.getOrderGoodUnit() == 1) {
                                                        //按重量销售
                                                        temp.setOrderClosePrices((int) DoubleOperation.div(money2,
                                                                DoubleOperation.div(temp.getOrderGoodWeight(), 1000.0, 3), 0));
                                                    } else if (temp.getOrderGoodUnit() == 5) {
                                                        //按数量销售
                                                        temp.setOrderClosePrices((int) DoubleOperation.div(money2, temp.getOrderGoodCount(), 0));
                                                    }
                                                }
                                            }
                                            // The order is inserted before its batch of details;
                                            // failures are only logged.
                                            ret = orderDao.orderAdd(order);
                                            if (ret) {
                                                LogUtils.d(TAG, key + " 添加订单成功....");
                                            } else {
                                                LogUtils.e(TAG, key + " 添加订单失败！");
                                            }
                                            ret = orderDetailDao.orderDetailBatchAdd(orderDetailList);
                                            if (ret) {
                                                LogUtils.d(TAG, "添加多条订单成功....");
                                            } else {
                                                LogUtils.e(TAG, "添加多条订单失败！");
                                            }

                                            // Same print rule as for one-line orders: skipped only
                                            // when a current device has bit 0x40 set in its info.
                                            OrmliteDevices device = mService.getNowDevice();
                                            if (device == null || ((device.getInfo() & 0x40) != 0x40)) {
                                                //设备信息0x40位置位时不打印
                                                boolean isPrintTwoTitick = (Boolean) SPHelper.get(mService, "isPrintTwoTitick", false);
                                                if (isPrintTwoTitick) {
                                                    //打印两张
                                                    PrintUtil.getInstance().newPrintOrderData(0, order, orderDetailList);
                                                    Thread.sleep(2000);
                                                    PrintUtil.getInstance().newPrintOrderData(1, order, orderDetailList);
                                                } else {
                                                    //打印一张
                                                    PrintUtil.getInstance().newPrintOrderData(0, order, orderDetailList);
                                                }
                                            }

                                            // Closes the group so the next multi-item record opens
                                            // a new order.
                                            isFirst = false; //开启下次循环

                                            order = null;
                                            orderDetail = null;
                                        }
                                    }
                                } else {
                                    LogUtils.e(TAG, "销售数据丢失！！");
                                    isFirst = false;
                                    order = null;
                                    orderDetail = null;
                                    continue;
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failure discards the record and any open group; the record is already
                        // off the deque and is not retried.
                        e.printStackTrace();
                        isFirst = false;
                        LogUtils.e(TAG, "抛出异常,销售数据丢失！！");
                        order = null;
                        orderDetail = null;
                    }
                } else {
                    // Idle wait when the deque is empty; the interrupt from stopThread ends it
                    // early so the cleared flag is seen promptly.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Reached only when the flag is cleared; the return after a DAO failure skips this log
            // line.
            LogUtils.d(TAG, "停止订单保存线程...");
        }
    }
}
