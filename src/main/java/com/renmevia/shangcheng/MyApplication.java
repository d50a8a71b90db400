/*
 * Stores itself in a static field in onCreate, and both static getters return that one object. Any
 * code can therefore reach the shared lists and device fields without a Context. Both getters
 * return null before onCreate.
 */
package com.renmevia.shangcheng;

import android.app.Application;
import android.content.Context;

import com.renmevia.shangcheng.product.Series;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Holds the data that the screens share: the loaded config and the device's identity.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public ArrayList<Sxitem> frontImageList = new ArrayList<>();
    public ArrayList<Sxitem> toutiaoList = new ArrayList<>();
    public ArrayList<Series> seriesList = new ArrayList<>();
    /**
     * Static, unlike the other fields. ToutiaoData.get_data reads it and throws
     * NullPointerException if it was never set.
     */
    public static JSONObject pageJSONObject;

    public String deviceIDType = "";
    public String deviceIDValue = "";
    public String pushID = "";

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getmContext() {
        return instance;
    }
}
