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
import com.torberel.scale.utils.RsaUtils;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.ScaleUtil;
import com.torberel.scale.utils.bean.EmployeeInfo;
import com.torberel.scale.utils.bean.UserInfo;
import com.torberel.scale.utils.constants.ScaleConstants;
import com.torberel.scale.utils.ormlite.beans.OrmliteDevices;
import com.torberel.scale.utils.ormlite.beans.OrmliteGood;
import com.torberel.scale.utils.ormlite.dao.OrmliteDevicesDao;
import com.torberel.scale.utils.ormlite.dao.OrmliteGoodDao;
import com.torberel.scale.utils.rn.ThreadPoolUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import java.util.List;
import okhttp3.Response;
import org.json.JSONObject;

public class NetUtils {
    private final Context mContext;

    private INetUtilListener netUtilListener;

    public void asyncSendRegisterCode(final String TelNo, final String templateID, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap map = Arguments.createMap();
                int httpError = -1;
                try {
                    String registerURL = ScaleOkHttpUtils.getRegisterVerification(TelNo, templateID);
                    Response response = OkHttpUtils.get().url(registerURL).build().execute();
                    if (response != null) {
                        httpError = response.code();
                    }
                    if (response != null && response.isSuccessful()) {
                        String resultStr = response.body().string();
                        if (!ScaleUtil.isStringEmpty(resultStr)) {
                            JSONObject codeJson = new JSONObject(resultStr);
                            if (codeJson.getInt("codeId") == 1) {
                                map.putInt("codeId", 1);
                                map.putString("message", mContext.getString(R.string.send_success));
                                promise.resolve(map);
                            } else {
                                map.putInt("codeId", -1);
                                map.putString("message", codeJson.getString("message"));
                                promise.resolve(map);
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                netUtilListener.onNetRequestError(httpError, promise);
            }
        });

    }

    public void asyncSendResetPasswordCode(final String TelNo, final String templateID, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap map = Arguments.createMap();
                int httpError = -1;
                try {
                    String registerURL = ScaleOkHttpUtils.getResetPswdVerification(TelNo, templateID);
                    Response response = OkHttpUtils.get().url(registerURL).build().execute();
                    if (response != null) {
                        httpError = response.code();
                    }
                    if (response != null && response.isSuccessful()) {
                        String resultStr = response.body().string();
                        if (!ScaleUtil.isStringEmpty(resultStr)) {
                            JSONObject codeJson = new JSONObject(resultStr);
                            if (codeJson.getInt("codeId") == 1) {
                                map.putInt("codeId", 1);
                                map.putString("message", mContext.getString(R.string.send_success));
                                promise.resolve(map);
                            } else {
                                map.putInt("codeId", -1);
                                map.putString("message", codeJson.getString("message"));
                                promise.resolve(map);
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                netUtilListener.onNetRequestError(httpError, promise);
            }
        });
    }

    public void asyncResetPassword(final String phoneNumber, final String loginPassword, final String verCode, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap map = Arguments.createMap();
                int httpError = -1;
                try {
                    String changePasswordUrl = ScaleOkHttpUtils.doResetPassword(phoneNumber, loginPassword, verCode);
                    Response response = OkHttpUtils.get().url(changePasswordUrl).build().execute();
                    if (response != null) {
                        httpError = response.code();
                    }
                    if (response != null && response.isSuccessful()) {
                        String resultStr = response.body().string();
                        if (!ScaleUtil.isStringEmpty(resultStr)) {
                            JSONObject codeJson = new JSONObject(resultStr);
                            if (codeJson.getInt("codeId") == 1) {
                                map.putInt("codeId", 1);
                                map.putString("message", mContext.getString(R.string.reset_password_success));
                                promise.resolve(map);
                            } else {
                                map.putInt("codeId", -1);
                                map.putString("message", codeJson.getString("message"));
                                promise.resolve(map);
                            }
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                netUtilListener.onNetRequestError(httpError, promise);
            }
        });
    }
    //修改老板或者员工的密码
    public void asyncChanagePassword(final String oldPassword, final String newPassword, final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap map = Arguments.createMap();
                String loginKey = (String) SPHelper.get(mContext, "loginToken", null);
                boolean isOwnerLogin = (Boolean) SPHelper.get(mContext, "isBossLogin", true);
                int httpError = -1;
                try {
                    if (isOwnerLogin) {
                        String verifyOldPswdUrl = ScaleOkHttpUtils.verifyOldLoginPassword(mContext, oldPassword, loginKey);
                        Response response = OkHttpUtils.get().url(verifyOldPswdUrl).build().execute();
                        if (response != null) {
                            httpError = response.code();
                        }
                        if (response != null && response.isSuccessful()) {
                            String resultStr = response.body().string();
                            if (!ScaleUtil.isStringEmpty(resultStr)) {
                                JSONObject jsonObject = new JSONObject(resultStr);
                                int codeID = jsonObject.getInt("codeId");
                                if (codeID == 1) {
                                    String aesKey = jsonObject.getString("dataObject");
                                    //服务端返回的密钥，客户端使用公钥解密
                                    String sallerIdKye = RsaUtils.decryptByPublicKeyForSpilt(aesKey.replace(" ", "+"),
                                            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2WcNtIujv8mU6OJnUgj6PL0K02uUs9effGT4Exjj1a1MCkgVgjNSWMKTES4FSXKmpZAm2a0u5fJuPjJ2hUkgWOghQkjbZmB/hZbOWIUV1mupXMRmXV/a83fERrZJ0kou7Gd3LQ2wCIJlhMvY6kD2dkhuAIcysNYPGS1TGP8c68wIDAQAB");
                                    //老板
                                    String changePasswordUrl = ScaleOkHttpUtils.changeLoginPassword(mContext, newPassword, loginKey, sallerIdKye);
                                    Response response2 = OkHttpUtils.get().url(changePasswordUrl).build().execute();
                                    if (response2 != null) {
                                        httpError = response2.code();
                                    }
                                    if (response2 != null && response2.isSuccessful()) {
                                        String resultStr2 = response2.body().string();
                                        if (!ScaleUtil.isStringEmpty(resultStr2)) {
                                            JSONObject jsonObject2 = new JSONObject(resultStr2);
                                            if (jsonObject2.getInt("codeId") == 1) {
                                                SPHelper.put(mContext, "usepassword", newPassword);
                                                map.putInt("codeId", 1);
                                                map.putString("message", mContext.getString(R.string.change_password_success));
                                                promise.resolve(map);
                                                return;
                                            }
                                        }
                                    }
                                } else {
                                    String message = jsonObject.getString("message");
                                    map.putInt("codeId", -1);
                                    map.putString("message", message);
                                    promise.resolve(map);
                                    return;
                                }
                            }
                        }
                    } else {
                        EmployeeInfo employeeInfo = (EmployeeInfo) SPHelper.getObject(mContext, "employeeInfo");
                        String changeEmployeeInfoUpUrl = ScaleOkHttpUtils.updateEmployeeInfo(mContext, loginKey, null, oldPassword,
                                newPassword, null, null, employeeInfo.getGender(), employeeInfo.getEmployeeId());
                        String changePasswordUrl = ScaleOkHttpConstants.SERVER_IP + "shopService/changeEmployeePassword";
                        Response response = OkHttpUtils.post()
                                .url(changePasswordUrl)
                                .addParams("json", changeEmployeeInfoUpUrl)
                                .build()
                                .execute();
                        if (response != null) {
                            httpError = response.code();
                        }
                        if (response != null && response.isSuccessful()) {
                            String resultStr = response.body().string();
                            if (!ScaleUtil.isStringEmpty(resultStr)) {
                                JSONObject codeJson = new JSONObject(resultStr);
                                if (codeJson.getInt("codeId") == 1) {
                                    SPHelper.put(mContext, "usepassword", newPassword);
                                    map.putInt("codeId", 1);
                                    map.putString("message", mContext.getString(R.string.change_password_success));
                                    promise.resolve(map);
                                } else {
                                    map.putInt("codeId", -1);
                                    map.putString("message", mContext.getString(R.string.change_password_failed) + "：" + codeJson.getString("message"));
                                    promise.resolve(map);
                                }
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                netUtilListener.onNetRequestError(httpError, promise);
            }
        });
    }

    //获取用户信息
    public void asyncGetUserInfo(final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap map = Arguments.createMap();
                String loginKey = (String) SPHelper.get(mContext, "loginToken", null);
                boolean isOwnerLogin = (Boolean) SPHelper.get(mContext, "isBossLogin", true);
                int httpError = -1;
                try {
                    String url = ScaleOkHttpUtils.getUserInfo(mContext, loginKey);
                    Response response = OkHttpUtils.get().url(url).build().execute();
                    if (response != null) {
                        httpError = response.code();
                    }
                    if (response != null && response.isSuccessful()) {
                        String resultStr = response.body().string();
                        if (!ScaleUtil.isStringEmpty(resultStr)) {
                            JSONObject jsonObject = new JSONObject(resultStr);
                            if (jsonObject.getInt("codeId") == 1) {
                                String aesKey = jsonObject.getString("dataObject");//客户端使用公钥解密
                                String aesKeyKey = RsaUtils.decryptByPublicKeyForSpilt(aesKey.replace(" ", "+"),
                                        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2WcNtIujv8mU6OJnUgj6PL0K02uUs9effGT4Exjj1a1MCkgVgjNSWMKTES4FSXKmpZAm2a0u5fJuPjJ2hUkgWOghQkjbZmB/hZbOWIUV1mupXMRmXV/a83fERrZJ0kou7Gd3LQ2wCIJlhMvY6kD2dkhuAIcysNYPGS1TGP8c68wIDAQAB");
                                map.putInt("codeId", 1);
                                UserInfo userInfo = ScaleUtil.getUserInfoImage(JSON.parseObject(aesKeyKey, UserInfo.class));
                                SPHelper.saveObject(mContext, userInfo, "userInfo");
                                if (isOwnerLogin) {
                                    map.putString("message", mContext.getString(R.string.get_owner_info_success));
                                    map.putMap("data", userInfo.getMap());
                                    promise.resolve(map);
                                    return;
                                } else {
                                    //如果是员工 则要获取员工的信息
                                    url = ScaleOkHttpUtils.getEmployeeInfo(mContext, loginKey);
                                    response = OkHttpUtils.get().url(url).build().execute();
                                    if (response != null) {
                                        httpError = response.code();
                                    }
                                    resultStr = response.body().string();
                                    if (!ScaleUtil.isStringEmpty(resultStr)) {
                                        jsonObject = new JSONObject(resultStr);
                                        if (jsonObject.getInt("codeId") == 1) {
                                            aesKey = jsonObject.getString("dataObject");//客户端使用公钥解密
                                            aesKeyKey = RsaUtils.decryptByPublicKeyForSpilt(aesKey.replace(" ", "+"),
                                                    "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC2WcNtIujv8mU6OJnUgj6PL0K02uUs9effGT4Exjj1a1MCkgVgjNSWMKTES4FSXKmpZAm2a0u5fJuPjJ2hUkgWOghQkjbZmB/hZbOWIUV1mupXMRmXV/a83fERrZJ0kou7Gd3LQ2wCIJlhMvY6kD2dkhuAIcysNYPGS1TGP8c68wIDAQAB");
                                            EmployeeInfo employeeInfo = JSON.parseObject(aesKeyKey, EmployeeInfo.class); //数据转化
                                            SPHelper.saveObject(mContext, employeeInfo, "employeeInfo");
                                            SPHelper.put(mContext, "loginID", employeeInfo.getSellerId());
                                            map.putString("message", mContext.getString(R.string.get_staff_info_success));
                                            map.putMap("data", employeeInfo.getMap());
                                            promise.resolve(map);
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                netUtilListener.onNetRequestError(httpError, promise);
            }
        });
    }

    public void asyncUpdateUserInfo(final Promise promise, final String nickname, final int gender, final String shopName, final String shopAddress, final String contactTel,
                                    final String shopLogoImage, final String shopMainImage, final String introMorethen100, final String status) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                if (ScaleConstants.isLocalMode) {
                    WritableMap map = Arguments.createMap();
                    UserInfo userInfo = (UserInfo) SPHelper.getObject(mContext, "userInfo");
                    if (userInfo == null)
                        userInfo = new UserInfo();
                    userInfo.updateInfo(nickname, shopName, shopAddress, contactTel);
                    SPHelper.saveObject(mContext, userInfo, "userInfo");
                    map.putInt("codeId", 1);
                    map.putString("message", mContext.getString(R.string.update_owner_info_success));
                    map.putMap("data", userInfo.getMap());
                    promise.resolve(map);
                    return;
                }
                WritableMap map = Arguments.createMap();
                String loginKey = (String) SPHelper.get(mContext, "loginToken", null);
                boolean isOwnerLogin = (Boolean) SPHelper.get(mContext, "isBossLogin", true);
                int httpError = -1;
                if (isOwnerLogin) {
                    int status_int = 0;
                    if (!ScaleUtil.isStringEmpty(status))
                        status_int = Integer.parseInt(status);
                    String changeUserInformationParams = ScaleOkHttpUtils.updateOwnerUserInfo(mContext, loginKey, nickname, gender, shopName,
                            shopAddress, contactTel, shopLogoImage, shopMainImage, introMorethen100);
                    if (status_int == -1)//如果是注销账号，改用注销的参数
                        changeUserInformationParams = ScaleOkHttpUtils.unRegist(mContext, loginKey);
                    String changeUserInformationUrl = ScaleOkHttpConstants.SERVER_IP + "shopService/updateSeller";

                    try {
                        Response response = OkHttpUtils.post()
                                .url(changeUserInformationUrl)
                                .addParams("json", changeUserInformationParams)
                                .build()
                                .execute();
                        if (response != null) {
                            httpError = response.code();
                        }
                        if (response != null && response.isSuccessful()) {
                            String resultStr = response.body().string();
                            if (!ScaleUtil.isStringEmpty(resultStr)) {
                                JSONObject jsonObject = new JSONObject(resultStr);
                                if (jsonObject.getInt("codeId") == 1) {
                                    if (status_int != -1) {
                                        UserInfo userInfo = (UserInfo) SPHelper.getObject(mContext, "userInfo");
                                        userInfo.updateInfo(nickname, gender, shopName, shopAddress, contactTel, shopLogoImage, shopMainImage, introMorethen100);
                                        SPHelper.saveObject(mContext, userInfo, "userInfo");
                                        map.putInt("codeId", 1);
                                        map.putString("message", mContext.getString(R.string.update_owner_info_success));
                                        map.putMap("data", userInfo.getMap());
                                        promise.resolve(map);
                                    } else {
                                        syncLogOut();
                                        map.putInt("codeId", 1);
                                        map.putString("message", mContext.getString(R.string.user_logout_success));
                                        promise.resolve(map);
                                    }
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    String changeEmployeeInfoUrl = ScaleOkHttpConstants.SERVER_IP + "shopService/updateEmployee";
                    EmployeeInfo employeeInfo = (EmployeeInfo) SPHelper.getObject(mContext, "employeeInfo");
                    String changeEmployeeInfoUpUrl = ScaleOkHttpUtils.updateEmployeeInfo(mContext, loginKey, null, null,
                            null, nickname, shopLogoImage, gender, employeeInfo.getEmployeeId());
                    try {
                        Response response = OkHttpUtils.post()
                                .url(changeEmployeeInfoUrl)
                                .addParams("json", changeEmployeeInfoUpUrl)
                                .build()
                                .execute();
                        if (response != null) {
                            httpError = response.code();
                        }
                        if (response != null && response.isSuccessful()) {
                            String resultStr = response.body().string();
                            if (!ScaleUtil.isStringEmpty(resultStr)) {
                                JSONObject jsonObject = new JSONObject(resultStr);
                                if (jsonObject.getInt("codeId") == 1) {
                                    if (shopLogoImage != null)
                                        employeeInfo.setAvatar(shopLogoImage);
                                    if (!ScaleUtil.isStringEmpty(nickname))
                                        employeeInfo.setNickname(nickname);
                                    if (gender > 0)
                                        employeeInfo.setGender(gender);
                                    SPHelper.saveObject(mContext, employeeInfo, "employeeInfo");
                                    map.putInt("codeId", 1);
                                    map.putString("message", mContext.getString(R.string.update_staff_info_success));
                                    map.putMap("data", employeeInfo.getMap());
                                    promise.resolve(map);
                                    return;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                netUtilListener.onNetRequestError(httpError, promise);
            }
        });
    }


    // 获取本地数据库中的设备信息
    public void asyncGetSelectDeviceInfo(final Promise promise) {
        ThreadPoolUtil.getInstance().addTesk(new Runnable() {
            @Override
            public void run() {
                WritableMap map = Arguments.createMap();
                try {
                    OrmliteDevicesDao ormliteDevicesDao = new OrmliteDevicesDao();
                    List<OrmliteDevices> ormliteDevices = ormliteDevicesDao.queryAllDevices();

                    if (null != ormliteDevices && ormliteDevices.size() > 0) {

                        map.putInt("codeId", 1);
                        map.putString("message", mContext.getString(R.string.get_device_info_success));

                        WritableArray array = Arguments.createArray();


                        OrmliteGoodDao ormliteGoodDao = new OrmliteGoodDao();
                        int lastTime = ormliteGoodDao.getLastUpdateTime();
                        List<OrmliteGood> ormliteGoods = ormliteGoodDao.queryDeleteGoods();

                        for (int i = 0; i < ormliteDevices.size(); i++) {
                            OrmliteDevices device = ormliteDevices.get(i);

                            if (device.getType().equals("btScale") || device.getType().equals("netScale")) {

                                //如果未更新过数据，也需要更新
                                if (device.getLastSyncTime() == 0) {
                                    device.setNew(true);
                                }else{
                                    //如果有删除商品操作，也需要更新设备数据
                                    if (null == ormliteGoods || ormliteGoods.size() == 0) {

                                        //本地最后一次保存的商品更新时间
                                        if (lastTime > 0) {
                                            //设备上次同步时间早于商品最后更新时间，也需要更新
                                            if (device.getLastSyncTime() < lastTime) {
                                                device.setNew(true);
                                            } else {
                                                device.setNew(false);
                                            }
                                        } else {
                                            device.setNew(false);
                                        }
                                    } else {
                                        device.setNew(true);
                                    }
                                }
                            }

                            WritableMap mapTemp = device.getMap(mContext);
                            array.pushMap(mapTemp);
                        }

                        map.putArray("data", array);
                        promise.resolve(map);
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                map.putInt("codeId", -1);
                map.putString("message", mContext.getString(R.string.device_info_empty));
                promise.resolve(map);
            }
        });
    }

}
