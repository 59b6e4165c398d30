/*
 * Downloads the seller's full goods list page by page and mirrors it into the local goods table on
 * a background thread. A single instance holds the Context and at most one referenced
 * SyncDataThread; startSyncGoods launches the thread and stopSyncGoods asks it to quit. The thread
 * waits for the database handler and a stored user, then requests pages until the server's page
 * count is reached. It then either inserts everything or diffs against the stored goods.
 * ACTION_SYNC_GOOD_DATA is broadcast only when the paging loop ends normally or the outer block
 * throws; every other exit returns without it.
 */
package com.android.bt.scale.common.utils;

import android.content.Context;
import android.content.Intent;

import com.android.bt.scale.application.ScaleApplication;
import com.torberel.scale.utils.bean.UserInfo;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.android.bt.scale.common.utils.ormlite.OrmliteDatabaseHandler;
import com.android.bt.scale.common.utils.ormlite.beans.OrmliteGood;
import com.android.bt.scale.common.utils.ormlite.dao.OrmliteGoodDao;
import com.zhy.http.okhttp.OkHttpUtils;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.SPHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncGoodData {
    private static final String TAG = "SyncDataThread";
    /**
     * The Context from the first getInstance(Context) call is kept for every later use; contexts
     * passed on later calls are ignored.
     */
    private static SyncGoodData instance = null;
    private Context mContext = null;
    public final static String ACTION_SYNC_GOOD_DATA = "SyncGoodData.ACTION_SYNC_GOOD_DATA";

    private SyncDataThread syncThread = null;

    public static SyncGoodData getInstance(Context context) {
        if (instance == null) {
            instance = new SyncGoodData(context);
        }
        return instance;
    }

    /**
     * Returns null until getInstance(Context) has created the instance.
     */
    public static SyncGoodData getInstance() {
        return instance;
    }

    private SyncGoodData(Context context) {
        mContext = context;
    }

    /**
     * Mirrors the flag the worker sets at the top of run() and clears before each return; false
     * when there is no worker or stopSyncGoods has dropped it.
     */
    public boolean isThreadRuning()
    {
        if(syncThread != null)
            return syncThread.isRuning();

        return false;
    }

    public boolean isSyncGoodSucceed()
    {
        if(syncThread != null)
            return syncThread.isSucceed();

        return false;
    }

    /**
     * A new worker is created only when none is referenced or the previous one has cleared its
     * running flag, so calls made during a sync are ignored.
     */
    public void startSyncGoods() {

        if (syncThread == null || !syncThread.isRuning()) {
            syncThread = new SyncDataThread();
            syncThread.start();
        }
    }

    /**
     * The thread ends at its next isQuit check or when the interrupted sleep makes the paging loop
     * throw; dropping the reference lets a later start create a new worker.
     */
    public void stopSyncGoods()
    {
        if(syncThread != null)
        {
            syncThread.stopThread();
            syncThread = null;
        }
    }

    /**
     * Sent with every page request as the page length.
     */
    private static final int SYNC_DATA_LEN = 30;
    class SyncDataThread extends Thread {

        private boolean isRuning = false;
        private boolean isQuit = false;
        private boolean isSucceed = false;

        public boolean isRuning() {
            return isRuning;
        }

        public boolean isSucceed() {
            return isSucceed;
        }

        public void stopThread()
        {
            isQuit = true;
            isRuning = false;

            interrupt();
        }

        /**
         * Linear scan by goodNumber that returns the first match, or null for a null or empty
         * list; doSaveGoodsData calls it once per item, so the diff costs roughly stored count
         * times server count comparisons.
         */
        private OrmliteGood isFindGood(List<OrmliteGood> list, int goodNumber){
                if(list==null || list.size()==0)
                    return null;

                Iterator<OrmliteGood> it = list.iterator();
                while(it.hasNext()){
                    OrmliteGood good = it.next();
                    if(good.getGoodNumber() == goodNumber)
                        return good;
                }

                return null;
        }

        /**
         * Splits the work into three groups: stored goods absent from the server list go to
         * updateGoodsDeleteStaut, server goods with no stored match are inserted, and matched
         * goods that differ are overwritten. A DAO failure in one group is only logged, and the
         * later groups still run.
         */
        private void doSaveGoodsData(OrmliteGoodDao dao, List<OrmliteGood> list) {
            //查找更新了的和新增了的商品
            List<OrmliteGood> addList = new ArrayList<OrmliteGood>();
            List<OrmliteGood> updateList =  new ArrayList<OrmliteGood>();
            List<OrmliteGood> delList =  new ArrayList<OrmliteGood>();
            List<OrmliteGood> goods = dao.queryAllGoods();
            Iterator<OrmliteGood> it = goods.iterator();
            while(it.hasNext()){
                OrmliteGood good = it.next();
                OrmliteGood findGood = isFindGood(list, good.getGoodNumber());
                if(findGood == null)
                    delList.add(good);
            }
            if (!dao.updateGoodsDeleteStaut(delList))
                LogUtils.e(TAG, "删除多余商品时，写数据库失败！");
            // Leaves only the surviving stored goods for the second pass, which searches this list
            // once for each server good.
            goods.removeAll(delList);

            for(OrmliteGood good: list)
            {
                OrmliteGood findGood = isFindGood(goods, good.getGoodNumber());
                if(findGood == null)
                    addList.add(good);
                else {
                    // The stored object is changed in place and then saved, so fields not copied
                    // below keep their stored values; whether anything changed is decided by
                    // OrmliteGood.equals.
                    if (!findGood.equals(good)) {
                        findGood.setGoodCode(good.getGoodCode());
                        findGood.setGoodPrices(good.getGoodPrices());
                        findGood.setGoodUnit(good.getGoodUnit());
                        findGood.setGoodName(good.getGoodName());
                        findGood.setGoodNumber(good.getGoodNumber());
                        findGood.setGoodIsVisible(good.getGoodIsVisible());
                        findGood.setGoodPictureUrl(good.getGoodPictureUrl());
                        findGood.setLastTime(good.getLastTime());
                        findGood.setBarCode(good.getBarCode());
                        findGood.setShelfLife(good.getShelfLife());
                        findGood.setComments(good.getComments());
                        updateList.add(findGood);
                    }
                }
            }

            if (!dao.goodAddList(addList))
                LogUtils.e(TAG, "批量添加新商品时，写数据库失败！");
            if (!dao.goodUpdateList(updateList))
                LogUtils.e(TAG, "批量更新商品时，写数据库失败！");
        }

        /**
         * Taken when no shown goods are stored yet, so every downloaded good is inserted without
         * comparison.
         */
        private void doFirstSaveGoodsData(OrmliteGoodDao dao, List<OrmliteGood> list) {
            //全部添加进去
            if (!dao.goodAddList(list))
                LogUtils.e(TAG, "获取全部商品时，写数据库失败！");
        }

        /**
         * goodsId, pricingType, costPrice, goodsName, orderNo and updateTime are required. A
         * missing key throws JSONException, and a non-integer updateTime throws
         * NumberFormatException; either one ends the sync in run() without saving. isShortcut
         * defaults to 0, goodsUrl to null, and barCode, shelfLife and comments to empty strings.
         */
        private void doGetAllGoodList(List<OrmliteGood> goods, JSONArray json_goodList, int sellerId) throws JSONException {

            for (int i = 0; i < json_goodList.length(); i++) {
                JSONObject json_goodinfo = (JSONObject) json_goodList.get(i);
                String goodNumber = String.valueOf(json_goodinfo.getInt("goodsId"));
                int goodUnit = json_goodinfo.getInt("pricingType");
                long costPrice = json_goodinfo.getLong("costPrice");

                // 其他计价类型换算后统一为类型 1
                switch (goodUnit)
                {
                    // Example: pricingType 3 with costPrice 12 leaves as unit 1 with costPrice
                    // 240; any type other than 2, 3 or 4 passes through unchanged.
                    case 2:
                        costPrice = costPrice * 2;
                        goodUnit = 1;
                        break;
                    case 3:
                        costPrice = costPrice * 20;
                        goodUnit = 1;
                        break;
                    case 4:
                        costPrice = costPrice * 1000;
                        goodUnit = 1;
                        break;
                }

                String goodName = json_goodinfo.getString("goodsName");
                int orderNo = json_goodinfo.getInt("orderNo");
                int isDir = 0;
                if(json_goodinfo.has("isShortcut"))
                    isDir = json_goodinfo.getInt("isShortcut");
                String goodUrl = null;
                if(json_goodinfo.has("goodsUrl"))
                    goodUrl = json_goodinfo.getString("goodsUrl");
                int lastTime = Integer.parseInt(json_goodinfo.getString("updateTime"));
                String barStr = "";
                if(json_goodinfo.has("barCode"))
                    barStr = json_goodinfo.getString("barCode") ;
                String shelfLife = "";
                if(json_goodinfo.has("shelfLife"))
                    shelfLife = json_goodinfo.getString("shelfLife") ;
                String comments = "";
                if(json_goodinfo.has("comments"))
                    comments = json_goodinfo.getString("comments") ;

                OrmliteGood good = new OrmliteGood(goodNumber, goodName, orderNo, costPrice, goodUnit, goodUrl, isDir, 1, 0, 0, 0, 1, lastTime, sellerId, 0);
                good.setBarCode(barStr);
                good.setShelfLife(shelfLife);
                good.setComments(comments);
                goods.add(good);
            }
        }

        @Override
        public void run() {

            isRuning = true;

            LogUtils.d(TAG, "开启获取全部商品信息线程...");
            // Polls every 500 ms. An interrupt from stopThread wakes the sleep and is caught, and
            // the loop then sees isQuit and returns.
            while(OrmliteDatabaseHandler.getInstance() == null){
                if(isQuit)
                {
                    isRuning = false;
                    LogUtils.d(TAG, "获取全部商品信息线程退出！");
                    return;
                }

                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Waits here because the sellerId stamped on every parsed good comes from this stored
            // user.
            while(SPHelper.getObject(mContext, "userInfo") == null){
                if(isQuit)
                {
                    isRuning = false;
                    LogUtils.d(TAG, "获取全部商品信息线程退出！");
                    return;
                }
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            UserInfo userInfo = (UserInfo)SPHelper.getObject(mContext, "userInfo");


            try {

                OrmliteGoodDao dao = new OrmliteGoodDao();
                // Collects goods across all pages; nothing is written to the database until the
                // last page has been parsed.
                List<OrmliteGood> goods = new ArrayList<OrmliteGood>();
                int curPage = 1;    //第一次从第一页开始获取全部商品信息
                while (true) {
                    // Re-read for each page, so a missing token at any point ends the sync with
                    // nothing saved.
                    String token = (String) SPHelper.get(mContext, "loginToken", null);
                    if (token == null){
                        isRuning = false;
                        LogUtils.d(TAG, "获取全部商品信息线程退出！");
                        return;
                    }

                    if(isQuit)
                    {

                        isRuning = false;
                        LogUtils.d(TAG, "获取全部商品信息线程退出！");
                        return;
                    }

                    try {
                        String URL = ScaleOkHttpUtils.getAllGoodInfoOnPage(mContext, token, curPage, SYNC_DATA_LEN);
                        Response response = OkHttpUtils.get().url(URL).build().execute();
                        if (response != null && response.isSuccessful()) {
                            String respondStr = response.body().string();
                            if(!ScaleUtil.isStringEmpty(respondStr)) {

                                JSONObject json = new JSONObject(respondStr);

                                if (json.getInt("codeId") == 1) {
                                    // The page number echoed by the server drives paging. With
                                    // pageTotal 3, pages 1 and 2 advance curPage, and page 3
                                    // breaks out to the save step.
                                    curPage = json.getInt("page");

                                    JSONObject json_obj = json.getJSONObject("dataObject");
                                    int totalPage = json_obj.getInt("pageTotal");
                                    JSONArray json_goodList = json_obj.getJSONArray("data");

                                    if (json_goodList.length() > 0)
                                        doGetAllGoodList(goods, json_goodList, userInfo.getSellerId());


                                    if(totalPage > curPage)
                                        curPage ++;
                                    else
                                        break;

                                } else {
                                    // Any codeId other than 1 ends the sync without saving or
                                    // broadcasting.
                                    isRuning = false;
                                    LogUtils.d(TAG, "获取全部商品信息线程退出！");
                                    return;
                                }
                            }
                            // Reached after a parsed page, or when a successful response has an
                            // empty body; in the empty case curPage is unchanged, so the same page
                            // is requested again after the pause.
                            sleep(500);
                            continue;
                        }
                    } catch (Exception e) {
                        // Catches network, JSON and number-parse failures, and also an interrupt
                        // during the sleep above; the goods collected so far are discarded.
                        e.printStackTrace();
                        LogUtils.d(TAG, "同步商品异常：" + e.getMessage());
                        isRuning = false;
                        LogUtils.d(TAG, "获取全部商品信息线程退出！");
                        return;
                    }
                    // 请求失败时停止翻页，不保存部分获取的商品
                    isRuning = false;
                    LogUtils.d(TAG, "获取全部商品信息线程退出！");
                    return;
                }

                // Picks the plain insert when no shown goods are stored, and the diff otherwise.
                if (dao.queryShowGoodsCount()==0)           //  直接添加保存商品信息
                    doFirstSaveGoodsData(dao, goods);
                else                                            //查找更新了的和新增了的商品。进行更新以数据库
                    doSaveGoodsData(dao, goods);

                LogUtils.d(TAG, "获取全部商品信息完成！");
            } catch (Exception e) {
                // Failures in the DAO or save steps are only printed; control still reaches the
                // broadcast below.
                e.printStackTrace();
            }

            isRuning = false;
            LogUtils.d(TAG, "获取全部商品信息线程退出！");

            ScaleApplication.getInstance().sendBroadcast(new Intent(ACTION_SYNC_GOOD_DATA));
            return;
        }
    }

}
