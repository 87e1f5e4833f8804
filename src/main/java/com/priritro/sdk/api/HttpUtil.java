/*
 * Sends a form-encoded HTTP POST through the Apache client and returns the response body as text.
 * post builds a new client for each call, with the connect and read timeouts below, and sends the
 * params map as UTF-8 form fields. Gzip-encoded bodies go to readGzipBody, and other bodies go
 * through EntityUtils. The client's connection manager is shut down in a finally block, so no
 * connection outlives the call.
 */
package com.priritro.sdk.api;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	/**
	 * Both values are in milliseconds. 20000 allows 20 seconds to connect, and 20 seconds of
	 * socket silence before a read fails.
	 */
	private static final int SO_TIMEOUT=20000;
	private static final int CONNECT_TIMEOUT=20000;

	// Posts the params as a UTF-8 form; a "Cookie" entry is also sent as the JSESSIONID cookie.
	// Returns null when the status is not 200 or the body cannot be read.
	public static String post(String serverUrl,String paramStr,Map<String,String> params) throws Exception{

		String resultStr=null;
		BasicHttpParams httpParameters = new BasicHttpParams();
	    HttpConnectionParams.setConnectionTimeout(httpParameters,CONNECT_TIMEOUT);
	    HttpConnectionParams.setSoTimeout(httpParameters, SO_TIMEOUT);
		DefaultHttpClient httpClient=new DefaultHttpClient(httpParameters);
		try {
		HttpPost httpPost=new HttpPost(serverUrl);
		// With a null or empty map, the request has no body and sends no Accept-Encoding header.
		if(params!=null&&params.size()>0){
			List<NameValuePair> formparams = new ArrayList<NameValuePair>();
			String jssid=null;
			// Every entry becomes a form field, including the Cookie entry that is also copied
			// into the header.
			for (Map.Entry<String,String> entry : params.entrySet()) {
				if(TextUtils.equals("Cookie", entry.getKey())){
					jssid=entry.getValue();
				}
			    formparams.add(new BasicNameValuePair(entry.getKey(),entry.getValue()));
			}
			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(formparams, "UTF-8");
			httpPost.setEntity(formEntity);
			if(jssid!=null){
				httpPost.setHeader("Cookie", "JSESSIONID ="+jssid);
			}
			httpPost.setHeader("Accept-Encoding", "gzip");
		}
		HttpResponse res=httpClient.execute(httpPost);

		// Any status other than 200, including other 2xx codes, takes the else branch and returns
		// null.
		if(res.getStatusLine().getStatusCode()==200){
			HttpEntity entity=res.getEntity();
			Header[] headers=res.getHeaders("Content-Encoding");
			boolean isGzip=false;
			for(Header header:headers){
				if("gzip".equals(header.getValue())){
					isGzip=true;
					break;
				}
			}
			// A read failure is printed and swallowed, leaving resultStr null, exactly as a bad
			// status does.
			try {
				if(isGzip){
			      resultStr=readGzipBody(entity);
				}else{
				  resultStr=EntityUtils.toString(entity);
				}
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
			// Releases the entity's stream before the finally block shuts the manager down.
			if(entity!=null){
		        entity.consumeContent();
			}
		}else{
			System.out.println("http\u8fd4\u56de\u503c\uff1a"+res.getStatusLine().getStatusCode());
			System.out.println("url\uff1a"+serverUrl);
			if (params!=null) {
				// Only the keys are logged, the values may hold the session id.
				System.out.println("params:"+params.keySet().toString());
			}
			if(res.getEntity()!=null){
				res.getEntity().consumeContent();
			}
			return resultStr;
		}
		return resultStr;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	// Reads a gzip-compressed body as UTF-8 text, line by line.
	private static String readGzipBody(HttpEntity entity) throws Exception{
	    InputStream instream = entity.getContent();
	    GZIPInputStream gzin = new GZIPInputStream(instream);
	    BufferedReader reader = new BufferedReader(new InputStreamReader(gzin, "UTF-8"));
	    StringBuffer responseData = new StringBuffer();
	    String line;
	    // readLine drops line endings, so each line gets a \n back. A non-empty body therefore
	    // always ends with a newline, and CRLF line breaks become LF.
	    while ((line = reader.readLine()) != null) {
	    	responseData.append(line);
	        responseData.append("\n");
	    }
        return responseData.toString();
	}
}
