/*
 * Runs the two Taobao list requests: RequestTao for one material and RequestTao2 for a filtered
 * search. They run against the data file or against MockWebServer pages built here. The tests
 * check binding, paging, the end of paging and row taps. Paging starts when a test scrolls the
 * RecyclerView to its last position; each new page comes from the next page_no and is appended to
 * the rows. A newer request on the same RecyclerView must take paging over from the older one.
 */
package com.example.yunyingzhishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.yunyingzhishi.tao3.RequestTao2;
import com.example.yunyingzhishi.taogaofan.RequestTao;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The two Taobao lists and opening a Taobao item. */
public class TaoTest extends AppTestBase {
    private final ListHost host = new ListHost();

    private void optimus(String leimu) {
        RequestTao.requestzixun(leimu, "1", host.list, host.statusView, host.ceng, host.act);
    }

    private void optional(String q) {
        RequestTao2.requestzixun(q, "false", "false", "1", "tk_rate_des", "", "", "", host.list, host.statusView, host.ceng, host.act);
    }

    /** A page of the test's own, for paging past what the data file holds: count items, the first rated commission. */
    private static MockResponse page(String list, int count, int rated, int commission) {
        // The body has the list response's shape {list:{result_list:{map_data:[…]}}}, with item
        // ids 0 to count-1.
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < count; i++) {
            // Items below index rated get the given commission_rate and the rest get 100;
            // page(list, 100, 5, 901) gives five items at 901 and 95 at 100.
            items.append(i == 0 ? "" : ",").append("{\"item_id\":\"").append(i).append("\",\"title\":\"商品").append(i)
                    .append("\",\"zk_final_price\":\"10\",\"coupon_amount\":\"1\",\"volume\":\"1\",\"commission_rate\":\"")
                    .append(i < rated ? commission : 100).append("\"}");
        }
        return new MockResponse().setBody("{\"" + list + "\":{\"result_list\":{\"map_data\":[" + items + "]}}}");
    }

    private void scrollToBottom() {
        host.list.scrollToPosition(host.count() - 1);
    }

    /** Two full first pages in turn: a bottom scroll then pages the second one, and an empty page ends it. */
    private void pagesOnlyTheLatestListUntilAnEmptyPage(String list, int full, Runnable first, Runnable second,
                                                        String parameter, String latest) throws Exception {
        // Serves three replies in order: the first list's page, the second list's page, then an
        // empty page for the second list's next page.
        try (MockWebServer own = ownServer(page(list, full, 0, 0), page(list, full, 0, 0), page(list, 0, 0, 0))) {
            first.run();
            waitFor(() -> host.count() == full);
            RecyclerView.Adapter<?> before = host.list.getAdapter();
            second.run();
            // Waits for the adapter to change rather than for a count, because both first pages
            // hold the same number of items.
            waitFor(() -> host.list.getAdapter() != before);
            // Clears earlier toasts so the assertion below sees only what this scroll produced.
            ShadowToast.reset();
            scrollToBottom();
            waitFor(() -> own.getRequestCount() == 3);
            // the first list's listener is gone: no second listener toasts that a page is loading
            assertEquals(null, ShadowToast.getTextOfLatestToast());
            // Skips the two first-page requests, so the next request taken is the one the scroll
            // made.
            own.takeRequest();
            own.takeRequest();
            assertEquals(latest, own.takeRequest().getRequestUrl().queryParameter(parameter));
            // The paging request has finished once ceng is hidden again.
            waitFor(() -> host.ceng.getVisibility() == View.GONE);
            // to the top and back: a new bottom scroll with no rows added
            host.list.scrollToPosition(0);
            waitFor(() -> host.row(0) != null);
            scrollToBottom();
            // After the empty page, a bottom scroll only reports the end with 没有了.
            waitFor(() -> "没有了".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void highCommissionListShowsTheMaterialsItems() {
        // In the data file, material 3756 has three items and 9999 has none, which ends on the
        // error view.
        optimus("3756");
        waitFor(() -> host.row(0) != null);
        assertEquals(3, host.count());
        View row = host.row(0);
        assertEquals("纯棉T恤 男 夏季", text(row, R.id.fruit_title2));
        // The line has a leading newline, price 29.9, price after the 5 coupon as 24.90 with two
        // decimals, and 300 buyers.
        assertEquals("\n现价￥29.9，券后价24.90，300人付款", text(row, R.id.fruit_xianjia));
        assertEquals("领5优惠券", text(row, R.id.fruit_qiangquan));
        optimus("9999");
        waitFor(() -> "出错了，点击刷新重试".equals(status(host.statusView)));
    }

    @Test
    public void highCommissionListPagesWhileAPageHoldsMoreThan37() throws Exception {
        String list = "tbk_dg_optimus_material_response";
        // Pages of 38 keep paging because 38 is above 37; the 5-item third page ends it, so the
        // fourth scroll only shows a toast.
        try (MockWebServer own = ownServer(page(list, 38, 0, 0), page(list, 38, 0, 0), page(list, 5, 0, 0))) {
            optimus("3756");
            waitFor(() -> host.count() == 38);
            assertEquals("1", own.takeRequest().getRequestUrl().queryParameter("page_no"));
            scrollToBottom();
            // Each page is appended: 38 + 38 = 76, then 76 + 5 = 81.
            waitFor(() -> host.count() == 76);
            assertEquals("2", own.takeRequest().getRequestUrl().queryParameter("page_no"));
            scrollToBottom();
            waitFor(() -> host.count() == 81);
            assertEquals("3", own.takeRequest().getRequestUrl().queryParameter("page_no"));
            scrollToBottom();
            waitFor(() -> "没有了".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void highCommissionListPagesOnlyTheLatestMaterialAndEndsOnAnEmptyPage() throws Exception {
        // 38 items are enough for the material list to page, since it pages above 37.
        pagesOnlyTheLatestListUntilAnEmptyPage("tbk_dg_optimus_material_response", 38,
                () -> optimus("3756"), () -> optimus("3767"), "material_id", "3767");
    }

    @Test
    public void searchListFallsBackToTheWholePageWhenFewerThan5PassTheCommission() {
        // 4 of the 6 items are above 900
        optional("");
        waitFor(() -> host.row(0) != null);
        // Fewer than 5 pass, so all 6 rows show rather than just the 4.
        assertEquals(6, host.count());
        assertEquals("蓝牙耳机 无线", text(host.row(0), R.id.fruit_title2));
        optional("没有这种商品");
        waitFor(() -> "数据维护中，请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("出错了，点击刷新重试", status(host.statusView));
    }

    @Test
    public void searchListKeepsHighCommissionItemsAndPagesWhileAPageHoldsMoreThan98() throws Exception {
        String list = "tbk_dg_material_optional_response";
        // Only the first page's 5 items at 901 pass; the 3-item second page is delayed 300 ms, so
        // its request is counted before its reply comes.
        try (MockWebServer own = ownServer(page(list, 100, 5, 901), page(list, 3, 0, 0).setBodyDelay(300, TimeUnit.MILLISECONDS))) {
            optional("杯");
            waitFor(() -> host.count() == 5);
            assertEquals("杯", own.takeRequest().getRequestUrl().queryParameter("q"));
            scrollToBottom();
            waitFor(() -> own.getRequestCount() == 2);
            // the reply has come, but the main looper has not run since
            Thread.sleep(1000);
            // Still 5, because the reply's rows are applied only on the main looper, which waitFor
            // idles next.
            assertEquals(5, host.count());
            // 5 + 3 = 8: none of the second page's items pass, which is fewer than 5, so the whole
            // page is added.
            waitFor(() -> host.count() == 8);
            assertEquals("2", own.takeRequest().getRequestUrl().queryParameter("page_no"));
            // A 3-item page is not above 98, so this scroll only reports the end.
            scrollToBottom();
            waitFor(() -> "没有了".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void searchListPagesOnlyTheLatestSearchAndEndsOnAnEmptyPage() throws Exception {
        pagesOnlyTheLatestListUntilAnEmptyPage("tbk_dg_material_optional_response", 100,
                () -> optional("杯"), () -> optional("碗"), "q", "碗");
    }

    @Test
    public void tappingAnItemOpensItsCouponPageCreditedToTheUserOrAGuest() {
        optimus("3756");
        waitFor(() -> host.row(0) != null);
        host.row(0).performClick();
        assertEquals(0xffffe4e1, ((ColorDrawable) host.row(0).findViewById(R.id.fruit_title2).getBackground()).getColor());
        Intent started = shadowOf(host.act).getNextStartedActivity();
        assertEquals(taobaoweb.class.getName(), started.getComponent().getClassName());
        assertEquals("纯棉T恤 男 夏季", started.getStringExtra("title"));
        // When nobody is signed in, the link is credited to youke_qita through an appended shouji
        // parameter.
        assertEquals("https://uland.taobao.com/coupon/edetail?e=60000&shouji=youke_qita", started.getStringExtra("url"));
        // After login, shouji carries the number stored under loginyunyingzhishi.
        login("13800000001");
        host.row(1).performClick();
        assertTrue(shadowOf(host.act).getNextStartedActivity().getStringExtra("url").endsWith("?e=60001&shouji=13800000001"));
        // a tap before the next layout after a change, while its position is unknown
        View row = host.row(2);
        // With positions unknown until the next layout, this tap starts nothing.
        host.list.getAdapter().notifyDataSetChanged();
        row.performClick();
        assertEquals(null, shadowOf(host.act).getNextStartedActivity());
    }
}
