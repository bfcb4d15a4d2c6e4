/*
 * Adds LiveRadioFragment on first creation, forwarding the intent's extras or an empty Bundle when
 * there are none, then hands the ad view to setupAds. As a QuickReturnListener it shows or hides
 * the app bar when given a hint.
 */
package com.sellavel.ui;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdView;
import com.norvofen.common.ui.activity.HPBaseActivity;
import com.norvofen.common.ui.widget.quickreturn.QuickReturnListener;
import com.sellavel.R;

/**
 * The live radio screen: hosts LiveRadioFragment, which gets the intent's extras as its arguments.
 */
public class LiveRadioActivity extends HPBaseActivity implements QuickReturnListener {

    @Override
    protected int getSelfNavigationItemID() {
        return UjyaaloAppNavigationDrawer.NAVDRAWER_ITEM_RADIO;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radioprograms);
        setTitle("Live Radio");

        // Only on first creation; after recreation the fragment manager restores the fragment with
        // its arguments.
        if (savedInstanceState == null) {
            LiveRadioFragment fragment = LiveRadioFragment.newInstance();
            Bundle extras = getIntent().getExtras();
            // An empty Bundle in place of null means the fragment always has arguments to read.
            fragment.setArguments(extras != null ? extras : new Bundle());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.main_content, fragment);
            ft.commit();
        }

        final AdView adView = findViewById(R.id.adView);
        setupAds(adView);
    }

    @Override
    public void onQuickReturnVisibilityChangeHint(boolean visible) {
        // true shows the app bar and false hides it.
        if (visible) {
            getAppBarContainer().showAppBar();
        } else {
            getAppBarContainer().hideAppBar();
        }
    }
}
