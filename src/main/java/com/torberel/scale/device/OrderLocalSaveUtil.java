/*
 * Stores weighing-scale sales records, which arrive as JSON strings, in local order and
 * order-detail tables, and on the live path also prints a receipt. Single records go through
 * savaOrder(String) into a deque. One background thread, started by startSaveLocalOrderThread and
 * ended by stopSaveLocalOrderThread, drains that deque oldest first. A list of records goes
 * through savaOrder(List), which starts its own thread, builds every order in memory and writes
 * them all in two batch inserts at the end. Both paths convert money to integer hundredths, treat
 * allNumber 0 or 1 as a one-item order, and otherwise gather consecutive records sharing an
 * order_id until allNumber items are present.
 */
package com.torberel.scale.device;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.torberel.scale.R;
import com.torberel.scale.utils.DoubleOperation;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.PrintUtil;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.ScaleUtil;
import com.torberel.scale.utils.ormlite.OrmliteDatabaseHandler;
import com.torberel.scale.utils.ormlite.beans.OrmliteCustom;
import com.torberel.scale.utils.ormlite.beans.OrmliteDevices;
import com.torberel.scale.utils.ormlite.beans.OrmliteGood;
import com.torberel.scale.utils.ormlite.beans.OrmliteLocalOrder;
import com.torberel.scale.utils.ormlite.beans.OrmliteLocalOrderDetail;
import com.torberel.scale.utils.ormlite.dao.OrmliteCustomDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteDevicesDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteGoodDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteLocalOrderDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteLocalOrderDetailDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONObject;

/**
 * The Context given to the constructor supplies the fallback goods name R.string.other and the
 * SPHelper settings reads, so it must stay valid for as long as either worker thread runs.
 */
public class OrderLocalSaveUtil {

    /**
     * Log tag used by every message from both the queue consumer and the list worker.
     */
    private final static String TAG = "DevicesService";

    private Context mContext;
    /**
     * Order key supplied from outside for a payment completed elsewhere. The queue thread takes it
     * for the next order it processes whose pay type is non-zero, then sets it back to null, so
     * one key serves at most one order. Pay type 0 orders, and every order built from a list,
     * ignore it.
     */
    private String phoneOrderKey;
    /**
     * Passed to OrmliteDevicesDao.queryDevicesById before each print decision in the queue thread.
     * While it is unset, the lookup runs with null.
     */
    private String devNumber;
    /**
     * The running queue consumer, or null when none is started. startSaveLocalOrderThread creates
     * one only while this is null, and stopSaveLocalOrderThread clears it, so repeated starts do
     * not spawn extra consumers.
     */
    private OrderLocalDataSaveThread mOrderDataSaveThread;
    /**
     * Unbounded FIFO of raw JSON records. savaOrder(String) offers at the tail and the consumer
     * polls from the head, so the records of a multi-item order must be offered back to back to be
     * grouped together.
     */
    private LinkedBlockingDeque<String> orderDeque = new LinkedBlockingDeque<>();

    /**
     * Single consumer of orderDeque. Its fields carry state from one polled record to the next,
     * which is how a multi-item order is assembled across several records. isFirst says a group is
     * open, oldOrderId holds its order_id, and order, orderDetailList and nameBuff accumulate
     * until the group is complete and written.
     */
    private class OrderLocalDataSaveThread extends Thread {
        /**
         * Loop condition. It is volatile because stopThread writes it from the caller's thread
         * while run reads it on this one.
         */
        private volatile boolean isSaveThreadStart;

        /**
         * The DAOs are created inside the loop on the first pass and reused for every later
         * record.
         */
        private OrmliteLocalOrderDao orderDao;
        private OrmliteLocalOrderDetailDao orderDetailDao;
        private OrmliteGoodDao goodDao;
        /**
         * Catalog entry for the current record's goods number, or null when the number is 0 or has
         * no match. It supplies the display name and the picture.
         */
        private OrmliteGood good;
        /**
         * The order being built. For a multi-item group it survives across records, and later
         * records copy its key and timestamp. It is set back to null after each save or failure.
         */
        private OrmliteLocalOrder order;
        private OrmliteLocalOrderDetail orderDetail;
        /**
         * Details of the open multi-item group. Its size is compared with allNumber to decide when
         * the group is complete, and it is cleared when a new group or a one-item order starts.
         */
        private List<OrmliteLocalOrderDetail> orderDetailList=new ArrayList<>();
        /**
         * Goods names of the open group, appended one name plus a trailing space per record. The
         * last space is cut off before the order is saved.
         */
        private StringBuffer nameBuff;
        /**
         * Order time in milliseconds: the record's millis field when non-zero, otherwise a time
         * assembled from its separate date and time fields.
         */
        private long nowTime;
        /**
         * Key of the current order, taken from phoneOrderKey or from ScaleUtil.createOrderKey. A
         * null key drops the order.
         */
        private String key;
        /**
         * True while a multi-item group is open. It goes back to false when the group is saved,
         * when a one-item order arrives, and after any exception.
         */
        private boolean isFirst;
        /**
         * order_id of the open group. A record with a different order_id abandons the unfinished
         * group and opens a new one.
         */
        private int oldOrderId;
        /**
         * Result of the last insert, used only to choose the log message.
         */
        private boolean ret;
        /**
         * Clearing the flag ends the loop at its next check. The interrupt wakes the thread if it
         * is sleeping in the idle wait or in the pause between two receipt prints, so it does not
         * linger there.
         */
        public void stopThread(){
            isSaveThreadStart=false;
            this.interrupt();
        }

        @Override
        public void run() {
            // Set on entry so the loop runs until stopThread clears it.
            isSaveThreadStart=true;
            LogUtils.d(TAG, "开启订单保存线程...");
            SPHelper.get(mContext,"isBossLogin",true);
            // Each pass handles at most one record: wait for the database, make sure the three
            // DAOs exist, then poll one record, or sleep 100 ms if the deque is empty.
            while (isSaveThreadStart) {
                // Blocks until the ORMLite handler singleton exists, checking every 500 ms.
                // Records keep accumulating in the deque in the meantime.
                while (OrmliteDatabaseHandler.getInstance() == null) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // If any DAO constructor throws SQLException, the thread returns and no more
                // records are drained. mOrderDataSaveThread still points at the ended thread, so
                // startSaveLocalOrderThread will not start another until stopSaveLocalOrderThread
                // has cleared it.
                try {
                    if (orderDao == null) {
                        orderDao = new OrmliteLocalOrderDao();
                    }
                    if (orderDetailDao == null) {
                        orderDetailDao = new OrmliteLocalOrderDetailDao();
                    }
                    if (goodDao==null){
                        goodDao=new OrmliteGoodDao();
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, "保存订单线程，获取操作dao失败！");
                    return;
                }
                if (orderDeque.size() > 0) {
                    // Takes the oldest record. This loop is the only place in the class that
                    // removes elements, so after the size check the result is a record rather than
                    // null.
                    String str = orderDeque.poll();

                    // Every raw record is logged before parsing, so a record dropped later can
                    // still be found in the log.
                    LogUtils.d(TAG, str);

                    // Everything from parsing to printing sits in one try. A missing JSON key, a
                    // non-numeric emId or a database exception all land in the catch at the
                    // bottom, which drops the record and closes any open group.
                    try {
                        JSONObject object = new JSONObject(str);

                        int wFlag, priceFlag;
                        // w_flag and price_flag are optional and used as a pair. When either is
                        // absent both become -1, which later means money and weight are used as
                        // sent, without decimal scaling.
                        if (object.has("w_flag") && object.has("price_flag")) {
                            wFlag = object.getInt("w_flag");
                            priceFlag = object.getInt("price_flag");
                        } else {
                            wFlag = priceFlag = -1;
                        }
                        // The org.json getters throw JSONException for an absent key, so each of
                        // these fields is required. A record lacking one is dropped by the outer
                        // catch.
                        int allNumber = object.getInt("allNumber");
                        int totalPrices = object.getInt("totalPrices");
                        int type = object.getInt("type");
                        long millis = object.getLong("millis");
                        int goodNumber = object.getInt("number");
                        int price = object.getInt("prices");
                        int money = object.getInt("money");
                        int weight = object.getInt("weight");
                        int count = object.getInt("count");

                        int unit = object.getInt("unit");

                        // order_id only groups the records of one multi-item order; no setter here
                        // receives it.
                        int order_id = object.getInt("order_id");
                        int year = object.getInt("year");
                        int month = object.getInt("month");
                        int data = object.getInt("data");
                        int hour = object.getInt("hour");
                        int minute = object.getInt("minute");
                        int second = object.getInt("second");
                        // A non-zero back_flag marks a refund. Every amount and quantity stored
                        // for such a record is negated.
                        int backFlag = object.getInt("back_flag");
                        // Current time in seconds, used only to generate a local order key. The
                        // stored order time comes from nowTime instead.
                        long orderTimestamp = System.currentTimeMillis() / 1000;

                        String emId = object.getString("emId");
                        int moneyType = object.getInt("moneyType");

                        // close_price becomes the detail's original price when positive. It is
                        // forced to 0 for goods number 0, so unlisted goods never carry one.
                        int oldPrices = object.getInt("close_price");

                        if (goodNumber == 0) {
                            oldPrices = 0;
                        }

                        // A record with unit 0 and neither count nor weight carries no quantity
                        // and is skipped, and continue moves on to the next poll. This happens
                        // before isFirst is touched, so an open multi-item group keeps collecting.
                        if (unit == 0 && count == 0 && weight == 0) {
                            continue;
                        }

                        // Goods number 0 marks unlisted goods. Positive numbers are looked up in
                        // the catalog, and a failed match leaves good null, so the name falls back
                        // to R.string.other.
                        if (goodNumber>0&&goodDao!=null){
                            good=goodDao.queryOnNumberGood(goodNumber);
                        }else {
                            good=null;
                        }
                        // A non-zero millis is taken as the order time directly. Otherwise the
                        // time is built from the year, month, data, hour, minute and second
                        // fields.
                        if (millis!=0){
                            nowTime=millis;
                        }else {
                            nowTime=ScaleUtil.getMillisTime(year,month,data,hour,minute,second);
                        }

                        //获取称的小数位数
                        double pric = 0;
                        double weig = 0;

                        // With both flags present, the raw integers are first divided according to
                        // the reported decimal places. Money is then re-expressed in hundredths by
                        // multiplying by 100. Weight is multiplied by 1000 for unit 0, 500 for
                        // unit 1 and 1 for unit 3, and any other unit leaves the raw reading. A
                        // price flag of 0 skips the division, so price 12 becomes 1200.
                        if (wFlag != -1 && priceFlag != -1) {
                            //是小数,
                            double totalPric;
                            double mone;
                            if (priceFlag > 0) {
                                pric = DoubleOperation.div(price, ScaleUtil.getPricesPoint(priceFlag), priceFlag);
                                totalPric = DoubleOperation.div(totalPrices, ScaleUtil.getPricesPoint(priceFlag), priceFlag);
                                mone = DoubleOperation.div(money, ScaleUtil.getPricesPoint(priceFlag), priceFlag);
                            } else {
                                pric = price;
                                totalPric = totalPrices;
                                mone = money;
                            }

                            if (wFlag > 0) {
                                weig = DoubleOperation.div(weight, ScaleUtil.getWeightPoint(wFlag), wFlag);
                            } else {
                                weig = weight;
                            }

                            // The int casts truncate any fraction left after multiplying rather
                            // than rounding it.
                            price = (int) DoubleOperation.mul(pric, 100);
                            totalPrices = (int) DoubleOperation.mul(totalPric, 100);
                            money = (int) DoubleOperation.mul(mone, 100);

                            if (unit == 0) {
                                //kg
                                weight = (int) DoubleOperation.mul(weig, 1000);
                            } else if (unit == 1) {
                                //斤
                                weight = (int) DoubleOperation.mul(weig, 500);
                            } else if (unit == 3) {
                                weight = (int) DoubleOperation.mul(weig, 1);
                            }

                        }

                        // allNumber 0 or 1 means the record is a whole order by itself. Any other
                        // value, negative ones included, is treated as one item of a multi-item
                        // order.
                        if (allNumber == 0 || allNumber == 1) {

                            //单个快速收银
                            isFirst = false;
                            orderDetailList.clear();
                            if (orderDao != null && orderDetailDao != null) {

                                // Pay type 0 always gets a locally generated key. Any other type
                                // takes phoneOrderKey if one was set, and clears it so it is not
                                // reused. Otherwise it falls back to a local key.
                                if (type == 0) {
                                    key = ScaleUtil.createOrderKey(orderTimestamp);
                                } else {
                                    if (phoneOrderKey != null) {
                                        key = phoneOrderKey;
                                        phoneOrderKey = null;
                                        LogUtils.d(TAG, "使用二维码收款成功的orderkey！");
                                    } else {
                                        //使用本地生成的orderkey
                                        key = ScaleUtil.createOrderKey(orderTimestamp);
                                    }
                                }

                                // A null key drops the record; it is neither stored nor printed.
                                if (key == null) {
                                    LogUtils.e(TAG, "丢失一条销售数据 " + key);
                                    continue;
                                }

                                order = new OrmliteLocalOrder();
                                order.setOrderKey(key);

                                // A non-empty emId must be numeric. Otherwise parseInt throws and
                                // the outer catch drops the record.
                                if (!ScaleUtil.isStringEmpty(emId)) {
                                    order.setCustomID(Integer.parseInt(emId));
                                }

                                // When no total is sent, it is derived from unit price and
                                // quantity. With flags, the hundredths price is multiplied by
                                // count, or by weig when count is 0. Without flags, count times
                                // price is used (count 3 at price 250 gives 750), or weight times
                                // price divided by 1000.
                                if (totalPrices==0){
                                    if (wFlag!=-1&&priceFlag!=-1){
                                        if (count>0){
                                            totalPrices= (int) DoubleOperation.mul(DoubleOperation.mul(pric,count),100);
                                        }else {
                                            totalPrices=(int) DoubleOperation.mul(DoubleOperation.mul(pric,weig),100);
                                        }
                                    }else {
                                        if (count>0){
                                            totalPrices=count*price;
                                        }else {
                                            totalPrices= (int) DoubleOperation.div(weight*price,1000,0);
                                        }
                                    }
                                }

                                // Sales store positive amounts; refunds store the same amounts
                                // negated and get order type 1. money is the list amount and
                                // totalPrices the amount collected, so the discount is their
                                // difference. money 1000 with total 900 stores closing 900,
                                // discount 100 and total 1000, or -900, -100 and -1000 for a
                                // refund.
                                if (backFlag == 0) {
                                    order.setOrderClosingPrices(totalPrices);
                                    order.setOrderDiscountMoney(money - totalPrices);
                                    order.setOrderTotalPrices(money);
                                    // A sale with a non-zero moneyType and a non-zero custom ID
                                    // becomes order type 2. Other sales keep whatever type the
                                    // order object already holds.
                                    if (moneyType != 0) {
                                        if (order.getCustomID() != 0) {
                                            order.setOrderType(2);
                                        }
                                    }
                                } else {
                                    order.setOrderClosingPrices(-totalPrices);
                                    order.setOrderDiscountMoney(-(money - totalPrices));
                                    order.setOrderTotalPrices(-money);
                                    order.setOrderType(1);
                                }
                                // One-item orders record a zero discount, a goods count of 1, the
                                // record's time and the record's pay type.
                                order.setOrderDiscount(0);
                                order.setOrderGoodsSum(1);
                                order.setOrderTimestamp(nowTime);
                                order.setPayType(type);

                                // The single detail shares the order's key and timestamp, which is
                                // what links the two rows.
                                orderDetail = new OrmliteLocalOrderDetail();
                                orderDetail.setOrderTimestamp(nowTime);
                                orderDetail.setOrderKey(key);

                                // The detail is named R.string.other for goods number 0 or an
                                // unmatched number. Otherwise it takes the catalog name, together
                                // with the catalog picture URL.
                                if (goodNumber==0){
                                    orderDetail.setGoodsName(mContext.getString(R.string.other));
                                }else {
                                    if (good!=null){
                                        orderDetail.setGoodsName(good.getGoodName());
                                        orderDetail.setGoodsImg(good.getGoodPictureUrl());
                                    }else {
                                        orderDetail.setGoodsName(mContext.getString(R.string.other));
                                    }
                                }

                                // The goods id is stored even when the catalog lookup failed, so
                                // the detail still carries the scale's goods number.
                                orderDetail.setGoodsId(goodNumber);
                                orderDetail.setPrices(price);
                                // The original price is set only when close_price is positive, so
                                // 0 leaves the detail's default in place.
                                if (oldPrices>0){
                                    //原价
                                    orderDetail.setOldPrices(oldPrices);
                                }

                                // The detail's money is the collected total, not the list money,
                                // so it matches the order's closing amount.
                                if (backFlag == 0) {
                                    orderDetail.setMoney(totalPrices);
                                } else {
                                    orderDetail.setMoney(-totalPrices);
                                }

                                // A positive weight makes this a weighed line with a converted
                                // unit. Otherwise it is a counted line marked with unit 5, and the
                                // profit and stock code below tells the two kinds apart by that 5.
                                if (weight > 0) {
                                    orderDetail.setUnit(ScaleUtil.chanageWeightUnit(unit));
                                    if (backFlag == 0) {
                                        orderDetail.setWeight(weight);
                                    } else {
                                        orderDetail.setWeight(-weight);
                                    }
                                    // If the collected total equals the list money, the closing
                                    // unit price is the listed price. Otherwise it is recomputed
                                    // as total over quantity, dividing by weig when flags are
                                    // present and by weight divided by 1000 otherwise.
                                    if (totalPrices==money){
                                        orderDetail.setClosePrices(price);
                                    }else {
                                        if (wFlag!=-1&&priceFlag!=-1){
                                            orderDetail.setClosePrices((int)DoubleOperation.div(totalPrices,weig,0));
                                        }else {
                                            orderDetail.setClosePrices((int)DoubleOperation.div((int)totalPrices,DoubleOperation.div((int)weight,1000,3),0));
                                        }
                                    }
                                } else {
                                    orderDetail.setUnit(5);
                                    if (backFlag == 0) {
                                        orderDetail.setCount(count);
                                    } else {
                                        orderDetail.setCount(-count);
                                    }
                                    // Same rule for counted lines, with the collected total
                                    // divided by count when it differs from the list money.
                                    if (totalPrices==money){
                                        orderDetail.setClosePrices(price);
                                    }else {
                                        orderDetail.setClosePrices((int)DoubleOperation.div(totalPrices,count,0));
                                    }
                                }

                                // The order is named after its single goods, chosen by the same
                                // rule as the detail's name.
                                if (goodNumber==0){
                                    order.setOrderGoodsName(mContext.getString(R.string.other));
                                }else {
                                    if (good!=null){
                                        order.setOrderGoodsName(good.getGoodName());
                                    }else {
                                        order.setOrderGoodsName(mContext.getString(R.string.other));
                                    }
                                }

                                // Profit is computed only for catalog goods with a positive cost.
                                // Counted lines use (closing unit price minus cost) times count,
                                // so close 300, cost 200 and count 4 give 400. Weighed lines
                                // multiply the price difference by weight divided by 1000 and
                                // round. Refunds carry negative quantities and therefore give
                                // negative profit.
                                long profit=0;
                                // Profit and stock use a second catalog lookup by the detail's
                                // goods id, separate from the good fetched earlier for the name.
                                OrmliteGood orderGood=goodDao.queryGoodByNumber(orderDetail.getGoodsId());
                                if (orderGood!=null){

                                    if (orderGood.getCost()>0){
                                    if (orderDetail.getUnit()==5){
                                        profit=(orderDetail.getClosePrices()-orderGood.getCost())*orderDetail.getCount();
                                    }else {
                                        long differPrice=orderDetail.getClosePrices()-orderGood.getCost();
                                        double weightT=DoubleOperation.div(orderDetail.getWeight(),1000,3);
                                        profit=(int)Math.round(DoubleOperation.mul(differPrice,weightT));
                                    }
                                    }

                                    // Stock is adjusted only when the catalog holds positive
                                    // inventory and its unit matches the detail's unit.
                                    // Subtracting a negative refund quantity adds stock back:
                                    // inventory 10 with count -2 gives 12. A good at 0 or below is
                                    // left untouched in either direction.
                                    if (orderGood.getInventory()>0&&orderGood.getGoodUnit()==orderDetail.getUnit()){
                                        if (orderDetail.getUnit()==5){
                                            orderGood.setInventory(orderGood.getInventory()-orderDetail.getCount());
                                        }else {
                                            orderGood.setInventory(orderGood.getInventory()-orderDetail.getWeight());
                                        }
                                        goodDao.goodUpdate(orderGood);
                                    }
                                }

                                // The order keeps a JSON array of its details. Here it is a
                                // one-element array, made by wrapping the fastjson output in
                                // brackets.
                                String json = JSON.toJSONString(orderDetail);

                                json = "[" + json + "]";
                                order.setOrderDetails(json);
                                order.setProfit(profit);
                                // The order and its detail are inserted separately. The detail
                                // insert runs whatever the order insert returned, and both results
                                // are only logged.
                                if (ret = orderDao.orderAdd(order)) {
                                    LogUtils.d(TAG, key + " ************** 添加订单成功....");
                                } else {
                                    LogUtils.e(TAG, key + " 添加订单失败！");
                                }

                                if (ret = orderDetailDao.orderDetailAdd(orderDetail)) {
                                    LogUtils.d(TAG, "**************  添加订单一条明细成功....");
                                } else {
                                    LogUtils.e(TAG, "添加订单一条明细失败！");
                                }

                                // Printing takes a list of details, so the single detail is
                                // wrapped in one.
                                List<OrmliteLocalOrderDetail> details=new ArrayList<>();
                                details.add(orderDetail);

                                // The device row for devNumber decides printing, and when no row
                                // is found the receipt is printed.
                                OrmliteDevicesDao devicesDao=new OrmliteDevicesDao();
                                OrmliteDevices devices=devicesDao.queryDevicesById(devNumber);

                                // devices with info bit 0x40 set skip printing
                                if (devices==null||(devices.getInfo()&0x40)!=0x40){
                                    // Customer fields are filled after the insert, for the
                                    // receipt. If the lookup throws or returns null, the catch
                                    // leaves them unset and the receipt still prints.
                                    if (order.getCustomID()>0){
                                        try {
                                            OrmliteCustomDao customDao=new OrmliteCustomDao();
                                            OrmliteCustom custom=customDao.getCustom(order.getCustomID());
                                            order.setCustomPhone(custom.getPhoneNumber());
                                            order.setCustomName(custom.getName());
                                            order.setCustomAddress(custom.getAddress());
                                            order.setCustomComment(custom.getComment());
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                    // With the isPrintTwoTitick setting on, two receipts print two
                                    // seconds apart, first with argument 0 and then with 1;
                                    // otherwise only the 0 receipt prints. An interrupt during the
                                    // pause goes to the outer catch after the order is already
                                    // stored.
                                    if ((boolean)SPHelper.get(mContext,"isPrintTwoTitick",false)){
                                        PrintUtil.getInstance().newPrintLocalOrderData(0,order,details);
                                        Thread.sleep(2000);
                                        PrintUtil.getInstance().newPrintLocalOrderData(1,order,details);
                                    }else {
                                        PrintUtil.getInstance().newPrintLocalOrderData(0,order,details);
                                    }
                                }

                                // Clearing the references ends this order, so the next record
                                // starts fresh.
                                order = null;
                                orderDetail = null;
                            } else {
                                continue;
                            }

                        } else {

                            // newOrder tells whether this record opens a group and becomes the
                            // order's first detail, or extends the open group.
                            boolean newOrder = false;
                            // With no group open, the record's order_id is remembered, the name
                            // buffer and detail list are reset, and a key is chosen by the same
                            // pay-type rule as for one-item orders.
                            if (!isFirst){
                                isFirst = true;
                                oldOrderId=order_id;
                                nameBuff=new StringBuffer();
                                orderDetailList.clear();

                                if (orderDao != null && orderDetailDao != null) {

                                    if (type == 0) {
                                        key = ScaleUtil.createOrderKey(orderTimestamp);
                                    } else {
                                        if (phoneOrderKey != null) {
                                            key = phoneOrderKey;
                                            phoneOrderKey = null;
                                            LogUtils.d(TAG, "使用二维码收款成功的orderkey！");
                                        } else {
                                            //使用本地生成的orderkey
                                            key = ScaleUtil.createOrderKey(orderTimestamp);
                                        }
                                    }

                                }else {
                                    continue;
                                }
                                newOrder = true;

                            }else {
                                if (orderDao != null && orderDetailDao != null) {

                                    // A different order_id while a group is open means the earlier
                                    // group never reached allNumber records. It is dropped without
                                    // being stored, and this record opens a new group with a fresh
                                    // key.
                                    if (oldOrderId!=order_id){
                                        LogUtils.e(TAG,"上一个订单商品数量没有收全");

                                        isFirst = true;

                                        oldOrderId=order_id;
                                        nameBuff=new StringBuffer();
                                        orderDetailList.clear();

                                        if (orderDao != null && orderDetailDao != null) {

                                            if (type == 0) {
                                                key = ScaleUtil.createOrderKey(orderTimestamp);
                                            } else {
                                                if (phoneOrderKey != null) {
                                                    key = phoneOrderKey;
                                                    phoneOrderKey = null;
                                                    LogUtils.d(TAG, "使用二维码收款成功的orderkey！");
                                                } else {
                                                    //使用本地生成的orderkey
                                                    key = ScaleUtil.createOrderKey(orderTimestamp);
                                                }
                                            }

                                        }else {
                                            continue;
                                        }
                                        newOrder = true;

                                    }


                                }else {
                                    isFirst=false;
                                    LogUtils.e(TAG,"销售数据丢失！！");
                                    order = null;
                                    orderDetail = null;
                                    continue;
                                }
                            }

                            // A null key drops the opening record before any order object is
                            // built.
                            if (newOrder){
                                if (key == null) {
                                    continue;
                                }

                                order = new OrmliteLocalOrder();
                                order.setOrderKey(key);

                                if (!ScaleUtil.isStringEmpty(emId)) {
                                    order.setCustomID(Integer.parseInt(emId));
                                }

                                // The opening record's totalPrices is taken as the order's amount
                                // and stored as both closing and total. The discount starts at 0
                                // and is settled when the group completes.
                                if (backFlag == 0) {
                                    order.setOrderClosingPrices(totalPrices);
                                    order.setOrderTotalPrices(totalPrices);
                                    if (moneyType != 0) {
                                        if (order.getCustomID() != 0) {
                                            order.setOrderType(2);
                                        }
                                    }
                                } else {
                                    order.setOrderClosingPrices(-totalPrices);
                                    order.setOrderTotalPrices(-totalPrices);
                                    order.setOrderType(1);
                                }
                                order.setOrderDiscount(0);
                                // The goods sum is the allNumber announced by the record, not the
                                // number of records received so far.
                                order.setOrderGoodsSum(allNumber);
                                order.setOrderDiscountMoney(0);
                                order.setOrderTimestamp(nowTime);
                                order.setPayType(type);

                                orderDetail = new OrmliteLocalOrderDetail();
                                orderDetail.setOrderTimestamp(nowTime);
                                orderDetail.setOrderKey(key);
                                if (goodNumber==0){
                                    orderDetail.setGoodsName(mContext.getString(R.string.other));
                                }else {
                                    if (good!=null){
                                        orderDetail.setGoodsName(good.getGoodName());
                                        orderDetail.setGoodsImg(good.getGoodPictureUrl());
                                    }else {
                                        orderDetail.setGoodsName(mContext.getString(R.string.other));
                                    }
                                }
                                // Group details start with the listed price as their closing
                                // price. They keep weig and both flags, so the completion step
                                // knows whether a decimal weight is available for recomputing the
                                // closing price. Their money is the record's list money, not
                                // totalPrices.
                                orderDetail.setGoodsId(goodNumber);
                                orderDetail.setPrices(price);
                                orderDetail.setClosePrices(price);
                                orderDetail.setOrderNewGoodWeight(weig);
                                orderDetail.setW_flag(wFlag);
                                orderDetail.setPric_flag(priceFlag);
                                if (oldPrices>0){
                                    //原价
                                    orderDetail.setOldPrices(oldPrices);
                                }
                                // The refund sign rule applies to money and quantity, as on the
                                // one-item path.
                                if (backFlag == 0) {
                                    orderDetail.setMoney(money);
                                } else {
                                    orderDetail.setMoney(-money);
                                }
                                if (weight > 0) {
                                    orderDetail.setUnit(ScaleUtil.chanageWeightUnit(unit));
                                    if (backFlag == 0) {
                                        orderDetail.setWeight(weight);
                                    } else {
                                        orderDetail.setWeight(-weight);
                                    }
                                } else {
                                    orderDetail.setUnit(5);
                                    if (backFlag == 0) {
                                        orderDetail.setCount(count);
                                    } else {
                                        orderDetail.setCount(-count);
                                    }
                                }
                                // The completion check sits only in the branch for later records.
                                // That is enough, because groups of size 0 or 1 take the one-item
                                // path and never reach here.
                                orderDetailList.add(orderDetail);

                                // Each goods name is appended with a trailing space; the
                                // completion step turns these into the order's name.
                                if (goodNumber==0){
                                    nameBuff.append(mContext.getString(R.string.other)+" ");
                                }else{
                                    if (good!=null){
                                        nameBuff.append(good.getGoodName()+" ");
                                    }else {
                                        nameBuff.append(mContext.getString(R.string.other)+" ");
                                    }
                                }
                            }else {
                                // Later records take key and timestamp from the open order, so
                                // every detail of the group shares the opening record's key and
                                // time even when their own times differ.
                                orderDetail = new OrmliteLocalOrderDetail();
                                orderDetail.setOrderTimestamp(order.getOrderTimestamp());
                                orderDetail.setOrderKey(order.getOrderKey());
                                if (goodNumber==0){
                                    orderDetail.setGoodsName(mContext.getString(R.string.other));
                                }else {
                                    if (good!=null){
                                        orderDetail.setGoodsName(good.getGoodName());
                                        orderDetail.setGoodsImg(good.getGoodPictureUrl());
                                    }else {
                                        orderDetail.setGoodsName(mContext.getString(R.string.other));
                                    }
                                }
                                orderDetail.setGoodsId(goodNumber);
                                orderDetail.setPrices(price);
                                orderDetail.setClosePrices(price);
                                orderDetail.setOrderNewGoodWeight(weig);
                                orderDetail.setW_flag(wFlag);
                                orderDetail.setPric_flag(priceFlag);
                                if (oldPrices>0){
                                    //原价
                                    orderDetail.setOldPrices(oldPrices);
                                }
                                if (backFlag == 0) {
                                    orderDetail.setMoney(money);
                                } else {
                                    orderDetail.setMoney(-money);
                                }
                                if (weight > 0) {
                                    orderDetail.setUnit(ScaleUtil.chanageWeightUnit(unit));
                                    if (backFlag == 0) {
                                        orderDetail.setWeight(weight);
                                    } else {
                                        orderDetail.setWeight(-weight);
                                    }
                                } else {
                                    orderDetail.setUnit(5);
                                    if (backFlag == 0) {
                                        orderDetail.setCount(count);
                                    } else {
                                        orderDetail.setCount(-count);
                                    }
                                }
                                orderDetailList.add(orderDetail);

                                if (goodNumber==0){
                                    nameBuff.append(mContext.getString(R.string.other)+" ");
                                }else {
                                    if (good!=null){
                                        nameBuff.append(good.getGoodName()+" ");
                                    }else {
                                        nameBuff.append(mContext.getString(R.string.other)+" ");
                                    }
                                }

                                // The group is complete when the list holds allNumber details, and
                                // only then is anything written. Afterwards isFirst is false, so a
                                // further record with the same order_id opens a new group.
                                if (orderDetailList.size()==allNumber){
                                    //到了最后一个商品，执行订单保存！
                                    String name=nameBuff.toString();
                                    // Drops the trailing space added after the last name, so "A B
                                    // " becomes "A B".
                                    name=name.substring(0,name.length()-1);

                                    order.setOrderGoodsName(ScaleUtil.formatOrderName(name));

                                    // price_total sums absolute detail money, so refunds, stored
                                    // negative, compare correctly with the absolute closing
                                    // amount. Details of 600 and 400 against a closing 900 sum to
                                    // 1000, which differs, so the order's total becomes 1000 and
                                    // its discount 100, both negated for a refund.
                                    int price_total=0;
                                    for (OrmliteLocalOrderDetail orderDetail:orderDetailList){
                                        price_total+=Math.abs(orderDetail.getMoney());
                                    }

                                    //重新改价，此处就是全部按照折扣钱！
                                    if (price_total!=Math.abs(order.getOrderClosingPrices())){
                                        //这是改价数据
                                        if (backFlag==0){
                                            order.setOrderTotalPrices(price_total);
                                            order.setOrderDiscountMoney(price_total-Math.abs(order.getOrderClosingPrices()));
                                        }else {
                                            order.setOrderTotalPrices(-price_total);
                                            order.setOrderDiscountMoney(-(price_total-Math.abs(order.getOrderClosingPrices())));
                                        }

                                        // Each detail's money is replaced by its proportional
                                        // share: absolute money times absolute closing amount,
                                        // divided by price_total at scale 0. Its closing unit
                                        // price is then recomputed from that share over its
                                        // quantity.
                                        for (OrmliteLocalOrderDetail details:orderDetailList){
                                            int perMoney=(int)DoubleOperation.div(DoubleOperation.mul(Math.abs(details.getMoney()),Math.abs(order.getOrderClosingPrices())),price_total,0);
                                            if (backFlag==0){
                                                details.setMoney(perMoney);
                                            }else {
                                                details.setMoney(-perMoney);
                                            }
                                            // Weighed details are recognised by a non-zero weight.
                                            // The flags saved on each detail decide whether weig
                                            // or weight divided by 1000 is the divisor; counted
                                            // details divide by their absolute count.
                                            if (Math.abs(details.getWeight())>0){
                                                if (details.getW_flag()!=-1&&details.getPric_flag()!=-1){
                                                    //重新计算单价！
                                                    details.setClosePrices((int)DoubleOperation.div(perMoney,details.getOrderNewGoodWeight(),0));
                                                }else {
                                                    details.setClosePrices((int)DoubleOperation.div(perMoney,DoubleOperation.div(Math.abs(details.getWeight()),1000,3),0));
                                                }
                                            }else {
                                                details.setClosePrices((int)DoubleOperation.div(perMoney,Math.abs(details.getCount()),0));
                                            }
                                        }
                                    }
                                    // Builds the order's JSON array by hand, with commas between
                                    // elements. The same loop applies the one-item profit and
                                    // stock rules to every detail and sums profit across lines.
                                    StringBuilder builder=new StringBuilder();
                                    builder.append("[");

                                    long profit=0;
                                    OrmliteLocalOrderDetail getJsonData;
                                    for (int i=0;i<orderDetailList.size();i++){
                                        getJsonData=orderDetailList.get(i);

                                        // Each detail triggers its own catalog lookup and, when
                                        // the stock rule applies, its own update, so a good
                                        // appearing in two details is adjusted once per detail.
                                        OrmliteGood orderGood=goodDao.queryGoodByNumber(getJsonData.getGoodsId());
                                        if (orderGood!=null){

                                            if (orderGood.getCost()>0){
                                                if (getJsonData.getUnit()==5){
                                                    profit+=(getJsonData.getClosePrices()-orderGood.getCost())*getJsonData.getCount();
                                                }else {
                                                    long differPrice=getJsonData.getClosePrices()-orderGood.getCost();
                                                    double weightT=DoubleOperation.div(getJsonData.getWeight(),1000,3);
                                                    profit+=(int)Math.round(DoubleOperation.mul(differPrice,weightT));
                                                }
                                            }

                                            if (orderGood.getInventory()>0&&orderGood.getGoodUnit()==getJsonData.getUnit()){
                                                if (getJsonData.getUnit()==5){
                                                    orderGood.setInventory(orderGood.getInventory()-getJsonData.getCount());
                                                }else {
                                                    orderGood.setInventory(orderGood.getInventory()-getJsonData.getWeight());
                                                }
                                                goodDao.goodUpdate(orderGood);
                                            }
                                        }

                                        // Each detail is serialised after its money and closing
                                        // price may have been rescaled above, so the stored array
                                        // matches the rows inserted next.
                                        builder.append(JSON.toJSONString(getJsonData));
                                        if (i!=orderDetailList.size()-1){
                                            builder.append(",");
                                        }
                                    }
                                    builder.append("]");
                                    order.setOrderDetails(builder.toString());
                                    order.setProfit(profit);

                                    // The order row goes in first, then all details in one batch
                                    // insert. As on the one-item path, each result is only logged.
                                    if (ret = orderDao.orderAdd(order)) {
                                        LogUtils.d(TAG, key+" ****************** 添加多个商品订单成功....");
                                    } else {
                                        LogUtils.e(TAG, key+" 添加订单失败！");
                                    }
                                    if (ret = orderDetailDao.orderDetailBatchAdd(orderDetailList)) {
                                        LogUtils.d(TAG, "****************** 添加多个商品订单明细成功....");
                                    } else {
                                        LogUtils.e(TAG, "添加多条订单失败！");
                                    }

                                    // Same print decision, customer fill-in and one-or-two-receipt
                                    // rule as the one-item path, with every detail of the group
                                    // printed.
                                    OrmliteDevicesDao devicesDao=new OrmliteDevicesDao();
                                    OrmliteDevices devices=devicesDao.queryDevicesById(devNumber);
                                    // devices with info bit 0x40 set skip printing
                                    if (devices==null||(devices.getInfo()&0x40)!=0x40){
                                        if (order.getCustomID()>0){
                                            try {
                                                OrmliteCustomDao customDao=new OrmliteCustomDao();
                                                OrmliteCustom custom=customDao.getCustom(order.getCustomID());
                                                order.setCustomPhone(custom.getPhoneNumber());
                                                order.setCustomName(custom.getName());
                                                order.setCustomAddress(custom.getAddress());
                                                order.setCustomComment(custom.getComment());
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                        if ((boolean)SPHelper.get(mContext,"isPrintTwoTitick",false)){
                                            PrintUtil.getInstance().newPrintLocalOrderData(0,order,orderDetailList);
                                            Thread.sleep(2000);
                                            PrintUtil.getInstance().newPrintLocalOrderData(1,order,orderDetailList);
                                        }else {
                                            PrintUtil.getInstance().newPrintLocalOrderData(0,order,orderDetailList);
                                        }
                                    }
                                    // Closes the group so the next record starts a new order.
                                    isFirst=false;
                                    order = null;
                                    orderDetail = null;
                                }

                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isFirst=false;
                        LogUtils.e(TAG,"抛出异常,销售数据丢失！！");
                        order = null;
                        orderDetail = null;
                    }

                }else {
                    // Idle wait of 100 ms while the deque is empty. An interrupt from stopThread
                    // only ends the sleep, after which the loop condition is checked.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Logged once the flag has been cleared and the current pass has finished.
            LogUtils.e(TAG, "停止订单保存线程...");
        }

    }

    /**
     * Only stores the Context; no thread runs until startSaveLocalOrderThread is called.
     */
    public OrderLocalSaveUtil(Context context) {
        mContext=context;
    }

    /**
     * The queue thread reads and clears this without locking. A key set while an earlier order
     * with a non-zero pay type is still queued is taken by that earlier order.
     */
    public void setPhoneOrderKey(String phoneOrderKey) {
        this.phoneOrderKey = phoneOrderKey;
    }

    /**
     * Read at each print decision, so a new value applies to the next order processed.
     */
    public void setDevNumber(String devNumber) {
        this.devNumber = devNumber;
    }

    /**
     * Starts a consumer only when none is held. Records queued before this call are then processed
     * oldest first.
     */
    public void startSaveLocalOrderThread(){
        if (mOrderDataSaveThread==null){
            mOrderDataSaveThread=new OrderLocalDataSaveThread();
            mOrderDataSaveThread.start();
        }
    }

    /**
     * Signals the consumer and drops the reference without waiting; the old loop ends at its next
     * check of the flag.
     */
    public void stopSaveLocalOrderThread(){
        if (mOrderDataSaveThread!=null){
            mOrderDataSaveThread.stopThread();
            mOrderDataSaveThread=null;
        }
    }

    /**
     * Null and empty strings are ignored. Anything else is queued unparsed, so malformed JSON is
     * found and dropped only by the consumer. Records wait here until a consumer has been started.
     */
    public synchronized void savaOrder(String data){
        if (data!=null&&data.length()>0){
            orderDeque.offer(data);
        }
    }

    /**
     * Each call processes a whole list on a new thread, independent of the queue consumer and of
     * phoneOrderKey. Nothing is printed, and no order is inserted until every record has been
     * turned into orders. Then all orders and all details go in as two batch inserts, and
     * concurrent calls each keep their own state.
     */
    public void savaOrder(List<String> orders){
        if (orders!=null&&orders.size()>0){
            LogUtils.d(TAG,"一共有"+orders.size()+"个商品需要上传");
            // The list is read from the new thread after this method returns, so its contents at
            // that point are what gets processed.
            new Thread(new Runnable() {
                    // Per-call state that mirrors the queue thread's fields.
                    private OrmliteLocalOrderDao orderDao;
                    private OrmliteLocalOrderDetailDao orderDetailDao;
                    private OrmliteGoodDao goodDao;
                    private OrmliteGood good;
                    private OrmliteLocalOrder order;
                    private OrmliteLocalOrderDetail orderDetail;
                    private List<OrmliteLocalOrderDetail> orderDetailList=new ArrayList<>();
                    // orderList and orderDetails collect finished orders and their details for the
                    // two batch inserts at the end.
                    private List<OrmliteLocalOrder> orderList = new ArrayList<>();
                    private List<OrmliteLocalOrderDetail> orderDetails = new ArrayList<>();
                    private StringBuilder nameBuff;
                    private long nowTime;
                    private String key;
                    private boolean isFirst;
                    private int oldOrderId;
                    private boolean ret;
                    @Override
                    public void run() {
                        // Waits for the database in the same way as the queue thread.
                        while (OrmliteDatabaseHandler.getInstance() == null) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        // A DAO failure abandons the whole list before any record is parsed.
                        try {
                            if (orderDao == null) {
                                orderDao = new OrmliteLocalOrderDao();
                            }
                            if (orderDetailDao == null) {
                                orderDetailDao = new OrmliteLocalOrderDetailDao();
                            }
                            if (goodDao==null){
                                goodDao=new OrmliteGoodDao();
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                            LogUtils.e(TAG, "批量保存订单，获取操作dao失败！");
                            return;
                        }

                        // Records are read in list order, so the items of a multi-item order must
                        // be adjacent, as in the deque.
                        for (int j=0;j<orders.size();j++) {
                            String str=orders.get(j);
                            LogUtils.d(TAG, str);

                            // Parsing, decimal scaling and skipping follow the queue consumer. A
                            // failing record is skipped, and the loop moves on to the next index.
                            try {
                                JSONObject object = new JSONObject(str);

                                int wFlag, priceFlag;
                                if (object.has("w_flag") && object.has("price_flag")) {
                                    wFlag = object.getInt("w_flag");
                                    priceFlag = object.getInt("price_flag");
                                } else {
                                    wFlag = priceFlag = -1;
                                }
                                int allNumber = object.getInt("allNumber");
                                int totalPrices = object.getInt("totalPrices");
                                int type = object.getInt("type");
                                long millis = object.getLong("millis");
                                int goodNumber = object.getInt("number");
                                int price = object.getInt("prices");
                                int money = object.getInt("money");
                                int weight = object.getInt("weight");
                                int count = object.getInt("count");

                                int unit = object.getInt("unit");

                                int order_id = object.getInt("order_id");
                                int year = object.getInt("year");
                                int month = object.getInt("month");
                                int data = object.getInt("data");
                                int hour = object.getInt("hour");
                                int minute = object.getInt("minute");
                                int second = object.getInt("second");
                                int backFlag = object.getInt("back_flag");
                                long orderTimestamp = System.currentTimeMillis() / 1000;

                                String emId = object.getString("emId");
                                int moneyType = object.getInt("moneyType");

                                int oldPrices = object.getInt("close_price");

                                if (goodNumber == 0) {
                                    oldPrices = 0;
                                }

                                // continue here moves to the next list index.
                                if (unit == 0 && count == 0 && weight == 0) {
                                    continue;
                                }

                                if (goodNumber>0&&goodDao!=null){
                                    good=goodDao.queryOnNumberGood(goodNumber);
                                }else {
                                    good=null;
                                }
                                if (millis!=0){
                                    nowTime=millis;
                                }else {
                                    nowTime=ScaleUtil.getMillisTime(year,month,data,hour,minute,second);
                                }

                                //获取称的小数位数
                                double pric = 0;
                                double weig = 0;

                                if (wFlag != -1 && priceFlag != -1) {
                                    //是小数,
                                    double totalPric;
                                    double mone;
                                    if (priceFlag > 0) {
                                        pric = DoubleOperation.div(price, ScaleUtil.getPricesPoint(priceFlag), priceFlag);
                                        totalPric = DoubleOperation.div(totalPrices, ScaleUtil.getPricesPoint(priceFlag), priceFlag);
                                        mone = DoubleOperation.div(money, ScaleUtil.getPricesPoint(priceFlag), priceFlag);
                                    } else {
                                        pric = price;
                                        totalPric = totalPrices;
                                        mone = money;
                                    }

                                    if (wFlag > 0) {
                                        weig = DoubleOperation.div(weight, ScaleUtil.getWeightPoint(wFlag), wFlag);
                                    } else {
                                        weig = weight;
                                    }

                                    price = (int) DoubleOperation.mul(pric, 100);
                                    totalPrices = (int) DoubleOperation.mul(totalPric, 100);
                                    money = (int) DoubleOperation.mul(mone, 100);

                                    if (unit == 0) {
                                        //kg
                                        weight = (int) DoubleOperation.mul(weig, 1000);
                                    } else if (unit == 1) {
                                        //斤
                                        weight = (int) DoubleOperation.mul(weig, 500);
                                    } else if (unit == 3) {
                                        weight = (int) DoubleOperation.mul(weig, 1);
                                    }

                                }

                                // One-item records here always get a locally generated key,
                                // whatever their pay type.
                                if (allNumber == 0 || allNumber == 1) {
                                    //单个快速收银
                                    isFirst = false;
                                    orderDetailList.clear();
                                    if (orderDao != null && orderDetailDao != null) {

                                        key = ScaleUtil.createOrderKey(orderTimestamp);
                                        if (key == null) {
                                            LogUtils.e(TAG, "累计数据：丢失一条销售数据 " + key);
                                            continue;
                                        }

                                        order = new OrmliteLocalOrder();
                                        order.setOrderKey(key);
                                        order.setOrderDiscount(0);
                                        order.setOrderGoodsSum(1);
                                        order.setOrderTimestamp(nowTime);

                                        if (!ScaleUtil.isStringEmpty(emId)) {
                                            order.setCustomID(Integer.parseInt(emId));
                                        }

                                        if (totalPrices==0){
                                            if (wFlag!=-1&&priceFlag!=-1){
                                                if (count>0){
                                                    totalPrices= (int) DoubleOperation.mul(DoubleOperation.mul(pric,count),100);
                                                }else {
                                                    totalPrices=(int) DoubleOperation.mul(DoubleOperation.mul(pric,weig),100);
                                                }
                                            }else {
                                                if (count>0){
                                                    totalPrices=count*price;
                                                }else {
                                                    totalPrices= (int) DoubleOperation.div(weight*price,1000,0);
                                                }
                                            }
                                        }

                                        // Same sign and discount rules as the queue path: the list
                                        // money minus the collected total is the discount, all
                                        // negated for refunds.
                                        if (backFlag == 0) {
                                            order.setOrderClosingPrices(totalPrices);
                                            order.setOrderDiscountMoney(money - totalPrices);
                                            order.setOrderTotalPrices(money);
                                            if (moneyType != 0) {
                                                if (order.getCustomID() != 0) {
                                                    order.setOrderType(2);
                                                }
                                            }
                                        } else {
                                            order.setOrderClosingPrices(-totalPrices);
                                            order.setOrderDiscountMoney(-(money - totalPrices));
                                            order.setOrderTotalPrices(-money);
                                            order.setOrderType(1);
                                        }

                                        order.setPayType(type);

                                        orderDetail = new OrmliteLocalOrderDetail();
                                        orderDetail.setOrderTimestamp(nowTime);
                                        orderDetail.setOrderKey(key);

                                        if (goodNumber==0){
                                            orderDetail.setGoodsName(mContext.getString(R.string.other));
                                        }else {
                                            if (good!=null){
                                                orderDetail.setGoodsName(good.getGoodName());
                                                orderDetail.setGoodsImg(good.getGoodPictureUrl());
                                            }else {
                                                orderDetail.setGoodsName(mContext.getString(R.string.other));
                                            }
                                        }
                                        orderDetail.setGoodsId(goodNumber);
                                        orderDetail.setPrices(price);
                                        if (oldPrices>0){
                                            //原价
                                            orderDetail.setOldPrices(oldPrices);
                                        }

                                        if (backFlag == 0) {
                                            orderDetail.setMoney(totalPrices);
                                        } else {
                                            orderDetail.setMoney(-totalPrices);
                                        }

                                        if (weight > 0) {
                                            orderDetail.setUnit(ScaleUtil.chanageWeightUnit(unit));
                                            if (backFlag == 0) {
                                                orderDetail.setWeight(weight);
                                            } else {
                                                orderDetail.setWeight(-weight);
                                            }
                                            if (totalPrices==money){
                                                orderDetail.setClosePrices(price);
                                            }else {
                                                if (wFlag!=-1&&priceFlag!=-1){
                                                    orderDetail.setClosePrices((int)DoubleOperation.div(totalPrices,weig,0));
                                                }else {
                                                    orderDetail.setClosePrices((int)DoubleOperation.div((int)totalPrices,DoubleOperation.div((int)weight,1000,3),0));
                                                }
                                            }
                                        } else {
                                            orderDetail.setUnit(5);
                                            if (backFlag == 0) {
                                                orderDetail.setCount(count);
                                            } else {
                                                orderDetail.setCount(-count);
                                            }
                                            if (totalPrices==money){
                                                orderDetail.setClosePrices(price);
                                            }else {
                                                orderDetail.setClosePrices((int)DoubleOperation.div(totalPrices,count,0));
                                            }
                                        }

                                        if (goodNumber==0){
                                            order.setOrderGoodsName(mContext.getString(R.string.other));
                                        }else {
                                            if (good!=null){
                                                order.setOrderGoodsName(good.getGoodName());
                                            }else {
                                                order.setOrderGoodsName(mContext.getString(R.string.other));
                                            }
                                        }

                                        // Profit and stock follow the queue path's rules. Each
                                        // stock update is written at once, ahead of the final
                                        // order insert, so it stays even if that insert fails.
                                        long profit=0;
                                        OrmliteGood orderGood=goodDao.queryGoodByNumber(orderDetail.getGoodsId());
                                        if (orderGood!=null){

                                            if (orderGood.getCost()>0){
                                                if (orderDetail.getUnit()==5){
                                                    profit=(orderDetail.getClosePrices()-orderGood.getCost())*orderDetail.getCount();
                                                }else {
                                                    long differPrice=orderDetail.getClosePrices()-orderGood.getCost();
                                                    double weightT=DoubleOperation.div(orderDetail.getWeight(),1000,3);
                                                    profit=(int)Math.round(DoubleOperation.mul(differPrice,weightT));
                                                }
                                            }

                                            if (orderGood.getInventory()>0&&orderGood.getGoodUnit()==orderDetail.getUnit()){
                                                if (orderDetail.getUnit()==5){
                                                    orderGood.setInventory(orderGood.getInventory()-orderDetail.getCount());
                                                }else {
                                                    orderGood.setInventory(orderGood.getInventory()-orderDetail.getWeight());
                                                }
                                                goodDao.goodUpdate(orderGood);
                                            }
                                        }

                                        String json = JSON.toJSONString(orderDetail);

                                        json = "[" + json + "]";
                                        order.setOrderDetails(json);
                                        order.setProfit(profit);

                                        // The finished order and its detail are held in memory for
                                        // the final batch inserts instead of being inserted now.
                                        orderList.add(order);
                                        orderDetails.add(orderDetail);

                                        order = null;
                                        orderDetail = null;

                                        LogUtils.d(TAG, "添加一条单个商品销售数据 key = "+key);

                                    } else {
                                        continue;
                                    }
                                } else {

                                    // Grouping by order_id and allNumber follows the queue path,
                                    // except that every group key comes from createOrderKey.
                                    boolean newOrder = false;
                                    if (!isFirst){
                                        isFirst = true;
                                        oldOrderId=order_id;
                                        nameBuff=new StringBuilder();
                                        orderDetailList.clear();

                                        if (orderDao != null && orderDetailDao != null) {

                                            key = ScaleUtil.createOrderKey(orderTimestamp);

                                        }else {
                                            continue;
                                        }
                                        newOrder = true;

                                    }else {
                                        if (orderDao != null && orderDetailDao != null) {

                                            if (oldOrderId!=order_id){
                                                LogUtils.e(TAG,"上一个订单商品数量没有收全");

                                                isFirst = true;

                                                oldOrderId=order_id;
                                                nameBuff=new StringBuilder();
                                                orderDetailList.clear();

                                                if (orderDao != null && orderDetailDao != null) {

                                                    // An abandoned group's details are cleared here and
                                                    // never reach the pending lists.
                                                    key = ScaleUtil.createOrderKey(orderTimestamp);

                                                }else {
                                                    continue;
                                                }
                                                newOrder = true;

                                            }


                                        }else {
                                            isFirst=false;
                                            LogUtils.e(TAG,"累计数据：销售数据丢失！！");
                                            order = null;
                                            orderDetail = null;
                                            continue;
                                        }
                                    }

                                    if (newOrder){
                                        if (key == null) {
                                            continue;
                                        }

                                        order = new OrmliteLocalOrder();
                                        order.setOrderKey(key);

                                        if (!ScaleUtil.isStringEmpty(emId)) {
                                            order.setCustomID(Integer.parseInt(emId));
                                        }

                                        if (backFlag == 0) {
                                            order.setOrderClosingPrices(totalPrices);
                                            order.setOrderTotalPrices(totalPrices);
                                            if (moneyType != 0) {
                                                if (order.getCustomID() != 0) {
                                                    order.setOrderType(2);
                                                }
                                            }
                                        } else {
                                            order.setOrderClosingPrices(-totalPrices);
                                            order.setOrderTotalPrices(-totalPrices);
                                            order.setOrderType(1);
                                        }
                                        order.setOrderDiscount(0);
                                        order.setOrderGoodsSum(allNumber);
                                        order.setOrderDiscountMoney(0);
                                        order.setOrderTimestamp(nowTime);
                                        order.setPayType(type);

                                        orderDetail = new OrmliteLocalOrderDetail();
                                        orderDetail.setOrderTimestamp(nowTime);
                                        orderDetail.setOrderKey(key);
                                        if (goodNumber==0){
                                            orderDetail.setGoodsName(mContext.getString(R.string.other));
                                        }else {
                                            if (good!=null){
                                                orderDetail.setGoodsName(good.getGoodName());
                                                orderDetail.setGoodsImg(good.getGoodPictureUrl());
                                            }else {
                                                orderDetail.setGoodsName(mContext.getString(R.string.other));
                                            }
                                        }
                                        orderDetail.setGoodsId(goodNumber);
                                        orderDetail.setPrices(price);
                                        orderDetail.setClosePrices(price);
                                        orderDetail.setOrderNewGoodWeight(weig);
                                        orderDetail.setW_flag(wFlag);
                                        orderDetail.setPric_flag(priceFlag);
                                        if (oldPrices>0){
                                            //原价
                                            orderDetail.setOldPrices(oldPrices);
                                        }
                                        if (backFlag == 0) {
                                            orderDetail.setMoney(money);
                                        } else {
                                            orderDetail.setMoney(-money);
                                        }
                                        if (weight > 0) {
                                            orderDetail.setUnit(ScaleUtil.chanageWeightUnit(unit));
                                            if (backFlag == 0) {
                                                orderDetail.setWeight(weight);
                                            } else {
                                                orderDetail.setWeight(-weight);
                                            }
                                        } else {
                                            orderDetail.setUnit(5);
                                            if (backFlag == 0) {
                                                orderDetail.setCount(count);
                                            } else {
                                                orderDetail.setCount(-count);
                                            }
                                        }
                                        orderDetailList.add(orderDetail);

                                        if (goodNumber==0){
                                            nameBuff.append(mContext.getString(R.string.other)+" ");
                                        }else{
                                            if (good!=null){
                                                nameBuff.append(good.getGoodName()+" ");
                                            }else {
                                                nameBuff.append(mContext.getString(R.string.other)+" ");
                                            }
                                        }

                                    }else {
                                        // Later records take the open order's key and timestamp,
                                        // as on the queue path.
                                        orderDetail = new OrmliteLocalOrderDetail();
                                        orderDetail.setOrderTimestamp(order.getOrderTimestamp());
                                        orderDetail.setOrderKey(order.getOrderKey());
                                        if (goodNumber==0){
                                            orderDetail.setGoodsName(mContext.getString(R.string.other));
                                        }else {
                                            if (good!=null){
                                                orderDetail.setGoodsName(good.getGoodName());
                                                orderDetail.setGoodsImg(good.getGoodPictureUrl());
                                            }else {
                                                orderDetail.setGoodsName(mContext.getString(R.string.other));
                                            }
                                        }
                                        orderDetail.setGoodsId(goodNumber);
                                        orderDetail.setPrices(price);
                                        orderDetail.setClosePrices(price);
                                        orderDetail.setOrderNewGoodWeight(weig);
                                        orderDetail.setW_flag(wFlag);
                                        orderDetail.setPric_flag(priceFlag);
                                        if (oldPrices>0){
                                            //原价
                                            orderDetail.setOldPrices(oldPrices);
                                        }
                                        if (backFlag == 0) {
                                            orderDetail.setMoney(money);
                                        } else {
                                            orderDetail.setMoney(-money);
                                        }
                                        if (weight > 0) {
                                            orderDetail.setUnit(ScaleUtil.chanageWeightUnit(unit));
                                            if (backFlag == 0) {
                                                orderDetail.setWeight(weight);
                                            } else {
                                                orderDetail.setWeight(-weight);
                                            }
                                        } else {
                                            orderDetail.setUnit(5);
                                            if (backFlag == 0) {
                                                orderDetail.setCount(count);
                                            } else {
                                                orderDetail.setCount(-count);
                                            }
                                        }
                                        orderDetailList.add(orderDetail);

                                        if (goodNumber==0){
                                            nameBuff.append(mContext.getString(R.string.other)+" ");
                                        }else {
                                            if (good!=null){
                                                nameBuff.append(good.getGoodName()+" ");
                                            }else {
                                                nameBuff.append(mContext.getString(R.string.other)+" ");
                                            }
                                        }

                                        // The group completes when allNumber details are held.
                                        // Totals, discount and proportional money shares are then
                                        // settled the same way as on the queue path.
                                        if (orderDetailList.size()==allNumber){
                                            //到了最后一个商品，执行订单保存！
                                            String name=nameBuff.toString();
                                            name=name.substring(0,name.length()-1);

                                            order.setOrderGoodsName(ScaleUtil.formatOrderName(name));

                                            int price_total=0;
                                            for (OrmliteLocalOrderDetail orderDetail:orderDetailList){
                                                price_total+=Math.abs(orderDetail.getMoney());
                                            }

                                            //重新改价，此处就是全部按照折扣钱！
                                            if (price_total!=Math.abs(order.getOrderClosingPrices())){
                                                //这是改价数据
                                                if (backFlag==0){
                                                    order.setOrderTotalPrices(price_total);
                                                    order.setOrderDiscountMoney(price_total-order.getOrderClosingPrices());
                                                }else {
                                                    order.setOrderTotalPrices(-price_total);
                                                    order.setOrderDiscountMoney(-(price_total-Math.abs(order.getOrderClosingPrices())));
                                                }

                                                for (OrmliteLocalOrderDetail details:orderDetailList){
                                                    int perMoney=(int)DoubleOperation.div(DoubleOperation.mul(Math.abs(details.getMoney()),Math.abs(order.getOrderClosingPrices())),price_total,0);
                                                    if (backFlag==0){
                                                        details.setMoney(perMoney);
                                                    }else {
                                                        details.setMoney(-perMoney);
                                                    }
                                                    if (Math.abs(details.getWeight())>0){
                                                        if (details.getW_flag()!=-1&&details.getPric_flag()!=-1){
                                                            //重新计算单价！
                                                            details.setClosePrices((int)DoubleOperation.div(perMoney,details.getOrderNewGoodWeight(),0));
                                                        }else {
                                                            details.setClosePrices((int)DoubleOperation.div(perMoney,DoubleOperation.div(Math.abs(details.getWeight()),1000,3),0));
                                                        }
                                                    }else {
                                                        details.setClosePrices((int)DoubleOperation.div(perMoney,Math.abs(details.getCount()),0));
                                                    }
                                                }
                                            }
                                            StringBuilder builder=new StringBuilder();
                                            builder.append("[");

                                            long profit=0;
                                            OrmliteLocalOrderDetail getJsonData;
                                            for (int i=0;i<orderDetailList.size();i++){
                                                getJsonData=orderDetailList.get(i);

                                                OrmliteGood orderGood=goodDao.queryGoodByNumber(getJsonData.getGoodsId());
                                                if (orderGood!=null){

                                                    if (orderGood.getCost()>0){
                                                        if (getJsonData.getUnit()==5){
                                                            profit+=(getJsonData.getClosePrices()-orderGood.getCost())*getJsonData.getCount();
                                                        }else {
                                                            long differPrice=getJsonData.getClosePrices()-orderGood.getCost();
                                                            double weightT=DoubleOperation.div(getJsonData.getWeight(),1000,3);
                                                            profit+=(int)Math.round(DoubleOperation.mul(differPrice,weightT));
                                                        }
                                                    }

                                                    if (orderGood.getInventory()>0&&orderGood.getGoodUnit()==getJsonData.getUnit()){
                                                        if (getJsonData.getUnit()==5){
                                                            orderGood.setInventory(orderGood.getInventory()-getJsonData.getCount());
                                                        }else {
                                                            orderGood.setInventory(orderGood.getInventory()-getJsonData.getWeight());
                                                        }
                                                        goodDao.goodUpdate(orderGood);
                                                    }
                                                }

                                                builder.append(JSON.toJSONString(getJsonData));
                                                if (i!=orderDetailList.size()-1){
                                                    builder.append(",");
                                                }
                                            }
                                            builder.append("]");
                                            order.setOrderDetails(builder.toString());
                                            order.setProfit(profit);

                                            // The completed order and all its details join the
                                            // pending lists; nothing is printed.
                                            orderList.add(order);
                                            orderDetails.addAll(orderDetailList);

                                            // Resets the group so the next list record opens a new
                                            // order.
                                            isFirst=false;
                                            order = null;
                                            orderDetail = null;

                                            LogUtils.d(TAG, "添加一条"+orderDetailList.size()+"个商品销售数据 key = "+key);
                                        }

                                    }
                                }
                            } catch (Exception e) {
                                // A failure drops the record and closes any open group, and the
                                // loop continues. A group still short of allNumber when the list
                                // ends is never added to orderList, so it is not saved.
                                e.printStackTrace();
                                isFirst=false;
                                LogUtils.e(TAG,"累计数据：抛出异常,销售数据丢失！！");
                                order = null;
                                orderDetail = null;
                            }
                        }

                        // Orders are inserted in one batch, then details in another. The detail
                        // batch runs whatever the order batch returned, and either failure is only
                        // logged at debug level.
                        if (orderList!=null&&orderList.size()>0){
                            if (ret = orderDao.orderBatchAdd(orderList)) {
                                LogUtils.d(TAG, "累计数据：添加全部累计订单成功....");
                            } else {
                                LogUtils.d(TAG, "累计数据：添加全部累计订单失败！");
                            }
                        }

                        if (orderDetails!=null&&orderDetails.size()>0){
                                if (ret = orderDetailDao.orderDetailBatchAdd(orderDetails)) {
                                    LogUtils.d(TAG, "累计数据：添加全部累计订单明细成功....");
                                } else {
                                    LogUtils.d(TAG, "累计数据：添加全部累计订单明细失败！");
                                }
                        }
                    }
            }).start();
        }
    }
}
