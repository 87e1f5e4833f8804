/*
 * Parses a body into a JSONObject result; malformed input only prints a stack trace and leaves
 * result unchanged.
 */
package com.umeng.socialize.stats.report;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponse extends BaseResponse<JSONObject>{
    public JsonResponse(String url) {
        super(url);
    }

    @Override
    public void parseResponse(String data) {
        try {
            result = new JSONObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
