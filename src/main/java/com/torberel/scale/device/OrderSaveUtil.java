/*
 * Turns JSON sale records sent by a scale into OrmliteOrder and OrmliteOrderDetail rows, either
 * one record at a time through a queue or as a whole list at once. savaOrder(String) only queues
 * the text; the OrderDataSaveThread started by startSaveOrderThread polls that queue, stores each
 * finished order, can fetch the customer's details over HTTP and prints a ticket. savaOrder(List)
 * runs its own short-lived thread that builds the same rows but stores them with two batch inserts
 * at the end and prints nothing. A record whose allNumber is neither 0 nor 1 is one item of a
 * multi-item order, so both paths carry the order under construction across records that share an
 * order_id until that many items have arrived. setDevNumber and setPhoneOrderKey write fields that
 * are read while orders are built, so they only affect records handled after they are called.
 */
package com.torberel.scale.device;

import android.content.Context;

import com.torberel.scale.R;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.torberel.scale.utils.DoubleOperation;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.PrintUtil;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.ScaleUtil;
import com.torberel.scale.utils.bean.EmployeeInfo;
import com.torberel.scale.utils.bean.UserInfo;
import com.torberel.scale.utils.ormlite.OrmliteDatabaseHandler;
import com.torberel.scale.utils.ormlite.beans.OrmliteDevices;
import com.torberel.scale.utils.ormlite.beans.OrmliteGood;
import com.torberel.scale.utils.ormlite.beans.OrmliteOrder;
import com.torberel.scale.utils.ormlite.beans.OrmliteOrderDetail;
import com.torberel.scale.utils.ormlite.dao.OrmliteDevicesDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteGoodDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteOrderDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteOrderDetailDao;
import com.zhy.http.okhttp.OkHttpUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * Holds the state shared by both saving paths: the seller and employee ids, the device number, the
 * one-shot order key and the queue that feeds the background thread. One instance can run at most
 * one queue thread at a time, while each call to the list version of savaOrder adds its own
 * separate thread.
 */
public class OrderSaveUtil {

    /**
     * Tag passed to every LogUtils call in this class, for both the queue thread and the batch
     * thread.
     */
    private static final String TAG = "DevicesService";

    /**
     * Seller id written into each order's user id. It stays 0 until a background thread loads it
     * from the stored UserInfo or EmployeeInfo; the queue thread only reloads it while it is still
     * 0, so a later login change is not picked up by a running thread.
     */
    private int userid = 0;
    /**
     * Employee id written into each order; it is set to 0 when the boss account is logged in and
     * to the stored employee id otherwise.
     */
    private int emmid = 0;
    /**
     * Written as each order's secretid and also used as the id for the device lookup that decides
     * whether to fetch customer data and print. It is null until setDevNumber is called.
     */
    private String devNumber = null;
    /**
     * One-shot key for the next non-cash order handled by the queue thread: the thread copies it
     * into the order and sets it back to null, so each value set here applies to at most one
     * order.
     */
    private String phoneOrderKey = null;
    /**
     * Non-null only between startSaveOrderThread and stopSaveOrderThread; the null checks on it
     * keep a second start from launching another thread.
     */
    private OrderDataSaveThread mOrderDataSaveThread;

    /**
     * Unbounded queue of raw JSON records: savaOrder(String) is the producer and
     * OrderDataSaveThread the only consumer. Records still queued when the thread stops stay here
     * and are handled by the next thread started on this instance.
     */
    private LinkedBlockingDeque<String> orderDeque;

    private Context mContext;

    /**
     * The context is kept for the whole life of this object because both background paths use it
     * for SPHelper reads and for the string resource used as a fallback item name.
     */
    public OrderSaveUtil(Context mContext){
        this.mContext = mContext;
        orderDeque = new LinkedBlockingDeque<>();
    }

    /**
     * Sets the key used by the queue thread for the next order whose payType is not 0; see the
     * phoneOrderKey field for how it is consumed.
     */
    public void setPhoneOrderKey(String phoneOrderKey) {
        this.phoneOrderKey = phoneOrderKey;
    }

    /**
     * Should be called before records arrive, because the value is copied into each order when it
     * is built and is used to look up the device for the printing decision.
     */
    public void setDevNumber(String devNumber) {
        this.devNumber = devNumber;
    }

    /**
     * Creates and starts the queue consumer only when none is running. The check and assignment
     * are not synchronized, so concurrent calls from several threads are not guarded against here.
     */
    public void startSaveOrderThread() {
        if (mOrderDataSaveThread == null) {
            mOrderDataSaveThread = new OrderDataSaveThread();
            mOrderDataSaveThread.start();
        }
    }

    /**
     * Asks the running thread to finish and drops the reference so that a later
     * startSaveOrderThread creates a fresh thread. The old thread may still be finishing the
     * record it is working on after this returns.
     */
    public void stopSaveOrderThread() {
        if (mOrderDataSaveThread != null) {
            mOrderDataSaveThread.stopThread();
            mOrderDataSaveThread = null;
        }
    }

    /**
     * Queues one JSON record for the background thread. Null and empty strings are dropped without
     * a log entry; any other text is queued as is and only parsed later, so malformed JSON is
     * reported by the consumer, not here.
     */
    public synchronized void savaOrder(String jsonString) {
        if(jsonString != null && jsonString.length() > 0){
            orderDeque.offer(jsonString);
        }
    }

    /**
     * Converts a whole list of records on a new thread and stores them with one batch insert for
     * orders and one for details. Nothing is queued, printed or fetched from the network, and
     * phoneOrderKey is not used. A null or empty list starts no thread. The method returns at
     * once, before anything is stored.
     */
    public void savaOrder(final List<String> orders){
        if (orders != null && orders.size() > 0) {
            LogUtils.d(TAG,"一共有"+orders.size()+"个商品需要上传");
            new Thread(new Runnable() {
                // These fields live in the anonymous Runnable, so each call to this method gets
                // its own copies. They carry the multi-item order under construction from one loop
                // pass to the next.
                private OrmliteOrderDao orderDao;
                private OrmliteOrderDetailDao orderDetailDao;
                private OrmliteGoodDao goodDao;
                private OrmliteGood good;
                private OrmliteOrder order;
                private OrmliteOrderDetail orderDetail;
                private boolean ret;
                private StringBuilder nameBuff;
                private long nowTime;
                private boolean isFirst;
                private String key;
                private int oldOrderId;
                // tmpList collects the details of the multi-item order being assembled; orderList
                // and orderDetails collect finished rows for the final batch inserts.
                private List<OrmliteOrderDetail> tmpList = new ArrayList<>();
                private List<OrmliteOrder> orderList = new ArrayList<>();
                private List<OrmliteOrderDetail> orderDetails = new ArrayList<>();
                @Override
                public void run() {
                    // Blocks this thread in 500 ms steps until the database handler singleton
                    // exists, because the DAOs created next need it. There is no time limit, so
                    // the thread waits indefinitely if the handler never appears.
                    while (OrmliteDatabaseHandler.getInstance() == null) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The login kind is read again on every call. With the boss flag (true when no
                    // value is stored) the seller comes from UserInfo and the employee id is 0;
                    // otherwise both come from EmployeeInfo. If the stored object is missing,
                    // userid and emmid keep their previous values.
                    boolean isBossLogin = (boolean)SPHelper.get(mContext,"isBossLogin",true);
                    if(isBossLogin){
                        UserInfo userInfo = (UserInfo) SPHelper.getObject(mContext, "userInfo");
                        if (userInfo != null) {
                            userid = userInfo.getSellerId();
                            emmid = 0;
                        }
                    }else{
                        EmployeeInfo employeeInfo = (EmployeeInfo)SPHelper.getObject(mContext, "employeeInfo");
                        if (employeeInfo != null) {
                            userid = employeeInfo.getSellerId();
                            emmid = employeeInfo.getEmployeeId();
                        }
                    }
                    // If any DAO cannot be created the whole list is abandoned before a single
                    // record is read, and nothing is stored.
                    try {
                        if (orderDao == null) {
                            orderDao = new OrmliteOrderDao();
                        }
                        if (orderDetailDao == null) {
                            orderDetailDao = new OrmliteOrderDetailDao();
                        }
                        if (goodDao == null) {
                            goodDao = new OrmliteGoodDao();
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                        LogUtils.e(TAG,"批量保存订单，获取操作dao失败！");
                        return;
                    }
                    // Records are handled strictly in list order, which matters because the items
                    // of a multi-item order must follow one another with the same order_id.
                    for(int i= 0;i<orders.size();i++){
                        String order_data = orders.get(i);
                        LogUtils.d(TAG,order_data);
                        try{
                            // Every getInt and getString below throws when its key is missing or
                            // has the wrong type, and the catch at the end of the loop then drops
                            // this record and resets any multi-item order in progress.
                            JSONObject object = new JSONObject(order_data);
                            // Both scale flags are used only when both keys are present; otherwise
                            // they stay -1 and the raw integers below are stored without
                            // conversion.
                            int w_flag = -1;
                            int price_flag = -1;
                            if(object.has("w_flag") && object.has("price_flag")){
                                w_flag = object.getInt("w_flag");
                                price_flag = object.getInt("price_flag");
                            }
                            // allNumber selects the branch below: 0 or 1 means a complete
                            // single-item order in this one record, any other value means this
                            // record is one item of an order with that many items.
                            int allGoodNum = object.getInt("allNumber");
                            int closing_price = object.getInt("totalPrices");//总金额
                            int payType = object.getInt("type");
                            // millis is read with getLong. A value of 0 means no timestamp was
                            // sent, and the time is built from the year, month, data, hour, minute
                            // and second fields instead.
                            long time_mills = object.getLong("millis");
                            int good_num = object.getInt("number");
                            int prices = object.getInt("prices");
                            int total_price = object.getInt("money");//商品金额
                            int weight = object.getInt("weight");
                            int count = object.getInt("count");
                            int unit = object.getInt("unit");
                            int order_id = object.getInt("order_id");
                            int year = object.getInt("year");
                            int mouth = object.getInt("month");
                            int data = object.getInt("data");
                            int hour = object.getInt("hour");
                            int minute = object.getInt("minute");
                            int second = object.getInt("second");
                            int back_flag = object.getInt("back_flag");
                            String emId = object.getString("emId");
                            int moneyType = object.getInt("moneyType");
                            // Seconds since the epoch, taken from the device clock when the record
                            // is parsed. It is only passed to createOrderKey, while the stored
                            // order time comes from nowTime.
                            long orderTime = System.currentTimeMillis()/1000;

                            // The close_price field is kept as the detail's old price, but only
                            // for a numbered good: with good number 0 it is forced to 0 and the
                            // later greater-than-zero check skips it.
                            int old_price = object.getInt("close_price");
                            if(good_num == 0){
                                old_price = 0;
                            }
                            // A record with unit, count and weight all 0 is skipped without any
                            // log entry. The check runs on the raw values, before any flag
                            // conversion.
                            if (unit == 0 && count == 0 && weight == 0){
                                continue;
                            }

                            // Goods are looked up by their number only when the number is
                            // positive; a missing good leaves good null, which makes the name fall
                            // back to the other string resource.
                            if (good_num > 0) {
                                if (goodDao != null) {
                                    good = goodDao.queryOnNumberGood(good_num);
                                } else {
                                    good = null;
                                }
                            } else {
                                good = null;
                            }
                            if (time_mills != 0) {
                                nowTime = time_mills;
                            } else {
                                nowTime = ScaleUtil.getMillisTime(year,mouth,data,hour,minute,second);
                            }

                            // newGoodWeight and goodPrice stay 0 when the flags are absent; they
                            // are read again later to derive the closing price and per-unit close
                            // prices.
                            double newGoodWeight = 0;
                            double goodPrice = 0;
                            if(w_flag != -1 && price_flag != -1){
                                double closingPrice;
                                double totalPrice;
                                // A flag of 0 or less means the value is taken as it is; a
                                // positive flag is passed to the ScaleUtil point helper and to
                                // DoubleOperation.div as its third argument.
                                if(price_flag > 0){
                                    goodPrice = DoubleOperation.div(prices,ScaleUtil.getPricesPoint(price_flag),price_flag);
                                    closingPrice = DoubleOperation.div(closing_price,ScaleUtil.getPricesPoint(price_flag),price_flag); //总金额
                                    totalPrice = DoubleOperation.div(total_price,ScaleUtil.getPricesPoint(price_flag),price_flag);//商品金额
                                }else{
                                    goodPrice = prices;
                                    closingPrice = closing_price;
                                    totalPrice = total_price;
                                }
                                if(w_flag > 0){
                                    newGoodWeight = DoubleOperation.div(weight,ScaleUtil.getWeightPoint(w_flag),w_flag);
                                }else{
                                    newGoodWeight = weight;
                                }
                                // The decimal results are multiplied by 100 and cast to int, and
                                // the cast drops any fraction. For example, if goodPrice comes out
                                // as 12.5, prices becomes 1250.
                                prices = (int) DoubleOperation.mul(goodPrice,100);
                                closing_price = (int) DoubleOperation.mul(closingPrice,100); //总金额
                                total_price = (int) DoubleOperation.mul(totalPrice,100);//商品金额
                                // The weight is rescaled from newGoodWeight with a factor chosen
                                // by unit: 1000 for unit 0, 500 for unit 1 and 1 for unit 3. Any
                                // other unit leaves weight as the raw integer from the record even
                                // though the flags were present.
                                if(unit == 0){
                                    weight = (int) DoubleOperation.mul(newGoodWeight,1000);
                                }else if(unit == 1){
                                    weight = (int) DoubleOperation.mul(newGoodWeight,500);
                                }else if(unit == 3){
                                    weight = (int) DoubleOperation.mul(newGoodWeight,1);
                                }
                            }

                            // Single-item path: any multi-item order still being assembled is
                            // abandoned here, because isFirst is cleared and its collected details
                            // are discarded.
                            if(allGoodNum == 0 || allGoodNum == 1){
                                isFirst = false;
                                tmpList.clear();
                                if (orderDao == null || orderDetailDao == null) {
                                    continue;
                                }
                                // If createOrderKey gives null the record is logged as lost and
                                // skipped, so no order without a key is added to the batch.
                                key = ScaleUtil.createOrderKey(orderTime);
                                if(key == null){
                                    LogUtils.e(TAG, "累计数据：丢失一条销售数据 " + key);
                                    continue;
                                }
                                order = new OrmliteOrder();
                                order.setOrderKey(key);
                                order.setOrderDiscount(0);
                                order.setOrderGoodsSum(1);
                                order.setOrderIsNeedSync(1);
                                order.setOrderStatus(0);
                                order.setOrderTimestamp(nowTime);
                                order.setMoneyType(moneyType);
                                // emId is parsed as an integer guest id when it is not empty; text
                                // that is not a number throws, and the catch drops the whole
                                // record.
                                if(!ScaleUtil.isStringEmpty(emId)){
                                    order.setGuestId(Integer.parseInt(emId));
                                }
                                // When the record has no closing total, one is derived from the
                                // unit price and the quantity. With flags the decimal price is
                                // multiplied by the count or by the decimal weight and then by
                                // 100; without flags the integers are used directly.
                                if (closing_price == 0) {
                                    if(w_flag != -1 && price_flag != -1){
                                        if(count > 0){
                                            closing_price = (int) DoubleOperation.mul(DoubleOperation.mul(goodPrice,count),100);
                                        }else{
                                            closing_price = (int) DoubleOperation.mul(DoubleOperation.mul(goodPrice,newGoodWeight),100);
                                        }
                                    }else{
                                        if(count > 0){
                                            // For example, count 3 at prices 250 gives a closing
                                            // price of 750.
                                            closing_price =  count * prices;
                                        }else{
                                            // The weight is multiplied by the price in int
                                            // arithmetic before the division by 1000. For example,
                                            // weight 1500 at prices 800 gives 1,200,000, which
                                            // becomes 1200 after the division with scale 0.
                                            closing_price = (int) DoubleOperation.div(weight*prices,1000,0);
                                        }
                                    }

                                }
                                // back_flag other than 0 marks a return, so the order's three
                                // amounts are stored negated. For example, total 1000 and closing
                                // 900 give a discount of 100, which is stored as closing -900,
                                // discount -100 and total -1000.
                                if (back_flag == 0) {
                                    order.setOrderClosingPrices(closing_price);
                                    order.setOrderDiscountMoney(total_price - closing_price);
                                    order.setOrderTotalPrices(total_price);
                                } else {
                                    order.setOrderClosingPrices(-closing_price);
                                    order.setOrderDiscountMoney(-(total_price - closing_price));
                                    order.setOrderTotalPrices(-total_price);
                                }
                                order.setEmployeeId(emmid);
                                order.setPayType(payType);
                                order.setUserId(userid);
                                order.setSecretid(devNumber);
                                orderDetail = new OrmliteOrderDetail();
                                orderDetail.setOrderTimestamp(nowTime);
                                // The detail name uses the good's name and picture when the good
                                // was found, and the other string resource for good number 0 or
                                // for an unknown good number.
                                if (good_num == 0) {
                                    orderDetail.setGoodName(mContext.getString(R.string.other));
                                } else {
                                    if (good != null) {
                                        orderDetail.setGoodName(good.getGoodName());
                                        orderDetail.setGoodImg(good.getGoodPictureUrl());
                                    } else {
                                        orderDetail.setGoodName(mContext.getString(R.string.other));
                                    }
                                }

                                orderDetail.setGoodNumber(good_num);
                                orderDetail.setOrderGoodPrices(prices);
                                // The old price is only set when positive, so a zero or negative
                                // close_price leaves the detail's default value in place.
                                if (old_price > 0) {
                                    orderDetail.setOrderOldPrices(old_price);
                                }
                                if (back_flag == 0) {
                                    // In a single-item order the detail's money equals the order's
                                    // closing price, so its sign follows back_flag in the same way
                                    // as the order.
                                    orderDetail.setOrderMoney(closing_price);
                                } else {
                                    orderDetail.setOrderMoney(-closing_price);
                                }
                                // A positive weight makes this a weighed item with a unit
                                // converted by chanageWeightUnit; otherwise the item is counted
                                // and unit 5 is stored with the count.
                                if (weight > 0) {
                                    orderDetail.setOrderGoodUnit(ScaleUtil.chanageWeightUnit(unit));
                                    if (back_flag == 0) {
                                        orderDetail.setOrderGoodWeight(weight);
                                    } else {
                                        orderDetail.setOrderGoodWeight(-weight);
                                    }
                                    // The per-unit close price is the list price when nothing was
                                    // taken off. Otherwise it is the closing price divided by the
                                    // decimal weight when the flags are set, or by weight divided
                                    // by 1000 when they are not.
                                    if (closing_price == total_price) {
                                        orderDetail.setOrderClosePrices(prices);
                                    } else if (w_flag != -1 && price_flag != -1) {
                                        orderDetail.setOrderClosePrices((int) DoubleOperation.div(closing_price,newGoodWeight,0));
                                    } else {
                                        // Without flags the weight is reduced to three decimals by
                                        // dividing by 1000 before it becomes the divisor. For
                                        // example, closing 1200 over weight 1500 gives 1200
                                        // divided by 1.5, which is 800.
                                        orderDetail.setOrderClosePrices((int) DoubleOperation.div(closing_price,DoubleOperation.div(weight,1000,3),0));
                                    }
                                } else {
                                    orderDetail.setOrderGoodUnit(5);
                                    if (back_flag == 0) {
                                        orderDetail.setOrderGoodCount(count);
                                    } else {
                                        orderDetail.setOrderGoodCount(-count);
                                    }
                                    if (closing_price == total_price) {
                                        orderDetail.setOrderClosePrices(prices);
                                    } else {
                                        // For a counted item the close price is the closing price
                                        // divided by the count. For example, closing 700 over
                                        // count 3 gives 233 with scale 0.
                                        orderDetail.setOrderClosePrices((int) DoubleOperation.div(closing_price,count,0));
                                    }
                                }

                                if (good_num == 0) {
                                    order.setOrderGoodsName(mContext.getString(R.string.other));
                                } else {
                                    if (good != null) {
                                        order.setOrderGoodsName(good.getGoodName());
                                    } else {
                                        order.setOrderGoodsName(mContext.getString(R.string.other));
                                    }
                                }
                                // The order goes into orderList and the detail, linked to that
                                // same order object, into orderDetails; the batch insert at the
                                // end later takes both.
                                orderList.add(order);
                                orderDetail.setOrder(order);
                                orderDetails.add(orderDetail);
                                // Clearing the working references keeps the next record from
                                // reusing this order.
                                order = null;
                                orderDetail = null;
                                LogUtils.d(TAG, "添加一条单个商品销售数据 key = " + key);
                            }else{
                                // The first record of a multi-item order opens a new order. Its
                                // closing price becomes both the closing and the total for now;
                                // the total and discount are recomputed once every item has
                                // arrived.
                                if (!isFirst) {
                                    isFirst = true;
                                    // The order_id of the first record is remembered so later
                                    // records can be matched to this order.
                                    oldOrderId = order_id;
                                    nameBuff = new StringBuilder();
                                    tmpList.clear();
                                    if (orderDao != null && orderDetailDao != null) {
                                        key = ScaleUtil.createOrderKey(orderTime);
                                        if(key != null){
                                            order = new OrmliteOrder();
                                            order.setOrderKey(key);
                                            if (back_flag == 0) {
                                                order.setOrderClosingPrices(closing_price);
                                                order.setOrderTotalPrices(closing_price);
                                            } else {
                                                order.setOrderClosingPrices(-closing_price);
                                                order.setOrderTotalPrices(-closing_price);
                                            }
                                            order.setOrderDiscount(0);
                                            // The goods sum is the announced item count, not the
                                            // number of records actually received.
                                            order.setOrderGoodsSum(allGoodNum);
                                            order.setOrderDiscountMoney(0);
                                            order.setOrderIsNeedSync(1);
                                            order.setOrderStatus(0);
                                            order.setOrderTimestamp(nowTime);
                                            order.setEmployeeId(emmid);
                                            order.setPayType(payType);
                                            order.setUserId(userid);
                                            order.setSecretid(devNumber);
                                            order.setMoneyType(moneyType);
                                            if(!ScaleUtil.isStringEmpty(emId)){
                                                order.setGuestId(Integer.parseInt(emId));
                                            }

                                            orderDetail = new OrmliteOrderDetail();
                                            orderDetail.setOrderTimestamp(nowTime);
                                            if (good_num == 0) {
                                                orderDetail.setGoodName(mContext.getString(R.string.other));
                                            } else {
                                                if (good != null) {
                                                    orderDetail.setGoodName(good.getGoodName());
                                                    orderDetail.setGoodImg(good.getGoodPictureUrl());
                                                } else {
                                                    orderDetail.setGoodName(mContext.getString(R.string.other));
                                                }
                                            }

                                            orderDetail.setGoodNumber(good_num);
                                            orderDetail.setOrderGoodPrices(prices);
                                            // The close price starts as the unit price and is
                                            // replaced only if the order-level spread below runs.
                                            orderDetail.setOrderClosePrices(prices);
                                            // newGoodWeight and both flags are kept on the detail
                                            // because the spread step, which runs after later
                                            // records, has no other way to get them back.
                                            orderDetail.setOrderNewGoodWeight(newGoodWeight);
                                            orderDetail.setW_flag(w_flag);
                                            orderDetail.setPric_flag(price_flag);
                                            if (old_price > 0) {
                                                orderDetail.setOrderOldPrices(old_price);
                                            }
                                            // Unlike the single-item path, a multi-item detail's
                                            // money is the record's own money field, the per-item
                                            // amount, and not the order's closing total.
                                            if (back_flag == 0) {
                                                orderDetail.setOrderMoney(total_price);
                                            } else {
                                                orderDetail.setOrderMoney(-total_price);
                                            }
                                            if (weight > 0) {
                                                orderDetail.setOrderGoodUnit(ScaleUtil.chanageWeightUnit(unit));
                                                if (back_flag == 0) {
                                                    orderDetail.setOrderGoodWeight(weight);
                                                } else {
                                                    orderDetail.setOrderGoodWeight(-weight);
                                                }
                                            } else {
                                                orderDetail.setOrderGoodUnit(5);
                                                if (back_flag == 0) {
                                                    orderDetail.setOrderGoodCount(count);
                                                } else {
                                                    orderDetail.setOrderGoodCount(-count);
                                                }
                                            }

                                            orderDetail.setOrder(order);
                                            tmpList.add(orderDetail);
                                            if (good_num == 0) {
                                                // Each name is followed by a space; the trailing
                                                // space is cut off when the order is finished.
                                                nameBuff.append(mContext.getString(R.string.other) + " ");
                                            } else {
                                                if (good != null) {
                                                    nameBuff.append(good.getGoodName() + " ");
                                                } else {
                                                    nameBuff.append(mContext.getString(R.string.other) + " ");
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // A later record of the same order adds one more detail. Its
                                    // timestamp is taken from the order, so every item shares the
                                    // time of the first record.
                                    if (orderDao != null && orderDetailDao != null) {
                                        if (oldOrderId == order_id) {
                                            orderDetail = new OrmliteOrderDetail();
                                            orderDetail.setOrderTimestamp(order.getOrderTimestamp());

                                            if (good_num == 0) {
                                                orderDetail.setGoodName(mContext.getString(R.string.other));
                                            } else {
                                                if (good != null) {
                                                    orderDetail.setGoodName(good.getGoodName());
                                                    orderDetail.setGoodImg(good.getGoodPictureUrl());
                                                } else {
                                                    orderDetail.setGoodName(mContext.getString(R.string.other));
                                                }
                                            }

                                            orderDetail.setGoodNumber(good_num);
                                            orderDetail.setOrderGoodPrices(prices);
                                            orderDetail.setOrderClosePrices(prices);
                                            orderDetail.setOrderNewGoodWeight(newGoodWeight);
                                            orderDetail.setW_flag(w_flag);
                                            orderDetail.setPric_flag(price_flag);
                                            if (old_price > 0) {
                                                orderDetail.setOrderOldPrices(old_price);
                                            }
                                            if (back_flag == 0) {
                                                orderDetail.setOrderMoney(total_price);
                                            } else {
                                                orderDetail.setOrderMoney(-total_price);
                                            }
                                            if (weight > 0) {
                                                orderDetail.setOrderGoodUnit(ScaleUtil.chanageWeightUnit(unit));
                                                if (back_flag == 0) {
                                                    orderDetail.setOrderGoodWeight(weight);
                                                } else {
                                                    orderDetail.setOrderGoodWeight(-weight);
                                                }
                                            } else {
                                                orderDetail.setOrderGoodUnit(5);
                                                if (back_flag == 0) {
                                                    orderDetail.setOrderGoodCount(count);
                                                } else {
                                                    orderDetail.setOrderGoodCount(-count);
                                                }
                                            }

                                            orderDetail.setOrder(order);
                                            tmpList.add(orderDetail);
                                            if (good_num == 0) {
                                                nameBuff.append(mContext.getString(R.string.other) + " ");
                                            } else {
                                                if (good != null) {
                                                    nameBuff.append(good.getGoodName() + " ");
                                                } else {
                                                    nameBuff.append(mContext.getString(R.string.other) + " ");
                                                }
                                            }
                                            // The order is finished once the number of collected
                                            // details equals allNumber. Only then are its details
                                            // moved into orderDetails and the order added to
                                            // orderList, so an order that never completes leaves
                                            // nothing in the batch.
                                            if (tmpList.size() == allGoodNum) {
                                                orderDetails.addAll(tmpList);
                                                String str = nameBuff.toString();
                                                // Removes the single trailing space added after the
                                                // last name. The buffer holds at least one name and
                                                // one space, so the substring is never taken from an
                                                // empty string.
                                                str = str.substring(0, str.length() - 1);
                                                order.setOrderGoodsName(ScaleUtil.formatOrderName(str));
                                                int sumPrice = 0;
                                                // sumPrice adds up the absolute item amounts, so
                                                // returns (stored negative) and sales are summed the
                                                // same way.
                                                for (OrmliteOrderDetail item : tmpList) {
                                                    sumPrice += Math.abs(item.getOrderMoney());
                                                }
                                                // spread the closing price over the items in proportion to their money
                                                if (sumPrice != Math.abs(order.getOrderClosingPrices())) {
                                                    if (back_flag == 0) {
                                                        // When the item amounts differ from the closing
                                                        // total, the order total becomes their sum and the
                                                        // difference becomes the discount. For example,
                                                        // items of 300 and 200 with a closing price of 450
                                                        // give a total of 500 and a discount of 50.
                                                        order.setOrderTotalPrices(sumPrice);
                                                        order.setOrderDiscountMoney(sumPrice - order.getOrderClosingPrices());
                                                    } else {
                                                        order.setOrderTotalPrices(-sumPrice);
                                                        order.setOrderDiscountMoney(-(sumPrice - Math.abs(order.getOrderClosingPrices())));
                                                    }
                                                    for (OrmliteOrderDetail item : tmpList) {
                                                        // Each item's new money is its amount times the
                                                        // closing total divided by sumPrice, with scale 0.
                                                        // For example, 300 times 450 over 500 gives 270 and
                                                        // 200 times 450 over 500 gives 180.
                                                        int nowMoney = (int) DoubleOperation.div(
                                                                DoubleOperation.mul(Math.abs(item.getOrderMoney()), Math.abs(order.getOrderClosingPrices())),
                                                                sumPrice, 0);
                                                        if (back_flag == 0) {
                                                            item.setOrderMoney(nowMoney);
                                                        } else {
                                                            item.setOrderMoney(-nowMoney);
                                                        }
                                                        // After the spread the per-unit close price is
                                                        // recomputed from the new money: by the decimal
                                                        // weight when the item came with flags, by weight
                                                        // divided by 1000 when not, and by the count for
                                                        // counted items.
                                                        if (Math.abs(item.getOrderGoodWeight()) > 0) {
                                                            if(item.getW_flag() != -1 && item.getPric_flag() != -1){
                                                                item.setOrderClosePrices((int) DoubleOperation.div(nowMoney,item.getOrderNewGoodWeight(),0));
                                                            }else{
                                                                item.setOrderClosePrices((int) DoubleOperation.div(nowMoney,DoubleOperation.div(Math.abs(item.getOrderGoodWeight()),1000,3),0));
                                                            }
                                                        } else {
                                                            item.setOrderClosePrices((int) DoubleOperation.div(nowMoney,Math.abs(item.getOrderGoodCount()),0));
                                                        }
                                                    }
                                                }
                                                // isFirst is cleared so the next record with an
                                                // allNumber other than 0 or 1 starts a new order
                                                // instead of joining this one.
                                                orderList.add(order);
                                                isFirst = false;
                                                order = null;
                                                orderDetail = null;
                                                LogUtils.d(TAG, "添加一条" + tmpList.size() + "个商品销售数据 key = " + key);
                                            }
                                        }else{
                                            // A record with a different order_id arrives before
                                            // the previous order is complete. The previous order's
                                            // collected details are cleared and never stored, and
                                            // this record opens a new order with the same steps as
                                            // the first-record case.
                                            LogUtils.e(TAG, "上一个订单商品数量没有收全");
                                            isFirst = true;
                                            oldOrderId = order_id;
                                            nameBuff = new StringBuilder();
                                            tmpList.clear();
                                            if (orderDao != null && orderDetailDao != null) {
                                                key = ScaleUtil.createOrderKey(orderTime);
                                                if(key != null){
                                                    order = new OrmliteOrder();
                                                    order.setOrderKey(key);
                                                    if (back_flag == 0) {
                                                        order.setOrderClosingPrices(closing_price);
                                                        order.setOrderTotalPrices(closing_price);
                                                    } else {
                                                        order.setOrderClosingPrices(-closing_price);
                                                        order.setOrderTotalPrices(-closing_price);
                                                    }
                                                    order.setOrderDiscount(0);
                                                    order.setOrderGoodsSum(allGoodNum);
                                                    order.setOrderDiscountMoney(0);
                                                    order.setOrderIsNeedSync(1);
                                                    order.setOrderStatus(0);
                                                    order.setOrderTimestamp(nowTime);
                                                    order.setEmployeeId(emmid);
                                                    order.setPayType(payType);
                                                    order.setUserId(userid);
                                                    order.setSecretid(devNumber);
                                                    order.setMoneyType(moneyType);
                                                    if(!ScaleUtil.isStringEmpty(emId)){
                                                        order.setGuestId(Integer.parseInt(emId));
                                                    }

                                                    orderDetail = new OrmliteOrderDetail();
                                                    orderDetail.setOrderTimestamp(nowTime);
                                                    if (good_num == 0) {
                                                        orderDetail.setGoodName(mContext.getString(R.string.other));
                                                    } else {
                                                        if (good != null) {
                                                            orderDetail.setGoodName(good.getGoodName());
                                                            orderDetail.setGoodImg(good.getGoodPictureUrl());
                                                        } else {
                                                            orderDetail.setGoodName(mContext.getString(R.string.other));
                                                        }
                                                    }

                                                    orderDetail.setGoodNumber(good_num);
                                                    orderDetail.setOrderGoodPrices(prices);
                                                    orderDetail.setOrderClosePrices(prices);
                                                    orderDetail.setOrderNewGoodWeight(newGoodWeight);
                                                    orderDetail.setW_flag(w_flag);
                                                    orderDetail.setPric_flag(price_flag);
                                                    if (old_price > 0) {
                                                        orderDetail.setOrderOldPrices(old_price);
                                                    }
                                                    if (back_flag == 0) {
                                                        orderDetail.setOrderMoney(total_price);
                                                    } else {
                                                        orderDetail.setOrderMoney(-total_price);
                                                    }
                                                    if (weight > 0) {
                                                        orderDetail.setOrderGoodUnit(ScaleUtil.chanageWeightUnit(unit));
                                                        if (back_flag == 0) {
                                                            orderDetail.setOrderGoodWeight(weight);
                                                        } else {
                                                            orderDetail.setOrderGoodWeight(-weight);
                                                        }
                                                    } else {
                                                        orderDetail.setOrderGoodUnit(5);
                                                        if (back_flag == 0) {
                                                            orderDetail.setOrderGoodCount(count);
                                                        } else {
                                                            orderDetail.setOrderGoodCount(-count);
                                                        }
                                                    }

                                                    orderDetail.setOrder(order);
                                                    tmpList.add(orderDetail);
                                                    if (good_num == 0) {
                                                        nameBuff.append(mContext.getString(R.string.other) + " ");
                                                    } else {
                                                        if (good != null) {
                                                            nameBuff.append(good.getGoodName() + " ");
                                                        } else {
                                                            nameBuff.append(mContext.getString(R.string.other) + " ");
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // When the DAOs are missing, the record is logged as lost
                                        // and the order in progress is dropped.
                                        LogUtils.e(TAG, "累计数据：销售数据丢失！！");
                                        isFirst = false;
                                        order = null;
                                        orderDetail = null;
                                    }
                                }
                            }


                        }catch (Exception e){
                            // Any exception in one record drops that record and the multi-item
                            // order in progress, and then the loop continues with the next record.
                            e.printStackTrace();
                            isFirst = false;
                            LogUtils.e(TAG, "累计数据：抛出异常,销售数据丢失！！");
                            order = null;
                            orderDetail = null;
                        }
                    }

                    // Orders are inserted before details, and each detail refers to its order
                    // through setOrder. Only log lines show whether either batch failed; nothing
                    // is retried.
                    if(orderList != null && orderList.size() > 0){
                        ret = orderDao.orderBatchAdd(orderList);
                        if (ret) {
                            LogUtils.d(TAG, "累计数据：添加全部累计订单成功....");
                        } else {
                            LogUtils.d(TAG, "累计数据：添加全部累计订单失败！");
                        }
                    }

                    if(orderDetails != null && orderDetails.size() > 0){
                        ret = orderDetailDao.orderDetailBatchAdd(orderDetails);
                        if (ret) {
                            LogUtils.d(TAG, "累计数据：添加全部累计订单明细成功....");
                        } else {
                            LogUtils.d(TAG, "累计数据：添加全部累计订单明细失败！");
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * The queue consumer: it runs until stopThread clears the flag, taking one record per pass and
     * storing each finished order at once with single inserts before printing it.
     */
    private class OrderDataSaveThread extends Thread {
        private OrmliteOrderDao orderDao;
        private OrmliteOrderDetailDao orderDetailDao;
        private OrmliteGoodDao goodDao;
        private OrmliteOrder order;
        private OrmliteOrderDetail orderDetail;
        private boolean ret;

        /**
         * Details of the multi-item order being assembled; these fields outlive a single loop
         * pass, which is how items from separate records are joined.
         */
        private List<OrmliteOrderDetail> orderDetailList = new ArrayList<>();
        private StringBuffer nameBuff;
        private int oldOrderId;
        private boolean isFirst;
        private String key;
        private OrmliteGood good;
        private long nowTime;
        /**
         * volatile so that the false written by stopThread on another thread is seen by the loop
         * check.
         */
        private volatile boolean isSaveThreadStart;

        /**
         * Clearing the flag ends the loop at its next check, and interrupt cuts short a pending
         * sleep. An interrupt during the two-second pause between prints reaches the record's
         * catch and drops the order in progress.
         */
        public void stopThread() {
            isSaveThreadStart = false;
            interrupt();
        }

        /**
         * The stop message at the end is only logged when the loop ends through the flag; the
         * early return after a DAO failure exits without it.
         */
        public void run() {
            isSaveThreadStart = true;
            LogUtils.d(TAG, "开启订单保存线程...");
            // The login kind is read once when the thread starts, so a change to the stored flag
            // only takes effect in a thread started later.
            boolean isBossLogin = (boolean)SPHelper.get(mContext,"isBossLogin",true);
            while (isSaveThreadStart) {
                // This inner wait does not check the flag, so a stop request has no effect until
                // the database handler exists.
                while (OrmliteDatabaseHandler.getInstance() == null) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    if (orderDao == null) {
                        orderDao = new OrmliteOrderDao();
                    }
                    if (orderDetailDao == null) {
                        orderDetailDao = new OrmliteOrderDetailDao();
                    }
                    if (goodDao == null) {
                        goodDao = new OrmliteGoodDao();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "保存订单线程，获取操作dao失败！");
                    // A DAO failure ends the thread outright; mOrderDataSaveThread still refers to
                    // it, so startSaveOrderThread will not replace it until stopSaveOrderThread
                    // has been called.
                    return;
                }

                // The ids are loaded only while userid is 0; if the stored object is missing they
                // stay 0 and loading is tried again on the next pass.
                if (userid == 0) {
                    if(isBossLogin){
                        UserInfo userInfo = (UserInfo) SPHelper.getObject(mContext, "userInfo");
                        if (userInfo != null) {
                            userid = userInfo.getSellerId();
                            emmid = 0;
                        }
                    }else{
                        EmployeeInfo employeeInfo = (EmployeeInfo)SPHelper.getObject(mContext, "employeeInfo");
                        if(employeeInfo != null){
                            userid = employeeInfo.getSellerId();
                            emmid = employeeInfo.getEmployeeId();
                        }
                    }
                }
                // Takes the head of the queue; the size check means poll always finds a record
                // here, because this thread is the only consumer.
                if (orderDeque.size() > 0) {
                    String order_data = orderDeque.poll();
                    LogUtils.d(TAG,order_data);
                    try {
                        JSONObject object = new JSONObject(order_data);
                        int w_flag = -1;
                        int price_flag = -1;
                        if(object.has("w_flag") && object.has("price_flag")){
                            w_flag = object.getInt("w_flag");
                            price_flag = object.getInt("price_flag");
                        }
                        int allGoodNum = object.getInt("allNumber");
                        int closing_price = object.getInt("totalPrices");//总金额
                        int payType = object.getInt("type");
                        long time_mills = object.getLong("millis");
                        int good_num = object.getInt("number");
                        int prices = object.getInt("prices");
                        int total_price = object.getInt("money");//商品金额
                        int weight = object.getInt("weight");
                        int count = object.getInt("count");
                        int unit = object.getInt("unit");
                        int order_id = object.getInt("order_id");
                        int year = object.getInt("year");
                        int mouth = object.getInt("month");
                        int data = object.getInt("data");
                        int hour = object.getInt("hour");
                        int minute = object.getInt("minute");
                        int second = object.getInt("second");
                        int back_flag = object.getInt("back_flag");
                        String emId = object.getString("emId");
                        int moneyType = object.getInt("moneyType");
                        long orderTime = System.currentTimeMillis()/1000;

                        int old_price = object.getInt("close_price");
                        if(good_num == 0){
                            old_price = 0;
                        }

                        // continue returns to the top of the outer loop, which rechecks the stop
                        // flag and the database before taking the next record.
                        if (unit == 0 && count == 0 && weight == 0){
                            continue;
                        }

                        if (good_num > 0) {
                            if (goodDao != null) {
                                good = goodDao.queryOnNumberGood(good_num);
                            } else {
                                good = null;
                            }
                        } else {
                            good = null;
                        }
                        if (time_mills != 0) {
                            nowTime = time_mills;
                        } else {
                            nowTime = ScaleUtil.getMillisTime(year,mouth,data,hour,minute,second);
                        }

                        double newGoodWeight = 0;
                        double goodPrice = 0;
                        if(w_flag != -1 && price_flag != -1){
                            double closingPrice;
                            double totalPrice;
                            if(price_flag > 0){
                                goodPrice = DoubleOperation.div(prices,ScaleUtil.getPricesPoint(price_flag),price_flag);
                                closingPrice = DoubleOperation.div(closing_price,ScaleUtil.getPricesPoint(price_flag),price_flag); //总金额
                                totalPrice = DoubleOperation.div(total_price,ScaleUtil.getPricesPoint(price_flag),price_flag);//商品金额
                            }else{
                                goodPrice = prices;
                                closingPrice = closing_price;
                                totalPrice = total_price;
                            }
                            if(w_flag > 0){
                                newGoodWeight = DoubleOperation.div(weight,ScaleUtil.getWeightPoint(w_flag),w_flag);
                            }else{
                                newGoodWeight = weight;
                            }
                            prices = (int) DoubleOperation.mul(goodPrice,100);
                            closing_price = (int) DoubleOperation.mul(closingPrice,100); //总金额
                            total_price = (int) DoubleOperation.mul(totalPrice,100);//商品金额
                            if(unit == 0){
                                weight = (int) DoubleOperation.mul(newGoodWeight,1000);
                            }else if(unit == 1){
                                weight = (int) DoubleOperation.mul(newGoodWeight,500);
                            }else if(unit == 3){
                                weight = (int) DoubleOperation.mul(newGoodWeight,1);
                            }
                        }

                        // Single-item record: any multi-item order in progress is abandoned,
                        // because its collected details are cleared and never stored.
                        if(allGoodNum == 0 || allGoodNum == 1){
                            isFirst = false;
                            orderDetailList.clear();
                            if (orderDao != null && orderDetailDao != null) {
                                // Cash orders, payType 0, always get a fresh key. Other pay types
                                // take the pending phoneOrderKey once and clear it, and fall back
                                // to a fresh key when none is pending.
                                if(payType == 0){
                                    key = ScaleUtil.createOrderKey(orderTime);
                                }else {
                                    if (phoneOrderKey != null) {
                                        key = phoneOrderKey;
                                        phoneOrderKey = null;
                                        LogUtils.d(TAG, "使用二维码收款成功的orderkey！");
                                    } else {
                                        key = ScaleUtil.createOrderKey(orderTime);
                                    }
                                }
                                // A record that cannot get a key is logged as lost and skipped
                                // before any row is created.
                                if(key == null){
                                    LogUtils.e(TAG, "丢失一条销售数据 " + key);
                                    continue;
                                }
                                order = new OrmliteOrder();
                                order.setOrderKey(key);
                                if (closing_price == 0) {
                                    if(w_flag != -1 && price_flag != -1){
                                        if(count > 0){
                                            closing_price = (int) DoubleOperation.mul(DoubleOperation.mul(goodPrice,count),100);
                                        }else{
                                            closing_price = (int) DoubleOperation.mul(DoubleOperation.mul(goodPrice,newGoodWeight),100);
                                        }
                                    }else{
                                        if(count > 0){
                                            closing_price =  count * prices;
                                        }else{
                                            closing_price = (int) DoubleOperation.div(weight*prices,1000,0);
                                        }
                                    }

                                }
                                if (back_flag == 0) {
                                    order.setOrderClosingPrices(closing_price);
                                    order.setOrderDiscountMoney(total_price - closing_price);
                                    order.setOrderTotalPrices(total_price);
                                } else {
                                    order.setOrderClosingPrices(-closing_price);
                                    order.setOrderDiscountMoney(-(total_price - closing_price));
                                    order.setOrderTotalPrices(-total_price);
                                }
                                order.setOrderDiscount(0);
                                order.setOrderGoodsSum(1);
                                order.setOrderIsNeedSync(1);
                                order.setOrderStatus(0);
                                order.setOrderTimestamp(nowTime);
                                order.setEmployeeId(emmid);
                                order.setPayType(payType);
                                order.setUserId(userid);
                                order.setSecretid(devNumber);
                                order.setMoneyType(moneyType);
                                if(!ScaleUtil.isStringEmpty(emId)){
                                    order.setGuestId(Integer.parseInt(emId));
                                }
                                orderDetail = new OrmliteOrderDetail();
                                orderDetail.setOrderTimestamp(nowTime);
                                if (good_num == 0) {
                                    orderDetail.setGoodName(mContext.getString(R.string.other));
                                } else {
                                    if (good != null) {
                                        orderDetail.setGoodName(good.getGoodName());
                                        orderDetail.setGoodImg(good.getGoodPictureUrl());
                                    } else {
                                        orderDetail.setGoodName(mContext.getString(R.string.other));
                                    }
                                }

                                orderDetail.setGoodNumber(good_num);
                                orderDetail.setOrderGoodPrices(prices);
                                if (old_price > 0) {
                                    orderDetail.setOrderOldPrices(old_price);
                                }
                                if (back_flag == 0) {
                                    orderDetail.setOrderMoney(closing_price);
                                } else {
                                    orderDetail.setOrderMoney(-closing_price);
                                }
                                if (weight > 0) {
                                    orderDetail.setOrderGoodUnit(ScaleUtil.chanageWeightUnit(unit));
                                    if (back_flag == 0) {
                                        orderDetail.setOrderGoodWeight(weight);
                                    } else {
                                        orderDetail.setOrderGoodWeight(-weight);
                                    }
                                    if (closing_price == total_price) {
                                        orderDetail.setOrderClosePrices(prices);
                                    } else if (w_flag != -1 && price_flag != -1) {
                                        orderDetail.setOrderClosePrices((int) DoubleOperation.div(closing_price,newGoodWeight,0));
                                    } else {
                                        orderDetail.setOrderClosePrices((int) DoubleOperation.div(closing_price,DoubleOperation.div(weight,1000,3),0));
                                    }
                                } else {
                                    orderDetail.setOrderGoodUnit(5);
                                    if (back_flag == 0) {
                                        orderDetail.setOrderGoodCount(count);
                                    } else {
                                        orderDetail.setOrderGoodCount(-count);
                                    }
                                    if (closing_price == total_price) {
                                        orderDetail.setOrderClosePrices(prices);
                                    } else {
                                        orderDetail.setOrderClosePrices((int) DoubleOperation.div(closing_price,count,0));
                                    }
                                }

                                orderDetail.setOrder(order);

                                if (good_num == 0) {
                                    order.setOrderGoodsName(mContext.getString(R.string.other));
                                } else {
                                    if (good != null) {
                                        order.setOrderGoodsName(good.getGoodName());
                                    } else {
                                        order.setOrderGoodsName(mContext.getString(R.string.other));
                                    }
                                }

                                // The order and its one detail are inserted separately. A failed
                                // insert is only logged, and the customer lookup and printing
                                // below still run.
                                ret = orderDao.orderAdd(order);
                                if (ret) {
                                    LogUtils.d(TAG, key + " ************** 添加订单成功....");
                                } else {
                                    LogUtils.e(TAG, key + " 添加订单失败！");
                                }

                                ret = orderDetailDao.orderDetailAdd(orderDetail);
                                if (ret) {
                                    LogUtils.d(TAG, "**************  添加订单一条明细成功....");
                                } else {
                                    LogUtils.e(TAG, "添加订单一条明细失败！");
                                }

                                // The printer takes a list of details, so the single detail is
                                // wrapped in a one-element list.
                                List<OrmliteOrderDetail> alist = new ArrayList<>();
                                alist.add(orderDetail);
                                // A new devices DAO is created for each order, and the device is
                                // looked up by devNumber. When no device is found, the lookup and
                                // printing below still run.
                                OrmliteDevices devices = new OrmliteDevicesDao().queryDevicesById(devNumber);
                                // devices with info bit 0x40 set skip customer lookup and printing
                                if(devices == null || (devices.getInfo() & 0x40) != 64){
                                    // The customer lookup only runs for orders with a positive
                                    // guest id. Its fields are set on the order after orderAdd has
                                    // been called and are then passed to the printer.
                                    if(order.getGuestId() > 0){
                                        try {
                                            String loginToken = (String)SPHelper.get(mContext,"loginToken",null);
                                            String url = ScaleOkHttpUtils.getDaltaliaGuestById(mContext,loginToken,order.getGuestId());
                                            // execute is a blocking call, so this thread waits for
                                            // the HTTP reply before printing. Any failure,
                                            // including a non-JSON body, is caught just below, so
                                            // the ticket is still printed without customer data.
                                            Response response = OkHttpUtils.get().url(url).build().execute();
                                            if(response != null && response.isSuccessful()){
                                                String jsonstr = response.body().string();
                                                if(!ScaleUtil.isStringEmpty(jsonstr)){
                                                    JSONObject object1 = new JSONObject(jsonstr);
                                                    int codeId = object1.getInt("codeId");
                                                    // Customer fields are copied only when codeId is 1,
                                                    // and each one only when its key is present in
                                                    // dataObject.
                                                    if(codeId == 1){
                                                        JSONObject object2 = object1.getJSONObject("dataObject");
                                                        if(object2.has("phoneNumber")){
                                                            order.setCustomPhone(object2.getString("phoneNumber"));
                                                        }
                                                        if(object2.has("name")){
                                                            order.setCustomName(object2.getString("name"));
                                                        }
                                                        if(object2.has("address")){
                                                            order.setCustomAddress(object2.getString("address"));
                                                        }
                                                        if(object2.has("comment")){
                                                            order.setCustomComment(object2.getString("comment"));
                                                        }
                                                    }

                                                }
                                            }
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                    // With the two-ticket setting, newPrintOrderData is called
                                    // with 0 and then, after a two-second pause, with 1; otherwise
                                    // it is called once with 0.
                                    boolean isPrinttwo = (boolean)SPHelper.get(mContext,"isPrintTwoTitick", false);
                                    if (isPrinttwo){
                                        PrintUtil.getInstance().newPrintOrderData(0, order, alist);
                                        Thread.sleep(2000);
                                        PrintUtil.getInstance().newPrintOrderData(1, order, alist);
                                    }else{
                                        PrintUtil.getInstance().newPrintOrderData(0, order, alist);
                                    }
                                }
                                // The working references are cleared so the next record cannot
                                // alter this stored order.
                                order = null;
                                orderDetail = null;
                            }
                        }else{
                            // The first record of a multi-item order picks its key with the same
                            // rule as the single-item path, so a pending phoneOrderKey is used up
                            // here, at the start of the order.
                            if (!isFirst) {
                                isFirst = true;
                                oldOrderId = order_id;
                                nameBuff = new StringBuffer();
                                orderDetailList.clear();
                                if (orderDao != null && orderDetailDao != null) {
                                    if(payType == 0){
                                        key = ScaleUtil.createOrderKey(orderTime);
                                    }else {
                                        if (phoneOrderKey != null) {
                                            key = phoneOrderKey;
                                            phoneOrderKey = null;
                                            LogUtils.d(TAG, "使用二维码收款成功的orderkey！");
                                        } else {
                                            key = ScaleUtil.createOrderKey(orderTime);
                                        }
                                    }
                                    // If no key is obtained, isFirst is still set, order stays
                                    // null, and the next record of this order reaches the
                                    // continuation branch without an order.
                                    if(key != null){
                                        order = new OrmliteOrder();
                                        order.setOrderKey(key);
                                        if (back_flag == 0) {
                                            order.setOrderClosingPrices(closing_price);
                                            order.setOrderTotalPrices(closing_price);
                                        } else {
                                            order.setOrderClosingPrices(-closing_price);
                                            order.setOrderTotalPrices(-closing_price);
                                        }
                                        order.setOrderDiscount(0);
                                        order.setOrderGoodsSum(allGoodNum);
                                        order.setOrderDiscountMoney(0);
                                        order.setOrderIsNeedSync(1);
                                        order.setOrderStatus(0);
                                        order.setOrderTimestamp(nowTime);
                                        order.setEmployeeId(emmid);
                                        order.setPayType(payType);
                                        order.setUserId(userid);
                                        order.setSecretid(devNumber);
                                        order.setMoneyType(moneyType);
                                        if(!ScaleUtil.isStringEmpty(emId)){
                                            order.setGuestId(Integer.parseInt(emId));
                                        }
                                        orderDetail = new OrmliteOrderDetail();
                                        orderDetail.setOrderTimestamp(nowTime);
                                        if (good_num == 0) {
                                            orderDetail.setGoodName(mContext.getString(R.string.other));
                                        } else {
                                            if (good != null) {
                                                orderDetail.setGoodName(good.getGoodName());
                                                orderDetail.setGoodImg(good.getGoodPictureUrl());
                                            } else {
                                                orderDetail.setGoodName(mContext.getString(R.string.other));
                                            }
                                        }

                                        orderDetail.setGoodNumber(good_num);
                                        orderDetail.setOrderGoodPrices(prices);
                                        // The close price starts as the unit price and is only
                                        // recomputed if the amounts are spread once the order is
                                        // complete.
                                        orderDetail.setOrderClosePrices(prices);
                                        orderDetail.setOrderNewGoodWeight(newGoodWeight);
                                        orderDetail.setW_flag(w_flag);
                                        orderDetail.setPric_flag(price_flag);
                                        if (old_price > 0) {
                                            orderDetail.setOrderOldPrices(old_price);
                                        }
                                        if (back_flag == 0) {
                                            orderDetail.setOrderMoney(total_price);
                                        } else {
                                            orderDetail.setOrderMoney(-total_price);
                                        }
                                        if (weight > 0) {
                                            orderDetail.setOrderGoodUnit(ScaleUtil.chanageWeightUnit(unit));
                                            if (back_flag == 0) {
                                                orderDetail.setOrderGoodWeight(weight);
                                            } else {
                                                orderDetail.setOrderGoodWeight(-weight);
                                            }
                                        } else {
                                            orderDetail.setOrderGoodUnit(5);
                                            if (back_flag == 0) {
                                                orderDetail.setOrderGoodCount(count);
                                            } else {
                                                orderDetail.setOrderGoodCount(-count);
                                            }
                                        }

                                        orderDetail.setOrder(order);
                                        orderDetailList.add(orderDetail);
                                        if (good_num == 0) {
                                            nameBuff.append(mContext.getString(R.string.other) + " ");
                                        } else {
                                            if (good != null) {
                                                nameBuff.append(good.getGoodName() + " ");
                                            } else {
                                                nameBuff.append(mContext.getString(R.string.other) + " ");
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Records with the same order_id are appended; the timestamp comes
                                // from the order, so all items share the first record's time.
                                if (orderDao != null && orderDetailDao != null) {
                                    if (oldOrderId == order_id) {
                                        orderDetail = new OrmliteOrderDetail();
                                        orderDetail.setOrderTimestamp(order.getOrderTimestamp());

                                        if (good_num == 0) {
                                            orderDetail.setGoodName(mContext.getString(R.string.other));
                                        } else {
                                            if (good != null) {
                                                orderDetail.setGoodName(good.getGoodName());
                                                orderDetail.setGoodImg(good.getGoodPictureUrl());
                                            } else {
                                                orderDetail.setGoodName(mContext.getString(R.string.other));
                                            }
                                        }

                                        orderDetail.setGoodNumber(good_num);
                                        orderDetail.setOrderGoodPrices(prices);
                                        orderDetail.setOrderClosePrices(prices);
                                        orderDetail.setOrderNewGoodWeight(newGoodWeight);
                                        orderDetail.setW_flag(w_flag);
                                        orderDetail.setPric_flag(price_flag);
                                        if (old_price > 0) {
                                            orderDetail.setOrderOldPrices(old_price);
                                        }
                                        if (back_flag == 0) {
                                            orderDetail.setOrderMoney(total_price);
                                        } else {
                                            orderDetail.setOrderMoney(-total_price);
                                        }
                                        if (weight > 0) {
                                            orderDetail.setOrderGoodUnit(ScaleUtil.chanageWeightUnit(unit));
                                            if (back_flag == 0) {
                                                orderDetail.setOrderGoodWeight(weight);
                                            } else {
                                                orderDetail.setOrderGoodWeight(-weight);
                                            }
                                        } else {
                                            orderDetail.setOrderGoodUnit(5);
                                            if (back_flag == 0) {
                                                orderDetail.setOrderGoodCount(count);
                                            } else {
                                                orderDetail.setOrderGoodCount(-count);
                                            }
                                        }

                                        orderDetail.setOrder(order);
                                        orderDetailList.add(orderDetail);
                                        if (good_num == 0) {
                                            nameBuff.append(mContext.getString(R.string.other) + " ");
                                        } else {
                                            if (good != null) {
                                                nameBuff.append(good.getGoodName() + " ");
                                            } else {
                                                nameBuff.append(mContext.getString(R.string.other) + " ");
                                            }
                                        }
                                        // Once allNumber details are collected the order is
                                        // finished, named, adjusted and stored, and only then
                                        // printed.
                                        if (orderDetailList.size() == allGoodNum) {
                                            String str = nameBuff.toString();
                                            str = str.substring(0, str.length() - 1);
                                            order.setOrderGoodsName(ScaleUtil.formatOrderName(str));

                                            int sumPrice = 0;
                                            for (OrmliteOrderDetail item : orderDetailList) {
                                                sumPrice += Math.abs(item.getOrderMoney());
                                            }
                                            // spread the closing price over the items in proportion to their money
                                            if (sumPrice != Math.abs(order.getOrderClosingPrices())) {
                                                if (back_flag == 0) {
                                                    order.setOrderTotalPrices(sumPrice);
                                                    // Math.abs keeps the discount positive before any
                                                    // negation, so a return with items of 300 and 200
                                                    // against a closing price of -450 gets total -500
                                                    // and discount -50.
                                                    order.setOrderDiscountMoney(sumPrice - Math.abs(order.getOrderClosingPrices()));
                                                } else {
                                                    order.setOrderTotalPrices(-sumPrice);
                                                    order.setOrderDiscountMoney(-(sumPrice - Math.abs(order.getOrderClosingPrices())));
                                                }
                                                for (OrmliteOrderDetail item : orderDetailList) {
                                                    // The scaled amount is always computed from absolute
                                                    // values and then negated for returns. For example,
                                                    // items of 300 and 200 with a closing price of -450
                                                    // become -270 and -180.
                                                    int nowMoney = (int) DoubleOperation.div(
                                                            DoubleOperation.mul(Math.abs(item.getOrderMoney()), Math.abs(order.getOrderClosingPrices())),
                                                            sumPrice, 0);
                                                    if (back_flag == 0) {
                                                        item.setOrderMoney(nowMoney);
                                                    } else {
                                                        item.setOrderMoney(-nowMoney);
                                                    }
                                                    if (Math.abs(item.getOrderGoodWeight()) > 0) {
                                                        if(item.getW_flag() != -1 && item.getPric_flag() != -1){
                                                            item.setOrderClosePrices((int) DoubleOperation.div(nowMoney,item.getOrderNewGoodWeight(),0));
                                                        }else{
                                                            item.setOrderClosePrices((int) DoubleOperation.div(nowMoney,DoubleOperation.div(Math.abs(item.getOrderGoodWeight()),1000,3),0));
                                                        }
                                                    } else {
                                                        item.setOrderClosePrices((int) DoubleOperation.div(nowMoney,Math.abs(item.getOrderGoodCount()),0));
                                                    }
                                                }
                                            }

                                            // The order row is inserted first and then all its
                                            // details in one batch; as in the single-item path, a
                                            // failure is only logged.
                                            ret = orderDao.orderAdd(order);
                                            if (ret) {
                                                LogUtils.d(TAG, key + " ****************** 添加多个商品订单成功....");
                                            } else {
                                                LogUtils.e(TAG, key + " 添加订单失败！");
                                            }
                                            ret = orderDetailDao.orderDetailBatchAdd(orderDetailList);
                                            if (ret) {
                                                LogUtils.d(TAG, "****************** 添加多个商品订单明细成功....");
                                            } else {
                                                LogUtils.e(TAG, "添加多条订单失败！");
                                            }

                                            // The same device check as for single-item orders
                                            // decides whether the customer is looked up and the
                                            // ticket printed.
                                            OrmliteDevices devices = new OrmliteDevicesDao().queryDevicesById(devNumber);
                                            // devices with info bit 0x40 set skip customer lookup and printing
                                            if(devices == null || (devices.getInfo() & 0x40) != 64){
                                                if(order.getGuestId() > 0){
                                                    try {
                                                        String loginToken = (String)SPHelper.get(mContext,"loginToken",null);
                                                        String url = ScaleOkHttpUtils.getDaltaliaGuestById(mContext,loginToken,order.getGuestId());
                                                        Response response = OkHttpUtils.get().url(url).build().execute();
                                                        if(response != null && response.isSuccessful()){
                                                            String jsonstr = response.body().string();
                                                            if(!ScaleUtil.isStringEmpty(jsonstr)){
                                                                JSONObject object1 = new JSONObject(jsonstr);
                                                                int codeId = object1.getInt("codeId");
                                                                if(codeId == 1){
                                                                    JSONObject object2 = object1.getJSONObject("dataObject");
                                                                    if(object2.has("phoneNumber")){
                                                                        order.setCustomPhone(object2.getString("phoneNumber"));
                                                                    }
                                                                    if(object2.has("name")){
                                                                        order.setCustomName(object2.getString("name"));
                                                                    }
                                                                    if(object2.has("address")){
                                                                        order.setCustomAddress(object2.getString("address"));
                                                                    }
                                                                    if(object2.has("comment")){
                                                                        order.setCustomComment(object2.getString("comment"));
                                                                    }
                                                                }

                                                            }
                                                        }
                                                    }catch (Exception e){
                                                        e.printStackTrace();
                                                    }
                                                }
                                                boolean isPrinttwo = (boolean)SPHelper.get(mContext,"isPrintTwoTitick", false);
                                                if (isPrinttwo){
                                                    // The whole detail list of the finished order is
                                                    // printed, once or twice with the same pause rule as
                                                    // single-item orders.
                                                    PrintUtil.getInstance().newPrintOrderData(0, order, orderDetailList);
                                                    Thread.sleep(2000);
                                                    PrintUtil.getInstance().newPrintOrderData(1, order, orderDetailList);
                                                }else{
                                                    PrintUtil.getInstance().newPrintOrderData(0, order, orderDetailList);
                                                }
                                            }
                                            // Clearing isFirst lets the next multi-item record
                                            // open a new order.
                                            isFirst = false;
                                            order = null;
                                            orderDetail = null;
                                        }
                                    }else{
                                        // A new order_id arrived before the previous order was
                                        // complete: its collected details are discarded without
                                        // being stored, and this record starts a new order using
                                        // the same key rule, which can consume phoneOrderKey.
                                        LogUtils.e(TAG, "上一个订单商品数量没有收全");
                                        isFirst = true;
                                        oldOrderId = order_id;
                                        nameBuff = new StringBuffer();
                                        orderDetailList.clear();
                                        if (orderDao != null && orderDetailDao != null) {
                                            if(payType == 0){
                                                key = ScaleUtil.createOrderKey(orderTime);
                                            }else {
                                                if (phoneOrderKey != null) {
                                                    key = phoneOrderKey;
                                                    phoneOrderKey = null;
                                                    LogUtils.d(TAG, "使用二维码收款成功的orderkey！");
                                                } else {
                                                    key = ScaleUtil.createOrderKey(orderTime);
                                                }
                                            }
                                            if(key != null){
                                                order = new OrmliteOrder();
                                                order.setOrderKey(key);
                                                if (back_flag == 0) {
                                                    order.setOrderClosingPrices(closing_price);
                                                    order.setOrderTotalPrices(closing_price);
                                                } else {
                                                    order.setOrderClosingPrices(-closing_price);
                                                    order.setOrderTotalPrices(-closing_price);
                                                }
                                                order.setOrderDiscount(0);
                                                order.setOrderGoodsSum(allGoodNum);
                                                order.setOrderDiscountMoney(0);
                                                order.setOrderIsNeedSync(1);
                                                order.setOrderStatus(0);
                                                order.setOrderTimestamp(nowTime);
                                                order.setEmployeeId(emmid);
                                                order.setPayType(payType);
                                                order.setUserId(userid);
                                                order.setSecretid(devNumber);
                                                order.setMoneyType(moneyType);
                                                if(!ScaleUtil.isStringEmpty(emId)){
                                                    order.setGuestId(Integer.parseInt(emId));
                                                }

                                                orderDetail = new OrmliteOrderDetail();
                                                orderDetail.setOrderTimestamp(nowTime);
                                                if (good_num == 0) {
                                                    orderDetail.setGoodName(mContext.getString(R.string.other));
                                                } else {
                                                    if (good != null) {
                                                        orderDetail.setGoodName(good.getGoodName());
                                                        orderDetail.setGoodImg(good.getGoodPictureUrl());
                                                    } else {
                                                        orderDetail.setGoodName(mContext.getString(R.string.other));
                                                    }
                                                }

                                                orderDetail.setGoodNumber(good_num);
                                                orderDetail.setOrderGoodPrices(prices);
                                                orderDetail.setOrderClosePrices(prices);
                                                orderDetail.setOrderNewGoodWeight(newGoodWeight);
                                                orderDetail.setW_flag(w_flag);
                                                orderDetail.setPric_flag(price_flag);
                                                if (old_price > 0) {
                                                    orderDetail.setOrderOldPrices(old_price);
                                                }
                                                if (back_flag == 0) {
                                                    orderDetail.setOrderMoney(total_price);
                                                } else {
                                                    orderDetail.setOrderMoney(-total_price);
                                                }
                                                if (weight > 0) {
                                                    orderDetail.setOrderGoodUnit(ScaleUtil.chanageWeightUnit(unit));
                                                    if (back_flag == 0) {
                                                        orderDetail.setOrderGoodWeight(weight);
                                                    } else {
                                                        orderDetail.setOrderGoodWeight(-weight);
                                                    }
                                                } else {
                                                    orderDetail.setOrderGoodUnit(5);
                                                    if (back_flag == 0) {
                                                        orderDetail.setOrderGoodCount(count);
                                                    } else {
                                                        orderDetail.setOrderGoodCount(-count);
                                                    }
                                                }

                                                orderDetail.setOrder(order);
                                                orderDetailList.add(orderDetail);
                                                if (good_num == 0) {
                                                    nameBuff.append(mContext.getString(R.string.other) + " ");
                                                } else {
                                                    if (good != null) {
                                                        nameBuff.append(good.getGoodName() + " ");
                                                    } else {
                                                        nameBuff.append(mContext.getString(R.string.other) + " ");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Missing DAOs mark the record as lost and drop the order in
                                    // progress.
                                    LogUtils.e(TAG, "销售数据丢失！！");
                                    isFirst = false;
                                    order = null;
                                    orderDetail = null;
                                }
                            }
                        }


                    } catch (Exception e) {
                        // Any failure in a record, including JSON errors, a bad emId and an
                        // interrupted print pause, drops that record and resets multi-item
                        // assembly, and the loop continues.
                        e.printStackTrace();
                        isFirst = false;
                        LogUtils.e(TAG, "抛出异常,销售数据丢失！！");
                        order = null;
                        orderDetail = null;
                    }
                } else {
                    // With nothing queued the thread naps 100 ms before checking again; an
                    // interrupt from stopThread only ends the nap early, and the loop then sees
                    // the cleared flag.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached only when the flag is cleared, not after the early return on a DAO failure.
            LogUtils.e(TAG, "停止订单保存线程...");
        }
    }

}
