/*
 * Keeps the list of user accounts in local storage and answers lookups on it. Storage is chosen on
 * every access: AccountPrefs when ConfigManager enables it, otherwise Settings.System on
 * pre-Marshmallow devices, otherwise AccountPrefs. An encoded comma-joined name list sits under
 * KEY_ACCOUNTS, each name keys an encoded JSON record, and ACCOUNT_DEF_KEY holds the encoded
 * default name. Public lookups first call loadAccounts to rebuild the in-memory list from storage
 * and then scan it. saveAccount writes a record and makes it the default, and upgradeStorage
 * encodes older plain prefs once per process.
 */
package com.obrilor.sdk.internal;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.obrilor.sdk.util.AccountPrefs;
import com.obrilor.sdk.util.CryptoUtil;
import com.obrilor.sdk.util.DeviceUtils;
import com.obrilor.sdk.account.AccountInfo;
import com.obrilor.sdk.account.ConfigManager;
import com.obrilor.sdk.internal.http.request.LoginRequest;

import java.util.ArrayList;
import java.util.List;

public enum UserAccountManager {
    INSTANCE;

    private static final String TAG = "UserAccountHelper";

    /**
     * Stays null until a non-empty name list has been read. After that an empty stored list clears
     * it instead of nulling it, so getAccountList returns null before any account was ever found
     * but an empty list afterwards.
     */
    private List<AccountRecord> accounts;

    /**
     * -1 means the stored version has not been read yet. 0 is what the read yields when no version
     * was ever stored.
     */
    private int oldSdkVersion = -1;
    /**
     * Set at the end of the first upgradeStorage call so that later calls return at once.
     */
    private boolean transferred = false;

    /**
     * One account parsed from its JSON record. Type 0 records are looked up by the cached MAC
     * value rather than a user name, and their names are left out of AccountInfo results.
     */
    public static class AccountRecord {
        public String accountId;
        public String accountName;
        public int type;
        public String token;
        public long time;
    }


    /**
     * Maps every record to an AccountInfo in stored order and drops the name when the type is 0.
     */
    public List<AccountInfo> getAccountList(Context context) {
        loadAccounts(context);
        if (accounts != null) {
            List<AccountInfo> list = new ArrayList<>();
            AccountInfo info = null;
            for (AccountRecord record : accounts) {
                info = new AccountInfo(record.type, record.type == 0 ? null : record.accountName);
                list.add(info);
            }
            return list;
        } else {
            return null;
        }
    }

    /**
     * Reads the default name from the same storage choice as the list, decodes it and matches it
     * against record names. Returns null when there is no default, it decodes to empty, or no
     * record carries that name.
     */
    public AccountInfo getDefaultAccount(Context context) {
        loadAccounts(context);
        if (accounts != null) {
            String defaultName;
            if (ConfigManager.getInstance().isAccountPrefsEnabled()) {
                defaultName = AccountPrefs.getString2(context, AccountPrefs.ACCOUNT_DEF_KEY, null);
            } else if (DeviceUtils.isPreMarshmallow()) {
                defaultName = Settings.System.getString(context.getContentResolver(), AccountPrefs.ACCOUNT_DEF_KEY);
            } else {
                defaultName = AccountPrefs.getString2(context, AccountPrefs.ACCOUNT_DEF_KEY, null);
            }
            if (!TextUtils.isEmpty(defaultName)) {
                defaultName = CryptoUtil.decode(defaultName, null);
            }

            if (!TextUtils.isEmpty(defaultName)) {
                for (AccountRecord record : accounts) {
                    if (TextUtils.equals(defaultName, record.accountName)) {
                        return new AccountInfo(
                                record.type, record.type != 0 ? record.accountName : null);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Picks the record of non-zero type with the greatest time. Because the start value is 0, a
     * record with time 0 or less never wins. For type 1 records with times 5 and 9, the one with 9
     * is returned. On a tie the earlier record is kept because the test is strict.
     */
    public AccountInfo getLatestAccount(Context context) {
        loadAccounts(context);
        AccountRecord latestAccount = null;
        if (accounts != null) {
            long time = 0;
            for (AccountRecord record : accounts) {

                if (record.type == 0) {
                    continue;
                }

                if (record.time > time) {
                    time = record.time;
                    latestAccount = record;
                }
            }
        }
        if (latestAccount != null) {
            return new AccountInfo(latestAccount.type, latestAccount.type != 0 ? latestAccount.accountName : null);
        }
        return null;
    }

    /**
     * Returns the first record whose name equals the argument, or null. TextUtils.equals treats
     * two nulls as equal, so a null name matches a record with a missing name.
     */
    public AccountRecord findAccountByName(Context context, String accountName) {
        loadAccounts(context);
        if (accounts != null) {
            for (AccountRecord record : accounts) {
                if (TextUtils.equals(record.accountName, accountName)) {
                    return record;
                }
            }
        }

        return null;
    }

    /**
     * A null userInfo gives an empty string, while a lookup with no match gives null, so callers
     * see two different not-found values.
     */
    public String getToken(Context context, AccountInfo userInfo) {
        if (userInfo == null) {
            return "";
        }
        loadAccounts(context);
        String accountName = userInfo.getAccountName();
        if (userInfo.getType() == 0) {
            accountName = DeviceUtils.getCachedMac();
        }
        if (accounts != null) {
            for (AccountRecord record : accounts) {
                if (TextUtils.equals(record.accountName, accountName)) {
                    return record.token;
                }
            }
        }

        return null;
    }

    /**
     * Same lookup rules as getToken, but it returns the account id.
     */
    public String getAccountId(Context context, AccountInfo userInfo) {
        if (userInfo == null) {
            return "";
        }
        loadAccounts(context);
        String accountName = userInfo.getAccountName();
        if (userInfo.getType() == 0) {
            accountName = DeviceUtils.getCachedMac();
        }
        if (accounts != null) {
            for (AccountRecord record : accounts) {
                if (TextUtils.equals(record.accountName, accountName)) {
                    return record.accountId;
                }
            }
        }

        return null;
    }


    /**
     * Reads the default name and its record from AccountPrefs only, ignoring the storage switch.
     * Each value is decoded, and the decoded text is used when it is non-empty; otherwise the raw
     * string is kept. The record is then saved again through saveAccount, which also makes it the
     * default. Returns null when a value is missing or parsing fails.
     */
    public AccountInfo importAccount(Context context) {
        String sdkAccountName = AccountPrefs.getString2(context, AccountPrefs.ACCOUNT_DEF_KEY, null);
        if (!TextUtils.isEmpty(sdkAccountName)) {
            try {
                String decodeName = CryptoUtil.decode(sdkAccountName, null);
                if (!TextUtils.isEmpty(decodeName)) {
                    sdkAccountName = decodeName;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String sdkAccountJson = AccountPrefs.getString2(context, sdkAccountName, null);
            if (!TextUtils.isEmpty(sdkAccountJson)) {
                try {
                    String decodeJson = CryptoUtil.decode(sdkAccountJson, null);
                    if (!TextUtils.isEmpty(decodeJson)) {
                        sdkAccountJson = decodeJson;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    JSONObject accountJson = JSONObject.parseObject(sdkAccountJson);

                    if (accountJson != null) {
                        String accountId = accountJson.getString("accountId");
                        int accountType = accountJson.getIntValue("accountType");
                        String token = accountJson.getString("token");
                        Long time = accountJson.getLongValue("time");

                        JSONObject json = new JSONObject();
                        json.put("accountName", sdkAccountName);
                        json.put("accountId", accountId);
                        json.put("accountType", accountType);
                        json.put("token", token);
                        json.put("time", time);

                        // The record is rebuilt with accountName included because loadAccounts
                        // reads the name back from the JSON, not from the key.
                        INSTANCE.saveAccount(context, sdkAccountName, json);

                        return new AccountInfo(accountType, accountType == 0 ? null : sdkAccountName);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Adds the name to the stored list if it is absent. It then writes the record under that name
     * and sets it as the default; both writes happen even when the name was already listed.
     */
    public void saveAccount(Context context, String accountName, JSONObject object) {
        String names;
        if (ConfigManager.getInstance().isAccountPrefsEnabled()) {
            names = AccountPrefs.getString2(context, AccountPrefs.KEY_ACCOUNTS, null);
        } else if (DeviceUtils.isPreMarshmallow()) {
            names = Settings.System.getString(context.getContentResolver(), AccountPrefs.KEY_ACCOUNTS);
        } else {
            names = AccountPrefs.getString2(context, AccountPrefs.KEY_ACCOUNTS, null);
        }
        if (!TextUtils.isEmpty(names)) {
            names = CryptoUtil.decode(names, null);
        }

        boolean save;
        if (TextUtils.isEmpty(names)) {
            names = accountName;
            save = true;
        } else {
            // Whole-token membership test on the comma list. With names "a,bob", adding "bo"
            // matches none of the four cases and is appended, while "bob" matches the endsWith
            // case and is not appended again.
            if (names.equals(accountName) || names.startsWith(accountName + ",") ||
                    names.endsWith("," + accountName) ||
                    names.contains("," + accountName + ",")) {
                save = false;
            } else {
                names = names + "," + accountName;
                save = true;
            }
        }

        if (save) {
            // The write side uses the same three-way storage choice as the reads, so saved values
            // land where loadAccounts looks for them.
            if (ConfigManager.getInstance().isAccountPrefsEnabled()) {
                AccountPrefs.putString(context, AccountPrefs.KEY_ACCOUNTS, CryptoUtil.encode(names, null));
            } else {
                if (DeviceUtils.isPreMarshmallow()) {
                    Settings.System.putString(context.getContentResolver(), AccountPrefs.KEY_ACCOUNTS, CryptoUtil.encode(names, null));
                } else {
                    AccountPrefs.putString(context, AccountPrefs.KEY_ACCOUNTS, CryptoUtil.encode(names, null));
                }
            }
        }


        if (ConfigManager.getInstance().isAccountPrefsEnabled()) {
            AccountPrefs.putString(context, accountName, CryptoUtil.encode(JSON.toJSONString(object), null));
            AccountPrefs.putString(context, AccountPrefs.ACCOUNT_DEF_KEY, CryptoUtil.encode(accountName, null));
        } else if (DeviceUtils.isPreMarshmallow()) {
            Settings.System.putString(context.getContentResolver(), accountName, CryptoUtil.encode(JSON.toJSONString(object), null));
            Settings.System.putString(context.getContentResolver(), AccountPrefs.ACCOUNT_DEF_KEY, CryptoUtil.encode(accountName, null));
        } else {
            AccountPrefs.putString(context, accountName, CryptoUtil.encode(JSON.toJSONString(object), null));
            AccountPrefs.putString(context, AccountPrefs.ACCOUNT_DEF_KEY, CryptoUtil.encode(accountName, null));
        }
    }

    /**
     * Returns the decoded name list. When the stored value is null or empty it is returned as is,
     * without decoding.
     */
    private String readAccountsRaw(Context context) {
        String names;
        if (ConfigManager.getInstance().isAccountPrefsEnabled()) {
            names = AccountPrefs.getString2(context, AccountPrefs.KEY_ACCOUNTS, null);
        } else if (DeviceUtils.isPreMarshmallow()) {
            names = Settings.System.getString(context.getContentResolver(), AccountPrefs.KEY_ACCOUNTS);
        } else {
            names = AccountPrefs.getString2(context, AccountPrefs.KEY_ACCOUNTS, null);
        }

        if (!TextUtils.isEmpty(names)) {
            names = CryptoUtil.decode(names, null);
        }
        return names;
    }

    /**
     * Splits the name list and parses each name's record. A record that fails to parse is skipped,
     * so the in-memory list can be shorter than the stored list.
     */
    private void loadAccounts(Context context) {
        String names = readAccountsRaw(context);
        if (TextUtils.isEmpty(names)) {
            // An empty stored list clears existing records but leaves a null list null.
            if (accounts != null) {
                accounts.clear();
            }
            return;
        }

        String[] arr = names.split(",");
        List<AccountRecord> list = new ArrayList<>();
        for (String name : arr) {
            String json;
            if (ConfigManager.getInstance().isAccountPrefsEnabled()) {
                json = AccountPrefs.getString2(context, name, null);
            } else if (DeviceUtils.isPreMarshmallow()) {
                json = Settings.System.getString(context.getContentResolver(), name);
            } else {
                json = AccountPrefs.getString2(context, name, null);
            }
            json = CryptoUtil.decode(json, null);
            try {
                JSONObject object = JSONObject.parseObject(json);
                if (object != null) {
                    AccountRecord record = new AccountRecord();
                    record.accountId = object.getString("accountId");
                    record.accountName = object.getString("accountName");
                    record.type = object.getIntValue("accountType");
                    record.token = object.getString("token");
                    record.time = object.getLongValue("time");
                    list.add(record);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The field is swapped for the new list only after every name has been tried, so lookups
        // never see a half-built list.
        accounts = list;
    }

    /**
     * Builds a LoginRequest from the matching record's name and token with the fixed first
     * argument 2. Returns null for a null account, an empty name or no match.
     */
    public LoginRequest getAccountSession(Context context, AccountInfo account) {
        if (account != null && !TextUtils.isEmpty(account.getAccountName())) {
            loadAccounts(context);
            if (accounts != null) {
                for (AccountRecord record : accounts) {
                    if (TextUtils.equals(record.accountName, account.getAccountName())) {
                        return new LoginRequest(2, record.accountName, record.token, null);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Reads the stored version once, runs the legacy migration, then stores SDK_VERSION so a later
     * process with the same version finds nothing to migrate.
     */
    public void upgradeStorage(Context context) {
        if (transferred) {
            return;
        }

        if (oldSdkVersion == -1) {
            oldSdkVersion = AccountPrefs.getInt2(context, AccountPrefs.VERSION_KEY, 0);
        }

        migrateLegacyAccounts(context);

        // Save sdk version to the latest
        if (oldSdkVersion != SdkConstants.SDK_VERSION) {
            AccountPrefs.putInt(context, AccountPrefs.VERSION_KEY, SdkConstants.SDK_VERSION);
        }

        transferred = true;
    }

    /**
     * Acts only when no version was stored, read as 0. In AccountPrefs it encodes in place the
     * default name, each listed record and then the name list itself. The version written
     * afterwards stops a later process from encoding these values a second time.
     */
    private void migrateLegacyAccounts(Context context) {
        Log.i(TAG, "mOldSdkVer == " + oldSdkVersion);
        if (oldSdkVersion == 0) {
            String dfAccount = AccountPrefs.getString2(context, AccountPrefs.ACCOUNT_DEF_KEY, null);
            if (!TextUtils.isEmpty(dfAccount)) {
                String pi = CryptoUtil.encode(dfAccount, null);
                AccountPrefs.putString(context, AccountPrefs.ACCOUNT_DEF_KEY, pi);
                Log.i(TAG, "trans default account name: " + pi);
            } else {
                Log.i(TAG, " not trans default account name: " + dfAccount);
            }
            String names = AccountPrefs.getString2(context, AccountPrefs.KEY_ACCOUNTS, null);
            if (!TextUtils.isEmpty(names)) {
                Log.i(TAG, "trans accounts.");
                // The plain list is split before it is encoded, since each plain name is the key
                // of its own record.
                String[] arr = names.split(",");
                for (String name : arr) {
                    // 处理具体的用户
                    String pi = AccountPrefs.getString2(context, name, null);
                    pi = CryptoUtil.encode(pi, null);
                    AccountPrefs.putString(context, name, pi);
                }
                String str = CryptoUtil.encode(names, null);
                AccountPrefs.putString(context, AccountPrefs.KEY_ACCOUNTS, str);
            } else {
                Log.i(TAG, "not trans accounts.");
            }
        }
    }
}
