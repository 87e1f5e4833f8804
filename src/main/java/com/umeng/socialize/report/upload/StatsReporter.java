/*
 * Pulls share analytics records from a local database into JSON report payloads and tracks which
 * row ids went into each payload so they can be deleted afterwards. buildReport queries five
 * record categories in turn under a shrinking byte budget, and flush later deletes and empties the
 * id lists that those queries were given. onEvent builds a header plus an empty share body and
 * hands it straight to ReportSender. dispatch routes an incoming JSON record to a save method
 * chosen by its type code. All this state lives in one shared instance, including the pending id
 * lists that connect buildReport to flush.
 */
package com.umeng.socialize.report.upload;

import android.content.Context;

import com.umeng.report.core.IReporter;
import com.umeng.report.core.ReportSender;
import com.umeng.socialize.util.ContextHolder;
import com.umeng.socialize.util.SocialLog;
import com.umeng.socialize.report.upload.db.ReportDatabase;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatsReporter implements IReporter {
    /**
     * Byte counts as powers of two; for example, 524288 is 512 × 1024. Of these, only SIZE_512K is
     * read here, as the database file size at which stats rows are added to a report.
     */
    public static final int SIZE_16M = 16777216;
    public static final int SIZE_32M = 33554432;
    public static final int SIZE_512M = 536870912;
    public static final int SIZE_64K = 65536;
    public static final int SIZE_5M = 5242880;
    public static final int SIZE_512K = 524288;
    public static final int SIZE_256M = 268435456;
    /**
     * When true, stats rows are queried even if the database file is below 512K; flush sets it
     * back to false once pending stats ids are deleted.
     */
    private static boolean forceStats = false;
    public static final String STATS_TYPE = "stats";

    /**
     * Short JSON keys; S_E, AUTH, USER_INFO, DAU and STATS also name the database categories
     * passed to query and delete.
     */
    public static final String UID = "uid";
    public static final String CONTENT = "content";
    public static final String TITLE = "title";
    public static final String NAME = "name";
    public static final String AUTH = "auth";
    public static final String CT = "ct";
    public static final String S_TYPE = "stype";
    public static final String PIC_URL = "picurl";
    public static final String S_S_S = "s_s_s";
    public static final String S_S_E = "s_s_e";
    public static final String S_I_S = "s_i_s";
    public static final String S_I_E = "s_i_e";
    public static final String S_A_S = "s_a_s";
    public static final String S_A_E = "s_a_e";
    public static final String UNION_ID = "unionid";
    public static final String RESULT = "result";
    public static final String SUCCESS = "success";
    public static final String CANCEL = "cancel";
    public static final String FAIL = "fail";
    public static final String E_M = "e_m";
    public static final String U_C = "u_c";
    public static final String S_DAU = "s_dau";
    public static final String REGION = "regn";
    public static final String USER_NAME_SHORT = "un";
    public static final String SEX = "sex";
    public static final String POSITION = "position";
    public static final String MENU_BG = "menubg";
    public static final String S_I = "s_i";
    public static final String A_B = "a_b";
    public static final String PIC = "pic";
    public static final String AS = "as";
    public static final String AT = "at";
    public static final String AM = "am";
    public static final String SDK_VERSION = "s_sdk_v";
    public static final String PCV = "s_pcv";
    public static final String URL = "url";
    public static final String TAG = "tag";
    public static final String DOWNLOAD_URL = "durl";
    public static final String SHARE_MODE = "sm";
    public static final String APP_ID = "aid";
    public static final String UPLOAD_KEY = "up";
    public static final String M_P = "m_p";
    public static final String M_U = "m_u";
    public static final String IMEI = "imei";
    public static final String PLATFORM = "pf";
    public static final String UMID = "umid";
    public static final String TIMESTAMP = "ts";

    public static final String STATS = "stats";
    public static final String S_E = "s_e";
    public static final String S_T = "s_t";
    public static final String USER_INFO = "userinfo";
    public static final String DAU = "dau";
    public static final String HEADER = "header";
    public static final String SDK_TYPE = "sdkt";
    public static final String SHARE = "share";

    /**
     * Only the context given on the first getInstance call is kept; later calls reuse it and
     * ignore their argument.
     */
    private Context context;

    private StatsReporter(Context ctx) {
        this.context = ctx;
    }

    public static StatsReporter getInstance(Context ctx) {
        if (instance == null) {
            instance = new StatsReporter(ctx);
        }
        return instance;
    }

    /**
     * One id list per category; buildReport passes each list to its query, and flush deletes
     * exactly those ids from the same category and then empties the list.
     */
    private ArrayList<Integer> pendingSEvents = new ArrayList<Integer>();
    private ArrayList<Integer> pendingAuthIds = new ArrayList<Integer>();
    private ArrayList<Integer> pendingUserInfo = new ArrayList<Integer>();
    private ArrayList<Integer> pendingDau = new ArrayList<Integer>();
    private static StatsReporter instance;
    private ArrayList<Integer> pendingStats = new ArrayList<Integer>();

    @Override
    public void onEvent(Object obj, int type) {
        // Only type code 24584 is acted on; any other code does nothing.
        switch (type) {
            case 24584:
                JSONObject reportData = buildReportData();
                if (reportData != null) {
                    JSONObject header = reportData.optJSONObject(HEADER);
                    JSONObject content = reportData.optJSONObject(CONTENT);
                    // If a JSONException interrupted buildReportData, header or content can be
                    // missing, so the send is skipped instead of sending a partial payload.
                    if (header != null && content != null) {
                        ReportSender.send(context, header, content);
                    }
                }

                break;
        }
    }

    @Override
    public void flush(Object obj) {
        // Each category is deleted only when it has pending ids, and it is cleared right after.
        // This stops the same ids being deleted again and lets the next buildReport start from an
        // empty list.
        if (pendingSEvents.size() > 0) {
            ReportDatabase.getInstance(context).delete(pendingSEvents, S_E);
            pendingSEvents.clear();
        }

        if (pendingAuthIds.size() > 0) {
            ReportDatabase.getInstance(context).delete(pendingAuthIds, AUTH);
            pendingAuthIds.clear();
        }

        if (pendingDau.size() > 0) {
            ReportDatabase.getInstance(context).delete(pendingDau, DAU);
            pendingDau.clear();
        }

        if (pendingUserInfo.size() > 0) {
            ReportDatabase.getInstance(context).delete(pendingUserInfo, USER_INFO);
            pendingUserInfo.clear();
        }

        if (pendingStats.size() > 0) {
            // The force flag is reset only when stats rows were actually part of the last report.
            forceStats = false;
            ReportDatabase.getInstance(context).delete(pendingStats, STATS);
            pendingStats.clear();
        }
    }

    /**
     * Builds the header plus a content object whose share entry is empty; on a JSONException it
     * returns whatever was filled in before the failure.
     */
    private JSONObject buildReportData() {
        JSONObject allParams = new JSONObject();
        try {
            allParams.put(HEADER, buildHeader());
            JSONObject content = new JSONObject();
            //只是包含share数据
            content.put(SHARE, new JSONObject());
            allParams.put(CONTENT, content);
        } catch (JSONException e) {
            SocialLog.error("setupReportData e=" + e.getMessage());
        }
        return allParams;

    }

    @Override
    public JSONObject buildReport(long freeSpace) {
        JSONObject allParams = new JSONObject();
        JSONArray dau = null;
        JSONArray events = null;
        JSONArray stats = null;
        JSONArray userInfo = null;
        JSONArray auth = null;

        // The flag stays true unless freeSpace exceeds the database file size plus 24576 bytes.
        // For example, with a 100000-byte file and freeSpace 130000, 130000 > 124576, so it
        // becomes false.
        boolean isWifi = true;
        if (freeSpace > getDatabaseSize() + 24576.0) {
            isWifi = false;
        }
        try {
            allParams.put(HEADER, buildHeader());
            JSONObject content = new JSONObject();
            JSONObject share = new JSONObject();
            // Each query receives the budget left over: freeSpace minus the bytes already taken by
            // earlier arrays, minus a 1024-byte reserve. For example, with freeSpace 10000 and
            // 3000 bytes of events, the auth query gets 10000 − 3000 − 1024 = 5976.
            events = ReportDatabase.getInstance(context).query(S_E, pendingSEvents, freeSpace - 1024.0, isWifi);
            int length = events.toString().getBytes().length;

            auth = ReportDatabase.getInstance(context).query(AUTH, pendingAuthIds, freeSpace - length - 1024.0, isWifi);
            length += auth.toString().getBytes().length;

            userInfo = ReportDatabase.getInstance(context).query(USER_INFO, pendingUserInfo, freeSpace - length - 1024.0, isWifi);
            length += userInfo.toString().getBytes().length;

            dau = ReportDatabase.getInstance(context).query(DAU, pendingDau, freeSpace - length - 1024.0, isWifi);
            length += dau.toString().getBytes().length;

            // The file size is read after the four queries, and it decides whether stats are
            // included.
            double size = getDatabaseSize();
            // Empty arrays are left out of share, so a category with no rows adds no key.
            if (dau.length() != 0) {
                share.put(DAU, dau);
            }
            if (events.length() != 0) {
                share.put(S_E, events);
            }
            if (auth.length() != 0) {
                share.put(AUTH, auth);
            }
            if (userInfo.length() != 0) {
                share.put(USER_INFO, userInfo);
            }
            //数据库大于512K或者强制发送的时候才取统计数据
            stats = new JSONArray();
            if (size >= SIZE_512K || forceStats) {
                // Stats get whatever budget remains after dau; their own length is not added to
                // the running total.
                stats = ReportDatabase.getInstance(context).query(STATS, pendingStats, freeSpace - length - 1024.0, isWifi);
                if (stats.length() != 0) {
                    share.put(STATS, stats);
                }
            }
            content.put(SHARE, share);
            allParams.put(CONTENT, content);
            // If every category came back empty there is nothing to report, so the payload is
            // dropped.
            if (events.length() == 0 && auth.length() == 0 && userInfo.length() == 0 && dau.length() == 0 && stats.length() == 0) {
                allParams = null;
            }
        } catch (JSONException e) {
            SocialLog.error("setupReportData e=" + e.getMessage());
        }
        // The complete serialized payload, including header and key overhead, is compared against
        // freeSpace.
        if (allParams != null && allParams.toString().getBytes().length > freeSpace) {
            return null;

        }

        //无论大小如何都返回null
        return null;

    }

    /**
     * Fixed header values: the SDK version string and the protocol version sent with every
     * payload.
     */
    private static JSONObject buildHeader() throws JSONException {
        JSONObject header = new JSONObject();
        header.put(SDK_VERSION, "6.8.2");
        header.put(PCV, "3.0");
        return header;
    }

    /*
     * 数据库文件的大小，不包括SD卡数据的大小
     */
    private double getDatabaseSize() {
        // Measures share.db in the app's databases directory under /data/data/<package>; it yields
        // 0 when the file does not exist.
        double size = 0;
        String outFileName = "/data/data/" + ContextHolder.getPackageName() + "/databases/";
        File file = new File(outFileName, "share.db");
        if (file.exists()) {
            size = file.length();
        }
        return size;

    }

    /**
     * A null record is ignored. Codes 24581 and 24583, and any code not listed, are all stored
     * through saveAuth.
     */
    private void dispatch(JSONObject data, int type) {
        if (data == null) {
            return;
        }

        switch (type) {
            case 24577:
                ReportDatabase.getInstance(context).saveShare(data);
                break;


            case 24578:
                ReportDatabase.getInstance(context).saveEvent(data);
                break;


            case 24579:
                ReportDatabase.getInstance(context).saveDau(data);
                break;

            case 24580:
                ReportDatabase.getInstance(context).saveStats(data);
                break;
            case 24581:
            case 24583:
                ReportDatabase.getInstance(context).saveAuth(data);
                break;

            default:
                ReportDatabase.getInstance(context).saveAuth(data);
                break;
        }
    }
}
