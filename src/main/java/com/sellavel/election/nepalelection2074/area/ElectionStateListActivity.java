/*
 * Hosts the state list screen and passes its argument bundle straight to the state list fragment.
 */
package com.sellavel.election.nepalelection2074.area;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sellavel.election.nepalelection2074.ElectionActivityBase;

public class ElectionStateListActivity extends ElectionActivityBase {
    @Override
    protected Fragment getFragment(Bundle args) {
        return ElectionStateListFragment.newInstance(args);
    }
}
