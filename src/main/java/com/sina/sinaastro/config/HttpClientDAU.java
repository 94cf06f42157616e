/*
 * Sends one GET request to the daily-active endpoint and only logs the outcome. HttpDAU builds the
 * URL with getUrl, which puts the device id, wm, from, chwm and a fixed ssouid of "0" into the
 * query string. getAsync then enqueues the request on a new OkHttpClient, so no result is returned
 * to the caller.
 */
package com.sina.sinaastro.config;

import android.util.Log;

import com.sina.sinaastro.AstroApplication;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 留存统计上报
 */

public class HttpClientDAU {
    private static String CLIENT_DAU = "http://api.portal.example/util/client_dau.json";

    public static void HttpDAU() {
        URL url = getUrl();

        getAsync(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("HttpClientDAU", call.request().url().toString(), e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("HttpClientDAU", response.code() + " : " + response.body());
                // Closing the response releases the body and its connection; the log line prints
                // the body object's toString, not its text.
                response.close();
            }
        });
    }

    /**
     * get异步请求
     */
    public static void getAsync(URL url, Callback callback) {
        // Each call creates a new client with its own connection pool.
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        okHttpClient.newCall(request).enqueue(callback);
    }

    public static URL getUrl() {
        String uid = AstroApplication.getStatisticsDeviceId();   // 设备ID
        String wm = StatisticConfig.WM;
        String from = StatisticConfig.getFrom();
        String chwm = StatisticConfig.getCHWM(); // 应用来源渠道id
        String ssouid = "0";

        // Values are concatenated as they are, e.g. uid "abc" with the default channel gives
        // "...?uid=abc&wm=XZ002&from=<from>&chwm=633_0&ssouid=0".
        String url = CLIENT_DAU.concat("?").concat("uid=" + uid).concat("&wm=" + wm).concat("&from=" + from).
                concat("&chwm=" + chwm).concat("&ssouid=" + ssouid);
        // Stays null when the built string is not a valid URL.
        URL url1 = null;
        try {
            url1 = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url1;
    }
}
