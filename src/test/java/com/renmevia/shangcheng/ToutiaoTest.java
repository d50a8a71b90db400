/*
 * Checks the headline tab and the front page as they render the config the server serves. The
 * tests cover paging, read marks, refresh after a config change, and the unread badge on the
 * bottom navigation. Read state comes from server requests, so each tap or resume is followed by
 * settle before views are inspected.
 */
package com.renmevia.shangcheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.internal.BottomNavigationItemView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renmevia.shangcheng.front.FrontFragment2;
import com.renmevia.shangcheng.toutiao.FragmentToutiao;
import com.renmevia.shangcheng.toutiao.ToutiaolListAdapter;
import com.renmevia.shangcheng.user.User;
import com.renmevia.shangcheng.utils.RedDotDrawable;
import com.renmevia.shangcheng.webview.WebviewActivity;

import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import org.junit.Test;

public class ToutiaoTest extends ShopTestBase {

    /**
     * The list view wraps its adapter in a HeaderViewListAdapter because it has an extra row, the
     * footer; unwrapping reaches the app's own adapter.
     */
    static ToutiaolListAdapter adapter(ListView listView) {
        return (ToutiaolListAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
    }

    static boolean unreadMark(ListView listView, int position) {
        // Builds a new row from the adapter, so the result reflects the adapter's current state
        // rather than a view already on screen.
        View row = adapter(listView).getView(position, null, listView);
        return row.findViewById(R.id.toutiao_item_unread).getVisibility() == View.VISIBLE;
    }

    @Test
    public void toutiaoTabPagesMarksReadsAndRefreshes() throws Exception {
        MainActivity activity = startMain();
        activity.findViewById(R.id.menuid_toutiao).performClick();
        FragmentToutiao fragment = (FragmentToutiao) page(activity, 1);
        ListView listView = fragment.getView().findViewById(R.id.listview_toutiao);
        // The tab's posts arrive through requests, so the test waits for them before counting.
        settle();
        // The first page holds 7 posts; the config has 10, as the count after paging shows.
        assertEquals(7, adapter(listView).getCount());
        assertEquals("如何挑选适合自己的衬衫领型", adapter(listView).getItem(0).getTitle());
        assertTrue(unreadMark(listView, 0));

        // tapping a post records the read and opens it
        listView.performItemClick(null, 0, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://www.mall.example/app/web/toutiao.php?id=1", started.getStringExtra("targetURL"));
        settle();
        // Calling onResume by hand makes the fragment reload read state after the recorded click
        // has reached the server.
        fragment.onResume();
        settle();
        assertFalse(unreadMark(listView, 0));
        assertTrue(unreadMark(listView, 1));

        // scrolling to the end loads the rest, then the footer hides
        View footer = listView.getAdapter().getView(listView.getAdapter().getCount() - 1, null, listView);
        // First visible 0, 8 visible and 8 in total means the last row is on screen. The idle
        // scroll state then starts loading, and one second of looper time lets it finish. The
        // remaining 3 posts make 10, and the footer hides because nothing is left.
        fragment.onScrollListener.onScroll(listView, 0, 8, 8);
        fragment.onScrollListener.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(10, adapter(listView).getCount());
        assertEquals(View.GONE, footer.getVisibility());

        // an unchanged config keeps the list, a changed one is rendered anew
        fragment.refreshData();
        settle();
        assertEquals(10, adapter(listView).getCount());
        writeData("config/config.js", "{\"toutiao\":[{\"id\":11,\"title\":\"新文章\",\"url\":\"https://www.mall.example/t11\",\"image\":\"\"}]}");
        fragment.refreshData();
        settle();
        assertEquals(1, adapter(listView).getCount());
        assertEquals("新文章", adapter(listView).getItem(0).getTitle());

        // a longer list after a refresh can be paged again
        Files.copy(SOURCE_DATA.resolve("config/config.js"), data.resolve("config/config.js"), StandardCopyOption.REPLACE_EXISTING);
        fragment.refreshData();
        settle();
        assertEquals(7, adapter(listView).getCount());
        assertEquals(View.VISIBLE, footer.getVisibility());
        fragment.onScrollListener.onScroll(listView, 0, 8, 8);
        fragment.onScrollListener.onScrollStateChanged(listView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(10, adapter(listView).getCount());
    }

    @Test
    public void frontPageShowsConfigBoxAndToutiaoBadge() {
        MainActivity activity = startMain();
        FrontFragment2 front = (FrontFragment2) page(activity, 0);
        View root = front.getView();
        LinearLayout banner = root.findViewById(R.id.front_banner);
        LinearLayout headlines = root.findViewById(R.id.front_toutiao);
        // The config yields 3 banner entries and 10 headline rows, and every row opens its own
        // URL.
        assertEquals(3, banner.getChildCount());
        assertEquals(10, headlines.getChildCount());
        assertEquals("西装的三种经典版型", ((TextView) headlines.getChildAt(1)).getText().toString());

        banner.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://www.mall.example/app/web/event.php?id=2", started.getStringExtra("targetURL"));
        headlines.getChildAt(2).performClick();
        assertEquals("https://www.mall.example/app/web/toutiao.php?id=3", shadowOf(activity).getNextStartedActivity().getStringExtra("targetURL"));

        // The red-packet box shows while signed out; after an id is set, tapping the front tab
        // hides it.
        assertEquals(View.VISIBLE, root.findViewById(R.id.front_rp_box).getVisibility());
        User.getInstance(app).setuID("10077");
        activity.findViewById(R.id.menuid_front).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.front_rp_box).getVisibility());

        // every post unread: badge on the toutiao item; all read: no badge
        BottomNavigationItemView toutiaoItem = activity.findViewById(R.id.menuid_toutiao);
        // With every post unread, the item view has 3 children, the badge included. Recording
        // reads for ids 1 to 10 covers every post, and after a front resume the item has 2
        // children.
        assertEquals(3, toutiaoItem.getChildCount());
        FragmentToutiao toutiao = (FragmentToutiao) page(activity, 1);
        for (int id = 1; id <= 10; id++) {
            toutiao.recordClick(id);
        }
        settle();
        front.onResume();
        settle();
        assertEquals(2, toutiaoItem.getChildCount());

        // setToutiaoDot puts a RedDotDrawable in as the icon, and clearToutiaoDot takes it out.
        activity.setToutiaoDot();
        assertTrue(activity.<android.support.design.widget.BottomNavigationView>findViewById(R.id.bnview)
                .getMenu().findItem(R.id.menuid_toutiao).getIcon() instanceof RedDotDrawable);
        activity.clearToutiaoDot();
        assertFalse(activity.<android.support.design.widget.BottomNavigationView>findViewById(R.id.bnview)
                .getMenu().findItem(R.id.menuid_toutiao).getIcon() instanceof RedDotDrawable);
    }
}
