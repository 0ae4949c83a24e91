/*
 * Holds one product as Gson maps it from the list array that RequestJing extracts, with field
 * names matching the JSON keys. Price and coupon discount stay strings; only JingAdapter parses
 * them as numbers, when it computes the after-coupon price.
 */
package com.example.yunyingzhishi.jingdong;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class JingList {
    @SerializedName("skuId")//id
    private String skuId;

    @SerializedName("skuName")//title
    private String skuName;

    @SerializedName("imageUrlList")//image{"url","url"}
    private List<String> imageUrlList;

    @SerializedName("price")//Priceinfo
    private String price;

    @SerializedName("couponList")//{discount link}
    private List<JingquanList> couponList;

    @SerializedName("materialUrl")
    private String materialUrl;

    public JingList(String skuId, String skuName, List<String> imageUrlList, String price, List<JingquanList> couponList, String materialUrl) {
        this.skuId = skuId;
        this.skuName = skuName;
        this.imageUrlList = imageUrlList;
        this.price = price;
        this.couponList = couponList;
        this.materialUrl = materialUrl;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getSkuName() {
        return skuName;
    }

    public String getImageInfo() {
        return imageUrlList.get(0);
    }

    public String getPriceInfo() {
        return price;
    }

    /**
     * Both coupon getters read only the first coupon and throw if couponList is empty or null.
     */
    public String getCouponInfo() {
        return couponList.get(0).getLink();
    }

    public String getCou() {
        return couponList.get(0).getDiscount();
    }

    public String getMaterialUrl() {
        return materialUrl;
    }
}
