/*
 * Shows coupon products as RecyclerView rows and, when a row is tapped, requests that item's
 * promotion link and opens it through the Kepler web view service. Each row's click listener looks
 * up the item at tap time and makes the passed-in progress bar and web view visible. It then sends
 * a request built from the item's material URL and coupon link. On the UI thread it either opens
 * the extracted clickURL or shows a toast. The activity, web view and progress bar are shared by
 * all rows, so overlapping taps drive the same two views.
 */
package com.example.yunyingzhishi.jingdong;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.yunyingzhishi.R;
import com.example.yunyingzhishi.other.HttpUtil;
import com.jd.kepler.res.ApkResources;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.login.KeplerApiManager;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class JingAdapter extends RecyclerView.Adapter<JingAdapter.ViewHolder> {

    /**
     * The caller's list is stored as is; adapter positions index straight into it, so it must not
     * change without notifying the adapter.
     */
    private List<JingList> mFruitList;
    private FragmentActivity act;
    private WebView webView;
    private ProgressBar ceng;


    /**
     * One empty attach parameter object is reused for every page opened from this adapter.
     */
    private KeplerAttachParameter mKeplerAttachParameter = new KeplerAttachParameter();

    /**
     * Receives the outcome of openAppWebViewPage; only statuses 3, 4, 2 and -1100 are handled, and
     * any other status does nothing.
     */
    private OpenAppAction mOpenAppAction = new OpenAppAction() {
        @Override
        public void onStatus(int status, String url) {
            //status状态值说明：
            //-1100: 检查网络是否正常以及服务器域名是否设置了JS权限
            if (status == 3) {//not install jingdong
                //此处最好给用户toast提示，或者做您认为需要的操作
                Toast.makeText(act, "未检测到京东客户端", Toast.LENGTH_SHORT).show();
                // For status 3 the url handed to the callback is opened with a generic view
                // intent, leaving this activity.
                Intent mIntent = new Intent(Intent.ACTION_VIEW);
                mIntent.setData(Uri.parse(url));
                act.startActivity(mIntent);//jump store download url
            } else if (status == 4) {//not in whitelist
                //此处还是给用户toast提示，或者做您认为需要的操作
                Toast.makeText(act, "url不在白名单，你可以手动打开以下链接地址：" + url + " ,code=" + status, Toast.LENGTH_SHORT).show();
            } else if (status == 2) {
                Toast.makeText(act, "呼起协议异常" + " ,code=" + status, Toast.LENGTH_SHORT).show();
            } else if (status == -1100) {
                // The message text comes from the Kepler resource singleton under the key
                // kepler_check_net, with the code and url appended.
                Toast.makeText(act, ApkResources.getSingleton().getString("kepler_check_net") + " ,code=" + status + " ,url=" + url, Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * Finds the row's child views once per inflated row; xuanpinView is the whole row and is the
     * view that takes the click.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View xuanpinView;
        ImageView fruitimage;
        TextView fruittitle;
        TextView fruitxianjia;
        TextView fruitquanhoujia;
        TextView fruitqiangquan;

        private ViewHolder(View view) {
            super(view);
            xuanpinView = view;
            fruitimage = view.findViewById(R.id.imageView2);
            fruittitle = view.findViewById(R.id.fruit_title2);
            fruitxianjia = view.findViewById(R.id.fruit_xianjia);
            fruitquanhoujia = view.findViewById(R.id.fruit_quanhoujia2);
            fruitqiangquan = view.findViewById(R.id.fruit_qiangquan);
        }

    }

    public JingAdapter(List<JingList> fruitList, FragmentActivity act, WebView webView, ProgressBar ceng) {
        mFruitList = fruitList;
        this.act = act;
        this.webView = webView;
        this.ceng = ceng;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tao2_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // The listener is attached once per holder, not per bind, so it reads the current position
        // at click time instead of capturing one.
        holder.xuanpinView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // NO_POSITION means the holder is not tied to an item right now, for example while
                // its item is being removed, so the tap is ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                JingList fruit = mFruitList.get(position);
                // Both are shown before the request starts, and every outcome hides them again.
                ceng.setVisibility(View.VISIBLE);
                webView.setVisibility(View.VISIBLE);
                try {
                    // The request URL is built inside the try, so an exception there, such as
                    // getCouponInfo on an item with no coupons, lands in the catch below instead
                    // of escaping onClick.
                    HttpUtil.tao2OkHttpRequest(Jing2Api.SendMsg(fruit.getMaterialUrl(), fruit.getCouponInfo()), new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    webView.setVisibility(View.GONE);
                                    ceng.setVisibility(View.GONE);
                                    Toast.makeText(act, "网络错误", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // A missing body yields null, which tiqu turns into "1" and so into
                            // the maintenance toast.
                            String responseText = response.body() != null ? response.body().string() : null;
                            final String responseText0 = tiqu(responseText);

                            act.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The tapped row's title is tinted once any response arrives,
                                    // whether or not a link was found; onBindViewHolder clears it
                                    // on the next bind.
                                    holder.fruittitle.setBackgroundColor(Color.parseColor("#ffe4e1"));
                                    webView.setVisibility(View.GONE);
                                    ceng.setVisibility(View.GONE);
                                    // responseText0 is "1" when the response could not be parsed,
                                    // and then nothing is opened.
                                    if (responseText0.equals("1")) {
                                        Toast.makeText(act, "数据维护中，请稍候重试", Toast.LENGTH_SHORT).show();
                                    } else {
                                        // The extracted click URL is opened in the Kepler web view
                                        // service, and how that ends is reported to
                                        // mOpenAppAction.
                                        KeplerApiManager.getWebViewService().openAppWebViewPage(act, responseText0, mKeplerAttachParameter, mOpenAppAction);
                                    }
                                }
                            });
                        }
                    });
                } catch (Exception e) {
                    // Same cleanup as onFailure, hiding both views, with its own toast text.
                    act.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.setVisibility(View.GONE);
                            ceng.setVisibility(View.GONE);
                            Toast.makeText(act, "网络错误，请稍候重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JingList fruit = mFruitList.get(position);
        // A recycled holder may carry the mark of an item tapped before.
        holder.fruittitle.setBackgroundColor(Color.TRANSPARENT);
        // Glide loads the first image URL, resized to 504 by 504 pixels and center-cropped;
        // getImageInfo throws on an empty image list.
        Glide.with(act).load(fruit.getImageInfo()).override(504, 504).centerCrop().into(holder.fruitimage);
        // The after-coupon price is price minus the first coupon's discount, rounded to two
        // decimals: price "99.9" and discount "20" give "现价99.9,券后价79.90". Both strings must parse
        // as doubles or this throws.
        holder.fruitxianjia.setText("现价" + fruit.getPriceInfo() + ",券后价" + String.format("%.2f", Double.parseDouble(fruit.getPriceInfo()) - Double.parseDouble(fruit.getCou())));
        holder.fruitqiangquan.setText("领京东" + fruit.getCou() + "元券");
        holder.fruittitle.setText(fruit.getSkuName());
    }

    @Override
    public int getItemCount() {
        return mFruitList.size();
    }

    /**
     * Walks response, result, data, clickURL, reading each level with getString and parsing that
     * text again, so a level may hold a nested object or a string of JSON. A null body, a missing
     * key or bad JSON all end in the catch, which returns the sentinel "1".
     */
    private static String tiqu(String string) {
        try {
            JSONObject ob1 = new JSONObject(string);
            String data = ob1.getString("jd_union_open_promotion_common_get_response");
            JSONObject data0 = new JSONObject(data);
            data = data0.getString("result");
            JSONObject data1 = new JSONObject(data);
            data = data1.getString("data");
            JSONObject data2 = new JSONObject(data);
            return data2.getString("clickURL");

        } catch (Exception e) {
            return "1";
        }
    }
}
