/*
 * A Serializable holder for one fabric's text fields, so instances can go into a Bundle or Intent
 * extra, plus two static URL builders. FabricListActivity uses one to fetch a series' data file
 * and the other to build each fabric's image address on the CDN host.
 */
package com.renmevia.shangcheng.Fabric;

import java.io.Serializable;

/**
 * One fabric of a series' data.js.
 */
public class Fabric implements Serializable {
    private static final String DATA_PATH = "https://www.mall.example/app/fabric/";
    private static final String CDN_PATH = "https://cdn.mall.example/app/fabric/";

    /**
     * Every field starts as "", so getters return a non-null string unless a setter was passed
     * null.
     */
    private String name = "";
    private String jiage = "";
    private String shazhi = "";
    private String chenfeng = "";
    private String kezhong = "";
    private String src = "";
    private String category = "";
    private String seriesKeyword = "";

    /**
     * Joins the parts with "/" and does not encode them. For example, category "a", series "b" and
     * file "data.js" give DATA_PATH + "a/b/data.js".
     */
    public static String getDataURL(String category, String series, String file) {
        return DATA_PATH + category + "/" + series + "/" + file;
    }

    /**
     * Same layout on the CDN base. A list entry without src gets "" from optString, which yields a
     * URL ending in "/".
     */
    public static String getCDNDataURL(String category, String series, String src) {
        return CDN_PATH + category + "/" + series + "/" + src;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setJiage(String jiage) { this.jiage = jiage; }
    public String getShazhi() { return shazhi; }
    public void setShazhi(String shazhi) { this.shazhi = shazhi; }
    public String getChenfeng() { return chenfeng; }
    public void setChenfeng(String chenfeng) { this.chenfeng = chenfeng; }
    public String getKezhong() { return kezhong; }
    public void setKezhong(String kezhong) { this.kezhong = kezhong; }
    public String getSrc() { return src; }
    public void setSrc(String src) { this.src = src; }
    public String getCategory() { return category; }
    public void setCategory(String category) { this.category = category; }
    public String getSeriesKeyword() { return seriesKeyword; }
    public void setSeriesKeyword(String seriesKeyword) { this.seriesKeyword = seriesKeyword; }
}
