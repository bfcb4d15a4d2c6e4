/*
 * Hosts ElectionDistrictListFragment, passing the activity's argument bundle unchanged to its
 * factory.
 */
package com.sellavel.election.nepalelection2074.area;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sellavel.election.nepalelection2074.ElectionActivityBase;

public class ElectionDistrictListActivity extends ElectionActivityBase {

    @Override
    protected Fragment getFragment(Bundle arguments) {
        return ElectionDistrictListFragment.newInstance(arguments);
    }
}
