/*
 * Lazy singleton that builds product picture URLs.
 */
package com.renmevia.shangcheng.product;

/**
 * Where the product pictures are.
 */
public class ProductData {

    private static final String CDN_PATH = "https://cdn.mall.example/app/productpics/images/";
    private static ProductData instance;

    public static synchronized ProductData getInstance() {
        if (instance == null) {
            instance = new ProductData();
        }
        return instance;
    }

    /**
     * No encoding or checks. For example, keyword "k", n 3 and assetVersion "7" give CDN_PATH +
     * "k/7/3.jpg".
     */
    public String getImageURL(String keyword, int n, String assetVersion) {
        return CDN_PATH + keyword + "/" + assetVersion + "/" + n + ".jpg";
    }
}
