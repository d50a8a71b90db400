/*
 * Loads the url from its arguments into a WebView with JavaScript and DOM storage on.
 * MyWebViewClient routes link clicks: an unbind link calls the hosting activity, http(s) links
 * stay in the view, and any other scheme goes out as an ACTION_VIEW intent. canGoBack and goBack
 * let the host walk the page history.
 */
package com.renmevia.shangcheng;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web page inside a pager tab: the booking page or the member's account page.
 */
public class WebviewFragment extends Fragment {

    private WebView webView;
    /**
     * Set only by setCallbackListener. An unbind link clicked before that call throws
     * NullPointerException.
     */
    WebviewFragmentListener callback;

    public interface WebviewFragmentListener {
        void unbindUserAccount();
    }

    /**
     * Putting the url in the arguments lets the framework rebuild the fragment with it after
     * recreation.
     */
    public static WebviewFragment newInstance(String url) {
        WebviewFragment f = new WebviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        f.setArguments(bundle);
        return f;
    }

    public void setCallbackListener(Activity activity) {
        // The activity must be a MainActivity, which this assignment requires to implement
        // WebviewFragmentListener. Any other activity makes the cast throw ClassCastException.
        callback = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        webView = view.findViewById(R.id.fragment_webview);
        webView.setWebViewClient(new MyWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(getArguments().getString("url"));
        return view;
    }

    public boolean canGoBack() {
        // The null check covers calls before onCreateView. goBack has no such check and needs the
        // view to exist.
        return webView != null && webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // the account page's unbind link
            if (url.contains("action=unbind")) {
                // Checked before the scheme test, so an unbind link is caught even when it is an
                // http(s) URL.
                callback.unbindUserAccount();
                return true;
            }
            // non-network URLs are handed over to other apps
            if (URLUtil.isNetworkUrl(url)) {
                // false lets the WebView load http and https links itself.
                return false;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // When no app handles the scheme, the link is dropped, and returning true still
                // keeps the WebView from trying it.
                e.printStackTrace();
            }
            return true;
        }
    }
}
