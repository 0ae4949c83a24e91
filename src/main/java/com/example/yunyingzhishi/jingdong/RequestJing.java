/*
 * Loads a page of search results into a RecyclerView. It shows the loading state, sends the search
 * URL from JingApi and pulls the list array out of the response. Gson turns that array into
 * JingList objects, and a new JingAdapter is installed with a fresh LinearLayoutManager. A network
 * failure shows the no-network state and an unusable response shows the error state, each with a
 * toast. View changes are posted to the UI thread of the passed-in activity.
 */
package com.example.yunyingzhishi.jingdong;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.classic.common.MultipleStatusView;
import com.example.yunyingzhishi.App;
import com.example.yunyingzhishi.other.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class RequestJing {
    /**
     * Reassigned on each successful response; each adapter keeps the list it was built with.
     */
    private static List<JingList> fruitList;

    public static void requestzixun(String page,String pageSize,String keyword,RecyclerView recyclerView,MultipleStatusView mStatusView,ProgressBar ceng,FragmentActivity acty,WebView webView) {
        mStatusView.showLoading();
        try {
            HttpUtil.tao2OkHttpRequest(JingApi.SendMsg(page, pageSize, keyword), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                        acty.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mStatusView.showNoNetwork();
                            Toast.makeText(acty, "网络错误", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseText = response.body() != null ? response.body().string() : null;
                    responseText = tiqu(responseText);
                    // The length check rejects the "1" sentinel from tiqu, which still parses as
                    // JSON, and short results such as "[]", so an empty list shows the error state
                    // rather than an empty page.
                    if (isGoodJson(responseText) && responseText.length() > 10) {
                        //解析json数据
                        Gson gson = new Gson();
                        //获取泛型类型
                        Type listType = new TypeToken<List<JingList>>() {
                        }.getType();
                        fruitList = gson.fromJson(responseText, listType);
                        JingAdapter adapter = new JingAdapter(fruitList, acty,webView ,ceng);
                        acty.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LinearLayoutManager layoutManager = new LinearLayoutManager(App.getContext());
                                recyclerView.setLayoutManager(layoutManager);
                                recyclerView.setAdapter(adapter);
                                mStatusView.showContent();
                            }
                        });
                    } else {
                        acty.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mStatusView.showError();
                                Toast.makeText(acty, "数据维护中，请稍候重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            // Reached when building the URL or starting the request throws, for example when a
            // null keyword reaches URLEncoder.
            acty.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mStatusView.showNoNetwork();
                    Toast.makeText(acty, "网络错误，请稍候重试", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Returns the text of data.list, so {"data":{"list":[...]}} gives the array text; any failure
     * returns "1".
     */
    private static String tiqu(String string) {
        try {
            JSONObject ob1 = new JSONObject(string);
            String data = ob1.getString("data");
            JSONObject data0 = new JSONObject(data);
            return data0.getString("list");
        } catch (Exception e) {
            return "1";
        }
    }

    /**
     * Accepts anything Gson's parser reads without a JsonParseException, including a bare number.
     */
    private static boolean isGoodJson(String json) {
        try {
            new JsonParser().parse(json);
            return true;
        } catch (JsonParseException e) {
            return false;
        }
    }
}
