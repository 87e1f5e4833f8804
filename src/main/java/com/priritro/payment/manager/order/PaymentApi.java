package com.priritro.payment.manager.order;

import java.util.LinkedHashMap;
import java.util.Map;

import com.priritro.sdk.api.ApiConstants;
import com.priritro.sdk.api.HttpUtil;

/**
 * The payment server calls: prices, orders, their QR codes and states, channel tokens and reports.
 * One static method an endpoint, each a form POST through HttpUtil to a path under
 * ApiConstants.PRODUCT (promotions under ACT_URL, logs under LOGS_URL). The session goes as the
 * "Cookie" parameter. Each returns the reply's body, or null when the call fails. Called from
 * worker threads.
 */
public class PaymentApi {

    private static String post(String url, String... namesAndValues) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.put(namesAndValues[i], namesAndValues[i + 1]);
        }
        try {
            return HttpUtil.post(url, null, params);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The packages on sale: {"result":[{"apk":{...},"lists":[...]}]}. */
    public static String getSetPriceList(String apkType, String channelType, String gradeId, String type, int versionCode) {
        return post(ApiConstants.PRODUCT + "/setPriceList", "apkType", apkType, "channelType", channelType,
                "gradeId", gradeId, "type", type, "versionCode", String.valueOf(versionCode));
    }

    /** A new order for a package: {"code":"0000","orderId",...} or {"unlogined":...}. */
    public static String createOrder(String apkId, String apkType, String channelType, String orderFrom,
                                     String privilege, String entityId, String session) {
        return post(ApiConstants.PRODUCT + "/createOrder", "apkId", apkId, "apkType", apkType,
                "channelType", channelType, "orderFrom", orderFrom, "privilege", privilege,
                "entityId", entityId, "Cookie", session);
    }

    /** The picture of the order's QR code: {"oneqr_code_url": ...}. */
    public static String getQrCode(String orderId, String apkType, String channelType, String session) {
        return post(ApiConstants.PRODUCT + "/qrCode", "orderId", orderId, "apkType", apkType,
                "channelType", channelType, "Cookie", session);
    }

    /** Whether a QR order is paid: {"result": 1 when paid}. */
    public static String queryOrderStatus(String orderId, String session) {
        return post(ApiConstants.PRODUCT + "/orderStatus", "orderId", orderId, "Cookie", session);
    }

    /** Whether an order paid through the Funshion channel is paid: {"result":"0000"|"10001"|"10002"}. */
    public static String queryFunOrder(String packageName, String orderCode) {
        return post(ApiConstants.PRODUCT + "/funOrderStatus", "packageName", packageName, "orderCode", orderCode);
    }

    /** The BesTV channel's pay notice for an order: {"result": 1 when paid, "pay_type"}. */
    public static String queryBestvPayResult(String orderId, String session) {
        return post(ApiConstants.PRODUCT + "/bestvPayResult", "orderId", orderId, "Cookie", session);
    }

    /** The cashier token of an order, for the set-top box's own cashier. */
    public static String getDoMyToken(String orderId, String apkType, String packageName) {
        return post(ApiConstants.PRODUCT + "/cashToken", "orderId", orderId, "apkType", apkType,
                "packageName", packageName);
    }

    /** The Funshion account the user logged in with, for the server's records. */
    public static String saveFunLogin(String loginId, String password, String userName, String session) {
        return post(ApiConstants.PRODUCT + "/funLogin", "loginId", loginId, "password", password,
                "userName", userName, "Cookie", session);
    }

    /** The client's report that an order went through; the server grants nothing on it. */
    public static String submitPayLog(String logsId, String channelType, String apkType, String status, String session) {
        return post(ApiConstants.LOGS_URL + "/payLog", "logsId", logsId, "channelType", channelType,
                "apkType", apkType, "status", status, "Cookie", session);
    }

    public static String reportOrder(String orderCode, String orderPrice, String session) {
        return post(ApiConstants.LOGS_URL + "/order", "orderCode", orderCode, "orderPrice", orderPrice,
                "Cookie", session);
    }

    /** The promotion after a long package: {"result":"0000","activity":{"id","bg_picture"}}. */
    public static String getActivityInfo(String channelType, String apkType) {
        return post(ApiConstants.ACT_URL + "/info", "channelType", channelType, "apkType", apkType);
    }

    /** The QR code of a promotion: {"code":"0000","oneqr_code_url"}. */
    public static String getActivityQrCode(String activityId, String uCode, String type, int size, String session) {
        return post(ApiConstants.ACT_URL + "/qrCode", "activityId", activityId, "uCode", uCode, "type", type,
                "size", String.valueOf(size), "Cookie", session);
    }

    /** The phone number a promotion's prize goes to. */
    public static String submitPhoneNumber(String activityId, String phone, String session) {
        return post(ApiConstants.ACT_URL + "/phone", "activityId", activityId, "phone", phone, "Cookie", session);
    }

    /** The user's monthly (auto-renewed) order: {"code":"0000","orderCode"} or {"code","msg"}. */
    public static String queryMonthlyOrder(String uCode, String apkType, String session) {
        return post(ApiConstants.PRODUCT + "/monthlyOrder", "uCode", uCode, "apkType", apkType, "Cookie", session);
    }

    /** Stops the renewal of the user's monthly order: {"code","msg"}, "0000" when stopped. */
    public static String cancelMonthlyOrder(String uCode, String apkType, String session) {
        return post(ApiConstants.PRODUCT + "/cancelMonthlyOrder", "uCode", uCode, "apkType", apkType, "Cookie", session);
    }

    public static String exchangeCardCode(String cardCode, String cardPassword, String session) {
        return post(ApiConstants.PRODUCT + "/exchangeCard", "cardCode", cardCode, "cardPassword", cardPassword,
                "Cookie", session);
    }
}
