package com.renmevia.shangcheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.renmevia.shangcheng.user.SigninFragment;

import org.junit.Test;

public class MainActivityTest extends ShopTestBase {

    @Test
    public void startLoadsConfigAndBuildsFourPages() {
        MainActivity activity = startMain();

        assertEquals(View.GONE, activity.findViewById(R.id.loading_pane).getVisibility());
        assertEquals(4, pager(activity).getAdapter().getCount());
        assertTrue(page(activity, 3) instanceof SigninFragment);
        assertEquals(10, MyApplication.getInstance().toutialList.size());
        assertEquals(3, MyApplication.getInstance().frontImageList.size());
    }
}
