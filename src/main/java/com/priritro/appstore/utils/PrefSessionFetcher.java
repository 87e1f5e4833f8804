/*
 * Gets a JSESSIONID by posting the device name to the OTT auth endpoint, taking the channel code
 * and the final URL segment from SharedPrefs rather than from arguments. fetchSessionAsync runs
 * fetchSession on a background thread and posts the result to handler, which calls
 * onSessionFetched on the constructing thread to hand the id to the activity. A stored id from
 * SessionStore is sent as a cookie when present. A new JSESSIONID from a 200 response replaces it
 * and is saved with the channel code, and on failure the stored id comes back.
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
import com.priritro.appstore.manager.prefs.SharedPrefs;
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

public class PrefSessionFetcher {

    private Activity activity;

    private SessionStore authManager;

    /**
     * Set to the stored id at the start of fetchSession and overwritten by any JSESSIONID cookie
     * received; it is the value returned when the request fails.
     */
    private String sessionId;

    public PrefSessionFetcher(Activity activity) {
        this.activity = activity;
        authManager = new SessionStore(activity);
    }

    /**
     * Returns at once; the id reaches the activity later through handler and onSessionFetched.
     */
    public void fetchSessionAsync() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                String sessionId = fetchSession();
                Message message = new Message();
                message.obj = sessionId;
                handler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Built without a Looper during field initialization, so it delivers on the thread that
     * constructed the fetcher; constructing on the main thread keeps the activity callback on the
     * UI thread.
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

    public String fetchSession() {
        sessionId = authManager.getAuthority();//获取取SessionID
        // A missing preference yields an empty string, which leaves that URL segment empty instead
        // of failing here.
        String proCode = (String) SharedPrefs.get(activity, "channel_type", "");
        String deviceId="";
        // Packages whose name ends in "xxtbkt" or contains "xxyw001" read the "apk_type_all" key;
        // every other package reads "apk_type".
        if (activity.getPackageName().endsWith("xxtbkt") || activity.getPackageName().contains("xxyw001")) {
            deviceId=(String) SharedPrefs.get(activity,"apk_type_all","");
        }else {
            deviceId=(String) SharedPrefs.get(activity, "apk_type", "");
        }
        String deviceName = DeviceUtils.getDeviceName(activity);
        String deviceIdStr = PaymentUtil.getDeviceId(activity);
        Log.i("TAG", "机顶盒唯一标识符：" + deviceIdStr);
        boolean isV3MiDevice = DeviceUtils.isV3MiDevice(activity);
        //渠道为FunTV且设备符合条件时使用另一设备标识
        String realDeviceIf = TextUtils.equals("FunTV", proCode) && isV3MiDevice ? DeviceUtils.getAlternateDeviceId() : deviceIdStr;
        // Segments in order: the chosen device identifier, the channel code from preferences, then
        // the apk type value; deviceName goes in the UTF-8 form body.
        String url = "http://ottv2.appstore.example/ott/auth/v2/" + (realDeviceIf) + "/" + proCode + "/" + deviceId;
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(url);
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("deviceName", deviceName));
        try {
            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            if (!TextUtils.isEmpty(sessionId)) {//不为空则将SessionID插入头文件一起访问
                post.setHeader("Cookie", "JSESSIONID =" + sessionId);
            }
            long recTime = new Date().getTime();
            HttpResponse httpResponse = httpClient.execute(post);
            System.out.println("注册返回码:" + httpResponse.getStatusLine().getStatusCode());
            // Any status other than 200 leaves the stored id as the result.
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {//判断返回码
                List<Cookie> cookies = httpClient.getCookieStore().getCookies();
                // Each matching cookie overwrites sessionId and is saved again, so with duplicates
                // the last one in the cookie store wins.
                for (int i = 0; i < cookies.size(); i++) {
                    if ("JSESSIONID".equals(cookies.get(i).getName())) {
                        sessionId = cookies.get(i).getValue();//获取返回id
                        authManager.saveSession(sessionId, proCode);//保存获取id
                    }
                }
            }
            long recOverTime = new Date().getTime();
            long l = recOverTime - recTime;
            System.out.println("注册接口所耗时间："+l);
            // The connection manager is still shut down in finally before this value is returned.
            return sessionId;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        // Reached only after an exception; the result is whatever sessionId held then, normally
        // the stored id.
        return sessionId;
    }

}
