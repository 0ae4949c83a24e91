/*
 * Shows a list screen for a logged-in user or asks the user to log in. onCreate reads the isLogin
 * flag and loginShouji string from the loginyunyingzhishi preferences. When the flag is set, it
 * passes them with the RecyclerView and MultipleStatusView to RequestErji.requestzixun; otherwise
 * it shows a dialog whose two buttons both finish the screen, one after calling GoTao.loginTao2.
 * Tapping the time view repeats the request while logged in.
 */
package com.example.yunyingzhishi;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.classic.common.MultipleStatusView;
import com.example.yunyingzhishi.erji.RequestErji;
import com.example.yunyingzhishi.other.GoTao;

public class xuanerji extends AppCompatActivity {
    RecyclerView recyclerView;
    Toolbar toolbar;
    MultipleStatusView multipleStatusView;
    /**
     * Re-read from preferences before each request, so it holds the latest stored value.
     */
    String shouji;

    View.OnClickListener mToobarNavigationOnclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xuanerji);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        toolbar = findViewById(R.id.toolbarr);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(mToobarNavigationOnclick);
        // The flag is read again at tap time, so a login stored after onCreate takes effect on the
        // next tap.
        SharedPreferences sp = getSharedPreferences("loginyunyingzhishi", MODE_PRIVATE);
        TextView authorization = findViewById(R.id.time);
        // Set before recyclerView and multipleStatusView are assigned below. It reads those fields
        // only when tapped, after onCreate has set them.
        authorization.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sp.getBoolean("isLogin",false))
                {
                    shouji = sp.getString("loginShouji","");
                    RequestErji.requestzixun(shouji,recyclerView,multipleStatusView,xuanerji.this);
                }
            }
        });
        recyclerView = findViewById(R.id.list_view);
        multipleStatusView = findViewById(R.id.simple4_multiple_status_view);
        if (sp.getBoolean("isLogin",false))
        {
            shouji = sp.getString("loginShouji","");
            RequestErji.requestzixun(shouji,recyclerView,multipleStatusView,xuanerji.this);
        }
        else
        {
            // With setCancelable(false), the dialog closes only through its two buttons, and both
            // finish this screen.
            AlertDialog dialog2 = new AlertDialog.Builder(xuanerji.this, R.style.DialogStyle)
                    .setCancelable(false)
                    .setTitle("提示")
                    .setMessage("需要淘宝授权登录")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            xuanerji.this.finish();
                        }
                    })
                    .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            GoTao.loginTao2(xuanerji.this);
                            xuanerji.this.finish();

                        }
                    })
                    .create();
            dialog2.show();
            // The buttons are fetched after show(), once the dialog has built its views, so their
            // colors can be set.
            Button nagativeButton = dialog2.getButton(AlertDialog.BUTTON_NEGATIVE);
            nagativeButton.setTextColor(getResources().getColor(R.color.lavender));
            Button positiveButton = dialog2.getButton(AlertDialog.BUTTON_POSITIVE);
            positiveButton.setTextColor(Color.BLACK);

        }

    }
}
