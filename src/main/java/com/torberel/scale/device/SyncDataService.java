/*
 * Runs two background loops for a singleton tied to the first Context passed in: one calls a token
 * refresh endpoint on a timer, the other uploads locally stored orders to the server and deletes
 * them once the server accepts them. onStart launches both threads, and onStop signals and
 * interrupts them, then drops the references so a later onStart builds fresh threads. Both loops
 * wait while there is no network or no "loginToken" in shared preferences. The upload loop reads
 * pending orders through the ORMLite DAO, posts them in batches of five as hand-built JSON under
 * the "json" form field, and removes each accepted batch with its detail rows.
 */
package com.torberel.scale.device;

import android.content.Context;

import com.j256.ormlite.dao.ForeignCollection;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.ScaleUtil;
import com.torberel.scale.utils.TimeUlit;
import com.torberel.scale.utils.bean.UserInfo;
import com.torberel.scale.utils.ormlite.OrmliteDatabaseHandler;
import com.torberel.scale.utils.ormlite.beans.OrmliteOrder;
import com.torberel.scale.utils.ormlite.beans.OrmliteOrderDetail;
import com.torberel.scale.utils.ormlite.dao.OrmliteOrderDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteOrderDetailDao;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 数据同步线程
 *
 */

public class SyncDataService {
    private final static String  TAG  = "DevicesService";
    public static SyncDataService instance;

    private Context mContext;
    private RefreshTokenThread refreshThread;
    private SyncThread syncThread;
    private final static int REFRESH_TOKEN_TIME = 10 * 60 * 1000;//刷新token的频率，10分钟
    private final static int SYNC_TIME = 5000;//同步数据频率
    private final static int SYNC_DATA_LEN = 5;//每次同步订单的条数
    private SyncDataService(Context context){
        mContext = context;
    }
    /**
     * Lazily creates the single instance; the Context from the first call is kept, and contexts
     * passed on later calls are ignored.
     */
    public static SyncDataService getInstance(Context context){
        if(instance == null){
            instance = new SyncDataService(context);
        }
        return instance;
    }

    /**
     * Starts the token refresher before the sync loop; each start method skips creation while it
     * still holds a thread reference, so repeated onStart calls don't add threads.
     */
    public void onStart() {
        LogUtils.d(TAG, "SyncDataService onStart ");

        startRefreshTokenThread();
        startSyncThread();
    }

    /**
     * Stops the sync thread first, then the refresher; the interrupt inside each stopThread cuts
     * short any sleep in progress so the loop sees its cleared flag.
     */
    public void onStop() {
        LogUtils.d(TAG, "SyncDataService onStop");
        stopSyncThread();
        stopRefreshTokenThread();

    }

    private void startRefreshTokenThread(){
        if(refreshThread == null) {
            refreshThread = new RefreshTokenThread();
            refreshThread.start();
        }
    }
    /**
     * Nulling the reference after stopping lets the next startRefreshTokenThread create a new
     * thread, since a Java Thread cannot be started twice.
     */
    private void stopRefreshTokenThread(){
        if(refreshThread != null){
            refreshThread.stopThread();
            refreshThread = null;
        }
    }

    private void startSyncThread(){
        // Besides the null case, a thread whose run loop has already finished (isQuit true) is
        // replaced, because a finished Thread cannot be restarted.
        if(syncThread == null || syncThread.isQuit()) {
            syncThread = new SyncThread();
            syncThread.start();
        }
    }

    private void stopSyncThread(){
        if(syncThread != null){
            syncThread.stopThread();
            syncThread = null;
        }
    }


    /**
     * 定时刷新Token线程
     */
    private class RefreshTokenThread extends Thread{
        /**
         * Set true when run begins and cleared by stopThread; it is the only exit condition of the
         * loop.
         */
        private boolean isStart = false;
        public void stopThread(){
            isStart = false;
            interrupt();
        }
        /**
         * Each pass sleeps for the interval doRefreshToken returns: ten minutes after a confirmed
         * refresh, otherwise five seconds, and also five seconds if the call throws. An interrupt
         * from stopThread only ends the sleep early; the loop then exits on the cleared flag.
         */
        public void run(){
            long sleep;
            isStart = true;
            LogUtils.d(TAG,"刷新Token开始....");
            while (isStart){
                try {
                    sleep = doRefreshToken();
                }catch (Exception e){
                    e.printStackTrace();
                    sleep = SYNC_TIME;
                }
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            LogUtils.d(TAG,"刷新Token线程结束！");
        }
        private long doRefreshToken() throws Exception{
            // Network type 0 is treated as offline, so no request is made and the next try comes
            // after SYNC_TIME.
            if(ScaleUtil.getNetWorkType(mContext) == 0){
                return  SYNC_TIME;
            }
            String token = (String) SPHelper.get(mContext, "loginToken",null);
            if(token == null){
                return SYNC_TIME;
            }
            String url = null;
            // The request URL, including the token, comes from ScaleOkHttpUtils; the GET below
            // blocks this thread until the response arrives.
            url = ScaleOkHttpUtils.doRefreshToken(mContext, token);

            Response response = OkHttpUtils.get()
                    .url(url)
                    .build()
                    .execute();
            if (response != null && response.isSuccessful()) {
                String result = response.body().string();
                if(!ScaleUtil.isStringEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only codeId 1 counts as success; getInt throws if the field is missing, and
                    // run catches that and retries after five seconds.
                    int codeId = jsonObject.getInt("codeId");
                    if (codeId == 1) {
                        LogUtils.d(TAG,"刷新Token成功! 时间：" + TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
                        return REFRESH_TOKEN_TIME;
                    }
                }
            }
            return SYNC_TIME;
        }
    }

    class SyncThread extends Thread{
        /**
         * isStart drives the loop; isQuit turns true only once run has left the loop, which
         * startSyncThread checks.
         */
        private boolean isStart;
        private boolean isQuit;
        /**
         * Starts at 20 so the very first pass writes the upload log; after that the log line
         * appears once every 20 passes.
         */
        private int count = 20;
        private void syncSleep(int time){
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        public boolean isQuit(){
            return isQuit;
        }
        public void stopThread(){
            isStart = false;
            interrupt();
        }
        public void run(){
            isStart = true;
            LogUtils.d(TAG,"开启数据同步线程....");
            // Each pass checks its prerequisites in order and waits longer when blocked: 10 s
            // without a database handler, 30 s without network or token. Otherwise it tries one
            // upload round and then sleeps SYNC_TIME.
            while (isStart){
                if(OrmliteDatabaseHandler.getInstance() == null){
                    syncSleep(10000);
                    continue;
                }
                //网络状态检查
                if(ScaleUtil.getNetWorkType(mContext) == 0){
                    syncSleep(30000);
                    continue;
                }
                String token = (String) SPHelper.get(mContext, "loginToken",null);
                if(token == null){
                    syncSleep(30000);
                    continue;
                }
                try {
                    // The stored user supplies the sellerId sent with every order; without a user
                    // the pass uploads nothing but still sleeps SYNC_TIME.
                    UserInfo userInfo  = (UserInfo) SPHelper.getObject(mContext,"userInfo");
                    if(userInfo != null) {
                        OrmliteOrderDao orderDao = new OrmliteOrderDao();
                        List<OrmliteOrder> needUpLoadOrders = orderDao.queryNeedSyncOrders();
                        int size = 0;
                        // Only a non-empty list is handed on, so doUpdateLocalOrdersToServer never
                        // receives an empty one; size stays 0 for the log line otherwise.
                        if (needUpLoadOrders != null && needUpLoadOrders.size() > 0) {
                            size = needUpLoadOrders.size();
                            doUpdateLocalOrdersToServer(token, orderDao, needUpLoadOrders,userInfo.getSellerId());

                        }
                        if(count >= 20) {
                            LogUtils.d(TAG, "上传订单! 时间：" + TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") + " size = " + size);
                            count = 0;
                        }
                        count += 1;
                    }
                }catch (Exception e){
                    // Any failure in the query, the network call or the JSON parsing ends this
                    // pass, including any batches not yet sent, and the loop tries again after
                    // SYNC_TIME.
                    e.printStackTrace();
                    LogUtils.d(TAG,"上传订单失败: "+e.getMessage());
                }
                syncSleep(SYNC_TIME);
            }
            // Set after the loop so that startSyncThread can tell this thread has finished and
            // must be replaced.
            isQuit = true;
            LogUtils.d(TAG,"停止数据同步线程！");
        }

        /**
         * 上传订单到服务器
         */
        private void doUpdateLocalOrdersToServer(String token, OrmliteOrderDao orderDao, List<OrmliteOrder> needUpLoadOrders, int sellerId) throws Exception {
            // Sends the orders in batches of SYNC_DATA_LEN, one POST per batch; tempList is reused
            // and cleared at the start of each round.
            List<OrmliteOrder> tempList = new ArrayList<>();
            int size = needUpLoadOrders.size();
            // syncTime is size / SYNC_DATA_LEN rounded up, and at least 1: 12 orders give 12/5 = 2
            // with remainder 2, so 3 batches; 10 give exactly 2; 3 give 1.
            int syncTime = 0;
            if(size > SYNC_DATA_LEN){
                if(size%SYNC_DATA_LEN==0){
                    syncTime = size/SYNC_DATA_LEN;
                }else{
                    syncTime = size/SYNC_DATA_LEN+1;
                }
            }else{
                syncTime = 1;
            }
            int orderNum = 0;
            for(int i=0;i<syncTime;i++){
                tempList.clear();
                orderNum = i*SYNC_DATA_LEN;
                // The last batch takes everything left, so 12 orders are split into indexes 0–4,
                // 5–9 and 10–11.
                if(i==(syncTime-1)){
                    tempList.addAll(needUpLoadOrders.subList(orderNum,needUpLoadOrders.size()));
                }else{
                    tempList.addAll(needUpLoadOrders.subList(orderNum,orderNum+SYNC_DATA_LEN));
                }
                String url = ScaleOkHttpConstants.SERVER_IP + "orderService/uploadOrders";
                //此处没有URL编码
                String params =   packageOrderJsonParams(token, tempList, sellerId);
                LogUtils.d(TAG,"----->上传订单参数："+params);
                // Blocking form POST tagged with the service Context; the JSON text travels in the
                // "json" parameter.
                Response response = OkHttpUtils.post()
                        .tag(mContext)
                        .url(url)
                        .addParams("json", params)
                        .build()
                        .execute();
                if (response != null && response.isSuccessful()) {
                    String jsonStr = response.body().string();
                    LogUtils.d(TAG,"<-----上传订单结果："+jsonStr);
                    if (!ScaleUtil.isStringEmpty(jsonStr)) {
                        JSONObject json = new JSONObject(jsonStr);
                        int codeId = json.getInt("codeId");
                        // Local rows are deleted only after the server answers codeId 1; any other
                        // answer leaves this batch's orders in local storage, and the loop moves
                        // on to the next batch.
                        if(codeId==1){
                            OrmliteOrderDetailDao detailDao = new OrmliteOrderDetailDao();
                            List<OrmliteOrderDetail> detailList = new ArrayList<>();
                            // Details are collected through each order's foreign collection before
                            // anything is deleted; orders and details are then removed in two
                            // batch deletes.
                            for(int j=0;j<tempList.size();j++){
                                OrmliteOrder order = tempList.get(j);
                                ForeignCollection<OrmliteOrderDetail> detailSet = order.getOrderDetails();
                                if(detailSet != null && detailSet.size() >0){
                                    Iterator<OrmliteOrderDetail>it = detailSet.iterator();
                                    while (it.hasNext()){
                                        OrmliteOrderDetail detail = it.next();
                                        detailList.add(detail);
                                    }
                                }
                            }
                            orderDao.orderBatchDelete(tempList);
                            detailDao.orderBatchDelete(detailList);

                        }
                    }
                }
            }
        }

        /**
         * 封装更新订单记录参数
         */
        private String packageOrderJsonParams(String token, List<OrmliteOrder> orderList, int sellerId) {
            // Builds the request body by concatenation: numeric fields are appended as they are,
            // the two name fields pass through escapeJson, and the other text fields are written
            // between quotes as returned.
            StringBuilder json = new StringBuilder();
            json.append("{");
            json.append("\"token\":\"");
            json.append(token);
            json.append("\",");

            json.append("\"orderList\":[");
            for (int i = 0; i < orderList.size(); i++) {
                OrmliteOrder order = orderList.get(i);
                json.append("{");
                json.append("\"discount\":");
                json.append(order.getOrderDiscount());
                json.append(",");

                json.append("\"fromPlatform\":\"");
                json.append(order.getPayType());
                json.append("\",");

                json.append("\"guestId\":");
                json.append(order.getGuestId());
                json.append(",");

                json.append("\"operateType\":");
                // Every order is sent with operateType "add".
                json.append("\"add\"");
                json.append(",");

                json.append("\"orderDetails\":[");
                //添加订单详情
                ForeignCollection<OrmliteOrderDetail> details = order.getOrderDetails();
                if(details != null && details.size() > 0){

                    // Each detail object is followed by a comma, and the deleteCharAt below
                    // removes the final one, so two details give "{...},{...}". With no details
                    // the block is skipped and the array is written as "[]".
                    Iterator<OrmliteOrderDetail> it = details.iterator();
                    while (it.hasNext()){
                        OrmliteOrderDetail orderDetail = it.next();
                        json.append("{");
                        json.append("\"closePrices\":");
                        json.append(orderDetail.getOrderClosePrices());
                        json.append(",");

                        json.append("\"count\":");
                        json.append(orderDetail.getOrderGoodCount());
                        json.append(",");

                        json.append("\"goodsId\":");
                        json.append(orderDetail.getGoodNumber());
                        json.append(",");

                        json.append("\"goodsImg\":");
                        json.append("\"");
                        json.append(orderDetail.getGoodImg());
                        json.append("\"");
                        json.append(",");

                        json.append("\"goodsName\":");
                        json.append("\"");
                        json.append(escapeJson(orderDetail.getGoodName()));
                        json.append("\"");
                        json.append(",");

                        json.append("\"money\":");
                        json.append(orderDetail.getOrderMoney());
                        json.append(",");

                        json.append("\"oldPrices\":");
                        json.append(orderDetail.getOrderOldPrices());
                        json.append(",");

                        json.append("\"prices\":");
                        json.append(orderDetail.getOrderGoodPrices());
                        json.append(",");

                        json.append("\"unit\":");
                        json.append(orderDetail.getOrderGoodUnit());
                        json.append(",");

                        json.append("\"weight\":");
                        json.append(orderDetail.getOrderGoodWeight());

                        json.append("}");
                        json.append(",");
                    }
                    json.deleteCharAt(json.length() - 1);
                }
                json.append("]");

                json.append(",");



                json.append("\"orderDiscountPrice\":");
                json.append(order.getOrderClosingPrices());
                json.append(",");

                json.append("\"orderFee\":");
                json.append(order.getOrderTotalPrices());
                json.append(",");

                json.append("\"orderName\":");
                json.append("\"");
                json.append(escapeJson(order.getOrderGoodsName()));
                json.append("\"");
                json.append(",");

                json.append("\"orderNo\":");
                json.append("\"");
                json.append(order.getOrderKey());
                json.append("\"");
                json.append(",");
                json.append("\"orderStatus\":");

                // 订单状态：仅当有金额、moneyType 非 0 且 guestId 非 0 时为 3，其余为 2
                if(order.getOrderTotalPrices() > 0){
                    if(order.getMoneyType() == 0){
                        json.append("2");
                    }else{
                        if(order.getGuestId() != 0){

                            json.append("3");
                        }else{
                            json.append("2");
                        }

                    }
                }else{
                    json.append("2");
                }

                json.append(",");

                json.append("\"orderType\":");
                // orderType is 1 when the order total is positive, and 3 for a zero or negative
                // total.
                if(order.getOrderTotalPrices() > 0){
                    json.append("1");
                }else{
                    json.append("3");
                }

                json.append(",");

                json.append("\"preferentialPrice\":");
                json.append(order.getOrderDiscountMoney());
                json.append(",");

                json.append("\"secretId\":");
                json.append("\"");
                json.append(order.getSecretid());
                json.append("\"");
                json.append(",");

                json.append("\"sellerId\":");
                json.append(sellerId);
                json.append(",");


                json.append("\"updateTime\":");
                json.append("\"");
                // The stored timestamp is treated as seconds and scaled to milliseconds before it
                // is formatted as yyyyMMddHHmmss.
                json.append(TimeUlit.timeMillisToDateStr(order.getOrderTimestamp() * 1000L, "yyyyMMddHHmmss"));
                json.append("\"");

                json.append("}");
                // Orders are separated by commas, with none after the last one.
                if (i < orderList.size() - 1) {
                    json.append(",");
                }
            }
            json.append("]}");
            // The finished JSON goes to ScaleOkHttpUtils.getSignNoUrlDecode along with the
            // Context, and its return value is what gets posted.
            return ScaleOkHttpUtils.getSignNoUrlDecode(mContext,json.toString());
        }

        /**
         * Escapes a value for use inside a JSON string literal, without the surrounding quotes.
         */
        private String escapeJson(Object value) {
            // JSONObject.quote escapes quotes, backslashes and control characters and adds
            // enclosing quotes, which the substring removes: a"b becomes a\"b. A null value is
            // written as the text null.
            String quoted = JSONObject.quote(String.valueOf(value));
            return quoted.substring(1, quoted.length() - 1);
        }

    }


}
