/*
 * Opens the seat detail pager and passes the activity's arguments through, so a "seat" entry can
 * choose the first page.
 */
package com.sellavel.election.nepalelection2074.seat;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sellavel.election.nepalelection2074.ElectionActivityBase;

public class ElectionSeatDetailActivity extends ElectionActivityBase {

    @Override
    protected Fragment getFragment(Bundle args) {
        return ElectionSeatDetailFragment.newInstance(args);
    }

}
