/*
 * Static helpers shared by the app: a first-run flag kept in shared preferences, an in-memory
 * key/value store, manifest meta-data and version lookups, fixed server URLs, small view tweaks,
 * fire-and-forget statistics calls and the start of WebviewActivity. The statistics calls go
 * through the MySingleton Volley queue, so a shangcheng.server override redirects them too.
 */
package com.renmevia.shangcheng.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renmevia.shangcheng.MyApplication;
import com.renmevia.shangcheng.user.User;
import com.renmevia.shangcheng.webview.WebviewActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class Utils {

    private static final String BASE_PATH = "https://www.mall.example/app";
    /**
     * Set by setAppIsWorkedBefore; false until that has run in this process.
     */
    private static boolean appWorkedBefore = false;
    /**
     * Lives only in memory for the life of the process; nothing here persists it.
     */
    private static final HashMap<String, String> runtimeData = new HashMap<>();

    /**
     * Remembers whether the app had run before this start, then marks it as run.
     */
    public static void setAppIsWorkedBefore(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences("app", Context.MODE_PRIVATE);
        // Reading before writing matters: on a fresh install this call sees false and stores true,
        // so only later starts report true.
        appWorkedBefore = prefs.getBoolean("worked_before", false);
        prefs.edit().putBoolean("worked_before", true).apply();
    }

    public static boolean isAppWorkedBefore(Context ctx) {
        return appWorkedBefore;
    }

    public static String getMetaData(Context ctx, String key) {
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            // Null when the manifest has no meta-data bundle or no such key; any other value is
            // turned into text, so integer meta-data 5 comes back as "5".
            if (ai.metaData == null || ai.metaData.get(key) == null) {
                return null;
            }
            return String.valueOf(ai.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getBookingOrigin(Context ctx) {
        String brand = getMetaData(ctx, "release_target_brand");
        // With brand meta-data "xyz" this gives "app_a_xyz"; with none, "app_a_self_hosted_app".
        return "app_a_" + (brand == null ? "self_hosted_app" : brand);
    }

    public static String getAppRuntimeData(Context ctx, String key) {
        String value = runtimeData.get(key);
        // A key never set, or set to null, reads as an empty string.
        return value == null ? "" : value;
    }

    public static void setAppRuntimeData(Context ctx, String key, String value) {
        runtimeData.put(key, value);
    }

    public static String basePath(Context ctx) {
        return BASE_PATH;
    }

    public static String getConfigDataURL(Context ctx) {
        return basePath(ctx) + "/config/config.js";
    }

    /**
     * Darkens the image while it is pressed.
     */
    public static void blackButton(ImageView iv) {
        iv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageView view = (ImageView) v;
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Black at alpha 80 of 255 is laid over only the image's drawn pixels by
                    // SRC_ATOP; UP and CANCEL both clear it, so the tint does not stay when a
                    // gesture is taken away.
                    view.setColorFilter(Color.argb(80, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.clearColorFilter();
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs.
                return false;
            }
        });
    }

    public static void showCenterToast(Context ctx, String text) {
        Toast toast = Toast.makeText(ctx, text, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static boolean isXiaomiPhone() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static int getVersionCode(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Gives 0 when the package lookup fails.
            return 0;
        }
    }

    public static void registerDevice(Context ctx) {
        MyApplication globals = MyApplication.getInstance();
        // The device ID and the manufacturer are URL-encoded before they go into the query string.
        sendStats(ctx, BASE_PATH + "/yunyin/registerDevice.php?deviceid=" + Uri.encode(globals.deviceIDValue)
                + "&type=" + globals.deviceIDType + "&brand=" + Uri.encode(Build.MANUFACTURER));
    }

    public static void updatePushID(Context ctx, String brand, String id) {
        sendStats(ctx, BASE_PATH + "/yunyin/updatePushID.php?deviceid=" + Uri.encode(User.getInstance(ctx).getDeviceID())
                + "&brand=" + brand + "&pushid=" + Uri.encode(id));
    }

    private static void sendStats(Context ctx, String url) {
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
        // Caching is off so each call reaches the server instead of being answered from Volley's
        // cache; the reply itself is ignored and errors are only printed.
        request.setShouldCache(false);
        MySingleton.getInstance(ctx).getRequestQueue().add(request);
    }

    public static void openWebview(WebviewParam param) {
        Intent intent = new Intent(param.ctx, WebviewActivity.class);
        intent.putExtra("targetURL", param.url);
        intent.putExtra("title", param.title);
        intent.putExtra("toolbarColor", param.toolbarColor);
        param.ctx.startActivity(intent);
    }
}
