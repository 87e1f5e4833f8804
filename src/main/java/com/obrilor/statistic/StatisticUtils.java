/*
 * Provides the helpers for the statistics upload: device identifiers, a connectivity check,
 * query-string building and the upload loop. reportStatistics reads every queued row, works out
 * the MAC address and session id once per batch, and calls sendRecord for each row. sendRecord
 * builds an HTTP GET from the row, and on status 200 deletes that row by its _date key. A row
 * whose request fails stays in the table for the next batch.
 */
package com.obrilor.statistic;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.URL;
import java.util.UUID;

public final class StatisticUtils {
    private StatisticUtils() {
    }

    /**
     * These indexes must match the column order in StatisticService's CREATE TABLE, because rows
     * are read with SELECT *.
     */
    private static final int DATE = 0;
    private static final String TAG = "StatisticService";
    private static final int FUNC = 2;
    private static final int DATA = 3;
    private static final int SERVICE = 1;

    /**
     * Tries the eth0 interface first, then wlan0, and only then asks the Wi-Fi connection info.
     */
    public static String getMacAddress(Context context) {
        String mac = getHardwareAddress("eth0");
        if (!TextUtils.isEmpty(mac)) {
            return mac;
        }
        mac = getHardwareAddress("wlan0");
        if (!TextUtils.isEmpty(mac)) {
            return mac;
        }
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Returns "" when there is no connection info.
        return wifiInfo != null ? wifiInfo.getMacAddress() : "";
    }

    /**
     * Looks for a stored id under "<package>.id", first in system settings and then in private
     * preferences. If neither has one, it creates a new id and saves it in system settings, or in
     * the preferences when that save fails or throws. The lookup order means an id saved in either
     * place is returned on later calls.
     */
    public static String getSessionId(Context context) {
        final ContentResolver cr = context.getContentResolver();
        final String key = context.getPackageName()+".id";
        String id = null;
        try {
            id = Settings.System.getString(cr, key);
        } catch (Exception e) {
        }
        if (TextUtils.isEmpty(id)) {
            final SharedPreferences spf = context.getSharedPreferences("ident.xml", Context.MODE_PRIVATE);
            id = spf.getString(key, null);
            if (TextUtils.isEmpty(id)) {
                try {
                    // A random UUID without its four hyphens leaves 32 hex characters.
                    id = UUID.randomUUID().toString().replace("-", "");
                    // fall back to local preferences when system settings can't be written
                    if (!Settings.System.putString(cr, key, id)) {
                        spf.edit().putString(key, id).apply();
                    }
                } catch (Exception e) {
                    spf.edit().putString(key, id).apply();
                }
            }
        }

        Log.d(TAG, "sid = "+id);
        return id;
    }

    /**
     * Any exception from close() is swallowed.
     */
    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ex) {
            }
        }
    }

    public static void disconnectQuietly(HttpURLConnection conn) {
        if (conn != null) {
            conn.disconnect();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        final ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    static void appendParam(StringBuilder sb, String key, Object value) {
        // For example, ("a", 5) appends "a=5&", and a null value appends "a=&". Keys and values
        // are appended without encoding.
        sb.append(key).append('=').append(value != null ? value.toString() : "").append('&');
    }

    public static void reportStatistics(Context context, SQLiteDatabase db) {
        final Cursor c = db.rawQuery("SELECT * FROM statistics", null);
        // The MAC address and session id are looked up only when rows exist, and once per batch
        // rather than once per row.
        if (c.getCount() > 0) {
            final String mac = getMacAddress(context);
            final String sid = getSessionId(context);
            while (c.moveToNext()) {
                sendRecord(db, c, sid, mac);
            }
        }
        c.close();
    }

    private static String getHardwareAddress(String ifName) {
        String mac = "";
        try {
            final NetworkInterface networkInterface = NetworkInterface.getByName(ifName);
            if (networkInterface != null) {
                final byte[] byMac = networkInterface.getHardwareAddress();
                if (byMac!=null) {
                    // Formats the first six bytes as lowercase two-digit hex pairs joined by
                    // colons. A byte such as -1 prints as "ff", because %x on a Byte uses the
                    // byte's width. Any exception leaves the result "".
                    mac = String.format("%02x:%02x:%02x:%02x:%02x:%02x",
                            byMac[0],byMac[1],byMac[2],byMac[3],byMac[4],byMac[5]);
                }
            }
        } catch (Exception e) {
        }
        Log.i(TAG, "mac = "+mac);
        return mac;
    }

    /**
     * Sends one row as an HTTP GET. Its path is "/<service>/<func>", and its query is the stored
     * data followed by ctime, sid, rom_ver and mac. For example, service "pay", func "open", data
     * "a=1&" and time 123 give "/pay/open?a=1&ctime=123&sid=…&rom_ver=…&mac=…".
     */
    private static void sendRecord(SQLiteDatabase db, Cursor c,
            String sid, String mac) {
        HttpURLConnection connection = null;
        try {
            final StringBuilder path = new StringBuilder(32);
            path.append('/').append(c.getString(SERVICE))
                .append('/').append(c.getString(FUNC));
            final StringBuilder query = new StringBuilder(c.getString(DATA));
            final long time = c.getLong(DATE);
            appendParam(query, "ctime", time);
            appendParam(query, "sid", sid);
            appendParam(query, "rom_ver", Build.VERSION.SDK_INT);
            // mac comes last and is appended directly, so the query ends without a trailing '&'.
            query.append("mac=").append(mac);
            // The multi-argument URI constructor quotes characters that are illegal in each part,
            // and toASCIIString also escapes non-ASCII characters.
            final URL url = new URL(new URI("http", "report.metrics.example",
                    path.toString(), query.toString(), null).toASCIIString());

            connection = (HttpURLConnection) url.openConnection();
            // With redirects turned off, a 3xx reply comes back as its own status, which is not
            // 200, so the row is kept.
            connection.setInstanceFollowRedirects(false);
            connection.setReadTimeout(60000);
            connection.setConnectTimeout(60000);
            connection.connect();
            final int statusCode = connection.getResponseCode();
            Log.d(TAG, "report statistic status code = "+statusCode);
            if (statusCode == 200) {
                // _date is the primary key, so this deletes only the row just sent.
                db.delete("statistics", "_date = "+time, null);
            }
        } catch (Exception e) {
            // Any exception is logged, and the row stays in the table for the next batch.
            Log.e(TAG, "report statistics error", e);
        } finally {
            disconnectQuietly(connection);
        }
    }
}
