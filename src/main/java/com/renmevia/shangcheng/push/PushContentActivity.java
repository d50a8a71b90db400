/*
 * Opens a URL delivered in the "targetURL" extra in a WebView, after reporting the click to a
 * stats endpoint with this device's ID. Before loading, it records in the app runtime data that
 * this activity was started. MyWebViewClient decides each navigation. A link whose ?url= parameter
 * matches a fixed pattern is decoded, its origin value is pulled out, and a new instance of this
 * same activity is started with a booking URL built from that origin. Other http or https links
 * load in place, and any other scheme is passed to an app that can handle it.
 */
package com.renmevia.shangcheng.push;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renmevia.shangcheng.MyApplication;
import com.renmevia.shangcheng.R;
import com.renmevia.shangcheng.user.User;
import com.renmevia.shangcheng.utils.MySingleton;
import com.renmevia.shangcheng.utils.Utils;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PushContentActivity extends AppCompatActivity {

    private final String TAG = "PushContentActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String targetURL = null;
        setContentView(R.layout.activity_weview);
        Toolbar toolbar = findViewById(R.id.webview_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        Utils.setAppRuntimeData(this, "isPushStartActivity", "yes");

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            targetURL = extras.getString("targetURL");
        }
        // Without the extra, the layout shows an empty WebView and no click is recorded.
        if (targetURL != null){
            recordClick(targetURL);
            WebView wv = findViewById(R.id.activity_webview);
            wv.setWebViewClient(new MyWebViewClient());

            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setDomStorageEnabled(true);
            // App cache is off and the existing cache is cleared, so the page is fetched fresh
            // each time it opens.
            wv.getSettings().setAppCacheEnabled(false);
            wv.clearCache(true);
            wv.loadUrl(targetURL);
        }
    }

    public void recordClick(String url){
        User user = User.getInstance(this);
        String deviceID = user.getDeviceID();
        // Uri.encode escapes the target so its own ?, & and = characters stay inside the url
        // parameter rather than splitting the stats query.
        String target_url = "https://www.shopsite.example/app/yunyin/pushClickStats.php?deviceid="+deviceID+"&url="+ Uri.encode(url);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, target_url, null,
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
        // The queue comes from the application instance rather than from this activity.
        MySingleton.getInstance(MyApplication.getInstance()).getRequestQueue().add(jsonObjectRequest);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String _url = url;

            // The greedy group takes everything after ?url= to the end, but only when that
            // remainder contains the pattern's fixed word.
            Pattern p = Pattern.compile("\\?url=(.*shopsite.*)");
            Matcher m = p.matcher(url);
            if (m.find()){
                _url = m.group(1);
                if (_url != null) {
                    try {
                        // If decoding fails, the stack trace is printed and the still-encoded
                        // value is searched for the origin.
                        _url = URLDecoder.decode(_url, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // For a decoded value such as ".../page?origin=spring&x=1", the group captures
                    // "spring" and origin becomes "AZAPP_spring"; an origin given after & rather
                    // than ? is not matched, so origin stays "AZAPP".
                    Matcher m2 = Pattern.compile("\\?origin=([^&]*)").matcher(_url);
                    String origin = "AZAPP";
                    if (m2.find()){
                        origin = origin + "_" + m2.group(1);
                    }
                    String newTargetURL = "https://shopsite.example/wechat/booking/index_nossl_app_outsideWX.php?origin="+origin;

                    Intent intent = new Intent(getApplicationContext(), PushContentActivity.class);
                    intent.putExtra("targetURL", newTargetURL);
                    startActivity(intent);
                    // Returning true stops the WebView from loading the intercepted URL; the
                    // booking page opens in a new activity on top of this one.
                    return true;
                }
            }

            // non-network URLs are handed over to other apps
            if (URLUtil.isNetworkUrl(url)) {
                // Returning false lets the WebView load http and https links itself.
                return false;
            } else {
                // Here _url still equals url, because a pattern match always returns earlier.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // When no app handles the scheme, the error is only printed, and true is still
                    // returned so the WebView does not try to load it.
                    e.printStackTrace();
                }
                return true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            System.out.println("on finish");

        }
    }
}
