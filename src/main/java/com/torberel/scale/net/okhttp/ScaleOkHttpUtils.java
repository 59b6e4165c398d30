/*
 * Turns each back-end call into a string the caller sends itself: either a complete GET URL or the
 * signed JSON text for a POST form field. The public methods only choose a path and the parameter
 * names, then hand off to two shared routes. GET URLs go through plainUrl or signedUrl, which use
 * collect, query and md5. POST bodies go through JsonBody and then getSignNoUrlDecode. The only
 * state read is the static ScaleOkHttpConstants.SERVER_IP, read afresh on every call, and the
 * login key kept by SPHelper, so a string built before a server switch or before login carries the
 * old base or no key.
 */
package com.torberel.scale.net.okhttp;

import android.content.Context;

import com.torberel.scale.utils.LogUtils;
import com.torberel.scale.utils.SPHelper;
import com.torberel.scale.utils.ScaleUtil;
import com.torberel.scale.utils.WechatMD5;
import com.torberel.scale.utils.bean.CustomOrderBean;
import com.torberel.scale.utils.bean.CustomerInfo;
import com.torberel.scale.utils.ormlite.beans.OrmliteGood;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the back end's request URLs and bodies for NetUtils and the sync helpers. Nothing here
 * goes over the network.
 *
 * <p>GET requests are SERVER_IP + "service/action?" + query. The query holds the parameters sorted
 * by name, each value URL-encoded, with the login "token" among them. Requests made after login
 * end with "&sign=", the lower-case hex MD5 of the same sorted parameters written unencoded
 * ("a=1&b=2", null values left out) followed by the login key stored under "loginKey". The
 * login, registration and password-reset requests carry neither token nor sign.
 *
 * <p>POST requests send one form field, "json", whose value comes from getSignNoUrlDecode: the
 * JSON object as built, with a last member "sign" whose value is the MD5 of the object's text as
 * built followed by the login key. The server checks it by removing that last member (and the
 * comma before it) and hashing the rest the same way.
 */
public class ScaleOkHttpUtils {

    /**
     * Log tag for the two failures reported here: scale info that is not a number, and a POST body
     * that is not a JSON object and is therefore sent unsigned.
     */
    private static final String TAG = "ScaleOkHttpUtils";

    /*------------------------------------ 登录、注册、密码 ------------------------------------*/

    /** GET shopService/login?password=&phoneNo= (owner login, unsigned). */
    public static String login(Context context, String phoneNo, String password) {
        // No token is passed, so collect adds none and plainUrl adds no sign; the context argument
        // is never read. Parameters are sorted, so password comes before phoneNo in the URL.
        return plainUrl("shopService/login", "phoneNo", phoneNo, "password", password);
    }

    /** GET shopService/employeeLogin?bossPhoneNo=&password=&username= (employee login, unsigned). */
    public static String employeelogin(String bossPhoneNo, String employeePhoneNo, String password) {
        // The employee's phone number travels under the name username; sorting gives the order
        // bossPhoneNo, password, username.
        return plainUrl("shopService/employeeLogin", "bossPhoneNo", bossPhoneNo, "username", employeePhoneNo,
                "password", password);
    }

    /** GET shopService/register?appId=&password=&phoneNo=&verification= (owner registration, unsigned). */
    public static String register(String phoneNo, String password, String verification, String appId) {
        // A null appId is dropped by collect, so the URL then holds only password, phoneNo and
        // verification.
        return plainUrl("shopService/register", "phoneNo", phoneNo, "password", password,
                "verification", verification, "appId", appId);
    }

    /** shopService/register without an appId (the native RegisterActivity). */
    public static String register(String phoneNo, String password, String verification) {
        // Null matters here rather than an empty string: collect drops nulls but keeps "", which
        // would still put appId= into the URL.
        return register(phoneNo, password, verification, null);
    }

    /** GET shopService/getRegisterVerification?phoneNo=&templateId= (SMS code for registration, unsigned). */
    public static String getRegisterVerification(String phoneNo, String templateId) {
        return plainUrl("shopService/getRegisterVerification", "phoneNo", phoneNo, "templateId", templateId);
    }

    /** shopService/getRegisterVerification without a templateId (the native RegisterActivity). */
    public static String getRegisterVerification(String phoneNo) {
        // The null templateId is dropped by collect, leaving phoneNo as the only parameter.
        return getRegisterVerification(phoneNo, null);
    }

    /** GET shopService/getResetPasswordVerification?phoneNo=&templateId= (SMS code for a reset, unsigned). */
    public static String getResetPswdVerification(String phoneNo, String templateId) {
        return plainUrl("shopService/getResetPasswordVerification", "phoneNo", phoneNo, "templateId", templateId);
    }

    /** shopService/getResetPasswordVerification without a templateId (the native FindPasswordActivity). */
    public static String getResetPswdVerification(String phoneNo) {
        // As in the registration overload, the null templateId leaves phoneNo alone in the query.
        return getResetPswdVerification(phoneNo, null);
    }

    /** GET shopService/resetPassword?password=&phoneNo=&verification= (reset by SMS code, unsigned). */
    public static String doResetPassword(String phoneNo, String password, String verification) {
        // Built with plainUrl, so no token or sign is added even when a login key is stored.
        return plainUrl("shopService/resetPassword", "phoneNo", phoneNo, "password", password,
                "verification", verification);
    }

    /** GET shopService/verifyOldPassword?password=&token=&sign= (owner's current password check). */
    public static String verifyOldLoginPassword(Context context, String oldPassword, String token) {
        // The old password appears twice in effect: URL-encoded in the query and raw in the text
        // that is hashed for the sign.
        return signedUrl(context, "shopService/verifyOldPassword", token, "password", oldPassword);
    }

    /**
     * GET shopService/changePassword?key=&password=&token=&sign= (owner's new password); key
     * is the one the password check answered.
     */
    public static String changeLoginPassword(Context context, String newPassword, String token, String key) {
        // Sorted order here is key, password, token; the sign covers that raw order followed by
        // the login key.
        return signedUrl(context, "shopService/changePassword", token, "password", newPassword, "key", key);
    }

    /** GET shopService/refreshToken?token=&sign= (keeps the login token alive). */
    public static String doRefreshToken(Context context, String token) {
        // With no extra pairs the query is just token=..., followed by &sign=; a null token leaves
        // an empty query, and the URL then ends in ?sign=.
        return signedUrl(context, "shopService/refreshToken", token);
    }

    /*------------------------------------ 老板、员工 ------------------------------------*/

    /** GET shopService/getSeller?token=&sign= (owner and shop info). */
    public static String getUserInfo(Context context, String token) {
        // Same shape as doRefreshToken: the token is the only signed parameter.
        return signedUrl(context, "shopService/getSeller", token);
    }

    /**
     * POST shopService/updateSeller body: nickname, gender (only above 0), shopName, shopAddress,
     * shopTelephoneNo, avatar, shopImage, shopType; null strings are left out.
     */
    public static String updateOwnerUserInfo(Context context, String token, String nickname, int gender,
                                             String shopName, String shopAddress, String shopTelephoneNo,
                                             String avatar, String shopImage, String shopType) {
        // JSON bodies keep the order of the put calls, unlike GET queries, which are sorted; a
        // null token or nickname is simply omitted.
        JsonBody body = new JsonBody().put("token", token).put("nickname", nickname);
        // A gender of 0 or below counts as not given and leaves the member out. Otherwise
        // put(String, long) writes it as a bare number.
        if (gender > 0) {
            body.put("gender", gender);
        }
        // Each String goes through put(String, String), so null fields vanish and the others are
        // quoted and escaped by JSONObject.quote.
        body.put("shopName", shopName).put("shopAddress", shopAddress).put("shopTelephoneNo", shopTelephoneNo)
                .put("avatar", avatar).put("shopImage", shopImage).put("shopType", shopType);
        // toString wraps the members in braces; getSignNoUrlDecode then inserts the sign member
        // just before the closing brace.
        return getSignNoUrlDecode(context, body.toString());
    }

    /**
     * POST shopService/updateSeller body as the native screens send it: nickname, gender (only
     * above 0), sellerType, shopName, shopAddress, shopTelephoneNo, avatar; null strings are left out.
     */
    public static String updateOwnerUserInfo(Context context, String token, String nickname, int gender,
                                             int sellerType, String shopName, String shopAddress,
                                             String shopTelephoneNo, String avatar) {
        // Follows the same null and gender rules as the other overload, but this body adds
        // sellerType and has no shopImage or shopType.
        JsonBody body = new JsonBody().put("token", token).put("nickname", nickname);
        if (gender > 0) {
            body.put("gender", gender);
        }
        // sellerType is an int and is always written, even when it is 0, unlike gender.
        body.put("sellerType", sellerType).put("shopName", shopName).put("shopAddress", shopAddress)
                .put("shopTelephoneNo", shopTelephoneNo).put("avatar", avatar);
        return getSignNoUrlDecode(context, body.toString());
    }

    /** POST shopService/updateSeller body {"token","status":-1} (closes the owner's account). */
    public static String unRegist(Context context, String token) {
        // Produces {"token":"…","status":-1,"sign":"…"}; the status is unquoted because the int
        // goes through put(String, long).
        return getSignNoUrlDecode(context, new JsonBody().put("token", token).put("status", -1).toString());
    }

    /** GET shopService/getEmployee?token=&sign= (the signed-in employee's info). */
    public static String getEmployeeInfo(Context context, String token) {
        // Only the token is signed.
        return signedUrl(context, "shopService/getEmployee", token);
    }

    /** GET shopService/getAllEmployees?token=&sign= (the shop's staff list). */
    public static String getAllEmployeeInfo(Context context, String token) {
        // Same token-only request as getEmployeeInfo, on another path.
        return signedUrl(context, "shopService/getAllEmployees", token);
    }

    /** POST shopService/addEmployee body: username, nickname, gender. */
    public static String addEmployee(Context context, String token, String username, String nickname, int gender) {
        // Here gender is always written, including 0, because there is no guard like the one in
        // the update methods.
        return getSignNoUrlDecode(context, new JsonBody().put("token", token).put("username", username)
                .put("nickname", nickname).put("gender", gender).toString());
    }

    /**
     * POST shopService/updateEmployee or shopService/changeEmployeePassword body: employeeId and
     * the given username, oldPassword, newPassword, nickname, avatar, gender (only above 0); null
     * strings are left out, so a body without newPassword asks for a password reset.
     */
    public static String updateEmployeeInfo(Context context, String token, String username, String oldPassword,
                                            String newPassword, String nickname, String avatar, int gender,
                                            int employeeId) {
        // The employeeId is always present. The String fields drop out when they are null, which
        // is how one builder serves both the profile-update body and the password body.
        JsonBody body = new JsonBody().put("token", token).put("employeeId", employeeId).put("username", username)
                .put("oldPassword", oldPassword).put("newPassword", newPassword).put("nickname", nickname)
                .put("avatar", avatar);
        // Written last only when above 0, so 0 leaves the stored gender out of the request.
        if (gender > 0) {
            body.put("gender", gender);
        }
        // The sign is computed over exactly this text, with its members in put order.
        return getSignNoUrlDecode(context, body.toString());
    }

    /** GET shopService/deleteEmployee?employeeIds=&token=&sign= (ids separated by commas). */
    public static String deleteEmployee(Context context, String token, String employeeIds) {
        // The caller joins the ids with commas. For "3,5" the URL carries employeeIds=3%2C5
        // because URLEncoder encodes the comma, while the signed text holds employeeIds=3,5.
        return signedUrl(context, "shopService/deleteEmployee", token, "employeeIds", employeeIds);
    }

    /*------------------------------------ 图片 ------------------------------------*/

    /** POST tool/uploadImage body: imageData (Base64); the answer's dataObject is the stored file name. */
    public static String uploadImage(Context context, String token, String imageData) {
        // The whole Base64 image is part of the text hashed for the sign, so the signing cost
        // grows with the image size.
        return getSignNoUrlDecode(context, new JsonBody().put("token", token).put("imageData", imageData).toString());
    }

    /*------------------------------------ 顾客 ------------------------------------*/

    /** POST shopService/addDaltaliaGuest body: name, phoneNumber, address, gender, comment. */
    public static String addDaltaliaGuest(Context context, String token, CustomerInfo info) {
        // Passing withId false leaves id out of the body; every other member matches the update
        // body.
        return getSignNoUrlDecode(context, guestBody(token, info, false));
    }

    /** POST shopService/updateDaltaliaGuest body: id, name, phoneNumber, address, gender, comment. */
    public static String updateDaltaliaGuest(Context context, String token, CustomerInfo info) {
        // Passing withId true writes the customer's id right after the token.
        return getSignNoUrlDecode(context, guestBody(token, info, true));
    }

    /** GET shopService/deleteDaltaliaGuest?id=&token=&sign= (one customer). */
    public static String deleteDaltaliaAD(Context context, String token, int id) {
        // The int id becomes its decimal text through String.valueOf in collect.
        return signedUrl(context, "shopService/deleteDaltaliaGuest", token, "id", id);
    }

    /** GET shopService/getDaltaliaGuestByPage?page=&size=&token=&sign= (one page of customers). */
    public static String getDaltaliaGuestByPage(Context context, String token, int page, int size) {
        // Sorted order is page, size, token; for page 2 and size 20 the signed text starts
        // "page=2&size=20&token=".
        return signedUrl(context, "shopService/getDaltaliaGuestByPage", token, "page", page, "size", size);
    }

    /** GET shopService/getDaltaliaGuestById?id=&token=&sign= (one customer). */
    public static String getDaltaliaGuestById(Context context, String token, int id) {
        // Same query as deleteDaltaliaAD on a read path.
        return signedUrl(context, "shopService/getDaltaliaGuestById", token, "id", id);
    }

    /*------------------------------------ 商品、库存 ------------------------------------*/

    /**
     * POST goodsService/addGoods or goodsService/updateGoods body: sellerId, goodsId (update only; a
     * number when numeric), goodsName, orderNo, costPrice, pricingType, goodsUrl, isShortCut,
     * barCode, shelfLife, comments, keywords, cost, storeQuantity, lowQuantityAlert and updateTime
     * (lastTime as a string), the names the goods list answers with.
     */
    public static String packageOptGoodJsonParams(Context context, String token, int sellerId, String goodsId,
                                                  int lastTime, OrmliteGood good) {
        // sellerId is always written as a bare number.
        JsonBody body = new JsonBody().put("token", token).put("sellerId", sellerId);
        // A goodsId that ScaleUtil.isStringEmpty reports as empty leaves goodsId out of the body,
        // which lets the same body serve for adding a good.
        if (!ScaleUtil.isStringEmpty(goodsId)) {
            String id = goodsId.trim();
            // After trimming, " 1024 " becomes the bare number 1024, while "A12" stays the quoted
            // string "A12". At most 18 digits always fits in a long, so Long.valueOf cannot
            // overflow here.
            body.putValue("goodsId", id.matches("\\d{1,18}") ? (Object) Long.valueOf(id) : id);
        }
        // Each getter's value goes through a put overload: a null String drops its member and an
        // integral value is written unquoted.
        body.put("goodsName", good.getGoodName())
                .put("orderNo", good.getGoodNumber())
                .put("costPrice", good.getGoodPrices())
                .put("pricingType", good.getGoodUnit())
                .put("goodsUrl", good.getGoodPictureUrl())
                .put("isShortCut", good.getGoodIsVisible())
                .put("barCode", good.getBarCode())
                .put("shelfLife", good.getShelfLife())
                .put("comments", good.getComments())
                .put("keywords", good.getGoodType())
                .put("cost", good.getCost())
                .put("storeQuantity", good.getInventory())
                .put("lowQuantityAlert", good.getMinInventory())
                .put("updateTime", String.valueOf(lastTime));
        // updateTime is quoted because lastTime was turned into a String first; 42 becomes "42".
        return getSignNoUrlDecode(context, body.toString());
    }

    /** GET goodsService/getAllGoodsByPage?page=&size=&token=&sign= (one page of the goods list). */
    public static String getAllGoodInfoOnPage(Context context, String token, int page, int size) {
        // Same page/size/token query as the customer pages.
        return signedUrl(context, "goodsService/getAllGoodsByPage", token, "page", page, "size", size);
    }

    /** GET goodsService/deleteAllGoods?token=&sign= (clears the shop's goods). */
    public static String deleteAllGoods(Context context, String token) {
        // Only the token is signed.
        return signedUrl(context, "goodsService/deleteAllGoods", token);
    }

    /** GET goodsService/deleteManyGoods?goodsIds=&token=&sign= (ids separated by commas). */
    public static String deleteManyGoods(Context context, String token, String goodsIds) {
        // The id list is passed through unchanged, encoded only in the URL copy.
        return signedUrl(context, "goodsService/deleteManyGoods", token, "goodsIds", goodsIds);
    }

    /** goodsService/deleteManyGoods for the native GoodListEditActivity's chosen goods, by their codes. */
    public static String deleteManyGoods(Context context, String token,
                                         List<com.android.bt.scale.common.utils.ormlite.beans.OrmliteGood> goods) {
        // Joins the goods' codes with commas, for example codes 7 and 9 give "7,9".
        StringBuilder ids = new StringBuilder();
        for (com.android.bt.scale.common.utils.ormlite.beans.OrmliteGood good : goods) {
            // The comma is added before every code except the first, decided by whether the
            // builder is still empty.
            ids.append(ids.length() > 0 ? "," : "").append(good.getGoodCode());
        }
        // An empty list yields "", which collect keeps, so the URL then carries goodsIds with an
        // empty value.
        return deleteManyGoods(context, token, ids.toString());
    }

    /** GET goodsService/checkOnlineGoods?goodsIds=&token=&sign= (codeId 1 when none is sold online). */
    public static String checkOnlineGoods(Context context, String token, String goodsIds) {
        // Same comma-separated goodsIds form as deleteManyGoods.
        return signedUrl(context, "goodsService/checkOnlineGoods", token, "goodsIds", goodsIds);
    }

    /** GET goodsService/getGoodsStoreByPage?page=&size=&token=&sign= (one page of stock records). */
    public static String getGoodsStoreByPage(Context context, String token, int page, int size) {
        // Paged like the goods list.
        return signedUrl(context, "goodsService/getGoodsStoreByPage", token, "page", page, "size", size);
    }

    /** GET goodsService/deleteGoodsStoreInfo?id=&token=&sign= (one stock record). */
    public static String deleteGoodsStoreInfo(Context context, String token, int id) {
        // One id, signed with the token.
        return signedUrl(context, "goodsService/deleteGoodsStoreInfo", token, "id", id);
    }

    /*------------------------------------ 订单、统计 ------------------------------------*/

    /** GET orderService/getSalesStatisticsSum?endTime=&startTime=&token=&sign= (totals of a range, seconds). */
    public static String getSalesStatisticsSum(Context context, String token, long startTime, long endTime) {
        // The times are longs written in decimal; sorting puts endTime before startTime both in
        // the URL and in the signed text.
        return signedUrl(context, "orderService/getSalesStatisticsSum", token, "startTime", startTime,
                "endTime", endTime);
    }

    /** GET orderService/getSalesStatisticsSum?token=&sign= (the shop's totals of all time). */
    public static String getSalesStatisticsSum(Context context, String token) {
        // Without a range, only the token is signed.
        return signedUrl(context, "orderService/getSalesStatisticsSum", token);
    }

    /** GET orderService/getSalesStatisticsSum?employeeId=&endTime=&startTime=&token=&sign= (one employee's totals). */
    public static String getSalesStatisticsSum(Context context, String token, long startTime, long endTime,
                                               int employeeId) {
        // employeeId sorts first, since "em" comes before "en", giving employeeId, endTime,
        // startTime, token.
        return signedUrl(context, "orderService/getSalesStatisticsSum", token, "startTime", startTime,
                "endTime", endTime, "employeeId", employeeId);
    }

    /** GET orderService/getEmployeeSalesStatisticsSum?token=&sign= (own totals of all time). */
    public static String getEmployeeSalesStatisticsSum(Context context, String token) {
        // Token-only query on the employee path.
        return signedUrl(context, "orderService/getEmployeeSalesStatisticsSum", token);
    }

    /** GET orderService/getEmployeeSalesStatisticsSum?endTime=&startTime=&token=&sign= (own totals of a range). */
    public static String getEmployeeSalesStatisticsSum(Context context, String token, long startTime, long endTime) {
        // Same range parameters as the shop-wide sum.
        return signedUrl(context, "orderService/getEmployeeSalesStatisticsSum", token, "startTime", startTime,
                "endTime", endTime);
    }

    /** GET orderService/getSalesStatistics?endTime=&startTime=&token=&sign= (shop's sales per good). */
    public static String getSalesStatistics(Context context, String token, long startTime, long endTime) {
        // Range query; same parameter order as getSalesStatisticsSum.
        return signedUrl(context, "orderService/getSalesStatistics", token, "startTime", startTime, "endTime", endTime);
    }

    /** GET orderService/getSalesStatistics?token=&sign= (the shop's sales per good of all time). */
    public static String getSalesStatistics(Context context, String token) {
        // Token-only form of the per-good query.
        return signedUrl(context, "orderService/getSalesStatistics", token);
    }

    /** GET orderService/getEmployeeSalesStatistics?endTime=&startTime=&token=&sign= (own sales per good). */
    public static String getEmployeeSalesStatistics(Context context, String token, long startTime, long endTime) {
        // Employee path, same range parameters.
        return signedUrl(context, "orderService/getEmployeeSalesStatistics", token, "startTime", startTime,
                "endTime", endTime);
    }

    /** GET orderService/getEmployeeSalesStatistics?token=&sign= (own sales per good of all time). */
    public static String getEmployeeSalesStatistics(Context context, String token) {
        // Token-only employee form.
        return signedUrl(context, "orderService/getEmployeeSalesStatistics", token);
    }

    /** GET orderService/getOrdersByPage?endTime=&orderBy=&page=&size=&startTime=&token=&sign= (orderBy if given). */
    public static String getOrdersByPage(Context context, String token, int page, long startTime, long endTime,
                                         int size, String orderBy) {
        // A null orderBy is dropped by collect, so the result is the same URL without that
        // parameter.
        return signedUrl(context, "orderService/getOrdersByPage", token, "page", page, "size", size,
                "startTime", startTime, "endTime", endTime, "orderBy", orderBy);
    }

    /** GET orderService/getOrdersByPage with employeeId as well (one employee's orders). */
    public static String getOrdersByPage(Context context, String token, int page, long startTime, long endTime,
                                         int size, int employeeId, String orderBy) {
        // employeeId sorts right after endTime in the URL.
        return signedUrl(context, "orderService/getOrdersByPage", token, "page", page, "size", size,
                "startTime", startTime, "endTime", endTime, "employeeId", employeeId, "orderBy", orderBy);
    }

    /** GET orderService/getOrdersByPage?page=&size=&token=&sign= (the shop's orders of all time). */
    public static String getOrdersByPage(Context context, String token, int page, int size) {
        // No range is sent, so only page, size and token are signed.
        return signedUrl(context, "orderService/getOrdersByPage", token, "page", page, "size", size);
    }

    /** GET orderService/getOrdersByPage of a range, in the back end's own order. */
    public static String getOrdersByPage(Context context, String token, int page, long startTime, long endTime,
                                         int size) {
        // Delegates with a null orderBy, so the query has no orderBy at all rather than an empty
        // one.
        return getOrdersByPage(context, token, page, startTime, endTime, size, null);
    }

    /** GET orderService/getEmployeeOrdersByPage?page=&size=&token=&sign= (own orders of all time). */
    public static String getEmployeeOrdersByPage(Context context, String token, int page, int size) {
        // Paged, token and sign only.
        return signedUrl(context, "orderService/getEmployeeOrdersByPage", token, "page", page, "size", size);
    }

    /** GET orderService/getEmployeeOrdersByPage?endTime=&page=&size=&startTime=&token=&sign= (own orders of a range). */
    public static String getEmployeeOrdersByPage(Context context, String token, int page, long startTime, long endTime,
                                                 int size) {
        // Range and paging, with no orderBy.
        return signedUrl(context, "orderService/getEmployeeOrdersByPage", token, "page", page, "size", size,
                "startTime", startTime, "endTime", endTime);
    }

    /** GET orderService/getSalesStatisticsSumOnYear?timestamp=&token=&sign= (shop's months of that year). */
    public static String getSalesStatisticsSumOnYear(Context context, String token, long timestamp) {
        // One timestamp selects the year; it is signed like any other parameter.
        return signedUrl(context, "orderService/getSalesStatisticsSumOnYear", token, "timestamp", timestamp);
    }

    /** GET orderService/getEmployeeSalesStatisticsSumOnYear?timestamp=&token=&sign= (own months of that year). */
    public static String getEmployeeSalesStatisticsSumOnYear(Context context, String token, long timestamp) {
        // Employee form of the yearly query.
        return signedUrl(context, "orderService/getEmployeeSalesStatisticsSumOnYear", token, "timestamp", timestamp);
    }

    /** GET orderService/getSalesStatisticsSumOnMonth?timestamp=&token=&sign= (shop's days of that month). */
    public static String getSalesStatisticsSumOnMonth(Context context, String token, long timestamp) {
        // The timestamp selects the month.
        return signedUrl(context, "orderService/getSalesStatisticsSumOnMonth", token, "timestamp", timestamp);
    }

    /** GET orderService/getEmployeeSalesStatisticsSumOnMonth?timestamp=&token=&sign= (own days of that month). */
    public static String getEmployeeSalesStatisticsSumOnMonth(Context context, String token, long timestamp) {
        // Employee form of the monthly query.
        return signedUrl(context, "orderService/getEmployeeSalesStatisticsSumOnMonth", token, "timestamp", timestamp);
    }

    /** GET orderService/getEmployeeStatisticsSum?endTime=&startTime=&token=&sign= (totals per employee). */
    public static String getEmployeeStatisticsSum(Context context, String token, long startTime, long endTime) {
        // Range form of the per-employee totals.
        return signedUrl(context, "orderService/getEmployeeStatisticsSum", token, "startTime", startTime,
                "endTime", endTime);
    }

    /** GET orderService/getEmployeeStatisticsSum?token=&sign= (totals per employee of all time). */
    public static String getEmployeeStatisticsSum(Context context, String token) {
        // Token-only form.
        return signedUrl(context, "orderService/getEmployeeStatisticsSum", token);
    }

    /**
     * GET orderService/listSolidiGuestOrderCount?endTime=&page=&size=&startTime=&token=&type=&sign=
     * (per-customer totals of one order type, a page at a time).
     */
    public static String listSolidiGuestOrderCount(Context context, String token, long startTime, long endTime,
                                                   int page, int size, int type) {
        // All seven parameters are sorted into endTime, page, size, startTime, token, type.
        return signedUrl(context, "orderService/listSolidiGuestOrderCount", token, "startTime", startTime,
                "endTime", endTime, "page", page, "size", size, "type", type);
    }

    /** GET orderService/listSolidiGuestOrderCount of every order type. */
    public static String listSolidiGuestOrderCount(Context context, String token, long startTime, long endTime,
                                                   int page, int size) {
        // Without type the query covers every type, because the parameter is simply absent.
        return signedUrl(context, "orderService/listSolidiGuestOrderCount", token, "startTime", startTime,
                "endTime", endTime, "page", page, "size", size);
    }

    /** GET orderService/listSolidiGuestOrder?endTime=&guestId=&page=&size=&startTime=&token=&sign= (guest's orders). */
    public static String listSolidiGuestOrder(Context context, String token, long startTime, long endTime,
                                              int page, int size, int guestId) {
        // guestId sorts between endTime and page.
        return signedUrl(context, "orderService/listSolidiGuestOrder", token, "startTime", startTime,
                "endTime", endTime, "page", page, "size", size, "guestId", guestId);
    }

    /** GET orderService/listSolidiGuestOrder with type as well (one customer's orders of one type). */
    public static String listSolidiGuestOrder(Context context, String token, long startTime, long endTime,
                                              int page, int size, int guestId, int type) {
        // type sorts last of the parameters, after token.
        return signedUrl(context, "orderService/listSolidiGuestOrder", token, "startTime", startTime,
                "endTime", endTime, "page", page, "size", size, "guestId", guestId, "type", type);
    }

    /** GET orderService/listOrderDataItems?orderNo=&token=&sign= (detail rows of one order). */
    public static String listOrderDataItems(Context context, String token, String orderNo) {
        // The order number is a String and is URL-encoded only in the URL copy.
        return signedUrl(context, "orderService/listOrderDataItems", token, "orderNo", orderNo);
    }

    /** GET orderService/getGuestCount?token=&sign= (order totals per customer). */
    public static String getGuestCount(Context context, String token) {
        // Token-only query.
        return signedUrl(context, "orderService/getGuestCount", token);
    }

    /** GET orderService/getDailyCount?endTime=&startTime=&token=&sign=, employeeId when above 0 (totals per day). */
    public static String getDailyCount(Context context, String token, long startTime, long endTime, int employeeId) {
        // An employeeId of 0 or below becomes null and is dropped. For example, 12 gives the order
        // employeeId=12, endTime, startTime, token.
        return signedUrl(context, "orderService/getDailyCount", token, "startTime", startTime, "endTime", endTime,
                "employeeId", employeeId > 0 ? Integer.valueOf(employeeId) : null);
    }

    /** GET orderService/cleanOrderCache?token=&sign= (clears the shop's orders on the server). */
    public static String cleanOrderCache(Context context, String token) {
        // Token-only query.
        return signedUrl(context, "orderService/cleanOrderCache", token);
    }

    /**
     * GET orderService/getOnlinePayStatus?orderNo=&token=&sign= (native version: codeId 1 once the
     * order is paid, with the pay channel, e.g. "wechat" or "alipay", as dataObject).
     */
    public static String getOnlinePayStatus(Context context, String token, String orderNo) {
        // The order number is the only parameter besides the token.
        return signedUrl(context, "orderService/getOnlinePayStatus", token, "orderNo", orderNo);
    }

    /**
     * GET orderService/getOnlinePayResult?orderNo=&token=&sign= (native cashier: codeId 1 once the
     * order is paid, with the pay channel as dataObject).
     */
    public static String getOnlinePayResult(Context context, String token, String orderNo) {
        // Same query as getOnlinePayStatus on the cashier's path.
        return signedUrl(context, "orderService/getOnlinePayResult", token, "orderNo", orderNo);
    }

    /**
     * GET orderService/leshuaBarcodePay?barCode=&orderNo=&token=&sign= (the customer's pay code;
     * codeId 1 when paid, with dataObject {fromPlatform}; a message about the password means the
     * customer still has to confirm).
     */
    public static String leshuaBarcodePay(Context context, String token, String orderNo, String barCode) {
        // barCode sorts before orderNo, so the signed text starts "barCode=".
        return signedUrl(context, "orderService/leshuaBarcodePay", token, "orderNo", orderNo, "barCode", barCode);
    }

    /** GET orderService/getOnlineRefund?amount=&orderNo=&token=&sign= (refunds amount of an order paid online). */
    public static String getOnlineRefund(Context context, String token, String orderNo, long amount) {
        // amount is a long written in decimal, sorted before orderNo.
        return signedUrl(context, "orderService/getOnlineRefund", token, "orderNo", orderNo, "amount", amount);
    }

    /**
     * GET shopService/getMchntInfo?token=&type=&sign= (the merchant account for online payments:
     * dataObject {merchantBrief, merchantInfo}).
     */
    public static String getMchntInfo(Context context, String token, int type) {
        // The int type is signed along with the token.
        return signedUrl(context, "shopService/getMchntInfo", token, "type", type);
    }

    /** GET shopService/getLeShuaStatus?token=&sign= (the merchant account's audit: dataObject {auditStatus, nopassReason}). */
    public static String getLeShuaStatus(Context context, String token) {
        // Token-only query.
        return signedUrl(context, "shopService/getLeShuaStatus", token);
    }

    /**
     * POST orderService/payCreditOrders body: orderList of {orderNo, createTime, fromPlatform,
     * updateTime} (null fields left out).
     */
    public static String packageChanageOrderJsonParams(Context context, String token, List<CustomOrderBean> list) {
        // The array is assembled as text because JsonBody writes only flat objects; a null list
        // yields "[]".
        StringBuilder orders = new StringBuilder("[");
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                CustomOrderBean order = list.get(i);
                // A comma separates the elements, never placed before the first one.
                if (i > 0) {
                    orders.append(",");
                }
                // Each order is its own JsonBody, so its null fields drop out independently;
                // append uses that body's toString.
                orders.append(new JsonBody().put("orderNo", order.getOrderNo()).put("createTime", order.getCreateTime())
                        .put("fromPlatform", order.getFromPlatform()).put("updateTime", order.getUpdateTime()));
            }
        }
        // Closing the bracket is needed even when the list was empty or null.
        orders.append("]");
        // putRaw inserts the array as JSON; put would have quoted it into a plain string.
        return getSignNoUrlDecode(context, new JsonBody().put("token", token).putRaw("orderList", orders.toString())
                .toString());
    }

    /*------------------------------------ 秤 ------------------------------------*/

    /** GET scaleService/getAllScales?token=&sign= (the shop's bound scales). */
    public static String getScalesDevInfo(Context context, String token) {
        // Token-only query.
        return signedUrl(context, "scaleService/getAllScales", token);
    }

    /**
     * POST scaleService/bindAScale body: scaleMac, scaleName (a JSON text holding nike_name,
     * def_name, info and protocolFlag, as the scale list is read back), manufacturer (the last sync
     * time), secretId, scaleType.
     */
    public static String registerScale(Context context, String token, String mac, String name, String defName,
                                       String info, String syncTime, String secretId, String type,
                                       int protocolFlag) {
        // infoValue stays null unless info trims to a whole integer: " 3 " gives 3, while "3a" is
        // logged and info is left out of scaleName.
        Integer infoValue = null;
        if (!ScaleUtil.isStringEmpty(info)) {
            try {
                infoValue = Integer.valueOf(info.trim());
            } catch (NumberFormatException e) {
                LogUtils.e(TAG, "registerScale: info is not a number: " + info);
            }
        }
        // scaleName is a JSON object turned into text and then quoted again by put, so the body
        // carries it as an escaped string, not a nested object.
        JsonBody body = new JsonBody().put("token", token).put("scaleMac", mac)
                .put("scaleName", scaleName(name, defName, infoValue, protocolFlag))
                .put("manufacturer", syncTime).put("secretId", secretId).put("scaleType", type);
        // A null mac, syncTime, secretId or type simply drops that member before signing.
        return getSignNoUrlDecode(context, body.toString());
    }

    /**
     * POST scaleService/bindAScale as the native DetailConnectActivity sends it: the scale's name is
     * its default name too, info is the scale's kind.
     */
    public static String registerScale(Context context, String token, String mac, String name, String syncTime,
                                       String secretId, String type, String info) {
        // Uses name for both nike_name and def_name and 0 for protocolFlag; the String info is
        // parsed as in the full overload.
        return registerScale(context, token, mac, name, name, info, syncTime, secretId, type, 0);
    }

    /**
     * POST scaleService/updateScale body: scaleMac, sellerId, scaleName (as in registerScale, only
     * when name is not null) and manufacturer (only when syncTime is not empty).
     */
    public static String updateScaleInfo(Context context, String token, String mac, String defName, String name,
                                         int sellerId, int info, String syncTime, int protocolFlag) {
        // sellerId is always written; the members that follow are optional.
        JsonBody body = new JsonBody().put("token", token).put("scaleMac", mac).put("sellerId", sellerId);
        // A null name leaves scaleName out entirely, so defName, info and protocolFlag cannot be
        // sent without a name.
        if (name != null) {
            // The int info is boxed, so it is never null and info is always present in this
            // scaleName.
            body.put("scaleName", scaleName(name, defName, info, protocolFlag));
        }
        // An empty syncTime leaves manufacturer out, so the stored sync time is not sent.
        if (!ScaleUtil.isStringEmpty(syncTime)) {
            body.put("manufacturer", syncTime);
        }
        return getSignNoUrlDecode(context, body.toString());
    }

    /** POST scaleService/updateScale: a new name for a scale, its sync time left as it is. */
    public static String updateScaleInfo(Context context, String token, String mac, String defName, String name,
                                         int sellerId, int info) {
        // Passes a null syncTime and protocolFlag 0, so only scaleName changes in the body.
        return updateScaleInfo(context, token, mac, defName, name, sellerId, info, null, 0);
    }

    /** POST scaleService/updateScale body: scaleMac, sellerId, manufacturer (sets only the sync time). */
    public static String updateScaleInfo(Context context, String token, String mac, int sellerId, String syncTime) {
        // A null syncTime is dropped by put, leaving only token, scaleMac and sellerId.
        return getSignNoUrlDecode(context, new JsonBody().put("token", token).put("scaleMac", mac)
                .put("sellerId", sellerId).put("manufacturer", syncTime).toString());
    }

    /**
     * GET scaleService/getScaleSecretKey?secretId=&token=&sign= (native version: the scale's
     * dataObject.secretKey, from which the BLE link's encryption key is made; secretId is the
     * number the scale advertises).
     */
    public static String getScaleSecretKey(Context context, String secretId, String token) {
        // secretId sorts before token in both the URL and the signed text.
        return signedUrl(context, "scaleService/getScaleSecretKey", token, "secretId", secretId);
    }

    /** GET scaleService/unbindAScale?scaleMac=&scaleType=&token=&sign= (unbinds one scale). */
    public static String unRegisterScale(Context context, String token, String mac, String type) {
        // scaleMac and scaleType both sort before token.
        return signedUrl(context, "scaleService/unbindAScale", token, "scaleMac", mac, "scaleType", type);
    }

    /*------------------------------------ 签名 ------------------------------------*/

    /**
     * Signs a JSON object for the "json" form field: returns it with a last member
     * "sign":"md5(text + loginKey)" added, the text itself left as it is (no URL encoding).
     */
    public static String getSignNoUrlDecode(Context context, String json) {
        // A null json is treated as the empty object and still gets signed; otherwise surrounding
        // whitespace is trimmed before hashing.
        String text = json == null ? "{}" : json.trim();
        // The text must start with "{" and its last "}" must be the final character; "[1]" or "{…}
        // x" is returned as it is, with no sign.
        int end = text.lastIndexOf('}');
        if (!text.startsWith("{") || end != text.length() - 1) {
            LogUtils.e(TAG, "getSignNoUrlDecode: not a JSON object, sent unsigned: " + text);
            return text;
        }
        // The hash covers the whole trimmed text, braces included, with the login key appended
        // directly and no separator.
        String sign = md5(text + getLoginKey(context));
        // head is everything before the closing brace.
        String head = text.substring(0, end);
        // An empty object has nothing to separate from, so "{}" becomes {"sign":"…"} rather than
        // {,"sign":"…"}.
        String separator = head.trim().endsWith("{") ? "" : ",";
        // For {"a":1} this returns {"a":1,"sign":"<md5>"}: the original members are untouched and
        // sign is always last.
        return head + separator + "\"sign\":\"" + sign + "\"}";
    }

    /** Signs parameters for the "json" field: a JSON object of them sorted by name, nulls left out, signed as above. */
    public static String getSignNoUrlDecode(Context context, Map<String, ?> params) {
        // The map is copied into a TreeMap so that the members come out sorted by name.
        JsonBody body = new JsonBody();
        if (params != null) {
            for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(params).entrySet()) {
                // putValue writes numbers and booleans bare, drops nulls and quotes anything else
                // through String.valueOf.
                body.putValue(entry.getKey(), entry.getValue());
            }
        }
        // The sorted object is then signed exactly like a hand-built body.
        return getSignNoUrlDecode(context, body.toString());
    }

    /*------------------------------------ 内部工具 ------------------------------------*/

    private static String guestBody(String token, CustomerInfo info, boolean withId) {
        // The body starts with the token, as every POST body here does.
        JsonBody body = new JsonBody().put("token", token);
        if (withId) {
            // The id is written only for updates, directly after the token.
            body.put("id", info.getId());
        }
        // Null String fields drop out through put.
        return body.put("name", info.getName()).put("phoneNumber", info.getPhoneNumber())
                .put("address", info.getAddress()).put("gender", info.getGender())
                .put("comment", info.getComment()).toString();
    }

    /** The scale name as the scale list carries it: {"nike_name","def_name","info","protocolFlag"}. */
    private static String scaleName(String name, String defName, Integer info, int protocolFlag) {
        // Null names become "", so nike_name and def_name are always present in the scale name.
        JsonBody js = new JsonBody().put("nike_name", name == null ? "" : name)
                .put("def_name", defName == null ? "" : defName);
        // info is written only when known, as a bare number.
        if (info != null) {
            js.put("info", info.intValue());
        }
        // protocolFlag is written as a quoted string: 0 becomes "0", not 0.
        return js.put("protocolFlag", String.valueOf(protocolFlag)).toString();
    }

    /** An unsigned GET URL: SERVER_IP + path + "?" + sorted, URL-encoded parameters. */
    private static String plainUrl(String path, Object... pairs) {
        // collect gets a null token, so the query holds only the given pairs and no sign is added.
        return ScaleOkHttpConstants.SERVER_IP + path + "?" + query(collect(null, pairs), false);
    }

    /** A signed GET URL: the sorted parameters with the token, then "&sign=". */
    private static String signedUrl(Context context, String path, String token, Object... pairs) {
        // The token joins the pairs in sorted order, so it lands wherever "token" sorts among
        // them.
        TreeMap<String, String> params = collect(token, pairs);
        // The sign is taken over the unencoded query, while the URL carries the encoded one. A
        // value "a b" is hashed as "a b" but sent as "a+b".
        String sign = md5(query(params, true) + getLoginKey(context));
        // Both strings come from the same sorted map, so their parameter order always matches.
        String encoded = query(params, false);
        // The "&" is added only when there is a query before the sign, so an empty map gives
        // "?sign=…".
        return ScaleOkHttpConstants.SERVER_IP + path + "?" + encoded + (encoded.isEmpty() ? "" : "&") + "sign=" + sign;
    }

    /** Name/value pairs sorted by name; null values are left out. */
    private static TreeMap<String, String> collect(String token, Object... pairs) {
        // A TreeMap sorts names by String order, which is case-sensitive and puts upper case
        // before lower case.
        TreeMap<String, String> params = new TreeMap<>();
        // A null token is how the unsigned URLs ask for no token at all.
        if (token != null) {
            params.put("token", token);
        }
        // Names and values alternate; an odd trailing name has no value and is skipped by the i +
        // 1 bound.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            // Null values are skipped, but empty strings are kept. A repeated name overwrites the
            // earlier value, including "token".
            if (pairs[i + 1] != null) {
                params.put(String.valueOf(pairs[i]), String.valueOf(pairs[i + 1]));
            }
        }
        // Values are already Strings here, so query never sees null.
        return params;
    }

    /** "a=1&b=2", raw for signing or URL-encoded for the URL. */
    private static String query(TreeMap<String, String> params, boolean raw) {
        // Pairs are joined with "&" in map order, with no leading or trailing separator.
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append("&");
            }
            // The raw form feeds the sign and the encoded form feeds the URL; names are never
            // encoded.
            builder.append(entry.getKey()).append("=").append(raw ? entry.getValue() : encode(entry.getValue()));
        }
        return builder.toString();
    }

    /**
     * Encodes with URLEncoder's form rules, so spaces become "+" and commas become %2C.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the unencoded value if UTF-8 is reported as unsupported.
            return value;
        }
    }

    /** Lower-case hex MD5 of the UTF-8 text. */
    private static String md5(String text) {
        // A null result from WechatMD5 becomes "", so the sign is then empty rather than the text
        // "null".
        String md5 = WechatMD5.MD5Encode(text, "UTF-8");
        return md5 == null ? "" : md5;
    }

    /** The key stored at login under "loginKey", or "" when there is none. */
    private static String getLoginKey(Context context) {
        // Without a context no key can be read, and the hash covers the text alone.
        if (context == null) {
            return "";
        }
        // A missing entry gives null, which is mapped to "" below; any stored type is turned into
        // text with toString.
        Object key = SPHelper.get(context, "loginKey", null);
        return key == null ? "" : key.toString();
    }

    /** A flat JSON object written in the order of the put calls; null values are left out. */
    private static class JsonBody {
        /**
         * Holds the members without the outer braces, so they can be appended one at a time.
         */
        private final StringBuilder builder = new StringBuilder();

        /**
         * Null skips the member; other text is quoted.
         */
        JsonBody put(String name, String value) {
            return value == null ? this : putRaw(name, quote(value));
        }

        /**
         * Also takes int arguments by widening; the number is written bare.
         */
        JsonBody put(String name, long value) {
            return putRaw(name, String.valueOf(value));
        }

        /**
         * Picks the form at run time: Numbers and Booleans bare, null skipped, anything else
         * quoted as its String.valueOf text.
         */
        JsonBody putValue(String name, Object value) {
            if (value instanceof Number || value instanceof Boolean) {
                return putRaw(name, String.valueOf(value));
            }
            return value == null ? this : put(name, String.valueOf(value));
        }

        /**
         * The value is inserted as given and must already be valid JSON. Names are not checked for
         * duplicates.
         */
        JsonBody putRaw(String name, String json) {
            // A comma goes before every member but the first.
            builder.append(builder.length() == 0 ? "" : ",").append(quote(name)).append(":").append(json);
            return this;
        }

        /**
         * An empty body gives "{}", which getSignNoUrlDecode still signs.
         */
        @Override
        public String toString() {
            return "{" + builder + "}";
        }

        /**
         * JSONObject.quote adds the surrounding quotes and escapes quotes, backslashes and control
         * characters.
         */
        private static String quote(String value) {
            return JSONObject.quote(value);
        }
    }
}
