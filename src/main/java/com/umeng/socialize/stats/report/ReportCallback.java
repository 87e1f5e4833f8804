/*
 * Receives a report result as a JSONObject, which may be null.
 */
package com.umeng.socialize.stats.report;

import org.json.JSONObject;

public interface ReportCallback {
    void onResult(JSONObject data);
}
