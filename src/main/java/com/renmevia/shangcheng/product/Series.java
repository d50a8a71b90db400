/*
 * Title and intro are set once in the constructor. Products are added straight to the public
 * itemAry, which ProductFragment iterates.
 */
package com.renmevia.shangcheng.product;

import java.util.ArrayList;

/**
 * One product series of product.js.
 */
public class Series {
    private String title;
    private String intro;
    public ArrayList<Product> itemAry = new ArrayList<>();

    public Series(String title, String intro) {
        this.title = title;
        this.intro = intro;
    }

    public String getTitle() {
        return title;
    }
}
