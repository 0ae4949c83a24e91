/*
 * Builds, without sending, the GET URL for a taobao.tbk.dg.material.optional search with the
 * caller's filters and a page size of 100.
 */
package com.example.yunyingzhishi.tao3;

import java.io.IOException;
import java.net.URLEncoder;

class TaoApi2 {
    private static final String appKey = "YOUR_APP_KEY";
    private static final String adzoneId = "YOUR_ADZONE_ID";
    private static final String serverUrl = "https://eco.taobao.com/router/rest?";

    /**
     * A full page holds 100 items.
     */
    static String SendMsg(String q, String is_tmall, String include_good_rate, String pageNo, String sort,
                          String end_price, String cat, String material_id) throws IOException {
        // Only q is URL-encoded, which is where the declared IOException comes from, since encode
        // can throw UnsupportedEncodingException; the other values go in as given, so an empty cat
        // yields "&cat=" with no value.
        return serverUrl + "method=taobao.tbk.dg.material.optional&app_key=" + appKey + "&adzone_id=" + adzoneId
                + "&v=2.0&format=json" + "&q=" + URLEncoder.encode(q, "utf-8") + "&is_tmall=" + is_tmall
                + "&include_good_rate=" + include_good_rate + "&page_no=" + pageNo + "&sort=" + sort
                + "&end_price=" + end_price + "&cat=" + cat + "&material_id=" + material_id + "&page_size=100";
    }
}
