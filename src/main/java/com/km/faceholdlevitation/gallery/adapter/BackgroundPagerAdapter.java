/*
 * Supplies one BackgroundCategoryFragment per page of a ViewPager. Each fragment gets its page
 * index and the whole backgrounds map as arguments. The page count comes from the constructor, not
 * from the map size. instantiateItem and destroyItem keep the sparse array of fragments in step
 * with the pages that currently exist.
 */
package com.km.faceholdlevitation.gallery.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.km.faceholdlevitation.gallery.bean.TopBackground;
import com.km.faceholdlevitation.gallery.fragment.BackgroundCategoryFragment;

import java.util.ArrayList;
import java.util.HashMap;

public class BackgroundPagerAdapter extends FragmentStatePagerAdapter {

    private int count;
    private HashMap<String, ArrayList<TopBackground>> backgrounds;
    /**
     * An entry is added when a page is instantiated and removed when that page is destroyed.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();

    public BackgroundPagerAdapter(FragmentManager fragmentManager, HashMap<String, ArrayList<TopBackground>> backgrounds, int count) {
        super(fragmentManager);
        this.backgrounds = backgrounds;
        this.count = count;
    }

    @Override
    public Fragment getItem(int i) {
        // Every call creates a new fragment. The map is stored as a Serializable, so when the
        // bundle is written out, its TopBackground values must be serializable as well.
        Fragment fragment = BackgroundCategoryFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putInt("index", i);
        bundle.putSerializable("currentItem", backgrounds);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }
}
