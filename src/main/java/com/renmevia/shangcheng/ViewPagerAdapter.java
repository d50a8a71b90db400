/*
 * Keeps fragments and their ids in two parallel lists, index for index. addFragment appends to
 * both, and replaceFragment overwrites both and then notifies the pager.
 */
package com.renmevia.shangcheng;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter over a list of fragments; a replaced fragment gets a new item id so the pager
 * really shows it.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> fragmentList = new ArrayList<>();
    private final ArrayList<Long> idList = new ArrayList<>();
    /**
     * Ids are never reused. FragmentPagerAdapter looks up existing fragments by item id, so it
     * cannot hand back a stale fragment for a replaced slot.
     */
    private long nextId = 0;

    public ViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public long getItemId(int position) {
        return idList.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        int index = fragmentList.indexOf(object);
        // POSITION_NONE makes the pager destroy a fragment no longer in the list after
        // notifyDataSetChanged. For example, once slot 1 is replaced, indexOf of the old fragment
        // is -1.
        return index < 0 ? PagerAdapter.POSITION_NONE : index;
    }

    public void addFragment(Fragment fragment) {
        fragmentList.add(fragment);
        idList.add(nextId++);
    }

    /**
     * index must be in 0..getCount()-1, or ArrayList.set throws IndexOutOfBoundsException.
     */
    public void replaceFragment(int index, Fragment fragment) {
        fragmentList.set(index, fragment);
        idList.set(index, nextId++);
        notifyDataSetChanged();
    }
}
