package com.torberel.scale.net;

import android.content.Context;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.torberel.scale.R;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.ScaleUtil;
import com.torberel.scale.utils.TimeUlit;
import com.torberel.scale.utils.bean.UserInfo;
import com.torberel.scale.utils.constants.ScaleConstants;
import com.torberel.scale.utils.ormlite.beans.OrmliteGood;
import com.torberel.scale.utils.ormlite.beans.OrmliteInventory;
import com.torberel.scale.utils.ormlite.dao.OrmliteCustomDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteGoodDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteInventoryDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteLocalOrderDao;
import com.torberel.scale.utils.rn.ReactNativeUtil;
import com.torberel.scale.utils.rn.ThreadPoolUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 网络工具类
 *
 */

public class NetUtils {

    /**
     * This context is used to read the login token and the stored user from SPHelper and to load
     * the localized result messages.
     */
    private final Context mContext;
    //网络请求监听
    private INetUtilListener netUtilListener;
    /**
     * Sends feedback on the pool thread. The promise is resolved with codeId 1 or -1 only when the
     * server returns a non-empty body. A missing stored user, an empty body, a non-2xx status or
     * an exception is passed to netUtilListener instead.
     */
    public void asyncSubmitFeedback(final String content, final String responseAddress, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap responseMap = Arguments.createMap();
                Response response = null;
                String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
                int responseCode = -1;
                try {
                    String url = ScaleOkHttpConstants.SERVER_IP + "shopService/submitFeedback";
                    // 从SP中读取用户信息对象。
                    UserInfo userInfo = (UserInfo) SPHelper.getObject(mContext, "userInfo");
                    if (userInfo != null) {
                        String phoneNo = userInfo.getPhoneNo();
                        // A non-empty responseAddress replaces the user's phone number as the
                        // contact sent with the feedback.
                        if(!ScaleUtil.isStringEmpty(responseAddress))
                            phoneNo = responseAddress;
                        String json = packageUploadMessageJson(loginToken, userInfo.getSellerId(), content, phoneNo);
                        response = OkHttpUtils.post()
                                .url(url)
                                .addParams("json", json)
                                .build()
                                .execute();
                        if(response != null) {
                            // The HTTP code is captured before the body is read. An exception
                            // thrown while parsing therefore reaches the listener with the real
                            // status instead of -1.
                            responseCode = response.code();
                        }else {
                            responseCode = -1;
                        }
                        if (response != null && response.isSuccessful()) {
                            String jsonStr = response.body().string();
                            if(!ScaleUtil.isStringEmpty(jsonStr)) {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                // A server reply without codeId throws JSONException and is
                                // handled as a request error, not as a failed report.
                                int codeId = jsonObject.getInt("codeId");
                                if (codeId == 1) {
                                    responseMap.putInt("codeId", 1);
                                    responseMap.putString("message", mContext.getString(R.string.report_success));
                                    promise.resolve(responseMap);
                                } else {
                                    responseMap.putInt("codeId", -1);
                                    responseMap.putString("message", mContext.getString(R.string.report_failed));
                                    promise.resolve(responseMap);
                                }
                                return;
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    netUtilListener.onNetRequestError(responseCode, promise);
                    return;
                }
                // This point is reached when there is no stored user or when the reply is non-2xx
                // or empty.
                netUtilListener.onNetRequestError(responseCode, promise);
            }
        });
    }
    /**
     * In local mode, inventory records are paged from the local database. Otherwise, the server's
     * JSON is passed to JS unchanged.
     */
    public void asyncGetGoodsStoreInfo(final int currentPage, final int pageSize, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                if (ScaleConstants.isLocalMode) {
                    try {
                        OrmliteInventoryDao inventoryDao = new OrmliteInventoryDao();
                        long inventorySize = inventoryDao.queryInventoryCount();
                        // The count is narrowed from long to int before the page arithmetic.
                        int inventoryPageSize = (int)inventorySize;
                        // This is a ceiling division. For example, 25 records at pageSize 10 give
                        // 3 pages, and 20 records give 2. A pageSize of 0 throws
                        // ArithmeticException, which is caught and reported as a failed query.
                        int totalPage = inventoryPageSize % pageSize == 0 ? inventoryPageSize / pageSize : inventoryPageSize / pageSize + 1;
                        // The DAO takes pageSize before currentPage, which is the reverse of this
                        // method's parameter order.
                        List<OrmliteInventory> inventories = inventoryDao.queryInventoryinfo(pageSize, currentPage);
                        JSONObject jsonObjectMain = new JSONObject();
                        jsonObjectMain.put("codeId", 1);
                        jsonObjectMain.put("message", mContext.getString(R.string.get_orders_success));
                        jsonObjectMain.put("page", currentPage);
                        jsonObjectMain.put("size", pageSize);

                        JSONObject jsonObject = new JSONObject();
                        // When the query returns null, dataObject is sent as an empty object, with
                        // neither data nor pageTotal.
                        if (inventories != null) {
                            JSONArray jsonArray = new JSONArray();
                            for (OrmliteInventory inventory : inventories) {
                                JSONObject object = new JSONObject();
                                object.put("amount", inventory.getAmount());
                                object.put("goodsId", inventory.getGoodsId());
                                object.put("goodsName", inventory.getGoodsName());
                                object.put("id", inventory.getId());
                                object.put("inOrOut", inventory.getInOrOut());
                                object.put("recordDate", inventory.getRecordDate());
                                // The price is sent to JS as a string, while the amount stays
                                // numeric.
                                object.put("recordPrice", String.valueOf(inventory.getRecordPrice()));
                                object.put("unit", inventory.getUnit());
                                jsonArray.put(object);
                            }
                            jsonObject.put("data", jsonArray);
                            jsonObject.put("pageTotal", totalPage);
                        }
                        jsonObjectMain.put("dataObject", jsonObject);
                        WritableMap responseMap = JsonToMapUtil.jsonToMap(jsonObjectMain);
                        promise.resolve(responseMap);// 将Map返回给js端。
                    } catch (Exception e) {
                        // Local-mode failures resolve, never reject, the promise, with codeId -1
                        // and a localized message. The JS side must check codeId.
                        e.printStackTrace();
                        WritableMap responseMap = Arguments.createMap();
                        responseMap.putInt("codeId", -1);
                        responseMap.putString("message", mContext.getString(R.string.get_orders_failed));
                        promise.resolve(responseMap);
                    }
                }else {
                    String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
                    String url = ScaleOkHttpUtils.getGoodsStoreByPage(mContext, loginToken, currentPage, pageSize);
                    Response response = null;
                    int responseCode = -1;
                    try {
                        response = OkHttpUtils.get()
                                .url(url)
                                .build()
                                .execute();
                        if (response != null) {
                            responseCode = response.code();
                        } else {
                            responseCode = -1;
                        }
                        // In remote mode, only a 2xx reply with a non-empty body resolves the
                        // promise. Every other outcome, including a thrown exception, reaches
                        // netUtilListener with the last recorded HTTP code, or -1 if no response
                        // arrived.
                        if (response != null && response.isSuccessful()) {
                            String json = response.body().string();
                            if (!ScaleUtil.isStringEmpty(json)) {
                                JSONObject jsonObject = new JSONObject(json);
                                WritableMap responseMap = JsonToMapUtil.jsonToMap(jsonObject);
                                promise.resolve(responseMap);// 将Map返回给js端。
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(responseCode, promise);
                }
            }
        });
    }
    /**
     * Removes one inventory record, either locally with a stock correction or by calling the
     * server.
     */
    public void asyncDeleteGoodsStoreInfo(final int id, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                if (ScaleConstants.isLocalMode) {
                    WritableMap responseMap = Arguments.createMap();
                    try {
                        OrmliteInventoryDao inventoryDao = new OrmliteInventoryDao();
                        OrmliteInventory curInventory = inventoryDao.queryInventorybyID(id);
                        // An id with no matching record changes nothing and still resolves with
                        // codeId 1.
                        if (curInventory != null) {
                            OrmliteGoodDao goodDao = new OrmliteGoodDao();
                            OrmliteGood good = goodDao.queryGoodByID(curInventory.getGoodsId());
                            // Deleting a record undoes its effect on stock, the reverse of the
                            // update path: an in-record (1) is subtracted and an out-record (0) is
                            // added back. This happens only when the record's unit matches the
                            // good's unit. Otherwise neither the stock nor the record changes, yet
                            // success is still reported.
                            if (curInventory.getUnit() == good.getGoodUnit()) { // 两者单位相同才执行。
                                if (curInventory.getInOrOut() == 1) {
                                    long inventory = good.getInventory() - curInventory.getAmount();
                                    // The subtraction is clamped at zero because later out-records
                                    // may already have used up the stock this in-record added. For
                                    // example, with stock 3, deleting an in-record of 5 leaves 0,
                                    // not -2.
                                    good.setInventory((inventory < 0) ? 0 : inventory);
                                } else if (curInventory.getInOrOut() == 0) {
                                    good.setInventory(good.getInventory() + curInventory.getAmount());
                                }
                                // The good is written before the record is deleted. A failure
                                // between the two calls leaves the record in place with the stock
                                // already adjusted.
                                goodDao.goodUpdate(good);
                                inventoryDao.inventoryDelete(curInventory);
                            }
                        }
                        responseMap.putInt("codeId", 1);
                        responseMap.putString("message", mContext.getString(R.string.delete_inventory_success));
                        promise.resolve(responseMap);// 将Map返回给js端。
                    } catch (SQLException e) {
                        e.printStackTrace();
                        responseMap.putInt("codeId", -1);
                        responseMap.putString("message", mContext.getString(R.string.delete_inventory_failed));
                        promise.resolve(responseMap);// 将Map返回给js端。
                    }
                }else {
                    String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
                    String url = ScaleOkHttpUtils.deleteGoodsStoreInfo(mContext, loginToken, id);
                    Response response = null;
                    int responseCode = -1;
                    try {
                        response = OkHttpUtils.get()
                                .url(url)
                                .build()
                                .execute();
                        if (response != null) {
                            responseCode = response.code();
                        } else {
                            responseCode = -1;
                        }
                        if (response != null && response.isSuccessful()) {
                            String json = response.body().string();
                            if (!ScaleUtil.isStringEmpty(json)) {
                                JSONObject jsonObject = new JSONObject(json);
                                WritableMap responseMap = JsonToMapUtil.jsonToMap(jsonObject);
                                promise.resolve(responseMap);// 将Map返回给js端。
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(responseCode, promise);
                }
            }
        });
    }

    /**
     * 功能描述：商品库存修改操作中，将ReadableMap封装成String。
     */
    private String packageJsonParams(ReadableMap readableMap, String loginToken) {
        String goodsId = ReactNativeUtil.getMapString("goodsId", readableMap);
        String goodsName = ReactNativeUtil.getMapString("goodsName", readableMap);
        String unit = ReactNativeUtil.getMapString("unit", readableMap);
        String inOrOut = ReactNativeUtil.getMapString("inOrOut", readableMap);
        String recordDate = ReactNativeUtil.getMapString("recordDate", readableMap);
        String amount = ReactNativeUtil.getMapString("amount", readableMap);
        String comment = ReactNativeUtil.getMapString("comment", readableMap);
        String recordPrice = ReactNativeUtil.getMapString("recordPrice", readableMap);

        // The inOrOut, unit, recordPrice and amount fields are parsed to int and throw
        // NumberFormatException if they are missing or not integers. The goodsId field is sent as
        // the raw string. The comment is added only when it is non-empty, so the server never
        // receives an empty one.
        Map<String, Object> params = new HashMap<>();
        params.put("token", loginToken);
        params.put("goodsId", goodsId);
        params.put("inOrOut", Integer.parseInt(inOrOut));
        params.put("unit", Integer.parseInt(unit));
        params.put("recordPrice", Integer.parseInt(recordPrice));
        params.put("recordDate", recordDate);
        params.put("amount", Integer.parseInt(amount));
        params.put("goodsName", goodsName);
        if (!ScaleUtil.isStringEmpty(comment))
            params.put("comment", comment);
        // The parameters, including the token, are handed to the signing helper as one map, and
        // its string result is posted as the "json" form field.
        return ScaleOkHttpUtils.getSignNoUrlDecode(mContext, params);
    }
    /**
     * Adds an inventory movement in which inOrOut 0 means out and 1 means in. In local mode it
     * also adjusts the good's stock, and otherwise it posts the signed parameters to the server.
     */
    public void asyncUpdateGoodsStoreInfo(final ReadableMap readableMap, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                if (ScaleConstants.isLocalMode) {
                    WritableMap responseMap = null;
                    try {
                        OrmliteInventoryDao inventoryDao = new OrmliteInventoryDao();
                        String goodsId = ReactNativeUtil.getMapString("goodsId", readableMap);
                        String goodsName = ReactNativeUtil.getMapString("goodsName", readableMap);
                        String unit = ReactNativeUtil.getMapString("unit", readableMap);
                        String inOrOut = ReactNativeUtil.getMapString("inOrOut", readableMap);
                        String recordDate = ReactNativeUtil.getMapString("recordDate", readableMap);
                        TimeUlit.timeMillisToDateStr(Long.parseLong(recordDate) * 1000, "yyyy-MM-dd HH:mm:ss");
                        String amount = ReactNativeUtil.getMapString("amount", readableMap);
                        String comment = ReactNativeUtil.getMapString("comment", readableMap);
                        String recordPrice = ReactNativeUtil.getMapString("recordPrice", readableMap);

                        OrmliteInventory inventory = new OrmliteInventory();
                        // The inOrOut, unit, amount and recordPrice fields must be integer strings
                        // here. Inventory counts, prices and unit codes are stored as whole
                        // numbers.
                        inventory.setGoodsId(Integer.parseInt(goodsId));
                        inventory.setGoodsName(goodsName);
                        inventory.setUnit(Integer.parseInt(unit));
                        inventory.setInOrOut(Integer.parseInt(inOrOut));
                        // The date is stored exactly as the string received. It is not the
                        // formatted date string.
                        inventory.setRecordDate(recordDate);
                        inventory.setAmount(Integer.parseInt(amount));
                        inventory.setRecordPrice(Integer.parseInt(recordPrice));
                        if (!ScaleUtil.isStringEmpty(comment))
                            inventory.setComment(comment);

                        OrmliteGoodDao goodDao = new OrmliteGoodDao();
                        OrmliteGood good = goodDao.queryGoodByID(Integer.parseInt(goodsId));
                        // On an out-record, the stock check runs before any write. A rejected
                        // out-record therefore changes neither the good nor the inventory table.
                        // For example, with stock 5 and amount 8 the result is -3, so the request
                        // is refused.
                        if (inventory.getUnit() == good.getGoodUnit()) { // 两者单位相同才执行，否则只是记录没做任何处理。
                            if (inventory.getInOrOut() == 0) {// 出库，仓库数量-记录数量。
                                long inventoryNumber = good.getInventory() - inventory.getAmount();
                                if (inventoryNumber < 0) { // 库存不足。
                                    responseMap = Arguments.createMap();
                                    responseMap.putInt("codeId", -1);
                                    responseMap.putString("message", mContext.getString(R.string.insufficient_inventory));
                                    promise.resolve(responseMap);// 将Map返回给js端。
                                    return;
                                } else {
                                    good.setInventory(good.getInventory() - inventory.getAmount());
                                }
                            } else if (inventory.getInOrOut() == 1) {// 入库，仓库数量+记录数量。
                                good.setInventory(good.getInventory() + inventory.getAmount());
                            }
                            // The good is updated before the record is added. Reordering these
                            // steps would record an out-movement even when the stock check would
                            // have refused it.
                            goodDao.goodUpdate(good);// 更新数量
                        }
                        // 无论单位是否一致都添加库存记录。
                        inventoryDao.inventoryAdd(inventory);

                        responseMap = Arguments.createMap();
                        responseMap.putInt("codeId", 1);
                        responseMap.putString("message", mContext.getString(R.string.add_inventory_success));
                        promise.resolve(responseMap);// 将Map返回给js端。
                    } catch (SQLException e) {
                        e.printStackTrace();
                        responseMap = Arguments.createMap();
                        responseMap.putInt("codeId", -1);
                        responseMap.putString("message", mContext.getString(R.string.add_inventory_failed));
                        promise.resolve(responseMap);// 将Map返回给js端。
                    }
                }else {
                    String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
                    String url = ScaleOkHttpConstants.SERVER_IP + "goodsService/updateGoodsStoreInfo";
                    // The parameters are built before the try block, so a parse error in them is
                    // not handled by the catch below.
                    String json = packageJsonParams(readableMap, loginToken);
                    Response response = null;
                    int responseCode = -1;
                    try {
                        response = OkHttpUtils.post()
                                .url(url)
                                .addParams("json", json)
                                .build()
                                .execute();
                        if (response != null) {
                            responseCode = response.code();
                        } else {
                            responseCode = -1;
                        }
                        if (response != null && response.isSuccessful()) {
                            String jsonStr = response.body().string();
                            if (!ScaleUtil.isStringEmpty(jsonStr)) {
                                JSONObject jsonObject = new JSONObject(jsonStr);
                                WritableMap responseMap = JsonToMapUtil.jsonToMap(jsonObject);
                                promise.resolve(responseMap);// 将Map返回给js端。
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(responseCode, promise);
                }
            }
        });
    }
    /**
     * Builds per-customer order totals, from local orders or from the server.
     */
    public void asyncGetGuestCount(final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                if (ScaleConstants.isLocalMode) {
                    try {
                        OrmliteCustomDao customDao = new OrmliteCustomDao();
                        OrmliteLocalOrderDao localOrderDao = new OrmliteLocalOrderDao();
                        // Status 0 and status 2 totals are merged into one array. A guest with
                        // orders in both statuses therefore appears twice, and the entries are
                        // told apart by orderStatus.
                        List<String[]> completedGuests = localOrderDao.queryAllCustomOrderTotal(0);
                        List<String[]> creditedGuests = localOrderDao.queryAllCustomOrderTotal(2);

                        JSONObject jsonObjectMain = new JSONObject();
                        jsonObjectMain.put("codeId", 1);
                        jsonObjectMain.put("message", mContext.getString(R.string.found_customer_order_stats));

                        JSONArray jsonArray = new JSONArray();
                        if (completedGuests != null) {
                            for (String[] results : completedGuests) {
                                // Each row holds priceSum, guestId, orderCount and orderStatus, in
                                // that order. Every value is parsed from a string, so a
                                // non-numeric cell fails the whole request.
                                String name = customDao.getCustomsById(Integer.parseInt(results[1]));
                                if (name == null) {
                                    continue; // 客户被删除则不需要考虑
                                }
                                JSONObject object = new JSONObject();
                                object.put("priceSum", Long.parseLong(results[0]));
                                object.put("guestId", Integer.parseInt(results[1]));
                                object.put("orderCount", Integer.parseInt(results[2]));
                                object.put("orderStatus", Long.parseLong(results[3]));
                                object.put("name", name);
                                jsonArray.put(object);
                            }
                        }
                        if (creditedGuests != null) {
                            for (String[] results : creditedGuests) {
                                // Rows for deleted customers are skipped here too, using the same
                                // rule as the status 0 list.
                                String name = customDao.getCustomsById(Integer.parseInt(results[1]));
                                if (name == null) {
                                    continue;
                                }
                                JSONObject object = new JSONObject();
                                object.put("priceSum", Long.parseLong(results[0]));
                                object.put("guestId", Integer.parseInt(results[1]));
                                object.put("orderCount", Integer.parseInt(results[2]));
                                object.put("orderStatus", Long.parseLong(results[3]));
                                object.put("name", name);
                                jsonArray.put(object);
                            }
                        }
                        jsonObjectMain.put("dataObject", jsonArray);
                        WritableMap responseMap = JsonToMapUtil.jsonToMap(jsonObjectMain);
                        promise.resolve(responseMap);// 将Map返回给js端。
                    } catch (Exception e) {
                        e.printStackTrace();
                        WritableMap responseMap = Arguments.createMap();
                        responseMap.putInt("codeId", -1);
                        responseMap.putString("message", mContext.getString(R.string.found_customer_order_failed));
                        promise.resolve(responseMap);
                    }
                }else {
                    int responseCode = -1;
                    String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
                    String url = ScaleOkHttpUtils.getGuestCount(mContext, loginToken);
                    Response response = null;
                    try {
                        response = OkHttpUtils.get()
                                .url(url)
                                .build()
                                .execute();
                        if (response != null) {
                            responseCode = response.code();
                        } else {
                            responseCode = -1;
                        }
                        if (response != null && response.isSuccessful()) {
                            String json = response.body().string();
                            if (!ScaleUtil.isStringEmpty(json)) {
                                JSONObject jsonObject = new JSONObject(json);
                                WritableMap responseMap = JsonToMapUtil.jsonToMap(jsonObject);
                                promise.resolve(responseMap);// 将Map返回给js端。
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    netUtilListener.onNetRequestError(responseCode, promise);
                }
            }
        });
    }
    /**
     * Builds daily totals for the given time range, from local orders or from the server.
     */
    public void asyncGetDailyCount(final int startTime, final int endTime, final int theEmployeeId,
                                   final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                if (ScaleConstants.isLocalMode) {
                    try {
                        OrmliteLocalOrderDao localOrderDao = new OrmliteLocalOrderDao();
                        // The employee filter is applied only in remote mode. Local statistics
                        // cover all orders between startTime and endTime.
                        List<String[]> orderCount = localOrderDao.queryStarAndEndTotalSum(startTime, endTime);
                        JSONObject jsonObjectMain = new JSONObject();
                        jsonObjectMain.put("codeId", 1);
                        jsonObjectMain.put("message", mContext.getString(R.string.found_daily_stats));

                        JSONArray jsonArray = new JSONArray();
                        if (orderCount != null) {
                            for (int i = 0; i < orderCount.size(); ++i) {
                                // Each row holds date, priceSum, orderCount and profitSum, in that
                                // order. Only the date is passed through as a string.
                                String[] results = orderCount.get(i);
                                JSONObject object = new JSONObject();
                                object.put("date", results[0]);
                                object.put("priceSum", Long.parseLong(results[1]));
                                object.put("orderCount", Long.parseLong(results[2]));
                                object.put("profitSum", Long.parseLong(results[3]));
                                jsonArray.put(object);
                            }
                        }
                        jsonObjectMain.put("dataObject", jsonArray);
                        WritableMap responseMap = JsonToMapUtil.jsonToMap(jsonObjectMain);
                        promise.resolve(responseMap);// 将Map返回给js端。
                    } catch (Exception e) {
                        e.printStackTrace();
                        WritableMap responseMap = Arguments.createMap();
                        responseMap.putInt("codeId", -1);
                        responseMap.putString("message", mContext.getString(R.string.found_daily_order_failed));
                        promise.resolve(responseMap);
                    }
                }else {
                    int responseCode = -1;
                    String loginToken = (String) SPHelper.get(mContext, "loginToken", null);
                    String url = ScaleOkHttpUtils.getDailyCount(mContext, loginToken, startTime, endTime, theEmployeeId);
                    Response response = null;
                    try {
                        response = OkHttpUtils.get()
                                .url(url)
                                .build()
                                .execute();
                        if (response != null) {
                            responseCode = response.code();
                        } else {
                            responseCode = -1;
                        }
                        if (response != null && response.isSuccessful()) {
                            String json = response.body().string();
                            if (!ScaleUtil.isStringEmpty(json)) {
                                JSONObject jsonObject = new JSONObject(json);
                                WritableMap responseMap = JsonToMapUtil.jsonToMap(jsonObject);
                                promise.resolve(responseMap);// 将Map返回给js端。
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    netUtilListener.onNetRequestError(responseCode, promise);
                }
            }
        });
    }
}
