/*
 * Loads the rows for shouji into a RecyclerView one page at a time. requestzixun fetches the first
 * page and keeps the parsed rows in the static fruitList. It then sets a new ErjiAdapter over that
 * list, shows the content view and installs a scroll listener. Whenever the list can no longer
 * scroll down, the listener requests the next page and appends those rows to the same list. All
 * paging state is static, so every call and every list shares one page counter, one row list and
 * one loading flag.
 */
package com.example.yunyingzhishi.erji;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.classic.common.MultipleStatusView;
import com.example.yunyingzhishi.App;
import com.example.yunyingzhishi.other.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class RequestErji {
    /**
     * Handed to the adapter by reference; later pages are appended to it in place rather than
     * replacing it.
     */
    private static List<ErjiList> fruitList ;
    /**
     * The page to request next: 1 during the first request, 2 once it is shown, then one higher
     * after each appended page.
     */
    private static int page = 1;
    /**
     * Row count of the most recent page; only a count above 6 lets the scroll listener ask for
     * another page.
     */
    private static int jitiao;
    /**
     * Set when a later page is requested and cleared by every outcome of that request, so only one
     * such request runs at a time.
     */
    private static boolean isLoadingMore=false;
    /**
     * Kept so that the next requestzixun call can remove this listener before adding its own.
     */
    private static RecyclerView.OnScrollListener scrollListener;
    @SuppressLint("SetTextI18n")
    public static void requestzixun(final String shouji, final RecyclerView recyclerView, final MultipleStatusView multipleStatusView, final FragmentActivity acty){
        // Resetting to 1 makes each call reload from the first page.
        page =1;
        // The loading view stays until a callback switches it to content, error or no-network.
        multipleStatusView.showLoading();
        //OkHttp加载
        try {
            HttpUtil.zhuanfachaOkHttpRequest(shouji,page, new Callback() {
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String responseText = response.body().string();
                    // Only a JSON array longer than 2 characters, not "[]", is shown; anything else
                    // shows the error view. Later pages must be longer than 10 characters.
                    if (isGoodJson(responseText)&&responseText.length()>2) {
                        Gson gson = new Gson();
                        fruitList = gson.fromJson(responseText, new TypeToken<List<ErjiList>>(){}.getType());
                        //判断数据多少，用于加载更多
                        jitiao=fruitList.size();
                        acty.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each call builds a new layout manager and a new adapter,
                                // replacing the ones set by any earlier call.
                                LinearLayoutManager layoutManager = new LinearLayoutManager(App.getContext());
                                recyclerView.setLayoutManager(layoutManager);
                                final ErjiAdapter adapter = new ErjiAdapter(fruitList,acty);
                                recyclerView.setAdapter(adapter);
                                multipleStatusView.showContent();//显示内容
                                // page is advanced only here, on the UI thread, after the first
                                // page is shown.
                                page=page+1;
                                // Without this removal, each refresh would leave an old listener
                                // that keeps requesting pages.
                                recyclerView.removeOnScrollListener(scrollListener);
                                scrollListener = new RecyclerView.OnScrollListener() {
                                    @Override
                                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                                        super.onScrolled(recyclerView, dx, dy);
                                        // canScrollVertically(1) is false when the list cannot
                                        // move further down, meaning its end is on screen.
                                        if (!recyclerView.canScrollVertically(1)) {
                                            //上一页超过6条时，滑到底部加载更多
                                            if (jitiao>6){
                                                if (!isLoadingMore){
                                                    isLoadingMore=true;//防止重复加载更多
                                                    //调用数据获取方法
                                                    try {
                                                        HttpUtil.zhuanfachaOkHttpRequest(shouji,page, new Callback() {
                                                            @Override
                                                            public void onResponse(Call call, Response response) throws IOException {
                                                                final String responseText = response.body().string();
                                                                // A bare "[]" is 2 characters, so an empty page
                                                                // fails this check and ends paging.
                                                                if (isGoodJson(responseText)&&responseText.length()>10) {
                                                                    Gson gson = new Gson();
                                                                    final List<ErjiList> moreLists = gson.fromJson(responseText, new TypeToken<List<ErjiList>>(){}.getType());
                                                                    //判断数据多少，用于加载更多
                                                                    jitiao=moreLists.size();
                                                                    // Rows are appended and the adapter notified on the
                                                                    // UI thread.
                                                                    acty.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            fruitList.addAll( moreLists);
                                                                            adapter.notifyDataSetChanged();//通知数据变化
                                                                            // page advances only after a successful append.
                                                                            // A short response ends paging; after a failed one
                                                                            // the next scroll to the bottom asks for the same
                                                                            // page again.
                                                                            isLoadingMore=false;

                                                                            page=page+1;
                                                                        }
                                                                    });
                                                                } else {
                                                                    // Setting jitiao to 0 stops later scrolls from
                                                                    // asking again until requestzixun runs and a first
                                                                    // page sets it anew.
                                                                    jitiao=0;
                                                                    isLoadingMore=false;
                                                                }

                                                            }

                                                            @Override
                                                            public void onFailure(Call call, IOException e) {
                                                                isLoadingMore=false;
                                                            }
                                                        });
                                                    }catch (Exception e){
                                                        isLoadingMore=false;
                                                    }
                                                }
                                                else {
                                                    // Shown only when the bottom is reached while a
                                                    // later page is still loading.
                                                    acty.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            Toast.makeText(acty, "数据加载中，请稍候", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }
                                            }
                                            else {
                                                acty.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(acty, "没有了", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }

                                    }


                                };
                                recyclerView.addOnScrollListener(scrollListener);


                            }
                        });
                    } else{
                        acty.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The error view covers a response that is not a JSON array or is
                                // empty; a failed connection shows the no-network view instead.
                                multipleStatusView.showError();//显示错误
                                Toast.makeText(acty, "数据维护中，请稍候重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
                @Override
                public void onFailure(Call call, IOException e) {
                    acty.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            multipleStatusView.showNoNetwork();
                            Toast.makeText(acty, "网络错误", Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            });
        }catch (Exception e){
            // Covers exceptions thrown while the first request is being started; only a toast is
            // shown and the status view is left as it is.
            acty.runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(acty, "网络错误，请稍候重试", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }


    /**
     * Returns true for a JSON array. The length checks at the call sites are what turn away empty
     * results.
     */
    private static boolean isGoodJson(String json) {
        try {
            // JSON that is not an array, such as an object {"a":1}, parses without error but
            // returns false here.
            return new JsonParser().parse(json).isJsonArray();
        } catch (JsonParseException e) {
            return false;
        }
    }
}
