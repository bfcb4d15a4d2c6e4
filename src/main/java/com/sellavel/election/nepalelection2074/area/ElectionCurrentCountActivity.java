/*
 * Hosts ElectionCurrentCountFragment, passing the activity's argument bundle unchanged to its
 * factory.
 */
package com.sellavel.election.nepalelection2074.area;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sellavel.election.nepalelection2074.ElectionActivityBase;

public class ElectionCurrentCountActivity extends ElectionActivityBase {
    @Override
    protected Fragment getFragment(Bundle arguments) {
        return ElectionCurrentCountFragment.newInstance(arguments);
    }
}
