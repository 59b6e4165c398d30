package com.torberel.scale.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.torberel.scale.R;
import com.torberel.scale.device.DevicesServiceUtil;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.torberel.scale.utils.ExcelOptUtils;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.PrintUtil;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.ScaleUtil;
import com.torberel.scale.utils.SdcardUtils;
import com.torberel.scale.utils.SyncGoodData;
import com.torberel.scale.utils.bean.ExportData;
import com.torberel.scale.utils.bean.GoodKeyBean;
import com.torberel.scale.utils.bean.UserInfo;
import com.torberel.scale.utils.constants.ScaleConstants;
import com.torberel.scale.utils.ormlite.beans.OrmliteLocalOrderDetail;
import com.torberel.scale.utils.ormlite.dao.OrmliteLocalOrderDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteLocalOrderDetailDao;
import com.torberel.scale.utils.rn.ReactNativeUtil;
import com.torberel.scale.utils.rn.ThreadPoolUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bridges React Native calls to the local order database or the order server; each public method
 * runs on the ThreadPoolUtil pool and answers through the given Promise with a map holding
 * "codeId" (1 for success, -1 for failure) and a "message".
 */
public class NetUtils {

    /**
     * Used to read localized message strings and the SPHelper preferences; every reply message
     * comes from here.
     */
    private final Context mContext;
    /**
     * Network failures are handed to this listener together with the promise, so it must be set
     * before any non-local request runs; it is called without a null check.
     */
    private INetUtilListener netUtilListener;

    /**
     * Exports orders for the given time range to "<newFile>.xls" under SdcardUtils.SOC_EXCEL_DIR.
     * Every outcome resolves the promise; on success "data" carries the full file path.
     */
    public void asyncExpoxtOrderToExcel(final String timeType, final String time, final String newFile, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                // Stays null if fetching throws, which is reported as a server-data failure rather
                // than an export failure.
                ExportData exportData = null;
                try {
                    // Local mode reads orders from the device database; otherwise they are fetched
                    // from the server.
                    if (ScaleConstants.isLocalMode) {
                        exportData = doLocalGetData(timeType, time);
                    } else {
                        exportData = doGetData(timeType, time);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                WritableMap writableMap = Arguments.createMap();
                if (exportData == null) {
                    writableMap.putInt("codeId", -1);
                    writableMap.putString("message", mContext.getString(R.string.export_server_data_failed));
                    promise.resolve(writableMap);
                    return;
                }
                // A fetch that worked but found no rows gets its own "no data" message, and no
                // file is written.
                if (exportData.getDataList().isEmpty()) {
                    writableMap.putInt("codeId", -1);
                    writableMap.putString("message", mContext.getString(R.string.no_data));
                    promise.resolve(writableMap);
                    return;
                }
                // For example, newFile "orders" gives SOC_EXCEL_DIR + "/orders.xls".
                String fileName = newFile + ".xls";
                try {
                    ExcelOptUtils.exportOrderData(mContext, exportData, SdcardUtils.SOC_EXCEL_DIR, fileName);
                    String filePath = SdcardUtils.SOC_EXCEL_DIR + "/" + fileName;
                    // Success is decided by the file being present afterwards, not only by the
                    // export call returning without an exception.
                    if (new File(filePath).exists()) {
                        writableMap.putInt("codeId", 1);
                        writableMap.putString("message", mContext.getString(R.string.export_success));
                        writableMap.putString("data", filePath);
                        promise.resolve(writableMap);
                    } else {
                        writableMap.putInt("codeId", -1);
                        writableMap.putString("message", mContext.getString(R.string.export_failed));
                        promise.resolve(writableMap);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    writableMap.putInt("codeId", -1);
                    writableMap.putString("message", mContext.getString(R.string.export_failed));
                    promise.resolve(writableMap);
                }
            }
        });
    }

    /**
     * Fetches orders for the time range and sends them to the Bluetooth printer. Despite the name,
     * no Excel file is written.
     */
    public void asyncPrintOrderToExcel(final String timeType, final String time, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                ExportData printData = null;
                try {
                    if (ScaleConstants.isLocalMode) {
                        printData = doLocalGetData(timeType, time);
                    } else {
                        printData = doGetData(timeType, time);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                WritableMap writableMap = Arguments.createMap();
                if (printData == null) {
                    writableMap.putInt("codeId", -1);
                    writableMap.putString("message", mContext.getString(R.string.export_server_data_failed));
                    promise.resolve(writableMap);
                    return;
                }
                // The promise is resolved before printing starts, so the caller sees success even
                // if nothing gets printed. Unlike the export, an empty data list is not treated as
                // a failure here.
                writableMap.putInt("codeId", 1);
                writableMap.putString("message", mContext.getString(R.string.export_data_success));
                promise.resolve(writableMap);
                // Printing needs a non-empty print list, the "isHaveBtPrintf" setting to be true
                // (default false) and the printer to be online; otherwise it is silently skipped.
                if(printData.getPrintList().size()>0 && (Boolean)SPHelper.get(mContext, "isHaveBtPrintf", false)){
                    if(DevicesServiceUtil.isPrintfOnline){
                        PrintUtil.getInstance().printOrderInfo(printData);
                    }
                }
            }
        });
    }


    /**
     * Adds a goods category keyword. The keyword is rejected when it already exists in the cached
     * category list; otherwise it goes into the per-login list kept in private preferences.
     */
    public void asyncAddGoodsKeywords(final String keywords, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                try{
                    // The duplicate check only covers this cache. A SQLException here is logged,
                    // and the keyword is then added anyway.
                    List<GoodKeyBean> keyBean = SyncGoodData.getInstance().getGoodTypeFromCach(mContext);
                    if(keyBean != null && keyBean.size() > 0){
                        boolean b = false;
                        for(GoodKeyBean keyBeans:keyBean){
                            if(keyBeans.getKeywords().equals(keywords)){
                                b = true;
                                break;
                            }
                        }
                        if(b){
                            WritableMap writableMap = Arguments.createMap();
                            writableMap.putInt("codeId", -1);
                            writableMap.putString("message", mContext.getString(R.string.category_duplicate));
                            promise.resolve(writableMap);
                            return;
                        }
                    }

                }catch (SQLException e){e.printStackTrace();}

                // The list is stored per login, e.g. loginID 12 gives "allGoodsType:12"; with no
                // stored loginID the key is "allGoodsType:0".
                String allGoodsType = "allGoodsType:"+((Integer) SPHelper.get(mContext,"loginID",0)).intValue();
                List<String> localKeywords = (List<String>) SPHelper.getObjectPrivate(mContext, allGoodsType);
                // A keyword already in the local list is not added twice, but the call still
                // reports success.
                if (localKeywords == null) {
                    localKeywords = new ArrayList<>();
                    localKeywords.add(keywords);
                    SPHelper.saveObjectPrivate(mContext, localKeywords, allGoodsType);
                } else if (!localKeywords.contains(keywords)) {
                    localKeywords.add(keywords);
                    SPHelper.saveObjectPrivate(mContext, localKeywords,allGoodsType);
                }

                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("codeId", 1);
                writableMap.putString("message", mContext.getString(R.string.add_category_success));
                promise.resolve(writableMap);
            }
        });
    }

    /**
     * Removes a keyword from the per-login preference list only; the cached category list read
     * elsewhere is left unchanged.
     */
    public void asyncDeleteGoodsKeywords(final String keywords, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                String allGoodsType = "allGoodsType:"+((Integer) SPHelper.get(mContext,"loginID",0)).intValue();
                List<String> localKeywords = (List<String>) SPHelper.getObjectPrivate(mContext, allGoodsType);
                if (localKeywords != null) {
                    if(localKeywords.contains(keywords)){
                        localKeywords.remove(keywords);
                        SPHelper.saveObjectPrivate(mContext, localKeywords,allGoodsType);
                    }
                }

                // Success is reported even when there was no list or the keyword was not in it.
                WritableMap writableMap = Arguments.createMap();
                writableMap.putInt("codeId", 1);
                writableMap.putString("message", mContext.getString(R.string.delete_category_success));
                promise.resolve(writableMap);
            }
        });

    }

    /**
     * Returns the cached categories as "list", built from each GoodKeyBean's map.
     */
    public void asyncGetGoodsKeywords(final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap writableMap = Arguments.createMap();

                try {

                    List<GoodKeyBean> goodTypes = SyncGoodData.getInstance().getGoodTypeFromCach(mContext);
                    // An empty cache and a SQLException both fall through to the "no categories"
                    // reply with codeId -1.
                    if(goodTypes.size() > 0){
                        writableMap.putInt("codeId", 1);
                        writableMap.putString("message",mContext.getString(R.string.get_categories_success));
                        WritableArray list = Arguments.createArray();
                        WritableMap item;
                        for(GoodKeyBean keyBean : goodTypes){
                            item = keyBean.getMap();
                            list.pushMap(item);
                        }
                        writableMap.putArray("list", list);

                        promise.resolve(writableMap);
                        return;
                    }
                }catch (SQLException e){e.printStackTrace();}

                writableMap.putInt("codeId", -1);
                writableMap.putString("message", mContext.getString(R.string.no_categories));
                promise.resolve(writableMap);

            }
        });

    }

    /**
     * Builds the signed JSON request body for deleting server orders: the token, one "delete"
     * entry per order, and "sellerId" when a UserInfo is stored.
     */
    private String packageDeleteOrderJsonParams(String token, ReadableArray array) {
        StringBuilder str = new StringBuilder();
        UserInfo userInfo = (UserInfo) SPHelper.getObject(mContext, "userInfo");
        str.append("{\"token\":\"").append(token).append("\",").append("\"orderList\":[");
        for (int i = 0; i < array.size(); i++) {
            ReadableMap map = array.getMap(i);
            String orderNo = null;
            String updateTime = null;
            // Values are appended as they are, without JSON escaping.
            if (map.hasKey("orderNo")) {
                orderNo = ReactNativeUtil.getMapString("orderNo", map);
                updateTime = ReactNativeUtil.getMapString("updateTime", map);
            }
            // An order needs both "orderNo" and "updateTime"; one without them is only logged and
            // is not sent.
            if (orderNo != null && updateTime != null) {
                str.append("{\"operateType\":\"delete\",");
                str.append("\"orderNo\":\"").append(orderNo).append("\",");
                str.append("\"updateTime\":\"").append(updateTime).append("\"}");
                // A separator follows every entry written, except when the entry sits at the last
                // array index.
                if (i != array.size() - 1) {
                    str.append(",");
                }
            } else {
                LogUtils.e("NetHealthUtils", "删除订单缺少参数，该订单不删除 = " + map.toString());
            }
        }
        str.append("]");
        // sellerId is left out entirely when no "userInfo" object is stored.
        if (userInfo != null) {
            str.append(",\"sellerId\":").append(userInfo.getSellerId());
        }
        str.append("}");

        // The body is signed as a whole, so any change to its text or key order changes what gets
        // signed.
        return ScaleOkHttpUtils.getSignNoUrlDecode(mContext, str.toString());
    }

    /**
     * Deletes orders locally (orders and their details) or through the server's
     * "uploadManualAccount" endpoint, depending on ScaleConstants.isLocalMode.
     */
    public void asyncDeleteOrder(final ReadableArray array, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                int statusCode = -1;
                WritableMap writableMap = Arguments.createMap();
                if (ScaleConstants.isLocalMode) {
                    // An empty array is rejected before any database or network work, in both
                    // modes.
                    if (array.size() <= 0) {
                        writableMap.putInt("codeId", -1);
                        writableMap.putString("message", mContext.getString(R.string.delete_order_failed));
                        writableMap.putString("data", mContext.getString(R.string.order_data_empty));
                        promise.resolve(writableMap);
                        return;
                    }
                    // Builds an SQL IN list, e.g. orders A1 and O'B give ('A1','O''B'). A missing
                    // orderNo is written as the literal text 'null'.
                    StringBuilder orderNos = new StringBuilder();
                    orderNos.append("(");
                    for (int i = 0; i < array.size(); i++) {
                        ReadableMap orderMap = array.getMap(i);
                        String orderNo = ReactNativeUtil.getMapString("orderNo", orderMap);
                        // quotes are doubled so the order number stays inside its SQL literal
                        if (orderNo != null) {
                            orderNo = orderNo.replace("'", "''");
                        }
                        orderNos.append("'").append(orderNo).append("'");
                        if (i != array.size() - 1) {
                            orderNos.append(",");
                        }
                    }
                    orderNos.append(")");
                    try {
                        // Orders are deleted before their details. If the detail delete throws,
                        // the orders are already gone, but the reply is still a failure.
                        new OrmliteLocalOrderDao().doDeleteOrders(orderNos.toString());
                        new OrmliteLocalOrderDetailDao().doDeleteOrderDetails(orderNos.toString());
                        writableMap.putInt("codeId", 1);
                        writableMap.putString("message", mContext.getString(R.string.delete_order_success));
                        promise.resolve(writableMap);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        writableMap.putInt("codeId", -1);
                        writableMap.putString("message", mContext.getString(R.string.delete_order_failed));
                        promise.resolve(writableMap);
                    }
                    return;
                }
                // statusCode stays -1 when the request throws before any response arrives.
                String token = (String) SPHelper.get(mContext, "loginToken", null);
                Response response;
                try {
                    if (array.size() <= 0) {
                        writableMap.putInt("codeId", -1);
                        writableMap.putString("message", mContext.getString(R.string.delete_order_failed));
                        writableMap.putString("data", mContext.getString(R.string.order_data_empty));
                        promise.resolve(writableMap);
                        return;
                    }
                    String url = ScaleOkHttpConstants.SERVER_IP + "orderService/uploadManualAccount";
                    String params = packageDeleteOrderJsonParams(token, array);
                    LogUtils.d("NetHealthUtils", " asyncDeleteOrder url = " + url);
                    response = OkHttpUtils
                            .post()
                            .url(url)
                            .addParams("json", params)
                            .build()
                            .execute();
                    if (response != null) {
                        statusCode = response.code();
                    }
                    if (response != null && response.isSuccessful()) {
                        String message = response.body().string();
                        // An HTTP success with an empty body is treated the same as a network
                        // error.
                        if (ScaleUtil.isStringEmpty(message)) {
                            netUtilListener.onNetRequestError(statusCode, promise);
                        } else {
                            JSONObject jsonObject = new JSONObject(message);
                            // On a server-side refusal the server's own message is passed back in
                            // "data".
                            if (jsonObject.getInt("codeId") == 1) {
                                writableMap.putInt("codeId", 1);
                                writableMap.putString("message", mContext.getString(R.string.delete_order_success));
                                promise.resolve(writableMap);
                            } else {
                                writableMap.putInt("codeId", -1);
                                writableMap.putString("message", mContext.getString(R.string.delete_order_failed));
                                writableMap.putString("data", jsonObject.getString("message"));
                                promise.resolve(writableMap);
                            }
                        }
                    } else {
                        netUtilListener.onNetRequestError(statusCode, promise);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // This also covers JSON parse errors and a missing "codeId" in the reply.
                    netUtilListener.onNetRequestError(statusCode, promise);
                }
            }
        });
    }

    /**
     * Returns the detail rows of one order. In local mode they are wrapped as {codeId, message,
     * dataObject: {data: [...]}}; from the server, the response JSON is passed through unchanged.
     */
    public void asyncGetOrderItemInfo(final String orderNo, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                int statusCode = -1;
                if (ScaleConstants.isLocalMode) {
                    try {
                        List<OrmliteLocalOrderDetail> list = new OrmliteLocalOrderDetailDao().getOrderDetailById(orderNo);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("codeId", 1);
                        jsonObject.put("message", mContext.getString(R.string.get_success));
                        JSONObject dataObject = new JSONObject();
                        // When the DAO returns null, "dataObject" is sent empty, with no "data"
                        // key.
                        if (list != null) {
                            JSONArray arrayData = new JSONArray();
                            for (int i = 0; i < list.size(); i++) {
                                OrmliteLocalOrderDetail detail = list.get(i);
                                // Each row is serialized with fastjson and re-parsed into
                                // org.json, so its field names follow fastjson's bean
                                // serialization.
                                JSONObject object = new JSONObject(JSON.toJSON(detail).toString());
                                arrayData.put(object);
                            }
                            dataObject.put("data", arrayData);
                        }
                        jsonObject.put("dataObject", dataObject);
                        WritableMap writableMap = JsonToMapUtil.jsonToMap(jsonObject);
                        promise.resolve(writableMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        WritableMap writableMap = Arguments.createMap();
                        writableMap.putInt("codeId", -1);
                        writableMap.putString("message", mContext.getString(R.string.get_order_details_failed));
                        promise.resolve(writableMap);
                    }
                    return;
                }

                String token = (String) SPHelper.get(mContext, "loginToken", null);
                String url = ScaleOkHttpUtils.listOrderDataItems(mContext, token, orderNo);
                Response response;
                try {
                    response = OkHttpUtils
                            .get()
                            .url(url)
                            .build()
                            .execute();
                    if (response != null) {
                        statusCode = response.code();
                    }
                    if (response != null && response.isSuccessful()) {
                        String message = response.body().string();
                        if (ScaleUtil.isStringEmpty(message)) {
                            netUtilListener.onNetRequestError(statusCode, promise);
                        } else {
                            WritableMap writableMap = JsonToMapUtil.jsonToMap(new JSONObject(message));
                            promise.resolve(writableMap);
                        }
                    } else {
                        netUtilListener.onNetRequestError(statusCode, promise);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    netUtilListener.onNetRequestError(statusCode, promise);
                }
            }
        });
    }

    /**
     * Builds the signed JSON body for "updateProfit". Each numeric detail field is read as a
     * string and parsed as an int, so a missing or non-numeric value throws NumberFormatException,
     * which the caller reports as a network error.
     */
    private String packageUpdateOrderJsonParams(String orderNo, String token, ReadableArray array,
                                                int orderDiscountPrice, int orderFee, String fromPlatform, String type,
                                                int status, String time) {
        StringBuilder str = new StringBuilder();
        str.append("{\"fromPlatform\":\"").append(fromPlatform)
                .append("\",\"token\":\"").append(token)
                .append("\",\"orderDetails\":[");
        for (int i = 0; i < array.size(); i++) {
            ReadableMap map = array.getMap(i);
            LogUtils.d("NetHealthUtils", "ReadableMap  = "+map.toString());
            // For example, closePrices "1250" is written as "closePrices":1250, a JSON number
            // rather than a string.
            str.append("{\"closePrices\":").append(Integer.parseInt(ReactNativeUtil.getMapString("closePrices", map)));
            str.append(",\"count\":").append(Integer.parseInt(ReactNativeUtil.getMapString("count", map)));
            str.append(",\"goodsId\":").append(Integer.parseInt(ReactNativeUtil.getMapString("goodsId", map)));
            str.append(",\"goodsImg\":\"").append(ReactNativeUtil.getMapString("goodsImg", map));
            str.append("\",\"goodsName\":\"").append(ReactNativeUtil.getMapString("goodsName", map));
            str.append("\",\"id\":").append(Integer.parseInt(ReactNativeUtil.getMapString("id", map)));
            str.append(",\"money\":").append(Integer.parseInt(ReactNativeUtil.getMapString("money", map)));
            str.append(",\"oldPrices\":").append(Integer.parseInt(ReactNativeUtil.getMapString("oldPrices", map)));
            str.append(",\"prices\":").append(Integer.parseInt(ReactNativeUtil.getMapString("prices", map)));
            str.append(",\"unit\":").append(Integer.parseInt(ReactNativeUtil.getMapString("unit", map)));
            str.append(",\"weight\":").append(Integer.parseInt(ReactNativeUtil.getMapString("weight", map)));
            str.append("}");
            if (i != array.size() - 1) {
                str.append(",");
            }
        }
        str.append("],");
        str.append("\"orderDiscountPrice\":").append(orderDiscountPrice).append(",")
                .append("\"orderFee\":").append(orderFee).append(",")
                .append("\"orderNo\":\"").append(orderNo).append("\",")
                .append("\"orderStatus\":").append(status).append(",")
                .append("\"orderType\":\"").append(type).append("\",")
                .append("\"updateTime\":\"").append(time).append("\"}");
        return ScaleOkHttpUtils.getSignNoUrlDecode(mContext, str.toString());
    }

    /**
     * Updates one order either through asyncUpdateOrderLocalData or through the server's
     * "updateProfit" endpoint.
     */
    public void asyncUpdateOrder(final String orderNo, final ReadableArray array, final Promise promise,
                                 final int orderDiscountPrice, final int orderFee, final String fromPlatform,
                                 final String type, final int status, final String time) {
            ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                int statusCode = -1;
                WritableMap writableMap = Arguments.createMap();
                // The local path receives only orderNo, array, promise, orderDiscountPrice and
                // orderFee; fromPlatform, type, status and time are not passed to it. The
                // empty-array check below applies only to the server path.
                if (ScaleConstants.isLocalMode) {
                    asyncUpdateOrderLocalData(orderNo, array, promise, orderDiscountPrice, orderFee);
                    return;
                }

                String token = (String) SPHelper.get(mContext, "loginToken", null);
                Response response;
                try {
                    // Rejected before the request body is built, so an empty order is never sent.
                    if (array.size() <= 0) {
                        writableMap.putInt("codeId", -1);
                        writableMap.putString("message", mContext.getString(R.string.update_order_failed));
                        writableMap.putString("data", mContext.getString(R.string.order_data_empty));
                        promise.resolve(writableMap);
                        return;
                    }
                    String url = ScaleOkHttpConstants.SERVER_IP + "orderService/updateProfit";
                    String params = packageUpdateOrderJsonParams(orderNo, token, array,
                            orderDiscountPrice, orderFee, fromPlatform, type,
                            status, time);
                    LogUtils.d("NetHealthUtils", "asyncUpdateOrder url = " + url);
                    response = OkHttpUtils
                            .post()
                            .url(url)
                            .addParams("json", params)
                            .build()
                            .execute();
                    if (response != null) {
                        statusCode = response.code();
                    }
                    if (response != null && response.isSuccessful()) {
                        String message = response.body().string();
                        LogUtils.d("NetHealthUtils", "asyncUpdateOrder message = " + message);
                        if (ScaleUtil.isStringEmpty(message)) {
                            netUtilListener.onNetRequestError(statusCode, promise);
                        } else {
                            JSONObject jsonObject = new JSONObject(message);
                            if (jsonObject.getInt("codeId") == 1) {
                                writableMap.putInt("codeId", 1);
                                writableMap.putString("message", mContext.getString(R.string.update_order_success));
                                promise.resolve(writableMap);
                            } else {
                                writableMap.putInt("codeId", -1);
                                writableMap.putString("message", mContext.getString(R.string.update_order_failed));
                                writableMap.putString("data", jsonObject.getString("message"));
                                promise.resolve(writableMap);
                            }
                        }
                    } else {
                        netUtilListener.onNetRequestError(statusCode, promise);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    netUtilListener.onNetRequestError(statusCode, promise);
                }
            }
        });
    }

    /**
     * Collects the message fields in a map and passes them to signing, the same as the
     * string-built bodies above. responseType is always "rochi".
     */
    private String packageUploadMessageJson(String token, int sellerId, String messageContent, String address) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("sellerId", sellerId);
        params.put("responseType", "rochi");
        params.put("responseAddress", address);
        params.put("content", messageContent);
        return ScaleOkHttpUtils.getSignNoUrlDecode(mContext, params);
    }

}
