package com.torberel.scale.net;

import android.content.Context;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.torberel.scale.R;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.ScaleUtil;
import com.torberel.scale.utils.bean.CustomOrderBean;
import com.torberel.scale.utils.bean.CustomerDataInfo;
import com.torberel.scale.utils.constants.ScaleConstants;
import com.torberel.scale.utils.ormlite.beans.OrmliteDevices;
import com.torberel.scale.utils.ormlite.beans.OrmliteLocalOrder;
import com.torberel.scale.utils.ormlite.dao.OrmliteCustomDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteDevicesDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteLocalOrderDao;
import com.torberel.scale.utils.rn.ThreadPoolUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Network access helper
 *
 */
public class NetUtils {
    private final Context mContext;
    // Callback for network request errors
    private INetUtilListener netUtilListener;

    /**
     * Builds per-customer totals for a time range from two order sets and resolves a list with
     * codeId 1, or codeId -1 with a "no data" message.
     */
    public void asyncGetListGuestOrderCountWithStartTime(final int startTime, final int endTime, final Promise promise) {
        // All work runs on a ThreadPoolUtil worker, and the promise is settled from that thread.
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                List<CustomerDataInfo> debtMoneyList = new ArrayList<>();
                List<CustomerDataInfo> allMoneyList = new ArrayList<>();
                WritableMap map = Arguments.createMap();
                if (ScaleConstants.isLocalMode) {
                    try {
                        OrmliteCustomDao customDao = new OrmliteCustomDao();
                        OrmliteLocalOrderDao customOrderDao = new OrmliteLocalOrderDao();
                        // Type 0 fills debtMoneyList through setMoney. Type 2 below fills
                        // allMoneyList through setOpenMoney.
                        List<String[]> radioDataList = customOrderDao.getCustomOrderInfo(startTime, endTime, 0);
                        if (radioDataList != null) {
                            for (int i = 0; i < radioDataList.size(); i++) {
                                String[] str = radioDataList.get(i);
                                // Local rows hold strings in the order id, amount, times, so each
                                // one is parsed here.
                                int id = Integer.parseInt(str[0]);
                                String name = customDao.getCustomsById(id);
                                // Rows whose customer id has no name are dropped rather than
                                // reported with an empty name.
                                if (name != null) {
                                    CustomerDataInfo radioData = new CustomerDataInfo();
                                    radioData.setId(id);
                                    radioData.setMoney(Long.parseLong(str[1]));
                                    radioData.setTimes(Integer.parseInt(str[2]));
                                    radioData.setName(name);
                                    debtMoneyList.add(radioData);
                                }
                            }
                        }
                        radioDataList = customOrderDao.getCustomOrderInfo(startTime, endTime, 2);
                        if (radioDataList != null) {
                            for (int i = 0; i < radioDataList.size(); i++) {
                                String[] str = radioDataList.get(i);
                                int id = Integer.parseInt(str[0]);
                                String name = customDao.getCustomsById(id);
                                if (name != null) {
                                    CustomerDataInfo radioData = new CustomerDataInfo();
                                    radioData.setId(id);
                                    radioData.setOpenMoney(Long.parseLong(str[1]));
                                    radioData.setTimes(Integer.parseInt(str[2]));
                                    radioData.setName(name);
                                    allMoneyList.add(radioData);
                                }
                            }
                        }
                    } catch (SQLException e) {
                        // On a database error, whatever was read before it is still merged and
                        // resolved. The caller then sees either partial data or "no data", not a
                        // failure.
                        e.printStackTrace();
                    }
                    doMuxData(debtMoneyList, allMoneyList);
                    // Success depends only on allMoneyList as it stands after doMuxData has run
                    // with both lists.
                    if (allMoneyList.size() > 0) {
                        map.putInt("codeId", 1);
                        map.putString("message", mContext.getString(R.string.get_staff_data_success));
                        WritableArray array = Arguments.createArray();
                        for (CustomerDataInfo q : allMoneyList) {
                            WritableMap params = q.getMap();
                            array.pushMap(params);
                        }
                        map.putArray("list", array);
                        promise.resolve(map);
                    } else {
                        map.putInt("codeId", -1);
                        map.putString("message", mContext.getString(R.string.no_data));
                        promise.resolve(map);
                    }
                    return;
                }
                // Holds the status of the most recent response, so the error callback can report
                // it.
                int code = -1;
                // The stored login token is read on every call. It is null when none has been
                // saved, and it is passed on as is.
                String token = (String) SPHelper.get(mContext, "loginToken", null);
                int page = 1;
                int size = 20;
                JSONArray array;
                try {
                    int pageTotal = 0;
                    while (true) {
                        // The last argument is 2 for the list that fills money and 3 for the list
                        // that fills openMoney. The local branch fills the same two lists from
                        // types 0 and 2.
                        String uri = ScaleOkHttpUtils.listSolidiGuestOrderCount(mContext, token, startTime, endTime, page, size, 2);
                        Response response = OkHttpUtils.get().url(uri).build().execute();
                        if (response != null) {
                            code = response.code();
                        }
                        if (response != null && response.isSuccessful()) {
                            String str = response.body().string();
                            if (!ScaleUtil.isStringEmpty(str)) {
                                JSONObject json = new JSONObject(str);
                                int codeId = json.getInt("codeId");
                                if (codeId == 1) {
                                    JSONObject data = json.getJSONObject("dataObject");
                                    if (page == 1) {
                                        // The page count is read only from the first reply and
                                        // reused for later pages. For example, with pageTotal 3
                                        // and size 20, pages 1 to 3 are fetched, up to 60 rows. A
                                        // pageTotal of 0 or 1 stops after page 1.
                                        pageTotal = data.getInt("pageTotal");
                                    }
                                    array = data.getJSONArray("data");
                                    if (array.length() != 0) {
                                        for (int i = 0; i < array.length(); i++) {
                                            // Each server row is a positional array: 0 is times, 1
                                            // is name, 2 is id, 3 is amount. This order differs
                                            // from the local rows, where the columns are id,
                                            // amount, times.
                                            JSONArray arr = array.getJSONArray(i);
                                            CustomerDataInfo q = new CustomerDataInfo();
                                            q.setId(arr.getInt(2));
                                            q.setMoney(arr.getLong(3));
                                            q.setTimes(arr.getInt(0));
                                            q.setName(arr.getString(1));
                                            debtMoneyList.add(q);
                                        }
                                        if (page < pageTotal) {
                                            page++;
                                        } else {
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                    // Both counters must be reset before the second query. Otherwise it would
                    // start on the page where the first loop stopped, with the first query's page
                    // count.
                    page = 1;
                    pageTotal = 0;
                    while (true) {
                        String uri = ScaleOkHttpUtils.listSolidiGuestOrderCount(mContext, token, startTime, endTime, page, size, 3);
                        Response response = OkHttpUtils.get().url(uri).build().execute();
                        if (response != null) {
                            code = response.code();
                        }
                        if (response != null && response.isSuccessful()) {
                            String str = response.body().string();
                            if (!ScaleUtil.isStringEmpty(str)) {
                                JSONObject json = new JSONObject(str);
                                int codeId = json.getInt("codeId");
                                if (codeId == 1) {
                                    JSONObject data = json.getJSONObject("dataObject");
                                    if (page == 1) {
                                        pageTotal = data.getInt("pageTotal");
                                    }
                                    array = data.getJSONArray("data");
                                    if (array.length() != 0) {
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONArray arr = array.getJSONArray(i);
                                            CustomerDataInfo q = new CustomerDataInfo();
                                            q.setId(arr.getInt(2));
                                            q.setOpenMoney(arr.getLong(3));
                                            q.setTimes(arr.getInt(0));
                                            q.setName(arr.getString(1));
                                            allMoneyList.add(q);
                                        }
                                        if (page < pageTotal) {
                                            page++;
                                        } else {
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                    doMuxData(debtMoneyList, allMoneyList);
                    if (allMoneyList.size() > 0) {
                        map.putInt("codeId", 1);
                        map.putString("message", mContext.getString(R.string.get_staff_data_success));
                        WritableArray array1 = Arguments.createArray();
                        for (CustomerDataInfo q : allMoneyList) {
                            WritableMap params = q.getMap();
                            array1.pushMap(params);
                        }
                        map.putArray("list", array1);
                        promise.resolve(map);
                    } else {
                        map.putInt("codeId", -1);
                        map.putString("message", mContext.getString(R.string.no_data));
                        promise.resolve(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception on any page, such as I/O, a JSON parse error or a missing key,
                    // discards both lists. It reports the last HTTP status, or -1 if no response
                    // arrived.
                    netUtilListener.onNetRequestError(code, promise);
                }
            }
        });
    }

    /**
     * Returns one page of a customer's orders in the range, 20 per page, with page numbering as
     * the caller passes it.
     */
    public void asyncGetListGuestOrderWithStartTime(final int startTime, final int endTime, final int customId, final int page, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                if (ScaleConstants.isLocalMode) {
                    try {
                        OrmliteLocalOrderDao dao = new OrmliteLocalOrderDao();
                        int total = dao.queryShowCustomOrdersCount(startTime, endTime, customId);
                        // Ceiling division into pages of 20, e.g. total 45 gives 3 pages, 40 gives
                        // 2 and 0 gives 0. The 20 here must stay equal to the page size passed to
                        // the query and reported as "size".
                        int pageNo = (total % 20 == 0) ? total / 20 : total / 20 + 1;
                        List<OrmliteLocalOrder> localOrderList = dao.queryOnTimeCustomOrderTotalByPage(startTime, endTime, 20, page, customId);
                        JSONObject json = new JSONObject();
                        json.put("codeId", 1);
                        json.put("message", mContext.getString(R.string.get_orders_success));
                        // The local reply is built with the same top-level keys the remote branch
                        // passes through: codeId, message, page, size and dataObject. This lets
                        // the caller read both modes the same way.
                        json.put("endTime", String.valueOf(endTime));
                        json.put("startTime", String.valueOf(startTime));
                        json.put("page", page);
                        json.put("size", 20);
                        JSONObject obj = new JSONObject();
                        // When the query returns null, dataObject stays empty, without "data" or
                        // "pageTotal".
                        if (localOrderList != null) {
                            JSONArray array = new JSONArray();
                            for (int i = 0; i < localOrderList.size(); i++) {
                                OrmliteLocalOrder entity = localOrderList.get(i);
                                JSONObject q = new JSONObject();
                                q.put("discount", entity.getOrderDiscount());
                                // Locally stored orders always report platform "0".
                                q.put("fromPlatform", "0");
                                q.put("orderDetails", entity.getOrderDetails());
                                q.put("orderDiscountPrice", entity.getOrderClosingPrices());
                                q.put("orderFee", entity.getOrderTotalPrices());
                                q.put("orderName", entity.getOrderGoodsName());
                                q.put("orderNo", entity.getOrderKey());
                                // Local order types are mapped onto the server's status and type
                                // codes: 0 gives status 2 type 2, 1 gives status 2 type 3, 2 gives
                                // status 3 type 2. Any other value gets neither key. The same
                                // mapping is repeated in asyncGetListGuestOrder and both copies
                                // must change together.
                                if (entity.getOrderType() == 0) {
                                    q.put("orderStatus", 2);
                                    q.put("orderType", 2);
                                } else if (entity.getOrderType() == 1) {
                                    q.put("orderStatus", 2);
                                    q.put("orderType", 3);
                                } else if (entity.getOrderType() == 2) {
                                    q.put("orderStatus", 3);
                                    q.put("orderType", 2);
                                }
                                q.put("preferentialPrice", entity.getOrderDiscountMoney());
                                q.put("profit", entity.getProfit());
                                q.put("updateTime", entity.getOrderTimestamp());
                                q.put("guestId", entity.getCustomID());
                                array.put(q);
                            }
                            obj.put("data", array);
                            obj.put("pageTotal", pageNo);
                        }
                        json.put("dataObject", obj);
                        WritableMap map = JsonToMapUtil.jsonToMap(json);
                        promise.resolve(map);
                    } catch (Exception e) {
                        e.printStackTrace();
                        WritableMap map = Arguments.createMap();
                        map.putInt("codeId", -1);
                        map.putString("message", mContext.getString(R.string.get_orders_failed_list));
                        promise.resolve(map);
                    }
                    return;
                }
                int code = -1;
                String token = (String) SPHelper.get(mContext, "loginToken", null);
                int size = 20;
                // Only the requested page is fetched. The server JSON is handed back unchanged,
                // whatever its codeId.
                String uri = ScaleOkHttpUtils.listSolidiGuestOrder(mContext, token, startTime, endTime, page, size, customId);
                try {
                    Response response = OkHttpUtils.get().url(uri).build().execute();
                    if (response != null) {
                        code = response.code();
                    }
                    if (response != null && response.isSuccessful()) {
                        String str = response.body().string();
                        if (!ScaleUtil.isStringEmpty(str)) {
                            JSONObject json = new JSONObject(str);
                            WritableMap map = JsonToMapUtil.jsonToMap(json);
                            promise.resolve(map);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on a null or non-2xx response, an empty body, or an exception.
                netUtilListener.onNetRequestError(code, promise);
            }
        });
    }

    /**
     * Returns every order of one customer in the range as a flat list. The local branch reads them
     * in a single unpaged query.
     */
    public void asyncGetListGuestOrder(final int startTime, final int endTime, final int customId, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap map = Arguments.createMap();
                if (ScaleConstants.isLocalMode) {
                    try {
                        List<JSONObject> dataList = new ArrayList<>();
                        OrmliteLocalOrderDao customOrderDao = new OrmliteLocalOrderDao();
                        List<OrmliteLocalOrder> orderList = customOrderDao.queryOnTimeCustomOrderTotal(startTime, endTime, customId);
                        if (orderList != null) {
                            for (int i = 0; i < orderList.size(); i++) {
                                OrmliteLocalOrder entity = orderList.get(i);
                                JSONObject q = new JSONObject();
                                q.put("discount", entity.getOrderDiscount());
                                q.put("fromPlatform", "0");
                                q.put("orderDetails", entity.getOrderDetails());
                                q.put("orderDiscountPrice", entity.getOrderClosingPrices());
                                q.put("orderFee", entity.getOrderTotalPrices());
                                q.put("orderName", entity.getOrderGoodsName());
                                q.put("orderNo", entity.getOrderKey());
                                // Same local-to-server mapping as in
                                // asyncGetListGuestOrderWithStartTime. Keep the two in step.
                                if (entity.getOrderType() == 0) {
                                    q.put("orderStatus", 2);
                                    q.put("orderType", 2);
                                } else if (entity.getOrderType() == 1) {
                                    q.put("orderStatus", 2);
                                    q.put("orderType", 3);
                                } else if (entity.getOrderType() == 2) {
                                    q.put("orderStatus", 3);
                                    q.put("orderType", 2);
                                }
                                q.put("preferentialPrice", entity.getOrderDiscountMoney());
                                q.put("profit", entity.getProfit());
                                q.put("updateTime", entity.getOrderTimestamp());
                                q.put("guestId", entity.getCustomID());
                                dataList.add(q);
                            }
                        }
                        if (dataList.size() > 0) {
                            map.putInt("codeId", 1);
                            map.putString("message", mContext.getString(R.string.get_customer_data_success));
                            WritableArray array = Arguments.createArray();
                            for (JSONObject q : dataList) {
                                WritableMap params = JsonToMapUtil.jsonToMap(q);
                                array.pushMap(params);
                            }
                            map.putArray("list", array);
                            promise.resolve(map);
                        } else {
                            map.putInt("codeId", -1);
                            map.putString("message", mContext.getString(R.string.no_data));
                            promise.resolve(map);
                        }
                    } catch (Exception e) {
                        // Any local failure, including a JSON error, resolves with codeId -1
                        // instead of rejecting.
                        e.printStackTrace();
                        map.putInt("codeId", -1);
                        map.putString("message", mContext.getString(R.string.get_customer_data_failed));
                        promise.resolve(map);
                    }
                    return;
                }
                String token = (String) SPHelper.get(mContext, "loginToken", null);
                // The server query is fixed to type 3.
                int type = 3;
                int page = 1;
                int size = 20;
                int pageTotal = 0;
                JSONArray array;
                try {
                    List<JSONObject> dataList = new ArrayList<>();
                    while (true) {
                        String uri = ScaleOkHttpUtils.listSolidiGuestOrder(mContext, token, startTime, endTime, page, size, customId, type);
                        Response response = OkHttpUtils.get().url(uri).build().execute();
                        if (response != null && response.isSuccessful()) {
                            String str = response.body().string();
                            if (!ScaleUtil.isStringEmpty(str)) {
                                JSONObject json = new JSONObject(str);
                                int codeId = json.getInt("codeId");
                                if (codeId == 1) {
                                    JSONObject data = json.getJSONObject("dataObject");
                                    if (page == 1) {
                                        pageTotal = data.getInt("pageTotal");
                                    }
                                    array = data.getJSONArray("data");
                                    // Unlike the count method, an empty page does not end the
                                    // loop. Paging stops only by comparison with pageTotal or on a
                                    // non-1 codeId.
                                    if (array.length() > 0) {
                                        for (int i = 0; i < array.length(); i++) {
                                            dataList.add(array.getJSONObject(i));
                                        }
                                    }
                                    if (page < pageTotal) {
                                        page++;
                                    } else {
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }
                        }
                    }
                    if (dataList.size() > 0) {
                        map.putInt("codeId", 1);
                        map.putString("message", mContext.getString(R.string.get_customer_data_success));
                        WritableArray array1 = Arguments.createArray();
                        for (JSONObject q : dataList) {
                            WritableMap params = JsonToMapUtil.jsonToMap(q);
                            array1.pushMap(params);
                        }
                        map.putArray("list", array1);
                        promise.resolve(map);
                    } else {
                        map.putInt("codeId", -1);
                        map.putString("message", mContext.getString(R.string.no_data));
                        promise.resolve(map);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // This method does not track the HTTP status, so failures are always reported
                    // as -1.
                    netUtilListener.onNetRequestError(-1, promise);
                }

            }
        });

    }

    /**
     * Marks the given credit orders as paid, either in the local database or through the server,
     * and resolves codeId 1 on success or -1 on failure.
     */
    public void asyncPayCreditOrders(final List<CustomOrderBean> list, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap map = Arguments.createMap();
                if (ScaleConstants.isLocalMode) {
                    // Builds an SQL IN list, e.g. orders A1 and O'B give ('A1','O''B'). An empty
                    // list gives "()", and a null order number becomes 'null'.
                    StringBuilder orderNoString = new StringBuilder("(");
                    for (int k = 0; k < list.size(); k++) {
                        // Quotes are doubled so an order number cannot break out of the SQL literal
                        orderNoString.append("'").append(String.valueOf(list.get(k).getOrderNo()).replace("'", "''")).append("'");
                        if (k != list.size() - 1) {
                            orderNoString.append(",");
                        }
                    }
                    orderNoString.append(")");
                    try {
                        OrmliteLocalOrderDao customOrderDao = new OrmliteLocalOrderDao();
                        // All listed orders are updated in one statement.
                        customOrderDao.updateCustomOrderStatus(orderNoString.toString());
                        //支付成功resolve
                        map.putInt("codeId", 1);
                        map.putString("message", mContext.getString(R.string.checkout_success));
                        promise.resolve(map);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        //支付失败resolve
                        map.putInt("codeId", -1);
                        map.putString("message", mContext.getString(R.string.checkout_failed));
                        promise.resolve(map);
                    }
                    return;
                }
                int code = -1;
                String token = (String) SPHelper.get(mContext, "loginToken", null);
                // The order list goes to the server as a single form field named "json".
                String url = ScaleOkHttpConstants.SERVER_IP + "orderService/payCreditOrders";
                String params = ScaleOkHttpUtils.packageChanageOrderJsonParams(mContext, token, list);
                LogUtils.d("NetHealthUtils", "asyncPayCreditOrders URL = " + url);
                try {
                    Response response = OkHttpUtils.post().url(url).addParams("json", params).build().execute();
                    if (response != null) {
                        code = response.code();
                    }
                    if (response != null && response.isSuccessful()) {
                        String str = response.body().string();
                        if (!ScaleUtil.isStringEmpty(str)) {
                            JSONObject json = new JSONObject(str);
                            int codeId = json.getInt("codeId");
                            if (codeId == 1) {
                                //支付成功resolve
                                map.putInt("codeId", 1);
                                map.putString("message", mContext.getString(R.string.checkout_success));
                                promise.resolve(map);
                            } else {
                                //支付失败resolve
                                map.putInt("codeId", -1);
                                // A business-level rejection shows the server's own message to the
                                // user.
                                map.putString("message", json.getString("message"));
                                promise.resolve(map);
                            }
                            // Any parsed body ends here, so the error listener sees only transport
                            // or parse failures.
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                netUtilListener.onNetRequestError(code, promise);
            }
        });

    }

    /**
     * Stores a scale as an online device and makes its MAC address the selected device.
     */
    private void saveScaleData(String macAddress, String name, String defName, String info, String number, int id, int protocolFlag, String deviceType) throws Exception {
        OrmliteDevicesDao devicesDao = new OrmliteDevicesDao();
        List<OrmliteDevices> wifiList = devicesDao.queryDevicesByTpye("wifiScale");
        List<OrmliteDevices> btList = devicesDao.queryDevicesByTpye("btScale");
        List<OrmliteDevices> netList = devicesDao.queryDevicesByTpye("netScale");
        List<OrmliteDevices> list = new ArrayList<>();
        if (wifiList != null && !wifiList.isEmpty())
            list.addAll(wifiList);
        if (btList != null && !btList.isEmpty())
            list.addAll(btList);
        if (netList != null && !netList.isEmpty())
            list.addAll(netList);
        OrmliteDevices entity = new OrmliteDevices();
        entity.setIsOnline(1);
        entity.setName(name);
        entity.setDefname(defName);
        entity.setMacAddress(macAddress);
        entity.setId(id);
        // An empty info leaves the field unset. A non-numeric value throws NumberFormatException
        // to the caller before anything is saved.
        if (!ScaleUtil.isStringEmpty(info))
            entity.setInfo(Integer.parseInt(info));
        entity.setType(deviceType);
        entity.setNumber(number);
        entity.setProtocolFlag(protocolFlag);
        devicesDao.devicesAdd(entity);
        // The selection is written only after devicesAdd returns. If the insert throws, the
        // previous selection stays.
        SPHelper.put(mContext, "selectDevice", entity.getMacAddress());
    }
}
