/*
 * Hosts a web page in a WebView, with a VideoView that can replace it, and decides where each link
 * the page follows goes. actionStart puts the title and URL extras that onCreate reads before it
 * configures the WebView and loads the URL. After each page loads, cookies containing logon=true
 * are saved to shared preferences, and a script runs later to hide page elements. Links are sent
 * to other apps, blocked, played in the VideoView or opened in taobaoweb2, some only after an HTTP
 * lookup whose reply tiqu parses. The isVisible flag tells the back key and toolbar handlers
 * whether the video is showing.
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
import android.widget.Toast;
import android.widget.VideoView;

import com.example.yunyingzhishi.dtk.DtkApizhuanlian;
import com.example.yunyingzhishi.other.HttpUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class taobaoweb extends AppCompatActivity {
    WebView webView;
    /**退出时间*/
    private long exitTime = 0;
    private VideoView videoView;
    /**
     * True while the VideoView is shown in place of the WebView. The mp4 branch of
     * shouldOverrideUrlLoading sets it, and back or toolbar navigation clears it. Both handlers
     * check it first, so a press closes the video before any page history is touched.
     */
    protected boolean isVisible = false;
    /**
     * Opened in onCreate on the same preference file name that taobaoweb2 uses, so the cookie
     * string and URL saved under cook and cookieurl here are also read there.
     */
    SharedPreferences sp;
    Toolbar toolbar;
    /**
     * The extra keys title and url must match the ones onCreate reads back with getStringExtra.
     */
    public static void actionStart(Context context, String title, String url) {
        Intent intent = new Intent(context, taobaoweb.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
    @SuppressLint({"ClickableViewAccessibility", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taobaoweb);
        // Asks for dark status bar icons; setSystemUiVisibility replaces the whole flag set on the
        // decor view with this one flag.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        Intent intent = getIntent();
        // title is null when the extra is absent; onReceivedTitle uses it inside a try, so that
        // case leaves the toolbar title alone.
        String title = intent.getStringExtra("title");
        String url = intent.getStringExtra("url");
        toolbar = findViewById(R.id.toolbarr);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(mToobarNavigationOnclick);
        videoView = findViewById(R.id.videoView);//找到VideoView控件
        videoView.setMediaController(new MediaController(this));
        // When a clip ends it is restarted, and looping is switched on so later plays repeat by
        // themselves.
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
        // Lets page script open windows without a user gesture.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//支持Javascript
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // The page is laid out at its own viewport width and then zoomed out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //设置android判断
        String userAgent = webView.getSettings().getUserAgentString();
        // The suffix is appended to the default agent string, so pages still see the platform's
        // agent, followed by ;User-Agent:Android.
        webView.getSettings().setUserAgentString(userAgent+";User-Agent:Android");
        webSettings.setGeolocationEnabled(true);
        //设置WebView接收cookie信息
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookies are accepted for this WebView only, on top of the global accept set
        // just above.
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
            @Override
            public void onReceivedTitle(WebView view, String s) {
                super.onReceivedTitle(view, s);
                try {
                    // The page title replaces the toolbar title unless the intent title starts
                    // with one of the three prefix literals or the page title contains http. For
                    // example, a page whose title is a bare URL keeps the current toolbar text.
                    if (!title.startsWith("用户")&&!title.startsWith("隐私声明")&&!title.startsWith("提现")&& !s.contains("http"))
                        toolbar.setTitle(s);
                }catch (Exception e){e.printStackTrace();}
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @SuppressLint("SetJavaScriptEnabled")
            @Override
            public void onPageFinished(final WebView view, String url) {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);
                // getCookie returns all cookies for this URL as one name=value; string, or null
                // when there are none.
                String CookieStr = cookieManager.getCookie(url);
                if (CookieStr != null && CookieStr.contains("logon=true")) {
                    // Only strings containing logon=true are saved, and each save overwrites the
                    // previous pair.
                    saveCookies(CookieStr, url);
                }
                // The checks run in order, so a URL containing both jd and jhsbybt takes this
                // first branch. Each branch only schedules a script on the WebView's handler to
                // run after the delay.
                if (url.contains("jd")) {
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Hides two elements looked up by id, 500 ms after the finish
                            // callback.
                            webView.evaluateJavascript("let arrl3 = document.getElementById('imk2FixedBottom');\n" +
                                    "arrl3.style.display='none';\n"+
                                    "let arrl2 = document.getElementById('m_common_tip');\n" +
                                    "arrl2.style.display='none';",null);
                        }
                    }, 500);
                } else if (url.contains("jhsbybt")) {
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Hides only the first element that carries both class names.
                            webView.evaluateJavascript("let arrl5 = document.getElementsByClassName(\"rax-view login-fixed-bottom-bar\")[0];\n" +
                                    "arrl5.style.display='none';",null);
                        }
                    }, 500);
                }
                else{
                    webView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Hides every button whose inner text contains the quoted literal.
                            // This runs 3000 ms after load, later than the other two branches.
                            webView.evaluateJavascript("let arrl = document.getElementsByTagName('button');\n" +
                                    "\tfor(let i=0;i<arrl.length;i++){\n" +
                                    "\t\tif(arrl[i].innerText.search(\"打开淘宝\") != -1){\n" +
                                    "\t\t\tarrl[i].style.display='none';\n" +
                                    "\t\t}\n" +
                                    "\t}",null);
                        }
                    }, 3000);
                }
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                try {
                    if (url.startsWith("weixin://") || url.startsWith("mqq://"))
                    {
                        // If no app handles the scheme, startActivity throws, and the catch below
                        // drops the URL.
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
                    else if (url.contains("downloadTaobao")||url.contains("sales-list")||url.contains("tbopen://"))
                    {
                        // Matching URLs are swallowed: returning true with no other action leaves
                        // the current page in place.
                        return true;
                    }
                    else if (url.contains("mp4?")&& !url.contains("taolive"))
                    {
                        // mp4 links, other than those containing taolive, play in the VideoView,
                        // which is swapped in for the WebView. isVisible lets back or toolbar
                        // navigation undo the swap.
                        isVisible = true;
                        webView.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);
                        //获取视频地址
                        Uri uri = Uri.parse(url);
                        videoView.setVideoURI(uri);
                        videoView.start();
                        return true;
                    }
                    else if (url.contains("spm=")&&url.contains("&id")&&!url.contains("video.html")) {
                        if(url.contains("umpChannel")){
                            taobaoweb2.actionStart(taobaoweb.this, "加载中......", url);
                        }
                        else {
                            // getQueryParameter returns null when the query has no exact id key,
                            // for example a URL with &idx=5 but no id=.
                            String itemId = Uri.parse(url).getQueryParameter("id");
                            Callback callback = new Callback() {
                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    //得到服务器返回的具体内容
                                    final String responseText = tiqu(response.body().string());
                                    // The activity start is posted to the UI thread. A result of 1
                                    // opens nothing and shows no message, so the user stays on
                                    // this page.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if(!responseText.equals("1")) {
                                                taobaoweb2.actionStart(taobaoweb.this, "加载中......", responseText);
                                            }
                                        }
                                    });
                                }
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    //UI界面的操作
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Only transport failures reach onFailure. An HTTP
                                            // error reply goes to onResponse, and tiqu treats it
                                            // like any other body.
                                            Toast.makeText(taobaoweb.this, "网络错误", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            };
                            // The return value of SendMsg serves as the request address for
                            // HttpUtil, which receives the callback above.
                            String address = DtkApizhuanlian.SendMsg(itemId);
                            HttpUtil.tao2OkHttpRequest(address,callback);
                        }
                        // Returns at once, before any reply arrives, so the WebView never loads
                        // the original link on this path.
                        return true;
                    }
                    else if(url.contains("item")&&url.contains("&id"))
                    {
                        // Only URLs that failed the spm= test above, or that contain video.html,
                        // reach here with item and &id. They open in taobaoweb2 directly, with no
                        // lookup.
                        taobaoweb2.actionStart(taobaoweb.this,"加载中......",url);
                        return true;
                    }
                    else if(url.contains("spm=")&&url.contains("click.taobao"))
                    {
                        // Here spm= and the click-host literal are enough; no id is required.
                        taobaoweb2.actionStart(taobaoweb.this,"加载中......",url);
                        return true;
                    }
                    else {
                        // webView here is the method parameter, which shadows the field. A
                        // non-empty URL is loaded explicitly only when there is no hit-test
                        // result; otherwise control falls through.
                        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                        if (!TextUtils.isEmpty(url) && hitTestResult == null) {
                            webView.loadUrl(url);
                            return true;
                        }
                    }
                    //同步保存的cookie
                    syncCookie(taobaoweb.this);
                    // Saved cookies are restored first. The default WebViewClient result is false,
                    // so the WebView then loads the URL itself with those cookies in place.
                    return super.shouldOverrideUrlLoading(webView, url);
                }catch (Exception e){
                    // Any other exception while routing makes the WebView load the URL itself.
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
                    // Outside the 2000 ms window, a press first closes a showing video without
                    // changing exitTime; otherwise it goes back one page or finishes, and stamps
                    // exitTime. Since exitTime starts at 0, the first press is always outside the
                    // window. Example: back at t=10000 with history goes back and sets
                    // exitTime=10000, and back again at t=11500 finishes even though history
                    // remains.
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
                    // A second press within 2000 ms of the last page step finishes the activity,
                    // whatever history or video is current.
                    finish();
                }
            }
            // Returns false for every key, including a back press handled above.
            return false;
        }

        /**
         * Same steps as a back press but with no time window: close the video if it is showing,
         * else go back, else finish. exitTime is left unchanged.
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
        // apply writes in the background; both keys are replaced together, so the stored URL
        // always matches the stored cookie string.
        sp.edit().putString("cook",cookies).putString("cookieurl",URL).apply();
    }

    private void syncCookie(Context context) {
        try {

            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            String cookieString = sp.getString("cook", "");
            String cookieurl = sp.getString("cookieurl", "");
            // Example: a saved value of a=1; b=2 splits into a=1 and " b=2", which trim to a=1 and
            // b=2, and each is set for the saved URL. An empty saved value sets nothing but still
            // syncs.
            String[] array = cookieString.split(";");

            if(!TextUtils.isEmpty(cookieString)) {
                for(String value:array) {
                    cookieManager.setCookie(cookieurl, value.trim());
                }
            }
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            // Any failure is logged and swallowed, so navigation continues without the restored
            // cookies.
            Log.i("zxy", "getCookie failed" + e.toString());
        }
    }
    /**
     * Turns the lookup reply into a link or the marker 1. The reply needs a msg equal to the
     * success literal and a data object; then an empty couponInfo yields shortUrl and any other
     * value yields couponClickUrl. Any other msg, a missing key or unparsable text yields 1.
     * Example: msg success with data couponInfo "" and shortUrl s returns s.
     */
    private static String tiqu(String text){
        String info = null;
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
            else{
                info = "1";
            }
        }catch (Exception e)
        {info = "1";}
        return info;
    }
}
