package com.example.yunyingzhishi;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.classic.common.MultipleStatusView;

import org.junit.Test;

/**
 * The app's start here, not a test: with the stand-in server up, opens the launcher screen in
 * Robolectric and prints what it shows. -Dshouji=... stands for a signed-in user of the data file.
 * Run: mvn test -Dtest=Start [-Dshouji=13800000001]
 */
public class Start extends AppTestBase {
    @Test
    public void start() {
        String shouji = System.getProperty("shouji");
        if (shouji != null) {
            login(shouji);
        }
        xuanerji act = launch();
        if (shouji == null) {
            AlertDialog dialog = latestDialog();
            System.out.println("[" + message(dialog) + "]  " + dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText()
                    + " / " + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
            return;
        }
        RecyclerView list = act.findViewById(R.id.list_view);
        MultipleStatusView statusView = act.findViewById(R.id.simple4_multiple_status_view);
        waitFor(() -> list.getChildCount() > 0 || (status(statusView) != null && !status(statusView).startsWith("加载")));
        System.out.println(status(statusView) != null ? status(statusView) : "提现列表：");
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + text(row, R.id.time) + " | " + text(row, R.id.fruit_title) + " | " + text(row, R.id.fruit_jifen));
        }
    }
}
