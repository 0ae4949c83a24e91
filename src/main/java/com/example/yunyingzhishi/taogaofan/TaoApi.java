/*
 * Builds, without sending, the GET URL for taobao.tbk.dg.optimus.material that lists one
 * material's items, 40 per page.
 */
package com.example.yunyingzhishi.taogaofan;

class TaoApi {
    private static final String appKey = "YOUR_APP_KEY";
    private static final String adzoneId = "YOUR_ADZONE_ID";
    private static final String serverUrl = "https://eco.taobao.com/router/rest?";

    /**
     * leimu is the material_id. A full page holds 40 items.
     */
    static String SendMsg(String leimu, String pageNo) {
        // Nothing is encoded here; ("3756", "1") ends the URL with
        // "&material_id=3756&page_no=1&page_size=40".
        return serverUrl + "method=taobao.tbk.dg.optimus.material&app_key=" + appKey + "&adzone_id=" + adzoneId
                + "&v=2.0&format=json" + "&material_id=" + leimu + "&page_no=" + pageNo + "&page_size=40";
    }
}
