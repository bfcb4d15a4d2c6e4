/*
 * Hosts the all-parties list screen by returning, from getFragment, an ElectionPartyListFragment
 * built from the bundle it is given.
 */
package com.sellavel.election.nepalelection2074.party;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sellavel.election.nepalelection2074.ElectionActivityBase;

public class ElectionPartyListActivity extends ElectionActivityBase {
    @Override
    protected Fragment getFragment(Bundle bundle) {
        return ElectionPartyListFragment.newInstance(bundle);
    }
}
