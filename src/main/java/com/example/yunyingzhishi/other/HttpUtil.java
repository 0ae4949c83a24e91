package com.example.yunyingzhishi.other;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Every request of the app goes through here, asynchronously: the callback runs on an OkHttp
 * thread. When the system property "yunying.server" holds a base such as http://127.0.0.1:8080,
 * each request goes there instead, with its path and query kept.
 */
public class HttpUtil {
    private static final OkHttpClient client = new OkHttpClient();
    private static final String serverUrl = "https://www.app-server.example/index.php/Home/admin/";

    public static void tao2OkHttpRequest(String address, Callback callback) {
        Request request = new Request.Builder().url(dizhi(address)).build();
        client.newCall(request).enqueue(callback);
    }

    //转发列表，按页
    public static void zhuanfachaOkHttpRequest(String shouji, int page, Callback callback) {
        RequestBody body = new FormBody.Builder()
                .add("shouji", shouji)
                .add("page", String.valueOf(page))
                .build();
        post(serverUrl + "zhuanfacha", body, callback);
    }

    //保存提现
    public static void saveerjiOkHttpRequest(String id, String userid, String shouru, Callback callback) {
        RequestBody body = new FormBody.Builder()
                .add("id", id)
                .add("userid", userid)
                .add("shouru", shouru)
                .build();
        post(serverUrl + "saveerji", body, callback);
    }

    private static void post(String address, RequestBody body, Callback callback) {
        Request request = new Request.Builder().url(dizhi(address)).post(body).build();
        client.newCall(request).enqueue(callback);
    }

    private static String dizhi(String address) {
        String server = System.getProperty("yunying.server");
        if (server == null || server.isEmpty()) {
            return address;
        }
        HttpUrl url = HttpUrl.get(address);
        String query = url.encodedQuery();
        return server + url.encodedPath() + (query == null ? "" : "?" + query);
    }
}
