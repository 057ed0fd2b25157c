/*
 * Backs a two-tab ViewPager, creating the gallery fragment for page 0 and the top backgrounds
 * fragment for page 1. The page count is whatever the caller passes in.
 */
package com.km.faceholdlevitation.gallery.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.km.faceholdlevitation.gallery.fragment.GalleryFragment;
import com.km.faceholdlevitation.gallery.fragment.TopBackgroundsFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {

    private int count;

    public TabPagerAdapter(FragmentManager fragmentManager, int count) {
        super(fragmentManager);
        this.count = count;
    }

    @Override
    public Fragment getItem(int i) {
        // Any index other than 0 or 1 returns null, so a count above 2 would make the pager
        // request a page this method cannot supply.
        switch (i) {
            case 0:
                return GalleryFragment.newInstance();
            case 1:
                return TopBackgroundsFragment.newInstance();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return count;
    }
}
