/*
 * Hosts the candidate profile screen. The launch extras are passed straight to the detail fragment
 * as its arguments.
 */
package com.sellavel.election.nepalelection2074.candidate;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.sellavel.election.nepalelection2074.ElectionActivityBase;

public class ElectionCandidateDetailActivity extends ElectionActivityBase {
    @Override
    protected Fragment getFragment(Bundle extras) {
        return ElectionCandidateDetailFragment.newInstance(extras);
    }
}
