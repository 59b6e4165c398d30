package com.torberel.scale.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.torberel.scale.R;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.torberel.scale.utils.DoubleOperation;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.ScaleUtil;
import com.torberel.scale.utils.bean.EmployeeInfo;
import com.torberel.scale.utils.bean.OrderData;
import com.torberel.scale.utils.bean.OrderGoodData;
import com.torberel.scale.utils.bean.UserInfo;
import com.torberel.scale.utils.ormlite.beans.OrmliteGood;
import com.torberel.scale.utils.ormlite.beans.OrmliteLocalOrder;
import com.torberel.scale.utils.ormlite.beans.OrmliteLocalOrderDetail;
import com.torberel.scale.utils.ormlite.beans.OrmliteOrder;
import com.torberel.scale.utils.ormlite.beans.OrmliteOrderDetail;
import com.torberel.scale.utils.ormlite.dao.OrmliteGoodDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteLocalOrderDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteLocalOrderDetailDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteOrderDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteOrderDetailDao;
import com.torberel.scale.utils.rn.ThreadPoolUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import java.util.ArrayList;
import java.util.List;
import okhttp3.Response;
import org.json.JSONObject;

/**
 * Saves sales orders to the local database on a thread-pool thread. Each save always resolves the
 * React Native promise with a map, never rejects it: codeId 1 means saved, -1 means not saved.
 */
public class NetUtils {

    private final Context mContext;

    //异步保存订单到本地数据库
    public void asyncSaveOrderLocalData(final OrderData orderData, final Promise promise) {
        // 将其加到任务队列中去
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap result = Arguments.createMap();
                try {
                    OrmliteLocalOrderDao orderDao = new OrmliteLocalOrderDao();
                    OrmliteLocalOrderDetailDao orderDetailDao = new OrmliteLocalOrderDetailDao();
                    OrmliteGoodDao goodDao = new OrmliteGoodDao();

                    StringBuilder orderStringBuilder = new StringBuilder();
                    if (orderData != null) {
                        List<OrderGoodData> goods = orderData.getGoods();
                        if (goods != null && goods.size() > 0) {
                            int sizes = goods.size();

                            // Without an explicit order name, the trimmed good names are joined
                            // with single spaces. A null entry in goods throws here, so the whole
                            // call resolves as failed.
                            if (orderData.getOrderName() == null) {
                                for (int i = 0; i < sizes; i++) {
                                    OrderGoodData data = goods.get(i);
                                    orderStringBuilder.append(data.getName().trim());
                                    if (i != sizes - 1) {
                                        orderStringBuilder.append(" ");
                                    }
                                }
                            } else {
                                orderStringBuilder.append(orderData.getOrderName().trim());
                            }

                            //生成时间（秒）
                            long currentSeconds = System.currentTimeMillis() / 1000;
                            //生成流水号，时间轴作为流水号,如果流水号不为空--先取原来的流水号，
                            String orderKey = orderData.getOrderKey();
                            // A key passed in by the caller is kept. Only a missing key is
                            // generated from the current second.
                            if (orderData.getOrderKey() == null) {
                                // 如果流水号为空 则生成一条新的流水号
                                orderKey = ScaleUtil.createOrderKey(currentSeconds);
                            }

                            // An order with this key already in the local table is rejected with
                            // codeId -1 and order_exists. Nothing is written and no inventory
                            // changes.
                            OrmliteLocalOrder isOrder = orderDao.getOrderInfoByNo(orderKey);
                            if (isOrder != null) {
                                result.putInt("codeId", -1);
                                result.putString("message", mContext.getString(R.string.order_exists));
                                promise.resolve(result);
                                return;
                            }

                            List<OrmliteLocalOrderDetail> orderDetailList = new ArrayList<>();
                            long profit = 0;
                            // Amounts are stored as long cents, and the cast truncates. For
                            // example, total 12.5 and close 12.0 give totalAmount 1250, sellPrice
                            // 1200 and billsWipeZero 50.
                            long totalAmount = (long) DoubleOperation.mul(orderData.getTotalPrices(), 100);
                            long sellPrice = (long) DoubleOperation.mul(orderData.getClosePrices(), 100);
                            long billsWipeZero = (long) DoubleOperation.mul(
                                    DoubleOperation.sub(orderData.getTotalPrices(), orderData.getClosePrices()),
                                    100);

                            String allOrderGoodName = ScaleUtil.formatOrderName(orderStringBuilder.toString());
                            OrmliteLocalOrder order = new OrmliteLocalOrder(orderKey, totalAmount, sellPrice,
                                    billsWipeZero, 0, currentSeconds,sizes ,0,
                                    allOrderGoodName);
                            // A customer order with status 3 takes type 2 even when its close
                            // price is negative. Otherwise a negative close price gives type 1.
                            // Any other order keeps the type set by the constructor.
                            if (orderData.getCustomId() > 0 && orderData.getOrderStatus() == 3) {
                                order.setOrderType(2);
                            } else if (orderData.getClosePrices() < 0) {
                                order.setOrderType(1);
                            }
                            if (orderData.getCustomId() > 0) {
                                order.setCustomID(orderData.getCustomId());
                            }
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("[");
                            for (int i = 0; i < sizes; i++) {
                                OrderGoodData data = goods.get(i);
                                if (data == null) {
                                    continue;
                                }
                                // The close price is spread over the items in proportion to their
                                // money. For example, close 12, money 5 and total 12.5 give 4.80,
                                // so mathematicalAccount is 480.
                                long unitPrice = (long) DoubleOperation.mul(data.getPrice(), 100);

                                // 按成交价分摊到该商品的金额，保留两位小数
                                double mathematical = DoubleOperation.div(
                                        DoubleOperation.mul(orderData.getClosePrices(), data.getMoney()),
                                        orderData.getTotalPrices(), 2);
                                long mathematicalAccount = (long) DoubleOperation.mul(mathematical, 100);
                                long payPrice = 0;
                                // The per-unit paid price is in cents, rounded to whole cents.
                                // Units 1 and 4 divide by weight and unit 5 by number. For
                                // example, 4.80 over weight 0.6 gives 800.
                                if (data.getUnit() == 1) {
                                    double mathematicalPrice = ScaleUtil.formatDouble(DoubleOperation
                                            .mul(DoubleOperation.div(mathematical, data.getWeight(), 2), 100), 0);

                                    payPrice = (long) mathematicalPrice;
                                } else if (data.getUnit() == 5) {
                                    double mathematicalPrice = ScaleUtil.formatDouble(DoubleOperation
                                            .mul(DoubleOperation.div(mathematical, data.getNumber(), 2), 100), 0);
                                    payPrice = (long) mathematicalPrice;
                                } else if (data.getUnit() == 4) {
                                    double mathematicalPrice = ScaleUtil.formatDouble(DoubleOperation
                                            .mul(DoubleOperation.div(mathematical, data.getWeight(), 2), 100), 0);
                                    payPrice = (long) mathematicalPrice;
                                }

                                // Only units 1, 4 and 5 build a detail. Any other unit leaves
                                // orderDetailItem null, so the next dereference throws and the
                                // whole order resolves as failed.
                                OrmliteLocalOrderDetail orderDetailItem = null;
                                if (data.getUnit() == 1) {
                                    // Weight is stored in thousandths, so 0.6 becomes 600, with
                                    // count 0. Unit 5 stores the count and weight 0.
                                    orderDetailItem = new OrmliteLocalOrderDetail(data.getName(), data.getImgUrl(),
                                            data.getGoodId(), (long) DoubleOperation.mul(data.getWeight(), 1000), 0,
                                            data.getUnit(), unitPrice, payPrice, mathematicalAccount, currentSeconds);
                                } else if (data.getUnit() == 5) {
                                    orderDetailItem = new OrmliteLocalOrderDetail(data.getName(), data.getImgUrl(),
                                            data.getGoodId(), 0, data.getNumber(), data.getUnit(), unitPrice,
                                            payPrice, mathematicalAccount, currentSeconds);
                                } else if (data.getUnit() == 4) {
                                    orderDetailItem = new OrmliteLocalOrderDetail(data.getName(), data.getImgUrl(),
                                            data.getGoodId(), (long) DoubleOperation.mul(data.getWeight(), 1000), 0,
                                            data.getUnit(), unitPrice, payPrice, mathematicalAccount, currentSeconds);
                                }

                                // The old price is kept only when it is positive and differs bit
                                // for bit from the sale price.
                                if (Double.valueOf(data.getOldPrice()).compareTo(Double.valueOf(0)) > 0 && (Double
                                        .doubleToLongBits(data.getOldPrice()) != Double.doubleToLongBits(data.getPrice()))) {
                                    orderDetailItem.setOldPrices((int) DoubleOperation.mul(data.getOldPrice(), 100));
                                }

                                orderDetailItem.setOrderKey(orderKey);
                                orderDetailList.add(orderDetailItem);

                                // The detail is serialized after its key is set, so the key is
                                // part of the JSON stored on the order.
                                stringBuilder.append(JSON.toJSONString(orderDetailItem));
                                if (i != sizes - 1) {
                                    stringBuilder.append(",");
                                }

                                // Goods are matched on goodId. An item with no matching good adds
                                // no profit and moves no stock.
                                OrmliteGood good = goodDao.queryGoodByNumber(data.getGoodId());
                                if (good != null) {
                                    // Profit is in cents and is counted only for goods with a
                                    // positive cost. For example, payPrice 800, cost 600 and
                                    // weight 0.6 give 120. With unit 5 and number 3 they give 600.
                                    if (good.getCost() > 0) {
                                        if (data.getUnit() == 5) {
                                            profit += (payPrice - good.getCost()) * data.getNumber();
                                        } else {
                                            profit += (int) Math.round(
                                                    DoubleOperation.mul(payPrice - good.getCost(), data.getWeight()));
                                        }
                                    }
                                    // Stock is reduced only when it is positive and stored in the
                                    // same unit as the sale. Weight goods are reduced by the
                                    // detail's thousandths value, so stock can fall below zero.
                                    if (good.getInventory() > 0 && good.getGoodUnit() == data.getUnit()) {
                                        if (data.getUnit() == 5) {
                                            good.setInventory(good.getInventory() - orderDetailItem.getCount());
                                        } else {
                                            good.setInventory(good.getInventory() - orderDetailItem.getWeight());
                                        }
                                        // Each good is written as soon as its item is handled,
                                        // before the order insert. A later failure leaves these
                                        // stock changes in place.
                                        goodDao.goodUpdate(good);
                                    }

                                }
                            }

                            stringBuilder.append("]");
                            String allGoods = stringBuilder.toString();
                            order.setOrderDetails(allGoods);
                            order.setProfit(profit);

                            // The order row is inserted before its detail rows.
                            orderDao.orderAdd(order);
                            orderDetailDao.orderDetailBatchAdd(orderDetailList);

                            LogUtils.d("NetHealthUtils", "保持订单，记账到数据库");

                            result.putInt("codeId", 1);
                            result.putString("message", mContext.getString(R.string.upload_order_success));
                            promise.resolve(result);
                            return;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached on null input, empty goods or any exception above.
                result.putInt("codeId", -1);
                result.putString("message", mContext.getString(R.string.upload_order_failed));
                promise.resolve(result);
                LogUtils.e("NetHealthUtils", "保存订单，操作数据库失败！");
            }
        });
    }

    /**
     * Saves an order and its details to the order tables on a thread-pool thread. The promise is
     * resolved the same way as for local orders. There is no duplicate-key check, and no profit or
     * stock update.
     */
    public void asyncSaveOrderData(final OrderData orderData, final Promise promise) {
        // 将其加到任务队列中去
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap result = Arguments.createMap();
                try {
                    OrmliteOrderDao orderDao = new OrmliteOrderDao();
                    OrmliteOrderDetailDao orderDetailDao = new OrmliteOrderDetailDao();

                    StringBuilder orderStringBuilder = new StringBuilder();
                    if (orderData != null) {
                        List<OrderGoodData> goods = orderData.getGoods();
                        if (goods != null && goods.size() > 0) {
                            int sizes = goods.size();

                            if (orderData.getOrderName() == null) {
                                for (int i = 0; i < sizes; i++) {
                                    OrderGoodData data = goods.get(i);
                                    orderStringBuilder.append(data.getName().trim());
                                    if (i != sizes - 1) {
                                        orderStringBuilder.append(" ");
                                    }
                                }
                            } else {
                                orderStringBuilder.append(orderData.getOrderName().trim());
                            }

                            //生成时间（秒）
                            long currentSeconds = System.currentTimeMillis() / 1000;
                            // If the flag was never stored, the user counts as the boss login, so
                            // no employee ID is recorded.
                            boolean isBossLogin = (boolean) SPHelper.get(mContext, "isBossLogin", true);
                            UserInfo sqlUserInfo = (UserInfo) SPHelper.getObject(mContext, "userInfo");
                            // Seller and employee IDs stay 0 when no stored user or employee info
                            // is found.
                            int sqlSellerId = 0;
                            if (sqlUserInfo != null) {
                                sqlSellerId = sqlUserInfo.getSellerId();
                            }
                            int sqlEmplyeeId = 0;
                            if (!isBossLogin) {
                                EmployeeInfo employeeInfo = (EmployeeInfo) SPHelper.getObject(mContext, "employeeInfo");
                                if (employeeInfo != null) {
                                    sqlEmplyeeId = employeeInfo.getEmployeeId();
                                }
                            }
                            //生成流水号，时间轴作为流水号,如果流水号不为空--先取原来的流水号，
                            String orderKey = orderData.getOrderKey();
                            if (orderData.getOrderKey() == null) {
                                // 如果流水号为空 则生成一条新的流水号
                                orderKey = ScaleUtil.createOrderKey(currentSeconds);
                            }

                            List<OrmliteOrderDetail> orderDetailList = new ArrayList<>();
                            long totalAmount = (long) DoubleOperation.mul(orderData.getTotalPrices(), 100);
                            long sellPrice = (long) DoubleOperation.mul(orderData.getClosePrices(), 100);
                            long billsWipeZero = (long) DoubleOperation.mul(
                                    DoubleOperation.sub(orderData.getTotalPrices(), orderData.getClosePrices()),
                                    100);

                            String allOrderGoodName = ScaleUtil.formatOrderName(orderStringBuilder.toString());
                            // The seller, employee and customer IDs are captured when the order is
                            // built, from the preferences read above.
                            OrmliteOrder order = new OrmliteOrder(orderKey, totalAmount, sellPrice, billsWipeZero,
                                    0, currentSeconds, sizes, orderData.getPayType(), 0, 1, sqlSellerId,
                                    sqlEmplyeeId, orderData.getCustomId(), allOrderGoodName, orderData.getSecretid());
                            if (orderData.getCustomId() > 0) {

                                // The member lookup is a blocking HTTP call on this pool thread.
                                // Any failure is caught here, so the order is still saved, just
                                // without customer details.
                                try {
                                    // 有会员时拉取会员信息
                                    String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
                                    String completUrl = ScaleOkHttpUtils.getDaltaliaGuestById(mContext, loginToken,
                                            orderData.getCustomId());
                                    Response response = OkHttpUtils.get().url(completUrl).build().execute();
                                    if (response != null && response.isSuccessful()) {
                                        String responseStr = response.body().string();
                                        if (!ScaleUtil.isStringEmpty(responseStr)) {
                                            JSONObject object = new JSONObject(responseStr);
                                            // Customer fields are copied only from a response
                                            // whose codeId is 1. Each field is set only if
                                            // dataObject has it.
                                            if (object.getInt("codeId") == 1) {
                                                JSONObject dataObject = object.getJSONObject("dataObject");
                                                if (dataObject.has("phoneNumber")) {
                                                    order.setCustomPhone(dataObject.getString("phoneNumber"));
                                                }
                                                if (dataObject.has("name")) {
                                                    order.setCustomName(dataObject.getString("name"));
                                                }

                                                if (dataObject.has("address")) {
                                                    order.setCustomAddress(dataObject.getString("address"));
                                                }

                                                if (dataObject.has("comment")) {
                                                    order.setCustomComment(dataObject.getString("comment"));
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Status 3 sets money type 1. Any other status keeps the constructor's
                            // value.
                            if (orderData.getOrderStatus() == 3) {
                                order.setMoneyType(1);
                            }

                            for (int i = 0; i < sizes; i++) {
                                OrderGoodData data = goods.get(i);
                                if (data == null) {
                                    continue;
                                }
                                long unitPrice = (long) DoubleOperation.mul(data.getPrice(), 100);

                                // 按成交价分摊到该商品的金额，保留两位小数
                                double mathematical = DoubleOperation.div(
                                        DoubleOperation.mul(orderData.getClosePrices(), data.getMoney()),
                                        orderData.getTotalPrices(), 2);
                                long mathematicalAccount = (long) DoubleOperation.mul(mathematical, 100);
                                long payPrice = 0;

                                // Units 1 and 4 divide by weight and unit 5 by count, giving a
                                // price in whole cents. Other units leave payPrice 0 and the
                                // detail null, which throws below.
                                if (data.getUnit() == 1) {
                                    double mathematicalPrice = ScaleUtil.formatDouble(DoubleOperation
                                            .mul(DoubleOperation.div(mathematical, data.getWeight(), 2), 100), 0);
                                    payPrice = (long) mathematicalPrice;
                                } else if (data.getUnit() == 5) {
                                    double mathematicalPrice = ScaleUtil.formatDouble(DoubleOperation
                                            .mul(DoubleOperation.div(mathematical, data.getNumber(), 2), 100), 0);
                                    payPrice = (long) mathematicalPrice;
                                } else if (data.getUnit() == 4) {
                                    double mathematicalPrice = ScaleUtil.formatDouble(DoubleOperation
                                            .mul(DoubleOperation.div(mathematical, data.getWeight(), 2), 100), 0);
                                    payPrice = (long) mathematicalPrice;
                                }

                                OrmliteOrderDetail orderDetailItem = null;
                                if (data.getUnit() == 1) {
                                    orderDetailItem = new OrmliteOrderDetail(data.getName(), data.getImgUrl(),
                                            data.getGoodId(), (long) DoubleOperation.mul(data.getWeight(), 1000), 0,
                                            data.getUnit(), unitPrice, payPrice, mathematicalAccount, currentSeconds);
                                } else if (data.getUnit() == 5) {
                                    orderDetailItem = new OrmliteOrderDetail(data.getName(), data.getImgUrl(),
                                            data.getGoodId(), 0, data.getNumber(), data.getUnit(), unitPrice,
                                            payPrice, mathematicalAccount, currentSeconds);
                                } else if (data.getUnit() == 4) {
                                    orderDetailItem = new OrmliteOrderDetail(data.getName(), data.getImgUrl(),
                                            data.getGoodId(), (long) DoubleOperation.mul(data.getWeight(), 1000), 0,
                                            data.getUnit(), unitPrice, payPrice, mathematicalAccount, currentSeconds);
                                }

                                // The old price is recorded only when it is positive and differs
                                // bit for bit from the sale price.
                                if (Double.valueOf(data.getOldPrice()).compareTo(Double.valueOf(0)) > 0 && (Double
                                        .doubleToLongBits(data.getOldPrice()) != Double.doubleToLongBits(data.getPrice()))) {
                                    orderDetailItem.setOrderOldPrices((int) DoubleOperation.mul(data.getOldPrice(), 100));
                                }

                                // Each detail is linked to the order object rather than to a key
                                // string.
                                orderDetailItem.setOrder(order);
                                orderDetailList.add(orderDetailItem);
                            }

                            order.setSecretid(orderData.getSecretid());
                            // The order row is inserted before its details.
                            orderDao.orderAdd(order);
                            orderDetailDao.orderDetailBatchAdd(orderDetailList);
                            LogUtils.d("NetHealthUtils", "保持订单，记账到数据库");
                            result.putInt("codeId", 1);
                            result.putString("message", mContext.getString(R.string.upload_order_success));

                            promise.resolve(result);
                            return;
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on null input, empty goods or any exception in the save.
                result.putInt("codeId", -1);
                result.putString("message", mContext.getString(R.string.upload_order_failed));
                promise.resolve(result);
                LogUtils.e("NetHealthUtils", "保存订单，操作数据库失败！");

            }
        });
    }

}
