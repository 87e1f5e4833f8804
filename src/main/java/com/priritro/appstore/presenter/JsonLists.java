package com.priritro.appstore.presenter;

import net.tsz.afinal.JsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The server's JSON lists as the presenters (and the carousel page) hand them on. */
public final class JsonLists {

    private JsonLists() {
    }

    /**
     * The items of an answer that is a JSON array, or, with a key, of the array under that key of
     * an answer that is a JSON object; any other answer gives none.
     */
    public static <T> List<T> of(String json, String key, Class<T> type) {
        List<T> list = new ArrayList<T>();
        try {
            JSONArray array = key == null ? new JSONArray(json) : new JSONObject(json).getJSONArray(key);
            for (int i = 0; i < array.length(); i++) {
                list.add(JsonUtil.fromJson(array.getString(i), type));
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
        return list;
    }
}
