package com.example.yunyingzhishi.other;

import android.app.Activity;
import android.net.Uri;

import com.example.yunyingzhishi.taobaoweb;

/**
 * Opens Taobao pages in the app's own taobaoweb screen, which keeps the login cookie.
 */
public class GoTao {
    public static void loginTao2(Activity act) {
        taobaoweb.actionStart(act, "淘宝授权登录", "https://login.m.taobao.com/login.htm");
    }

    /**
     * shouji is added to url as its "shouji" parameter, so the sale is credited to that user.
     */
    public static void gouTao(Activity act, String url, String title, String shouji) {
        String dizhi = Uri.parse(url).buildUpon().appendQueryParameter("shouji", shouji).build().toString();
        taobaoweb.actionStart(act, title, dizhi);
    }
}
