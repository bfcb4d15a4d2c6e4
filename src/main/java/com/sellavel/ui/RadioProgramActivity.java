/*
 * Hosts the radio program list and switches between the saved-programs view and the podcast
 * catalogue by the "opts" value. The same choice picks the highlighted drawer item. Quick-return
 * hints from the hosted fragments show or hide the app bar.
 */
package com.sellavel.ui;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdView;
import com.norvofen.common.ui.activity.HPBaseActivity;
import com.norvofen.common.ui.widget.quickreturn.QuickReturnListener;
import com.sellavel.R;
import com.sellavel.media.UjyaaloRadioContentProvider;

public class RadioProgramActivity extends HPBaseActivity implements QuickReturnListener {
    /**
     * Static, so the value is shared by all instances and kept after this activity is destroyed.
     */
    public static String opts;

    @Override
    protected int getSelfNavigationItemID() {
        if (!TextUtils.isEmpty(opts) && opts.equals("saved")) {
            return UjyaaloAppNavigationDrawer.NAVDRAWER_ITEM_SAVED_PROGRAMS;
        } else {
            return UjyaaloAppNavigationDrawer.NAVDRAWER_ITEM_RADIO_PROGRAMS;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radioprograms);


        // Overwritten only when the intent carries a non-empty extra; otherwise the previous
        // static value remains in effect.
        if ((getIntent() != null) && (!TextUtils.isEmpty(getIntent().getStringExtra("opts")))) {
            opts = getIntent().getStringExtra("opts");
        }

        // After a restore the fragment manager re-adds the earlier fragment, so a fragment is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            RadioProgramFragment mainFragment = null;
            if (!TextUtils.isEmpty(opts) && opts.equals("saved")) {
                // SavedProgramFragment can be held in a RadioProgramFragment variable, so it is a
                // subclass of RadioProgramFragment.
                mainFragment = SavedProgramFragment.newInstance();
            } else {
                mainFragment = RadioProgramFragment.newInstance(UjyaaloRadioContentProvider.PODCAST);
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.main_content, mainFragment);
            ft.commit();
        }

        final AdView adView = findViewById(R.id.adView);
        setupAds(adView);
        // Zero animation resources turn off the transition animation for this activity.
        this.overridePendingTransition(0, 0);

    }

    @Override
    public void onQuickReturnVisibilityChangeHint(boolean visible) {
        if (visible) {
            getAppBarContainer().showAppBar();
        } else {
            getAppBarContainer().hideAppBar();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("opts", opts);
        super.onSaveInstanceState(outState);
    }
}
