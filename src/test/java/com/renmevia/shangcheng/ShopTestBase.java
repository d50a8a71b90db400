/*
 * Gives each Robolectric test a fresh app state against a local ShopServer. The first setup starts
 * the server, points MySingleton's URL rewrite at it through the shangcheng.server property, and
 * hooks the Volley queue so every queued request is tracked until it finishes. Before every test
 * the data files are copied over again and the User fields are blanked. settle and waitFor pump
 * the main looper until no tracked request is open, so tests call them after any action that sends
 * a request.
 */
package com.renmevia.shangcheng;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;

import com.android.volley.RequestQueue;
import com.renmevia.shangcheng.user.User;
import com.renmevia.shangcheng.utils.MySingleton;
import com.renmevia.shangcheng.utils.Utils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shopserver.ShopServer;

/** Runs each test against the stand-in shop server, with a fresh copy of its data files. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
    /**
     * Counts setups across the whole JVM, so each test gets its own IMEI.
     */
    static long runs = 0;
    static final Path SOURCE_DATA = Paths.get("stubs/server/data");
    static ShopServer server;
    static Path data;
    static final Set<Object> pending = ConcurrentHashMap.newKeySet();
    Application app;
    /** A new phone each test, so that the server's records of one test don't reach the next. */
    String imei;

    @Before
    public void resetAppState() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Pre-increment: the first test gets 860000000000001 and the second 860000000000002,
        // always 15 digits.
        imei = String.valueOf(860000000000000L + ++runs);
        // The server, temp directory and listener are static, so they are made once per JVM and
        // reused by later tests.
        if (server == null) {
            data = Files.createTempDirectory("shopdata");
            // Port 0 lets the server take a free port, which is read back through server.port().
            server = ShopServer.start(0, data);
            // Must run before the MySingleton.getInstance call below, because the MySingleton
            // constructor reads this property only once when it builds the queue.
            System.setProperty("shangcheng.server", "http://127.0.0.1:" + server.port());
            // Keeps pending as the set of requests that are queued but not yet finished; settle
            // waits for it to empty.
            MySingleton.getInstance(app).getRequestQueue().addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) pending.add(request);
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) pending.remove(request);
            });
        }
        // Drops entries left by the previous test so they cannot keep settle waiting.
        pending.clear();
        // Files.walk yields a directory before its contents, so folders exist before files are
        // copied in. REPLACE_EXISTING undoes edits a test made to copied files, but files that a
        // test added and that the source lacks are left in place.
        try (Stream<Path> files = Files.walk(SOURCE_DATA)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = data.resolve(SOURCE_DATA.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Blanks the user id, device id and red-packet close flag, so each test starts signed out
        // with the red-packet modal not yet closed.
        User user = User.getInstance(app);
        user.setuID("");
        user.setDeviceID("");
        user.setRp_close("");
        Utils.setAppRuntimeData(app, "isPushStartActivity", "");
    }

    /**
     * The path is relative to the run's data directory, for example "config/config.js"; the next
     * setup restores it only if the source data has that file.
     */
    static void writeData(String file, String text) throws Exception {
        Files.write(data.resolve(file), text.getBytes("UTF-8"));
    }

    /** Runs the main looper until cond holds (10 s at most). */
    static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle runs main-looper tasks that are already due, which delivers responses posted
            // there; the sleep gives network threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            // fail throws an AssertionError, which ends the loop.
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits until every request sent so far has been answered and delivered. */
    static void settle() {
        waitFor(pending::isEmpty);
    }

    /** Starts the app from its launcher intent on a phone whose IMEI may be read. */
    MainActivity startMain() {
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId(imei);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() drives the activity through create, start and resume before settle waits for its
        // startup requests.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        settle();
        return activity;
    }

    static CustomViewPager pager(MainActivity activity) {
        return activity.findViewById(R.id.fragment_pager);
    }

    static Fragment page(MainActivity activity, int index) {
        return ((ViewPagerAdapter) pager(activity).getAdapter()).getItem(index);
    }
}
