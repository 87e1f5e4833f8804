/*
 * Queues usage events in a local SQLite table and uploads them in batches. record() packs a
 * service name, a function name, key/value data and a batch threshold into an intent and starts
 * this IntentService. onHandleIntent runs on the service's worker thread: it saves one row, then,
 * if the table holds at least the threshold number of rows and a network is connected, it hands
 * the database to StatisticUtils.reportStatistics. The helper is opened in onCreate and closed in
 * onDestroy, so every database call happens between them.
 */
package com.obrilor.statistic;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.Map;

public class StatisticService extends IntentService {
    private static final String KEY_COUNT = "count";
    private static final String KEY_SERVICE = "service";
    private static final String KEY_FUNC = "func";
    private static final String KEY_VALUES = "values";

    private StatisticDbHelper dbHelper;

    public StatisticService() {
        super("Statistic");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dbHelper = new StatisticDbHelper(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dbHelper.close();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // A missing count defaults to 1, so any saved row starts an upload attempt while a
            // network is connected.
            final int count = intent.getIntExtra(KEY_COUNT, 1);
            saveIntent(intent);
            // The count includes the row just saved: with count 10 and nine rows already queued,
            // this tenth row triggers the upload. Rows that fail to upload stay queued and are
            // counted again next time.
            if (dbHelper.getCount() >= count &&
                    StatisticUtils.isNetworkAvailable(this)) {
                StatisticUtils.reportStatistics(this, dbHelper.getWritableDatabase());
            }
        }
    }

    public static void record(Context context, String service, String func, ContentValues values) {
        record(context, service, func, values, 1);
    }

    public static void record(Context context, String service, String func, ContentValues values, int count) {
        final Intent intent = new Intent(context, StatisticService.class);
        intent.putExtra(KEY_SERVICE, service);
        intent.putExtra(KEY_FUNC, func);
        intent.putExtra(KEY_VALUES, values);
        intent.putExtra(KEY_COUNT, count);
        context.startService(intent);
    }

    private void saveIntent(Intent intent) {
        final String service = intent.getStringExtra(KEY_SERVICE);
        final String func = intent.getStringExtra(KEY_FUNC);
        final ContentValues values = intent.getParcelableExtra(KEY_VALUES);
        if (values != null) {
            // Any caller-supplied "mac" entry is removed; sendRecord adds its own mac parameter at
            // upload time.
            values.remove("mac");
        }
        // Events with no service, no function or no values are dropped without being saved.
        if (TextUtils.isEmpty(service) || TextUtils.isEmpty(func) || values == null || values.size() <= 0) {
            return;
        }

        final StringBuilder params = new StringBuilder();
        // Each entry becomes "key=value&", so {a=1, b=x} gives "a=1&b=x&". The trailing '&' lets
        // sendRecord append further parameters directly.
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            StatisticUtils.appendParam(params, entry.getKey(), entry.getValue());
        }

        final ContentValues value = new ContentValues();
        // _date is the primary key. A second event in the same millisecond conflicts with it, and
        // insert then returns -1 without adding a row.
        value.put("_date", System.currentTimeMillis());
        value.put("service", service);
        value.put("func", func);
        value.put("_data", params.toString());
        dbHelper.getWritableDatabase().insert("statistics", null, value);
    }

    private static final class StatisticDbHelper extends SQLiteOpenHelper {
        public StatisticDbHelper(Context context) {
            super(context, "statistic.db", null, 1);
        }

        /**
         * Opens the database for writing, which also creates the table on first use.
         */
        public final int getCount() {
            final SQLiteDatabase db = getWritableDatabase();
            final SQLiteStatement count = db.compileStatement("SELECT COUNT(*) FROM statistics");
            try {
                return (int) count.simpleQueryForLong();
            } finally {
                count.close();
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Column order sets the cursor indexes that StatisticUtils reads from SELECT *: _date
            // 0, service 1, func 2, _data 3.
            db.execSQL("CREATE TABLE IF NOT EXISTS statistics (_date INTEGER PRIMARY KEY,service TEXT,func TEXT,_data TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
