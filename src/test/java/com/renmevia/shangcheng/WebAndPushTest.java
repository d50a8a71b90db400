/*
 * Covers the in-app web screens and the push entry points. The shared link check runs on both web
 * screens: a wrapped booking link reopens the same screen at a rewritten URL, tel and other
 * non-web schemes go to an outside app, and own-site https links stay in the web view. The push
 * tests check the recorded push click, the one-time jump to the headline tab, vendor broadcasts
 * reaching their callbacks, and a Huawei token reaching the server.
 */
package com.renmevia.shangcheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renmevia.shangcheng.oppo.OppoPush;
import com.renmevia.shangcheng.push.PushContentActivity;
import com.renmevia.shangcheng.user.User;
import com.renmevia.shangcheng.webview.WebviewActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class WebAndPushTest extends ShopTestBase {

    static WebViewClient client(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.activity_webview)).getWebViewClient();
    }

    /** A wrapped own-site link reopens as the booking page; a non-web link goes to other apps. */
    static void assertLinksHandled(Activity activity, String site, String expected) {
        WebView webView = activity.findViewById(R.id.activity_webview);
        // The own-site URL is encoded as the url parameter. The rewritten target differs by
        // screen: the expected strings show origin wx1 becoming app_a_wx1 or AZAPP_wx1, with the
        // extra query part dropped.
        String wrapped = "https://m.example/jump?url=" + Uri.encode("https://www." + site + ".example/book?origin=wx1&a=b");
        assertTrue(client(activity).shouldOverrideUrlLoading(webView, wrapped));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getClass().getName(), started.getComponent().getClassName());
        assertEquals(expected, started.getStringExtra("targetURL"));
        assertTrue(client(activity).shouldOverrideUrlLoading(webView, "tel:4008001234"));
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("tel:4008001234", started.getDataString());
        // a scheme no installed app handles stays on the page
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client(activity).shouldOverrideUrlLoading(webView, "weixin://dl/chat"));
        shadowOf(activity.getApplication()).checkActivities(false);
        // Own-site https links return false, so the web view loads them itself.
        assertFalse(client(activity).shouldOverrideUrlLoading(webView, "https://www.mall.example/app/web/a.php"));
    }

    @Test
    public void webScreenLoadsStylesAndRoutesLinks() {
        Intent intent = new Intent(app, WebviewActivity.class).putExtra("targetURL", "https://www.mall.example/app/web/event.php?id=1")
                .putExtra("title", "活动").putExtra("toolbarColor", "black");
        WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.activity_webview);
        assertEquals("https://www.mall.example/app/web/event.php?id=1", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        Toolbar toolbar = activity.findViewById(R.id.webview_toolbar);
        // The extra "black" maps to the colour 0xff1a1a1a.
        assertEquals(0xff1a1a1a, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals("活动", activity.getSupportActionBar().getTitle().toString());

        assertLinksHandled(activity, "acmestore",
                "https://acmestore.example/wechat/booking/index_nossl_app_outsideWX.php?origin=app_a_wx1");

        activity.onBackPressed();
        // With no page history, back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushPageRecordsTheClickAndNextStartOpensToutiaoOnce() {
        // The click is recorded on the server as the device id, a space, and the URL.
        User.getInstance(app).setDeviceID("push-device-1");
        String url = "https://www.mall.example/app/web/toutiao.php?id=4";
        Intent intent = new Intent(app, PushContentActivity.class).putExtra("targetURL", url);
        PushContentActivity push = Robolectric.buildActivity(PushContentActivity.class, intent).setup().get();
        settle();
        assertTrue(server.pushClicks().contains("push-device-1 " + url));
        assertEquals(url, shadowOf((WebView) push.findViewById(R.id.activity_webview)).getLastLoadedUrl());
        assertLinksHandled(push, "shopsite",
                "https://shopsite.example/wechat/booking/index_nossl_app_outsideWX.php?origin=AZAPP_wx1");

        // Right after the push page, the first launch opens the headline tab (page 1); the next
        // launch is back at page 0, so the jump happens once.
        MainActivity main = startMain();
        assertEquals(1, pager(main).getCurrentItem());
        assertEquals(R.id.menuid_toutiao, main.<android.support.design.widget.BottomNavigationView>findViewById(R.id.bnview).getSelectedItemId());
        assertEquals(0, pager(startMain()).getCurrentItem());
    }

    @Test
    public void vendorPushMessagesReachTheApp() {
        Intent meizu = new Intent("com.meizu.upspushsdklib.MESSAGE").setPackage(app.getPackageName());
        // The extra "type" picks the receiver callback, which logs under the tag myapplication;
        // "company" must be a constant name such as OPPO.
        app.sendBroadcast(new Intent(meizu).putExtra("type", "clicked"));
        app.sendBroadcast(new Intent(meizu).putExtra("type", "command").putExtra("company", "OPPO"));
        shadowOf(Looper.getMainLooper()).idle();
        String logs = ShadowLog.getLogsForTag("myapplication").toString();
        assertTrue(logs.contains("onNotificationClicked CALLED"));
        assertTrue(logs.contains("onUpsCommandResult CALLED"));

        assertFalse(OppoPush.isColorOS(app));

        MiPushMessage message = new MiPushMessage();
        message.setContent("新品到店");
        // MiPushMessage is Serializable, so it can travel in the launch intent under KEY_MESSAGE;
        // MainActivity logs its content.
        Intent launch = new Intent(app, MainActivity.class).putExtra(PushMessageHelper.KEY_MESSAGE, message);
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        assertTrue(ShadowLog.getLogsForTag("MainActivity").toString().contains("mipush content = 新品到店"));

        User.getInstance(app).setDeviceID("hw-device-1");
        // This broadcast reaches MyHWPushReceiver.onToken, which sets pushID and reports the
        // token. The server keys the report as device id, slash, vendor.
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.REGISTRATION")
                .setPackage(app.getPackageName()).putExtra("device_token", "hw-token-1"));
        shadowOf(Looper.getMainLooper()).idle();
        // idle delivers the broadcast; settle then waits for the report request to finish.
        settle();
        assertEquals("hw-token-1", MyApplication.getInstance().pushID);
        assertEquals("hw-token-1", server.pushIds().get("hw-device-1/huawei"));
    }
}
