/*
 * Sends fire-and-forget reports for payment start and payment completion as query-string URLs.
 * Both public methods build a base from PayConfig's data-report URL, a type path segment, that
 * type's version and URL-encoded app and user fields. The completion report also appends fee,
 * item, description, return code and gateway code. The finished URL goes to an AsyncTask that
 * calls HttpUtils.request off the main thread and only logs the response, so callers receive no
 * result or error.
 */
package com.lanvezo.ott.pay.apppay.core;

import android.content.Context;
import android.os.AsyncTask;

import com.lanvezo.ott.pay.apppay.http.HttpUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PayReporter {

    private static final String VERSION = "version";
    private static final String APP_NAME = "app_name";
    private static final String PACKAGE_NAME = "package_name";
    private static final String VERSION_NAME = "version_name";
    private static final String VERSION_CODE = "version_code";
    private static final String USER_ID = "user_id";
    private static final String USER_GROUP = "user_group";
    private static final String RETURN_CODE = "return_code";
    private static final String GATEWAY_CODE = "gateway_code";

    private static final String CONSUME_FEE = "consume_fee";
    private static final String ITEM_NAME = "item_name";
    private static final String DESCRIPTION = "description";

    private static final String PAY_START_TYPE = "paystart";
    private static final String PAY_COMPLETE_TYPE = "paycomplete";
    /**
     * Maps each report type to the number placed in the version parameter; both types map to 1,
     * and a type missing here would append the text "null".
     */
    private static final Map<String, Object> PAY_TYPE_VERSIONS = new HashMap<>();
    static {
        PAY_TYPE_VERSIONS.put(PAY_START_TYPE, 1);
        PAY_TYPE_VERSIONS.put(PAY_COMPLETE_TYPE, 1);
    }

    private static final String QUERY_SEPARATOR = "?";
    private static final String PARAM_SEPARATOR = "&";
    private static final String PATH_SEPARATOR = "/";
    private static final String EQUALS_SIGN = "=";

    private PayReporter() {}

    /**
     * For example, with a data-report URL R the request is
     * R/paystart?version=1&app_name=...&user_group=...; nothing is returned to the caller.
     */
    public static void reportPayStart(Context context, String appName, String packageName,
                                      String versionName, String versionCode,
                                      String userId, String userGroup) {
        String type = PAY_START_TYPE;
        StringBuilder stringBuilder = buildReportUrl(context, type, appName, packageName,
                versionName, versionCode, userId, userGroup);

        String reportUrl = stringBuilder.toString();
        sendReport(reportUrl);
    }

    /**
     * Builds the same base as reportPayStart under the paycomplete path, then appends five more
     * encoded parameters after user_group in the order shown.
     */
    public static void reportPayComplete(Context context, String appName, String packageName,
                                         String versionName, String versionCode,
                                         String userId, String userGroup,
                                         String consumeFee, String itemName,
                                         String description, String returnCode,
                                         String gatewayCode) {
        String type = PAY_COMPLETE_TYPE;
        StringBuilder stringBuilder = buildReportUrl(context, type, appName, packageName,
                versionName, versionCode, userId, userGroup);

        stringBuilder.append(PARAM_SEPARATOR)
                .append(CONSUME_FEE)
                .append(EQUALS_SIGN)
                .append(urlEncode(consumeFee))
                .append(PARAM_SEPARATOR)
                .append(ITEM_NAME)
                .append(EQUALS_SIGN)
                .append(urlEncode(itemName))
                .append(PARAM_SEPARATOR)
                .append(DESCRIPTION)
                .append(EQUALS_SIGN)
                .append(urlEncode(description))
                .append(PARAM_SEPARATOR)
                .append(RETURN_CODE)
                .append(EQUALS_SIGN)
                .append(urlEncode(returnCode))
                .append(PARAM_SEPARATOR)
                .append(GATEWAY_CODE)
                .append(EQUALS_SIGN)
                .append(urlEncode(gatewayCode));

        String reportUrl = stringBuilder.toString();
        sendReport(reportUrl);
    }

    /**
     * If getDataReportUrl returns null, the URL begins with "null/". The base ends after
     * user_group with no trailing separator, so callers append further "&key=value" pairs.
     */
    private static StringBuilder buildReportUrl(Context context, String type,
                                                String appName, String packageName,
                                                String versionName, String versionCode,
                                                String userId, String userGroup) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(PayConfig.getDataReportUrl(context))
                .append(PATH_SEPARATOR)
                .append(type)
                .append(QUERY_SEPARATOR)
                .append(VERSION)
                .append(EQUALS_SIGN)
                .append(PAY_TYPE_VERSIONS.get(type))
                .append(PARAM_SEPARATOR)
                .append(APP_NAME)
                .append(EQUALS_SIGN)
                .append(urlEncode(appName))
                .append(PARAM_SEPARATOR)
                .append(PACKAGE_NAME)
                .append(EQUALS_SIGN)
                .append(urlEncode(packageName))
                .append(PARAM_SEPARATOR)
                .append(VERSION_NAME)
                .append(EQUALS_SIGN)
                .append(urlEncode(versionName))
                .append(PARAM_SEPARATOR)
                .append(VERSION_CODE)
                .append(EQUALS_SIGN)
                .append(urlEncode(versionCode))
                .append(PARAM_SEPARATOR)
                .append(USER_ID)
                .append(EQUALS_SIGN)
                .append(urlEncode(userId))
                .append(PARAM_SEPARATOR)
                .append(USER_GROUP)
                .append(EQUALS_SIGN)
                .append(urlEncode(userGroup));

        return stringBuilder;
    }

    /**
     * Applies UTF-8 form encoding, so "a b&c" becomes "a+b%26c". A null argument makes encode
     * throw; that exception is caught and the parameter is sent with an empty value.
     */
    private static String urlEncode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A new task is created per report because an AsyncTask instance can execute only once, and
     * execute is expected to be called from the main thread.
     */
    private static void sendReport(String reportUrl) {
        new ReportTask().execute(reportUrl);
    }

    /**
     * doInBackground does the network call off the main thread, and onPostExecute handles the
     * result on the main thread.
     */
    private static class ReportTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return fetchReport(params);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }

        /**
         * Only the first parameter is used, and the URL is logged before the request whenever
         * debugging is on.
         */
        protected String fetchReport(String... params) {
            String reportUrl = params[0];
            PayConfig.log("reportUrl=" + reportUrl);

            String result = HttpUtils.request(reportUrl);

            return result;
        }

        /**
         * Called from onPostExecute, so the super call reaches the base implementation, which does
         * nothing; the response, possibly null, is only logged.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);
            PayConfig.log("result=" + result);
        }
    }

}
