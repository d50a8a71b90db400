/*
 * Lazy singleton offering three lookups that all report through one listener interface. get_data
 * answers at once from MyApplication.pageJSONObject. refresh_data refetches the config with
 * AsyncFetch. get_remote_unread_data asks the server, by device id, which posts are unread. Each
 * result is a JSONArray passed to the matching listener method.
 */
package com.renmevia.shangcheng.front;

import android.app.Activity;
import android.net.Uri;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.renmevia.shangcheng.AsyncFetch;
import com.renmevia.shangcheng.MyApplication;
import com.renmevia.shangcheng.user.User;
import com.renmevia.shangcheng.utils.MySingleton;
import com.renmevia.shangcheng.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Toutiao posts: from the loaded config, from a fresh config, and the ids this device has not read.
 */
public class ToutiaoData {

    private static ToutiaoData instance;

    public interface listener {
        void onGetToutiaoDataDone(JSONArray root);
        void onRefreshToutiaoDataDone(JSONArray root);
        void onGetUnreadPostDone(JSONArray root);
    }

    /**
     * synchronized so two threads cannot each create an instance.
     */
    public static synchronized ToutiaoData getInstance() {
        if (instance == null) {
            instance = new ToutiaoData();
        }
        return instance;
    }

    public void get_data(Activity activity, listener l) {
        // Synchronous: the listener is called before get_data returns, with null if the config has
        // no toutiao array.
        l.onGetToutiaoDataDone(MyApplication.pageJSONObject.optJSONArray("toutiao"));
    }

    public void refresh_data(Activity activity, final listener l) {
        new AsyncFetch("refresh toutiao", new AsyncFetch.listener() {
            @Override
            public void onAsyncFetchDone(String callID, Object result) {
                // Stays null when the fetch failed (since "" is not valid JSON) or the key is
                // missing. The listener is still called, with null.
                JSONArray array = null;
                try {
                    array = new JSONObject((String) result).getJSONArray("toutiao");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                l.onRefreshToutiaoDataDone(array);
            }
        }).execute(Utils.getConfigDataURL(activity));
    }

    public void get_remote_unread_data(Activity activity, final listener l) {
        // Uri.encode escapes the device id, so characters such as & or spaces cannot break the
        // query. An empty id still sends deviceid=.
        String url = Utils.basePath(activity) + "/yunyin/toutiaoUnread.php?deviceid=" + Uri.encode(User.getInstance(activity).getDeviceID());
        JsonArrayRequest request = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                l.onGetUnreadPostDone(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; onGetUnreadPostDone is not called.
                error.printStackTrace();
            }
        });
        request.setShouldCache(false);
        MySingleton.getInstance(activity).getRequestQueue().add(request);
    }
}
