/*
 * Shows the URL from the Intent's "targetURL" extra in a WebView, with the toolbar optionally made
 * black and given a title from the "toolbarColor" and "title" extras. Its WebViewClient handles
 * each navigation. Links that wrap a store URL in a "?url=" parameter become a booking-page URL,
 * which opens in a new instance of this activity. Other http and https links load in place, and
 * any other scheme is handed to the system.
 */
package com.renmevia.shangcheng.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renmevia.shangcheng.R;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebviewActivity extends AppCompatActivity {
    private final String TAG = "WebviewActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String targetURL = null;
        setContentView(R.layout.activity_weview);

        Toolbar toolbar = findViewById(R.id.webview_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // The back arrow runs the normal back handling and then finishes the activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                finish();
            }
        });

        Bundle extras = getIntent().getExtras();
        String toolbarColor = "";
        String pageTitle = "";
        if (extras != null) {
            targetURL = extras.getString("targetURL");
            toolbarColor = extras.getString("toolbarColor", "");
            pageTitle = extras.getString("title", "");
        }

        // This runs after setDisplayHomeAsUpEnabled, which supplies the navigation icon that
        // blackToolbar tints.
        if (toolbarColor.equals("black")) {
            blackToolbar(toolbar);
        }

        if (!TextUtils.isEmpty(pageTitle)) {
            getSupportActionBar().setTitle(pageTitle);
        }

        // Without a targetURL the screen shows only the toolbar and a WebView with nothing loaded.
        if (targetURL != null) {
            WebView wv = findViewById(R.id.activity_webview);
            wv.setWebViewClient(new MyWebViewClient());
            wv.getSettings().setJavaScriptEnabled(true);
            wv.getSettings().setDomStorageEnabled(true);
            // The app cache is turned off and the existing cache is cleared, including files on
            // disk, so each open fetches pages afresh.
            wv.getSettings().setAppCacheEnabled(false);
            wv.clearCache(true);

            wv.loadUrl(targetURL);
        }
    }

    public void blackToolbar(Toolbar toolbar) {
        toolbar.setBackgroundColor(Color.parseColor("#1a1a1a"));
        toolbar.getNavigationIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        toolbar.setTitleTextColor(Color.WHITE);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String _url = url;

            // A wrapped own-site link is reopened as the booking page in a new webview
            Pattern p = Pattern.compile("\\?url=(.*acmestore.*)", Pattern.CASE_INSENSITIVE);
            // The greedy group takes everything after "?url=" to the end of the link, and matches
            // only if that text contains the store domain, in any letter case.
            Matcher m = p.matcher(url);
            if (m.find()) {
                _url = m.group(1);
                if (_url != null) {
                    try {
                        // If decoding throws, _url keeps its encoded form and processing
                        // continues.
                        _url = URLDecoder.decode(_url, "UTF-8");
                    } catch(Exception e) {
                        e.printStackTrace();
                    }

                    // Only the origin value up to the next '&' is kept. For example, a decoded
                    // link ending in "?origin=ad1&x=2" gives "app_a_ad1", and a link with no
                    // origin parameter leaves "app_a".
                    m = Pattern.compile("\\?origin=([^&]*)").matcher(_url);

                    String origin = "app_a";

                    if (m.find()) {
                        origin = origin + "_" + m.group(1);
                    }

                    // The rest of the wrapped link is dropped, and the new activity opens without
                    // the toolbarColor or title extras.
                    _url = "https://acmestore.example/wechat/booking/index_nossl_app_outsideWX.php?origin=" + origin;

                    Intent intent = new Intent(getApplicationContext(), WebviewActivity.class);
                    intent.putExtra("targetURL", _url);

                    startActivity(intent);
                    // Returning true stops the current WebView from following the original link.
                    return true;
                }
            }

            // Returning false lets this WebView load http and https links itself.
            if (URLUtil.isNetworkUrl(url)) {
                return false;
            }

            // Other schemes, such as tel: or mailto:, go to whichever app handles ACTION_VIEW. If
            // none exists, the exception is only printed and the link is still treated as handled.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            System.out.println("on finish");
        }
    }
}
