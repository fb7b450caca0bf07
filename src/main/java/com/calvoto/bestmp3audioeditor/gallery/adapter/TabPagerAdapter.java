package com.calvoto.bestmp3audioeditor.gallery.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages and titles are parallel lists. addFragment appends to both, so the same index refers to a
 * page and its title. After a recreation the pager shows the restored fragments, so
 * instantiateItem puts the one it shows in place of the new, never attached instance.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    
    public TabPagerAdapter(FragmentManager fm) {
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside the added titles throws IndexOutOfBoundsException, unlike getItem.
        return titles.get(position);
    }
    
    @Override
    public int getCount() {
        return fragments.size();
    }
    
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
    }
    
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Out-of-range positions return null instead of throwing.
        if (position >= 0 && position < fragments.size()) {
            fragment = fragments.get(position);
        }
        return fragment;
    }
}
