/*
 * Sends a form-encoded POST and returns the response body as a UTF-8 string, logging the URL, each
 * parameter, the status and the body. getInstance hands out one shared object, while each post
 * call builds its own client and shuts it down afterwards.
 */
package com.study.mmy.downutil.download;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;

public class HttpPostClient {

    private static HttpPostClient instance = null;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static HttpPostClient getInstance() {
        if (instance == null) {
            instance = new HttpPostClient();
        }
        return instance;
    }
    private HttpPostClient() {

    }

    /**
     * Maps the letters i, v, d, w and e to the matching LogUtil call; any other letter logs at
     * info.
     */
    private static void log(String l, String s) {
        String tag = HttpPostClient.class.toString();
        if (l.equals("i")) {
            LogUtil.i(tag, s);
        } else if (l.equals("v")) {
            LogUtil.v(tag, s);
        } else if (l.equals("d")) {
            LogUtil.d(tag, s);
        } else if (l.equals("w")) {
            LogUtil.w(tag, s);
        } else if (l.equals("e")) {
            LogUtil.e(tag, s);
        } else {
            LogUtil.i(tag, s);
        }
    }

    /**
     * names and values are parallel arrays, so values needs at least names.length entries; null
     * names sends an empty form.
     */
    public String post(String strURL, String[] names, String[] values) throws IOException {
        // 得到httpclient对象
        HttpClient httpClient = new DefaultHttpClient();
        // 得到post方法
        HttpPost postMethod = new HttpPost(strURL);
        // 设置参数
        BasicHttpParams params = new BasicHttpParams();
        List<NameValuePair> nvps = new ArrayList<NameValuePair>();
        // 设置参数
        log("i", "url  -> " + strURL);
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                nvps.add(new BasicNameValuePair(names[i], values[i]));
                log("i", names[i] + "  -> " + values[i]);
            }
        }

        String resultStr = null;
        postMethod.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
        postMethod.setParams(params);
        // 发送请求

        try {
            HttpResponse httpResponse = httpClient.execute(postMethod);
            // 获取返回的数据
            if (httpResponse != null) {
                log("i", "服务器返回状态  -> "
                        + httpResponse.getStatusLine().getStatusCode());
                resultStr = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                log("i", "服务器返回的内容  -> " + resultStr);
            }
        } finally {
            // Shutting down in finally frees the client's connections even when execute throws;
            // the IOException still reaches the caller.
            httpClient.getConnectionManager().shutdown();
        }
        // Null when execute gave no response; otherwise the body is returned whatever the status
        // code.
        return resultStr;
    }
}
