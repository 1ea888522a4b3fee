/*
 * Fetches a URL with an HTTP GET and returns the JSON object found in the response body. Each call
 * first has TrustAllManager replace the process-wide default HttpsURLConnection socket factory,
 * then builds a new Apache client with its own scheme registry. The body is read line by line and
 * each line is parsed on its own, so the result is the last line that parses as a JSON object.
 */
package com.bellarix.UI.wxapi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHttpClient {

    /**
     * Nothing is cached between calls. Network and protocol failures propagate as IOException or
     * ClientProtocolException, but a line that fails to parse is not an error.
     */
    public static JSONObject fetchJson(String urlStr) throws ClientProtocolException, IOException{
        //设置默认的SSL上下文
        TrustAllManager.trustAllHttps();

        JSONObject resultJsonObject = null;

        //构建httpClient
        HttpParams params = new BasicHttpParams();
        // Both the connect timeout and the socket read timeout are 30000 ms, so a read that
        // receives no data for 30 s fails.
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        HttpConnectionParams.setTcpNoDelay(params, true);

        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        registry.register(new Scheme("https", HttpsSocketFactory.getSocketFactory(), 443));

        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);
        DefaultHttpClient httpClient = new DefaultHttpClient(manager, params);

        HttpGet httpGet = new HttpGet(urlStr);
        HttpResponse httpResponse = httpClient.execute(httpGet);
        HttpEntity entity = httpResponse.getEntity();

        BufferedReader reader = new BufferedReader(new InputStreamReader(
                entity.getContent()));
        StringBuilder builder = new StringBuilder();
        // 返回最后一行能解析的JSON
        for (String line = null; (line = reader.readLine()) != null;) {
            builder.append(line);
            try {
                resultJsonObject = new JSONObject(line);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return resultJsonObject;
    }
}
