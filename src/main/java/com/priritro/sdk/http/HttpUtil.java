/*
 * Sends form-encoded POST requests with Apache HttpClient, using 10-second connect and read
 * timeouts. post turns each header-map entry into a form field and also sends a Cookie entry as a
 * JSESSIONID cookie header. It returns the response text only on status 200; any other status
 * prints the status, the URL and the parameter names and returns null.
 */
package com.priritro.sdk.http;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtil {

    //请求超时时间 10s
    private static final int CONNECTION_TIMEOUT = 10 * 1000;
    //读取超时时间 10s
    private static final int SO_TIMEOUT = 10 * 1000;

    /**
     * post请求，参数以表单提交，"Cookie"参数同时作为JSESSIONID发送
     *
     * @return 状态码200时的响应内容，否则为null
     * @throws Exception
     */
    public static String post(String url, String json, Map<String, String> header) throws Exception {
        String body = null;
        BasicHttpParams httpParams = new BasicHttpParams();
        //连接超时
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECTION_TIMEOUT);
        //读取超时
        HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT);

        DefaultHttpClient client = new DefaultHttpClient(httpParams);
        try {
        HttpPost post = new HttpPost(url);
        // With a null or empty map no entity is set, so the POST goes out with an empty body and
        // no cookie.
        if (header != null && header.size() > 0) {
            List<NameValuePair> formparams = new ArrayList<NameValuePair>();
            String session = null;
            for (Map.Entry<String, String> entry : header.entrySet()) {
                // TextUtils.equals is case-sensitive, so only the exact key Cookie is also sent as
                // a cookie; that entry stays in the form fields too.
                if (TextUtils.equals("Cookie", entry.getKey())) {
                    session = entry.getValue();
                }
                formparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
            UrlEncodedFormEntity urlEntity = new UrlEncodedFormEntity(
                    formparams, HTTP.UTF_8);
            post.setEntity(urlEntity);
            if (session != null) {
                // The prefix is used exactly as written: a Cookie entry of abc yields the header
                // JSESSIONID =abc, space included.
                post.setHeader("Cookie", "JSESSIONID =" + session);
            }
        }
        HttpResponse httpResponse = client.execute(post);
        // Only 200 counts as success; other 2xx codes such as 201 or 204 also return null.
        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            HttpEntity entity = httpResponse.getEntity();
            body = EntityUtils.toString(entity);
            if (entity != null) {
                entity.consumeContent();
            }
        } else {
            System.out.println("http返回值："+httpResponse.getStatusLine().getStatusCode());
            System.out.println("url："+url);
            if(header != null){
                // 只输出参数名，避免会话等敏感值进入日志
                System.out.println("params:"+header.keySet().toString());

            }
        }
        } finally {
            // Runs both on success and on exceptions; any exception still reaches the caller after
            // the connection manager is shut down.
            client.getConnectionManager().shutdown();
        }
        return body;
    }

}
