/*
 * Performs blocking HTTP calls through HttpURLConnection, all of which go through request, which
 * returns the whole response body as bytes. get and post decode those bytes as UTF-8 text, and
 * fetchBitmap decodes them as an image. Connecting and reading each have their own
 * SdkConstants.TIMEOUT_MILLIS limit.
 */
package com.obrilor.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.obrilor.sdk.internal.SdkConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * Blocking HTTP calls; run them off the main thread. A failed call or an answer other than 200
 * gives null.
 */
public class HttpClient {

    private static final String TAG = "HttpClient";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String get(String url) {
        byte[] body = request(url, null);
        return body != null ? new String(body, UTF_8) : null;
    }

    /** Posts a JSON body. */
    public static String post(String url, String json) {
        byte[] body = request(url, json);
        return body != null ? new String(body, UTF_8) : null;
    }

    public static Bitmap fetchBitmap(String url) {
        byte[] body = request(url, null);
        // decodeByteArray gives null for bytes it can't decode, so a 200 answer that is not an
        // image also yields null.
        return body != null ? BitmapFactory.decodeByteArray(body, 0, body.length) : null;
    }

    /**
     * A null json means GET, the connection's default method; a non-null json, even an empty one,
     * turns the call into a POST with that body.
     */
    private static byte[] request(String url, String json) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(SdkConstants.TIMEOUT_MILLIS);
            connection.setReadTimeout(SdkConstants.TIMEOUT_MILLIS);
            if (json != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // The body is written and closed before getResponseCode, which is the call that
                // sends the request and waits for the answer.
                OutputStream out = connection.getOutputStream();
                out.write(json.getBytes(UTF_8));
                out.close();
            }
            int code = connection.getResponseCode();
            // Only 200 counts: other 2xx codes such as 201 or 204 also yield null.
            if (code != HttpURLConnection.HTTP_OK) {
                Log.i(TAG, "request, " + url + " answered " + code);
                return null;
            }
            InputStream in = connection.getInputStream();
            // The whole body is buffered in memory, 4096 bytes per read, until read returns -1 at
            // end of stream.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            Log.i(TAG, "request, " + url + ": " + e);
            return null;
        } finally {
            // The connection is released on every path: success, a non-200 answer or an
            // IOException.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
