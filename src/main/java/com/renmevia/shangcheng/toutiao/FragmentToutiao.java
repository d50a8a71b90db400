/*
 * Lists news posts with pull-to-refresh and page-by-page loading as the user scrolls, with data
 * arriving through ToutiaoData singleton callbacks. onGetToutiaoDataDone stores the full
 * JSONArray, renders page 1 and then asks for unread post IDs. onGetUnreadPostDone replaces the
 * unread set and re-renders the current page. A pull-down refresh replaces the array only when its
 * text has changed. render always builds items from the start of the array up to the current
 * page's end, so the adapter receives a growing list rather than one page. Reaching the footer
 * while idle loads the next page after one second, and tapping a post records the read and opens
 * it in WebviewActivity.
 */
package com.renmevia.shangcheng.toutiao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renmevia.shangcheng.MyApplication;
import com.renmevia.shangcheng.R;
import com.renmevia.shangcheng.Sxitem;
import com.renmevia.shangcheng.front.ToutiaoData;
import com.renmevia.shangcheng.user.User;
import com.renmevia.shangcheng.utils.MySingleton;
import com.renmevia.shangcheng.webview.WebviewActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentToutiao extends Fragment implements ToutiaoData.listener {

    private static String TAG = "FragmentToutiao";
    private Activity mActivity;
    private boolean mRender = false;
    private SwipeRefreshLayout swipeRefreshLayout=null;
    private ToutiaolListAdapter mAdapter = null;
    private ListView listView;
    private View mView = null;

    /**
     * Stays null until the first data callback; onResume checks it so unread IDs are only fetched
     * again after the initial load.
     */
    private JSONArray toutiaoJsonArray = null;

    /**
     * Set when a delayed page load is scheduled and cleared after it renders, so further idle
     * scroll events cannot queue more loads meanwhile.
     */
    public boolean isLoading = false;
    private View loadMoreView;
    /**
     * last_index is the position one past the last visible row and total_index is the adapter
     * count including the footer, so the two are equal exactly when the footer is on screen.
     */
    public int last_index;
    public int total_index;       //最大值
    /**
     * Rows added per page: page n shows the first n*7 posts.
     */
    private int limitPerPage = 7;
    private boolean hasMoreData = true;
    private int page = 1;
    /**
     * IDs returned by the unread query; a post is shown as read when its ID is absent here.
     */
    private ArrayList<Integer> unreadPostIDAry = new ArrayList<Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_toutiao, container, false);
        mView = view;

        swipeRefreshLayout = view.findViewById(R.id.toutiao_swipe);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        // Adding Load More button to lisview at bottom
        loadMoreView = inflater.inflate(R.layout.loading_pane, null);
        // Visible from the start so a loading pane shows until the first render decides whether
        // more data exists.
        loadMoreView.setVisibility(View.VISIBLE);

        listView = view.findViewById(R.id.listview_toutiao);
        // Passing false as the selectable flag keeps the footer from being treated as a clickable
        // item.
        listView.addFooterView(loadMoreView, null, false);  // need to be added before the adapter
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // There is no header view, so the click position maps directly to the adapter's
                // posts.
                Sxitem i = (Sxitem) listView.getItemAtPosition(position);
                recordClick(i.getId());
                Intent intent = new Intent(getActivity(), WebviewActivity.class);
                intent.putExtra("targetURL", i.getTargeturl());
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(onScrollListener);

        ToutiaoData td = ToutiaoData.getInstance();
        td.get_data(mActivity, this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (toutiaoJsonArray != null) {
            ToutiaoData td = ToutiaoData.getInstance();
            td.get_remote_unread_data(mActivity, this);
        }
    }

    public AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Example: with 14 posts plus the footer, totalItemCount is 15, and first visible 10
            // with 5 visible gives last_index 15, which triggers loading once scrolling stops.
            if (last_index == total_index && scrollState == SCROLL_STATE_IDLE) {

                if (!isLoading && hasMoreData) {
                    isLoading = true;
                    loadMoreView.setVisibility(View.VISIBLE);
                    // The Handler is created on the UI thread, so the delayed render also runs
                    // there, one second later.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            render(page+1, mView);
                            isLoading = false;
                        }
                    }, 1000);
                }
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            FragmentToutiao.this.last_index = firstVisibleItem + visibleItemCount;
            FragmentToutiao.this.total_index = totalItemCount;

            View firstView = view.getChildAt(firstVisibleItem);
            // Pull-to-refresh is enabled only when the first row is at the very top, so dragging
            // down from mid-list scrolls the list instead of starting a refresh.
            if (firstVisibleItem == 0 && (firstView == null || firstView.getTop() == 0)) {
                swipeRefreshLayout.setEnabled(true);
            } else {
                swipeRefreshLayout.setEnabled(false);
            }
        }
    };


    public void render(int pageNum, View view) {
        page = pageNum;
        // Example: page 3 gives start 14, and the loop runs while i < 21, so posts 0 through 20
        // are built; the loop starts at 0, not at start.
        int start = (page-1)*limitPerPage;

        ArrayList<Sxitem> toutiaoList = new ArrayList<Sxitem>();

        try {
            for (int i = 0; i < toutiaoJsonArray.length() && i<limitPerPage+start; i++) {
                JSONObject row = toutiaoJsonArray.getJSONObject(i);
                int postId = row.optInt("id");
                Sxitem item = new Sxitem();
                item.setTitle(row.optString("title"));
                item.setTargeturl(row.optString("url"));
                item.setSrc(row.optString("image"));
                item.setId(postId);
                // Read state comes from the unread set at render time, which is why
                // onGetUnreadPostDone renders again.
                item.setRead(!unreadPostIDAry.contains(postId));
                toutiaoList.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On a malformed row, the adapter and footer stay unchanged, although page already
            // holds the new number.
            return;
        }
        if (mAdapter == null){
            mAdapter = new ToutiaolListAdapter(mActivity, toutiaoList);
            listView.setAdapter(mAdapter);
        } else {
            mAdapter.setListData(toutiaoList);
            mAdapter.notifyDataSetChanged();
        }
        // Example with 20 posts: page 2 gives 14 < 20, so more data remains and the footer stays;
        // page 3 gives 21 >= 20, so loading stops and the footer is hidden.
        if ((page*limitPerPage) >= toutiaoJsonArray.length()){
            hasMoreData = false;
            loadMoreView.setVisibility(View.GONE);
        } else {
            hasMoreData = true;
            loadMoreView.setVisibility(View.VISIBLE);
        }
    }

    public void recordClick(int id){
        User user = User.getInstance(mActivity);
        String deviceID = user.getDeviceID();
        String url = "https://www.shopsite.example/app/yunyin/toutiaoReadStats.php?deviceid="+deviceID+"&postid="+id;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
// Access the RequestQueue through your singleton class.
        MySingleton.getInstance(MyApplication.getInstance()).getRequestQueue().add(jsonObjectRequest);
    }

    public void refreshData(){
        // The spinner stays until onRefreshToutiaoDataDone turns it off.
        swipeRefreshLayout.setRefreshing(true);
        ToutiaoData td = ToutiaoData.getInstance();
        td.refresh_data(mActivity, this);
    }

    @Override
    public void onGetToutiaoDataDone(JSONArray root) {
        // this is when first time enter fragment_toutiao
        toutiaoJsonArray = root;
        render(1, mView);
        ToutiaoData td = ToutiaoData.getInstance();
        td.get_remote_unread_data(mActivity, this);
    }
    @Override
    public void onRefreshToutiaoDataDone(JSONArray newJsonRoot) {
        // this is when pull down to refresh data
        swipeRefreshLayout.setRefreshing(false);
        // The spinner is already stopped, so a null result simply ends the refresh.
        if (newJsonRoot == null || newJsonRoot.equals("")) {
            return;
        } else {
            // Arrays are compared by their JSON text; identical content leaves the list and
            // current page untouched, while new content resets the list to page 1.
            if (!newJsonRoot.toString().equals(toutiaoJsonArray.toString())) {
                toutiaoJsonArray = newJsonRoot;
                render(1, mView);
            }
        }
    }

    @Override
    public void onGetUnreadPostDone(JSONArray root) {
        if (root != null) {
            // The whole unread set is replaced on each response, and the current page is
            // re-rendered so read marks update without changing how many posts are shown.
            unreadPostIDAry.clear();
            int len = root.length();
            if (len > 0) {
                for (int i=0; i<len; i++) {
                    // optInt gives 0 for an element that is not a number, so such an entry is
                    // stored as ID 0.
                    int val = root.optInt(i);
                    unreadPostIDAry.add(val);
                }
            }
            render(page, mView);
        }
    }
}
