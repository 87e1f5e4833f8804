package net.tsz.afinal;

import com.google.gson.Gson;

/**
 * Stand-in for afinal's JSON helper (afinal is not served): JSON text to an object, handed on to
 * Gson, which fills the object's fields by their JSON names.
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
