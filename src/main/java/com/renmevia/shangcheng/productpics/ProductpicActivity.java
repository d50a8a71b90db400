/*
 * Shows a vertical list of product images for a keyword passed in the launching intent. onCreate
 * creates the Productpics holder, stores the keyword from the extras and then requests a JSON
 * index over Volley. When the response arrives, the entry with the same keyword sets the toolbar
 * title and fills the holder's image URL list, and renderView binds that list to the RecyclerView
 * through Ppadapter. The phone button opens a modal that can dial the support number or close. The
 * booking button opens a booking page in a webview, and the bottom button bar appears only after
 * the first scroll event.
 */
package com.renmevia.shangcheng.productpics;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renmevia.shangcheng.Config;
import com.renmevia.shangcheng.R;
import com.renmevia.shangcheng.product.ProductData;
import com.renmevia.shangcheng.user.User;
import com.renmevia.shangcheng.utils.MySingleton;
import com.renmevia.shangcheng.utils.Utils;
import com.renmevia.shangcheng.utils.WebviewParam;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductpicActivity extends AppCompatActivity {

    private final String TAG = "ProductpicActivity";
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private Ppadapter mAdapter;

    /**
     * Set in renderView to the RecyclerView's manager, which is the LinearLayoutManager created
     * there.
     */
    private LinearLayoutManager llm = null;
    private int pageNum = 1;
    private int limitPerPage = 3;
    /**
     * Starts false and is set once in the scroll listener, so showButtons runs at most once per
     * activity instance.
     */
    private boolean isButtonsVisible = false;

    private Productpics pp;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        this.setContentView(R.layout.activity_product_pics);
        // The holder must exist before getActivityParam writes the keyword into it and before the
        // Volley response fills its title, folder and image list.
        pp = new Productpics();
        setupToolbar();
        getActivityParam();
        initPageData();
        setupBottomButtons();
        setupModalButtons();
    }


    public void setupModalButtons(){
        ImageView ivCancel = findViewById(R.id.pp_modal_close);
        Utils.blackButton(ivCancel);
        ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewGroup vg = findViewById(R.id.pp_modal);
                vg.setVisibility(View.GONE);
            }
        });
        ImageView ivCall = findViewById(R.id.pp_modal_call);
        Utils.blackButton(ivCall);
        ivCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_DIAL with a tel: URI opens the dialer with the number filled in but does
                // not place the call; the modal is hidden as the dialer opens.
                Uri number = Uri.parse("tel:" + Config.csPhone);
                Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                startActivity(callIntent);
                ViewGroup vg = findViewById(R.id.pp_modal);
                vg.setVisibility(View.GONE);
            }
        });
    }
    public void setupBottomButtons(){
        ImageView ivPhone = findViewById(R.id.pp_phone);
        Utils.blackButton(ivPhone);
        ivPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The phone button only reveals the modal; dialing happens from the modal's call
                // button.
                ViewGroup vg = findViewById(R.id.pp_modal);
                vg.setVisibility(View.VISIBLE);
            }
        });
        ImageView ivBooking = findViewById(R.id.pp_booking);
        Utils.blackButton(ivBooking);
        ivBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User user = User.getInstance(ProductpicActivity.this);
                // The query carries this device's ID and an origin tag whose "_all" suffix matches
                // category=all.
                String url = "https://www.shopsite.example/app/web/booking.php?category=all&deviceid="+user.getDeviceID()+"&origin="+Utils.getBookingOrigin(ProductpicActivity.this)+"_all";
                WebviewParam wParam = new WebviewParam(ProductpicActivity.this, url , "", "black");
                Utils.openWebview(wParam);
            }
        });
    }

    public void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar3);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public void getActivityParam(){
        Bundle extras = getIntent().getExtras();
        // Without extras the keyword is never set, and the lookup in getProductpicsDataDone
        // compares entries against whatever the holder holds by default.
        if (extras != null) {
            pp.setKeyword(extras.getString("keyword"));
        }
    }

    public void showButtons(){
        LinearLayout lv = findViewById(R.id.pp_button_box);
        lv.setVisibility(View.VISIBLE);
    }
    public void initPageData(){
        String productpics_url = Utils.basePath(this) + "/productpics/productpics.js";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, productpics_url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null) {
                            getProductpicsDataDone(response.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
// Access the RequestQueue through your singleton class.
        RequestQueue rq = MySingleton.getInstance(this).getRequestQueue();
        // Caching is disabled so every opening fetches the current index rather than a stored
        // copy.
        jsonObjectRequest.setShouldCache(false);
        rq.add(jsonObjectRequest);
    }

    protected void getProductpicsDataDone(String json) {
        // A fresh list is created on every response, so image URLs never pile up across calls.
        pp.imageList = new ArrayList<String>();
        ProductData pd = ProductData.getInstance();
        String assetVersion = Utils.getMetaData(this, "assetVersion");
        try {
            JSONObject root = new JSONObject(json);
            JSONArray seriesAry = root.getJSONArray("list");
            String cdn_refresh = root.optString("cdn_refresh");
            for (int i = 0; i < seriesAry.length(); i++) {
                JSONObject jsonItem = seriesAry.getJSONObject(i);
                String keyword = jsonItem.getString("keyword");
                // Entries whose keyword differs are skipped; if none matches, renderView is never
                // called and the list stays empty.
                if (keyword.equals(pp.getKeyword()) ){
                    pp.setTitle(jsonItem.getString("title"));
                    getSupportActionBar().setTitle(pp.getTitle());
                    pp.setFolder(jsonItem.getString("keyword"));
                    int numOfImage = jsonItem.getInt("items");
                    // Image numbers run from 1 to items inclusive: with items = 3, the URLs for
                    // images 1, 2 and 3 are added, each ending in "?refresh=" plus the root's
                    // cdn_refresh value.
                    for (int imageNum=1; imageNum <= numOfImage; imageNum++){
                        pp.imageList.add(pd.getImageURL(keyword, imageNum, assetVersion) + "?refresh=" + cdn_refresh);
                    }
                    // renderView runs inside the loop, once for each entry that matches the
                    // keyword.
                    renderView();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void renderView(){
        recyclerView = findViewById(R.id.recyclerView2);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The folder is the matched entry's keyword, so the adapter's base path points at that
        // product's image directory.
        String basePath = Utils.basePath(this) + "/productpics/images/"+pp.getFolder()+"/";
        mAdapter = new Ppadapter(pp.imageList,basePath);
        recyclerView.setAdapter(mAdapter);
        llm = (LinearLayoutManager)recyclerView.getLayoutManager();


        // show the bottom buttons once the user starts scrolling
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                // Any scroll state change counts, including the first touch-drag, and the flag
                // stops later events from calling showButtons again.
                if ( ! isButtonsVisible){
                    showButtons();
                    isButtonsVisible = true;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
            }
        });
    }

}
