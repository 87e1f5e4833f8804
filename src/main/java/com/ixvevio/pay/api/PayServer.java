/*
 * Sends one request to the pay server on a new thread and delivers the answer on the main thread.
 * call connects to HOST plus the path and POSTs the form when one is given. It then reads the
 * whole reply as UTF-8 JSON and posts either the reply's data object or a failure to MAIN. A reply
 * counts as success only when its "code" is 0. Any other code, or a missing one read as -1, goes
 * to onFailure with the reply's message.
 */
package com.ixvevio.pay.api;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The pay server's address and one blocking JSON call to it; answers go back on the main thread.
 */
class PayServer {

    static final String HOST = "https://pay.ixvevio.example";

    /**
     * Bound to the main looper, so every Answer callback runs on the UI thread, whichever thread
     * started the call.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    interface Answer {
        void onAnswer(JSONObject data);

        void onFailure(int code, String message, Throwable e);
    }

    /** GET when form is null, else a form POST. Runs on a new thread. */
    static void call(final String path, final String form, final Answer answer) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                InputStream in = null;
                try {
                    connection = (HttpURLConnection) new URL(HOST + path).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    if (form != null) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream out = connection.getOutputStream();
                        out.write(form.getBytes("UTF-8"));
                        out.close();
                    }
                    in = connection.getInputStream();
                    // The whole body is gathered in memory first, because the JSON parser needs
                    // the complete text.
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    in.close();
                    final JSONObject reply = new JSONObject(new String(bytes.toByteArray(), "UTF-8"));
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            if (reply.optInt("code", -1) == 0) {
                                answer.onAnswer(reply.optJSONObject("data"));
                            } else {
                                answer.onFailure(reply.optInt("code", -1), reply.optString("message"), null);
                            }
                        }
                    });
                } catch (final Exception e) {
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            answer.onFailure(-1, String.valueOf(e), e);
                        }
                    });
                } finally {
                    // On the normal path in is already closed; closing it here covers an exception
                    // thrown in the middle of the read.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }
}
