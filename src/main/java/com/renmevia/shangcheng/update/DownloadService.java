/*
 * Bound service whose onBind hands out its single DownBinder. A client in the same process casts
 * it and calls startDownload, which passes the URL and this service, as Context, to
 * Update.downloadApk.
 */
package com.renmevia.shangcheng.update;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Background service of self-hosted builds; its binder starts APK downloads.
 */
public class DownloadService extends Service {

    private final DownBinder binder = new DownBinder();

    public class DownBinder extends Binder {
        public void startDownload(String url) {
            Update.downloadApk(DownloadService.this, url);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
