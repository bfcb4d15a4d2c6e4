/*
 * Activity that shows the election info fragment and registers that same fragment instance as the
 * share-content factory, so sharing from this screen asks the fragment for its payload.
 */
package com.sellavel.election.nepalelection2074.info;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sellavel.election.nepalelection2074.ElectionActivityBase;

public class ElectionInfoActivity extends ElectionActivityBase {
    @Override
    protected Fragment getFragment(Bundle extras) {
        ElectionInfoFragment electionInfoFragment = ElectionInfoFragment.newInstance();
        setSharableFactory(electionInfoFragment);
        return electionInfoFragment;
    }
}
