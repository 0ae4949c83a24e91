/*
 * Runs a filtered product search, shows the returned items in a RecyclerView and fetches further
 * pages when the list is scrolled to its end. requestzixun queues the request through HttpUtil
 * with a query built by TaoApi2.SendMsg. Its callback passes the body through tiqu to pull out the
 * item array, checks the result with isGoodJson and a length test, and turns it into TaoList
 * objects with tiqu2. The first page installs a scroll listener that repeats the request with the
 * stored page number and appends each result to the list the adapter shows. The static fields hold
 * the paging state for one list at a time, and every view change is posted with runOnUiThread
 * because the callbacks arrive off the main thread.
 */
package com.example.yunyingzhishi.tao3;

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
import com.example.yunyingzhishi.taogaofan.TaoAdapter;
import com.example.yunyingzhishi.taogaofan.TaoList;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class RequestTao2 {
    /**
     * Next page number the load-more request sends. It is raised only after a page has been
     * appended, so after a network failure the next bottom scroll asks for the same page again.
     */
    private static int page=1;
    /**
     * Item count of the last parsed page before the commission filter, set inside tiqu2 on the
     * callback thread. The load-more check reads it, and a value of 0 turns paging off.
     */
    private static int jitiao;
    /**
     * Allows one load-more request at a time. Set before the request starts and cleared when it
     * fails, its page is appended or its reply holds no usable page.
     */
    private static boolean isLoadingMore;
    /**
     * The list the current adapter holds. Load-more appends to it in place, so the adapter sees
     * the new items after notifyDataSetChanged.
     */
    private static List<TaoList> fruitList;
    /**
     * The paging listener of the latest first page; it replaces the one before.
     */
    private static RecyclerView.OnScrollListener scrollListener;

    /**
     * pageNo is the page asked for first. Load-more then asks for pages 2, 3 and on.
     */
    public static void requestzixun(final String q, final String is_tmall, final String include_good_rate
            , final String pageNo, final String sort, final String end_price, final String cat,
                                           final String material_id,  final RecyclerView recyclerView , final MultipleStatusView multipleStatusView,
                                    final ProgressBar ceng,final FragmentActivity acty) {

        // The status view stays in its loading state until the callback swaps it for content,
        // error or no-network.
        multipleStatusView.showLoading();
        try {

            // OkHttp delivers a Callback on its own worker thread, which is why each branch below
            // posts its view changes through the activity.
            HttpUtil.tao2OkHttpRequest(TaoApi2.SendMsg(q,is_tmall,include_good_rate,pageNo,sort,end_price,cat,material_id),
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
                                // A response body can be read only once, so its text is kept here.
                                // A missing body leaves null, which tiqu turns into its "1"
                                // result.
                                responseText = response.body().string();
                            }
                            final String response2=tiqu(responseText);

                            // tiqu's fallback "1" is valid JSON, so the length test is what
                            // rejects it. An empty array "[]" (2 characters) is rejected the same
                            // way and leads to the error view.
                            if (isGoodJson(response2)&&(response2.length()>10)) {
                                // A fresh list for each first page, so items of an earlier search
                                // are not kept.
                                fruitList=new ArrayList<>();
                                // tiqu2 may return only the high-commission subset; addAll copies
                                // whichever list it returns into the one the adapter will hold.
                                fruitList.addAll(tiqu2(response2));
                                // The adapter is built on the callback thread but attached only
                                // inside the posted runnable.
                                final TaoAdapter adapter1 = new TaoAdapter(fruitList,acty);
                                acty.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        LinearLayoutManager layoutManager = new LinearLayoutManager(App.getContext());
                                        recyclerView.setLayoutManager(layoutManager);
                                        recyclerView.setAdapter(adapter1);
                                        multipleStatusView.showContent();
                                        // Reset together with isLoadingMore so that a flag left
                                        // set by an earlier search cannot block paging of this
                                        // one.
                                        page = 2;
                                        isLoadingMore = false;
                                        // Detaching the earlier listener stops it from requesting
                                        // pages of an earlier query and appending them to
                                        // fruitList, which now belongs to this adapter.
                                        recyclerView.removeOnScrollListener(scrollListener);
                                        scrollListener = new RecyclerView.OnScrollListener() {
                                            @Override
                                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                                super.onScrolled(recyclerView, dx, dy);
                                                // canScrollVertically(1) is false once the list
                                                // cannot scroll further down, so the checks below
                                                // run on each scroll event at the end of the list.
                                                if (!recyclerView.canScrollVertically(1)) {
                                                    // A page counts as full at 99 items or more before
                                                    // filtering. For example, a page of 100 lets the
                                                    // next page load, while a page of 60 makes every
                                                    // bottom scroll show the "没有了" toast.
                                                    if(jitiao>98){
                                                        if (!isLoadingMore) {
                                                            // Set before the request is queued, so further
                                                            // scroll events at the bottom reach the waiting
                                                            // toast instead of sending a second request.
                                                            isLoadingMore = true;
                                                            // ceng is made visible while the request runs and is
                                                            // hidden again on each outcome below.
                                                            ceng.setVisibility(View.VISIBLE);
                                                            try {
                                                                // Same filters as the first request, with the page
                                                                // number in place of pageNo.
                                                                HttpUtil.tao2OkHttpRequest(TaoApi2.SendMsg(q,is_tmall,include_good_rate, String.valueOf(page),sort,end_price,cat,material_id), new Callback() {
                                                                    @Override
                                                                    public void onFailure(@NonNull Call call, @NonNull IOException e) {
                                                                        acty.runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                ceng.setVisibility(View.GONE);
                                                                                // The flag is cleared without changing page, so the
                                                                                // next bottom scroll retries the same page.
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
                                                                        // tiqu and tiqu2 run on the callback thread. tiqu2
                                                                        // also stores this page's unfiltered size in jitiao,
                                                                        // so a page of fewer than 99 items ends paging at
                                                                        // the next bottom scroll.
                                                                        final String response3=tiqu(responseText2);
                                                                        if (isGoodJson(response3)&&(response3.length()>10)) {
                                                                            final List<TaoList> more = tiqu2(response3);
                                                                            acty.runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    // Appended on the main thread, where the
                                                                                    // RecyclerView reads the list, and before
                                                                                    // notifyDataSetChanged so the new rows are drawn.
                                                                                    fruitList.addAll(more);
                                                                                    adapter1.notifyDataSetChanged();
                                                                                    ceng.setVisibility(View.GONE);
                                                                                    isLoadingMore=false;
                                                                                    // Raised only here, after a successful append, so
                                                                                    // page names the next page not yet shown.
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
                                                                                    // Once jitiao is 0, only a new first page, which
                                                                                    // runs tiqu2 again, can raise it above 98.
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
                                                            // A bottom scroll while a page is still loading only
                                                            // shows this waiting toast.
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
                                // Reached when tiqu found no item array or the array text was too
                                // short.
                                acty.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        multipleStatusView.showError();
                                        Toast.makeText(acty,"数据维护中，请稍候重试",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
        }catch(Exception e){
            // Catches exceptions thrown while the request is built or queued, before any callback
            // runs, and shows the no-network view.
            acty.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    multipleStatusView.showNoNetwork();
                    Toast.makeText(acty,"网络错误，请稍候重试",Toast.LENGTH_SHORT).show();
                }
            });

        }

    }

    // Keeps only items with commission rate above 900; falls back to the full list when fewer than 5 remain
    private static List<TaoList> tiqu2(String response2){
        Gson gson = new Gson();
        // The unfiltered list is parsed in one pass. It serves both as the fallback result and as
        // the source of jitiao.
        List<TaoList>  lists = gson.fromJson(response2, new TypeToken<List<TaoList>>() {}.getType());
        jitiao=lists.size();
        // The same text is walked element by element so that each item's commission rate can be
        // tested.
        JsonArray pstjson=new JsonParser().parse(response2).getAsJsonArray();
        TaoList bean;
        List<TaoList> initpstlist=new ArrayList<>();
        for (JsonElement item : pstjson) {
            bean = gson.fromJson(item, TaoList.class);
            // parseInt needs a whole-number string such as "1500". A decimal or missing rate
            // throws out of tiqu2.
            int rate=Integer.parseInt(bean.getCommission_rate());
            // The comparison is strict: a rate of "901" is kept and "900" is dropped.
            if(rate>900){
                initpstlist.add(bean);
            }
        }
        // With fewer than 5 matches the filter is discarded. For example, 100 items with 3 above
        // 900 return all 100, while 20 above 900 return just those 20, in response order.
        if (initpstlist.size()<5){
            initpstlist.clear();
            initpstlist.addAll(lists);
        }
        return initpstlist;
    }

    // Extracts the item array; returns "1" when the response has an unexpected shape
    private static String tiqu(String responseText){
        // The same sentinel is returned for any failure, and the callers reject it by its length.
        String response="1";
        try {
            // Each level's value is read with getString and parsed again. A missing key or a null
            // responseText throws and falls to the catch.
            JSONObject jsonObject1 = new JSONObject(responseText);
            // The reply nests the item array under this key, then result_list, then map_data,
            // whose value is the array text.
            String a2 = jsonObject1.getString("tbk_dg_material_optional_response");
            a2 = new JSONObject(a2).getString("result_list");
            a2 = new JSONObject(a2).getString("map_data");
            response=a2;
        } catch (Exception e) {
            return response;
        }
        return response;
    }
    /**
     * JsonParser accepts any JSON value, not only arrays, so this checks syntax alone and the
     * callers add the length test.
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
