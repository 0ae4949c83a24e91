/*
 * Drives the withdrawal-list activity under Robolectric and checks what a user sees. Signed out,
 * it shows a sign-in prompt. Signed in, it shows rows that page as the list is scrolled, error and
 * no-network views that a tap reloads, and a confirm-then-withdraw flow with its refusals and
 * failures. Tests that need replies the data file cannot give start a MockWebServer of their own
 * with queued responses. Asynchronous loads are mostly awaited by polling a condition.
 */
package com.example.yunyingzhishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.classic.common.MultipleStatusView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;

/** The withdrawal list, the sign-in prompt and withdrawal to Alipay, from the launcher. */
public class XuanerjiTest extends AppTestBase {

    private RecyclerView list(xuanerji act) {
        return act.findViewById(R.id.list_view);
    }

    private MultipleStatusView statusView(xuanerji act) {
        return act.findViewById(R.id.simple4_multiple_status_view);
    }

    private View row(xuanerji act, int position) {
        return list(act).findViewHolderForAdapterPosition(position).itemView;
    }

    private xuanerji launchWithRows() {
        login("13800000001");
        xuanerji act = launch();
        // Both the adapter and a bound first row are awaited, because the list fills only after
        // the first page arrives.
        waitFor(() -> list(act).getAdapter() != null && row(act, 0) != null);
        return act;
    }

    @Test
    public void signedOutPromptCancelClosesTheScreen() {
        xuanerji act = launch();
        AlertDialog dialog = latestDialog();
        assertEquals("需要淘宝授权登录", message(dialog));
        // The prompt cannot be dismissed by back or an outside tap, so the tests below cover its
        // two buttons: cancel finishes with no new screen, OK opens the Taobao sign-in page and
        // finishes.
        assertFalse(shadowOf(dialog).isCancelable());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(act.isFinishing());
        assertEquals(null, shadowOf(act).getNextStartedActivity());
    }

    @Test
    public void signedOutPromptOkOpensTaobaoSignIn() {
        xuanerji act = launch();
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(taobaoweb.class.getName(), started.getComponent().getClassName());
        assertEquals("https://login.m.taobao.com/login.htm", started.getStringExtra("url"));
        assertTrue(act.isFinishing());
    }

    @Test
    public void signedInShowsTheRowsAndPagesAtTheBottom() {
        xuanerji act = launchWithRows();
        // A null status text means the status view shows its content and no status message.
        assertEquals(null, status(statusView(act)));
        View first = row(act, 0);
        // The time field shows the row's state rather than a time: row 0 is confirmed and not
        // withdrawn, row 1 unconfirmed and row 2 already withdrawn.
        assertEquals("提现到支付宝", text(first, R.id.time));
        assertEquals("2026-12-01 夏季清凉T恤", text(first, R.id.fruit_title));
        assertEquals("转发确认：ok，提现状态：no", text(first, R.id.fruit_jifen));
        assertEquals("待您转发确认", text(row(act, 1), R.id.time));
        assertEquals("您已提现", text(row(act, 2), R.id.time));
        // a full first page of 7 rows: the bottom brings page 2, whose 2 rows end the list
        list(act).scrollToPosition(6);
        // StandInServer pages by 7, so 9 rows come as rows 0 to 6 on page 1 and subList(7, 9) on
        // page 2. Reaching position 8 asks for page 3, whose start of 14 lies past the end, so it
        // comes back empty.
        waitFor(() -> list(act).getAdapter().getItemCount() == 9);
        list(act).scrollToPosition(8);
        waitFor(() -> "没有了".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A page of the test's own: count confirmed rows. */
    private static MockResponse rows(int count) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // The comma goes before every object but the first, so rows(2) gives an array of ids
            // "0" and "1", and rows(0) gives [].
            rows.append(i == 0 ? "" : ",").append("{\"id\":\"").append(i)
                    .append("\",\"title\":\"行\",\"time2\":\"\",\"shouru\":\"1\",\"zhuangtai\":\"ok\",\"tixian\":\"no\"}");
        }
        return new MockResponse().setBody("[" + rows + "]");
    }

    @Test
    public void aLaterPageJoinsTheListOnlyOnTheUiThread() throws Exception {
        login("13800000001");
        // Page 1 is full at 7 rows, so scrolling to its end requests page 2, held back 300 ms so
        // that it lands while the test thread sleeps.
        try (MockWebServer own = ownServer(rows(7), rows(2).setBodyDelay(300, TimeUnit.MILLISECONDS))) {
            xuanerji act = launch();
            waitFor(() -> row(act, 0) != null);
            list(act).scrollToPosition(6);
            waitFor(() -> own.getRequestCount() == 2);
            // the reply has come, but the main looper has not run since
            Thread.sleep(1000);
            // The reply has had a second to arrive, so a count of 9 here would mean the rows were
            // added off the main thread.
            assertEquals(7, list(act).getAdapter().getItemCount());
            waitFor(() -> list(act).getAdapter().getItemCount() == 9);
        }
    }

    @Test
    public void shortOrNonListReplyShowsTheErrorView() throws Exception {
        login("13900000000");
        xuanerji act = launch();
        // The reply for this number is taken as a failed load: a toast plus the error view.
        waitFor(() -> "数据维护中，请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("出错了，点击刷新重试", status(statusView(act)));
        // A reply that is a JSON object rather than an array must give the same toast on reload.
        // The toast is reset first so the earlier one cannot satisfy the wait.
        try (MockWebServer own = ownServer(new MockResponse().setBody("{\"msg\":\"维护中\"}"))) {
            ShadowToast.reset();
            act.findViewById(R.id.time).performClick();
            waitFor(() -> "数据维护中，请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void noNetworkThenTappingTimeLoadsAgain() throws Exception {
        noNetwork();
        login("13800000001");
        xuanerji act = launch();
        waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("没有网络连接", status(statusView(act)));
        startServer();
        act.findViewById(R.id.time).performClick();
        // Tapping the time view reloads, and a content status after the adapter appears shows the
        // no-network view was replaced.
        waitFor(() -> list(act).getAdapter() != null);
        assertEquals(null, status(statusView(act)));
    }

    @Test
    public void withdrawingAConfirmedRowSavesItAndOpensTheResult() {
        System.setProperty("alipay.user_id", "2088000000000001");
        xuanerji act = launchWithRows();
        row(act, 0).performClick();
        AlertDialog dialog = latestDialog();
        assertEquals("确认提现到支付宝", message(dialog));
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        // The row on screen is updated in place before any reload. The result screen's title is 提现
        // followed by the server reply, here 提现成功.
        assertEquals("转发确认：ok，提现状态：ok", text(row(act, 0), R.id.fruit_jifen));
        Intent started = shadowOf(act).getNextStartedActivity();
        assertEquals(taobaoweb.class.getName(), started.getComponent().getClassName());
        assertEquals("提现成功", started.getStringExtra("title"));
        // the server now lists the row as withdrawn
        RecyclerView.Adapter<?> before = list(act).getAdapter();
        // The refreshed list arrives as a new adapter, so waiting for an adapter other than the
        // old one tells when the reload has finished.
        act.findViewById(R.id.time).performClick();
        waitFor(() -> list(act).getAdapter() != before && row(act, 0) != null);
        assertEquals("您已提现", text(row(act, 0), R.id.time));
    }

    @Test
    public void rowsThatCannotBeWithdrawnAreRefused() {
        xuanerji act = launchWithRows();
        row(act, 1).performClick();
        assertEquals("无效，该条转发未确认，请点击转发链接确认,如已确认请刷新当前页面", message(latestDialog()));
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        row(act, 2).performClick();
        assertEquals("无效，该条转发已提现", message(latestDialog()));
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        // a tap before the next layout after a change, while its position is unknown
        View row = row(act, 1);
        list(act).getAdapter().notifyDataSetChanged();
        // After notifyDataSetChanged the old holder's adapter position is RecyclerView.NO_POSITION
        // until the next layout. Such a tap must get the already-withdrawn notice.
        row.performClick();
        assertEquals("无效，该条转发已提现", message(latestDialog()));
    }

    @Test
    public void withdrawalFailures() throws Exception {
        xuanerji act = launchWithRows();
        // Alipay sign-in cancelled: no user_id, nothing is saved
        row(act, 0).performClick();
        // The AuthTask in stubs answers status 6001 when alipay.user_id is unset or empty.
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "支付宝授权失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("转发确认：ok，提现状态：no", text(row(act, 0), R.id.fruit_jifen));
        // a second withdrawal of the same row
        System.setProperty("alipay.user_id", "2088000000000001");
        // The second pass still reaches the server after the first succeeded, since its failure
        // text can come only from saveerji finding the row already withdrawn.
        for (String reply : new String[]{"成功", "失败：该条已提现"}) {
            row(act, 0).performClick();
            click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
            waitFor(() -> reply.equals(ShadowToast.getTextOfLatestToast()));
        }
        // A refused save shows up in the result title as 提现 plus the reply.
        assertEquals("提现失败：该条已提现", shadowOf(act).getNextStartedActivity().getStringExtra("title"));
        // no network
        noNetwork();
        row(act, 0).performClick();
        click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        // the save request fails
        ShadowToast.reset();
        MockResponse lost = new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
        // The first queued reply answers the auth-info request. Each later request is cut off once
        // read, so none of up to three save attempts gets a reply.
        try (MockWebServer own = ownServer(new MockResponse().setBody("auth_type=AUTHACCOUNT"), lost, lost, lost)) {
            row(act, 0).performClick();
            click(latestDialog(), AlertDialog.BUTTON_POSITIVE);
            waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
            // The first recorded request is the auth-info one. The second being saveerji shows the
            // network error came from the save, not from sign-in.
            own.takeRequest();
            assertEquals("/index.php/Home/admin/saveerji", own.takeRequest().getPath());
        }
    }

}
