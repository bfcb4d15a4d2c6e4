/*
 * Returns, for the election activity base, a new area detail fragment built from the extras bundle
 * it is given.
 */
package com.sellavel.election.nepalelection2074.area;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sellavel.election.nepalelection2074.ElectionActivityBase;

public class ElectionAreaDetailActivity extends ElectionActivityBase {
    @Override
    protected Fragment getFragment(Bundle extras) {
        return ElectionAreaDetailFragment.newInstance(extras);
    }
}
