/*
 * Builds, without sending anything, the GET URL that asks get-privilege-link (v1.3.1) for one
 * goods id's coupon link; itemId goes in unencoded.
 */
package com.example.yunyingzhishi.dtk;

public class DtkApizhuanlian {
    private static final String appKey = "YOUR_APP_KEY";
    private static final String serverUrl = "https://openapi.dataoke.com/api/tb-service/get-privilege-link?";

    /**
     * The privileged (coupon) link of a Taobao item.
     */
    public static String SendMsg(String itemId) {
        return serverUrl + "appKey=" + appKey + "&version=v1.3.1" + "&goodsId=" + itemId;
    }
}
