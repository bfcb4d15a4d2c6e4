/*
 * Pages a list of fragments with FragmentPagerAdapter and keeps the fragment instance actually
 * attached at each position. instantiateItem records what the fragment manager returns, which may
 * be a fragment it restored rather than the one in the list. destroyItem drops that record.
 * getItem prefers a recorded instance and otherwise falls back to the list, and
 * getRetainedFragments exposes the recorded instances.
 */
package com.sellavel.quiz.adapters;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuizViewPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;
    private Map<Integer, Fragment> retainedFragments;

    public QuizViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
        retainedFragments = new HashMap<>();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the record first means a later getItem for this position falls back to the list
        // entry.
        if(retainedFragments.containsKey(position))
            retainedFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        return retainedFragments.containsKey(position) ? retainedFragments.get(position) : fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    public List<Fragment> getFragments() {
        return fragments;
    }

    public Collection<Fragment> getRetainedFragments() {
        return retainedFragments.values();
    }

    public void setFragments(List<Fragment> fragments) {
        // The list held before is the caller's own, from the constructor or the last call, so it
        // is replaced, not cleared.
        this.fragments = fragments;
        // notifyDataSetChanged makes the pager read getCount and its pages again.
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        retainedFragments.put(position, fragment);
        return fragment;
    }
}
