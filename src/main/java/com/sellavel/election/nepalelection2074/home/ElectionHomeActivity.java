package com.sellavel.election.nepalelection2074.home;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sellavel.election.nepalelection2074.ElectionActivityBase;

/**
 * Home screen of the election section; the base class hosts the fragment returned here.
 */
public class ElectionHomeActivity extends ElectionActivityBase {

    @Override
    protected Fragment getFragment(Bundle savedInstanceState) {
        // The saved state is passed on to the fragment factory so it can restore itself.
        return ElectionHomeFragment.newInstance(savedInstanceState);
    }

    @Override
    protected int getSelfNavigationItemID() {
        // Identifies this screen's own item in the shared navigation.
        return 4;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Zero for both animations, so switching to this screen shows no transition.
        overridePendingTransition(0, 0);
    }
}
