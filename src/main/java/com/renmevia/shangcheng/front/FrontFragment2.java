/*
 * Builds the front page in each onCreateView from lists already loaded into MyApplication. Each
 * banner item becomes one fixed-size image and each toutiao item one text line, and both open
 * their target through Utils.openWebview. Each onResume asks ToutiaoData for this device's unread
 * posts and tells the toutiao_listener to show or remove its badge. setActivity and
 * setToutiaoBadgeCtx must be called before the view is built and resumed, since both fields are
 * used without null checks.
 */
package com.renmevia.shangcheng.front;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renmevia.shangcheng.MyApplication;
import com.renmevia.shangcheng.R;
import com.renmevia.shangcheng.Sxitem;
import com.renmevia.shangcheng.user.User;
import com.renmevia.shangcheng.utils.Utils;
import com.renmevia.shangcheng.utils.WebviewParam;

import org.json.JSONArray;

/**
 * Front page: the config's banner and toutiao headlines, and the red packet box for guests.
 */
public class FrontFragment2 extends Fragment implements ToutiaoData.listener {

    private Activity mActivity;
    private toutiao_listener toutiaoListener;
    private View mView;

    public interface toutiao_listener {
        void showToutiaoNotification();
        void removeToutiaoNotification();
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setToutiaoBadgeCtx(toutiao_listener listener) {
        toutiaoListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_front2, container, false);
        MyApplication globalData = MyApplication.getInstance();

        LinearLayout banner = mView.findViewById(R.id.front_banner);
        // density converts dp to pixels. On a 2.0 screen each banner image is 560 by 240 px, with
        // a 16 px gap after it.
        float density = getResources().getDisplayMetrics().density;
        // The lists are read as they are now, so items added later show only after the view is
        // rebuilt.
        for (final Sxitem item : globalData.frontImageList) {
            ImageView iv = new ImageView(mActivity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (280 * density), (int) (120 * density));
            lp.rightMargin = (int) (8 * density);
            iv.setLayoutParams(lp);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The gray background shows until Glide's load, tied to this fragment's lifecycle,
            // fills the image.
            iv.setBackgroundColor(Color.LTGRAY);
            Glide.with(this).load(item.getSrc()).into(iv);
            setOpenOnClick(iv, item);
            banner.addView(iv);
        }

        LinearLayout toutiao = mView.findViewById(R.id.front_toutiao);
        for (final Sxitem item : globalData.toutiaoList) {
            TextView tv = new TextView(mActivity);
            tv.setText(item.getTitle());
            // Raw pixels, not dp, unlike the banner sizes.
            tv.setPadding(24, 24, 24, 24);
            setOpenOnClick(tv, item);
            toutiao.addView(tv);
        }

        // mView is set by now, so the null check in setRpBoxVisibility passes.
        setRpBoxVisibility();
        return mView;
    }

    private void setOpenOnClick(View view, final Sxitem item) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openWebview(new WebviewParam(mActivity, item.getTargeturl(), item.getTitle(), ""));
            }
        });
    }

    /**
     * The red packet box shows only while nobody is signed in.
     */
    public void setRpBoxVisibility() {
        // Before onCreateView there is no view, so the call does nothing; onCreateView sets the
        // state later.
        if (mView != null) {
            // User loads uID with "" as its default, so "" means nothing was saved.
            boolean signedIn = !User.getInstance(mActivity).getuID().equals("");
            mView.findViewById(R.id.front_rp_box).setVisibility(signedIn ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ToutiaoData.getInstance().get_remote_unread_data(mActivity, this);
    }

    @Override
    public void onGetUnreadPostDone(JSONArray root) {
        // Any unread id shows the badge and an empty array removes it. A failed request never
        // reaches here, so the badge keeps its last state.
        if (root.length() > 0) {
            toutiaoListener.showToutiaoNotification();
        } else {
            toutiaoListener.removeToutiaoNotification();
        }
    }

    /**
     * Not used on this screen; it exists because ToutiaoData.listener requires all three methods.
     */
    @Override
    public void onGetToutiaoDataDone(JSONArray root) {
    }

    @Override
    public void onRefreshToutiaoDataDone(JSONArray root) {
    }
}
