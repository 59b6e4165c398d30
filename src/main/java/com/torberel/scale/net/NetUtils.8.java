package com.torberel.scale.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.torberel.scale.R;
import com.torberel.scale.device.DevicesServiceUtil;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.torberel.scale.utils.DoubleOperation;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.ScaleUtil;
import com.torberel.scale.utils.constants.ScaleConstants;
import com.torberel.scale.utils.ormlite.beans.OrmliteDevices;
import com.torberel.scale.utils.ormlite.beans.OrmliteGood;
import com.torberel.scale.utils.ormlite.beans.OrmliteLocalOrder;
import com.torberel.scale.utils.ormlite.beans.OrmliteLocalOrderDetail;
import com.torberel.scale.utils.ormlite.dao.OrmliteDevicesDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteGoodDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteLocalOrderDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteLocalOrderDetailDao;
import com.torberel.scale.utils.ormlite.dao.OrmlitePrintInfoDao;
import com.torberel.scale.utils.rn.ReactNativeUtil;
import com.torberel.scale.utils.rn.ThreadPoolUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import okhttp3.Response;
import org.json.JSONObject;

public class NetUtils {

    private final Context mContext;

    private INetUtilListener netUtilListener;

    /**
     * Binds a scale on the pool thread. Results go back through the promise as a map with codeId 1
     * or -1 and a localized message, or to the listener on a network failure.
     */
    public void asyncAddScale(final String scaleMac, final String name, final String def_name, final String info, final String secretId, final int protocolFlag, final String type, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                // In every branch shown, the promise is resolved with a codeId map or handed to
                // the listener. It is never rejected here.
                WritableMap resultMap = Arguments.createMap();
                if (ScaleConstants.isLocalMode) {
                    //本地模式
                    try {
                        OrmliteDevicesDao ormliteDevicesDao = new OrmliteDevicesDao();
                        OrmliteDevices devices = ormliteDevicesDao.queryDevicesById(scaleMac);
                        // A MAC that is already cached is refused without overwriting the stored
                        // device.
                        if (devices != null) {
                            resultMap.putInt("codeId", -1);
                            resultMap.putString("message", mContext.getString(R.string.device_already_bound));
                            promise.resolve(resultMap);
                            return;
                        }
                        saveScaleData(scaleMac, name, def_name, info, secretId, 0, protocolFlag, type);
                        resultMap.putInt("codeId", 1);
                        resultMap.putString("message", mContext.getString(R.string.add_scale_success));
                        promise.resolve(resultMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        resultMap.putInt("codeId", -1);
                        resultMap.putString("message", mContext.getString(R.string.add_scale_failed));
                        promise.resolve(resultMap);
                    }
                } else {
                    //联网模式
                    int httpCode = -1;
                    String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
                    String urlString = ScaleOkHttpConstants.SERVER_IP + "scaleService/bindAScale";
                    // The network path uppercases the MAC before sending and caching. Local mode
                    // stores scaleMac exactly as given.
                    String macAddress = scaleMac.toUpperCase();
                    String jsonString = ScaleOkHttpUtils.registerScale(mContext, loginToken, macAddress, name, def_name, info, "0", secretId, type, protocolFlag);
                    try {
                        Response response = OkHttpUtils
                                .post()
                                .url(urlString)
                                .addParams("json", jsonString)
                                .build()
                                .execute();
                        if (response != null) {
                            httpCode = response.code();
                        } else {
                            httpCode = -1;
                        }
                        if (response != null && response.isSuccessful()) {
                            String result = response.body().string();
                            if (!ScaleUtil.isStringEmpty(result)) {
                                JSONObject bodyJsonObject = new JSONObject(result);
                                int codeId = bodyJsonObject.getInt("codeId");
                                // Any codeId other than 1 is reported as "already bound", whatever
                                // the server's reason was.
                                if (codeId == 1) {
                                    JSONObject dataJsonObject = bodyJsonObject.getJSONObject("dataObject");
                                    int deviceId = dataJsonObject.getInt("id");
                                    // The device is cached locally only after the server accepts
                                    // it, using the id the server assigned. Local mode stores 0
                                    // instead.
                                    saveScaleData(macAddress, name, def_name, info, secretId, deviceId, protocolFlag, type);
                                    resultMap.putInt("codeId", 1);
                                    resultMap.putString("message", mContext.getString(R.string.add_scale_success));
                                    promise.resolve(resultMap);
                                } else {
                                    resultMap.putInt("codeId", -1);
                                    resultMap.putString("message", mContext.getString(R.string.device_already_bound));
                                    promise.resolve(resultMap);
                                }
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Every network path that does not return above ends here. httpCode stays -1
                    // when no response arrived or the request itself threw. It holds the HTTP
                    // status when that status was not successful, when the body was empty, or when
                    // parsing the body failed.
                    netUtilListener.onNetRequestError(httpCode, promise);

                }
            }
        });
    }

    public void asyncAdd4GScale(final String scaleMac, final String name, final String def_name, final String info, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap resultMap = Arguments.createMap();
                int httpCode = -1;
                String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
                String urlString = ScaleOkHttpConstants.SERVER_IP + "scaleService/bindAScale";
                String macAddress = scaleMac.toUpperCase();
                // A 4G scale always registers with its MAC as the secret id, type "netScale" and
                // protocol flag 1. It has no local-mode branch.
                String jsonString = ScaleOkHttpUtils.registerScale(mContext, loginToken, macAddress, name, def_name, info, "0", macAddress, "netScale", 1);
                try {
                    Response response = OkHttpUtils
                            .post()
                            .url(urlString)
                            .addParams("json", jsonString)
                            .build()
                            .execute();
                    if (response != null) {
                        httpCode = response.code();
                    } else {
                        httpCode = -1;
                    }
                    if (response != null && response.isSuccessful()) {
                        String result = response.body().string();
                        if (!ScaleUtil.isStringEmpty(result)) {
                            JSONObject bodyJsonObject = new JSONObject(result);
                            int codeId = bodyJsonObject.getInt("codeId");
                            if (codeId == 1) {
                                JSONObject dataJsonObject = bodyJsonObject.getJSONObject("dataObject");
                                int deviceId = dataJsonObject.getInt("id");
                                saveScaleData(macAddress, name, def_name, info, macAddress, deviceId, 1, "netScale");
                                resultMap.putInt("codeId", 1);
                                resultMap.putString("message", mContext.getString(R.string.add_scale_success));
                                promise.resolve(resultMap);
                            } else {
                                resultMap.putInt("codeId", -1);
                                resultMap.putString("message", mContext.getString(R.string.device_already_bound));
                                promise.resolve(resultMap);
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                netUtilListener.onNetRequestError(httpCode, promise);

            }
        });
    }


    /**
     * Removes the cached device if present, then both print-info sets for that id either way.
     * SQLExceptions are swallowed, so callers cannot tell whether anything was deleted.
     */
    public void unRegisterScale(String devId) {
        try {
            OrmliteDevicesDao ormliteDevicesDao = new OrmliteDevicesDao();
            OrmliteDevices devices = ormliteDevicesDao.queryDevicesById(devId);
            if (devices != null) {
                ormliteDevicesDao.devicesDelete(devices);
            }
            OrmlitePrintInfoDao ormlitePrintInfoDao = new OrmlitePrintInfoDao();
            ormlitePrintInfoDao.printInfoDelete(ormlitePrintInfoDao.getPrintTagInfoForId(devId));
            ormlitePrintInfoDao.printInfoDelete(ormlitePrintInfoDao.getPrintInfoForId(devId));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void asyncDeleteBtScale(final String scaleMac, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap resultMap = Arguments.createMap();
                if (ScaleConstants.isLocalMode) {
                    //本地模式
                    unRegisterScale(scaleMac);
                    resultMap.putInt("codeId", 1);
                    resultMap.putString("message", mContext.getString(R.string.delete_scale_success));
                    promise.resolve(resultMap);
                    // The disconnect starts only after the promise is resolved, so the caller gets
                    // its answer first.
                    DevicesServiceUtil.getInstance().asyncDisConnectDevice();
                } else {
                    //联网模式
                    int httpCode = -1;
                    String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
                    String urlString = ScaleOkHttpUtils.unRegisterScale(mContext, loginToken, scaleMac, "btScale");
                    try {
                        Response response = OkHttpUtils.get().url(urlString).build().execute();
                        if (response != null) {
                            httpCode = response.code();
                        } else {
                            httpCode = -1;
                        }
                        if (response != null && response.isSuccessful()) {
                            String result = response.body().string();
                            if (!ScaleUtil.isStringEmpty(result)) {
                                JSONObject bodyJsonObject = new JSONObject(result);
                                int codeId = bodyJsonObject.getInt("codeId");
                                if (codeId == 1) {
                                    // The local cache is cleared only after the server confirms
                                    // the unbind.
                                    unRegisterScale(scaleMac);
                                    resultMap.putInt("codeId", 1);
                                    resultMap.putString("message", mContext.getString(R.string.delete_scale_success));
                                    promise.resolve(resultMap);
                                    DevicesServiceUtil.getInstance().asyncDisConnectDevice();
                                } else {
                                    resultMap.putInt("codeId", -1);
                                    resultMap.putString("message", mContext.getString(R.string.delete_scale_failed));
                                    // The server's own message is passed through under "data" so
                                    // the caller can show it.
                                    resultMap.putString("data", bodyJsonObject.getString("message"));
                                    promise.resolve(resultMap);
                                }
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(httpCode, promise);

                }
            }
        });
    }

    public void asyncUpdateDeviceWithScale(final String scaleMac, final String name, final String syncTime, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap resultMap = Arguments.createMap();
                if (ScaleConstants.isLocalMode) {
                    //本地模式
                    try {
                        OrmliteDevicesDao ormliteDevicesDao = new OrmliteDevicesDao();
                        OrmliteDevices devices = ormliteDevicesDao.queryDevicesById(scaleMac);
                        if (devices == null) {
                            resultMap.putInt("codeId", -1);
                            resultMap.putString("message", mContext.getString(R.string.update_scale_cache_not_found));
                            promise.resolve(resultMap);
                            return;
                        }
                        // A null name leaves the name unchanged. An empty string is still written
                        // as the new name and sent to the device.
                        if (name != null) {
                            ormliteDevicesDao.updateDevicesName(devices.getMacAddress(), name);
                            DevicesServiceUtil.getInstance().asyncSendDevName(scaleMac);
                        }
                        // An empty syncTime is skipped. Anything else must parse as an int.
                        if (!ScaleUtil.isStringEmpty(syncTime)) {
                            LogUtils.d("NetHealthUtils", "---------> 更新设备同步商品时间：" + syncTime);
                            ormliteDevicesDao.updateDevicesLastSyncTime(devices.getMacAddress(), Integer.parseInt(syncTime));
                        }
                        resultMap.putInt("codeId", 1);
                        resultMap.putString("message", mContext.getString(R.string.update_scale_success));
                        promise.resolve(resultMap);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        resultMap.putInt("codeId", -1);
                        resultMap.putString("message", mContext.getString(R.string.update_scale_failed));
                        promise.resolve(resultMap);
                    }
                } else {
                    //联网模式
                    int httpCode = -1;
                    String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
                    try {
                        OrmliteDevicesDao ormliteDevicesDao = new OrmliteDevicesDao();
                        OrmliteDevices devices = ormliteDevicesDao.queryDevicesById(scaleMac);
                        // The network update needs a cached row, because the stored def name, info
                        // and protocol flag are sent along with the new values.
                        if (devices != null) {
                            // loginID falls back to 0 when none is stored.
                            int loginID = (Integer) SPHelper.get(mContext, "loginID", 0);
                            String urlString = ScaleOkHttpConstants.SERVER_IP + "scaleService/updateScale";
                            String jsonString = ScaleOkHttpUtils.updateScaleInfo(mContext, loginToken, scaleMac, devices.getDefname(), name, loginID, devices.getInfo(), syncTime, devices.getProtocolFlag());
                            Response response = OkHttpUtils
                                    .post()
                                    .url(urlString)
                                    .addParams("json", jsonString)
                                    .build()
                                    .execute();
                            if (response != null) {
                                httpCode = response.code();
                            } else {
                                httpCode = -1;
                            }
                            if (response != null && response.isSuccessful()) {
                                String result = response.body().string();
                                if (!ScaleUtil.isStringEmpty(result)) {
                                    JSONObject bodyJsonObject = new JSONObject(result);
                                    int codeId = bodyJsonObject.getInt("codeId");
                                    if (codeId == 1) {
                                        // Local changes are applied only after the server accepts
                                        // the update, so cache and server stay in step.
                                        if (name != null) {
                                            ormliteDevicesDao.updateDevicesName(devices.getMacAddress(), name);
                                            DevicesServiceUtil.getInstance().asyncSendDevName(scaleMac);
                                        }
                                        if (!ScaleUtil.isStringEmpty(syncTime)) {
                                            LogUtils.d("NetHealthUtils", "---------> 更新设备同步商品时间：" + syncTime);
                                            ormliteDevicesDao.updateDevicesLastSyncTime(devices.getMacAddress(), Integer.parseInt(syncTime));
                                        }
                                        resultMap.putInt("codeId", 1);
                                        resultMap.putString("message", mContext.getString(R.string.update_scale_success));
                                        promise.resolve(resultMap);
                                    } else {
                                        resultMap.putInt("codeId", -1);
                                        resultMap.putString("message", mContext.getString(R.string.update_scale_failed));
                                        // On rejection the server's message is passed through
                                        // under "data".
                                        resultMap.putString("data", bodyJsonObject.getString("message"));
                                        promise.resolve(resultMap);
                                    }
                                    return;
                                }
                            }
                        } else {
                            resultMap.putInt("codeId", -1);
                            resultMap.putString("message", mContext.getString(R.string.update_scale_cache_not_found));
                            promise.resolve(resultMap);
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(httpCode, promise);

                }
            }
        });
    }


    public void asyncUpdateOrderLocalData(final String orderNo, final ReadableArray orderDetailListJSON, final Promise promise, final int orderDiscountPrice, final int orderFee) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap resultMap = Arguments.createMap();
                try {
                    //更新数据库的旧订单，保持订单数据
                    OrmliteLocalOrderDao ormliteOrderDao = new OrmliteLocalOrderDao();
                    OrmliteLocalOrderDetailDao ormliteOrderDetailDao = new OrmliteLocalOrderDetailDao();
                    OrmliteGoodDao ormliteGoodDao = new OrmliteGoodDao();
                    OrmliteLocalOrder orderBean = ormliteOrderDao.getOrderInfoByNo(orderNo);
                    List<OrmliteLocalOrderDetail> orderDetails = ormliteOrderDetailDao.getOrderDetailById(orderNo);
                    // An update needs both the order header and at least one detail row. Otherwise
                    // it is reported as a missing order and nothing is written.
                    if (orderBean == null || orderDetails == null || orderDetails.size() == 0) {
                        resultMap.putInt("codeId", -1);
                        resultMap.putString("message", mContext.getString(R.string.order_not_exist));
                        promise.resolve(resultMap);
                        return;
                    }
                    // orderDiscountPrice is stored as the closing price and orderFee as the total
                    // price. The reply maps them back under the same names.
                    orderBean.setOrderClosingPrices(orderDiscountPrice);
                    orderBean.setOrderTotalPrices(orderFee);
                    //更新订单详情
                    List<OrmliteLocalOrderDetail> newOrderDetails = new ArrayList<>();
                    // Every incoming detail must carry numeric strings for all six fields. One bad
                    // value throws here, before any database write, so the stored order is left
                    // unchanged.
                    for (int i = 0; i < orderDetailListJSON.size(); i++) {
                        ReadableMap detailMap = orderDetailListJSON.getMap(i);
                        OrmliteLocalOrderDetail orderDetail = new OrmliteLocalOrderDetail();
                        orderDetail.setClosePrices(Long.parseLong(ReactNativeUtil.getMapString("closePrices", detailMap)));
                        orderDetail.setGoodsId(Integer.parseInt(ReactNativeUtil.getMapString("goodsId", detailMap)));
                        orderDetail.setId(Integer.parseInt(ReactNativeUtil.getMapString("id", detailMap)));
                        orderDetail.setOldPrices(Long.parseLong(ReactNativeUtil.getMapString("oldPrices", detailMap)));
                        orderDetail.setMoney(Long.parseLong(ReactNativeUtil.getMapString("money", detailMap)));
                        orderDetail.setPrices(Long.parseLong(ReactNativeUtil.getMapString("prices", detailMap)));
                        newOrderDetails.add(orderDetail);
                    }
                    for (OrmliteLocalOrderDetail orderDetail : orderDetails) {
                        // Every stored detail row is handed the whole incoming list rather than a
                        // single entry.
                        orderDetail.update(newOrderDetails);
                    }

                    long profit = 0L;
                    //重新计算利润和订单详情
                    StringBuilder orderDetailsStringBuilder = new StringBuilder();
                    orderDetailsStringBuilder.append("[");
                    for (int i = 0; i < orderDetails.size(); i++) {
                        OrmliteLocalOrderDetail orderDetail = orderDetails.get(i);
                        //计算利润
                        OrmliteGood goodBySerial = ormliteGoodDao.queryGoodByNumber(orderDetail.getGoodsId());
                        if (goodBySerial != null) {
                            long cost = goodBySerial.getCost();
                            // Profit only counts lines whose goods are found and have a positive
                            // cost. Lines with unknown goods or zero cost add nothing.
                            if (cost > 0) {
                                if (orderDetail.getUnit() != 5) {
                                    double weight = orderDetail.getWeight();
                                    double div = DoubleOperation.div(weight, 1000.0, 3);
                                    // Each weighed line's profit is (closing price minus cost)
                                    // times weight divided by 1000, rounded to the nearest whole
                                    // unit. For example, weight 1234 gives 1.234, and a margin of
                                    // 500 - 300 = 200 gives 246.8, which rounds to 247. A closing
                                    // price below cost makes the contribution negative.
                                    profit += (int) Math.round(DoubleOperation.mul(orderDetail.getClosePrices() - cost, div));
                                } else {
                                    long count = orderDetail.getCount();
                                    long sum = orderDetail.getClosePrices() - cost;
                                    // Counted lines (unit 5) add margin times count, with no
                                    // rounding. For example, a margin of 150 with count 3 adds
                                    // 450.
                                    profit += (sum * count);
                                }
                            }
                        }
                        //重新构建订单详情JSON String
                        String detailJSONString = JSON.toJSONString(orderDetail);
                        orderDetailsStringBuilder.append(detailJSONString);
                        // The comma goes only between items, so the string stays a valid JSON
                        // array. The earlier empty check means it is never just "[]".
                        if (i != (orderDetails.size() - 1)) {
                            orderDetailsStringBuilder.append(",");
                        }
                    }
                    orderDetailsStringBuilder.append("]");
                    orderBean.setOrderDetails(orderDetailsStringBuilder.toString());
                    orderBean.setProfit(profit);
                    // The order header is written before the detail rows. A failure in the batch
                    // update after this point leaves the new totals and profit stored with the old
                    // detail rows.
                    ormliteOrderDao.orderUpdate(orderBean);
                    ormliteOrderDetailDao.orderDetailBatchUpdate(orderDetails);

                    // The order is re-read so the reply reflects what was actually stored, not the
                    // in-memory bean.
                    OrmliteLocalOrder updatedOrder = ormliteOrderDao.getOrderInfoByNo(orderNo);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("discount", updatedOrder.getOrderDiscount());
                    jsonObject.put("fromPlatform", "0");
                    jsonObject.put("orderDetails", updatedOrder.getOrderDetails());
                    jsonObject.put("orderDiscountPrice", updatedOrder.getOrderClosingPrices());
                    jsonObject.put("orderFee", updatedOrder.getOrderTotalPrices());
                    jsonObject.put("orderName", updatedOrder.getOrderGoodsName());
                    jsonObject.put("orderNo", updatedOrder.getOrderKey());
                    // Only order types 0, 1 and 2 are mapped. Any other type sends neither
                    // orderStatus nor orderType.
                    if (updatedOrder.getOrderType() == 0) {
                        jsonObject.put("orderStatus", 2);
                        jsonObject.put("orderType", 2);
                    } else if (updatedOrder.getOrderType() == 1) {
                        jsonObject.put("orderStatus", 2);
                        jsonObject.put("orderType", 3);
                    } else if (updatedOrder.getOrderType() == 2) {
                        jsonObject.put("orderStatus", 3);
                        jsonObject.put("orderType", 2);
                    }
                    jsonObject.put("preferentialPrice", updatedOrder.getOrderDiscountMoney());
                    jsonObject.put("profit", updatedOrder.getProfit());
                    jsonObject.put("updateTime", updatedOrder.getOrderTimestamp());
                    jsonObject.put("guestId", updatedOrder.getCustomID());
                    LogUtils.d("NetHealthUtils", "保持订单，记账到数据库");
                    resultMap.putInt("codeId", 1);
                    // The JSON is converted to a bridge map so the caller receives an object, not
                    // a string.
                    resultMap.putMap("data", JsonToMapUtil.jsonToMap(jsonObject));
                    resultMap.putString("message", mContext.getString(R.string.update_order_success));
                    promise.resolve(resultMap);
                } catch (Exception e) {
                    e.printStackTrace();
                    resultMap.putInt("codeId", -1);
                    resultMap.putString("message", mContext.getString(R.string.update_order_failed));
                    promise.resolve(resultMap);
                    LogUtils.e("NetHealthUtils", "保存订单，操作数据库失败！");
                }
            }
        });
    }

}
