/*
 * Shows election news as swipeable tabbed pages. onCreate sets up the drawer, a ViewPager fed by
 * ElectionNewsStoriesPagerAdapter, the sliding tabs tied to that pager, the title and ads. It then
 * jumps to a category given in the launch intent. A page listener records the selected tab and,
 * during a swipe, scrolls the other story pages to match the app bar's state. Tapping a story
 * hands its collection to UjyaaloNewsDetailActivity through a static field, together with the
 * category name and position.
 */
package com.sellavel.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.norvofen.common.news.model.NewsCache;
import com.norvofen.common.news.model.NewsCollection;
import com.norvofen.common.news.model.Story;
import com.norvofen.common.ui.activity.ElectionNewsStoriesPagerAdapter;
import com.norvofen.common.ui.activity.NewsActivity;
import com.norvofen.common.ui.fragment.HNewsFragment;
import com.norvofen.common.ui.widget.SlidingTabLayout;
import com.norvofen.common.ui.widget.TaggedFragmentStatePagerAdapter;
import com.sellavel.R;

public class UjyaaloElectionNewsActivity extends NewsActivity {
    public static final int INITIAL_PAGE = 0;
    private static final CharSequence SHARE_DIALOG_DEFAULT_TITLE = null;
    /**
     * A limit of 1 keeps one page on each side of the visible one alive.
     */
    private static final int OFFSCREEN_PAGE_LIMIT = 1;
    private ViewPager headersPager;
    private SlidingTabLayout slidingTabs;
    /**
     * Set only in onPageSelected. It starts at 0, the same as INITIAL_PAGE, so the first tab's
     * category is used until the user switches.
     */
    private int mCurrentCategory;
    private TaggedFragmentStatePagerAdapter headersAdapter;


    @Override
    protected int getSelfNavigationItemID() {
        return UjyaaloAppNavigationDrawer.NAVDRAWER_ITEM_PROVINCIAL_ELECTION;
    }


    private void setupAppBar() {
        setTitle("Ujyaalo - Election");
    }



    /**
     * If extras exist but lack "active_category", the state-province-election-2074 category is
     * used. With no extras the category stays empty and the pager is left alone. A -1 position
     * means the adapter does not know the name. Otherwise the tab is selected without animation
     * 200 ms later, on a Handler. This needs headersAdapter and headersPager, so it must run after
     * setupHeaders.
     */
    private void setupCurrentCategory() {
        int active_category;
        Bundle extras = getIntent().getExtras();
        String category = "";
        if (extras != null) {
            category = extras.getString("active_category", "state-province-election-2074");
            extras.remove("active_category");
        }

        if (!TextUtils.isEmpty(category)) {
            active_category = headersAdapter.getCategoryPosition(category);
            final int position = active_category;
            if (active_category != -1) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        headersPager.setCurrentItem(position, false);
                    }
                }, 200);
            }
        }

    }

    /**
     * Must run before setupTabs, because the tabs are bound to this pager and its adapter.
     */
    private void setupHeaders() {
        headersAdapter = new ElectionNewsStoriesPagerAdapter(getSupportFragmentManager());
        headersPager = findViewById(R.id.news_pager);
        headersPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
        headersPager.setAdapter(headersAdapter);
        headersPager.setCurrentItem(INITIAL_PAGE);
    }

    private void setupTabs() {
        slidingTabs = findViewById(R.id.sliding_tabs);
        slidingTabs.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        slidingTabs.setViewPager(headersPager);
        slidingTabs.setSelectedIndicatorColors(getResources().getColor(R.color.tab_selected_strip));
        slidingTabs.setDistributeEvenly(true);
        slidingTabs.setOnPageChangeListener(new StoryOnPageChangeListener());
    }

    @Override
    public boolean isDeshPradesh() {
        return false;
    }


    /**
     * The collection goes through a static field rather than the intent. The detail screen gets
     * the category name of the currently selected tab and the story's position within the
     * collection.
     */
    @Override
    public void onContentClicked(NewsCollection newsCollection, int position) {
        UjyaaloNewsDetailActivity.mNewsCollection = newsCollection;
        Story story = newsCollection.getItems().get(position);
        Intent intent = new Intent(this, UjyaaloNewsDetailActivity.class);
        intent.putExtra("category", ElectionNewsStoriesPagerAdapter.getCategoryName(mCurrentCategory));
        intent.putExtra("position", position);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        setupNavigationDrawer();
        setupHeaders();
        setupTabs();
        setupAppBar();
        AdView adView = findViewById(R.id.adView);
        setupAds(adView);
        setupCurrentCategory();

    }

    /**
     * Evicts every cached news entry when the system reports low memory.
     */
    @Override
    public void onLowMemory() {
        // clear the app cache
        NewsCache.getInstance().evictAll();
    }

    private class StoryOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // This method is sometimes called by the ViewPager with non-user-visible
            // positionOffset values (e.g. 1.0 or 0.0), which means that it might get
            // called when the offset has not changed since the last call; the call could
            // even come after onPageSelected(). So, bail out for these values.
            if (positionOffset == 0) {
                return;
            }
            scrollFeedsAccordingToAppBarVisibility();
        }

        @Override
        public void onPageSelected(int position) {
            mCurrentCategory = position;
        }

        /**
         * Looks up the fragment by the tag the adapter gave it. The result is null for pages the
         * pager has not created or has dropped.
         */
        private HNewsFragment getStoryFragmentAt(int position) {
            String fragmentTag = headersAdapter.getTag(position);
            return (HNewsFragment) getSupportFragmentManager().findFragmentByTag(
                    fragmentTag);
        }

        /**
         * scrollTo is 0 when the app bar is showing; otherwise it is the bar's hideable height.
         * For example, with the bar hidden, each non-active page that reports it should be
         * scrolled to top is moved to an offset equal to that height. This keeps pages that come
         * into view during a swipe lined up with the bar.
         */
        private void scrollFeedsAccordingToAppBarVisibility() {
            final Fragment activeFragment = headersAdapter.getPrimaryItem();

            boolean isToolBarShowing = true;

            if(UjyaaloElectionNewsActivity.this.getAppBarContainer().isAppBarShowing()) {
                isToolBarShowing = true;
            } else{
                isToolBarShowing = false;
            }

            //scroll fragments
            final int scrollTo = isToolBarShowing ?
                    0 : getAppBarContainer().getHideableHeightPx();
            for (int position = 0; position < headersAdapter.getCount(); position++) {
                HNewsFragment storyFragment = getStoryFragmentAt(position);
                // Don't scroll the active fragment.
                // Its topView might be hidden and the fragment might have scrolled
                // so far that there are no views rendered for the current position
                // Check if fragment equals active frag
                if (storyFragment != null && storyFragment != activeFragment
                        && storyFragment.shouldBeScrolledToTop()) {
                    storyFragment.scrollToTopWithOffset(scrollTo);
                }
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }


    /**
     * Shows the app bar when the hint says visible and hides it otherwise.
     */
    @Override
    public void onQuickReturnVisibilityChangeHint(boolean visible) {
        if(visible) {
            getAppBarContainer().showAppBar();
        }else{
            getAppBarContainer().hideAppBar();
        }
    }
}
