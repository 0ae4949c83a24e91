/*
 * Runs RequestJing.requestzixun against the data that AppTestBase's server serves, or against a
 * server of the test's own. It checks the rows it binds, its error and no-network views, and what
 * a row tap starts. Replies arrive on OkHttp threads, and views change only when the main looper
 * runs, so every check after a request polls through waitFor.
 */
package com.example.yunyingzhishi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.example.yunyingzhishi.jingdong.RequestJing;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The JD goods search list and opening a JD item. */
public class JingTest extends AppTestBase {
    /**
     * JUnit makes a new instance for each test, so each test gets fresh views and an empty queue
     * of started activities.
     */
    private final ListHost host = new ListHost();

    private void search(String keyword) {
        RequestJing.requestzixun("1", "20", keyword, host.list, host.statusView, host.ceng, host.act, host.webView);
    }

    /**
     * Waits for a laid-out row rather than an adapter, because a row's views exist only after
     * layout.
     */
    private void showRows() {
        search("京东自营");
        waitFor(() -> host.row(0) != null);
    }

    @Test
    public void searchShowsTheItemsWithThePriceAfterTheCoupon() {
        showRows();
        assertEquals(2, host.count());
        assertEquals(null, status(host.statusView));
        View row = host.row(0);
        assertEquals("京东自营 蓝牙耳机 降噪", text(row, R.id.fruit_title2));
        assertEquals("现价99.9,券后价79.90", text(row, R.id.fruit_xianjia));
        assertEquals("领京东20元券", text(row, R.id.fruit_qiangquan));
        assertEquals("现价59,券后价49.00", text(host.row(1), R.id.fruit_xianjia));
    }

    @Test
    public void noItemsShowTheErrorViewAndNoNetworkItsView() {
        search("没有这种商品");
        waitFor(() -> "数据维护中，请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("出错了，点击刷新重试", status(host.statusView));
        // The property still names the closed port, so the next search fails when it connects and
        // takes the network-error path.
        noNetwork();
        search("京东自营");
        waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("没有网络连接", status(host.statusView));
    }

    @Test
    public void tappingAnItemOpensItsPromotionLinkWithoutTheJdApp() {
        showRows();
        host.row(0).performClick();
        assertEquals(View.VISIBLE, host.ceng.getVisibility());
        assertEquals(View.VISIBLE, host.webView.getVisibility());
        waitFor(() -> "未检测到京东客户端".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, host.ceng.getVisibility());
        assertEquals(View.GONE, host.webView.getVisibility());
        assertEquals(0xffffe4e1, ((ColorDrawable) host.row(0).findViewById(R.id.fruit_title2).getBackground()).getColor());
        Intent view = shadowOf(host.act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The coupon URL arrives percent-encoded as the coupon query parameter of the promotion
        // link.
        assertEquals("https://u.jd.com/100012?coupon=https%3A%2F%2Fcoupon.m.jd.com%2Fcoupons%2Fshow.action%3Fkey%3Dk100012",
                view.getDataString());
        // a tap before the next layout after a change, while its position is unknown
        View row = host.row(1);
        // After notifyDataSetChanged, adapter positions are unknown until the next layout, so this
        // tap must leave the overlay hidden.
        host.list.getAdapter().notifyDataSetChanged();
        row.performClick();
        assertEquals(View.GONE, host.ceng.getVisibility());
    }

    @Test
    public void promotionFailuresOpenNothingAndHideTheOverlay() throws Exception {
        showRows();
        // This server takes over the property for the block; its HTML body is not the expected
        // JSON, and the app reports that as maintenance.
        try (MockWebServer union = ownServer(new MockResponse().setBody("<html>busy</html>"))) {
            host.row(1).performClick();
            waitFor(() -> "数据维护中，请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("jd.union.open.promotion.common.get", union.takeRequest().getRequestUrl().queryParameter("method"));
        }
        assertEquals(null, shadowOf(host.act).getNextStartedActivity());
        assertEquals(View.GONE, host.webView.getVisibility());
        // the server is gone
        host.row(1).performClick();
        // The try block closed the server but the property still names its port, so this tap fails
        // with a network error and hides both views again.
        waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, host.ceng.getVisibility());
        assertEquals(View.GONE, host.webView.getVisibility());
    }
}
