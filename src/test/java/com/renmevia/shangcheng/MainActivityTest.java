/*
 * Robolectric tests of the main screen's start-up and navigation. They cover the four pages built
 * from the config, the hidden loading pane and empty pager when the config is unusable, tab
 * clicks, blocked swiping and back-key order, the device ID chosen by the phone-state permission
 * result with its one-time registration, push set-up by phone maker, and the offer to download a
 * newer release. Most start through startMain and the server and data helpers of ShopTestBase.
 */
package com.renmevia.shangcheng;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.renmevia.shangcheng.update.DownloadService;
import com.renmevia.shangcheng.user.SigninFragment;
import com.renmevia.shangcheng.user.User;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

public class MainActivityTest extends ShopTestBase {

    /**
     * Finds the web view inside the fragment at that page index; fails with a null pointer if that
     * page has no view yet.
     */
    static WebView webView(MainActivity activity, int page) {
        return page(activity, page).getView().findViewById(R.id.fragment_webview);
    }

    @Test
    public void startLoadsConfigAndBuildsFourPages() throws Exception {
        MainActivity activity = startMain();

        assertEquals(View.GONE, activity.findViewById(R.id.loading_pane).getVisibility());
        assertEquals(4, pager(activity).getAdapter().getCount());
        // At this point the member tab, index 3, holds the sign-in fragment.
        assertTrue(page(activity, 3) instanceof SigninFragment);
        assertEquals(10, MyApplication.getInstance().toutiaoList.size());
        assertEquals(3, MyApplication.getInstance().frontImageList.size());
        // The origin is the Utils.getBookingOrigin value plus "_all", matching category=all.
        assertEquals("https://www.mall.example/app/web/booking.php?category=all&deviceid=" + imei + "&origin=app_a_self_hosted_app_all",
                shadowOf(webView(activity, 2)).getLastLoadedUrl());

        writeData("config/config.js", "not json");
        activity = startMain();
        assertEquals(View.GONE, activity.findViewById(R.id.loading_pane).getVisibility());
        // Config text that is not JSON, or JSON without the needed lists, still hides the loading
        // pane but builds no pages, leaving the adapter null.
        assertNull(pager(activity).getAdapter());

        writeData("config/config.js", "{\"frontpage\":{\"banner\":{\"list\":[]}}}");
        activity = startMain();
        assertEquals(View.GONE, activity.findViewById(R.id.loading_pane).getVisibility());
        assertNull(pager(activity).getAdapter());
    }

    @Test
    public void tabsShowTheirPagesSwipingDoesNotAndBackGoesLeft() {
        int[] items = {R.id.menuid_front, R.id.menuid_toutiao, R.id.menuid_booking, R.id.menuid_member};
        MainActivity activity = startMain();
        CustomViewPager pager = pager(activity);
        // Clicking the tabs from last to first checks that each selects its own page, not merely
        // the next one.
        for (int i = 3; i >= 0; i--) {
            activity.findViewById(items[i]).performClick();
            assertEquals(i, pager.getCurrentItem());
        }

        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
        // Drags from x=300 to x=20 in 20-pixel steps, a swipe that would move a normal ViewPager
        // toward page 1; this pager must stay on page 0.
        for (int x = 280; x >= 20; x -= 20) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, 200, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 20, 200, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, pager.getCurrentItem());

        activity.findViewById(R.id.menuid_member).performClick();
        // Back steps one page left each time, 3 to 2 to 1 to 0, and on page 0 it finishes the
        // activity.
        for (int i = 2; i >= 0; i--) {
            activity.onBackPressed();
            assertEquals(i, pager.getCurrentItem());
        }
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // the account page goes back in its web history first
        User.getInstance(app).setuID("10009");
        activity = startMain();
        activity.findViewById(R.id.menuid_member).performClick();
        WebView account = webView(activity, 3);
        // While the web view reports it can go back, one back press calls goBack once and stays on
        // page 3; once it cannot, the press moves to page 2.
        shadowOf(account).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(account).getGoBackInvocations());
        assertEquals(3, pager(activity).getCurrentItem());
        shadowOf(account).setCanGoBack(false);
        activity.onBackPressed();
        assertEquals(2, pager(activity).getCurrentItem());
    }

    @Test
    public void grantedPhoneStateUsesImeiAndRegistersOnFirstRunOnly() {
        int before = server.registrations().size();
        startMain();
        assertEquals(imei, User.getInstance(app).getDeviceID());
        assertEquals("imei", MyApplication.getInstance().deviceIDType);
        assertEquals(imei, MyApplication.getInstance().deviceIDValue);
        // Exactly one registration is sent and it carries the IMEI; the second start adds none
        // because the app has already run.
        assertEquals(before + 1, server.registrations().size());
        assertEquals(imei, server.registrations().get(before));

        startMain();
        assertEquals(before + 1, server.registrations().size());
    }

    @Test
    public void deniedPhoneStateUsesAndroidIdAndKeepsASavedId() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // 1000 is the request code passed back for the phone-state request; a denial falls back to
        // the Android ID as the device ID.
        activity.onRequestPermissionsResult(1000, new String[]{READ_PHONE_STATE}, denied);
        assertEquals("a1b2c3d4", User.getInstance(app).getDeviceID());
        assertEquals("androidid", MyApplication.getInstance().deviceIDType);

        User.getInstance(app).setDeviceID("saved-id");
        activity.onRequestPermissionsResult(1000, new String[]{READ_PHONE_STATE}, denied);
        // A device ID already saved for the user is kept, while the global value still takes the
        // Android ID.
        assertEquals("saved-id", User.getInstance(app).getDeviceID());
        assertEquals("a1b2c3d4", MyApplication.getInstance().deviceIDValue);
    }

    @Test
    public void pushSetUpFollowsThePhone() {
        ShadowBuild.setManufacturer("Xiaomi");
        MyApplication.getInstance().pushID = "mi-push-1";
        startMain();
        // The push ID is recorded under the IMEI and the brand "xiaomi", joined by a slash.
        assertEquals("mi-push-1", server.pushIds().get(imei + "/xiaomi"));
        assertNoStartedService(MyHWPushReceiver.class);

        ShadowSystemProperties.override("ro.build.hw_emui_api_level", "21");
        startMain();
        // The EMUI property alone is not enough; the Huawei push receiver starts only once
        // com.huawei.hwid is also installed.
        assertNoStartedService(MyHWPushReceiver.class);

        PackageInfo hms = new PackageInfo();
        hms.packageName = "com.huawei.hwid";
        shadowOf(app.getPackageManager()).installPackage(hms);
        startMain();
        Intent started;
        boolean found = false;
        // Drains every started service so one start among several is still found.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            found |= started.getComponent().getClassName().equals(MyHWPushReceiver.class.getName());
        }
        assertTrue(found);
    }

    void assertNoStartedService(Class<?> cls) {
        Intent started;
        // Draining the queue means later checks see only services started after this call.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            assertFalse(started.getComponent().getClassName().equals(cls.getName()));
        }
    }

    @Test
    public void newerReleaseOffersTheDownloadAndOthersDoNot() throws Exception {
        IBinder binder = Robolectric.setupService(DownloadService.class).onBind(null);
        // Binding DownloadService returns this binder, so the activity's bind call connects to a
        // real service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), binder);
        startMain();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager dm = app.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // Accepting the dialog enqueues exactly one DownloadManager request for the release's APK
        // URL.
        assertEquals("https://www.mall.example/app/releases/shangcheng-2.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());

        int shown = ShadowDialog.getShownDialogs().size();
        writeData("releases/latest_release.js", "{\"versioncode\":1,\"file\":\"/app/releases/shangcheng-1.apk\"}");
        startMain();
        // With the release file at version code 1, no further dialog is shown.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }
}
