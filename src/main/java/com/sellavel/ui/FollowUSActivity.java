/*
 * Shows a fixed page by placing an HtmlContentViewerFragment set to the "ujyaalo_follow_us" key in
 * the main content area.
 */
package com.sellavel.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.norvofen.common.ui.activity.HPBaseActivity;
import com.sellavel.R;

/**
 * "Social Media": the station's pages and accounts, with their links, as HTML held in the key-value store.
 */
public class FollowUSActivity extends HPBaseActivity {

    @Override
    protected int getSelfNavigationItemID() {
        return UjyaaloAppNavigationDrawer.NAVDRAWER_ITEM_FOLLOW_US;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radioprograms);
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it with its key, and adding it again would stack a second copy.
        if (null == savedInstanceState) {
            HtmlContentViewerFragment htmlViewer = new HtmlContentViewerFragment();
            htmlViewer.setKey("ujyaalo_follow_us");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.main_content, htmlViewer);
            transaction.commit();
        }
        // Passing 0 for both animations turns off the transition into this screen.
        overridePendingTransition(0, 0);
    }
}
