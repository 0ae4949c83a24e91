/*
 * Builds the GET URL for the goods search endpoint from a page number, page size and keyword.
 */
package com.example.yunyingzhishi.jingdong;

import java.io.IOException;
import java.net.URLEncoder;

class JingApi {
    private static final String apikey = "YOUR_API_KEY";
    private static final String serverUrl = "https://openapi.dataoke.com/api/dels/jd/goods/search?";

    /**
     * sortName is always inOrderComm30Days, and isCoupon=1 is always sent.
     */
    static String SendMsg(String page, String size, String content) throws IOException {
        String pageId = "&pageId=" + page;
        String pageSize = "&pageSize=" + size;
        // Only the keyword is URL-encoded as UTF-8, so "red shoes" becomes "red+shoes"; page and
        // size are appended as given.
        String keyword = "&keyword=" + URLEncoder.encode(content, "utf-8");
        return serverUrl + "apikey=" + apikey + "&version=v1.0.0" + pageId + pageSize + keyword + "&sortName=inOrderComm30Days&isCoupon=1";
    }
}
