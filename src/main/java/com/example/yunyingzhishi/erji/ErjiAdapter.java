/*
 * Lists ErjiList rows in a RecyclerView and runs a withdrawal flow when a row is tapped. Each tap
 * picks one of three dialog messages from the row's getZhuangtai and getTixian values. Confirming
 * fetches a parameter string from the server and passes it to AuthTask.authV2. The user_id from
 * that result is then sent with the row's getId and getShouru through
 * HttpUtil.saveerjiOkHttpRequest. The server's reply is shown as a toast, and taobaoweb opens with
 * that reply in its title and address. The list is held by reference and shared with the caller,
 * and every UI change from a network callback is posted through runOnUiThread.
 */
package com.example.yunyingzhishi.erji;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.example.yunyingzhishi.R;
import com.example.yunyingzhishi.other.HttpUtil;
import com.example.yunyingzhishi.taobaoweb;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

public class ErjiAdapter extends RecyclerView.Adapter<ErjiAdapter.ViewHolder> {
    /**
     * The caller's list, not a copy: rows that RequestErji appends to it appear here after
     * notifyDataSetChanged.
     */
    private List<ErjiList> mfruitList;
    private FragmentActivity act;
    /**
     * One builder serves every row; each tap sets the message and buttons on it again before
     * create builds a new dialog.
     */
    private AlertDialog.Builder alertDialog;

    public ErjiAdapter(List<ErjiList> fruitList, FragmentActivity act) {
        mfruitList = fruitList;
        this.act = act;
        // With setCancelable(false), back or an outside touch does not close the dialog; only its
        // buttons do.
        alertDialog = new AlertDialog.Builder(act, R.style.DialogStyle)
                .setCancelable(false)
                .setTitle("提示");
    }

    /**
     * Keeps the whole row view for the click listener, plus the three text views that
     * onBindViewHolder fills.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View fruitView;
        TextView time;
        TextView fruittitle;
        TextView fruitjifen;

        private ViewHolder(View view) {
            super(view);
            fruitView = view;
            time = view.findViewById(R.id.time);
            fruittitle = view.findViewById(R.id.fruit_title);
            fruitjifen = view.findViewById(R.id.fruit_jifen);
        }
    }

    @Override
    public @NonNull
    ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the layout's params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tixian_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        // The listener is set once, when the holder is created, so a recycled holder keeps one
        // listener and reads its row only on click.
        holder.fruitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the row is clicked, not captured at bind time, so it
                // follows later notifyDataSetChanged calls on the shared list. It is unknown until
                // the next layout after such a call, and the tap is then ignored.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                final ErjiList fruit = mfruitList.get(position);
                // Example: getZhuangtai "ok" and getTixian "no" skips both checks and reaches the
                // confirmation branch; any getZhuangtai other than "ok" stops at the first
                // message.
                if (!fruit.getZhuangtai().equals("ok")) {
                    alertDialog.setMessage("无效，该条转发未确认，请点击转发链接确认,如已确认请刷新当前页面");
                    alertDialog.setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface di, int i) {
                            di.cancel();
                        }
                    });
                } else if (fruit.getTixian().equals("ok")) {
                    alertDialog.setMessage("无效，该条转发已提现");
                    alertDialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface di, int i) {
                            di.cancel();
                        }
                    });
                } else {
                    alertDialog.setMessage("确认提现到支付宝");
                    alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface di, int i) {
                            di.cancel();
                        }
                    });
                    alertDialog.setPositiveButton("去提现", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface di, int i) {
                            // The dialog closes before the request starts, so nothing is left open
                            // while the network calls and the sign-in run.
                            di.cancel();
                            //获取支付宝授权参数信息
                            try {
                                // The response body from this address becomes the argument string
                                // for authV2.
                                HttpUtil.tao2OkHttpRequest("https://www.app-server.example/index.php/Home/admin/zhifubao", new okhttp3.Callback() {
                                    @SuppressLint("SetTextI18n")
                                    @Override
                                    public void onResponse(Call call, okhttp3.Response response) throws IOException {
                                        String responseData = null;
                                        if (response.body() != null) {
                                            responseData = response.body().string();
                                        }
                                        // authV2 returns only after the user finishes signing in.
                                        // It runs inside the network callback, not on the UI
                                        // thread, which is why later UI work is posted back with
                                        // runOnUiThread.
                                        Map<String, String> authResult = new AuthTask(act).authV2(responseData, true);
                                        String result = authResult.get("result");
                                        // The result is a query-style string, so it is placed
                                        // after a placeholder host to let Uri parse it. Example:
                                        // "a=1&user_id=123" gives snduserid "123".
                                        Uri u = Uri.parse("http://app-server.example?" + result);
                                        String snduserid = u.getQueryParameter("user_id");
                                        // A cancelled or failed sign-in gives no user_id, and nothing
                                        // is saved.
                                        if (snduserid == null) {
                                            act.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(act, "支付宝授权失败", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            return;
                                        }
                                        // Sends the tapped row's getId, the signed-in user_id and
                                        // the row's getShouru; the row object was captured as
                                        // final when the tap happened.
                                        HttpUtil.saveerjiOkHttpRequest(fruit.getId(), snduserid, fruit.getShouru(), new okhttp3.Callback() {
                                            @SuppressLint("SetTextI18n")
                                            @Override
                                            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                                                // The body is read on the callback thread and kept
                                                // in a final local, so the Runnable below can
                                                // compare it and show it.
                                                final String responsez = response.body().string();
                                                act.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(act, responsez, Toast.LENGTH_SHORT).show();
                                                        // Both branches open the same page. The server's
                                                        // reply text is appended to the title and to the URL
                                                        // path. Only the row label changes to show "ok". The
                                                        // ErjiList object keeps its old values, so a rebind
                                                        // shows them again.
                                                        if (responsez.equals("成功")) {
                                                            holder.fruitjifen.setText("转发确认：" + "ok" + "，提现状态：ok");
                                                            taobaoweb.actionStart(act, "提现" + responsez, "https://yy.app-server.example/index.php/Home/Tongji/zhiti/title/" + responsez);
                                                        } else {
                                                            taobaoweb.actionStart(act, "提现" + responsez, "https://yy.app-server.example/index.php/Home/Tongji/zhiti/title/" + responsez);
                                                        }
                                                    }
                                                });

                                            }
                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                                act.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        Toast.makeText(act, "网络错误", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        act.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(act, "网络错误", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                });
                            } catch (Exception e) {
                                act.runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(act, "网络错误，请稍候重试", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                        }
                    });
                }
                // Buttons exist only after show, so their colours are set after dia.show().
                AlertDialog dia = alertDialog.create();
                dia.show();
                dia.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(act.getResources().getColor(R.color.lavender));
                dia.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
            }
        });
        return holder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The label checks getZhuangtai against "no", while a click checks for anything other than
        // "ok". Example: getZhuangtai "no" gives "待您转发确认" whatever getTixian holds.
        ErjiList fruit = mfruitList.get(position);
        if (fruit.getZhuangtai().equals("no")) {
            holder.time.setText("待您转发确认");
        } else if (fruit.getTixian().equals("ok")) {
            holder.time.setText("您已提现");
        } else {
            holder.time.setText("提现到支付宝");
        }
        // time2 is joined directly to the title with no separator.
        holder.fruittitle.setText(fruit.getTime2() + fruit.getTitle());
        // Shows the raw field values, for example "转发确认：ok，提现状态：no".
        holder.fruitjifen.setText("转发确认：" + fruit.getZhuangtai() + "，提现状态：" + fruit.getTixian());
    }

    @Override
    public int getItemCount() {
        // Counts the shared list, so the count grows as RequestErji appends later pages.
        return mfruitList.size();
    }


}
