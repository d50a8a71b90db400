package com.renmevia.shangcheng.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import java.net.URI;

/**
 * The app's one Volley request queue. When the system property shangcheng.server is set (e.g.
 * http://127.0.0.1:8089), every request goes to that base, keeping its path and query.
 */
public class MySingleton {

    private static MySingleton instance;
    private final RequestQueue requestQueue;

    private MySingleton(Context ctx) {
        final String server = System.getProperty("shangcheng.server");
        HurlStack stack = new HurlStack(server == null ? null : new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                URI uri = URI.create(originalUrl);
                String query = uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery();
                return server + uri.getRawPath() + query;
            }
        });
        requestQueue = Volley.newRequestQueue(ctx.getApplicationContext(), stack);
    }

    public static synchronized MySingleton getInstance(Context ctx) {
        if (instance == null) {
            instance = new MySingleton(ctx);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
