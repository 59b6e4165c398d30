/*
 * Downloads the seller's full goods catalogue page by page and reconciles the local goods table
 * with it. doGetAllGoods waits until a userInfo object is stored, then requests pages of 30.
 * doGetAllGoodList parses every page into one combined list. Duplicates by goods number are
 * removed from that list and the server by doDeleteRepeatGood. The result is inserted wholesale
 * when the table shows no goods; otherwise doSaveGoodsData diffs it against local rows into soft
 * deletes, inserts and updates. getGoodTypeFromCach separately merges goods types from the
 * database with a cached history list kept per login.
 */
package com.torberel.scale.utils;

import android.content.Context;

import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.torberel.scale.utils.bean.GoodKeyBean;
import com.torberel.scale.utils.bean.UserInfo;
import com.torberel.scale.utils.ormlite.beans.OrmliteGood;
import com.torberel.scale.utils.ormlite.dao.OrmliteGoodDao;
import com.zhy.http.okhttp.OkHttpUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncGoodData {
    private static final String TAG="SyncDataThread";
    /**
     * Page size sent with every catalogue request.
     */
    private static final int SYNC_DATA_LEN=30;
    /**
     * Created eagerly. doGetAllGoods locks on it, so concurrent full syncs run one at a time.
     */
    private static SyncGoodData instance=new SyncGoodData();
    public static SyncGoodData getInstance(){
        return instance;
    }

    /**
     * Linear search by goods number that returns the first match, or null for a null or empty
     * list. Each incoming good triggers one scan, so reconciliation costs roughly local count
     * times incoming count.
     */
    private OrmliteGood isFindGood(List<OrmliteGood> newData,int goodsId){
        if(newData==null||newData.size()==0)//没数据肯定就是没找到
            return null;
        for(OrmliteGood temp:newData){
            if(temp.getGoodNumber()==goodsId)
                return temp;
        }
        return null;
    }

    /**
     * 非首次获取所有商品数据时更新数据库
     * @param goodDao
     * @param list
     */
    private void doSaveGoodsData(OrmliteGoodDao goodDao,List<OrmliteGood> list){
        // Works in three passes. Local goods absent from the incoming list are soft-deleted.
        // Incoming goods with no local match are queued for insert. Matched goods that differ are
        // overwritten field by field and queued for update. DAO failures are only logged, so the
        // later steps still run.
        OrmliteGood good,temp;
        List<OrmliteGood> addList=new ArrayList<>();
        List<OrmliteGood> updateList=new ArrayList<>();
        List<OrmliteGood> deleteList=new ArrayList<>();
        List<OrmliteGood> localGoods=goodDao.queryAllGoods();//本地所有商品

        for(OrmliteGood ormliteGood:localGoods){//不同的本地商品
            if(isFindGood(list,ormliteGood.getGoodNumber())==null)
                deleteList.add(ormliteGood);
        }
        if(!goodDao.updateGoodsDeleteStaut(deleteList))//软删除
            LogUtils.e(TAG,"删除多余商品时，写数据库失败！");
        // Only shrinks the search below: the removed rows have numbers absent from the incoming
        // list, so they could never match.
        localGoods.removeAll(deleteList);
        for(int i=0;i<list.size();i++){
            good=list.get(i);
            temp=isFindGood(localGoods,good.getGoodNumber());
            if(temp==null)
                addList.add(good);
            else if(!temp.equals1(good)){//比较两个是否相同（不比较数据库中id）
                temp.setGoodCode(good.getGoodCode());
                temp.setGoodPrices(good.getGoodPrices());
                temp.setGoodUnit(good.getGoodUnit());
                temp.setGoodName(good.getGoodName());
                temp.setGoodNumber(good.getGoodNumber());
                temp.setGoodPictureUrl(good.getGoodPictureUrl());
                temp.setLastTime(good.getLastTime());
                temp.setBarCode(good.getBarCode());
                temp.setShelfLife(good.getShelfLife());
                temp.setComments(good.getComments());
                temp.setGoodType(good.getGoodType());
                temp.setCost(good.getCost());
                temp.setInventory(good.getInventory());
                temp.setMinInventory(good.getMinInventory());
                updateList.add(temp);
            }
        }
        if(!goodDao.goodAddList(addList))
            LogUtils.e(TAG,"批量添加新商品时，写数据库失败！");
        if(!goodDao.goodUpdateList(updateList))
            LogUtils.e(TAG,"批量更新商品时，写数据库失败！");
    }

    /**
     * 首次获取所有商品数据时刷新数据库
     * @param goodDao
     * @param list
     */
    private void doFirstSaveGoodsData(OrmliteGoodDao goodDao,List<OrmliteGood> list){
        // Inserts the whole list without any comparison, because the table shows no goods yet.
        if(!goodDao.goodAddList(list))
            LogUtils.e(TAG,"获取全部商品时，写数据库失败！");
    }

    /**
     * @param dataArray 包含所有的商品数据
     * @param sellerId  商家id
     * @throws JSONException
     */
    private  void doGetAllGoodList(List<OrmliteGood> list,JSONArray dataArray,int sellerId)throws JSONException{
        // Appends one OrmliteGood per array element to list, stamping sellerId on each. A missing
        // goodsId, pricingType, costPrice, goodsName, orderNo or updateTime throws JSONException.
        // A non-integer updateTime throws NumberFormatException. Either one ends the whole sync in
        // the caller's catch, and nothing is written.
        JSONObject jsonObject;
        String goodNumber;
        String name = null;
        String barCode = null,shelfLife = null,comments = null,goodType = null;
        int unit = 0, orderNo = 0, goodLastTime = 0;
        long goodPrices = 0, cost = 0, inventory = 0, minInventory = 0;
        String pictureUrl = null;

        for (int i = 0; i < dataArray.length(); i++) {
            jsonObject = (JSONObject) dataArray.get(i);
            goodNumber = String.valueOf(jsonObject.getInt("goodsId"));//商品id
            unit = jsonObject.getInt("pricingType");
            goodPrices = jsonObject.getLong("costPrice");
            cost = jsonObject.has("cost") ? jsonObject.getLong("cost") : 0;           //成本
            inventory = jsonObject.has("storeQuantity") ? jsonObject.getLong("storeQuantity") : 0; //库存
            minInventory = jsonObject.has("lowQuantityAlert") ? jsonObject.getLong("lowQuantityAlert") : 0;
            // 计价类型2、3、4换算价格后统一为类型1，其余保持不变
            if (unit == 3) {
                unit = 1;
                goodPrices *= 20;
            } else if (unit == 2) {
                unit = 1;
                goodPrices *= 2;
            } else if (unit == 4) {
                unit = 1;
                goodPrices *= 1000;
            }
            name = jsonObject.getString("goodsName");
            orderNo = jsonObject.getInt("orderNo");//作为商品排序
            pictureUrl = jsonObject.has("goodsUrl") ? jsonObject.getString("goodsUrl") : null;
            goodLastTime = Integer.parseInt(jsonObject.getString("updateTime"));//商品更新时间
            barCode = jsonObject.has("barCode") ? jsonObject.getString("barCode") : "";//商品条形码
            shelfLife = jsonObject.has("shelfLife") ? jsonObject.getString("shelfLife") : "";//商品保质期
            comments = jsonObject.has("comments") ? jsonObject.getString("comments") : "";//商品备注
            goodType = jsonObject.has("keywords") ? jsonObject.getString("keywords") : "";//商品类型

            OrmliteGood good = new OrmliteGood(goodNumber, name, orderNo, goodPrices, unit, pictureUrl, goodLastTime, sellerId);
            good.setBarCode(barCode);
            good.setShelfLife(shelfLife);
            good.setComments(comments);
            good.setGoodType(goodType);
            good.setCost(cost);
            good.setInventory(inventory);
            good.setMinInventory(minInventory);
            list.add(good);
        }
    }

    /**
     * 获取所有商品数据
     * @param context
     * @return 0获取完成，请求失败时为响应码或-1
     */
    public int doGetAllGoods(Context context){
        // Held for the whole sync, including the wait below.
        synchronized (this){
            // Polls every 500 ms with no timeout until userInfo has been stored, while still
            // holding the lock.
            while(SPHelper.getObject(context,"userInfo")==null){//一直循环到获取到
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            UserInfo userInfo = (UserInfo) SPHelper.getObject(context, "userInfo");
            try {
                OrmliteGoodDao dao=new OrmliteGoodDao();
                List<OrmliteGood> goodsList = new ArrayList<>();
                String url;
                int flag=-1,pageTotal=0;
                int currentPage=1;
                // Fetches SYNC_DATA_LEN (30) goods per page. Paging ends when the page reaches
                // pageTotal. A codeId other than 1 returns before anything is written.
                while (true) {
                    // The token is read again for every page.
                    String token=(String) SPHelper.get(context,"loginToken",null);
                    try {
                        url = ScaleOkHttpUtils.getAllGoodInfoOnPage(context,token,currentPage, SYNC_DATA_LEN);
                        Response response = OkHttpUtils.get().url(url).build().execute();
                        if(response!=null)
                            flag=response.code();
                        if(response!=null&&response.isSuccessful()){
                            String temp=response.body().string();
                            if(ScaleUtil.isStringEmpty(temp))
                                return flag;
                            JSONObject jsonObject=new JSONObject(temp);
                            if(jsonObject.getInt("codeId")==1){//当前查询正常
                                // The server's page number replaces the local counter. For
                                // example, with pageTotal 3 the loop fetches pages 1, 2 and 3 and
                                // breaks after page 3.
                                currentPage=jsonObject.getInt("page");
                                jsonObject=jsonObject.getJSONObject("dataObject");
                                pageTotal=jsonObject.getInt("pageTotal");
                                // An empty data array adds nothing but still lets paging continue.
                                JSONArray dataArray = jsonObject.getJSONArray("data");
                                if (dataArray.length() > 0)
                                    doGetAllGoodList(goodsList,dataArray, userInfo.getSellerId());
                                if (pageTotal>currentPage)
                                    currentPage++;
                                else
                                    break;
                                // Short pause between page requests.
                                Thread.sleep(100);
                            }else
                                return flag;
                        }else
                            return flag;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure on a page returns the last status read, or -1. Pages already
                        // gathered are discarded without being written.
                        return flag;
                    }
                }
                // With nothing collected, all local goods are cleared.
                if (goodsList.size() > 0) {//新的商品
                    // Runs before either save path, so that when the server delete succeeds, the
                    // list written holds one good per number.
                    doDeleteRepeatGood(context,goodsList);
                    if(dao.queryShowGoodsCount()==0)//原来无数据
                        doFirstSaveGoodsData(dao,goodsList);//首次对结果进行存入数据库
                    else                                //非首次获取全部数据时保存
                        doSaveGoodsData(dao,goodsList);
                }else{
                    LogUtils.d(TAG,"没有商品清空本地数据库");
                    dao.clearData();
                }
                return 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        }
    }

    /**
     * 移除重复的商品
     * @param c
     * @param goodsList
     */
    private void doDeleteRepeatGood(Context c,List<OrmliteGood> goodsList){
        // Groups goods by number, keeping the first good of each group and collecting the rest for
        // deletion. For example, numbers 5, 5, 7, 5 keep the first 5 and the 7 and delete the
        // other two 5s.
        Map<Integer,List<OrmliteGood>> map=new HashMap<>();
        for(OrmliteGood good:goodsList){
            int id=good.getGoodNumber();
            List<OrmliteGood> list;
            if(map.containsKey(id))
                list=map.get(id);
            else{
                list=new ArrayList<>();
                map.put(id,list);
            }
            list.add(good);
        }
        List<OrmliteGood> finalDeleteIds=new ArrayList<>();//真实需要删除的商品集
        Iterator<Integer> it=map.keySet().iterator();
        while(it.hasNext()){
            List<OrmliteGood> list=map.get(it.next());
            if(list!=null&&list.size()>1)
                for(int i=1;i<list.size();i++)
                    finalDeleteIds.add(list.get(i));
        }
        if(finalDeleteIds.size()>0){
            String token=(String) SPHelper.get(c,"loginToken",null);
            // Joins the goods codes with commas, e.g. codes c1 and c2 give "c1,c2", for a single
            // server delete request.
            StringBuilder ids=new StringBuilder();
            for(int i=0;i<finalDeleteIds.size();i++){
                ids.append(finalDeleteIds.get(i).getGoodCode());
                if(i!=finalDeleteIds.size()-1)
                    ids.append(",");
            }
            String url=ScaleOkHttpUtils.deleteManyGoods(c,token,ids.toString());
            try {
                Response response=OkHttpUtils.get().url(url).build().execute();
                if(response!=null&&response.isSuccessful()){
                    String temp=response.body().string();
                    if(ScaleUtil.isStringEmpty(temp))
                        return;
                    JSONObject jsonObject=new JSONObject(temp);
                    // The duplicates leave the in-memory list whenever a non-empty reply parses as
                    // JSON. The matching local rows are deleted only when codeId is 1.
                    goodsList.removeAll(finalDeleteIds);
                    if(jsonObject.getInt("codeId")==1)//当前查询正常
                        new OrmliteGoodDao().goodDeleteList(finalDeleteIds);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns database types first with flag 0, then cached history types not already in the
     * database with flag 1. For example, database [A,B] and history [B,C] give (A,0), (B,0),
     * (C,1). The history is keyed by the current loginID, which defaults to 0.
     */
    public List<GoodKeyBean> getGoodTypeFromCach(Context c) throws SQLException {
        List<GoodKeyBean> list=new ArrayList<>();
        List<String> all=new OrmliteGoodDao().getAllGoodsType();
        List<String> history=(List<String>) SPHelper.getObjectPrivate(c,"allGoodsType:"+(int)SPHelper.get(c,"loginID",0));
        if(all!=null)
            for(String h:all)
                list.add(new GoodKeyBean(h,0));//数据库中已有的
        if(history!=null&&history.size()>0) {
            for(String h:history){
                if(all!=null&&all.size()>0){
                    if(!all.contains(h))//非重复的
                        list.add(new GoodKeyBean(h,1));//本地缓存中的
                }else
                    list.add(new GoodKeyBean(h,1));//本地缓存中的
            }
        }
        return list;
    }
}
