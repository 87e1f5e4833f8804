/*
 * Issues two GET requests to one fixed video API host and returns the response body as text; on
 * any exception each prints the stack trace and returns null, so callers must check for null.
 */
package com.priritro.app.manager;

import com.priritro.app.utils.HttpUtils;

import java.util.HashMap;
import java.util.Map;

public class OttApi {
    public static String fetchCourse(String code, String videoId) {
        try {
            return HttpUtils.get("http://video-api.example/ott/topics/course/" + code + "/" + videoId, "UTF-8", null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String fetchUserVideo( String userId, String cookie) {
        try {
            Map<String, String> headers = new HashMap<>();
            // The cookie is the only request header sent with this call.
            headers.put("Cookie", cookie);
            return HttpUtils.get("http://video-api.example/ott/user/video/" + userId, "utf-8", headers);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
