/*
 * Registers the device with the OTT auth endpoint and gets back a JSESSIONID session. A previously
 * stored id is sent as the request cookie, and any new id is saved through SessionStore together
 * with the channel code. fetchSessionAsync runs fetchSession on a new thread, then posts the
 * result to handler, which calls onSessionFetched on the thread that built this object so the id
 * can be handed to the owning activity. fetchSession can be called directly, but it does blocking
 * network I/O and must stay off the main thread. The sessionId field carries the stored id into
 * the request and any new id out of it.
 */
package com.priritro.appstore.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.priritro.app.manager.SessionStore;
import com.priritro.appstore.activity.BaseActivity;
import com.priritro.appstore.activity.BaseOneActivity;
import com.priritro.payment.util.PaymentUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class AuthSessionFetcher  {

    private Activity activity;

    private SessionStore authManager;

    /**
     * Set at the start of fetchSession to the stored id and overwritten by any JSESSIONID cookie
     * returned; it is also what comes back when the request fails.
     */
    private String sessionId;

    public AuthSessionFetcher(Activity activity) {
        this.activity = activity;
        authManager = new SessionStore(activity);
    }

    public SessionStore getAuthManager() {
        return authManager;
    }

    /**
     * deviceId and proCode become path segments of the auth URL; the result is not returned here
     * but arrives later through onSessionFetched.
     */
    public void fetchSessionAsync(final String deviceId, final String proCode) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String sessionId = fetchSession(deviceId, proCode);
                Message message = new Message();
                message.obj = sessionId;
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Created without a Looper during field initialization, so it binds to the Looper of the
     * thread that constructs the fetcher; constructing on the main thread is what lets
     * onSessionFetched touch the activity.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onSessionFetched((String) msg.obj);
        }
    };

    /**
     * The activity must be a BaseOneActivity or a BaseActivity; any other type fails the cast in
     * the else branch.
     */
    public void onSessionFetched(String sessionId) {
        if(activity instanceof BaseOneActivity) {
            ((BaseOneActivity) activity).onSessionReceived(sessionId);
        }else {
            ((BaseActivity) activity).onSessionReceived(sessionId);
        }
    }

    public String fetchSession(String deviceId,String proCode) {
        sessionId = authManager.getAuthority();
        String deviceName = DeviceUtils.getDeviceName(activity);
        String deviceIdStr = PaymentUtil.getDeviceId(activity);
        Log.i("TAG", "机顶盒唯一标识符：" + deviceIdStr);
        boolean isV3MiDevice = DeviceUtils.isV3MiDevice(activity);
        //渠道为FunTV且设备符合条件时使用另一设备标识
        String realDeviceIf = TextUtils.equals("FunTV", proCode) && isV3MiDevice ? DeviceUtils.getAlternateDeviceId() : deviceIdStr;
        // The path holds three segments in order: the chosen device identifier, the channel code,
        // then deviceId; deviceName travels separately in the UTF-8 form body.
        String url = "http://ottv2.appstore.example/ott/auth/v2/" + (realDeviceIf) + "/" + proCode + "/" + deviceId;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("deviceName", deviceName));
        try {
            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            // The stored id is sent back only when present, so a first registration goes out
            // without a cookie.
            if (!TextUtils.isEmpty(sessionId)) {
                post.setHeader("Cookie", "JSESSIONID =" + sessionId);
            }
            long recTime = new Date().getTime();
            HttpResponse httpResponse = httpClient.execute(post);
            System.out.println("注册返回码:" + httpResponse.getStatusLine().getStatusCode());
            // Only a 200 response updates the session; on any other status the id read from
            // SessionStore is returned unchanged.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                List<Cookie> cookies = httpClient.getCookieStore().getCookies();
                // Each JSESSIONID cookie found overwrites sessionId and is saved again, so with
                // duplicates the last one in the cookie store wins.
                for (int i = 0; i < cookies.size(); i++) {
                    if ("JSESSIONID".equals(cookies.get(i).getName())) {
                        sessionId = cookies.get(i).getValue();
                        authManager.saveSession(sessionId, proCode);
                    }
                }
            }
            long recOverTime = new Date().getTime();
            long l = recOverTime - recTime;
            System.out.println("注册接口所耗时间："+l);
            // The finally block still shuts down the connection manager before this value reaches
            // the caller.
            return sessionId;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        // Reached only after an exception; the result is whatever sessionId held at that moment,
        // normally the stored id.
        return sessionId;
    }

}
