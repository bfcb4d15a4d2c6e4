/*
 * Hosts one election fragment under the app bar and the navigation drawer, and offers a share
 * action. Subclasses supply the fragment through getFragment. They may also register a
 * SharableGenerator, and without one the fragment is used if it implements SharableGenerator
 * itself. The share item is shown only when such a source exists. Choosing it joins the Sharable's
 * title and description into the text that UIUtils.showShareIntent shares with its url.
 */
package com.sellavel.election.nepalelection2074;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.norvofen.common.ui.activity.HPBaseActivity;
import com.norvofen.common.util.UIUtils;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.models.Sharable;
import com.sellavel.election.nepalelection2074.models.SharableGenerator;

/**
 * An election screen: the app bar (with the screen's spinners), the drawer and the fragment that
 * getFragment makes from the intent's extras. The share action shares what the registered
 * SharableGenerator, or else the fragment itself, gives.
 */
public abstract class ElectionActivityBase extends HPBaseActivity {
    /**
     * Set by subclasses. When it is present, it takes precedence over the fragment.
     */
    private SharableGenerator mSharableFactory;

    /**
     * The screen's fragment; extras is never null.
     */
    protected abstract Fragment getFragment(Bundle extras);

    @Override
    protected int getSelfNavigationItemID() {
        return -1;
    }

    protected void setSharableFactory(SharableGenerator sharableFactory) {
        mSharableFactory = sharableFactory;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_election);
        setupNavigationDrawer();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            Fragment fragment = getFragment(extras == null ? new Bundle() : extras);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_content, fragment)
                    .commit();
        }
    }

    private SharableGenerator getSharableGenerator() {
        if (mSharableFactory != null) {
            return mSharableFactory;
        }
        // Looked up by container on each call, so a fragment restored after recreation is found
        // too.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (fragment instanceof SharableGenerator) {
            return (SharableGenerator) fragment;
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_election_share, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem share = menu.findItem(R.id.menu_election_share);
        if (share != null) {
            // Checked each time the menu is prepared, so the item hides whenever no generator
            // exists.
            share.setVisible(getSharableGenerator() != null);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_election_share) {
            SharableGenerator generator = getSharableGenerator();
            Sharable sharable = generator == null ? null : generator.getSharableContent();
            if (sharable != null) {
                // For example, title "Result" and description "Area 5" give "Result\nArea 5". If
                // one is null, the other is used alone, and if both are null, the text is null,
                // which showShareIntent shares as empty.
                String text = sharable.title == null ? sharable.description
                        : sharable.description == null ? sharable.title : sharable.title + "\n" + sharable.description;
                UIUtils.showShareIntent(this, text, sharable.url, null);
            }
            // Returns true even when nothing is shared, so the selection is always consumed here.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
