/*
 * Shows a product catalogue grouped into series. It takes the JSON catalogue from the in-memory
 * file cache or fetches it, parses it into Series and Product objects, stores the list on the
 * application object, and then builds the screen from it. The pager, the horizontal tab strip and
 * the four-column dropdown table each get one entry per series, at the same index as in
 * seriesList, and seriesSelected keeps all three in step. Tab positions, scroll-box widths and the
 * dropdown's full height are known only after a layout pass, so one-shot global-layout listeners
 * capture them.
 */
package com.renmevia.shangcheng.product;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.renmevia.shangcheng.AsyncFetch;
import com.renmevia.shangcheng.MyApplication;
import com.renmevia.shangcheng.R;
import com.renmevia.shangcheng.ViewPagerAdapter;
import com.renmevia.shangcheng.utils.FileMemoryCache;
import com.renmevia.shangcheng.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product Page
 *
 */

public class ProductActivity extends AppCompatActivity implements AsyncFetch.listener {

    public final String TAG = "ProductActivity";
    /**
     * Series keyword from the launching intent; it stays empty when the intent has no extras, and
     * it picks which series opens first.
     */
    private String keyword = "";
    private String pageTitle = "";

    /**
     * Parsed catalogue, created on the first parse; each later call to processConfigData appends
     * to it.
     */
    private ArrayList<Series> seriesList = null; //product data

    /**
     * Tab TextViews in series order; index i belongs to seriesList entry i and to seriesMenuItem
     * entry i.
     */
    private ArrayList<TextView> seriesTVList = new ArrayList<TextView>(); //series tab UI

    private ViewPager fragmentPager;
    /**
     * Page to open first; parsing sets it to the last series whose keyword equals the intent
     * keyword, otherwise it stays 0.
     */
    private int currentPagerIndex = 0;
    /**
     * Measured widths of the tab scroll box and of its content; 0 means not yet measured, which
     * sends moveScroller down its deferred path.
     */
    private int scrollerBoxWidth = 0;
    private int scrollerContentWidth = 0;

    private ImageView seriesIndicator; //series line indicator

    /**
     * Dropdown cell TextViews filled by initDropdownMenu; seriesSelected indexes this list
     * together with seriesTVList.
     */
    private ArrayList<TextView> seriesMenuItem = new ArrayList<TextView>();

    private final int MENU_IS_SHOWN = 1;
    private final int MENU_IS_HIDDEN = 0;
    /**
     * Set to shown or hidden only when a show or hide animation ends, so it holds the old value
     * while one is running.
     */
    private int menuState = MENU_IS_HIDDEN;

    private int ARROW_ANIM_ON = 1;
    private int ARROW_ANIM_DONE = 0;
    /**
     * ARROW_ANIM_ON while the arrow rotation runs; the arrow button ignores clicks in that state.
     */
    private int arrowState = ARROW_ANIM_DONE;

    /**
     * Natural height of the dropdown in pixels, 0 until getMenuboxHeight's listener records it;
     * show and hide animate between 0 and this value.
     */
    private int menuBoxHeight = 0;
    /**
     * Milliseconds used by every arrow, menu, scroller and indicator animation here.
     */
    private int animDuration = 350;

    static final int FLIP_VERTICAL = 1;
    static final int FLIP_HORIZONTAL = 2;

    // flips an image - pass in a bitmap
    // and a direction
    public static Bitmap flip(Bitmap src, int type) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // A -1 scale on one axis mirrors the image across that axis. Any type other than the two
        // constants returns null without creating a bitmap; otherwise a new filtered bitmap of the
        // same size is returned.
        if (type == FLIP_VERTICAL) {
            // if vertical
            matrix.preScale(1.0f, -1.0f);
        } else if (type == FLIP_HORIZONTAL) {
            // if horizonal
            matrix.preScale(-1.0f, 1.0f);
        } else {
            // if failure, return null
            return null;
        }
        // return transformed image
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }


    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_product);
        setupToolbar();
        // Runs before initPageData because parsing compares each series keyword with this value,
        // and parsing may happen right away when the data is cached.
        getActivityParam();
        initPageData();
    }

    /**
     * init customized toolbar
     *
     */

    public void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar2);
        setSupportActionBar(toolbar);
        // The toolbar listener below sends the up-arrow click to onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // navigation back button hrefs
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void getActivityParam() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            keyword = extras.getString("keyword");
        }
    }

    /**
     * init data for the product page. If no cache available, do async call to fetch data
     *
     */

    public void initPageData() {
        // A cache hit parses and renders within this call; a miss starts an AsyncFetch, and its
        // result arrives later in onAsyncFetchDone.
        String str = FileMemoryCache.getInstance().getFromMemoryCache("product.js");
        if (str == null) {
            // Catalogue URL is the app base path plus /productpage/product.js.
            String dataURL = Utils.basePath(this) + "/productpage/product.js";
            AsyncFetch fetcher = new AsyncFetch("get data", this);
            fetcher.execute(dataURL);
        } else {
            processConfigData(str);
        }
    }

    /**
     * process product data to json object
     *
     * @param jsonString
     */

    protected void processConfigData(String jsonString) {
        if (seriesList == null) {
            seriesList = new ArrayList<Series>();
        }
        try {
            JSONObject root = new JSONObject(jsonString);
            pageTitle = root.getString("title");
            JSONArray seriesAry = root.getJSONArray("list");
            // Each list entry becomes one Series, and its position i is also its pager page, tab
            // index and dropdown cell index.
            for (int i = 0; i < seriesAry.length(); i++) {
                // optString yields an empty string for a missing title, intro or keyword, so when
                // no keyword was passed a series without one matches.
                String seriesTitle = seriesAry.getJSONObject(i).optString("title");
                String seriesIntro = seriesAry.getJSONObject(i).optString("intro");
                String product_line_keyword = seriesAry.getJSONObject(i).optString("keyword");
                // There is no break, so when several series share the keyword the last one wins.
                if (keyword.equals(product_line_keyword)) {
                    currentPagerIndex = i;
                }
                Series series = new Series(seriesTitle, seriesIntro);
                // items and every item field use the throwing getters, so one missing field ends
                // the parse in the catch below before the list is stored or rendered.
                JSONArray items = seriesAry.getJSONObject(i).getJSONArray("items");
                for (int m = 0; m < items.length(); m++) {
                    JSONObject itemJSON = items.getJSONObject(m);
                    String fabricID = itemJSON.getString("fabricID");
                    String prod_image = itemJSON.getString("prod_image");
                    String fabric_image = itemJSON.getString("fabric_image");
                    JSONArray propJSONAry = itemJSON.getJSONArray("prop"); //prod props
                    Product product = new Product();
                    product.setFabricID(fabricID);
                    product.setProd_img(prod_image);
                    product.setFabric_img(fabric_image);
                    for (int k = 0; k < propJSONAry.length(); k++) {
                        String propName = (propJSONAry.getJSONObject(k)).getString("name");
                        String propValue = (propJSONAry.getJSONObject(k)).getString("value");
                        product.compositionAry.put(propName, propValue);
                    }
                    series.itemAry.add(product);
                }
                seriesList.add(series);
            }
            // The list is put on the application instance before renderLayout runs, so it is in
            // place by the time the pager creates its fragments.
            MyApplication app = (MyApplication) MyApplication.getmContext(); //store series data to Application instance
            app.seriesList = seriesList;
            renderLayout();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAsyncFetchDone(String callID, Object obj) {
        String str = (String) obj;
        // A null or empty body counts as a failed fetch and is only logged.
        if (str == null || str.equals("")) {
            Log.e(TAG, "Error getting remote product data");
        } else {
            processConfigData(str);
        }
    }

    /**
     * main init layout
     *
     */
    public void renderLayout() {
        setPageTitle();
        // Creates one page per series and registers the page-change listener before any tab can be
        // clicked.
        setFragmentViewPager(); // products fragment & viewpager
        setSeriesScroller();
        initDropdownMenu();
        setArrowBtnAnim();
        // Runs last because it moves the pager and indexes both seriesTVList and seriesMenuItem,
        // which the preceding calls fill.
        seriesSelected(currentPagerIndex);
    }

    private int DptoPxConvertion(int dp) {
        // Rounds dp to pixels by adding 0.5 before truncating: 13 dp at density 2.75 is 35.75,
        // plus 0.5 gives 36.25, so 36 px.
        return (int)(dp*this.getResources().getDisplayMetrics().density + 0.5);
    }

    //series page title
    public void setPageTitle() {
        TextView tv_title = findViewById(R.id.pageTitle);
        tv_title.setText(pageTitle);
    }

    //sliding tab
    public void setSeriesScroller() {
        LinearLayout series_scroller = findViewById(R.id.series_scroller);

        for (int i = 0; i < seriesList.size(); i++) {
            TextView seriesTV = new TextView(this);
            seriesTV.setText(seriesList.get(i).getTitle());
            // Copies the loop index into a final variable for the click listener.
            final int m = i;
            seriesTV.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    seriesSelected(m);
                }
            });

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // No left margin and 13 dp on the right, so tabs sit 13 dp apart and the last one has
            // trailing space.
            llp.setMargins(DptoPxConvertion(0), 0, DptoPxConvertion(13), 0);
            seriesTV.setLayoutParams(llp);
            series_scroller.addView(seriesTV);
            seriesTVList.add(seriesTV);
        }
        series_scroller.requestLayout();
        series_scroller.invalidate();
    }

    //products page
    public void setFragmentViewPager() {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        this.fragmentPager = findViewById(R.id.prodVP);
        for (int i = 0; i < seriesList.size(); i++) {
            // Each fragment receives only its series index.
            ProductFragment pf = ProductFragment.newInstance(i);
            adapter.addFragment(pf);
        }
        fragmentPager.setAdapter(adapter);

        fragmentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // leave it empty
            }

            @Override
            public void onPageSelected(int position) {
                // Swiping to a page updates the tabs, the dropdown and the scroller the same way a
                // tab click does.
                seriesSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // leave it empty
            }
        });
    }

    public void setArrowBtnAnim() {
        ImageView arrowBtn = findViewById(R.id.arrowBtn);
        arrowBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Clicks during the rotation are dropped, so the menu cannot be toggled again
                // before the arrow finishes turning.
                if (arrowState == ARROW_ANIM_ON) {
                    return;
                }
                toggleMenu();
            }
        });
    }

    public void toggleArrow() {
        ImageView arrowBtn = findViewById(R.id.arrowBtn);
        // Target is 180 degrees unless the arrow is exactly at 180, in which case it is 0; a
        // rotation stopped between the two goes to 180.
        float dest = 180;
        if (arrowBtn.getRotation() == 180) {
            dest = 0;
        }
        // With only one value given, the animator starts from the arrow's current rotation.
        ObjectAnimator animation1 = ObjectAnimator.ofFloat(arrowBtn, "rotation", dest);
        animation1.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Blocks the arrow button until onAnimationEnd clears the flag.
                arrowState = ARROW_ANIM_ON;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                arrowState = ARROW_ANIM_DONE;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animation1.setDuration(animDuration);
        animation1.start();
    }

    // initiate series indicator under the series menu tab on page top
    public void initSeriesIndicator(int seriesIndex) {

    }

    // on series selected.
    public void seriesSelected(int seriesIndex) {
        // Animates the pager to the page; when this changes the page, onPageSelected calls back
        // into this method with the same index.
        fragmentPager.setCurrentItem(seriesIndex, true);
        TextView currentTV = seriesTVList.get(seriesIndex);
        // The selected index gets dark red tab text and a red-bordered dropdown cell; every other
        // index is reset to black tab text and a plain-bordered cell, so only one series is
        // highlighted.
        for (int i = 0; i < seriesTVList.size(); i++) {
            if (i == seriesIndex) {
                seriesTVList.get(i).setTextColor(ContextCompat.getColor(this, R.color.colorDarkred));
                //dropdown list
                seriesMenuItem.get(i).setTextColor(ContextCompat.getColor(this, R.color.colorDarkred));
                seriesMenuItem.get(i).setBackground(getResources().getDrawable(R.drawable.seriesitemborderred));
            } else {
                seriesTVList.get(i).setTextColor(ContextCompat.getColor(this, R.color.black));
                //dropdown list
                seriesMenuItem.get(i).setTextColor(ContextCompat.getColor(this, R.color.helperText));
                seriesMenuItem.get(i).setBackground(getResources().getDrawable(R.drawable.seriesitemborder));
            }
        }
        moveScroller(seriesIndex);
    }

    private int getTVWidth(TextView tv) {
        // With both specs UNSPECIFIED, this is the text's natural width,
        // independent of the current layout.
        tv.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return tv.getMeasuredWidth();
    }

    private void initScrollerParams() {

        // Width 0 means unmeasured, so a one-shot global-layout listener stores the scroll box's
        // measured width after the next layout pass.
        if (scrollerBoxWidth == 0) {
            final HorizontalScrollView layout = findViewById(R.id.scrollerBox);
            ViewTreeObserver vto = layout.getViewTreeObserver();

            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    // The listener removes itself on its first call; removeGlobalOnLayoutListener
                    // is the older name, used below API 16.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    scrollerBoxWidth = layout.getMeasuredWidth();
                }
            });
        }

        // Same one-shot measurement for the content row inside the scroll box.
        if (scrollerContentWidth == 0) {
            final LinearLayout layout = findViewById(R.id.scrollerContent);
            ViewTreeObserver vto = layout.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    scrollerContentWidth = layout.getMeasuredWidth();
                }
            });
        }
    }

    private void moveScroller(int position) {
        final TextView tv = seriesTVList.get(position);
        final HorizontalScrollView hsv = findViewById(R.id.scrollerBox);
        if (this.seriesIndicator == null) {
            this.seriesIndicator = findViewById(R.id.seriesIndicator);
        }
        // Until both widths are known the scroll offset cannot be computed, as on the first
        // selection right after renderLayout. In that case measurement starts and the work waits
        // for the tab's next layout pass.
        if (scrollerContentWidth == 0 || scrollerBoxWidth == 0) {
            initScrollerParams();
            ViewTreeObserver vto = tv.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        tv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    int itemW = getTVWidth(tv);
                    // Same computation as the immediate branch below, run once the tab has been
                    // laid out.
                    int itemX = tv.getLeft() - (int) Math.round(scrollerBoxWidth * 0.5) + (int) Math.round(itemW * 0.5);
                    if (position == 0 || position == seriesTVList.size() - 1) {
                        itemX = tv.getLeft() - (int) Math.round(scrollerBoxWidth * 0.5);
                    }

                    // move indicator
                    seriesIndicator.getLayoutParams().width = itemW;
                    seriesIndicator.requestLayout();

                    //move scroller
                    doMove(hsv, itemX, tv.getLeft());
                }
            });
        } else {
            int itemW = getTVWidth(tv);
            // Scroll offset that puts the tab's centre in the middle of the box: a tab with left
            // 300 and width 60 in a 400-wide box gives 300 - 200 + 30 = 130.
            int itemX = tv.getLeft() - (int) Math.round(scrollerBoxWidth * 0.5) + (int) Math.round(itemW * 0.5);
            // For the first and last tab the half-tab term is dropped, so left 300 in a 400-wide
            // box gives 100.
            if (position == 0 || position == seriesTVList.size() - 1) {
                itemX = tv.getLeft() - (int) Math.round(scrollerBoxWidth * 0.5);
            }

            // move indicator
            seriesIndicator.getLayoutParams().width = itemW;
            // The indicator takes the tab's natural width, and requestLayout applies the changed
            // params.
            seriesIndicator.requestLayout();

            //move scroller
            doMove(hsv, itemX, tv.getLeft());
        }
    }

    public void doMove(final HorizontalScrollView hsv, final int itemX, final float indicatorX) {

        // Waits 100 ms, then runs the scroll and the indicator slide together over animDuration,
        // each starting from its current value; indicatorX is the tab's left edge, used as
        // translationX.
        hsv.postDelayed(new Runnable() {
            @Override
            public void run() {
                //move scroller
                ObjectAnimator animation1 = ObjectAnimator.ofInt(hsv, "scrollX", itemX).setDuration(animDuration);
                animation1.start();

                //move indicator
                ObjectAnimator animation2 = ObjectAnimator.ofFloat(seriesIndicator, "translationX", indicatorX).setDuration(animDuration);
                animation2.start();
            }
        }, 100);
    }


    //init dropdown menu
    private void initDropdownMenu() {
        TableLayout table = findViewById(R.id.table);
        // Lets column 1 shrink when the row is wider than the table.
        table.setColumnShrinkable(1, true);
        TableRow row = null;
        for (int i = 0; i < seriesList.size(); i++) {
            // Four cells per row: a new row starts at indices 0, 4, 8 and so on.
            if (i % 4 == 0) {
                row = new TableRow(this); //each row
                table.addView(row, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            // Inflated against the row for its layout params but not attached; row.addView below
            // attaches it with weight 1.
            FrameLayout fl = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.layout_series_item, row, false);
            final TextView tv = fl.findViewById(R.id.textView2);
            tv.setText(seriesList.get(i).getTitle());
            final int m = i;
            tv.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    seriesSelected(m);
                    // Selecting from the dropdown also toggles it, which closes it when it is
                    // shown.
                    toggleMenu();
                }
            });
            row.addView(fl, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            seriesMenuItem.add(tv);
        }
        // Pads the last row with blank cells up to four, so every cell keeps a quarter of the
        // width. Six series give (4 - 2) % 4 = 2 blanks and eight give 0; an empty list also gives
        // 0, so the null row is never touched.
        for (int i = 0; i < (4 - seriesList.size() % 4) % 4; i++) {
            TextView t1 = new TextView(this);
            t1.setText("");
            row.addView(t1, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }

        //get menubox height
        getMenuboxHeight();

    }

    //hide menu
    public void hideMenu() {
        final LinearLayout menuBox = findViewById(R.id.dropdownMenu);
        // Animates the height from the measured full value down to 0, writing it into the layout
        // params on each frame.
        final ValueAnimator anim = ValueAnimator.ofInt(menuBoxHeight, 0);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = menuBox.getLayoutParams();
                layoutParams.height = val;
                menuBox.setLayoutParams(layoutParams);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The state flips and the box becomes invisible only at the end, so it stays
                // visible while it collapses.
                menuState = MENU_IS_HIDDEN;
                menuBox.setVisibility(View.INVISIBLE);

            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.setDuration(animDuration);
        anim.start();
    }

    //show menu
    public void showMenu() {
        final LinearLayout menuBox = findViewById(R.id.dropdownMenu);

        //init to 0 height
        ViewGroup.LayoutParams layoutParams = menuBox.getLayoutParams();
        // Setting the height to 0 before making the box visible keeps it from showing at full
        // height for a frame.
        layoutParams.height = 0;
        menuBox.setLayoutParams(layoutParams);
        menuBox.setVisibility(View.VISIBLE);

        //animate to full height
        final ValueAnimator anim = ValueAnimator.ofInt(0, menuBoxHeight);
        // Grows to menuBoxHeight, the natural height measured while the box was invisible.
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = menuBox.getLayoutParams();
                layoutParams.height = val;
                menuBox.setLayoutParams(layoutParams);
            }
        });
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Marked shown only when the expansion has finished.
                menuState = MENU_IS_SHOWN;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        anim.setDuration(animDuration);
        anim.start();
    }

    //toggle menu
    public void toggleMenu() {
        // With no recorded height, measurement is requested again; the value arrives only after
        // the next layout pass, not during this call.
        if (menuBoxHeight == 0) {
            getMenuboxHeight();
        }
        Log.v(TAG, "TOOGLE MENU" + menuState);
        // menuState picks the direction, and the arrow rotates in either case.
        if (menuState == MENU_IS_HIDDEN) {
            showMenu();
        } else if (menuState == MENU_IS_SHOWN) {
            hideMenu();
        }
        toggleArrow();
    }

    //get menubox height
    public void getMenuboxHeight() {
        final LinearLayout menuBox = findViewById(R.id.dropdownMenu);
        // INVISIBLE, unlike GONE, keeps the box in layout, so it is measured at its natural height
        // without being seen.
        menuBox.setVisibility(View.INVISIBLE);
        ViewTreeObserver vto = menuBox.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    menuBox.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    menuBox.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // Recorded once, on the first layout pass after the listener is registered,
                // because the listener removes itself first.
                menuBoxHeight = menuBox.getMeasuredHeight();
            }
        });
    }

}
