/*
 * Binds TaoList items to rows of the tao2_item layout and opens an item's coupon link when its row
 * is tapped. The list is held by reference, so the request classes can append to it and call
 * notifyDataSetChanged to show new rows without a new adapter. A tap tints the row's title and
 * calls GoTao.gouTao with the link, the title and either the stored login phone or a guest tag
 * from the "loginyunyingzhishi" preferences. onBindViewHolder clears that tint when a holder is
 * reused.
 */
package com.example.yunyingzhishi.taogaofan;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.yunyingzhishi.R;
import com.example.yunyingzhishi.other.GoTao;

import java.util.List;

public class TaoAdapter extends RecyclerView.Adapter<TaoAdapter.ViewHolder> {
    private final List<TaoList> mFruitList;
    private final FragmentActivity act;
    /**
     * Read by the click handler at tap time, so logging in or out takes effect without rebuilding
     * the adapter.
     */
    private final SharedPreferences sp;
    private ProgressDialog dialog;

    public TaoAdapter(List<TaoList> mFruitList,FragmentActivity act) {
        this.mFruitList = mFruitList;
        this.act=act;
        sp=act.getSharedPreferences("loginyunyingzhishi", Context.MODE_PRIVATE);
    }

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

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tao2_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // One listener per holder, set at creation rather than in each bind.
        view.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Read at click time because the holder is reused for different items. Unknown
                // while the list is being updated, and the tap is then ignored.
                final int position=holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                final TaoList shuju = mFruitList.get(position);
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        holder.fruittitle.setBackgroundColor(Color.parseColor("#ffe4e1"));
                        // Logged-in users are passed with their stored "loginShouji" value;
                        // everyone else gets "youke_qita".
                        if(sp.getBoolean("isLogin",false)){
                            // "https:" is prepended to the stored coupon link, the same way
                            // getPict_url does for images.
                            GoTao.gouTao(act, "https:"+shuju.getCoupon_click_url(), shuju.getTitle(), sp.getString("loginShouji",""));
                        }else {
                            GoTao.gouTao(act, "https:"+shuju.getCoupon_click_url(), shuju.getTitle(), "youke_qita");
                        }
                    }
                });
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        TaoList fruit = mFruitList.get(position);
        // The first tag joins the coupon link and the position with "$", so row 3 gives the link
        // followed by "$3". The second tag holds the title.
        holder.itemView.setTag(R.id.tag_first,fruit.getCoupon_click_url()+"$"+position);
        holder.itemView.setTag(R.id.tag_second,fruit.getTitle());
        // A reused holder may carry the mark of an item clicked before.
        holder.fruittitle.setBackgroundColor(Color.TRANSPARENT);

        // Images are decoded at 504 by 504 pixels and cropped to fill the view.
        Glide.with(act).load(fruit.getPict_url()).override(504,504).centerCrop().into(holder.fruitimage);
        holder.fruittitle.setText(fruit.getTitle());
        // With zk_final_price "19.90" and coupon_amount "5", the line reads "现价￥19.90，券后价14.90，"
        // followed by the payer count. getQuanhou throws if either value is not a number.
        holder.fruitxianjia.setText("\n"+fruit.getZk_final_price()+"，券后价"+fruit.getQuanhou()+"，"+fruit.getVolume()+"人付款");
        holder.fruitqiangquan.setText("领"+fruit.getCoupon_amount()+"优惠券");
    }

    @Override
    public int getItemCount() {
        return mFruitList.size();
    }


}
