/*
 * Robolectric tests of the product screens. The product activity opens on the series its keyword
 * names, keeps the pager, the tab strip's highlight and a dropdown menu of series in step, and
 * falls back to the first series for an unknown keyword; the product-picture activity lists a
 * series' pictures, shows its buttons after a scroll, and handles the phone modal, dialing and
 * booking.
 */
package com.renmevia.shangcheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.renmevia.shangcheng.product.ProductActivity;
import com.renmevia.shangcheng.product.ProductFragment;
import com.renmevia.shangcheng.productpics.ProductpicActivity;
import com.renmevia.shangcheng.webview.WebviewActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProductTest extends ShopTestBase {

    ProductActivity startProduct(String keyword) {
        Intent intent = new Intent(app, ProductActivity.class).putExtra("keyword", keyword);
        ProductActivity activity = Robolectric.buildActivity(ProductActivity.class, intent).setup().get();
        settle();
        // Advancing the main looper clock by a second lets delayed posts and animations finish
        // before any assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    void assertSelected(ProductActivity activity, int index) {
        assertEquals(index, activity.<ViewPager>findViewById(R.id.prodVP).getCurrentItem());
        LinearLayout tabs = activity.findViewById(R.id.series_scroller);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Exactly the tab at index must be dark red and every other tab black, so a stale
            // highlight fails.
            int color = ContextCompat.getColor(app, i == index ? R.color.colorDarkred : R.color.black);
            assertEquals(color, ((TextView) tabs.getChildAt(i)).getCurrentTextColor());
        }
    }

    @Test
    public void productPageShowsSeriesAndSwitchesBetweenThem() {
        ProductActivity activity = startProduct("suit");
        assertEquals("产品中心", ((TextView) activity.findViewById(R.id.pageTitle)).getText().toString());
        ViewPager pager = activity.findViewById(R.id.prodVP);
        assertEquals(3, pager.getAdapter().getCount());
        // Keyword suit selects series index 1 of three.
        assertSelected(activity, 1);
        ProductFragment suits = (ProductFragment) pager.getAdapter().instantiateItem(pager, 1);
        ViewGroup products = suits.getView().findViewById(R.id.product_list);
        assertEquals(2, products.getChildCount());
        TextView props = products.getChildAt(0).findViewById(R.id.prod_props);
        // Each product's properties are joined with newlines, one per property.
        assertEquals("成分: 100%羊毛\n颜色: 藏青\n克重: 260克", props.getText().toString());

        LinearLayout tabs = activity.findViewById(R.id.series_scroller);
        tabs.getChildAt(2).performClick();
        // A tab click moves the pager and a pager change moves the highlight, so both directions
        // stay in step.
        assertSelected(activity, 2);
        pager.setCurrentItem(0);
        assertSelected(activity, 0);

        // the arrow opens the menu of series, four a row; an item selects its series and closes it
        View menu = activity.findViewById(R.id.dropdownMenu);
        activity.findViewById(R.id.arrowBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, menu.getVisibility());
        TableRow row = (TableRow) ((TableLayout) activity.findViewById(R.id.table)).getChildAt(0);
        assertEquals(4, row.getChildCount());
        // The second item of the first row is series 1; picking it selects that series and hides
        // the menu as INVISIBLE rather than GONE.
        row.getChildAt(1).findViewById(R.id.textView2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSelected(activity, 1);
        assertEquals(View.INVISIBLE, menu.getVisibility());

        // An unknown keyword falls back to series 0.
        assertSelected(startProduct("no-such-series"), 0);
    }

    @Test
    public void productPicturesListAndTheirButtons() {
        Intent intent = new Intent(app, ProductpicActivity.class).putExtra("keyword", "shirt");
        ProductpicActivity activity = Robolectric.buildActivity(ProductpicActivity.class, intent).setup().get();
        settle();
        assertEquals("衬衫实拍", activity.getSupportActionBar().getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.recyclerView2);
        assertEquals(4, list.getAdapter().getItemCount());

        View buttons = activity.findViewById(R.id.pp_button_box);
        // The button box stays GONE until the list scrolls; a 200-pixel scroll shows it.
        assertEquals(View.GONE, buttons.getVisibility());
        list.smoothScrollBy(0, 200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, buttons.getVisibility());

        View modal = activity.findViewById(R.id.pp_modal);
        activity.findViewById(R.id.pp_phone).performClick();
        assertEquals(View.VISIBLE, modal.getVisibility());
        activity.findViewById(R.id.pp_modal_close).performClick();
        assertEquals(View.GONE, modal.getVisibility());
        activity.findViewById(R.id.pp_phone).performClick();
        // The call button dials the customer-service number from Config and closes the modal.
        activity.findViewById(R.id.pp_modal_call).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + Config.csPhone, dial.getDataString());
        assertEquals(View.GONE, modal.getVisibility());

        activity.findViewById(R.id.pp_booking).performClick();
        Intent booking = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), booking.getComponent().getClassName());
        // Booking from the picture screen opens the web view with a black toolbar and an
        // all-category booking URL.
        assertEquals("black", booking.getStringExtra("toolbarColor"));
        assertTrue(booking.getStringExtra("targetURL").contains("booking.php?category=all&deviceid="));

        intent = new Intent(app, ProductpicActivity.class).putExtra("keyword", "no-such-series");
        activity = Robolectric.buildActivity(ProductpicActivity.class, intent).setup().get();
        settle();
        // An unknown keyword leaves the list without an adapter.
        assertNull(activity.<RecyclerView>findViewById(R.id.recyclerView2).getAdapter());
    }
}
