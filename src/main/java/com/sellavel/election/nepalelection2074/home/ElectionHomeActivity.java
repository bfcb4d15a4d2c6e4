/*
 * Activity that shows the home fragment inside the shared election base activity. It passes its
 * launch extras through to the fragment and reports the provincial election drawer item as its
 * own.
 */
package com.sellavel.election.nepalelection2074.home;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sellavel.election.nepalelection2074.ElectionActivityBase;
import com.sellavel.ui.UjyaaloAppNavigationDrawer;

public class ElectionHomeActivity extends ElectionActivityBase {

    @Override
    protected Fragment getFragment(Bundle extras) {
        // The extras are passed on to the fragment factory.
        return ElectionHomeFragment.newInstance(extras);
    }

    @Override
    protected int getSelfNavigationItemID() {
        return UjyaaloAppNavigationDrawer.NAVDRAWER_ITEM_PROVINCIAL_ELECTION;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero resource ids turn off the enter and exit animations for the transition into this
        // screen.
        overridePendingTransition(0, 0);
    }
}
