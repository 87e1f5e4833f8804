/*
 * Holds payment settings in static fields, filled from the assets file app_pay_config.properties,
 * from the app_pay_features preferences and from the user-account helpers. loadConfig reads the
 * assets file once. It copies the client code, channel code, sign URL and callback URL into fields
 * and mirrors them into preferences, then copies the three service URLs into fields. Each getter
 * that takes a Context returns its cached field and, only when that field is empty, falls back to
 * preferences, the user helpers or a fresh read of the assets file. It caches that fallback only
 * if it is non-empty. Key-name constants, the last payment URL and a debug switch for logging are
 * also kept here.
 */
package com.lanvezo.ott.pay.apppay.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.lanvezo.ott.sdk.user.UserInfoUtils;
import com.lanvezo.ott.sdk.user.UserManager;
import com.lanvezo.ott.sdk.user.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PayConfig {
    public static final String ACCOUNT_TYPE = "account_type";
    public static final String ACCOUNT_ID = "account_id";

    public static final String BIZ_TRADE_NO = "biz_trade_no";

    /**
     * CLIENT_CODE, CHANNEL_CODE, SIGN_URL and CALLBACK_URL serve both as property names in the
     * assets file and as preference keys.
     */
    public static final String CLIENT_CODE = "client_code";
    public static final String CHANNEL_CODE = "channel_code";
    public static final String USER_GROUP = "user_group";

    public static final String SIGN_URL = "sign_url";
    public static final String CALLBACK_URL = "callback_url";

    public static final String APP_PAY_FEATURES = "app_pay_features";

    //随机字符串标签
    public static final String NONCE_STR = "nonce_str";
    //支付服务请求标签
    public static final String API_SERVICE_CODE = "api_service_code";
    //应用名称
    public static final String APP_NAME = "app_name";
    //消费金额
    public static final String PAYMENT_FEE = "payment_fee";
    public static final String CONSUME_FEE = "consume_fee";
    //版本名称
    public static final String APP_VERSION_NAME = "app_version_name";
    //应用包名
    public static final String APP_PACKAGE = "app_package";
    //商品项目
    public static final String ITEM_NAME = "item_name";
    public static final String ITEM_NAME_TITLE = "item_name_title";
    //版本号
    public static final String APP_VERSION_CODE = "app_version_code";
    //商品描述
    public static final String DESCRIPTION = "description";
    public static final String DESCRIPTION_TITLE = "description_title";
    //平台码
    public static final String APP_PLATFORM_CODE = "app_platform_code";
    //渠道码
    public static final String APP_CHANNEL_CODE = "app_channel_code";
    //用户令牌
    public static final String USER_TOKEN = "user_token";
    //网络订单
    public static final String WEB_ORDER = "web_order";

    /** 支付服务入参的商户订单号标签 */
    public static final String ORDER_ID = "order_id";
    /** 网关支付渠道码标签 */
    public static final String GATEWAY_CODE = "gateway_code";
    /** 支付服务返回信息标签 */
    public static final String RETURN_CODE = "return_code";

    public static final String TV_KEY = "tv";
    public static final String VERSION_KEY = "v";

    public static final String ACTION_PAY_NOTIFY = "com.lanvezo.ott.pay.apppay.ACTION_PAY_NOTIFY";
    public static final String UNKNOWN_STATUS = "UNKNOW";
    public static final String SUCCESS_STATUS = "SUCCESS";
    public static final String FAILED_STATUS = "FAILED";
    public static final String PAY_URL = "pay_url";

    /** 应用名称 */
    public static final String APP_NAME_LABEL = "\u5e94\u7528\u540d\u79f0";
    /** 购买内容 */
    public static final String ITEM_CONTENT_LABEL = "\u8d2d\u4e70\u5185\u5bb9";

    /**
     * Process-wide value, null until setCurrentPayUrl is first called; each call replaces the
     * previous URL.
     */
    private static String currentPayUrl;
    /**
     * 最后开始支付时的支付地址
     */
    public static void setCurrentPayUrl(String curPayUrl) {
        currentPayUrl = curPayUrl;
    }

    public static String getCurrentPayUrl() {
        return currentPayUrl;
    }

    private PayConfig() {
    }


    /**
     * Tag used by log(); callers who want their own tag call logDebug directly.
     */
    private static final String TAG = "O000000o";

    /**
     * Starts true, so log output stays on until setDebugEnabled(false) is called.
     */
    private static boolean debugEnabled = true;

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    /**
     * Always resolves through the application context, so any Context passed yields the same
     * private file, whose name equals the APP_PAY_FEATURES value.
     */
    private static SharedPreferences getFeaturePreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("app_pay_features", Context.MODE_PRIVATE);
    }

    /**
     * True only when the user manager reports a login and both the stored user id and token are
     * non-empty. It reads UserInfoUtils directly and neither uses nor updates the cached accountId
     * and userToken fields.
     */
    public static boolean isAccountReady(Context context) {

        if (!UserManager.getInstance(context).isLoggedIn()) {
            return false;
        }

        String accountId = UserInfoUtils.getUserId(context);
        String userToken = UserInfoUtils.getUserToken(context);

        if (TextUtils.isEmpty(accountId) || TextUtils.isEmpty(userToken)) {
            return false;
        }

        return true;
    }

    public static final String CONFIG_FILE = "app_pay_config.properties";

    /**
     * Run this before the getters to seed the static fields. If opening or parsing the file throws
     * IOException, the exception is printed and both persist and URL loading are skipped, so every
     * field keeps its earlier value.
     */
    public static void loadConfig(Context context) {
        Properties properties = new Properties();
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(CONFIG_FILE);
            if (inputStream != null) {
                properties.load(inputStream);
            }

            // Persisting runs even when the file had none of the keys; blank entries leave fields
            // alone, but the current in-memory values are still written to preferences.
            persistProperties(context, properties);

            //加载业务url
            loadUrlsFromProperties(context, properties);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A field is overwritten only when its property is non-empty, so a missing key keeps the
     * earlier value. For example, a file holding only client_code=A sets clientCode to A and
     * rewrites the other three preference entries with their current field values.
     */
    private static void persistProperties(Context context, Properties properties) {
        String str = properties.getProperty(CLIENT_CODE);
        if (!StringUtils.isEmpty(str)) {
            clientCode = str;
        }

        str = properties.getProperty(CHANNEL_CODE);
        if (!StringUtils.isEmpty(str)) {
            channelCode = str;
        }

        str = properties.getProperty(SIGN_URL);
        if (!StringUtils.isEmpty(str)) {
            signUrl = str;
        }

        str = properties.getProperty(CALLBACK_URL);
        if (!StringUtils.isEmpty(str)) {
            callbackUrl = str;
        }

        // Mirroring the values lets the getters recover them through readPref in a later process
        // where loadConfig has not run. putString with a null value removes that key, and apply()
        // writes asynchronously.
        SharedPreferences sharedPreferences = getFeaturePreferences(context);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(CLIENT_CODE, clientCode);
            editor.putString(CHANNEL_CODE, channelCode);
            editor.putString(SIGN_URL, signUrl);
            editor.putString(CALLBACK_URL, callbackUrl);
            editor.apply();
        }
    }

    /**
     * In-memory caches read by the getters below; null until loadConfig, setUserInfo or a getter
     * fallback fills them.
     */
    private static String accountId;
    private static String clientCode;
    private static String channelCode;
    private static String signUrl;
    private static String callbackUrl;
    private static String userToken;
    private static String userGroup;

    public static final String SHORT_SERVICE_URL = "short_service_url";
    public static final String PAY_GATEWAY_URL = "pay_gateway_url";
    public static final String DATA_REPORT_URL = "data_report_url";

    /**
     * Public and non-final, so code outside loadConfig and the lazy getters can also overwrite
     * these directly.
     */
    public static String shortServiceUrl;
    public static String payGatewayUrl;
    public static String dataReportUrl;

    /**
     * Uses the same non-empty rule as persistProperties, but these URLs are not written to
     * preferences; their getters fall back to rereading the assets file instead.
     */
    private static void loadUrlsFromProperties(Context context, Properties properties) {
        String str = properties.getProperty(SHORT_SERVICE_URL);
        if (!StringUtils.isEmpty(str)) {
            shortServiceUrl = str;
        }

        str = properties.getProperty(PAY_GATEWAY_URL);
        if (!StringUtils.isEmpty(str)) {
            payGatewayUrl = str;
        }

        str = properties.getProperty(DATA_REPORT_URL);
        if (!StringUtils.isEmpty(str)) {
            dataReportUrl = str;
        }
    }

    /**
     * Overwrites the cached account id, token and group, including with null or empty values. An
     * empty value makes the matching getter fall back to UserInfoUtils on its next call.
     */
    public static void setUserInfo(Context context, String userId, String token, String group) {
        accountId = userId;
        userToken = token;
        userGroup = group;
    }

    public static void log(String log) {
        logDebug(TAG, log);
    }

    /**
     * Writes to the Android log only while debugEnabled is true.
     */
    public static void logDebug(String tag, String log) {
        if (debugEnabled) {
            Log.d(tag, log);
        }
    }

    /**
     * Returns null when the key is absent; the empty string is returned only if no preferences
     * object was obtained.
     */
    private static String readPref(Context context, String key) {
        SharedPreferences sharedPreferences = getFeaturePreferences(context);
        if (sharedPreferences != null) {
            return sharedPreferences.getString(key, null);
        } else {
            return "";
        }
    }

    /**
     * This is the pattern the getters below share. A non-empty cached value is returned unchanged,
     * so a later change in UserInfoUtils goes unseen until setUserInfo replaces it. Otherwise the
     * fallback is returned even when null or empty, but it is cached only when non-empty, so an
     * empty result is looked up again on the next call.
     */
    public static String getAccountId(Context context) {

        if (TextUtils.isEmpty(accountId)) {
            String id = UserInfoUtils.getUserId(context);
            if (!TextUtils.isEmpty(id)) {
                accountId = id;
            }
            return id;
        }

        return accountId;
    }

    public static String getAccountType() {
        return accountType;
    }

    private static final String accountType = "bestv";

    /**
     * Falls back to the preferences written by persistProperties, so it still yields a value in a
     * process where loadConfig has not run, provided an earlier run saved one.
     */
    public static String getClientCode(Context context) {
        if (TextUtils.isEmpty(clientCode)) {
            String code = readPref(context, CLIENT_CODE);
            if (!TextUtils.isEmpty(code)) {
                clientCode = code;
            }
            return code;
        }

        return clientCode;
    }

    public static String getChannelCode(Context context) {
        if (TextUtils.isEmpty(channelCode)) {
            String code = readPref(context, CHANNEL_CODE);
            if (!TextUtils.isEmpty(code)) {
                channelCode = code;
            }
            return code;
        }

        return channelCode;
    }

    public static String getSignUrl(Context context) {
        if (TextUtils.isEmpty(signUrl)) {
            String url = readPref(context, SIGN_URL);
            if (!TextUtils.isEmpty(url)) {
                signUrl = url;
            }
            return url;
        }

        return signUrl;
    }

    public static String getCallbackUrl(Context context) {
        if (TextUtils.isEmpty(callbackUrl)) {
            String url = readPref(context, CALLBACK_URL);
            if (!TextUtils.isEmpty(url)) {
                callbackUrl = url;
            }
            return url;
        }

        return callbackUrl;
    }

    /**
     * Token comes from UserInfoUtils when no non-empty token is cached, for example before
     * setUserInfo is called.
     */
    public static String getUserToken(Context context) {
        if (TextUtils.isEmpty(userToken)) {
            String token = UserInfoUtils.getUserToken(context);
            if (!TextUtils.isEmpty(token)) {
                userToken = token;
            }

            return token;
        }

        return userToken;
    }

    public static String getUserGroup(Context context) {
        if (TextUtils.isEmpty(userGroup)) {
            String group = UserInfoUtils.getUserGroup(context);
            if (!TextUtils.isEmpty(group)) {
                userGroup = group;
            }

            return group;
        }

        return userGroup;
    }

    /**
     * While the field stays empty, each call reopens and parses the assets file; for example, if
     * the file lacks this key, every call repeats the read and returns null.
     */
    public static String getShortServiceUrl(Context context) {
        if (TextUtils.isEmpty(shortServiceUrl)) {
            String url = readAssetProperty(context, SHORT_SERVICE_URL);
            if (!TextUtils.isEmpty(url)) {
                shortServiceUrl = url;
            }
            return url;
        }

        return shortServiceUrl;
    }

    public static String getPayGatewayUrl(Context context) {
        if (TextUtils.isEmpty(payGatewayUrl)) {
            String url = readAssetProperty(context, PAY_GATEWAY_URL);
            if (!TextUtils.isEmpty(url)) {
                payGatewayUrl = url;
            }
            return url;
        }

        return payGatewayUrl;
    }

    public static String getDataReportUrl(Context context) {
        if (TextUtils.isEmpty(dataReportUrl)) {
            String url = readAssetProperty(context, DATA_REPORT_URL);
            if (!TextUtils.isEmpty(url)) {
                dataReportUrl = url;
            }
            return url;
        }

        return dataReportUrl;
    }

    /**
     * Opens and parses the whole assets file on every call. It returns the raw property, or null
     * when the key is missing or any exception occurs, and the finally block closes the stream on
     * both paths.
     */
    private static String readAssetProperty(Context context, String key) {

        Properties properties = new Properties();
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(CONFIG_FILE);
            if (inputStream != null) {
                properties.load(inputStream);
            }

            String value = properties.getProperty(key);
            return value;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

}
