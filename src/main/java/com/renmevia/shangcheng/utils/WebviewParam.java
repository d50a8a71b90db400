/*
 * Bundles the context, URL, title and toolbar color that Utils.openWebview puts into its intent;
 * ctx also starts the activity.
 */
package com.renmevia.shangcheng.utils;

import android.content.Context;

/**
 * What Utils.openWebview needs to start WebviewActivity.
 */
public class WebviewParam {
    public Context ctx;
    public String url;
    public String title;
    public String toolbarColor;

    public WebviewParam(Context ctx, String url, String title, String toolbarColor) {
        this.ctx = ctx;
        this.url = url;
        this.title = title;
        this.toolbarColor = toolbarColor;
    }
}
