/*
 * Opens the program list for one media item, identified by the "mediaId" extra, in the same layout
 * as RadioProgramActivity. Quick-return hints from the fragment show or hide the app bar.
 */
package com.sellavel.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.norvofen.common.ui.activity.HPBaseActivity;
import com.norvofen.common.ui.widget.quickreturn.QuickReturnListener;
import com.sellavel.R;

public class RadioProgramDetailActivity extends HPBaseActivity implements QuickReturnListener {

    @Override
    protected int getSelfNavigationItemID() {
        // Returns -1 rather than one of the drawer item constants that RadioProgramActivity uses.
        return -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radioprograms);

        // The extra is passed to the fragment as is, even when it is null.
        final String podcastID = getIntent().getStringExtra("mediaId");

        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.main_content, RadioProgramFragment.newInstance(podcastID));
            ft.commit();
        }
    }

    @Override
    public void onQuickReturnVisibilityChangeHint(boolean visible) {
        if (visible) {
            getAppBarContainer().showAppBar();
        } else {
            getAppBarContainer().hideAppBar();
        }
    }
}
