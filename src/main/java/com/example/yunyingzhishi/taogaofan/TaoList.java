/*
 * Holds one item of the product array as Gson fills it, keeping every field as a string; some
 * getters add display formatting or compute a derived price.
 */
package com.example.yunyingzhishi.taogaofan;

import com.google.gson.annotations.SerializedName;

public class TaoList {

    public TaoList(String item_id, String title, String pict_url, String zk_final_price, String click_url, String volume, String coupon_click_url, String coupon_end_time, String coupon_amount, String commission_rate) {
        this.item_id = item_id;
        this.title = title;
        this.pict_url = pict_url;
        this.zk_final_price = zk_final_price;
        this.click_url = click_url;
        this.volume = volume;
        this.coupon_click_url = coupon_click_url;
        this.coupon_end_time = coupon_end_time;
        this.coupon_amount = coupon_amount;
        this.commission_rate = commission_rate;

    }

    /**
     * Each key equals its field name, so the annotations keep the JSON mapping intact if a field
     * is renamed.
     */
    @SerializedName("item_id")
    private String item_id;
    @SerializedName("title")
    private String title;
    @SerializedName("pict_url")
    private String pict_url;
    @SerializedName("zk_final_price")
    private String zk_final_price;
    @SerializedName("click_url")
    private String click_url;

    @SerializedName("volume")
    private String volume;

    @SerializedName("coupon_click_url")
    private String coupon_click_url;
    @SerializedName("coupon_end_time")
    private String coupon_end_time;
    @SerializedName("coupon_amount")
    private String coupon_amount;
    @SerializedName("commission_rate")
    private String commission_rate;

    public String getItem_id() {
        return item_id;
    }

    public String getTitle() {
        return title;
    }

    public String getPict_url() {
        // Prepends "https:" to the stored picture address before returning it.
        return "https:" + pict_url;
    }

    public String getZk_final_price() {
        // Returns the price with the "现价￥" prefix. Arithmetic must use the raw field, as
        // getQuanhou does.
        return "现价￥" + zk_final_price;
    }

    public String getClick_url() {
        return click_url;
    }

    public String getVolume() {
        return volume;
    }

    public String getCoupon_click_url() {
        return coupon_click_url;
    }

    public String getCoupon_end_time() {
        return coupon_end_time;
    }

    public String getCoupon_amount() {
        return coupon_amount;
    }

    /**
     * Subtracts coupon_amount from zk_final_price and formats the result with two decimals, so
     * "19.9" and "5" give "14.90". Both fields must parse as doubles, and String.format uses the
     * default locale's decimal sign.
     */
    String getQuanhou() {
        Double a = Double.parseDouble(zk_final_price);
        Double b = Double.parseDouble(coupon_amount);
        return String.format("%.2f", a-b);
    }

    public String getCommission_rate() {
        return commission_rate;
    }

}
