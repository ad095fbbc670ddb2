package com.ibm.de.ish.photo.gui.core.common.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.s;
import android.support.v4.app.v;

import java.util.List;

/**
 * Pages come straight from the given list, which the adapter keeps rather than copies.
 */
public class FragmentListPagerAdapter extends v {

    private List<Fragment> fragments;

    public FragmentListPagerAdapter(s fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment a(int position) {
        // position must be within the list bounds.
        return fragments.get(position);
    }

    @Override
    public int b() {
        return fragments.size();
    }
}
