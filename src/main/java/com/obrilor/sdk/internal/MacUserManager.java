/*
 * Supplies a cached device account id and token. They are loaded lazily from a content provider
 * query, with a JSON string in AccountPrefs as the fallback. Each getter loads only while its own
 * field is empty, so once both values are found, later calls return the cached pair without a
 * query. setMacUser writes a non-empty pair to the cache and to the prefs entry that the fallback
 * reads. checkMacUser asks TaskManager to refresh accounts when no id can be found.
 */
package com.obrilor.sdk.internal;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.util.AccountPrefs;
import com.obrilor.sdk.internal.task.TaskManager;

public enum MacUserManager {
    INSTANCE;

    private static final String TAG = "MacUserManager";

    private String macAccountId;
    private String macAccountToken;

    public void checkMacUser(Context context) {
        String mac = getMacAccountId(context);
        if (TextUtils.isEmpty(mac)) {
            // The callback is null, so the outcome of the refresh is not reported back here.
            TaskManager.getInstance().refreshAccounts(null);
        }
    }

    public String getMacAccountId(Context context) {
        if (TextUtils.isEmpty(macAccountId)) {
            loadMacUser(context);
        }
        return macAccountId;
    }

    public String getMacAccountToken(Context context) {
        if (TextUtils.isEmpty(macAccountToken)) {
            loadMacUser(context);
        }
        return macAccountToken;
    }

    /**
     * Only the first row is used. Column 0 is the id and column 1 the token, matching the
     * projection order.
     */
    private void loadMacUser(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(
                    SdkConstants.ACCOUNT_URI,
                    new String[]{"obrilor_userid", "obrilor_token"},
                    null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    macAccountId = cursor.getString(0);
                    macAccountToken = cursor.getString(1);
                }
            }
        } catch (Exception e) {
            // Query errors are printed and swallowed so that the local fallback below still runs.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Fall back to the locally stored mac user
        if (TextUtils.isEmpty(macAccountId) || TextUtils.isEmpty(macAccountToken)) {
            // Reached when either value is still empty. A stored pair overwrites both fields, so a
            // provider id with a missing token is replaced as a whole.
            String macStr = AccountPrefs.getString2(context, AccountPrefs.LOCAL_MAC_USER_KEY, null);
            if (SdkConstants.DEBUG) {
                Log.i(TAG, "macUser: " + (TextUtils.isEmpty(macStr) ? "none" : "found"));
            }
            if (!TextUtils.isEmpty(macStr)) {
                JSONObject jsonObject = JSONObject.parseObject(macStr);
                macAccountId = jsonObject.getString("macAccountId");
                macAccountToken = jsonObject.getString("macAccountToken");
            }
        }
    }

    /**
     * If either argument is empty, the call does nothing and neither the cache nor prefs change.
     */
    public void setMacUser(Context context, String macId, String token) {
        if (!TextUtils.isEmpty(macId) && !TextUtils.isEmpty(token)) {
            macAccountId = macId;
            macAccountToken = token;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("macAccountId", macId);
            jsonObject.put("macAccountToken", token);

            AccountPrefs.putString(context, AccountPrefs.LOCAL_MAC_USER_KEY, jsonObject.toJSONString());
        }
    }

}
