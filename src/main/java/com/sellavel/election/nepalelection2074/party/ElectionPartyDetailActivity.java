/*
 * Hosts the party detail screen by returning, from getFragment, an ElectionPartyDetailFragment
 * built from the bundle it is given.
 */
package com.sellavel.election.nepalelection2074.party;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sellavel.election.nepalelection2074.ElectionActivityBase;

public class ElectionPartyDetailActivity extends ElectionActivityBase {
    @Override
    protected Fragment getFragment(Bundle bundle) {
        return ElectionPartyDetailFragment.newInstance(bundle);
    }
}
