package com.torberel.scale.net;

import android.content.Context;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.torberel.scale.R;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.torberel.scale.net.okhttp.ScaleOkHttpUtils;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.ScaleUtil;
import com.torberel.scale.utils.SdcardUtils;
import com.torberel.scale.utils.SyncDevicesData;
import com.torberel.scale.utils.bean.CustomerInfo;
import com.torberel.scale.utils.bean.UserInfo;
import com.torberel.scale.utils.constants.ScaleConstants;
import com.torberel.scale.utils.ormlite.beans.OrmliteCustom;
import com.torberel.scale.utils.ormlite.beans.OrmliteDevices;
import com.torberel.scale.utils.ormlite.beans.OrmliteGood;
import com.torberel.scale.utils.ormlite.dao.OrmliteCustomDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteDevicesDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteGoodDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteLocalOrderDao;
import com.torberel.scale.utils.rn.ThreadPoolUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import java.sql.SQLException;
import java.util.List;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Bridges React Native calls to either local ORMLite storage (when ScaleConstants.isLocalMode is
 * set) or the HTTP server. Each method runs its work on a pool thread from ThreadPoolUtil and
 * resolves the promise with a map whose "codeId" is 1 on success and -1 on failure. No promise in
 * this class is rejected. Remote failures go to netUtilListener instead of being resolved here.
 */
public class NetUtils {
    private final Context mContext;

    /**
     * Must be non-null before any remote-mode call. Every remote failure path calls it without a
     * null check, and it is then responsible for settling the promise.
     */
    private INetUtilListener netUtilListener;

    /**
     * In remote mode, device data is first synced from the server into the local table and then
     * read back from that table, so both modes return rows from the same local store.
     */
    public void asyncNetGetSelectDeviceInfo(final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                if (ScaleConstants.isLocalMode) {
                    WritableMap writableMap = Arguments.createMap();
                    try {
                        OrmliteDevicesDao ormliteDevicesDao = new OrmliteDevicesDao();
                        List<OrmliteDevices> mOrmliteDeviceList = ormliteDevicesDao.queryAllDevices();
                        if (mOrmliteDeviceList != null && mOrmliteDeviceList.size() > 0) {
                            writableMap.putInt("codeId", 1);
                            writableMap.putString("message", mContext.getString(R.string.get_device_info_success));
                            WritableArray dataObject = Arguments.createArray();
                            for (int i = 0; i < mOrmliteDeviceList.size(); i++) {
                                dataObject.pushMap(mOrmliteDeviceList.get(i).getMap(mContext));
                            }
                            writableMap.putArray("data", dataObject);
                            promise.resolve(writableMap);
                        } else {
                            writableMap.putInt("codeId", -1);
                            writableMap.putString("message", mContext.getString(R.string.device_info_empty));
                            promise.resolve(writableMap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        writableMap.putInt("codeId", -1);
                        writableMap.putString("message", mContext.getString(R.string.read_db_failed));
                        promise.resolve(writableMap);
                    }
                } else {
                    // Here code holds the sync result from doGetAllDevices, not an HTTP status.
                    // Any value other than 0, or -1 if the sync throws, is what the listener
                    // receives.
                    int code = -1;
                    WritableMap writableMap = Arguments.createMap();
                    try {
                        code = SyncDevicesData.getInstance().doGetAllDevices(mContext);
                        if (code == 0) {
                            OrmliteDevicesDao ormliteDevicesDao = new OrmliteDevicesDao();
                            List<OrmliteDevices> mOrmliteDeviceList = ormliteDevicesDao.queryAllDevices();
                            if (mOrmliteDeviceList != null && mOrmliteDeviceList.size() > 0) {
                                writableMap.putInt("codeId", 1);
                                writableMap.putString("message", mContext.getString(R.string.get_device_info_success));
                                WritableArray dataObject = Arguments.createArray();
                                OrmliteGoodDao ormliteGoodDao = new OrmliteGoodDao();
                                // Both values are read once, before the loop, so every device is
                                // compared against the same snapshot.
                                int mLastUpdateTime = ormliteGoodDao.getLastUpdateTime();
                                List<OrmliteGood> ormliteGoods = ormliteGoodDao.queryDeleteGoods();
                                for (int i = 0; i < mOrmliteDeviceList.size(); i++) {
                                    OrmliteDevices mOrmliteDevices = mOrmliteDeviceList.get(i);
                                    // Only "btScale" and "netScale" devices get the new flag
                                    // recomputed; other types keep whatever the stored row
                                    // carries. getType() must not be null, because equals is
                                    // called on it. The checks run in order, and the first match
                                    // wins: a device that was never synced is new; any goods
                                    // queued as deleted make every scale new; otherwise the scale
                                    // is new only if its last sync predates the latest goods
                                    // update. For example, with last update 150, a scale synced at
                                    // 100 is new and one synced at 200 is not. A last update time
                                    // of 0 or below means no update is recorded, so the scale is
                                    // not new.
                                    if(mOrmliteDevices.getType().equals("btScale")||mOrmliteDevices.getType().equals("netScale")){//只有电子秤才判断是否显示new
                                        if (mOrmliteDevices.getLastSyncTime() == 0) {
                                            mOrmliteDevices.setNew(true);
                                        } else if (ormliteGoods != null && ormliteGoods.size() != 0) {
                                            mOrmliteDevices.setNew(true);
                                        } else if (mLastUpdateTime > 0) {
                                            if (mOrmliteDevices.getLastSyncTime() < mLastUpdateTime) {
                                                mOrmliteDevices.setNew(true);
                                            }else{
                                                mOrmliteDevices.setNew(false);
                                            }
                                        } else {
                                            mOrmliteDevices.setNew(false);
                                        }
                                    }
                                    dataObject.pushMap(mOrmliteDevices.getMap(mContext));
                                }
                                writableMap.putArray("data", dataObject);
                                promise.resolve(writableMap);
                            } else {
                                writableMap.putInt("codeId", -1);
                                writableMap.putString("message", mContext.getString(R.string.device_info_empty));
                                promise.resolve(writableMap);
                            }
                            // Returning here keeps a successful sync, even one with an empty
                            // device list, from also reaching the error listener below.
                            return;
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
     * In local mode nothing is sent over the network. The base64 data is written into the cache
     * directory, and a "file:" path to it is returned. The name uses the current millisecond, so
     * two uploads in the same millisecond get the same file name.
     */
    public void asyncUploadImage(final String imageData, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                if (ScaleConstants.isLocalMode) {
                    WritableMap mWriteMap = Arguments.createMap();
                    String imageName = "localImg_" + System.currentTimeMillis() + ".jpg";
                    if (ScaleUtil.base64ToFile(imageData, imageName)) {
                        mWriteMap.putInt("codeId", 1);
                        mWriteMap.putString("message", mContext.getString(R.string.upload_image_success));
                        mWriteMap.putString("data", "file:" + SdcardUtils.SOC_CACHE_DIR + "/" + imageName);
                        promise.resolve(mWriteMap);
                    } else {
                        mWriteMap.putInt("codeId", -1);
                        mWriteMap.putString("message", mContext.getString(R.string.upload_image_failed));
                        promise.resolve(mWriteMap);
                    }
                } else {
                    int code = -1;
                    WritableMap mWriteMap = Arguments.createMap();
                    String mToken = (String) SPHelper.get(mContext, "loginToken", null);
                    String mParams = ScaleOkHttpUtils.uploadImage(mContext, mToken, imageData);
                    String mUrl = ScaleOkHttpConstants.SERVER_IP + "tool/uploadImage";
                    try {
                        // Only this call sets explicit timeouts: 10 s to connect and 20 s each for
                        // read and write. The other requests here use whatever the shared client
                        // defaults to.
                        Response response = OkHttpUtils.post().url(mUrl).addParams("json", mParams).build().connTimeOut(
                                10000L).readTimeOut(20000L).writeTimeOut(
                                20000L).execute();
                        if (response != null) {
                            // The HTTP status is kept even for non-2xx responses, so the listener
                            // can tell, for example, a 401 from a failed connection, which stays
                            // -1.
                            code = response.code();
                        }
                        if (response != null && response.isSuccessful()) {
                            ResponseBody body = response.body();
                            // string() consumes the body, so it can be read only once per
                            // response.
                            String respStr = body.string();
                            if (!ScaleUtil.isStringEmpty(respStr)) {
                                JSONObject jsonObject = new JSONObject(respStr);
                                if (jsonObject.getInt("codeId") == 1) {
                                    // The server returns only the stored file name in
                                    // "dataObject". The public path is built as IMAGE_PATH +
                                    // sellerId + "/" + name, e.g. IMAGE_PATH + "12/photo.jpg".
                                    // This needs a "userInfo" object in SPHelper; if it is
                                    // missing, the exception sends the call to the listener with
                                    // the 200 status.
                                    String imageName = jsonObject.getString("dataObject");
                                    mWriteMap.putInt("codeId", 1);
                                    mWriteMap.putString("message", mContext.getString(R.string.upload_image_success));
                                    UserInfo mSellerInfo = (UserInfo) SPHelper.getObject(mContext, "userInfo");
                                    mWriteMap.putString("data", ScaleOkHttpConstants.IMAGE_PATH + mSellerInfo.getSellerId() + "/" + imageName);
                                    promise.resolve(mWriteMap);
                                    return;
                                }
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

    public void asyncAddDaltaliaGuest(final String phoneNumber, final String name, final String address, final String gender, final String comment, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                // The local duplicate check is by name only, and gender is not stored in local
                // mode.
                if (ScaleConstants.isLocalMode) {//直接在本地创建
                    WritableMap mWriteMap = Arguments.createMap();
                    OrmliteCustom mCustom = new OrmliteCustom();
                    mCustom.setAddress(address);
                    mCustom.setComment(comment);
                    mCustom.setPhoneNumber(phoneNumber);
                    mCustom.setName(name);
                    try {
                        OrmliteCustomDao ormliteCustomDao = new OrmliteCustomDao();
                        if (ormliteCustomDao.isCustomsExit(name)) {
                            mWriteMap.putInt("codeId", -1);
                            mWriteMap.putString("message", mContext.getString(R.string.customer_exists));
                            promise.resolve(mWriteMap);
                        } else {
                            ormliteCustomDao.customAdd(mCustom);
                            mWriteMap.putInt("codeId", 1);
                            mWriteMap.putString("message", mContext.getString(R.string.add_customer_success));
                            promise.resolve(mWriteMap);
                        }
                    } catch (SQLException e) {
                        e.printStackTrace();
                        mWriteMap.putInt("codeId", -1);
                        mWriteMap.putString("message", mContext.getString(R.string.add_customer_failed));
                        promise.resolve(mWriteMap);
                    }
                } else {
                    int code = -1;
                    WritableMap mWriteMap = Arguments.createMap();
                    // An empty or null gender becomes 0. parseInt runs before the try block, so a
                    // non-empty gender must be a decimal integer string.
                    int genderCode = 0;
                    if (!ScaleUtil.isStringEmpty(gender)) {
                        genderCode = Integer.parseInt(gender);
                    }
                    String mToken = (String) SPHelper.get(mContext, "loginToken", null);
                    String mUrl = ScaleOkHttpConstants.SERVER_IP + "shopService/addDaltaliaGuest";
                    CustomerInfo customerInfo = new CustomerInfo();
                    customerInfo.setAddress(address);
                    customerInfo.setComment(comment);
                    customerInfo.setGender(genderCode);
                    customerInfo.setPhoneNumber(phoneNumber);
                    customerInfo.setName(name);
                    String mParams = ScaleOkHttpUtils.addDaltaliaGuest(mContext, mToken, customerInfo);
                    try {
                        Response response = OkHttpUtils.post().url(mUrl).addParams("json", mParams).build().execute();
                        if (response != null) {
                            code = response.code();
                        } else {
                            code = -1;
                        }
                        if (response != null && response.isSuccessful()) {
                            ResponseBody body = response.body();
                            String respStr = body.string();
                            // A 2xx response with an empty body is not treated as success. It
                            // falls through to the listener with that HTTP status.
                            if (!ScaleUtil.isStringEmpty(respStr)) {
                                JSONObject jsonObject = new JSONObject(respStr);
                                if (jsonObject.getInt("codeId") == 1) {//成功
                                    mWriteMap.putInt("codeId", 1);
                                    mWriteMap.putString("message", mContext.getString(R.string.add_customer_success));
                                    promise.resolve(mWriteMap);
                                } else {//其他原因导致，原因已描述说明
                                    mWriteMap.putInt("codeId", -1);
                                    mWriteMap.putString("message", jsonObject.getString("message"));
                                    promise.resolve(mWriteMap);
                                }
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
     * Local mode updates only the fields passed as non-empty strings; null or empty keeps the
     * stored value, and gender is ignored. Remote mode sends every field as given, including empty
     * ones, and leaves their handling to the server.
     */
    public void asyncUpdateDaltaliaGuest(final int id, final String phoneNumber, final String name, final String address, final String gender, final String comment, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap mWriteMap = Arguments.createMap();
                if (ScaleConstants.isLocalMode) {
                    try {
                        OrmliteCustomDao ormliteCustomDao = new OrmliteCustomDao();
                        OrmliteCustom mCustomChanged = ormliteCustomDao.getCustom(id);
                        // An unknown id resolves with an error result rather than creating a row.
                        if (mCustomChanged == null) {
                            mWriteMap.putInt("codeId", -1);
                            mWriteMap.putString("message", mContext.getString(R.string.customer_not_exist));
                            promise.resolve(mWriteMap);
                            return;
                        }
                        if (!ScaleUtil.isStringEmpty(address)) {
                            mCustomChanged.setAddress(address);
                        }
                        if (!ScaleUtil.isStringEmpty(comment)) {
                            mCustomChanged.setComment(comment);
                        }
                        if (!ScaleUtil.isStringEmpty(phoneNumber)) {
                            mCustomChanged.setPhoneNumber(phoneNumber);
                        }
                        if (!ScaleUtil.isStringEmpty(name)) {
                            mCustomChanged.setName(name);
                        }
                        ormliteCustomDao.customUpdate(mCustomChanged);
                        mWriteMap.putInt("codeId", 1);
                        mWriteMap.putString("message", mContext.getString(R.string.update_customer_success));
                        promise.resolve(mWriteMap);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        mWriteMap.putInt("codeId", -1);
                        mWriteMap.putString("message", mContext.getString(R.string.update_customer_failed));
                        promise.resolve(mWriteMap);
                    }
                } else {
                    int code = -1;
                    int genderCode = 0;
                    if (!ScaleUtil.isStringEmpty(gender)) {
                        genderCode = Integer.parseInt(gender);
                    }
                    String mToken = (String) SPHelper.get(mContext, "loginToken", null);
                    String mUrl = ScaleOkHttpConstants.SERVER_IP + "shopService/updateDaltaliaGuest";
                    CustomerInfo customerInfo = new CustomerInfo();
                    customerInfo.setId(id);
                    customerInfo.setAddress(address);
                    customerInfo.setComment(comment);
                    customerInfo.setGender(genderCode);
                    customerInfo.setPhoneNumber(phoneNumber);
                    customerInfo.setName(name);
                    String mParams = ScaleOkHttpUtils.updateDaltaliaGuest(mContext, mToken, customerInfo);
                    try {
                        Response response = OkHttpUtils.post().url(mUrl).addParams("json", mParams).build().execute();
                        if (response != null) {
                            code = response.code();
                        } else {
                            code = -1;
                        }
                        if (response != null && response.isSuccessful()) {
                            ResponseBody body = response.body();
                            String respStr = body.string();
                            if (!ScaleUtil.isStringEmpty(respStr)) {
                                JSONObject jsonObject = new JSONObject(respStr);
                                if (jsonObject.getInt("codeId") == 1) {//成功
                                    mWriteMap.putInt("codeId", 1);
                                    mWriteMap.putString("message", mContext.getString(R.string.update_customer_success));
                                    promise.resolve(mWriteMap);
                                } else {//其他原因导致，原因已描述说明
                                    mWriteMap.putInt("codeId", -1);
                                    mWriteMap.putString("message", jsonObject.getString("message"));
                                    promise.resolve(mWriteMap);
                                }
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
     * Local mode refuses to delete a customer who still has any local orders, so those orders
     * never point to a missing customer.
     */
    public void asyncDeleteDaltaliaGuest(final int id, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap mWriteMap = Arguments.createMap();
                if (ScaleConstants.isLocalMode) {
                    try {
                        OrmliteLocalOrderDao mOrmliteLocalOrderDao = new OrmliteLocalOrderDao();
                        if (mOrmliteLocalOrderDao.getCustomOrderCount(id) > 0) {
                            mWriteMap.putInt("codeId", -1);
                            mWriteMap.putString("message", mContext.getString(R.string.customer_has_unpaid_orders));
                            promise.resolve(mWriteMap);
                            return;
                        }
                        OrmliteCustomDao ormliteCustomDao = new OrmliteCustomDao();
                        ormliteCustomDao.customDelete(id);
                        mWriteMap.putInt("codeId", 1);
                        mWriteMap.putString("message", mContext.getString(R.string.delete_customer_success));
                        promise.resolve(mWriteMap);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        mWriteMap.putInt("codeId", -1);
                        mWriteMap.putString("message", mContext.getString(R.string.delete_customer_failed));
                        promise.resolve(mWriteMap);
                    }
                } else {
                    int code = -1;
                    String mToken = (String) SPHelper.get(mContext, "loginToken", null);
                    // The delete goes out as a GET whose full URL, including token and id, is
                    // built by deleteDaltaliaAD.
                    String mUrl = ScaleOkHttpUtils.deleteDaltaliaAD(mContext, mToken, id);
                    try {
                        Response response = OkHttpUtils.get().url(mUrl).build().execute();
                        if (response != null) {
                            code = response.code();
                        } else {
                            code = -1;
                        }
                        if (response != null && response.isSuccessful()) {
                            ResponseBody body = response.body();
                            String respStr = body.string();
                            if (!ScaleUtil.isStringEmpty(respStr)) {
                                JSONObject jsonObject = new JSONObject(respStr);
                                if (jsonObject.getInt("codeId") == 1) {//成功
                                    mWriteMap.putInt("codeId", 1);
                                    mWriteMap.putString("message", mContext.getString(R.string.delete_customer_success));
                                    promise.resolve(mWriteMap);
                                } else {//其他原因导致，原因已描述说明
                                    mWriteMap.putInt("codeId", -1);
                                    mWriteMap.putString("message", jsonObject.getString("message"));
                                    promise.resolve(mWriteMap);
                                }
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
     * Page size is fixed at 20 in both modes. Remote mode passes the server's JSON through
     * unchanged. Local mode builds a map with the same top-level keys: "codeId", "message",
     * "size", "page" and "dataObject".
     */
    public void asyncGetDaltaliaGuests(final int pageCurrent, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                if (ScaleConstants.isLocalMode) {
                    try {
                        OrmliteCustomDao ormliteCustomDao = new OrmliteCustomDao();
                        // The long count is narrowed to int; counts above Integer.MAX_VALUE would
                        // wrap.
                        int totalCount = (int) ormliteCustomDao.queryCustomsCount();
                        int PAGE_SIZE = 20;
                        int pageTotal = 0;
                        // Ceiling division: 40 customers give 2 pages, 41 give 3, and 0 give 0.
                        if (totalCount % PAGE_SIZE == 0) {
                            pageTotal = totalCount / PAGE_SIZE;
                        } else {
                            pageTotal = totalCount / PAGE_SIZE + 1;
                        }
                        JSONObject ormRespObject = new JSONObject();
                        JSONObject ormPageObject = new JSONObject();
                        ormRespObject.put("codeId", 1);
                        ormRespObject.put("message", mContext.getString(R.string.get_customers_page_success));
                        // Kept equal to PAGE_SIZE and to the 20L passed to queryCustomsinfo;
                        // change all three together.
                        ormRespObject.put("size", 20);
                        // With no customers, or a null page list, "page" is omitted and
                        // "dataObject" is an empty object, with no "data" and no "pageTotal".
                        // Callers must allow for those missing keys.
                        if (totalCount > 0) {
                            List<OrmliteCustom> mOtmCustomList = ormliteCustomDao.queryCustomsinfo(20L, pageCurrent);
                            if (mOtmCustomList != null) {
                                JSONArray ormDataArray = new JSONArray();
                                for (int i = 0; i < mOtmCustomList.size(); i++) {
                                    OrmliteCustom mOtmCustom = mOtmCustomList.get(i);
                                    JSONObject ormCustomObject = new JSONObject();
                                    ormCustomObject.put("address", mOtmCustom.getAddress());
                                    ormCustomObject.put("comment", mOtmCustom.getComment());
                                    // Gender is not stored locally, so every local customer is
                                    // reported with gender 1.
                                    ormCustomObject.put("gender", 1);
                                    ormCustomObject.put("id", mOtmCustom.getId());
                                    ormCustomObject.put("name", mOtmCustom.getName());
                                    ormCustomObject.put("phoneNumber", mOtmCustom.getPhoneNumber());
                                    ormDataArray.put(ormCustomObject);
                                }
                                ormPageObject.put("pageTotal", pageTotal);
                                ormPageObject.put("data", ormDataArray);
                                // "page" goes on the outer object, next to "codeId", not inside
                                // "dataObject".
                                ormRespObject.put("page", pageCurrent);
                            }
                        }
                        ormRespObject.put("dataObject", ormPageObject);
                        WritableMap mWriteMap = JsonToMapUtil.jsonToMap(ormRespObject);
                        promise.resolve(mWriteMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        WritableMap mWriteMap = Arguments.createMap();
                        mWriteMap.putInt("codeId", -1);
                        mWriteMap.putString("message", mContext.getString(R.string.get_customers_page_failed));
                        promise.resolve(mWriteMap);
                    }
                } else {
                    int code = -1;
                    String mToken = (String) SPHelper.get(mContext, "loginToken", null);
                    String mUrl = ScaleOkHttpUtils.getDaltaliaGuestByPage(mContext, mToken, pageCurrent, 20);
                    try {
                        Response response = OkHttpUtils.get().url(mUrl).build().execute();
                        if (response != null) {
                            code = response.code();
                        }
                        if (response != null && response.isSuccessful()) {
                            ResponseBody body = response.body();
                            String respStr = body.string();
                            if (!ScaleUtil.isStringEmpty(respStr)) {
                                JSONObject jsonObject = new JSONObject(respStr);
                                WritableMap mWriteMap = JsonToMapUtil.jsonToMap(jsonObject);
                                promise.resolve(mWriteMap);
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
     * Employees have no local-mode branch. This always calls the server, even when isLocalMode is
     * set.
     */
    public void asyncAddDaltaliaEmployee(final String username, final String nickname, final int gender, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap mWriteMap = Arguments.createMap();
                int code = -1;
                String mToken = (String) SPHelper.get(mContext, "loginToken", null);
                String mParams = ScaleOkHttpUtils.addEmployee(mContext, mToken, username, nickname, gender);
                String mUrl = ScaleOkHttpConstants.SERVER_IP + "shopService/addEmployee";
                try {
                    Response response = OkHttpUtils.post().url(mUrl).addParams("json", mParams).build().execute();
                    if (response != null) {
                        code = response.code();
                    } else {
                        code = -1;
                    }
                    if (response != null && response.isSuccessful()) {
                        ResponseBody body = response.body();
                        String respStr = body.string();
                        if (!ScaleUtil.isStringEmpty(respStr)) {
                            JSONObject jsonObject = new JSONObject(respStr);
                            if (jsonObject.getInt("codeId") == 1) {//成功
                                mWriteMap.putInt("codeId", 1);
                                mWriteMap.putString("message", mContext.getString(R.string.add_staff_success));
                                promise.resolve(mWriteMap);
                            } else {//其他原因导致，原因已描述说明
                                mWriteMap.putInt("codeId", -1);
                                mWriteMap.putString("message", jsonObject.getString("message"));
                                promise.resolve(mWriteMap);
                            }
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

    public void asyncUpdateDaltaliaEmployee(final int paramEmployeeId, final String username, final String nickName, final int gender, final String avatar, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap mWriteMap = Arguments.createMap();
                int code = -1;
                String mToken = (String) SPHelper.get(mContext, "loginToken", null);
                // Avatar and nickname are sent with the two arguments after username always null
                // here. The employee id goes last.
                String mParams = ScaleOkHttpUtils.updateEmployeeInfo(mContext, mToken, username, null, null, nickName, avatar, gender, paramEmployeeId);
                String mUrl = ScaleOkHttpConstants.SERVER_IP + "shopService/updateEmployee";

                try {
                    Response response = OkHttpUtils.post().url(mUrl).addParams("json", mParams).build().execute();
                    if (response != null) {
                        code = response.code();
                    } else {
                        code = -1;
                    }
                    if (response != null && response.isSuccessful()) {
                        ResponseBody body = response.body();
                        String respStr = body.string();
                        if (!ScaleUtil.isStringEmpty(respStr)) {
                            JSONObject jsonObject = new JSONObject(respStr);
                            if (jsonObject.getInt("codeId") == 1) {//成功
                                mWriteMap.putInt("codeId", 1);
                                mWriteMap.putString("message", mContext.getString(R.string.update_staff_success));
                                promise.resolve(mWriteMap);
                            } else {//其他原因导致，原因已描述说明
                                mWriteMap.putInt("codeId", -1);
                                mWriteMap.putString("message", jsonObject.getString("message"));
                                promise.resolve(mWriteMap);
                            }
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
}
