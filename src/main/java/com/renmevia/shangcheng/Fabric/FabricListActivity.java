/*
 * Reads category, seriesKeyword and seriesTitle from the launching Intent and fetches that series'
 * data.js through AsyncFetch. On success it caches the raw text and fills a RecyclerView with a
 * blank header item followed by the parsed fabrics. Taps come back through OnFabricClick, which
 * forwards the series identifiers and the tapped index to FabricPagerActivity.
 */
package com.renmevia.shangcheng.Fabric;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.renmevia.shangcheng.AsyncFetch;
import com.renmevia.shangcheng.R;
import com.renmevia.shangcheng.utils.FileMemoryCache;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One series' fabrics in a list under a header; a tap opens them in FabricPagerActivity.
 */
public class FabricListActivity extends AppCompatActivity implements AsyncFetch.listener, FabricRVClickListener {

    private final String TAG = "FabricListActivity";
    private String category = "";
    private String seriesKeyword = "";
    private String seriesTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fabric_list);

        Bundle extras = getIntent().getExtras();
        // Without extras the fields stay "" and nothing is fetched, so the list never appears.
        if (extras != null) {
            category = extras.getString("category");
            seriesKeyword = extras.getString("seriesKeyword");
            seriesTitle = extras.getString("seriesTitle");
            new AsyncFetch("get series data", this).execute(Fabric.getDataURL(category, seriesKeyword, "data.js"));
        }
    }

    @Override
    public void onAsyncFetchDone(String callID, Object result) {
        String str = (String) result;
        // Stops before caching, so a failed fetch never overwrites good cached text with "".
        if (str.equals("")) {
            Log.e(TAG, "Error getting series data");
            return;
        }
        // FabricPagerActivity reads the series data from this key
        FileMemoryCache.getInstance().addToMemoryCache(seriesKeyword + "_data.js", str);

        // position 0 of the adapter is the header
        ArrayList<Fabric> fabricList = new ArrayList<>();
        fabricList.add(new Fabric());
        String intro = "";
        try {
            JSONObject root = new JSONObject(str);
            // optString turns a missing intro into "" instead of throwing.
            intro = root.optString("intro");
            // getJSONArray and getString throw on missing keys. The catch keeps the fabrics parsed
            // so far, so one bad entry cuts the list short instead of emptying it.
            JSONArray list = root.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject temp = list.getJSONObject(i);
                Fabric fabric = new Fabric();
                fabric.setName(temp.getString("name"));
                // The stored src is already a full CDN URL, so it can be loaded as is.
                fabric.setSrc(Fabric.getCDNDataURL(category, seriesKeyword, temp.optString("src")));
                fabricList.add(fabric);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error Parsing Data");
        }

        // This activity serves both as the Context and as the FabricRVClickListener.
        FabricRVAdapter adapter = new FabricRVAdapter(this, fabricList, this);
        adapter.setSeriesTitle(seriesTitle);
        adapter.setSeriesIntro(intro);
        RecyclerView rv = findViewById(R.id.fabricRV);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(adapter);
    }

    @Override
    public void OnFabricClick(int index) {
        // Sends identifiers rather than the parsed list. The pager's data comes from the memory
        // cache filled in onAsyncFetchDone, and that LruCache may have evicted it.
        Intent intent = new Intent(this, FabricPagerActivity.class);
        intent.putExtra("seriesKeyword", seriesKeyword);
        intent.putExtra("category", category);
        intent.putExtra("fabricImgIndex", index);
        intent.putExtra("seriesTitle", seriesTitle);
        startActivity(intent);
    }
}
