package com.torberel.scale.net;

import android.content.Context;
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
import com.torberel.scale.utils.DoubleOperation;
import com.torberel.scale.utils.ExcelOptUtils;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.ScaleUtil;
import com.torberel.scale.utils.SdcardUtils;
import com.torberel.scale.utils.SyncGoodData;
import com.torberel.scale.utils.TimeUlit;
import com.torberel.scale.utils.constants.ScaleConstants;
import com.torberel.scale.utils.ormlite.OrmliteDatabaseHandler;
import com.torberel.scale.utils.ormlite.beans.OrmliteCustom;
import com.torberel.scale.utils.ormlite.beans.OrmliteGood;
import com.torberel.scale.utils.ormlite.dao.OrmliteCustomDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteGoodDao;
import com.torberel.scale.utils.rn.ReactNativeUtil;
import com.torberel.scale.utils.rn.ThreadPoolUtil;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import okhttp3.Response;
import org.json.JSONObject;

/**
 * Native side of the scale's goods import and export, cache clearing and customer lookup. Each
 * public method does its work on the ThreadPoolUtil pool. Results go back through promise.resolve
 * as a map with codeId 1 on success or -1 on failure plus a message, rather than through reject.
 */
public class NetUtils {

    private INetUtilListener netUtilListener;
    private final Context mContext;

    /*------------------------------------------商品管理------------------------------------------*/


    // 导出商品数据
    public void asyncExportGoods(final ReadableArray array, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {

                // Initialised before SOC_EXCEL_DIR is read below.
                SdcardUtils.init(mContext);

                String goodFileName = "";

                List<OrmliteGood> goodList = new ArrayList<>();

                // A non-empty array exports those goods as the full product list. A null or empty
                // array writes a template holding four sample goods. The date in the name is
                // day-level, so exports on the same day share a file name.
                if (array != null && array.size() > 0) {
                    goodFileName = mContext.getString(R.string.all_products) + "_" + TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), "yyyyMMdd") + ".xls";
                    initGoodList(goodList, array);
                } else {
                    goodFileName = mContext.getString(R.string.product_template) + "_" + TimeUlit.timeMillisToDateStr(System.currentTimeMillis(), "yyyyMMdd") + ".xls";
                    getDefGood(goodList);
                }

                try {
                    String exportPath = ExcelOptUtils.exportGoodData(mContext, goodList, SdcardUtils.SOC_EXCEL_DIR, goodFileName);

                    WritableMap ret = Arguments.createMap();
                    ret.putInt("codeId", 1);
                    ret.putString("message", mContext.getString(R.string.export_success));
                    WritableMap result = Arguments.createMap();
                    result.putString("name", goodFileName);
                    result.putString("path", exportPath);

                    ret.putMap("data", result);
                    promise.resolve(ret);
                } catch (Exception e) {
                    e.printStackTrace();

                    WritableMap ret = Arguments.createMap();
                    ret.putInt("codeId", -1);
                    ret.putString("message", mContext.getString(R.string.export_failed));
                    promise.resolve(ret);
                }
            }

            private void getDefGood(List<OrmliteGood> goodList) {

                // 添加一条默认数据
                OrmliteGood good = new OrmliteGood();
                good.setGoodName(mContext.getString(R.string.apple));
                good.setGoodUnit(1);
                good.setGoodPrices(880);
                good.setCost(500);
                good.setGoodType(mContext.getString(R.string.fruits1));
                good.setBarCode("10001");
                goodList.add(good);

                // 添加一条默认数据
                OrmliteGood good1 = new OrmliteGood();
                good1.setGoodName(mContext.getString(R.string.banana));
                good1.setGoodUnit(1);
                good1.setGoodPrices(680);
                good1.setCost(400);
                good1.setGoodType(mContext.getString(R.string.fruits1));
                good1.setBarCode("10005");
                goodList.add(good1);

                // 添加一条默认数据
                OrmliteGood good2 = new OrmliteGood();
                good2.setGoodName(mContext.getString(R.string.cabbage));
                good2.setGoodUnit(1);
                good2.setGoodPrices(210);
                good2.setCost(100);
                good2.setGoodType(mContext.getString(R.string.vegetables));
                good2.setBarCode("12009");
                goodList.add(good2);

                // 添加一条默认数据
                OrmliteGood good3 = new OrmliteGood();
                good3.setGoodName(mContext.getString(R.string.black_fungus));
                good3.setGoodUnit(1);
                good3.setGoodPrices(2880);
                good3.setCost(1500);
                good3.setGoodType(mContext.getString(R.string.dried_goods));
                good3.setBarCode("14001");
                goodList.add(good3);
            }

            private void initGoodList(List<OrmliteGood> goodList, ReadableArray array) {

                for (int i = 0; i < array.size(); i++) {
                    ReadableMap data = array.getMap(i);

                    String goodsName = ReactNativeUtil.getMapString("goodsName", data);
                    String pricingType = ReactNativeUtil.getMapString("pricingType", data);
                    String costPrice = ReactNativeUtil.getMapString("costPrice", data);
                    String cost = ReactNativeUtil.getMapString("cost", data);
                    String keywords = ReactNativeUtil.getMapString("keywords", data);
                    String barCode = ReactNativeUtil.getMapString("barCode", data);

                    // Rows missing name, pricing type or price are skipped silently. The three
                    // required strings and cost are parsed as integers. Cost, keywords and bar
                    // code are set only when non-empty.
                    if (goodsName != null && pricingType != null && costPrice != null) {
                        OrmliteGood good = new OrmliteGood();
                        good.setGoodName(goodsName);
                        good.setGoodUnit(Integer.parseInt(pricingType));
                        good.setGoodPrices(Integer.parseInt(costPrice));
                        if (!ScaleUtil.isStringEmpty(cost))
                            good.setCost(Integer.parseInt(cost));
                        if (!ScaleUtil.isStringEmpty(keywords))
                            good.setGoodType(keywords);
                        if (!ScaleUtil.isStringEmpty(barCode))
                            good.setBarCode(barCode);
                        goodList.add(good);
                    }
                }
            }
        });
    }

    public void asyncGetGoodFileList(Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {

                WritableArray resultArr = Arguments.createArray();

                File file = new File(SdcardUtils.SOC_EXCEL_DIR);
                if (file.exists() && file.isDirectory()) {
                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        File tempFile = files[i];
                        if (tempFile.isFile()) {
                            String name = tempFile.getName();
                            // Only files whose names start with the localized prefixes used by the
                            // export are listed. Renamed files, or files written under another app
                            // language, are not shown.
                            if ((name.endsWith("xls") || name.endsWith("xlsx"))
                                    && (name.startsWith(mContext.getString(R.string.all_products)) || name.startsWith(mContext.getString(R.string.product_template)))) {

                                WritableMap data = Arguments.createMap();
                                data.putString("name", name);
                                data.putString("path", tempFile.getAbsolutePath());
                                resultArr.pushMap(data);
                            }
                        }
                    }
                }

                WritableMap ret = Arguments.createMap();
                // An empty folder, a missing folder or no matching files all answer codeId -1 with
                // the no-data message.
                if (resultArr.size() > 0) {
                    ret.putInt("codeId", 1);
                    ret.putString("message", mContext.getString(R.string.get_success));
                    ret.putArray("data", resultArr);
                    promise.resolve(ret);
                } else {
                    ret.putInt("codeId", -1);
                    ret.putString("message", mContext.getString(R.string.no_data));
                    promise.resolve(ret);
                }
            }
        });
    }

    /*------------------------------------------导入Excel------------------------------------------*/

    private boolean isContains(OrmliteGood good, List<OrmliteGood> goodList) {
        if (goodList != null) {
            for (OrmliteGood g : goodList) {
                if (good.getGoodName().equals(g.getGoodName())) return true;
            }
        }
        return false;
    }

    // 导入Excel请求
    public void asyncImportGoods(final String file, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            private int goodNumber = 1;

            // Goods with a bar code are deduplicated on name plus bar code, so the same name with
            // two different bar codes keeps both rows. Goods without a bar code are deduplicated
            // on name alone, since their key always ends in "|null". A bar-code-less good is then
            // dropped if any bar-coded good has the same name. Example: [A|111, A|null, B|null,
            // B|null] becomes [A|111, B|null]. The output lists bar-coded goods first, then the
            // surviving bar-code-less ones, and that order decides the numbering below.
            public List<OrmliteGood> removeDuplicate(List<OrmliteGood> allGoods) {

                List<OrmliteGood> noExitBarCodeGoodsList = new ArrayList<>();
                List<OrmliteGood> exitBarCodeGoodsList = new ArrayList<>();

                List<OrmliteGood> tempList = new ArrayList<>();

                Set<String> barSet = new HashSet<>();
                Set<String> nameSet = new HashSet<>();

                for (OrmliteGood good : allGoods) {
                    if (good.getBarCode() != null) {
                        String temp = good.getGoodName() + "|" + good.getBarCode();
                        if (!barSet.contains(temp)) {
                            barSet.add(temp);
                            exitBarCodeGoodsList.add(good);
                        }
                    } else {
                        String temp = good.getGoodName() + "|" + good.getBarCode();
                        if (!nameSet.contains(temp)) {
                            nameSet.add(temp);
                            noExitBarCodeGoodsList.add(good);
                        }
                    }
                }

                for (OrmliteGood g : noExitBarCodeGoodsList) {
                    if (!isContains(g, exitBarCodeGoodsList)) {
                        tempList.add(g);
                    }
                }

                if (tempList.size() > 0) {
                    exitBarCodeGoodsList.addAll(tempList);
                }

                return exitBarCodeGoodsList;
            }

            public void removeDuplicate1(List<OrmliteGood> goodList) {
                for (int i = 0; i < goodList.size() - 1; i++) {
                    for (int j = goodList.size() - 1; j > i; j--) {
                        if (goodList.get(j).getGoodName().equals(goodList.get(i).getGoodName())) {

                            if (goodList.get(j).getBarCode() != null && goodList.get(i).getBarCode() != null) {
                                if (goodList.get(j).getBarCode().equals(goodList.get(i).getBarCode()))
                                    goodList.remove(j);
                            } else if (goodList.get(j).getBarCode() == null && goodList.get(i).getBarCode() == null) {
                                goodList.remove(j);
                            } else if (goodList.get(j).getBarCode() == null && goodList.get(i).getBarCode() != null) {
                                goodList.remove(j);
                            } else if (goodList.get(j).getBarCode() != null && goodList.get(i).getBarCode() == null) {
                                goodList.remove(i);
                            }

                        }
                    }
                }
            }

            @Override
            public void run() {

                WritableMap ret = Arguments.createMap();

                List<OrmliteGood> allGoods = new ArrayList<>();
                int result = ExcelOptUtils.importExcelData(mContext, allGoods, file);
                // importExcelData returns 0 on success, and 1, 2 or 3 for the errors mapped below.
                // Any other value yields an empty message.
                if (result == 0) {

                    List<OrmliteGood> allData = removeDuplicate(allGoods);

                    if (ScaleConstants.isLocalMode) {
                        try {
                            OrmliteGoodDao dao = new OrmliteGoodDao();

                            // Local mode replaces the catalogue. Existing goods get the delete
                            // flag, then the imported ones are added with numbers and codes 1..n
                            // in deduplicated order and one shared lastTime in seconds.
                            List<OrmliteGood> oldData = dao.queryAllGoods();
                            dao.updateGoodsDeleteStaut(oldData);

                            long lastTime = System.currentTimeMillis() / 1000;
                            for (int i = 0; i < allData.size(); i++) {
                                OrmliteGood goods = allData.get(i);
                                goods.setGoodNumber(i + 1);
                                goods.setLastTime(lastTime);
                                goods.setGoodCode((i + 1) + "");
                            }

                            dao.addGoodsList(allData);

                            ret.putInt("codeId", 1);
                            ret.putString("message", mContext.getString(R.string.import_success));
                            promise.resolve(ret);
                        } catch (SQLException e) {
                            e.printStackTrace();

                            ret.putInt("codeId", -1);
                            ret.putString("message", mContext.getString(R.string.import_failed));
                            promise.resolve(ret);
                        }
                    } else {

                        String token = (String) SPHelper.get(mContext, "loginToken", null);
                        if (token != null) {

                            // 先清空所有商品数据
                            String cleanGoodUrl = ScaleOkHttpUtils.deleteAllGoods(mContext, token);
                            boolean isDelete = false;
                            Response response = null;
                            try {
                                OrmliteGoodDao dao = new OrmliteGoodDao();
                                List<OrmliteGood> oldData = dao.queryAllGoods();
                                if (oldData.size() > 0) {
                                    response = OkHttpUtils.get().url(cleanGoodUrl).build().execute();
                                    LogUtils.d("NetHealthUtils", "清空全部商品 url：" + cleanGoodUrl);
                                    if (response != null && response.isSuccessful()) {
                                        String json = response.body().string();
                                        LogUtils.d("NetHealthUtils", "清空全部商品：" + json);
                                        JSONObject object = new JSONObject(json);
                                        if (object.getInt("codeId") == 1) {
                                            isDelete = true;

                                            // 设置逻辑删除标志
                                            dao.updateGoodsDeleteStaut(oldData);
                                        } else {
                                            isDelete = false;
                                        }
                                    } else {
                                        isDelete = false;
                                    }
                                } else {
                                    isDelete = true;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtils.d("NetHealthUtils", "清空全部商品异常：" + e.getMessage());
                            }

                            if (!isDelete) {
                                ret.putInt("codeId", -1);
                                ret.putString("message", mContext.getString(R.string.delete_old_products_failed));
                                promise.resolve(ret);
                                return;
                            }

                            // goodNumber is a field of this Runnable and
                            // packageImportGoodsJsonParams increments it once per good. It must be
                            // reset here so orderNo runs 1..n across all pages. Page two therefore
                            // starts at 21, not 1.
                            goodNumber = 1;
                            // One timestamp, in seconds, is shared by every page of this import.
                            long lastOperTime = System.currentTimeMillis() / 1000;
                            int userId = (int) SPHelper.get(mContext, "loginID", 0);
                            // 商品批量上传接口
                            String goodUrl = ScaleOkHttpConstants.SERVER_IP + "goodsService/uploadGoods";

                            // 总页数
                            int pageCount = allData.size() % 20 == 0 ? allData.size() / 20 : (allData.size() / 20 + 1);

                            List<OrmliteGood> exitGoodData = new ArrayList<>();
                            //  按页拆分商品
                            for (int i = 0; i < pageCount; i++) {

                                if (i == pageCount - 1) {
                                    netUtilListener.onShowLoadingMessage("importGoods", mContext.getString(R.string.importing) + " " + 99 + "%");
                                } else {
                                    // Progress is (i + 1) / pageCount rounded to two decimals,
                                    // times 100. Example: with 3 pages the first page shows 33%
                                    // and the second 66%. The last page is pinned to 99% above, so
                                    // 100% is never shown before the result arrives.
                                    int usePercent = (int) DoubleOperation.mul(DoubleOperation.div(i + 1, pageCount, 2), 100);
                                    netUtilListener.onShowLoadingMessage("importGoods", mContext.getString(R.string.importing) + " " + usePercent + "%");
                                }

                                // Example: with 45 goods, page i = 2 takes 45 - 40 = 5 goods,
                                // starting at index 40.
                                int len = allData.size() - i * 20 > 20 ? 20 : (allData.size() - i * 20);
                                // One list is reused for every page, so it must be emptied before
                                // the next 20 are copied in.
                                exitGoodData.clear();
                                for (int j = 0; j < len; j++) {
                                    exitGoodData.add(allData.get(i * 20 + j));
                                }

                                boolean isUploaded = false;
                                try {
                                    String jsonParams = packageImportGoodsJsonParams(token, userId, lastOperTime, exitGoodData);

                                    response = OkHttpUtils.post().url(goodUrl).addParams("json", jsonParams).build().execute();
                                    String json = response.body().string();
                                    JSONObject object = new JSONObject(json);
                                    if (object.getInt("codeId") == 1) {
                                        isUploaded = true;
                                    } else {
                                        isUploaded = false;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    isUploaded = false;
                                }

                                // The first page that fails ends the import. Pages already sent
                                // stay on the server, and the remote catalogue was already cleared
                                // above.
                                if (!isUploaded) {

                                    ret.putInt("codeId", -1);
                                    ret.putString("message", mContext.getString(R.string.upload_product_info_error));
                                    promise.resolve(ret);
                                    return;
                                }
                            }

                            // Pulls the uploaded catalogue back from the server so the local
                            // database matches it.
                            SyncGoodData.getInstance().doGetAllGoods(mContext);

                            ret.putInt("codeId", 1);
                            ret.putString("message", mContext.getString(R.string.import_success));
                            promise.resolve(ret);
                            return;
                        }
                    }
                } else {
                    String message = "";
                    switch (result) {
                        case 1:
                            message = mContext.getString(R.string.product_file_format_error);
                            break;
                        case 2:
                            message = mContext.getString(R.string.no_product_info_in_file);
                            break;
                        case 3:
                            message = mContext.getString(R.string.read_product_file_failed);
                            break;
                    }

                    ret.putInt("codeId", -1);
                    ret.putString("message", message);
                    promise.resolve(ret);
                }
            }

            /**
             * 封装商品批量上传接口json参数
             */
            private String packageImportGoodsJsonParams(String token, int sellerId, long updateTime, List<OrmliteGood> exitGoodData) {
                StringBuilder builder = new StringBuilder();
                builder.append("{");
                builder.append("\"token\":\"" + token + "\",");
                builder.append("\"goodsList\":[");

                for (int i = 0; i < exitGoodData.size(); i++) {
                    OrmliteGood good = exitGoodData.get(i);

                    builder.append("{");

                    if (!ScaleUtil.isStringEmpty(good.getBarCode()))
                        builder.append("\"barCode\":" + JSONObject.quote(good.getBarCode()) + ",");

                    if (good.getCost() > 0)
                        builder.append("\"cost\":\"" + good.getCost() + "\",");

                    builder.append("\"costPrice\":\"" + good.getGoodPrices() + "\",");
                    builder.append("\"discount\":" + 0 + ",");
                    builder.append("\"goodsName\":" + JSONObject.quote(good.getGoodName()) + ",");
                    builder.append("\"isShortCut\":" + 1 + ",");

                    if (!ScaleUtil.isStringEmpty(good.getGoodType()))
                        builder.append("\"keywords\":" + JSONObject.quote(good.getGoodType()) + ",");

                    // Uses and then advances the Runnable-wide counter, so numbering continues
                    // across calls for one import.
                    builder.append("\"orderNo\":" + goodNumber + ",");
                    builder.append("\"pricingType\":" + good.getGoodUnit() + ",");
                    builder.append("\"sellerId\":" + sellerId + ",");
                    builder.append("\"status\":" + 1 + ",");
                    builder.append("\"updateTime\":" + "\"" + updateTime + "\"");
                    builder.append("}");
                    if (i != exitGoodData.size() - 1) {
                        builder.append(",");
                    }
                    goodNumber++;
                }
                builder.append("]");
                builder.append("}");

                return ScaleOkHttpUtils.getSignNoUrlDecode(mContext, builder.toString());
            }
        });
    }

    /*------------------------------------------清空缓存------------------------------------------*/


    /**
     * 清空订单缓存
     */
    public void asyncCleanOrderCache(final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {

                WritableMap ret = Arguments.createMap();

                // Local data is wiped and the device disconnected in both modes, before the server
                // is asked to clear anything.
                if (OrmliteDatabaseHandler.getInstance() != null) {
                    try {
                        OrmliteDatabaseHandler.getInstance().cleanAllData();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (DevicesServiceUtil.getInstance() != null) {
                    DevicesServiceUtil.getInstance().asyncDisConnectDevice();
                }

                if (ScaleConstants.isLocalMode) {
                    ret.putInt("codeId", 1);
                    ret.putString("message", mContext.getString(R.string.clear_success));
                    promise.resolve(ret);
                } else {
                    int requestCode = -1;
                    try {
                        String token = (String) SPHelper.get(mContext, "loginToken", null);
                        String url = ScaleOkHttpUtils.cleanOrderCache(mContext, token);
                        Response response = OkHttpUtils.get().url(url).build().execute();
                        requestCode = (response != null) ? response.code() : -1;
                        if (response != null && response.isSuccessful()) {
                            // Only a non-empty body with codeId 1 counts as success. A non-1
                            // codeId passes on the server's own message. A non-2xx reply, an empty
                            // body or an exception falls through to onNetRequestError with the
                            // HTTP status, or -1 when no response was obtained.
                            String json = response.body().string();
                            if (!ScaleUtil.isStringEmpty(json)) {
                                JSONObject object = new JSONObject(json);
                                if (object.getInt("codeId") == 1) {

                                    ret.putInt("codeId", 1);
                                    ret.putString("message", mContext.getString(R.string.clear_success));
                                    promise.resolve(ret);
                                } else {
                                    ret.putInt("codeId", -1);
                                    ret.putString("message", object.getString("message"));
                                    promise.resolve(ret);
                                }
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(requestCode, promise);
                }
            }
        });
    }

    public void asyncGetDaltaliaGuestById(final int id, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                if (ScaleConstants.isLocalMode) {

                    try {
                        OrmliteCustomDao dao = new OrmliteCustomDao();
                        OrmliteCustom custom = dao.getCustom(id);

                        // Builds the same codeId, message and dataObject shape the server returns,
                        // so the caller reads both modes alike. gender is always 1 here.
                        if (custom != null) {
                            JSONObject data = new JSONObject();
                            JSONObject result = new JSONObject();
                            data.put("codeId", 1);
                            data.put("message", mContext.getString(R.string.get_customer_success));

                            result.put("address", custom.getAddress());
                            result.put("comment", custom.getComment());
                            result.put("gender", 1);
                            result.put("id", custom.getId());
                            result.put("name", custom.getName());
                            result.put("phoneNumber", custom.getPhoneNumber());

                            data.put("dataObject", result);

                            WritableMap ret = JsonToMapUtil.jsonToMap(data);
                            promise.resolve(ret);

                            return;
                        }

                        WritableMap ret = Arguments.createMap();
                        ret.putInt("codeId", -1);
                        ret.putString("message", mContext.getString(R.string.customer_not_exist));
                        promise.resolve(ret);
                    } catch (Exception e) {
                        e.printStackTrace();

                        WritableMap ret = Arguments.createMap();
                        ret.putInt("codeId", 1);
                        ret.putString("message", mContext.getString(R.string.get_customer_failed));
                        promise.resolve(ret);
                    }

                } else {
                    int requestCode = -1;
                    String token = (String) SPHelper.get(mContext, "loginToken", null);
                    String url = ScaleOkHttpUtils.getDaltaliaGuestById(mContext, token, id);
                    try {
                        Response response = OkHttpUtils.get().url(url).build().execute();
                        requestCode = (response != null) ? response.code() : -1;
                        if (response != null && response.isSuccessful()) {
                            String jsonResult = response.body().string();
                            // The server JSON is passed to the caller unchanged. Failures go to
                            // onNetRequestError as in the cache-clear request.
                            if (!ScaleUtil.isStringEmpty(jsonResult)) {
                                WritableMap ret = JsonToMapUtil.jsonToMap(new JSONObject(jsonResult));
                                promise.resolve(ret);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(requestCode, promise);
                }
            }
        });
    }

    /**
     * Callbacks from NetUtils to its owner. onShowLoadingMessage is tagged "importGoods" during
     * upload. onNetRequestError is handed the promise, which has not been resolved on that path.
     */
    public interface INetUtilListener {

        void onShowLoadingMessage(String tag, String message);

        void onNetRequestError(int requestCode, Promise promise);

        void onLoginError(int requestCode, String message);
    }

}
