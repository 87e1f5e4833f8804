/*
 * Stores share-report records in a local database on one background thread and assembles them into
 * a single JSON payload of at most 1048576 bytes. sendData writes a record to the table chosen by
 * its type. buildReportData (on the caller's thread) and loadReportData (posted to the worker)
 * read the s_e, auth, userinfo, dau and, conditionally, stats tables under one shared byte budget,
 * and wrap the non-empty arrays under a "share" key. Both builders pass the five pending lists to
 * queryData; saveAll or saveAllAsync later pass them to deleteData and empty them. Builders and
 * savers hold the same instance lock, so no two of them touch the pending lists at once.
 */
package com.umeng.socialize.stats.report;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;
import java.util.ArrayList;

import com.umeng.socialize.common.ContextHolder;
import com.umeng.socialize.common.SdkLog;
import com.umeng.socialize.stats.report.db.ReportDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is private, so the one instance is reached only through getInstance; every
 * posted task runs on the worker thread it starts.
 */
public class ShareReportCache {
    /**
     * Started once in the constructor; handler posts onto its looper, so posted tasks run one at a
     * time in the order they were posted.
     */
    private HandlerThread workerThread;
    private Handler handler;
    private final int maxBytes = 1048576;
    /**
     * One list per table, passed to queryData during a build and to deleteData in saveAll or
     * saveAllAsync, then cleared; those methods use them only while holding this instance's lock.
     */
    private ArrayList<Integer> pendingEvents;
    private ArrayList<Integer> pendingAuth;
    private ArrayList<Integer> pendingUserInfo;
    private ArrayList<Integer> pendingDau;
    private ArrayList<Integer> pendingStats;

    /**
     * Holder idiom: INSTANCE is created when Holder is first loaded, on the first getInstance
     * call, and JVM class initialization makes that happen once.
     */
    private static class Holder {
        private static final ShareReportCache INSTANCE = new ShareReportCache();
    }

    public static final ShareReportCache getInstance() {
        return ShareReportCache.Holder.INSTANCE;
    }

    /**
     * The thread is started before getLooper is called, because HandlerThread.getLooper returns
     * null for a thread that has not been started.
     */
    private ShareReportCache() {
        this.pendingEvents = new ArrayList();
        this.pendingAuth = new ArrayList();
        this.pendingUserInfo = new ArrayList();
        this.pendingDau = new ArrayList();
        this.pendingStats = new ArrayList();
        this.workerThread = new HandlerThread("umengsocial", 10);
        this.workerThread.start();
        this.handler = new Handler(this.workerThread.getLooper());
    }

    /**
     * Returns at once; the write and the callback both run later on the worker thread. callback is
     * always invoked, so it must be non-null.
     */
    public void sendData(final Context context, final JSONObject data, final int type, final  ReportCallback callback) {
        this.handler.post(new Runnable() {
            public void run() {
                // 24577 to 24580 each go to their own save method; 24581, 24583 and any other
                // value fall through to saveStats.
                switch(type) {
                    case 24577:
                        ReportDatabase.getInstance(context).saveShareEvent(data);
                        break;
                    case 24578:
                        ReportDatabase.getInstance(context).saveAuth(data);
                        break;
                    case 24579:
                        ReportDatabase.getInstance(context).saveUserInfo(data);
                        break;
                    case 24580:
                        ReportDatabase.getInstance(context).saveDau(data);
                        break;
                    case 24581:
                    case 24583:
                    default:
                        ReportDatabase.getInstance(context).saveStats(data);
                        break;
                }
                // Runs only after the save finishes, on the worker thread, and always passes null.
                callback.onResult((JSONObject) null);
            }
        });
    }

    /**
     * Holds the instance lock for the whole run. Returns null after clearing stats when the file
     * is 5242880 bytes or more, when every array is empty, or when the serialized payload exceeds
     * 1048576 bytes.
     */
    public synchronized JSONObject buildReportData(Context context, int type) {
        double dbSize = getDbFileSize();
        // At 5 MB or more nothing is read; the stats table is cleared through ContextHolder's
        // context, not the context argument.
        if (dbSize >= 5242880.0D) {
            ReportDatabase.getInstance(ContextHolder.getContext()).clearTable("stats");
            return null;
        } else {
            // true once the database plus a 24 KB margin reaches 1 MB
            boolean overflow = 1048576.0D <= dbSize + 24576.0D;
            // Declared as Object and cast at each use, so it can be set to null below when no
            // table yielded rows.
            Object jsonPending = new JSONObject();

            try {
                Object share = new JSONObject();
                int topItemSize = 0;
                double totalSize = 0.0D;
                // s_e gets 1048576 minus 1024 bytes. Each later table gets 1048576 minus the bytes
                // already used, so earlier tables have priority. Example: a 10000-byte s_e makes
                // totalSize 11024, leaving auth 1037552 bytes.
                JSONArray s_e = ReportDatabase.getInstance(context).queryData("s_e", this.pendingEvents, 1047552.0D, overflow);
                topItemSize = s_e.toString().getBytes().length;
                // The 1024 is added only here, matching the smaller s_e budget, so that kilobyte
                // stays reserved in every later budget too.
                totalSize += (double)topItemSize + 1024.0D;
                JSONArray auth = ReportDatabase.getInstance(context).queryData("auth", this.pendingAuth, 1048576.0D - totalSize, overflow);
                topItemSize = auth.toString().getBytes().length;
                totalSize += (double)topItemSize;
                JSONArray userinfo = ReportDatabase.getInstance(context).queryData("userinfo", this.pendingUserInfo, 1048576.0D - totalSize, overflow);
                topItemSize = userinfo.toString().getBytes().length;
                totalSize += (double)topItemSize;
                JSONArray dau = ReportDatabase.getInstance(context).queryData("dau", this.pendingDau, 1048576.0D - totalSize, overflow);
                topItemSize = dau.toString().getBytes().length;
                totalSize += (double)topItemSize;
                // Read again after the four queries, so the stats check below uses the current
                // size rather than the size taken at entry.
                dbSize = getDbFileSize();
                if (dau.length() != 0) {
                    ((JSONObject)share).put("dau", dau);
                }

                if (s_e.length() != 0) {
                    ((JSONObject)share).put("s_e", s_e);
                }

                if (auth.length() != 0) {
                    ((JSONObject)share).put("auth", auth);
                }

                if (userinfo.length() != 0) {
                    ((JSONObject)share).put("userinfo", userinfo);
                }

                JSONArray stats = new JSONArray();
                // stats is read only when the file is at least 524288 bytes or type is 24583.
                // Example: a 100000-byte file with any other type leaves stats empty and never
                // passes pendingStats to queryData.
                if (dbSize >= 524288.0D || type == 24583) {
                    // Stats get whatever budget the four earlier tables left.
                    stats = ReportDatabase.getInstance(context).queryData("stats", this.pendingStats, 1048576.0D - totalSize, overflow);
                    if (stats.length() != 0) {
                        ((JSONObject)share).put("stats", stats);
                    }
                }

                ((JSONObject)jsonPending).put("share", share);
                // When every table came back empty, the result is null rather than a share object
                // with no keys.
                if (s_e.length() == 0 && auth.length() == 0 && userinfo.length() == 0 && dau.length() == 0 && stats.length() == 0) {
                    jsonPending = null;
                }
            } catch (JSONException exception) {
                JSONException e = exception;
                SdkLog.error("setupReportData e=" + e.getMessage());
            }

            // The per-table budgets count only each array's own text, not the wrapper keys, so the
            // whole serialized payload is checked against 1048576 bytes here.
            if (jsonPending != null && ((JSONObject)jsonPending).toString().getBytes().length > 1048576) {
                return null;
            } else {
                return (JSONObject)jsonPending;
            }
        }
    }

    /**
     * Runs the same steps as buildReportData on the worker thread and hands the result to
     * callback, with null for an empty or oversized payload. It takes the same instance lock as
     * buildReportData and saveAll.
     */
    public void loadReportData(final Context context, final int type, final ReportCallback callback) {
        this.handler.post(new Runnable() {
            public void run() {
                synchronized (ShareReportCache.this) {
                double dbSize = ShareReportCache.getDbFileSize();
                if (dbSize >= 5242880.0D) {
                    ReportDatabase.getInstance(ContextHolder.getContext()).clearTable("stats");
                } else {
                    // true once the database plus a 24 KB margin reaches 1 MB
                    boolean overflow = 1048576.0D <= dbSize + 24576.0D;
                    Object jsonPending = new JSONObject();

                    try {
                        Object share = new JSONObject();
                        int topItemSize = 0;
                        double totalSize = 0.0D;
                        // Same budget chain as buildReportData: 1047552 bytes for s_e, then
                        // 1048576 minus the running total for each later table.
                        JSONArray s_e = ReportDatabase.getInstance(context).queryData("s_e", ShareReportCache.this.pendingEvents, 1047552.0D, overflow);
                        topItemSize = s_e.toString().getBytes().length;
                        totalSize += (double)topItemSize + 1024.0D;
                        JSONArray auth = ReportDatabase.getInstance(context).queryData("auth", ShareReportCache.this.pendingAuth, 1048576.0D - totalSize, overflow);
                        topItemSize = auth.toString().getBytes().length;
                        totalSize += (double)topItemSize;
                        JSONArray userinfo = ReportDatabase.getInstance(context).queryData("userinfo", ShareReportCache.this.pendingUserInfo, 1048576.0D - totalSize, overflow);
                        topItemSize = userinfo.toString().getBytes().length;
                        totalSize += (double)topItemSize;
                        JSONArray dau = ReportDatabase.getInstance(context).queryData("dau", ShareReportCache.this.pendingDau, 1048576.0D - totalSize, overflow);
                        topItemSize = dau.toString().getBytes().length;
                        totalSize += (double)topItemSize;
                        // Current size for the stats check, as in buildReportData.
                        dbSize = ShareReportCache.getDbFileSize();
                        if (dau.length() != 0) {
                            ((JSONObject)share).put("dau", dau);
                        }

                        if (s_e.length() != 0) {
                            ((JSONObject)share).put("s_e", s_e);
                        }

                        if (auth.length() != 0) {
                            ((JSONObject)share).put("auth", auth);
                        }

                        if (userinfo.length() != 0) {
                            ((JSONObject)share).put("userinfo", userinfo);
                        }

                        JSONArray stats = new JSONArray();
                        // Same stats check: 524288 bytes or more, or type 24583.
                        if (dbSize >= 524288.0D || type == 24583) {
                            stats = ReportDatabase.getInstance(context).queryData("stats", ShareReportCache.this.pendingStats, 1048576.0D - totalSize, overflow);
                            if (stats.length() != 0) {
                                ((JSONObject)share).put("stats", stats);
                            }
                        }

                        ((JSONObject)jsonPending).put("share", share);
                        if (s_e.length() == 0 && auth.length() == 0 && userinfo.length() == 0 && dau.length() == 0 && stats.length() == 0) {
                            jsonPending = null;
                        }
                    } catch (JSONException exception) {
                        JSONException e = exception;
                        SdkLog.error("setupReportData e=" + e.getMessage());
                    }

                    // Oversized payloads go to the callback as null, and the early return keeps
                    // the callback from running a second time.
                    if (jsonPending != null && ((JSONObject)jsonPending).toString().getBytes().length > 1048576) {
                        callback.onResult((JSONObject)null);
                        return;
                    }

                    callback.onResult((JSONObject)jsonPending);
                }
                }
            }
        });
    }

    /**
     * Builds an object with the fixed s_sdk_v and s_pcv keys; any JSONException from put passes to
     * the caller.
     */
    private static JSONObject buildHeader() throws JSONException {
        JSONObject header = new JSONObject();
        header.put("s_sdk_v", "6.8.2");
        header.put("s_pcv", "3.0");
        return header;
    }

    /**
     * Posts the deletions of saveAll to the worker thread and takes the instance lock there, so
     * they run after tasks already queued, such as an earlier loadReportData.
     */
    public void saveAllAsync(final Context context) {
        this.handler.post(new Runnable() {
            public void run() {
                synchronized (ShareReportCache.this) {
                if (ShareReportCache.this.pendingEvents.size() > 0) {
                    ReportDatabase.getInstance(context).deleteData(ShareReportCache.this.pendingEvents, "s_e");
                    ShareReportCache.this.pendingEvents.clear();
                }

                if (ShareReportCache.this.pendingAuth.size() > 0) {
                    ReportDatabase.getInstance(context).deleteData(ShareReportCache.this.pendingAuth, "auth");
                    ShareReportCache.this.pendingAuth.clear();
                }

                if (ShareReportCache.this.pendingDau.size() > 0) {
                    ReportDatabase.getInstance(context).deleteData(ShareReportCache.this.pendingDau, "dau");
                    ShareReportCache.this.pendingDau.clear();
                }

                if (ShareReportCache.this.pendingUserInfo.size() > 0) {
                    ReportDatabase.getInstance(context).deleteData(ShareReportCache.this.pendingUserInfo, "userinfo");
                    ShareReportCache.this.pendingUserInfo.clear();
                }

                if (ShareReportCache.this.pendingStats.size() > 0) {
                    ReportDatabase.getInstance(context).deleteData(ShareReportCache.this.pendingStats, "stats");
                    ShareReportCache.this.pendingStats.clear();
                }

                }
            }
        });
    }

    /**
     * Runs on the caller's thread. Each non-empty pending list is passed to deleteData for its
     * table and then cleared, so a later save won't pass the same ids again; empty lists cause no
     * database call.
     */
    public synchronized void saveAll(Context context) {
        if (this.pendingEvents.size() > 0) {
            ReportDatabase.getInstance(context).deleteData(this.pendingEvents, "s_e");
            this.pendingEvents.clear();
        }

        if (this.pendingAuth.size() > 0) {
            ReportDatabase.getInstance(context).deleteData(this.pendingAuth, "auth");
            this.pendingAuth.clear();
        }

        if (this.pendingDau.size() > 0) {
            ReportDatabase.getInstance(context).deleteData(this.pendingDau, "dau");
            this.pendingDau.clear();
        }

        if (this.pendingUserInfo.size() > 0) {
            ReportDatabase.getInstance(context).deleteData(this.pendingUserInfo, "userinfo");
            this.pendingUserInfo.clear();
        }

        if (this.pendingStats.size() > 0) {
            ReportDatabase.getInstance(context).deleteData(this.pendingStats, "stats");
            this.pendingStats.clear();
        }

    }

    /**
     * The context argument is not used; the stats table is cleared at once on the calling thread
     * through ContextHolder's context.
     */
    public void clearStatsData(Context context) {
        ReportDatabase.getInstance(ContextHolder.getContext()).clearTable("stats");
    }

    /**
     * Queued form of clearStatsData: runs on the worker after earlier posted tasks, without taking
     * the instance lock.
     */
    public void clearStatsAsync(Context context) {
        this.handler.post(new Runnable() {
            public void run() {
                ReportDatabase.getInstance(ContextHolder.getContext()).clearTable("stats");
            }
        });
    }

    /**
     * Size in bytes of share.db under /data/data/<package>/databases/; a missing file counts as 0,
     * which keeps overflow false and skips stats unless type is 24583.
     */
    public static double getDbFileSize() {
        String shareDbPath = "/data/data/" + ContextHolder.getPackageName() + "/databases/";
        File file = new File(shareDbPath, "share.db");
        return file.exists() ? (double)file.length() : 0.0D;
    }
}
