/*
 * Robolectric tests of the fabric screens: a list activity for one series, loaded from the source
 * data and cached under the keyword, and a pager activity that shows one fabric per page. They
 * check item counts and texts, the intent a list tap starts, the page indicator, tip and booking
 * link, the fall back to an empty pager for absent or unparsable data, clamping of a start index
 * past the end, and that pages keep their fabric after the activity is recreated.
 */
package com.renmevia.shangcheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renmevia.shangcheng.Fabric.FabricListActivity;
import com.renmevia.shangcheng.Fabric.FabricPagerActivity;
import com.renmevia.shangcheng.Fabric.FabricPagerFragment;
import com.renmevia.shangcheng.utils.FileMemoryCache;
import com.renmevia.shangcheng.webview.WebviewActivity;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FabricTest extends ShopTestBase {

    static String text(View root, int id) {
        // Throws if the view with that id is absent or is not a TextView, which fails the test.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheSeriesAndATapOpensThatFabric() throws Exception {
        Intent intent = new Intent(app, FabricListActivity.class)
                .putExtra("category", "shirt").putExtra("seriesKeyword", "linen").putExtra("seriesTitle", "亚麻系列");
        FabricListActivity activity = Robolectric.buildActivity(FabricListActivity.class, intent).setup().get();
        settle();
        // The cache key is the series keyword plus "_data.js", and the cached text must match the
        // data file byte for byte.
        assertEquals(new String(Files.readAllBytes(SOURCE_DATA.resolve("fabric/shirt/linen/data.js")), "UTF-8"),
                FileMemoryCache.getInstance().getFromMemoryCache("linen_data.js"));

        RecyclerView list = activity.findViewById(R.id.fabricRV);
        assertEquals(6, list.getAdapter().getItemCount());
        // Measuring and laying out the list by hand creates the view holders; without it
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        // Position 0 is the series header, so the six items are one header and five fabrics.
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("亚麻系列", text(header, R.id.seriesTitle));
        assertEquals(View.VISIBLE, header.findViewById(R.id.seriesIntro).getVisibility());
        assertEquals("米色棉麻", text(list.findViewHolderForAdapterPosition(3).itemView, R.id.textView));

        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FabricPagerActivity.class.getName(), started.getComponent().getClassName());
        // Adapter position 3 maps to fabric index 2 because the header takes position 0.
        assertEquals(2, started.getIntExtra("fabricImgIndex", -1));
        assertEquals("linen", started.getStringExtra("seriesKeyword"));
        assertEquals("shirt", started.getStringExtra("category"));
        assertEquals("亚麻系列", started.getStringExtra("seriesTitle"));
    }

    ActivityController<FabricPagerActivity> openPager(String seriesKeyword, int fabricImgIndex) {
        Intent intent = new Intent(app, FabricPagerActivity.class).putExtra("category", "shirt")
                .putExtra("seriesKeyword", seriesKeyword).putExtra("seriesTitle", "亚麻系列").putExtra("fabricImgIndex", fabricImgIndex);
        // Returns the controller rather than the activity so a test can recreate it.
        return Robolectric.buildActivity(FabricPagerActivity.class, intent).setup();
    }

    @Test
    public void pagerIndicatorTipAndBookingFollowThePage() {
        FabricPagerActivity activity = openPager("linen", 2).get();
        settle();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        // The indicator is one-based: page index 2 of 5 reads "3/5".
        assertEquals("3/5", text(activity.getWindow().getDecorView(), R.id.numIndicator));
        FabricPagerFragment start = (FabricPagerFragment) pager.getAdapter().instantiateItem(pager, 2);
        assertEquals(View.VISIBLE, start.getView().findViewById(R.id.tip).getVisibility());
        assertEquals("亚麻系列 - 米色棉麻\n成分: 55%亚麻 45%棉\n克重: 120克  纱织: 30支", text(start.getView(), R.id.descTV));

        pager.setCurrentItem(3);
        assertEquals("4/5", text(activity.getWindow().getDecorView(), R.id.numIndicator));
        // The tip shows only on the page the pager opened at, and moving away hides it.
        assertEquals(View.INVISIBLE, start.getView().findViewById(R.id.tip).getVisibility());
        activity.findViewById(R.id.fabric_booking).performClick();
        Intent booking = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), booking.getComponent().getClassName());
        // The booking note is the category, an underscore and the name of the fabric now showing,
        // here page index 3.
        assertEquals("shirt_灰色条纹亚麻", Uri.parse(booking.getStringExtra("targetURL")).getQueryParameter("note"));

        activity.findViewById(R.id.fabric_pager_backbtn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pagerOpensOnMissingOrBrokenDataAndAStartBeyondTheList() {
        FabricPagerActivity missing = openPager("missing", 0).get();
        settle();
        assertEquals(0, missing.<ViewPager>findViewById(R.id.viewPager).getAdapter().getCount());
        // Seeding the cache with truncated JSON feeds the pager unparsable data, which must give
        // zero pages rather than a crash.
        FileMemoryCache.getInstance().addToMemoryCache("broken_data.js", "{\"list\":[");
        assertEquals(0, openPager("broken", 0).get().<ViewPager>findViewById(R.id.viewPager).getAdapter().getCount());

        FabricPagerActivity beyond = openPager("linen", 9).get();
        settle();
        ViewPager pager = beyond.findViewById(R.id.viewPager);
        // A start index of 9 with five pages is clamped to the last index, 4.
        assertEquals(4, pager.getCurrentItem());
        pager.setCurrentItem(3);
        assertEquals("4/5", text(beyond.getWindow().getDecorView(), R.id.numIndicator));
    }

    @Test
    public void pagerPagesKeepTheirFabricWhenRecreated() {
        ActivityController<FabricPagerActivity> controller = openPager("linen", 2);
        settle();
        controller.recreate();
        settle();
        ViewPager pager = controller.get().findViewById(R.id.viewPager);
        FabricPagerFragment page = (FabricPagerFragment) pager.getAdapter().instantiateItem(pager, 2);
        assertEquals("亚麻系列 - 米色棉麻\n成分: 55%亚麻 45%棉\n克重: 120克  纱织: 30支", text(page.getView(), R.id.descTV));
    }
}
