package com.torberel.scale.net;

import android.content.Context;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.torberel.scale.R;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.torberel.scale.utils.DoubleOperation;
import com.torberel.scale.utils.ExcelOptUtils;
import com.torberel.scale.utils.PrintUtil;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.ScaleUtil;
import com.torberel.scale.utils.SdcardUtils;
import com.torberel.scale.utils.bean.ExportData;
import com.torberel.scale.utils.bean.OrderData;
import com.torberel.scale.utils.bean.OrderGoodData;
import com.torberel.scale.utils.ormlite.beans.OrmliteCustom;
import com.torberel.scale.utils.ormlite.beans.OrmliteGood;
import com.torberel.scale.utils.ormlite.beans.OrmliteLocalOrder;
import com.torberel.scale.utils.ormlite.beans.OrmliteLocalOrderDetail;
import com.torberel.scale.utils.ormlite.beans.OrmliteOrder;
import com.torberel.scale.utils.ormlite.beans.OrmliteOrderDetail;
import com.torberel.scale.utils.ormlite.dao.OrmliteCustomDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteGoodDao;
import com.torberel.scale.utils.rn.ThreadPoolUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import okhttp3.Response;
import org.json.JSONObject;

/**
 * 网络请求类
 */
public class NetUtils {
    /**
     * Used to read preferences and localized messages from the worker threads.
     */
    private final Context mContext;
    private INetUtilListener netUtilListener;

    // 打印订单(本地订单)
    public void asyncSendPrintDataWithLocalOrder(final OrderData orderData, final Promise promise) {
        // All work runs on the shared pool, and the promise is resolved from that thread.
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap sendMap = Arguments.createMap();
                try {
                    StringBuilder orderName = new StringBuilder();
                    List<OrderGoodData> picGoods = orderData == null ? null : orderData.getGoods();
                    // A null order or an order with no goods resolves with codeId 1 without
                    // printing anything.
                    if (picGoods == null || picGoods.size() <= 0) {
                        sendMap.putInt("codeId", 1);
                        sendMap.putString("message", mContext.getString(R.string.send_print_command_success));
                        promise.resolve(sendMap);
                        return;
                    }

                    int goodsCount = picGoods.size();
                    // Without an explicit order name, the trimmed good names joined by single
                    // spaces are used. For example, "Apple " and "Pear" give "Apple Pear".
                    if (orderData.getOrderName() == null) {
                        // 获取商品名字
                        for (int i = 0; i < goodsCount; i++) {
                            orderName.append(picGoods.get(i).getName().trim());
                            if (i != goodsCount - 1) {
                                orderName.append(" ");
                            }
                        }
                    } else {
                        orderName.append(orderData.getOrderName().trim());
                    }

                    long updateTime = orderData.getTimestamp();
                    String orderKey = orderData.getOrderKey();
                    // When no key is supplied, one is derived from the order timestamp.
                    if (orderKey == null) {
                        orderKey = ScaleUtil.createOrderKey(updateTime);
                    }

                    List<OrmliteLocalOrderDetail> orderDetailList = new ArrayList<>();
                    // All amounts are stored as whole cents, truncated by the long cast. For
                    // example, a total of 100.00 and a close price of 90.00 give 10000, 9000 and
                    // an erased amount of 1000.
                    OrmliteLocalOrder localOrder = new OrmliteLocalOrder(orderKey,
                            (long) DoubleOperation.mul(orderData.getTotalPrices(), 100),
                            (long) DoubleOperation.mul(orderData.getClosePrices(), 100),
                            // 在总计/整单抹去/应收情况下， 抹去
                            (long) DoubleOperation.mul(DoubleOperation.sub(orderData.getTotalPrices(), orderData.getClosePrices()), 100),
                            0, updateTime,
                            goodsCount, orderData.getPayType(), ScaleUtil.formatOrderName(orderName.toString()));

                    // Order of the checks matters. A customer order with status 3 is type 2 even
                    // when the close price is negative. Type 1 applies only otherwise, and every
                    // other order keeps the constructor's type.
                    if (orderData.getCustomId() > 0 && orderData.getOrderStatus() == 3) {
                        localOrder.setOrderType(2);
                    } else if (orderData.getClosePrices() < 0) {
                        localOrder.setOrderType(1);
                    }

                    if (orderData.getCustomId() > 0) {
                        localOrder.setCustomID(orderData.getCustomId());
                    }

                    if (orderData.getCustomId() > 0) {
                        // 如果存在顾客，则直接从数据库中取出数据
                        try {
                            OrmliteCustomDao customDao = new OrmliteCustomDao();
                            OrmliteCustom localCustom = customDao.getCustom(localOrder.getCustomID());
                            localOrder.setCustomPhone(localCustom.getPhoneNumber());
                            localOrder.setCustomName(localCustom.getName());
                            localOrder.setCustomAddress(localCustom.getAddress());
                            localOrder.setCustomComment(localCustom.getComment());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    for (int i = 0; i < goodsCount; i++) {
                        OrderGoodData goodData = picGoods.get(i);
                        if (goodData == null) {
                            continue;
                        }

                        // 价钱
                        long intactPrice = (long) DoubleOperation.mul(goodData.getPrice(), 100);
                        // 抹去总价
                        double moneyTemp = DoubleOperation.div(DoubleOperation.mul(orderData.getClosePrices(),
                                goodData.getMoney()), orderData.getTotalPrices(), 2);
                        long money = (long) DoubleOperation.mul(moneyTemp, 100);
                        // 抹去的金额
                        long erased;
                        if (goodData.getUnit() == 1) {
                            erased = (long) ScaleUtil.formatDouble(DoubleOperation.mul(DoubleOperation.div(moneyTemp,
                                    goodData.getWeight(), 2), 100), 0);
                        } else if (goodData.getUnit() == 5) {
                            erased = (long) ScaleUtil.formatDouble(DoubleOperation.mul(DoubleOperation.div(moneyTemp,
                                    goodData.getNumber(), 2), 100), 0);
                        } else if (goodData.getUnit() == 4) {
                            erased = (long) ScaleUtil.formatDouble(DoubleOperation.mul(DoubleOperation.div(moneyTemp,
                                    goodData.getWeight(), 2), 100), 0);
                        } else {
                            erased = 0;
                        }

                        OrmliteLocalOrderDetail orderDetail = null;
                        if (goodData.getUnit() == 1) {
                            orderDetail = new OrmliteLocalOrderDetail(
                                    goodData.getName(), goodData.getImgUrl(), goodData.getGoodId(),
                                    (long) DoubleOperation.mul(goodData.getWeight(), 1000), 0,
                                    goodData.getUnit(), intactPrice, erased, money, updateTime);
                        } else {
                            if (goodData.getUnit() == 5) {
                                orderDetail = new OrmliteLocalOrderDetail(
                                        goodData.getName(), goodData.getImgUrl(), goodData.getGoodId(),
                                        0, goodData.getNumber(), goodData.getUnit(), intactPrice, erased, money, updateTime);
                            } else {
                                //这里加入一个4 的处理
                                if (goodData.getUnit() == 4) {
                                    orderDetail = new OrmliteLocalOrderDetail(
                                            goodData.getName(), goodData.getImgUrl(), goodData.getGoodId(),
                                            (long) goodData.getWeight(), 0, goodData.getUnit(), intactPrice, erased, money, updateTime);
                                }
                            }
                        }
                        // 旧价格大于0且与现价不同时记录旧价格
                        if (Double.valueOf(goodData.getOldPrice()).compareTo(Double.valueOf(0)) > 0
                                && Double.doubleToLongBits(goodData.getOldPrice()) != Double.doubleToLongBits(goodData.getPrice())) {
                            orderDetail.setOldPrices((int) DoubleOperation.mul(goodData.getOldPrice(), 100));
                        }
                        orderDetailList.add(orderDetail);
                    }

                    // 判断是否打印两联
                    if ((boolean) SPHelper.get(mContext, "isPrintTwoTitick", false)) {
                        PrintUtil.getInstance().newPrintLocalOrderData(0, localOrder, orderDetailList);
                        Thread.sleep(1000);
                        PrintUtil.getInstance().newPrintLocalOrderData(1, localOrder, orderDetailList);
                    } else {
                        PrintUtil.getInstance().newPrintLocalOrderData(0, localOrder, orderDetailList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached after success and after any exception caught above. The caller always
                // gets codeId 1 once the task runs.
                sendMap.putInt("codeId", 1);
                sendMap.putString("message", mContext.getString(R.string.send_print_command_success));
                promise.resolve(sendMap);
            }
        });
    }

    // 打印订单(普通订单)
    public void asyncSendPrintDataWithOrder(final OrderData orderData, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap sendMap = Arguments.createMap();
                try {
                    StringBuilder orderName = new StringBuilder();
                    // A null order resolves as success with nothing printed, and so does an empty
                    // goods list below.
                    if (orderData == null) {
                        sendMap.putInt("codeId", 1);
                        sendMap.putString("message", mContext.getString(R.string.send_print_command_success));
                        promise.resolve(sendMap);
                        return;
                    }

                    List<OrderGoodData> picGoods = orderData.getGoods();
                    if (picGoods == null || picGoods.size() <= 0) {
                        sendMap.putInt("codeId", 1);
                        sendMap.putString("message", mContext.getString(R.string.send_print_command_success));
                        promise.resolve(sendMap);
                        return;
                    }

                    int goodsCount = picGoods.size();
                    // 获取商品名字
                    if (orderData.getOrderName() == null) {
                        for (int i = 0; i < goodsCount; i++) {
                            orderName.append(picGoods.get(i).getName());
                            if (i != goodsCount - 1) {
                                orderName.append(" ");
                            }
                        }
                    } else {
                        orderName.append(orderData.getOrderName());
                    }

                    int sellerID = orderData.getSellerId();
                    int employeeID = orderData.getEmployeeId();
                    long updateTime = orderData.getTimestamp();
                    String orderKey = orderData.getOrderKey();
                    if (orderKey == null) {
                        orderKey = ScaleUtil.createOrderKey(updateTime);
                    }

                    List<OrmliteOrderDetail> orderDetailList = new ArrayList<>();
                    OrmliteOrder localOrder = new OrmliteOrder(orderKey,
                            (long) DoubleOperation.mul(orderData.getTotalPrices(), 100),
                            (long) DoubleOperation.mul(orderData.getClosePrices(), 100),
                            // 在总计/整单抹去/应收情况下， 抹去
                            (long) DoubleOperation.mul(DoubleOperation.sub(orderData.getTotalPrices(), orderData.getClosePrices()), 100),
                            0, updateTime,
                            goodsCount, orderData.getPayType(), 0, 1,
                            sellerID, employeeID, orderData.getCustomId(),
                            ScaleUtil.formatOrderName(orderName.toString()), "app");

                    // 如果存在顾客，请求后台获取顾客
                    if (orderData.getCustomId() > 0) {
                        // A synchronous request is made on this pool thread. On a failed response,
                        // a codeId other than 1, or any exception, the customer fields stay unset
                        // and printing still proceeds.
                        try {
                            String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
                            String api = ScaleOkHttpUtils.getDaltaliaGuestById(mContext, loginToken, orderData.getCustomId());
                            Response response = OkHttpUtils.get().url(api).build().execute();
                            if (response != null && response.isSuccessful()) {
                                String responseStr = response.body().string();
                                if (!ScaleUtil.isStringEmpty(responseStr)) {
                                    JSONObject responseObj = new JSONObject(responseStr);
                                    if (responseObj.getInt("codeId") == 1) {
                                        JSONObject customObj = responseObj.getJSONObject("dataObject");

                                        // Each field is copied only when present, so a partial
                                        // customer object fills only what it has.
                                        if (customObj.has("phoneNumber")) {
                                            localOrder.setCustomPhone(customObj.getString("phoneNumber"));
                                        }
                                        if (customObj.has("name")) {
                                            localOrder.setCustomName(customObj.getString("name"));
                                        }
                                        if (customObj.has("address")) {
                                            localOrder.setCustomAddress(customObj.getString("address"));
                                        }
                                        if (customObj.has("comment")) {
                                            localOrder.setCustomComment(customObj.getString("comment"));
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // 订单状态为3时设置金额类型
                    if (orderData.getOrderStatus() == 3) {
                        localOrder.setMoneyType(1);
                    }

                    for (int i = 0; i < goodsCount; i++) {
                        OrderGoodData goodData = picGoods.get(i);
                        if (goodData == null) {
                            continue;
                        }

                        // 价钱
                        long intactPrice = (long) DoubleOperation.mul(goodData.getPrice(), 100);
                        // 抹去总价
                        double moneyTemp = DoubleOperation.div(DoubleOperation.mul(orderData.getClosePrices(),
                                goodData.getMoney()), orderData.getTotalPrices(), 2);
                        long money = (long) DoubleOperation.mul(moneyTemp, 100);
                        // 抹去的金额
                        long erased;
                        if (goodData.getUnit() == 1) {
                            erased = (long) ScaleUtil.formatDouble(DoubleOperation.mul(DoubleOperation.div(moneyTemp,
                                    goodData.getWeight(), 2), 100), 0);
                        } else if (goodData.getUnit() == 5) {
                            erased = (long) ScaleUtil.formatDouble(DoubleOperation.mul(DoubleOperation.div(moneyTemp,
                                    goodData.getNumber(), 2), 100), 0);
                        } else if (goodData.getUnit() == 4) {
                            erased = (long) ScaleUtil.formatDouble(DoubleOperation.mul(DoubleOperation.div(moneyTemp,
                                    goodData.getWeight(), 2), 100), 0);
                        } else {
                            erased = 0;
                        }

                        OrmliteOrderDetail orderDetail = null;
                        if (goodData.getUnit() == 1) {
                            orderDetail = new OrmliteOrderDetail(
                                    goodData.getName(), goodData.getImgUrl(), goodData.getGoodId(),
                                    (long) DoubleOperation.mul(goodData.getWeight(), 1000), 0,
                                    goodData.getUnit(), intactPrice, erased, money, updateTime);
                        } else {
                            if (goodData.getUnit() == 5) {
                                orderDetail = new OrmliteOrderDetail(
                                        goodData.getName(), goodData.getImgUrl(), goodData.getGoodId(),
                                        0, goodData.getNumber(), goodData.getUnit(), intactPrice, erased, money, updateTime);
                            } else {
                                //这里加入一个4 的处理
                                if (goodData.getUnit() == 4) {
                                    orderDetail = new OrmliteOrderDetail(
                                            goodData.getName(), goodData.getImgUrl(), goodData.getGoodId(),
                                            (long) goodData.getWeight(), 0, goodData.getUnit(), intactPrice, erased, money, updateTime);
                                }

                            }
                        }
                        // 旧价格大于0且与现价不同时记录旧价格
                        if (Double.valueOf(goodData.getOldPrice()).compareTo(Double.valueOf(0)) > 0
                                && Double.doubleToLongBits(goodData.getOldPrice()) != Double.doubleToLongBits(goodData.getPrice())) {
                            orderDetail.setOrderOldPrices((int) DoubleOperation.mul(goodData.getOldPrice(), 100));
                        }
                        // Each detail is linked to its parent order before being passed to the
                        // printer.
                        orderDetail.setOrder(localOrder);
                        orderDetailList.add(orderDetail);
                    }

                    // The secret id is set only after all details are built, right before
                    // printing.
                    localOrder.setSecretid(orderData.getSecretid());
                    if ((boolean) SPHelper.get(mContext, "isPrintTwoTitick", false)) {
                        PrintUtil.getInstance().newPrintOrderData(0, localOrder, orderDetailList);
                        Thread.sleep(1000);
                        PrintUtil.getInstance().newPrintOrderData(1, localOrder, orderDetailList);
                    } else {
                        PrintUtil.getInstance().newPrintOrderData(0, localOrder, orderDetailList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Resolved with codeId 1 whether printing succeeded or threw, since the exception
                // is caught above.
                sendMap.putInt("codeId", 1);
                sendMap.putString("message", mContext.getString(R.string.send_print_command_success));
                promise.resolve(sendMap);
            }
        });
    }

    // 获取两个快捷商品
    public void asyncGetDefaultGoods(final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                OrmliteGood firstGood = null;
                OrmliteGood secondGood = null;
                try {
                    // Each name stored under defGood1 or defGood2 is matched exactly against the
                    // good names, and the first match wins.
                    List<OrmliteGood> goodLists = new OrmliteGoodDao().queryAllGoods();
                    if (goodLists == null || goodLists.size() <= 0) {
                        firstGood = null;
                        secondGood = null;
                    } else {
                        String firstGoodName = (String) SPHelper.get(mContext, "defGood1", null);
                        String secondGoodName = (String) SPHelper.get(mContext, "defGood2", null);
                        if (!ScaleUtil.isStringEmpty(firstGoodName)) {
                            for (OrmliteGood good : goodLists) {
                                if (good.getGoodName().equals(firstGoodName)) {
                                    firstGood = good;
                                    break;
                                }
                            }
                        }
                        if (!ScaleUtil.isStringEmpty(secondGoodName)) {
                            for (OrmliteGood good : goodLists) {
                                if (good.getGoodName().equals(secondGoodName)) {
                                    secondGood = good;
                                    break;
                                }
                            }
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }

                WritableMap sendMap = Arguments.createMap();
                // codeId -1 is returned only when neither default good is found. If just one is
                // found, only that key is present in data.
                if (firstGood == null && secondGood == null) {
                    sendMap.putInt("codeId", -1);
                    sendMap.putString("message", mContext.getString(R.string.no_data));
                    promise.resolve(sendMap);
                } else {
                    sendMap.putInt("codeId", 1);
                    sendMap.putString("message", mContext.getString(R.string.get_success));
                    WritableMap dataMap = Arguments.createMap();
                    if (firstGood != null) {
                        dataMap.putMap("firstGoods", firstGood.getMap(mContext));
                    }
                    if (secondGood != null) {
                        dataMap.putMap("secondGoods", secondGood.getMap(mContext));
                    }
                    sendMap.putMap("data", dataMap);
                    promise.resolve(sendMap);
                }
            }
        });
    }

    // 导出订单
    public void asyncExportOrder(final String name, final List<OrderData> chanageList, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                // The ".xls" suffix is always appended, so the name should be passed without an
                // extension.
                String fileName = name + ".xls";

                int saleCount = 0;
                // The sale total is summed in int cents, truncating each order's close price. For
                // example, 12.34 and 5.67 give 1234 + 567 = 1801.
                for (OrderData orderData : chanageList) {
                    saleCount += (int) DoubleOperation.mul(orderData.getClosePrices(), 100);
                }

                try {
                    ExcelOptUtils.exportOrderData1(mContext, saleCount, chanageList, SdcardUtils.SOC_EXCEL_DIR, fileName);

                    WritableMap sendMap = Arguments.createMap();
                    String fileNames = SdcardUtils.SOC_EXCEL_DIR + "/" + fileName;
                    // Success is judged by whether the file exists afterwards, not by the export
                    // call returning. A file left from an earlier export with the same name also
                    // counts as success.
                    File file = new File(fileNames);
                    if (file.exists()) {
                        sendMap.putInt("codeId", 1);
                        sendMap.putString("message", mContext.getString(R.string.export_success));
                        sendMap.putString("data", fileNames);
                        promise.resolve(sendMap);
                    } else {
                        sendMap.putInt("codeId", -1);
                        sendMap.putString("message", mContext.getString(R.string.export_failed));
                        promise.resolve(sendMap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    WritableMap sendMap = Arguments.createMap();
                    sendMap.putInt("codeId", -1);
                    sendMap.putString("message", mContext.getString(R.string.export_failed));
                    promise.resolve(sendMap);
                }
            }
        });
    }

    // 导出报表
    private void toPrintShowAllCount(ExportData exportData) {
        netUtilListener.onShowLoadingMessage("createSalesExcel", mContext.getString(R.string.exporting)
                + " 1/" + (exportData.getOfflineCount() + exportData.getOnlineCount()));
    }

    /**
     * Progress advances in steps of 20 per flag and is capped at the total. For example, flag 3
     * with a total of 50 gives 60, which is capped to "50/50".
     */
    private void toPrintUpdateCount(ExportData exportData, int flag) {
        long lcurrentPostion = flag * 20;
        long currentPostion = lcurrentPostion > exportData.getOfflineCount() + exportData.getOnlineCount() ?
                (exportData.getOfflineCount() + exportData.getOnlineCount()) : lcurrentPostion;
        netUtilListener.onShowLoadingMessage("createSalesExcel", mContext.getString(R.string.exporting)
                + " " + currentPostion + "/" + (exportData.getOfflineCount() + exportData.getOnlineCount()));
    }
}
