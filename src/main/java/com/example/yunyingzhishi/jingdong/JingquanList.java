/*
 * Holds one coupon entry, its discount amount and its link, as Gson maps it from an element of a
 * product's couponList.
 */
package com.example.yunyingzhishi.jingdong;

import com.google.gson.annotations.SerializedName;

public class JingquanList {
    @SerializedName("discount")//discount
    private String discount;

    @SerializedName("link")//quanurl
    private String link;

    public JingquanList(String discount, String link) {

        this.discount = discount;
        this.link = link;
    }

    public String getDiscount() {
        return discount;
    }

    public String getLink() {
        return link;
    }
}
