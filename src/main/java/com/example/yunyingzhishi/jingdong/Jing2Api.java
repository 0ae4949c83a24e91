/*
 * Builds, without sending, a GET URL for jd.union.open.promotion.common.get.
 */
package com.example.yunyingzhishi.jingdong;

import java.io.IOException;
import java.net.URLEncoder;

class Jing2Api {
    private static final String appKey = "YOUR_APP_KEY";
    private static final String siteId = "YOUR_SITE_ID";
    private static final String serverUrl = "https://api.jd.com/routerjson?";

    /**
     * The promotion link of an item, with its coupon. Both links go URL-encoded inside
     * 360buy_param_json.
     */
    static String SendMsg(String materialUrl, String couponUrl) throws IOException {
        // Puts both links in a promotionCodeReq JSON object with the site id; for example, links m
        // and c give {"promotionCodeReq":{"materialId":"m","siteId":…,"couponUrl":"c"}}, which is
        // then URL-encoded whole.
        String param = "{\"promotionCodeReq\":{\"materialId\":\"" + materialUrl + "\",\"siteId\":\"" + siteId
                + "\",\"couponUrl\":\"" + couponUrl + "\"}}";
        return serverUrl + "method=jd.union.open.promotion.common.get&app_key=" + appKey + "&v=1.0&format=json"
                + "&360buy_param_json=" + URLEncoder.encode(param, "utf-8");
    }
}
