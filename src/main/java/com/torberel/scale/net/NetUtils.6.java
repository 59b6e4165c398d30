package com.torberel.scale.net;

import android.content.Context;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.torberel.scale.R;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.ScaleUtil;
import com.torberel.scale.utils.TimeUlit;
import com.torberel.scale.utils.bean.CustomerDataInfo;
import com.torberel.scale.utils.constants.ScaleConstants;
import com.torberel.scale.utils.ormlite.beans.OrmliteLocalOrder;
import com.torberel.scale.utils.ormlite.dao.OrmliteLocalOrderDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteLocalOrderDetailDao;
import com.torberel.scale.utils.rn.ThreadPoolUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import java.text.ParseException;
import java.util.List;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each public method queues its work on ThreadPoolUtil and returns at once, and the Promise is
 * settled on the pool thread. When isLocalMode is set, results come from the local ORMLite tables
 * and are shaped to match the server's JSON. Otherwise the server's JSON is passed through as is.
 */
public class NetUtils {

    private final Context mContext;
    private INetUtilListener netUtilListener;

    public void asyncGetAllOrderCountWithStartTime(final int startTime, final int endTime, final int theEmployeeId, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                // Used only for the elapsed-time log after a successful remote fetch.
                long startTimeResult = System.currentTimeMillis();
                int endAt = endTime;
                try {
                    // Only this method clamps the end of the range to
                    // TimeUlit.getCurrentEndTime(). If that throws ParseException, the caller's
                    // endTime is used unchanged.
                    int currentEndTime = (int) TimeUlit.getCurrentEndTime();
                    endAt = endAt > currentEndTime ? currentEndTime : endAt;
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (ScaleConstants.isLocalMode) {
                    try {
                        OrmliteLocalOrderDao localOrderDao = new OrmliteLocalOrderDao();
                        List datas = localOrderDao.queryOrderTotalSum(startTime, endAt);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("codeId", 1);
                        jsonObject.put("message", mContext.getString(R.string.get_stats_success));
                        jsonObject.put("endTime", String.valueOf(endAt));
                        jsonObject.put("startTime", String.valueOf(startTime));
                        JSONObject data = new JSONObject();

                        long offLineMoneyTotal = 0;
                        long offLineCountTotal = 0;
                        long unPayMoneyTotal = 0;
                        long unPayCountTotal = 0;
                        long refundCountTotal = 0;
                        long refundMoneyTotal = 0;
                        long profitTotal = 0;
                        long unPayProfitTotal = 0;
                        if (datas == null) {
                            return;
                        }
                        // Local mode has no online orders, so both online fields are always 0.
                        data.put("onlineCount", 0);
                        data.put("online", 0);
                        // Each row is a String array of status, money, profit and count. Status
                        // "2" feeds only the unPay totals. Any other status feeds the offline
                        // totals, and status "1" is also added to the refund totals, so refunds
                        // are part of offline, not separate from it. Example rows
                        // {"0","500","100","3"}, {"1","200","40","1"}, {"2","300","60","2"} give
                        // offline 700, offlineCount 4, profit 140, refund 200, refundCount 1,
                        // unPay 300, unPayCount 2 and unPayProfit 60.
                        for (int i = 0; i < datas.size(); i++) {
                            String[] temp = (String[]) datas.get(i);
                            if (temp[0].equals("2")) {
                                unPayMoneyTotal += Long.parseLong(temp[1]);
                                unPayCountTotal += Integer.parseInt(temp[3]);
                                unPayProfitTotal += Long.parseLong(temp[2]);
                            } else {
                                offLineMoneyTotal += Long.parseLong(temp[1]);
                                offLineCountTotal += Integer.parseInt(temp[3]);
                                profitTotal += Long.parseLong(temp[2]);
                                if (temp[0].equals("1")) {
                                    refundCountTotal += Integer.parseInt(temp[3]);
                                    refundMoneyTotal += Long.parseLong(temp[1]);
                                }
                            }
                        }
                        data.put("offline", offLineMoneyTotal);
                        data.put("offlineCount", offLineCountTotal);
                        data.put("refundCount", refundCountTotal);
                        data.put("profit", profitTotal);
                        data.put("refund", refundMoneyTotal);
                        data.put("unPayCount", unPayCountTotal);
                        data.put("unPayProfit", unPayProfitTotal);
                        data.put("unPay", unPayMoneyTotal);
                        jsonObject.put("dataObject", data);
                        WritableMap writableMap = JsonToMapUtil.jsonToMap(jsonObject);
                        promise.resolve(writableMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        WritableMap writableMap = Arguments.createMap();
                        writableMap.putInt("codeId", -1);
                        writableMap.putString("message", mContext.getString(R.string.get_stats_failed));
                        promise.resolve(writableMap);
                    }
                } else {
                    // The token may be null when no login is stored. A missing isBossLogin flag
                    // counts as a boss login.
                    String token = (String) SPHelper.get(mContext, "loginToken", null);
                    Boolean bossLogin = (Boolean) SPHelper.get(mContext, "isBossLogin", true);
                    String url;

                    // A non-boss login always requests the overall sum and ignores theEmployeeId.
                    // A boss login filters by employee only when the id is above 0, and 0 or a
                    // negative id means all employees.
                    if (!bossLogin) {
                        url = ScaleOkHttpUtils.getSalesStatisticsSum(mContext, token, startTime, endAt);
                    } else {
                        if (theEmployeeId > 0) { // 参数为 employeeId 查询所有则不需要传入此参数
                            url = ScaleOkHttpUtils.getSalesStatisticsSum(mContext, token, startTime, endAt, theEmployeeId);
                        } else {
                            url = ScaleOkHttpUtils.getSalesStatisticsSum(mContext, token, startTime, endAt);
                        }
                    }
                    // Stays -1 if execute throws or returns null, so the listener can tell that no
                    // HTTP status was received.
                    int status = -1;
                    try {
                        Response response = OkHttpUtils.get().url(url).build().execute();
                        if (response != null) {
                            status = response.code();
                        }
                        // Only a successful response with a non-empty body resolves the promise
                        // directly. Everything else falls through to the error listener below.
                        if (response != null && response.isSuccessful()) {
                            String result = response.body().string();
                            if (!ScaleUtil.isStringEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);
                                WritableMap writableMap = JsonToMapUtil.jsonToMap(jsonObject);
                                promise.resolve(writableMap);
                                LogUtils.d("NetHealthUtils", "********************* 获取统计信息用时：" + (System.currentTimeMillis() - startTimeResult) + "ms");
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached on any non-2xx status, an empty body, a JSON parse failure or a
                    // thrown exception. The status is -1 when no response code was read. The
                    // listener must be set before a remote call and is then responsible for
                    // settling the promise.
                    netUtilListener.onNetRequestError(status, promise);
                }
            }
        });
    }

    /**
     * 获取商品销售统计
     */
    public void asyncGetListGoodsCountWithStartTime(final int startTime, final int endTime, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                if (ScaleConstants.isLocalMode) {
                    try {
                        OrmliteLocalOrderDetailDao detailDao = new OrmliteLocalOrderDetailDao();
                        List resultList = detailDao.queryGoodOrderDetailByName(startTime, endTime);
                        JSONObject resultJson = new JSONObject();
                        resultJson.put("codeId", 1);
                        resultJson.put("message", mContext.getString(R.string.get_product_stats_success));
                        JSONObject dataJson = new JSONObject();
                        if (resultList != null) {
                            JSONArray dataArray = new JSONArray();
                            // Each row is name, money, weight, count and sales, in that order. If
                            // the DAO returns null, dataObject is sent without a goodsCount key.
                            for (int i = 0; i < resultList.size(); i++) {
                                String[] temp = (String[]) resultList.get(i);
                                JSONObject data = new JSONObject();
                                data.put("count", Integer.parseInt(temp[3]));
                                data.put("goodsName", temp[0]);
                                data.put("money", Long.parseLong(temp[1]));
                                data.put("sales", Integer.parseInt(temp[4]));
                                data.put("weight", Long.parseLong(temp[2]));
                                dataArray.put(data);
                            }
                            dataJson.put("goodsCount", dataArray);
                        }
                        resultJson.put("dataObject", dataJson);
                        WritableMap response = JsonToMapUtil.jsonToMap(resultJson);
                        promise.resolve(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        WritableMap writableMap = Arguments.createMap();
                        writableMap.putInt("codeId", -1);
                        writableMap.putString("message", mContext.getString(R.string.get_product_stats_failed));
                        promise.resolve(writableMap);
                    }
                } else {
                    String token = (String) SPHelper.get(mContext, "loginToken", null);
                    Boolean bossLogin = (Boolean) SPHelper.get(mContext, "isBossLogin", true);
                    String url;

                    // A boss login requests shop-wide goods figures. Any other login requests the
                    // employee's own figures.
                    if (bossLogin) {
                        url = ScaleOkHttpUtils.getSalesStatistics(mContext, token, startTime, endTime);
                    } else {
                        url = ScaleOkHttpUtils.getEmployeeSalesStatistics(mContext, token, startTime, endTime);
                    }
                    int code = -1;
                    try {
                        Response response = OkHttpUtils.get().url(url).build().execute();
                        if (response != null)
                            code = response.code();
                        if (response != null && response.isSuccessful()) {
                            String result = response.body().string();
                            if (!ScaleUtil.isStringEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);
                                WritableMap writableMap = JsonToMapUtil.jsonToMap(jsonObject);
                                promise.resolve(writableMap);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(code, promise);
                }
            }
        });
    }

    /**
     * 分页获取订单（每页 20 条）
     */
    public void asyncGetOrdersByStartTime(final int startTime, final int endTime, final int theEmployeeId, final int page, final String orderBy, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                if (ScaleConstants.isLocalMode) {
                    try {
                        OrmliteLocalOrderDao localOrderDao = new OrmliteLocalOrderDao();
                        int count = localOrderDao.queryShowOrdersCount(startTime, endTime);
                        // Ceiling division by the fixed page size of 20: count 40 gives 2 pages,
                        // count 41 gives 3, and count 0 gives 0.
                        int pageTotal = count % 20 == 0 ? count / 20 : (count / 20 + 1);
                        // The page size 20 here must stay equal to the "size" written below and to
                        // the size sent in the remote request.
                        List<OrmliteLocalOrder> localOrderList = localOrderDao.queryOnTimeOrderTotalByPage(startTime, endTime, 20, page);
                        JSONObject resultJson = new JSONObject();
                        resultJson.put("codeId", 1);
                        resultJson.put("message", mContext.getString(R.string.get_orders_success));
                        resultJson.put("endTime", String.valueOf(endTime));
                        resultJson.put("startTime", String.valueOf(startTime));
                        resultJson.put("page", page);
                        resultJson.put("size", 20);
                        JSONObject dataObject = new JSONObject();
                        if (localOrderList != null) {
                            JSONArray orderArray = new JSONArray();
                            for (int index = 0; index < localOrderList.size(); index++) {
                                OrmliteLocalOrder localOrder = localOrderList.get(index);
                                JSONObject orderObject = new JSONObject();
                                orderObject.put("discount", localOrder.getOrderDiscount());
                                orderObject.put("fromPlatform", "0");
                                orderObject.put("orderDetails", localOrder.getOrderDetails());
                                orderObject.put("orderDiscountPrice", localOrder.getOrderClosingPrices());
                                orderObject.put("orderFee", localOrder.getOrderTotalPrices());
                                orderObject.put("orderName", localOrder.getOrderGoodsName());
                                orderObject.put("orderNo", localOrder.getOrderKey());
                                // Maps the local order type onto the remote status/type pair: 0
                                // becomes status 2 and type 2, 1 becomes status 2 and type 3, and
                                // 2 becomes status 3 and type 2. Any other type leaves both keys
                                // out of the order object.
                                if (localOrder.getOrderType() == 0) {
                                    orderObject.put("orderStatus", 2);
                                    orderObject.put("orderType", 2);
                                } else if (localOrder.getOrderType() == 1) {
                                    orderObject.put("orderStatus", 2);
                                    orderObject.put("orderType", 3);
                                } else if (localOrder.getOrderType() == 2) {
                                    orderObject.put("orderStatus", 3);
                                    orderObject.put("orderType", 2);
                                }
                                orderObject.put("preferentialPrice", localOrder.getOrderDiscountMoney());
                                orderObject.put("profit", localOrder.getProfit());
                                orderObject.put("updateTime", localOrder.getOrderTimestamp());
                                orderObject.put("guestId", localOrder.getCustomID());
                                orderArray.put(orderObject);
                            }
                            dataObject.put("data", orderArray);
                            // pageTotal is only written when the DAO returned a list, so callers
                            // can see a dataObject with neither data nor pageTotal.
                            dataObject.put("pageTotal", pageTotal);
                        }
                        resultJson.put("dataObject", dataObject);
                        WritableMap resultMap = JsonToMapUtil.jsonToMap(resultJson);
                        promise.resolve(resultMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        WritableMap writableMap = Arguments.createMap();
                        writableMap.putInt("codeId", -1);
                        writableMap.putString("message", mContext.getString(R.string.get_orders_failed_list));
                        promise.resolve(writableMap);
                    }
                } else {
                    String token = (String) SPHelper.get(mContext, "loginToken", null);
                    Boolean bossLogin = (Boolean) SPHelper.get(mContext, "isBossLogin", true);

                    String url;
                    if (bossLogin) {
                        if (theEmployeeId > 0) { // 参数为 employeeId 查询所有则不需要传入此参数
                            url = ScaleOkHttpUtils.getOrdersByPage(mContext, token, page, startTime, endTime, 20, theEmployeeId, orderBy);
                        } else {
                            url = ScaleOkHttpUtils.getOrdersByPage(mContext, token, page, startTime, endTime, 20, orderBy);
                        }
                    } else {
                        url = ScaleOkHttpUtils.getOrdersByPage(mContext, token, page, startTime, endTime, 20, orderBy);
                    }

                    int code = -1;
                    try {
                        Response response = OkHttpUtils.get().url(url).build().execute();

                        if (response != null) {
                            code = response.code();
                        }

                        if (response != null && response.isSuccessful()) {
                            String result = response.body().string();
                            if (!ScaleUtil.isStringEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);
                                WritableMap writableMap = JsonToMapUtil.jsonToMap(jsonObject);
                                promise.resolve(writableMap);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(code, promise);
                }
            }
        });
    }

    /**
     * 获取按年的销售统计
     */
    public void asyncGetListOrderCountByYearWithStartTime(final int timestamp, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                String token = (String) SPHelper.get(mContext, "loginToken", null);
                Boolean bossLogin = (Boolean) SPHelper.get(mContext, "isBossLogin", true);

                String url;
                if (bossLogin) {
                    url = ScaleOkHttpUtils.getSalesStatisticsSumOnYear(mContext, token, timestamp);
                } else {
                    url = ScaleOkHttpUtils.getEmployeeSalesStatisticsSumOnYear(mContext, token, timestamp);
                }

                int code = -1;
                try {
                    Response response = OkHttpUtils.get().url(url).build().execute();
                    if (response != null)
                        code = response.code();
                    if (response != null && response.isSuccessful()) {
                        String result = response.body().string();
                        if (!ScaleUtil.isStringEmpty(result)) {
                            JSONObject jsonObject = new JSONObject(result);
                            WritableMap writableMap = JsonToMapUtil.jsonToMap(jsonObject);
                            promise.resolve(writableMap);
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
     * 获取每日订单销售统计
     */
    public void asyncGetListOrderCountByMonthWithStartTime(final int timestamp, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                if (ScaleConstants.isLocalMode) {
                    try {
                        OrmliteLocalOrderDao localOrderDao = new OrmliteLocalOrderDao();
                        List resultList = localOrderDao.queryMonthTotalSum(timestamp);
                        JSONObject resultJson = new JSONObject();
                        resultJson.put("codeId", 1);
                        resultJson.put("message", mContext.getString(R.string.found_daily_stats));
                        JSONArray dataArray = new JSONArray();
                        if (resultList != null) {
                            for (int index = 0; index < resultList.size(); index++) {
                                // Each row is day, then orderDiscountPrice. The day string doubles
                                // as the id. Unlike the other local queries, dataObject here is an
                                // array.
                                String[] statisticsArray = (String[]) resultList.get(index);
                                JSONObject statisticsObject = new JSONObject();
                                statisticsObject.put("day", statisticsArray[0]);
                                statisticsObject.put("fromPlatform", 0);
                                statisticsObject.put("orderDiscountPrice", Long.parseLong(statisticsArray[1]));
                                statisticsObject.put("id", statisticsArray[0]);
                                dataArray.put(statisticsObject);
                            }
                        }
                        resultJson.put("dataObject", dataArray);
                        WritableMap resultMap = JsonToMapUtil.jsonToMap(resultJson);
                        promise.resolve(resultMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        WritableMap writableMap = Arguments.createMap();
                        writableMap.putInt("codeId", -1);
                        writableMap.putString("message", mContext.getString(R.string.found_daily_stats));
                        promise.resolve(writableMap);
                    }
                } else {
                    String token = (String) SPHelper.get(mContext, "loginToken", null);
                    Boolean bossLogin = (Boolean) SPHelper.get(mContext, "isBossLogin", true);

                    String url;
                    if (bossLogin) {
                        url = ScaleOkHttpUtils.getSalesStatisticsSumOnMonth(mContext, token, timestamp);
                    } else {
                        url = ScaleOkHttpUtils.getEmployeeSalesStatisticsSumOnMonth(mContext, token, timestamp);
                    }
                    int code = -1;
                    try {
                        Response response = OkHttpUtils.get().url(url).build().execute();

                        if (response != null) {
                            code = response.code();
                        }

                        if (response != null && response.isSuccessful()) {
                            String result = response.body().string();
                            if (!ScaleUtil.isStringEmpty(result)) {
                                JSONObject jsonObject = new JSONObject(result);
                                WritableMap writableMap = JsonToMapUtil.jsonToMap(jsonObject);
                                promise.resolve(writableMap);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(code, promise);
                }
            }
        });
    }

    /**
     * 获取店员统计
     */
    public void asyncGeListEmployeeCountWithStartTime(final int startTime, final int endTime, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                String token = (String) SPHelper.get(mContext, "loginToken", null);

                String url = ScaleOkHttpUtils.getEmployeeStatisticsSum(mContext, token, startTime, endTime);

                int code = -1;
                try {
                    Response response = OkHttpUtils.get().url(url).build().execute();
                    if (response != null) {
                        code = response.code();
                    }
                    if (response != null && response.isSuccessful()) {
                        String result = response.body().string();
                        if (!ScaleUtil.isStringEmpty(result)) {
                            JSONObject jsonObject = new JSONObject(result);
                            WritableMap writableMap = JsonToMapUtil.jsonToMap(jsonObject);
                            promise.resolve(writableMap);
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
     * Linear scan that returns the first entry with the same id, or null when none matches. The
     * merge therefore costs one full scan of muxedList per based entry.
     */
    private CustomerDataInfo findDataInfo(CustomerDataInfo item, List<CustomerDataInfo> treeSet) {
        for (CustomerDataInfo cus : treeSet) {
            if (item.getId() == cus.getId()) {
                return cus;
            }
        }
        return null;
    }

    /**
     * Merges basedList into muxedList in place, matching by id. On a match, money is overwritten
     * with the based value rather than summed, while times is summed. For example, muxed {id 5,
     * money 100, times 2} plus based {id 5, money 80, times 3} gives money 80 and times 5.
     * Unmatched entries are appended as the same objects, so a later based entry with a repeated
     * id merges into the one appended earlier.
     */
    private void doMuxData(List<CustomerDataInfo> basedList, List<CustomerDataInfo> muxedList) {
        for (CustomerDataInfo info : basedList) {
            CustomerDataInfo customerDataInfo = findDataInfo(info, muxedList);
            if (customerDataInfo != null) {
                customerDataInfo.setMoney(info.getMoney());
                customerDataInfo.setTimes(customerDataInfo.getTimes() + info.getTimes());
            } else {
                muxedList.add(info);
            }
        }
    }


}
