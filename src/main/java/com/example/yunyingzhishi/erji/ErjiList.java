/*
 * Holds one row of the list that ErjiAdapter shows. Gson fills the fields from the JSON keys named
 * in @SerializedName, and the adapter compares zhuangtai and tixian to the strings "ok" and "no".
 */
package com.example.yunyingzhishi.erji;

import com.google.gson.annotations.SerializedName;

public class ErjiList {
    @SerializedName("title")
    private String title;
    @SerializedName("time2")
    private String time2;
    @SerializedName("shouru")
    private String shouru;
    @SerializedName("zhuangtai")
    private String zhuangtai;
    @SerializedName("tixian")
    private String tixian;
    @SerializedName("id")
    private String id;

    /**
     * Gson does not call this constructor when it parses a response; it sets the fields directly.
     */
    public ErjiList(String title, String time2, String shouru, String zhuangtai, String tixian, String id) {
        this.title = title;
        this.time2 = time2;
        this.shouru = shouru;
        this.zhuangtai = zhuangtai;
        this.tixian = tixian;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }
    /**
     * These getters are package-private, so only classes in this package can read them.
     */
    String getTime2() {
        return  time2;
    }
    String getShouru() {
        return  shouru;
    }
    String getZhuangtai() {
        return  zhuangtai;
    }
    String getTixian() { return  tixian;
    }

    String getId() { return  id;
    }

}
