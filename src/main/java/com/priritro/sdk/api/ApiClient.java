package com.priritro.sdk.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's server: one static method an endpoint, each a form POST through HttpUtil to a path
 * under ApiConstants. The session goes as the "Cookie" parameter. Each returns the reply's body,
 * or null when the call fails. Called from worker threads.
 */
public class ApiClient {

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

    // dicName is "" or "/<dictionary>/", the user's dictionary as a path segment.
    public static String login(String dicName, String apkType, String channelType, String uniqueStr, String uCode,
                               String phone, String password, String deviceName, String session) {
        return post(ApiConstants.USER + "/login" + dicName, "apkType", apkType, "channelType", channelType,
                "uniqueStr", uniqueStr, "uCode", uCode, "phone", phone, "password", password,
                "deviceName", deviceName, "Cookie", session);
    }

    // model is "0" for a new account, "1" to recover a password.
    public static String sendVerifyCode(String uCode, String model, String phone, String session) {
        return post(ApiConstants.USER + "/sendVerifyCode", "uCode", uCode, "model", model, "phone", phone,
                "Cookie", session);
    }

    public static String register(String dicName, String uniqueStr, String uCode, String phone, String code,
                                  String password, String session, String apkType, String channelType) {
        return post(ApiConstants.USER + "/register" + dicName, "uniqueStr", uniqueStr, "uCode", uCode,
                "phone", phone, "code", code, "password", password, "apkType", apkType,
                "channelType", channelType, "Cookie", session);
    }

    public static String findPassword(String dicName, String apkType, String channelType, String uniqueStr,
                                      String uCode, String phone, String code, String password, String session) {
        return post(ApiConstants.USER + "/findPassword" + dicName, "apkType", apkType, "channelType", channelType,
                "uniqueStr", uniqueStr, "uCode", uCode, "phone", phone, "code", code, "password", password,
                "Cookie", session);
    }

    /** The session's user: uCode, pName, pEndTime, uPhoneNum, is_order, ... or {"unlogined":...}. */
    public static String getUserInfo(String apkType, String channelType, String session) {
        return post(ApiConstants.USER + "/info", "apkType", apkType, "channelType", channelType, "Cookie", session);
    }

    /** The same user, looked up in the user's dictionary, with the device that asks. */
    public static String getUserInfoByDicName(String dicName, String apkType, String channelType, String deviceId,
                                              String deviceInfo, String session) {
        return post(ApiConstants.USER + "/info/" + dicName, "apkType", apkType, "channelType", channelType,
                "deviceId", deviceId, "deviceInfo", deviceInfo, "Cookie", session);
    }

    /** The user's signing rights, a JSON array. */
    public static String getSignList(String apkType, String session) {
        return post(ApiConstants.USER + "/signList", "apkType", apkType, "Cookie", session);
    }

    /** The user's orders of a kind: {"code":"0000"} when there is one. */
    public static String queryOrderRecord(String apkType, String type, String session) {
        return post(ApiConstants.USER + "/orderRecord", "apkType", apkType, "type", type, "Cookie", session);
    }
}
