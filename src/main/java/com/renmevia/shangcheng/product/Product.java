/*
 * Data for one row in ProductFragment: the product and fabric image URLs loaded with Glide, and
 * the props printed as "key: value" lines.
 */
package com.renmevia.shangcheng.product;

import java.util.LinkedHashMap;

/**
 * One product of a series; compositionAry keeps its props in order.
 */
public class Product {
    /**
     * These fields have no default, so getters return null until set.
     */
    private String fabricID;
    private String prod_img;
    private String fabric_img;
    public LinkedHashMap<String, String> compositionAry = new LinkedHashMap<>();

    public void setFabricID(String fabricID) { this.fabricID = fabricID; }
    public String getProd_img() { return prod_img; }
    public void setProd_img(String prod_img) { this.prod_img = prod_img; }
    public String getFabric_img() { return fabric_img; }
    public void setFabric_img(String fabric_img) { this.fabric_img = fabric_img; }
}
