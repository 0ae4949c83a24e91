/*
 * Opens taobaoweb or taobaoweb2 from the Intent that its actionStart builds. It then calls the
 * screen's WebViewClient and WebChromeClient directly through Robolectric shadows instead of
 * loading pages. The tests check the toolbar title, where each link is routed, saving and
 * replaying the login cookie, and the back key and toolbar arrow. Each call to opened pops one
 * started activity, so a start is asserted only once.
 */
package com.example.yunyingzhishi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

/** The web page screen (taobaoweb) and the product page screen (taobaoweb2), opened through their actionStart. */
public class WebTest extends AppTestBase {
    private Activity act;
    private WebView webView;

    /**
     * Goes through actionStart so the screen gets exactly the extras the app sends.
     */
    private void open(Class<? extends Activity> screen, String title, String url) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        if (screen == taobaoweb.class) {
            taobaoweb.actionStart(caller, title, url);
        } else {
            taobaoweb2.actionStart(caller, title, url);
        }
        Intent intent = shadowOf(caller).getNextStartedActivity();
        act = Robolectric.buildActivity(screen, intent).setup().get();
        webView = act.findViewById(R.id.webview);
    }

    /**
     * true means the screen handled the link itself; false leaves the WebView to load it.
     */
    private boolean route(String url) {
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private String opened() {
        Intent next = shadowOf(act).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getDataString()
                : next.getComponent().getShortClassName() + " " + next.getStringExtra("url");
    }

    private String title() {
        return ((Toolbar) act.findViewById(R.id.toolbarr)).getTitle().toString();
    }

    private void pageTitle(String s) {
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, s);
    }

    @Test
    public void webScreenLoadsTheUrlUnderTheTitleAndTakesPageTitles() {
        open(taobaoweb.class, "淘宝授权登录", "https://login.m.taobao.com/login.htm");
        assertEquals("https://login.m.taobao.com/login.htm", shadowOf(webView).getLastLoadedUrl());
        assertEquals("淘宝授权登录", title());
        // A page title that is a URL does not replace the given title, but an ordinary one does.
        pageTitle("https://login.m.taobao.com");
        assertEquals("淘宝授权登录", title());
        pageTitle("手机淘宝网");
        assertEquals("手机淘宝网", title());
        // With this title and url, the screen keeps its title whatever the page title is.
        open(taobaoweb.class, "提现成功", "https://yy.app-server.example/index.php/Home/Tongji/zhiti/title/成功");
        pageTitle("统计");
        assertEquals("提现成功", title());
    }

    @Test
    public void webScreenRoutesLinksInItsOrder() {
        open(taobaoweb.class, "商品", "https://uland.taobao.com/coupon/edetail?e=60000");
        // These schemes go out as an implicit intent whose data is the link.
        assertTrue(route("weixin://dl/business"));
        assertEquals("weixin://dl/business", opened());
        assertTrue(route("tbopen://m.taobao.com/sales-list"));
        assertEquals("tbopen://m.taobao.com/sales-list", opened());
        // The download page and the tbopen index link are handled but start nothing.
        assertTrue(route("https://market.m.taobao.com/app/downloadTaobao"));
        assertTrue(route("tbopen://m.taobao.com/tbopen/index.html"));
        assertNull(opened());
        // This detail link, with umpChannel, opens taobaoweb2 at once with the same url; so do the
        // item.htm and s.click links below.
        assertTrue(route("https://h5.m.taobao.com/awp/core/detail.htm?spm=a1&id=1&umpChannel=1"));
        assertEquals(".taobaoweb2 https://h5.m.taobao.com/awp/core/detail.htm?spm=a1&id=1&umpChannel=1", opened());
        assertTrue(route("https://h5.m.taobao.com/item.htm?ft=t&id=60002"));
        assertEquals(".taobaoweb2 https://h5.m.taobao.com/item.htm?ft=t&id=60002", opened());
        assertTrue(route("https://s.click.taobao.com/t?e=x&spm=a2"));
        assertEquals(".taobaoweb2 https://s.click.taobao.com/t?e=x&spm=a2", opened());
    }

    @Test
    public void webScreenConvertsProductLinksThroughDataoke() {
        open(taobaoweb.class, "商品", "https://uland.taobao.com/coupon/edetail?e=60000");
        // This detail link is converted asynchronously, and the coupon link fetched for id 60001
        // opens in taobaoweb2, so the test waits for the start.
        assertTrue(route("https://h5.m.taobao.com/awp/core/detail.htm?spm=a1&id=60001"));
        waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        assertEquals(".taobaoweb2 https://uland.taobao.com/coupon/edetail?e=60001", opened());
        // an unknown item: Dataoke's answer is not 成功, so tiqu gives "1" and nothing opens
        assertTrue(route("https://h5.m.taobao.com/awp/core/detail.htm?spm=a1&id=70000"));
        // Gives a late reply a full second of looper time to start something before asserting that
        // nothing started.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);
        assertNull(opened());
    }

    @Test
    public void webScreenSavesTheLoginCookieAndReplaysIt() {
        open(taobaoweb.class, "淘宝授权登录", "https://login.m.taobao.com/login.htm");
        CookieManager cookies = CookieManager.getInstance();
        // With only logon=false set, a finished page saves nothing.
        cookies.setCookie("https://login.m.taobao.com/login.htm", "logon=false");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://login.m.taobao.com/login.htm");
        SharedPreferences sp = act.getSharedPreferences("loginfanliwangmeng_yinsi", Context.MODE_PRIVATE);
        assertFalse(sp.contains("cook"));
        // Once the finished page's URL has a logon=true cookie, the cookie string and that URL are
        // both stored.
        cookies.setCookie("https://m.taobao.com/", "logon=true");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://m.taobao.com/");
        assertTrue(sp.getString("cook", "").contains("logon=true"));
        assertEquals("https://m.taobao.com/", sp.getString("cookieurl", ""));
        // taobaoweb2 replays it on a link of its own
        cookies.removeAllCookies(null);
        open(taobaoweb2.class, "加载中......", "https://h5.m.taobao.com/item.htm?ft=t&id=60002");
        // A tapped anchor on the saved cookie's domain makes taobaoweb2 set the saved cookie and
        // let the WebView load the link.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://m.taobao.com/a"));
        assertFalse(route("https://m.taobao.com/a"));
        assertTrue(cookies.getCookie("https://m.taobao.com/").contains("logon=true"));
    }

    @Test
    public void videoThenBackCloses() {
        for (Class<? extends Activity> screen : new Class[]{taobaoweb.class, taobaoweb2.class}) {
            open(screen, "商品", "https://uland.taobao.com/coupon/edetail?e=60000");
            View video = act.findViewById(R.id.videoView);
            // A video URL is handled by showing videoView in place of the WebView.
            assertTrue(route("https://cloud.video.taobao.com/play/u/1/p/1/e/6/t/1/1.mp4?a=1"));
            assertEquals(View.VISIBLE, video.getVisibility());
            assertEquals(View.GONE, webView.getVisibility());
            // the back key closes the video first, then goes back in the page, then closes the screen
            act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(View.GONE, video.getVisibility());
            assertEquals(View.VISIBLE, webView.getVisibility());
            // ShadowWebView reports that it cannot go back until the test says otherwise.
            shadowOf(webView).setCanGoBack(true);
            act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(1, shadowOf(webView).getGoBackInvocations());
            assertFalse(act.isFinishing());
            // the toolbar arrow: back in the page while it can, else close
            View arrow = ((Toolbar) act.findViewById(R.id.toolbarr)).getChildAt(0);
            // While canGoBack is true, the arrow goes back in the page, which is the second goBack
            // call.
            arrow.performClick();
            assertEquals(2, shadowOf(webView).getGoBackInvocations());
            shadowOf(webView).setCanGoBack(false);
            arrow.performClick();
            assertTrue(act.isFinishing());
        }
    }

    @Test
    public void productScreenDropsEveryDownloadLinkAndKeepsProductLinks() {
        open(taobaoweb2.class, "加载中......", "https://h5.m.taobao.com/item.htm?ft=t&id=60002");
        // taobaoweb2 handles the download and sales-list links without starting anything, and it
        // hands other schemes on as an implicit intent.
        assertTrue(route("https://market.m.taobao.com/app/download.html"));
        assertTrue(route("https://h5.m.taobao.com/sales-list.htm"));
        assertTrue(route("mqq://im/chat"));
        assertEquals("mqq://im/chat", opened());
        // no conversion here: a tapped product link is left to this screen's WebView
        assertFalse(route("https://h5.m.taobao.com/awp/core/detail.htm?spm=a1&id=60001"));
        assertNull(opened());
        pageTitle("商品详情");
        assertEquals("商品详情", title());
    }
}
