/*
 * Fetches a URL with a blocking GET and returns the body as UTF-8 text. Any failure returns null,
 * including a 10-second connect or read timeout and an HTTP error status.
 */
package com.lanvezo.ott.pay.apppay.http;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking GET; null on any failure. Run it off the main thread.
 */
public class HttpUtils {

    public static String request(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            // The stream is closed only on the normal path; disconnect in finally ends the
            // connection in every case.
            in.close();
            return new String(bytes.toByteArray(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
