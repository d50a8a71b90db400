/*
 * Wraps one Volley string GET. execute builds a new request, turns off caching and queues it on
 * the shared MySingleton queue. Volley then calls exactly one of the two callbacks, and each
 * passes the callID from construction to the listener. One instance can run several URLs, but
 * every result comes back under the same callID.
 */
package com.renmevia.shangcheng;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.renmevia.shangcheng.utils.MySingleton;

/**
 * Fetches a URL as text and hands it to the listener on the main thread; "" when the fetch fails.
 */
public class AsyncFetch {

    public interface listener {
        /**
         * Callers cast result to String. A successful fetch with an empty body looks the same as a
         * failure.
         */
        void onAsyncFetchDone(String callID, Object result);
    }

    private final String callID;
    private final listener mListener;

    public AsyncFetch(String callID, listener l) {
        this.callID = callID;
        this.mListener = l;
    }

    public void execute(String url) {
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mListener.onAsyncFetchDone(callID, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mListener.onAsyncFetchDone(callID, "");
            }
        });
        // Skips Volley's response cache, so every call reaches the network and sees current data.
        request.setShouldCache(false);
        // MyApplication.onCreate must have set its instance first, or the context passed here is
        // null.
        MySingleton.getInstance(MyApplication.getmContext()).getRequestQueue().add(request);
    }
}
