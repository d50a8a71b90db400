/*
 * Starts MainActivity from the package's launcher intent with the phone-state permission granted
 * and a fixed IMEI, lets it run against the server, then renders its window to a PNG and prints
 * whether loading finished and which bottom tab is selected.
 */
package com.renmevia.shangcheng;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: the README's start command runs it to launch the app from its launcher intent,
 * let it load from the server that shangcheng.server names, save target/main-screen.png and
 * print the tab that is showing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granting the permission and setting a device ID sends start-up down the IMEI path
        // instead of the Android ID one.
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // A hundred rounds of idling the main looper and sleeping 50 ms give about five seconds of
        // real time, so network replies can arrive and their callbacks run on the main thread.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BottomNavigationView bnv = activity.findViewById(R.id.bnview);
        // GONE means loading finished; the tab title comes from the bottom navigation's selected
        // menu item.
        System.out.println("Loading pane " + (activity.findViewById(R.id.loading_pane).getVisibility() == View.GONE ? "gone" : "still showing")
                + "; showing tab: " + bnv.getMenu().findItem(bnv.getSelectedItemId()).getTitle()
                + "; screen saved to target/main-screen.png");
    }
}
