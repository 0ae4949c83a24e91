/*
 * Hosts a web page in a WebView, with a VideoView that can replace it, and routes the links the
 * page follows. Its router sends some links to other apps, blocks some, plays mp4 links in the
 * VideoView and lets the WebView load the rest; no branch starts another screen of this app or
 * makes an HTTP request. actionStart passes the title and URL extras that onCreate reads before it
 * configures the WebView and loads the URL. After each load, cookies containing logon=true are
 * saved to the preference file taobaoweb also uses, and on pages outside login a script hides
 * matching buttons.
 */
package com.example.yunyingzhishi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.VideoView;

import org.json.JSONObject;

public class taobaoweb2 extends AppCompatActivity {
    WebView webView;
    /**退出时间*/
    private long exitTime = 0;
    private VideoView videoView;
    /**
     * Set while the VideoView covers the WebView; the back key and toolbar handlers check it
     * before touching page history.
     */
    protected boolean isVisible = false;
    /**
     * Shares the preference file name with taobaoweb, so cookies saved by either screen are
     * restored by syncCookie in both.
     */
    SharedPreferences sp;
    Toolbar toolbar;
    /**
     * taobaoweb calls this to open product links, always passing its loading text as the title.
     */
    public static void actionStart(Context context, String title, String url) {
        Intent intent = new Intent(context, taobaoweb2.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
    @SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taobaoweb2);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");
        toolbar = findViewById(R.id.toolbarr);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(mToobarNavigationOnclick);
        videoView = findViewById(R.id.videoView);//找到VideoView控件
        videoView.setMediaController(new MediaController(this));
        // The restart plus setLooping keeps the clip playing in a loop after its first end.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.start();
                    mp.setLooping(true);//设置循环播放
                }
            });
        sp = getSharedPreferences("loginfanliwangmeng_yinsi", MODE_PRIVATE);
        webView = findViewById(R.id.webview);
        webView.getSettings().setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//支持Javascript
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //设置android判断
        String userAgent = webView.getSettings().getUserAgentString();
        // Appends ;User-Agent:Android to the platform's default agent string.
        webView.getSettings().setUserAgentString(userAgent+";User-Agent:Android");
        webSettings.setGeolocationEnabled(true);
        //设置WebView接收cookie信息
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
            @Override
            public void onReceivedTitle(WebView view, String s) {
                super.onReceivedTitle(view, s);
                // The page title replaces the toolbar title unless the intent title starts with
                // one of the three prefix literals or the page title contains http. Starts from
                // taobaoweb pass a title that begins with none of the prefixes, so their page
                // titles are shown.
                if(!title.startsWith("用户")&&!title.startsWith("隐私声明")&&!title.startsWith("提现") && !s.contains("http"))
                    toolbar.setTitle(s);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void onPageFinished(final WebView view, String url) {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                String CookieStr = cookieManager.getCookie(url);
                // Only a cookie string containing logon=true is stored, together with the page
                // URL, replacing any earlier pair.
                if (CookieStr != null && CookieStr.contains("logon=true")) {
                    saveCookies(CookieStr, url);
                }
                // Pages whose URL contains login get no script, so their buttons stay visible.
                // Other pages have matching buttons hidden 1500 ms after load.
                if(!url.contains("login")) {
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            webView.evaluateJavascript("let arrl = document.getElementsByTagName('button');\n" +
                                    "\tfor(let i=0;i<arrl.length;i++){\n" +
                                    "\t\tif(arrl[i].innerText.search(\"打开淘宝\") != -1){\n" +
                                    "\t\t\tarrl[i].style.display='none';\n" +
                                    "\t\t}\n" +
                                    "\t}",null);
                        }
                    }, 1500);
                }
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                try {
                    // The first three branches hand the URL to an external app. If no app can
                    // handle it, the catch drops a weixin:// or mqq:// URL and the WebView loads
                    // any other.
                    if (url.startsWith("weixin://") || url.startsWith("mqq://"))
                    {
                        Intent xiangdui = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(xiangdui);
                        return true;
                    }
                    else if(url.contains("sales-list")&&url.contains("tbopen://"))
                    {
                        Intent xiangdui = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(xiangdui);
                        return true;
                    }
                    else if(url.contains("video.html")&&url.contains("tbopen://"))
                    {
                        Intent xiangdui = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(xiangdui);
                        return true;
                    }
                    else if (url.contains("download")||url.contains("sales-list"))
                    {
                        return true;
                    }
                    else if (url.contains("mp4?")&& !url.contains("taolive"))
                    {
                        // Swaps the VideoView in and plays the link. taolive URLs are excluded and
                        // go on to the default handling.
                        isVisible = true;
                        webView.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                        //获取视频地址
                        Uri uri = Uri.parse(url);
                        videoView.setVideoURI(uri);
                        videoView.start();
                        return true;
                    }
                    else {
                        // webView is the method parameter here, which shadows the field. The URL
                        // is loaded explicitly only when it is non-empty and there is no hit-test
                        // result.
                        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                        if (!TextUtils.isEmpty(url) && hitTestResult == null) {
                            webView.loadUrl(url);
                            return true;
                        }
                    }
                    //同步保存的cookie
                    syncCookie(taobaoweb2.this);
                    // Restores saved cookies, then returns the default false so the WebView loads
                    // the URL itself.
                    return super.shouldOverrideUrlLoading(webView, url);
                }catch (Exception e){
                    return url.startsWith("weixin://") || url.startsWith("mqq://");
                }
            }
        });
        //在用webview直接打开
        webView.loadUrl(url);
    }

        //设置返回键监听
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
        //判断是返回键还是其他键
            if (keyCode == KeyEvent.KEYCODE_BACK){
                //在2秒内按两次返回键退出程序
                if ((System.currentTimeMillis()-exitTime) > 2000) {
                    // Outside the 2000 ms window, a showing video is closed first and exitTime is
                    // left alone; otherwise the WebView goes back or the screen finishes, and
                    // exitTime is stamped.
                    if(isVisible){
                        videoView.stopPlayback();
                        videoView.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                        isVisible = false;
                    }
                    else{
                        if (webView.canGoBack()) {
                            webView.goBack();// 返回前一个页面
                        } else {
                            finish();//退出浏览器
                        }
                        //更新返回退出时间
                        exitTime = System.currentTimeMillis();}
                }
                else {
                    // Within 2000 ms of the last page step, back finishes the screen even if
                    // history remains; for example, presses at 10000 and 11200 ms close it.
                    finish();
                }
            }
            // Returns false whether or not the key was handled.
            return false;
        }

        /**
         * Toolbar navigation follows back-key order without the time window and leaves exitTime
         * unchanged.
         */
        View.OnClickListener mToobarNavigationOnclick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isVisible){
                    videoView.stopPlayback();
                    videoView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    isVisible = false;
                }
                else if (webView.canGoBack()) {
                    webView.goBack();// 返回前一个页面
                } else {
                    finish();//退出浏览器
                }
            }
        };

    //保存cookie
    private void saveCookies(String cookies, String URL) {
        // apply writes in the background; both keys are replaced in one edit.
        sp.edit().putString("cook",cookies).putString("cookieurl",URL).apply();
    }

    private void syncCookie(Context context) {
        try {

            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String cookieString = sp.getString("cook", "");
            String cookieurl = sp.getString("cookieurl", "");
            // Splitting on ; then trimming turns a=1; b=2 into a=1 and b=2, each set for the saved
            // URL. An empty saved value sets nothing.
            String[] array = cookieString.split(";");

            if(!TextUtils.isEmpty(cookieString)) {
                for(String value:array) {
                    cookieManager.setCookie(cookieurl, value.trim());
                }
            }
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            Log.i("zxy", "getCookie failed" + e.toString());
        }
    }
    private static String tiqu(String text){
        String info = text;
        try{
            JSONObject jsonObject = new JSONObject(text);
            String error = jsonObject.getString("msg");
            if (error.equals("成功")) {
                String dataa = jsonObject.getString("data");
                JSONObject great = new JSONObject(dataa);
                String couponInfo = great.getString("couponInfo");
                if(couponInfo.equals("")){
                    info = great.getString("shortUrl");
                }
                else {
                    info = great.getString("couponClickUrl");
                }
            }
        }catch (Exception e)
        {info = "1";}
        return info;
    }
}
