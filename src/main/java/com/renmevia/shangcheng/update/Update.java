/*
 * downloadApk enqueues the URL with the system DownloadManager and returns its download id. The
 * title is the URL's last path segment, and the file is marked with the APK mime type.
 */
package com.renmevia.shangcheng.update;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

/**
 * Hands a new APK to Android's DownloadManager.
 */
public class Update {

    public static long downloadApk(Context ctx, String url) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(uri.getLastPathSegment());
        // Keeps the notification visible after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");
        DownloadManager dm = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
        return dm.enqueue(request);
    }
}
