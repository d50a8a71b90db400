/*
 * Static helper that parses a banner JSON object into Sxitem entries appended to the caller's
 * list.
 */
package com.renmevia.shangcheng.utils;

import android.content.Context;

import com.renmevia.shangcheng.Sxitem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonDataHelper {

    /**
     * Adds the banner's items (image, url, title) to list.
     */
    public static void getBannerData(Context ctx, JSONObject banner, ArrayList<Sxitem> list) throws JSONException {
        JSONArray items = banner.getJSONArray("list");
        for (int i = 0; i < items.length(); i++) {
            JSONObject row = items.getJSONObject(i);
            Sxitem item = new Sxitem();
            // image and url are required: getString throws JSONException on a missing one, and
            // items added before it stay in the list. title falls back to "".
            item.setSrc(row.getString("image"));
            item.setTargeturl(row.getString("url"));
            item.setTitle(row.optString("title"));
            list.add(item);
        }
    }
}
