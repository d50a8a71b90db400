/*
 * Shows one fabric series as a swipeable pager of fabric pages, opened at the fabric the caller
 * picked. onCreate reads the series and the starting index from the intent extras. It then gets
 * the series JSON in one of two ways: from the in-memory file cache, parsing and rendering at
 * once, or through AsyncFetch, whose onAsyncFetchDone callback does the same two steps.
 * processSeriesDetail fills fabricsList and must run before renderSeriesDetail, which builds one
 * FabricPagerFragment per fabric and wires the page counter and tip. fabricName is set at parse
 * time and on each page change, and the booking button sends it in its note.
 */
package com.renmevia.shangcheng.Fabric;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmevia.shangcheng.AsyncFetch;
import com.renmevia.shangcheng.R;
import com.renmevia.shangcheng.ViewPagerAdapter;
import com.renmevia.shangcheng.user.User;
import com.renmevia.shangcheng.utils.FileMemoryCache;
import com.renmevia.shangcheng.utils.Utils;
import com.renmevia.shangcheng.utils.WebviewParam;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FabricPagerActivity extends AppCompatActivity implements AsyncFetch.listener {

    private String category = "";
    private String seriesKeyword = "";
    private int fabricImgIndex = 0;
    private String seriesTitle;
    private ArrayList<Fabric> fabricsList = new ArrayList<>();
    private final String TAG = "FPActivityTAG";
    private FabricPagerFragment defaultFragment = null;
    private boolean tipIsVisible = true;
    private String fabricName = "";
    private ViewPager fragmentPager;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        setContentView(R.layout.activity_fabric_pager);

        Bundle extras = getIntent().getExtras();

        // Without extras nothing is loaded and neither button gets a listener.
        if (extras != null) {
            // A missing key gives null here, overwriting the empty default, and a missing
            // fabricImgIndex gives 0.
            seriesKeyword = extras.getString("seriesKeyword");
            category = extras.getString("category");
            fabricImgIndex = extras.getInt("fabricImgIndex");
            seriesTitle = extras.getString("seriesTitle");

            // Cache key is the series keyword plus "_data.js", e.g. keyword "s1" gives
            // "s1_data.js".
            String fileMCKey = seriesKeyword+"_data.js" ;

            FileMemoryCache fmc = FileMemoryCache.getInstance();

            String str = fmc.getFromMemoryCache(fileMCKey);
            // On a miss, parsing waits for onAsyncFetchDone; on a hit, parse and render run
            // synchronously here.
            if (str == null) {
                //fetch series products detail data
                String dataURL = Fabric.getDataURL(category, seriesKeyword, "data.js");

                AsyncFetch af = new AsyncFetch("get series detail", this);
                af.execute(dataURL);
            }else{
                processSeriesDetail(str);
                renderSeriesDetail();
            }
            // Buttons are wired in both branches right away, so the booking button can be tapped
            // before an async fetch finishes, while fabricName is still "".
            setupBackButton();
            setupFabricBookingBtn();
        }
    }

    public void setupBackButton() {
        ImageView iv = findViewById(R.id.fabric_pager_backbtn);

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void setupFabricBookingBtn() {
        ImageView iv = findViewById(R.id.fabric_booking);

        Utils.blackButton(iv);

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User user = User.getInstance(FabricPagerActivity.this);
                // The note joins the category and the fabric currently shown, then URI-encodes
                // them; e.g. category "c" and fabric "A1" give note=c_A1. The origin gets an
                // "_all" suffix to go with category=all.
                String url = "https://www.store.example/app/web/booking.php?category=all&deviceid=" + user.getDeviceID()
                        + "&origin=" + Utils.getBookingOrigin(FabricPagerActivity.this) + "_all&note=" + Uri.encode(category + "_" + fabricName);
                WebviewParam wParam = new WebviewParam(FabricPagerActivity.this, url, "", "black");

                Utils.openWebview(wParam);
            }
        });
    }

    @Override
    public void onAsyncFetchDone(String callID, Object result) {
        // result is used as the response body String, since processSeriesDetail casts it; callID
        // is not checked.
        processSeriesDetail(result);
        renderSeriesDetail();
    }

    /**
     * Appends one Fabric per entry of the "list" array. "name" is required, because getString
     * throws when it is absent, while the other fields fall back to "" through optString. An empty
     * string returns at once with the list unchanged. If parsing fails partway, the fabrics
     * already added stay in the list.
     */
    public void processSeriesDetail(Object result) {
        String str = (String) result;

        if (str.equals("")) {
            return;
        }

        try {
            final JSONObject jsondata = new JSONObject(str);

            JSONArray list = jsondata.getJSONArray("list");

            for (int i = 0; i < list.length(); i++) {

                JSONObject temp = list.getJSONObject(i);
                Fabric fabric = new Fabric();
                fabric.setName(temp.getString("name"));
                fabric.setJiage(temp.optString("jiage"));
                fabric.setShazhi(temp.optString("shazhi"));
                fabric.setChenfeng(temp.optString("chenfeng"));
                fabric.setKezhong(temp.optString("kezhong"));
                fabric.setSrc(temp.optString("src"));
                fabric.setCategory(category);
                fabric.setSeriesKeyword(seriesKeyword);
                fabricsList.add(fabric);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error Parsing Data");
            e.printStackTrace();
        }

        // fabricName stays "" when fabricImgIndex is not an index into the parsed list.
        if (fabricImgIndex < fabricsList.size()) {
            fabricName = fabricsList.get(fabricImgIndex).getName();
        }
    }

    public void renderSeriesDetail() {
        TextView numIndicator = findViewById(R.id.numIndicator);
        // The counter is 1-based: fabricImgIndex 2 in a series of 5 shows "3/5".
        numIndicator.setText((fabricImgIndex+1) + "/" + fabricsList.size());

        fragmentPager = findViewById(R.id.viewPager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());//ViewPager的适配器
        for (int i = 0; i < fabricsList.size(); i++) {
            // setFabricObject must follow newInstance, because it writes into the arguments Bundle
            // that newInstance creates.
            FabricPagerFragment f = FabricPagerFragment.newInstance(i, seriesTitle);
            f.setFabricObject(fabricsList.get(i));
            adapter.addFragment(f);
            if (i == fabricImgIndex) {
                defaultFragment = f;
            }
        }


        fragmentPager.setAdapter(adapter);
        // This comes after setAdapter so the pager has pages to jump to.
        fragmentPager.setCurrentItem(fabricImgIndex);
        // The fragment keeps this and applies it once it has created its view. With no fragment
        // at fabricImgIndex, no tip is shown.
        if (defaultFragment != null) {
            defaultFragment.setTipVisibility(true);
        }
        tipIsVisible = true;

        // The listener is added after setCurrentItem, so the initial jump does not hide the tip.
        fragmentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                TextView numIndicator = findViewById(R.id.numIndicator);
                numIndicator.setText((position+1) + "/" + fabricsList.size());
                // Keeps the booking note in step with the visible page.
                fabricName = fabricsList.get(position).getName(); //update fabric name for booking btn
                // Any page selection hides the tip on the starting page, so the tip shows only
                // until the user first changes page.
                if (tipIsVisible && defaultFragment != null) {
                    defaultFragment.setTipVisibility(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }
}
