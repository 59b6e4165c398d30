package com.torberel.scale.net;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.torberel.scale.R;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.RsaUtils;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.ScaleUtil;
import com.torberel.scale.utils.SyncGoodData;
import com.torberel.scale.utils.bean.EmployeeInfo;
import com.torberel.scale.utils.bean.UserInfo;
import com.torberel.scale.utils.constants.ScaleConstants;
import com.torberel.scale.utils.ormlite.beans.OrmliteDevices;
import com.torberel.scale.utils.ormlite.beans.OrmliteGood;
import com.torberel.scale.utils.ormlite.dao.OrmliteDevicesDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteGoodDao;
import com.torberel.scale.utils.rn.ThreadPoolUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers behind the React Native bridge for employee and goods requests. Each public method
 * queues its work on ThreadPoolUtil and reports through the given Promise. A server answer
 * resolves a map with codeId 1 or -1 and a message, while HTTP or transport failures go to
 * netUtilListener.onNetRequestError with the status or -1.
 */
public class NetUtils {

    private final Context mContext;

    private INetUtilListener netUtilListener;




    public void asyncDeleteDaltaliaEmployee(String paramEmployeeIds, final Promise promise){
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap map = Arguments.createMap();
                int code = -1;
                String loginToken = (String) SPHelper.get(mContext,"loginToken", null);

                String url = ScaleOkHttpUtils.deleteEmployee(mContext,loginToken,paramEmployeeIds);
                try {

                    Response response = OkHttpUtils.get()
                            .url(url)
                            .build()
                            .execute();
                    // The status is kept even for non-2xx replies, so onNetRequestError can tell
                    // an HTTP error (e.g. 401) from a transport failure, which leaves -1.
                    if (response != null){
                        code = response.code();
                    }else {
                        code = -1;
                    }
                    if (response != null && response.isSuccessful()){
                        String resultStr = response.body().string();
                        if (!ScaleUtil.isStringEmpty(resultStr)){
                            JSONObject result = new JSONObject(resultStr);
                            int resultState = result.getInt("codeId");
                            if (resultState == 1){
                                map.putInt("codeId",1);
                                map.putString("message",mContext.getString(R.string.delete_staff_success));
                                promise.resolve(map);
                            }else {
                                map.putInt("codeId",-1);
                                map.putString("message",result.getString("message"));
                                promise.resolve(map);
                            }
                            // Both codeId outcomes resolve the promise here. Only a non-2xx reply,
                            // an empty body or an exception (including a body without "codeId")
                            // falls through to the listener.
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached with code 200 when a successful reply has an empty body, and with -1
                // when execute() threw.
                netUtilListener.onNetRequestError(code,promise);

            }
        });
    }


    /**
     * Same response handling as asyncDeleteDaltaliaEmployee. Only gender and the employee id are
     * filled in; the other employee fields go to updateEmployeeInfo as null.
     */
    public void asyncResetEmployeePassword(int paramEmployeeId,int gender,final Promise promise){
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap map = Arguments.createMap();
                int code = -1;

                String loginToken = (String) SPHelper.get(mContext,"loginToken", null);

                String url = ScaleOkHttpConstants.SERVER_IP + "shopService/changeEmployeePassword";
                String jsonParams = ScaleOkHttpUtils.updateEmployeeInfo(mContext,loginToken,null,null,
                        null,null,null,gender,paramEmployeeId);
                try {

                    Response response = OkHttpUtils.post()
                            .url(url)
                            .addParams("json", jsonParams)
                            .build()
                            .execute();
                    if (response != null){
                        code = response.code();
                    }else {
                        code = -1;
                    }
                    if (response != null && response.isSuccessful()){
                        String resultStr = response.body().string();
                        if (!ScaleUtil.isStringEmpty(resultStr)){
                            JSONObject result = new JSONObject(resultStr);
                            int resultState = result.getInt("codeId");
                            if (resultState == 1){
                                map.putInt("codeId",1);
                                map.putString("message",mContext.getString(R.string.reset_password_success));
                                promise.resolve(map);
                            }else {
                                map.putInt("codeId",-1);
                                map.putString("message",result.getString("message"));
                                promise.resolve(map);
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                netUtilListener.onNetRequestError(code,promise);

            }
        });
    }

    /**
     * Blocks on the network, so call it from a pool task. With a null promise, only the returned
     * list and the cache are produced. Returns an empty list, never null, when nothing was parsed.
     */
    private List<EmployeeInfo> getAllEmployee(String paramLoginToken,Promise promise){
        List<EmployeeInfo> employeeInfos = new ArrayList<>();
        try {
            String url = ScaleOkHttpUtils.getAllEmployeeInfo(mContext,paramLoginToken);

            Response response = OkHttpUtils.get()
                    .url(url)
                    .build()
                    .execute();
            if (response != null && response.isSuccessful()){

                String resultStr = response.body().string();
                if (!ScaleUtil.isStringEmpty(resultStr)){
                    JSONObject result = new JSONObject(resultStr);
                    int resultState = result.getInt("codeId");
                    if (resultState == 1){
                        // dataObject is Base64 text. A '+' that arrives as a space, as form-URL
                        // decoding produces, is turned back into '+' so decryption sees the
                        // original characters.
                        String allEmpStr = result.getString("dataObject").replace(" ","+");

                        // The decrypted text is parsed as a JSON array of employee records on the
                        // next line. A parse failure lands in the catch below and leaves the
                        // cached list as it was.
                        String allEmpTmp = RsaUtils.decryptByPublicKeyForSpilt(allEmpStr,
                                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2WcNtIujv8mU6OJnUgj6PL0K02uUs9effGT4Exjj1a1MCkgVgjNSWMKTES4FSXKmpZAm2a0u5fJuPjJ2hUkgWOghQkjbZmB/hZbOWIUV1mupXMRmXV/a83fERrZJ0kou7Gd3LQ2wCIJlhMvY6kD2dkhuAIcysNYPGS1TGP8c68wIDAQAB");
                        JSONArray allEmplyeeInfo = new JSONArray(allEmpTmp);

                        if (promise != null){
                            // The promise gets the response fields with dataObject set to the
                            // decrypted array, so the JS side receives plain records instead of
                            // the encrypted string.
                            WritableMap map = JsonToMapUtil.jsonToMap(result,"dataObject");
                            map.putArray("dataObject", JsonToMapUtil.parseJsonArray(allEmplyeeInfo));
                            promise.resolve(map);
                        }

                        if (allEmplyeeInfo.length() > 0){
                            for (int i = 0;i < allEmplyeeInfo.length();i ++){
                                EmployeeInfo employeeInfo = JSON.parseObject(allEmplyeeInfo.getString(i),EmployeeInfo.class);
                                employeeInfos.add(employeeInfo);
                            }
                        }

                    }else {
                        if (promise != null){
                            promise.resolve(JsonToMapUtil.jsonToMap(result));
                        }
                    }

                }

                // The "employeeList" cache mirrors the last successful HTTP reply. A codeId other
                // than 1 or an empty body leaves the list empty and removes the key. A non-2xx
                // reply or an exception skips this step and keeps the previous value.
                if (employeeInfos.size() > 0){
                    SPHelper.saveObject(mContext,employeeInfos,"employeeList");
                }else {
                    SPHelper.remove(mContext,"employeeList");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return employeeInfos;
    }


    /**
     * Resolves with codeId 1 on every path shown. When no employee has the id, or the fetch fails,
     * the name given is the owner string.
     */
    public void asyncGetNickNameWithEmployeeId(int paramEmployeeId,final Promise promise){
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap map = Arguments.createMap();

                String loginToken = (String) SPHelper.get(mContext,"loginToken", null);
                try {


                    // Passes a null promise so getAllEmployee does not resolve this call's
                    // promise. This method resolves it exactly once below, either with the match
                    // or with the owner fallback.
                    List<EmployeeInfo> employeeInfos = getAllEmployee(loginToken,null);
                    if (employeeInfos.size() > 0){
                        for (EmployeeInfo employeeInfo : employeeInfos){
                            if (employeeInfo.getEmployeeId() == paramEmployeeId){
                                map.putInt("codeId",1);
                                map.putString("message",mContext.getString(R.string.get_staff_names_success));
                                map.putString("data",employeeInfo.getNickname());
                                promise.resolve(map);
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                map.putInt("codeId",1);
                map.putString("message",mContext.getString(R.string.get_staff_names_success));
                map.putString("data",mContext.getString(R.string.owner));
                promise.resolve(map);

            }
        });
    }

    /**
     * getAllEmployee resolves the promise itself, with the decrypted list or with the server's own
     * error map.
     */
    public void asyncGetAllEmployee(final Promise promise){
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                String loginToken = (String) SPHelper.get(mContext,"loginToken", null);
                try {

                    getAllEmployee(loginToken,promise);

                } catch (Exception e) {
                    e.printStackTrace();
                    netUtilListener.onNetRequestError(-1,promise);
                }

            }
        });
    }

    /**
     *  获取全部商品
     *
     */
    public void asyncGetAllGoods(final Promise promise){

        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {

                WritableMap map = Arguments.createMap();
                int code = -1;
                try {

                    // 0 is the only result that leads to reading the local table. Any other value
                    // is passed on to onNetRequestError as the error code. If the DAO throws after
                    // a 0, the listener receives 0.
                    code = SyncGoodData.getInstance().doGetAllGoods(mContext);

                    // 从本地获取数据
                    if (code == 0){

                        OrmliteGoodDao ormliteGoodDao = new OrmliteGoodDao();

                        List<OrmliteGood> ormliteGoods = ormliteGoodDao.queryAllGoods();
                        // A null or empty table still resolves with codeId 1, but without a "data"
                        // key, so callers must treat a missing array as no goods.
                        if (ormliteGoods != null && ormliteGoods.size() > 0){

                            WritableArray array = Arguments.createArray();
                            for (OrmliteGood ormliteGood : ormliteGoods){

                                WritableMap goodMap = ormliteGood.getMap(mContext);

                                array.pushMap(goodMap);
                            }

                            map.putInt("codeId",1);
                            map.putString("message",mContext.getString(R.string.get_product_info_success));
                            map.putArray("data",array);
                            promise.resolve(map);
                        }else {
                            map.putInt("codeId",1);
                            map.putString("message",mContext.getString(R.string.no_products));
                            promise.resolve(map);
                        }

                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
                netUtilListener.onNetRequestError(code,promise);
            }
        });


    }

    /**
     *  商品添加
     *
     */
    public void asyncAddGoods(final OrmliteGood newgood,final Promise promise){

        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {

                if (ScaleConstants.isLocalMode){

                    WritableMap map = Arguments.createMap();
                    String errorMsg = mContext.getString(R.string.read_data_failed);
                    try {

                        // Whole seconds since the epoch, e.g. 1700000000123 ms gives 1700000000.
                        int localTime = (int) (System.currentTimeMillis() / 1000);


                        newgood.setLastTime(localTime);
                        // With no server, the good number doubles as the good code, e.g. number
                        // 1024 gives code "1024". In server mode the code comes from the returned
                        // goodsId instead.
                        newgood.setGoodCode(String.valueOf(newgood.getGoodNumber()));

                        OrmliteGoodDao ormliteGoodDao = new OrmliteGoodDao();

                        // goodAdd reports 0 for added, 1 for a duplicate name and 2 for a
                        // duplicate code. Any other value, or an SQLException, resolves codeId -1
                        // with the read_data_failed message.
                        int result = ormliteGoodDao.goodAdd(newgood);
                        if (result == 0){   //添加商品成功
                            map.putInt("codeId",1);
                            map.putString("message",mContext.getString(R.string.add_product_success));
                            promise.resolve(map);
                            return;
                        }else if (result == 1){
                            errorMsg = mContext.getString(R.string.product_name_duplicate);
                        }else if (result == 2){
                            errorMsg = mContext.getString(R.string.product_code_duplicate);
                        }

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    map.putInt("codeId",-1);
                    map.putString("message",errorMsg);
                    promise.resolve(map);

                }else {

                    WritableMap map = Arguments.createMap();
                    int code = -1;
                    // Taken once before the request so the server copy and the local copy carry
                    // the same lastTime.
                    int lastTime = (int) (System.currentTimeMillis() / 1000);

                    // 等待用户信息就绪
                    while (SPHelper.getObject(mContext,"userInfo") == null){

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    UserInfo userInfo = (UserInfo)SPHelper.getObject(mContext,"userInfo");

                    String loginToken = (String) SPHelper.get(mContext,"loginToken", null);


                    String url = ScaleOkHttpConstants.SERVER_IP + "goodsService/addGoods";
                    String jsonParams = ScaleOkHttpUtils.packageOptGoodJsonParams(mContext,loginToken,
                            userInfo.getSellerId(),null,lastTime,newgood);
                    try {

                        Response response = OkHttpUtils.post()
                                .url(url)
                                .addParams("json", jsonParams)
                                .build()
                                .execute();
                        if (response != null){
                            code = response.code();
                        }else {
                            code = -1;
                        }
                        if (response != null && response.isSuccessful()){
                            String resultStr = response.body().string();
                            if (!ScaleUtil.isStringEmpty(resultStr)){
                                JSONObject result = new JSONObject(resultStr);
                                int resultState = result.getInt("codeId");
                                if (resultState == 1){

                                    JSONObject dataObject = result.getJSONObject("dataObject");

                                    int goodsId = dataObject.getInt("goodsId");
                                    // The server-assigned goodsId replaces whatever good code the
                                    // caller supplied.
                                    newgood.setGoodCode(String.valueOf(goodsId));
                                    newgood.setLastTime(lastTime);
                                    newgood.setUserId(userInfo.getSellerId());
                                    // The local insert happens only after a codeId of 1, so the
                                    // local table does not receive a good the server rejected.
                                    OrmliteGoodDao ormliteGoodDao = new OrmliteGoodDao();

                                    ormliteGoodDao.goodAdd(newgood);

                                    map.putInt("codeId",1);
                                    map.putString("message",mContext.getString(R.string.add_product_success));
                                    promise.resolve(map);
                                }else {
                                    map.putInt("codeId",-1);
                                    map.putString("message",result.getString("message"));
                                    promise.resolve(map);
                                }
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(code,promise);
                }

            }
        });

    }


    /**
     * Updates a good. The local row is found by good number; goodsId is sent only to the server.
     * Local mode maps goodUpdate's 0, 1 and 2 the same way asyncAddGoods maps goodAdd.
     */
    public void asyncUpdateGoods(final OrmliteGood newgood,final String goodsId,final Promise promise){

        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {

                if (ScaleConstants.isLocalMode){
                    String errorMsg = mContext.getString(R.string.read_data_failed);
                    WritableMap map = Arguments.createMap();
                    int lastTime = (int) (System.currentTimeMillis() / 1000);
                    try {

                        OrmliteGoodDao ormliteGoodDao = new OrmliteGoodDao();


                        OrmliteGood originalData = ormliteGoodDao.queryOnNumberGood(newgood.getGoodNumber());

                        newgood.setLastTime(lastTime);

                        if (originalData != null){
                            // The stored row takes newgood's values, and that row, not newgood, is
                            // what goodUpdate writes.
                            originalData.update(newgood);
                        }
                        int result = ormliteGoodDao.goodUpdate(originalData);
                        if (result == 0){   //更新商品成功

                            map.putInt("codeId",1);
                            map.putString("message",mContext.getString(R.string.update_product_success));
                            promise.resolve(map);
                            return;
                        }else if (result == 1){
                            errorMsg = mContext.getString(R.string.product_name_duplicate);

                        }else if (result == 2){
                            errorMsg = mContext.getString(R.string.product_code_duplicate);
                        }

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    map.putInt("codeId",-1);
                    map.putString("message",errorMsg);
                    promise.resolve(map);

                }else {
                    WritableMap map = Arguments.createMap();
                    int code = -1;
                    int lastTime = (int) (System.currentTimeMillis() / 1000);

                    // 等待用户信息就绪
                    while (SPHelper.getObject(mContext,"userInfo") == null){

                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    UserInfo userInfo = (UserInfo)SPHelper.getObject(mContext,"userInfo");

                    String loginToken = (String) SPHelper.get(mContext,"loginToken", null);


                    String url = ScaleOkHttpConstants.SERVER_IP + "goodsService/updateGoods";
                    String jsonParams = ScaleOkHttpUtils.packageOptGoodJsonParams(mContext,loginToken,
                            userInfo.getSellerId(),goodsId,lastTime,newgood);
                    try {

                        Response response = OkHttpUtils.post()
                                .url(url)
                                .addParams("json", jsonParams)
                                .build()
                                .execute();
                        if (response != null){
                            code = response.code();
                        }else {
                            code = -1;
                        }
                        if (response != null && response.isSuccessful()){
                            String resultStr = response.body().string();
                            if (!ScaleUtil.isStringEmpty(resultStr)){
                                JSONObject result = new JSONObject(resultStr);
                                int resultState = result.getInt("codeId");
                                if (resultState == 1){


                                    // As with adding, the local row changes only after the server
                                    // accepts the update.
                                    OrmliteGoodDao ormliteGoodDao = new OrmliteGoodDao();


                                    OrmliteGood originalData = ormliteGoodDao.queryOnNumberGood(newgood.getGoodNumber());

                                    newgood.setLastTime(lastTime);

                                    if (originalData != null){
                                        originalData.update(newgood);
                                    }
                                    ormliteGoodDao.goodUpdate(originalData);

                                    map.putInt("codeId",1);
                                    map.putString("message",mContext.getString(R.string.update_product_success));
                                    promise.resolve(map);
                                }else {
                                    map.putInt("codeId",-1);
                                    map.putString("message",result.getString("message"));
                                    promise.resolve(map);
                                }
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(code,promise);
                }


            }
        });

    }


    /**
     * Clears all goods. Local mode clears only the local table. Server mode clears the local table
     * only once the server accepts, and then resets device sync times through the server.
     */
    public void asyncDeleteAllGoods(final Promise promise){
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {

                if (ScaleConstants.isLocalMode){
                    WritableMap map = Arguments.createMap();
                    try {
                        OrmliteGoodDao ormliteGoodDao = new OrmliteGoodDao();
                        ormliteGoodDao.clearData();

                        // Only "btScale" devices are reset here, and synchronously. It shares a
                        // try with clearData, so a failed clear skips the reset.
                        cleanLocalDevicSyncTime();

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    map.putInt("codeId",1);
                    map.putString("message",mContext.getString(R.string.clear_products_success));
                    promise.resolve(map);

                }else {
                    WritableMap map = Arguments.createMap();
                    int code = -1;

                    String loginToken = (String) SPHelper.get(mContext,"loginToken", null);

                    String url = ScaleOkHttpUtils.deleteAllGoods(mContext,loginToken);
                    try {

                        Response response = OkHttpUtils.get()
                                .url(url)
                                .build()
                                .execute();
                        if (response != null){
                            code = response.code();
                        }else {
                            code = -1;
                        }
                        if (response != null && response.isSuccessful()){
                            String resultStr = response.body().string();
                            if (!ScaleUtil.isStringEmpty(resultStr)){
                                JSONObject result = new JSONObject(resultStr);
                                int resultState = result.getInt("codeId");
                                if (resultState == 1){

                                    OrmliteGoodDao ormliteGoodDao = new OrmliteGoodDao();
                                    ormliteGoodDao.clearData();
                                    map.putInt("codeId",1);
                                    map.putString("message",mContext.getString(R.string.clear_products_success));
                                    promise.resolve(map);

                                    // Runs after resolve and queues its own task, so the caller
                                    // does not wait for the per-device requests.
                                    cleanDevicSyncTime();

                                }else {
                                    map.putInt("codeId",-1);
                                    map.putString("message",result.getString("message"));
                                    promise.resolve(map);
                                }
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    netUtilListener.onNetRequestError(code,promise);
                }

            }
        });
    }


    /**
     *  本地清零蓝牙秤设备的同步时间
     *
     */
    private void cleanLocalDevicSyncTime(){

        try {
            OrmliteDevicesDao ormliteDevicesDao = new OrmliteDevicesDao();

            List<OrmliteDevices> standScales = ormliteDevicesDao.queryDevicesByTpye("btScale");

            // All devices are changed in memory first, then written in one batch below.
            for (OrmliteDevices standScale : standScales){
                standScale.setLastSyncTime(0);
            }

            ormliteDevicesDao.devicesUpdateList(standScales);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     *  在服务器上清零所有设备的同步时间
     *
     */
    private void cleanDevicSyncTime(){

        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {

                try {
                    OrmliteDevicesDao ormliteDevicesDao = new OrmliteDevicesDao();

                    List<OrmliteDevices> standScales = ormliteDevicesDao.queryDevicesByTpye("btScale");
                    List<OrmliteDevices> netScales = ormliteDevicesDao.queryDevicesByTpye("netScale");

                    // Both scale types are combined. A null or empty query adds nothing.
                    List<OrmliteDevices> localScales = new ArrayList<>();
                    if (standScales != null && standScales.size() > 0){
                        localScales.addAll(standScales);
                    }

                    if (netScales != null && netScales.size() > 0){
                        localScales.addAll(netScales);
                    }

                    String loginToken = (String) SPHelper.get(mContext,"loginToken", null);

                    String url = ScaleOkHttpConstants.SERVER_IP + "scaleService/updateScale";

                    // Falls back to 0 when no loginID is stored.
                    int userId = (Integer) SPHelper.get(mContext,"loginID",0);

                    // Requests go one device at a time. A codeId other than 1 is only logged and
                    // the loop continues. An exception ends the loop, so the remaining devices are
                    // not sent.
                    for (OrmliteDevices ormliteDevices : localScales){

                        String jsonParams = ScaleOkHttpUtils.updateScaleInfo(mContext,loginToken,ormliteDevices.getMacAddress(),
                                userId,String.valueOf(0));


                        Response response = OkHttpUtils.post()
                                .url(url)
                                .addParams("json", jsonParams)
                                .build()
                                .execute();

                        if (response != null && response.isSuccessful()){
                            String resultStr = response.body().string();
                            if (!ScaleUtil.isStringEmpty(resultStr)){
                                JSONObject result = new JSONObject(resultStr);
                                int resultState = result.getInt("codeId");
                                if (resultState != 1){
                                    LogUtils.e("NetHealthUtils","删除全部商品时，把设备最后同步时间清零失败："+result.getString("message"));
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

}
