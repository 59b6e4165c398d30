/*
 * Runs two background loops that keep a scale's data in step with a server: one refreshes the
 * login token, the other uploads local orders that still need syncing and periodically deletes old
 * rows. getInstance keeps one instance bound to the first Context it receives. onStart starts both
 * threads and onStop stops them. Each loop reads "loginToken" from stored preferences and waits
 * while the network type is 0 or no token is stored. Orders are uploaded in batches of
 * SYNC_DATA_LEN as signed JSON, and a batch is marked synced only when the server replies with
 * codeId 1.
 */
package com.android.bt.scale.servies;

import android.content.Context;

import com.torberel.scale.utils.bean.UserInfo;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.android.bt.scale.common.utils.TimeUlit;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteOrder;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteOrderDetail;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteOrderDao;
import com.j256.ormlite.dao.ForeignCollection;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 本地带网数据同步管理
 *
 */
public class SyncDataService
{

    private static final String TAG = "DevicesService";
    /**
     * Maximum number of orders sent in one upload request.
     */
    private static final int SYNC_DATA_LEN = 30;
    /**
     * Pause in ms after each sync pass that got past the database, network and token checks.
     */
    private static final int SYNC_TIME = 5000;
    /**
     * Delay in ms after a successful token refresh: 600000 ms is 10 minutes.
     */
    private static final int REFRESH_TOKEN_TIME = 600000;
    private Context mContext;
    /**
     * Created on the first getInstance call; later calls return it and ignore their Context.
     */
    public static SyncDataService instance;
    private SyncThread syncThread;
    private RefreshTokenThread refreshThread;


    private SyncDataService(Context mContext) {
        this.mContext = mContext;
    }


    public static SyncDataService getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new SyncDataService(context);
        }
        return instance;
    }


    /**
     * Both start methods skip a thread that is still referenced, so a second onStart does not add
     * threads.
     */
    public void onStart(){
        LogUtils.d(TAG, "SyncDataService onStart ");
        startRefreshTokenThread();
        startSyncThread();
    }


    public void onStop(){
        LogUtils.d(TAG, "SyncDataService onStop");
        stopSyncThread();
        stopRefreshTokenThread();
    }


    private void startRefreshTokenThread(){

        if(this.refreshThread == null)
        {
            this.refreshThread = new RefreshTokenThread();
            this.refreshThread.start();
        }
    }

    private void stopRefreshTokenThread(){

        if(this.refreshThread!=null){
            this.refreshThread.stopThread();
            this.refreshThread = null;
        }

    }

    private void startSyncThread()
    {

        // A thread that has already left its loop (isQuit true) is replaced instead of reused.
        if (this.syncThread == null||this.syncThread.isQuit())
        {
            this.syncThread = new SyncThread();
            this.syncThread.start();
        }

    }


    /**
     * The reference is dropped at once; the old thread leaves after the step it is running.
     */
    private void stopSyncThread()
    {
        if (this.syncThread != null)
        {
            this.syncThread.stopThread();
            this.syncThread = null;
        }
    }


    private class RefreshTokenThread extends Thread{

        private boolean isStart = false;

        public void stopThread(){
            this.isStart = false;
            this.interrupt();
        }


        @Override
        public void run()
        {

            this.isStart = true;

            LogUtils.d(TAG,"刷新Token开始....");

            while(isStart){

                // Five-second fallback used when doRefreshToken throws.
                long delayTime = 1000*5;
                try
                {
                    delayTime = doRefreshToken();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                try
                {
                    sleep(delayTime);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }

            LogUtils.d(TAG,"刷新Token线程结束！");
        }


        /**
         * Returns the delay before the next attempt: REFRESH_TOKEN_TIME only when the server
         * answers codeId 1, otherwise 5000 for no network, no token, a failed or empty response,
         * or another code. Parse errors such as a missing codeId propagate to run, which then
         * waits 5 s.
         */
        private long doRefreshToken() throws Exception
        {
            if(ScaleUtil.getNetWorkType(mContext) == 0) return 5000;
            String loginToken = (String) SPHelper.get(mContext,"loginToken",null);

            if(loginToken == null) return 5000;

            String url  = ScaleOkHttpUtils.doRefreshToken(mContext,loginToken);

            // The request runs synchronously on this background thread.
            Response response = OkHttpUtils.get().url(url).build().execute();

            if(response!=null && response.isSuccessful()){
                String responseStr = response.body().string();

                if(ScaleUtil.isStringEmpty(responseStr)) return 5000;

                JSONObject jsonObject = new JSONObject(responseStr);

                int codeId = jsonObject.getInt("codeId");

                if (codeId == 1)
                {
                    LogUtils.d(TAG,"刷新Token成功! 时间：" + TimeUlit.timeMillisToDateStr(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss"));
                    return REFRESH_TOKEN_TIME;
                }
            }

            return 5000;
        }
    }

    class SyncThread extends Thread{


        private boolean isStart;

        /**
         * Set only after the loop ends, which is how startSyncThread spots a finished thread.
         */
        private boolean isQuit;

        /**
         * Starting at 20 makes the first full pass purge old data at once, then every 20th pass
         * after that.
         */
        private int  count = 20;

        public boolean isQuit()
        {
            return isQuit;
        }

        public void stopThread() {

            this.isStart = false;
            this.interrupt();
        }


        private void syncSleep(int syncTime){

            try
            {
                sleep(syncTime);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            this.isStart = true;
            LogUtils.d(TAG, "开启数据同步线程....");

            while (isStart) {

                // Waits 10 s when the database handler is not ready, and 30 s when there is no
                // network or no token.
                OrmliteDatabaseHandler dbHander = OrmliteDatabaseHandler.getInstance();

                if (dbHander == null)
                {
                    syncSleep(10000);
                    continue;
                }

                if (ScaleUtil.getNetWorkType(mContext) == 0)
                {
                    syncSleep(30000);
                    continue;
                }

                String loginToken = (String) SPHelper.get(mContext,"loginToken", null);

                if (loginToken == null)
                {
                    syncSleep(30000);
                    continue;
                }

                UserInfo userInfo = null;

                // This local count shadows the field; it holds how many orders were found this
                // pass and is used only in the log.
                int count = 0;

                try
                {
                    // Without stored user info nothing is uploaded or purged, and the loop just
                    // sleeps SYNC_TIME.
                    userInfo = (UserInfo)SPHelper.getObject(mContext,"userInfo");

                    if(userInfo !=null){

                        OrmliteOrderDao orderDao = new OrmliteOrderDao();

                        List<OrmliteOrder> waitSyncOrders = orderDao.queryNeedSyncOrders();
                        
                        if(waitSyncOrders!=null && waitSyncOrders.size() > 0){
                            count = waitSyncOrders.size();
                            doUpdateLocalOrdersToServer(loginToken,orderDao,waitSyncOrders,userInfo.getSellerId());
                        }

                        // Trace: field count 20 → reset to 0, purge, then incremented to 1; it
                        // reaches 20 again 20 passes later, which triggers the next purge.
                        if(this.count >= 20){
                            this.count = 0;
                            LogUtils.d(TAG,"上传订单! 时间：" + TimeUlit.timeMillisToDateStr(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss") + " size = "+count);
                            doDeleteOldNotNeedSyncData(orderDao);
                        }
                        this.count++;
                    }
                }
                catch (Exception e)
                {
                    // Any exception skips the rest of this pass, including later batches; the loop
                    // keeps running.
                    e.printStackTrace();
                }

               syncSleep(SYNC_TIME);
            }

            isQuit = true;

            LogUtils.d(TAG, "停止数据同步线程！");
        }

        //删除指定时间之前的旧数据
        private void doDeleteOldNotNeedSyncData(OrmliteOrderDao orderDao){

            // The cutoff is in ms and is divided by 1000 because stored order times are in seconds
            // (see updateTime, which multiplies by 1000): 5000 ms gives 5.
            long lastTime = TimeUlit.getLastDateTime();

            int lastTimeSecond = (int)(lastTime/1000l);

            LogUtils.d(TAG,"删除"+TimeUlit.timeMillisToDateStr(lastTime,"yyyy-MM-dd HH:mm:ss")+"之前的数据 time = "+lastTimeSecond);

            orderDao.deleteOldData(lastTimeSecond);
        }


        /**
         * Uploads orders in consecutive batches; times is size/SYNC_DATA_LEN rounded up, with a
         * minimum of 1. Example: 65 orders → 65 % 30 = 5, so times = 3, covering [0,30), [30,60)
         * and [60,65); 60 orders give 2 batches, and 10 give one.
         */
        private void doUpdateLocalOrdersToServer(String loginToken, OrmliteOrderDao orderDao, List<OrmliteOrder> orders,int sellerId) throws Exception
        {

            List<OrmliteOrder> needUpdateOrders = new ArrayList<>();

            int size = orders.size();

            int times = 1;

            if(size > SYNC_DATA_LEN){
                if(size % SYNC_DATA_LEN == 0){
                    times = size/SYNC_DATA_LEN;
                }else{
                    times = size/SYNC_DATA_LEN + 1;
                }
            }

            for (int index=0;index < times; index++){

                // One list is reused, so it is emptied before each batch.
                needUpdateOrders.clear();

                // The last batch takes everything left, which may be fewer than SYNC_DATA_LEN.
                if(index == times - 1){
                    needUpdateOrders.addAll(orders.subList(index*SYNC_DATA_LEN,orders.size()));
                }else{
                    needUpdateOrders.addAll(orders.subList(index*SYNC_DATA_LEN,(index+1)*SYNC_DATA_LEN));
                }


                String url = ScaleOkHttpConstants.SERVER_IP + "orderService/uploadOrders";

                String postJsonParams = packageOrderJsonParams(loginToken,needUpdateOrders,sellerId);

                // Synchronous POST with the signed payload as the form field "json".
                Response response = OkHttpUtils.post().tag(mContext).url(url).addParams("json", postJsonParams).build().execute();

                //返回成功校验
                if (response != null && response.isSuccessful())
                {
                    // Only a non-empty reply with codeId 1 marks the batch; otherwise its orders
                    // keep their flags and the next batch is still tried.
                    String responseStr = response.body().string();

                    if (!ScaleUtil.isStringEmpty(responseStr))
                    {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        if (jsonObject.getInt("codeId") == 1)
                        {
                            for(int i=0;i<needUpdateOrders.size();i++){
                                OrmliteOrder orderInfo = needUpdateOrders.get(i);
                                // Flags are changed in memory first and then saved together by
                                // orderUpdateList; a failed save is only logged.
                                orderInfo.setOrderIsNeedSync(0);
                                orderInfo.setOrderStatus(1);  //同步成功，标注为已同步
                            }

                            //批量更新
                            boolean updateOk = orderDao.orderUpdateList(needUpdateOrders);
                            if (!updateOk){
                                LogUtils.e(TAG,"上传订单信息成功！但是批量更新本地数据库数据状态失败！");
                            }
                        }
                    }
                }
            }

        }

        /**
         * Builds the JSON as text. Goods and order text fields are escaped through jsonText; the
         * token and pay type are inserted as they are.
         */
        private String packageOrderJsonParams(String token,List<OrmliteOrder> orders,int sellerId) {

            // Produces {"token":...,"orderList":[...]} with one object per order and returns the
            // text produced by getSignNoUrlDecode, not the raw JSON.
            StringBuilder orderList = new StringBuilder();
            orderList.append("{");
            orderList.append("\"token\":\"").append(token).append("\",");
            orderList.append("\"orderList\":[");

            OrmliteOrder newOrder = null;

            for (int indexOfOrder = 0; indexOfOrder < orders.size(); indexOfOrder++) {

                newOrder = orders.get(indexOfOrder);

                orderList.append("{");

                orderList.append("\"discount\":").append(newOrder.getOrderDiscount()).append(",");
                orderList.append("\"fromPlatform\":\"").append(newOrder.getPayType()).append("\",");
                orderList.append("\"guestId\":").append(newOrder.getGuestId()).append(",");

                //同步接口 默认新增操作
                orderList.append("\"operateType\":\"").append("add").append("\",");

                orderList.append("\"orderDetails\":[");

                ForeignCollection<OrmliteOrderDetail> orderGoods = newOrder.getOrderDetails();

                // The comma after the last detail is removed only when at least one detail was
                // written; with no details the array stays [].
                if (orderGoods != null && orderGoods.size() > 0)
                {

                    for (OrmliteOrderDetail newOrderGood : orderGoods)
                    {

                        orderList.append("{");

                        orderList.append("\"closePrices\":").append(newOrderGood.getOrderClosePrices()).append(",");
                        orderList.append("\"count\":").append(newOrderGood.getOrderGoodCount()).append(",");
                        orderList.append("\"goodsId\":").append(newOrderGood.getGoodNumber()).append(",");
                        orderList.append("\"goodsImg\":\"").append(jsonText(newOrderGood.getGoodImg())).append("\",");
                        orderList.append("\"goodsName\":\"").append(jsonText(newOrderGood.getGoodName())).append("\",");
                        orderList.append("\"money\":").append(newOrderGood.getOrderMoney()).append(",");
                        orderList.append("\"prices\":").append(newOrderGood.getOrderGoodPrices()).append(",");
                        orderList.append("\"unit\":").append(newOrderGood.getOrderGoodUnit()).append(",");
                        orderList.append("\"weight\":").append(newOrderGood.getOrderGoodWeight());

                        orderList.append("}");
                        orderList.append(",");
                    }
                    orderList.deleteCharAt(orderList.length() - 1);
                }
                orderList.append("]");
                orderList.append(",\"orderDiscountPrice\":").append(newOrder.getOrderClosingPrices()).append(",");
                orderList.append("\"orderFee\":").append(newOrder.getOrderTotalPrices()).append(",");
                orderList.append("\"orderName\":\"").append(jsonText(newOrder.getOrderGoodsName())).append("\",");
                orderList.append("\"orderNo\":\"").append(jsonText(newOrder.getOrderKey())).append("\",");
                // Every order is sent with orderStatus 2 and orderType 1, whatever its local
                // status.
                orderList.append("\"orderStatus\":").append(2).append(",");
                orderList.append("\"orderType\":").append(1).append(",");
                orderList.append("\"preferentialPrice\":").append(newOrder.getOrderDiscountMoney()).append(",");
                orderList.append("\"secretId\":\"").append(jsonText(newOrder.getSecretid())).append("\",");
                orderList.append("\"sellerId\":").append(sellerId).append(",");

                // The stored timestamp is in seconds, so it is multiplied by 1000 to ms before
                // formatting as yyyyMMddHHmmss.
                orderList.append("\"updateTime\":\"").append(TimeUlit.timeMillisToDateStr(newOrder.getOrderTimestamp() * 1000L, "yyyyMMddHHmmss")).append("\"");

                orderList.append("}");

                // A comma goes only between orders, so the list ends without one.
                if (indexOfOrder < orders.size() - 1)
                {
                    orderList.append(",");
                }
            }
            orderList.append("]}");
            return ScaleOkHttpUtils.getSignNoUrlDecode(mContext, orderList.toString());

        }


        /**
         * JSONObject.quote escapes the text and wraps it in quotes; removing the first and last
         * characters leaves escaped content for the quotes already written. Example: a"b → "a\"b"
         * → a\"b. A null value becomes the text null.
         */
        private String jsonText(Object value)
        {
            String quoted = JSONObject.quote(String.valueOf(value));
            return quoted.substring(1, quoted.length() - 1);
        }

        /**
         * Builds and signs one goods record. goodsId appears only when postGoodID is non-null, and
         * a non-numeric id makes Integer.parseInt throw NumberFormatException; text fields are
         * inserted as given.
         */
        protected String packageGoodJsonParams(int sellerId, String token, String postGoodID, long localGoodTime, String postGoodName, int postGoodNumber, long postGoodCloseingPice, int postGoodType, int scuIndex, String postScaleCode,int postShortCutIndex)
        {
            StringBuilder jsonParamsBuilder = new StringBuilder();
            jsonParamsBuilder.append("{");
            jsonParamsBuilder.append("\"token\":\"").append(token).append("\",");
            // The goods number is written under the key "orderNo".
            jsonParamsBuilder.append("\"orderNo\":").append(postGoodNumber);
            if (postGoodID != null)
            {
                jsonParamsBuilder.append(",\"goodsId\":").append(Integer.parseInt(postGoodID));
            }
            jsonParamsBuilder.append(",\"goodsName\":\"").append(postGoodName).append("\",");
            jsonParamsBuilder.append("\"sellerId\":").append(sellerId).append(",");
            jsonParamsBuilder.append("\"pricingType\":").append(postGoodType).append(",");
            jsonParamsBuilder.append("\"isShortCut\":").append(scuIndex).append(",");

            // costPrice is written as a quoted string, unlike the other numbers here.
            jsonParamsBuilder.append("\"costPrice\":\"").append(postGoodCloseingPice).append("\",");

            jsonParamsBuilder.append("\"shortcutIndex\":").append(postShortCutIndex).append(",");

            jsonParamsBuilder.append("\"updateTime\":\"").append(localGoodTime).append("\",");
            jsonParamsBuilder.append("\"goodsUrl\":\"").append(postScaleCode).append("\",");
            jsonParamsBuilder.append("\"discount\":").append(0).append(",");

            jsonParamsBuilder.append("\"status\":").append(1);

            jsonParamsBuilder.append("}");
            String orderSyncJson = jsonParamsBuilder.toString();

            String returnJson = ScaleOkHttpUtils.getSignNoUrlDecode(mContext, orderSyncJson);
            return returnJson;
        }

    }

}
