/*
 * Loads the items of one category, given by leimu, page by page into a RecyclerView. It works like
 * RequestTao2 but has no commission filter and uses a smaller full-page threshold. requestzixun
 * queues TaoApi.SendMsg(leimu, pageNo) through HttpUtil. The callback extracts the item array with
 * tiqu, checks it with isGoodJson and a length test, and parses it straight into TaoList objects.
 * The first page attaches an adapter and a scroll listener; at the end of the list, the listener
 * requests the stored page number and appends the result. Static fields carry the paging state
 * from the first request to the listener, and view changes are posted with runOnUiThread from the
 * OkHttp callbacks.
 */
package com.example.yunyingzhishi.taogaofan;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class RequestTao {
    /**
     * Reset to 1 at the start of each call and raised to 2 when the first page arrives. Load-more
     * sends this value and raises it after each append.
     */
    private static int page=1;
    /**
     * Size of the last parsed page. It is set on the callback thread and read by the scroll
     * listener to decide whether more pages exist.
     */
    private static int jitiao;
    /**
     * Blocks a second load-more request while one runs. It is set before queuing and cleared on
     * failure, on append or on an empty reply.
     */
    private static boolean isLoadingMore;
    /**
     * The same list object the adapter holds, grown in place by load-more.
     */
    private static List<TaoList> fruitList;
    /**
     * The paging listener of the latest first page; it replaces the one before.
     */
    private static RecyclerView.OnScrollListener scrollListener;

    /**
     * pageNo is the page asked for first. Load-more then asks for pages 2, 3 and on.
     */
    public static void requestzixun(final String leimu, final String pageNo,
                                    final RecyclerView recyclerView , final MultipleStatusView multipleStatusView,
                                    final ProgressBar ceng,final FragmentActivity acty) {
        // Reset on the calling thread before the request, so the first page sets page to 2 through
        // page + 1.
        page = 1;
        multipleStatusView.showLoading();
        try {

            // OkHttp delivers this Callback on a worker thread, so every view change below goes
            // through runOnUiThread.
            HttpUtil.tao2OkHttpRequest(TaoApi.SendMsg(leimu,pageNo),
                    new Callback() {
                        @Override
                        public void onFailure(@NonNull Call call, @NonNull IOException e) {
                            acty.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    multipleStatusView.showNoNetwork();
                                    Toast.makeText(acty,"网络错误",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                            String responseText = null;
                            if (response.body() != null) {
                                // The body can be read only once. A missing body leaves null,
                                // which tiqu maps to "1".
                                responseText = response.body().string();
                            }
                            final String response2=tiqu(responseText);

                            // tiqu's "1" and an empty "[]" are both valid JSON, but they are under
                            // 11 characters and lead to the error view.
                            if (isGoodJson(response2)&&(response2.length()>10)) {
                                Gson gson = new Gson();
                                // Parsed without any filter, so every returned item is shown.
                                fruitList = gson.fromJson(response2, new TypeToken<List<TaoList>>() {}.getType());
                                // The size of the first page decides whether load-more is possible
                                // at all.
                                jitiao=fruitList.size();
                                final TaoAdapter adapter1 = new TaoAdapter(fruitList,acty);
                                acty.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(App.getContext());
                                        recyclerView.setLayoutManager(layoutManager);
                                        recyclerView.setAdapter(adapter1);
                                        multipleStatusView.showContent();
                                        page = page + 1;
                                        // Cleared here so that a flag left set by an earlier
                                        // search cannot block paging of this one.
                                        isLoadingMore = false;
                                        // Removing the earlier listener keeps it from requesting
                                        // pages of a previous category into this fruitList.
                                        recyclerView.removeOnScrollListener(scrollListener);
                                        scrollListener = new RecyclerView.OnScrollListener() {
                                            @Override
                                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                super.onScrolled(recyclerView, dx, dy);
                                                // True once the list cannot scroll further down. The
                                                // checks then run on each scroll event at the end.
                                                if (!recyclerView.canScrollVertically(1)) {
                                                    // A page counts as full at 38 items or more. For
                                                    // example, a first page of 40 lets page 2 load,
                                                    // while one of 20 shows the "没有了" toast on each
                                                    // bottom scroll.
                                                    if(jitiao>37){
                                                        if (!isLoadingMore) {
                                                            // Set before the request is queued, so repeated
                                                            // scroll events at the bottom show the waiting toast
                                                            // instead of sending duplicates.
                                                            isLoadingMore = true;
                                                            ceng.setVisibility(View.VISIBLE);
                                                            try {
                                                                HttpUtil.tao2OkHttpRequest(TaoApi.SendMsg(leimu, String.valueOf(page)), new Callback() {
                                                                    @Override
                                                                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                                                                        acty.runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                ceng.setVisibility(View.GONE);
                                                                                // page is left unchanged, so the next bottom scroll
                                                                                // retries the same page.
                                                                                isLoadingMore=false;
                                                                            }
                                                                        });
                                                                    }

                                                                    @Override
                                                                    public void onResponse(@NonNull Call call2, @NonNull Response response2) throws IOException {
                                                                        String responseText2 = null;
                                                                        if (response2.body() != null) {
                                                                            responseText2 = response2.body().string();
                                                                        }
                                                                        final String response3=tiqu(responseText2);
                                                                        if (isGoodJson(response3)&&(response3.length()>10)) {
                                                                            Gson gson = new Gson();
                                                                            // Parsed on the callback thread; only the append is
                                                                            // posted to the main thread.
                                                                            final List<TaoList> pstlist = gson.fromJson(response3, new TypeToken<List<TaoList>>() {}.getType());
                                                                            // Each loaded page replaces the count. A page of 37
                                                                            // or fewer items stops paging at the next bottom
                                                                            // scroll.
                                                                            jitiao=pstlist.size();
                                                                            acty.runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    // The list is appended on the main thread, where the
                                                                                    // RecyclerView reads it, and then the adapter is
                                                                                    // notified.
                                                                                    fruitList.addAll(pstlist);
                                                                                    adapter1.notifyDataSetChanged();
                                                                                    ceng.setVisibility(View.GONE);
                                                                                    isLoadingMore=false;
                                                                                    // Raised only after a successful append, so page
                                                                                    // names the next page not yet shown.
                                                                                    page++;
                                                                                }
                                                                            });

                                                                        } else {
                                                                            // No usable items: paging ends.
                                                                            acty.runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    ceng.setVisibility(View.GONE);
                                                                                    isLoadingMore=false;
                                                                                    // Once jitiao is 0, only a new first page sets it
                                                                                    // again.
                                                                                    jitiao=0;
                                                                                }
                                                                            });
                                                                        }
                                                                    }
                                                                });
                                                            } catch (Exception e) {
                                                                ceng.setVisibility(View.GONE);
                                                                isLoadingMore=false;
                                                            }
                                                        }else {
                                                            acty.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast.makeText(acty,"数据加载中，请稍候",Toast.LENGTH_SHORT).show();
                                                                }
                                                            });
                                                        }
                                                    }else {
                                                        acty.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                Toast.makeText(acty,"没有了",Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        };
                                        recyclerView.addOnScrollListener(scrollListener);
                                    }
                                });

                            }else{
                                // An unusable reply shows the error view without a toast, unlike a
                                // network failure.
                                acty.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        multipleStatusView.showError();
                                    }
                                });
                            }
                        }
                    });
        }catch(Exception e){
            // Catches exceptions thrown while the request is built or queued, before any callback
            // runs.
            acty.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(acty,"网络错误，请稍候重试",Toast.LENGTH_SHORT).show();
                }
            });

        }

    }

    // Extracts the item array; returns "1" when the response has an unexpected shape
    private static String tiqu(String responseText){
        // The same sentinel is returned for every failure, and the callers reject it by its
        // length.
        String response="1";
        try {
            // Each level is read with getString and parsed again. A missing key or a null
            // responseText throws into the catch.
            JSONObject jsonObject1 = new JSONObject(responseText);
            // This endpoint's reply uses a different top-level key from the one in RequestTao2;
            // result_list and map_data below are the same.
            String a2 = jsonObject1.getString("tbk_dg_optimus_material_response");
            a2 = new JSONObject(a2).getString("result_list");
            a2 = new JSONObject(a2).getString("map_data");
            response=a2;
        } catch (Exception e) {
            return response;
        }
        return response;
    }
    /**
     * Checks JSON syntax only, and any value type passes, so the callers add a length test.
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
