/*
 * ListView adapter over a list of Sxitem that inflates layout_toutiao_item rows and reuses
 * convertView when it is given. Each row gets the item's title, its image through Glide, and an
 * unread mark that shows only when isRead is false.
 */
package com.renmevia.shangcheng.toutiao;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renmevia.shangcheng.R;
import com.renmevia.shangcheng.Sxitem;

import java.util.ArrayList;

/**
 * Toutiao rows: image, title and a mark while the post is unread.
 */
public class ToutiaolListAdapter extends BaseAdapter {

    private final Activity mActivity;
    private ArrayList<Sxitem> mList;

    public ToutiaolListAdapter(Activity activity, ArrayList<Sxitem> list) {
        mActivity = activity;
        mList = list;
    }

    /**
     * Only swaps the list reference. The caller must call notifyDataSetChanged before the ListView
     * redraws.
     */
    public void setListData(ArrayList<Sxitem> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Sxitem getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids change when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mActivity).inflate(R.layout.layout_toutiao_item, parent, false);
        }
        Sxitem item = getItem(position);
        ((TextView) view.findViewById(R.id.toutiao_item_title)).setText(item.getTitle());
        // Set in both directions because a reused row may still show the previous item's mark.
        view.findViewById(R.id.toutiao_item_unread).setVisibility(item.isRead() ? View.GONE : View.VISIBLE);
        Glide.with(mActivity).load(item.getSrc()).into((ImageView) view.findViewById(R.id.toutiao_item_image));
        return view;
    }
}
