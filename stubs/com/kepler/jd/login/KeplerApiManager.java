/*
 * Stand-in for the JD Kepler SDK, which no registry here serves. openAppWebViewPage opens the url
 * in an app that handles JD's open-app scheme; with no such app it reports status 3 and the url.
 */
package com.kepler.jd.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

public class KeplerApiManager {
    private static final KeplerApiManager webViewService = new KeplerApiManager();

    public static KeplerApiManager getWebViewService() {
        return webViewService;
    }

    public void openAppWebViewPage(Context context, String url, KeplerAttachParameter parameter, OpenAppAction action) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("openapp.jdmobile://virtual?params="
                + Uri.encode("{\"category\":\"jump\",\"des\":\"m\",\"url\":\"" + url + "\"}")));
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            action.onStatus(3, url);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
