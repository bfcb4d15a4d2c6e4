/*
 * News list screen that shows one tab per category in a ViewPager. It runs in either the general
 * news mode or the Desh Pradesh mode, chosen by whether the launching intent carries a
 * "desh_pradesh" extra. onCreate builds the pager, then the tab strip bound to it, then reads the
 * "active_category" extra to jump to a tab. mCurrentCategory tracks the tab on screen, and
 * onContentClicked uses it to name the category when it opens a story. During swipes, a page
 * listener scrolls the feeds of the other tabs to match whether the app bar is shown.
 */
package com.sellavel.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.norvofen.common.news.model.NewsCache;
import com.norvofen.common.news.model.NewsCollection;
import com.norvofen.common.news.model.Story;
import com.norvofen.common.ui.activity.DeshPradeshStoriesPagerAdapter;
import com.norvofen.common.ui.activity.NewsActivity;
import com.norvofen.common.ui.activity.NewsStoriesPagerAdapter;
import com.norvofen.common.ui.fragment.HNewsFragment;
import com.norvofen.common.ui.widget.SlidingTabLayout;
import com.norvofen.common.ui.widget.TaggedFragmentStatePagerAdapter;
import com.sellavel.R;

public class UjyaaloNewsActivity extends NewsActivity {
    /**
     * Tab index shown first; setupHeaders also seeds mCurrentCategory with it.
     */
    public static final int INITIAL_PAGE = 1;
    public static final int NEWS_DESH_PRADESH_NAVIGATION_ITEM_ID = 1;
    public static final int NEWS_NAVIGATION_ITEM_ID = 3;
    /**
     * Keeps one page on each side of the current tab alive in the pager.
     */
    private static final int OFFSCREEN_PAGE_LIMIT = 1;
    private static final CharSequence SHARE_DIALOG_DEFAULT_TITLE = null;
    private int mCurrentCategory;

    private TaggedFragmentStatePagerAdapter headersAdapter;
    private ViewPager headersPager;

    private SlidingTabLayout slidingTabs;

    private void setupAppBar() {
        String appTitle = isDeshPradesh() ? "Ujyaalo - Desh Paradesh" : "Ujyaalo - News";
        setTitle(appTitle);
    }

    private void setupCurrentCategory() {
        String categoryName = "";
        // The category name is read and then removed from the returned extras bundle; a missing
        // bundle or an empty name leaves the tab unchanged.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            categoryName = extras.getString("active_category", "");
            extras.remove("active_category");
        }

        if (!TextUtils.isEmpty(categoryName)) {
            final int position = headersAdapter.getCategoryPosition(categoryName);
            // -1 means the adapter has no tab with this name, and then no tab is selected.
            if (position != -1) {
                // select the tab after a short delay
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Switches to the tab without a page animation.
                        headersPager.setCurrentItem(position, false);
                    }
                }, 200);
            }
        }
    }

    private void setupHeaders() {
        // The adapter class follows the same desh_pradesh test that onContentClicked uses to
        // choose getCategoryName and getCategoryId, so tab positions and category lookups come
        // from the same list.
        headersAdapter = isDeshPradesh() ? new DeshPradeshStoriesPagerAdapter(getSupportFragmentManager()) :
                new NewsStoriesPagerAdapter(getSupportFragmentManager());
        headersPager = findViewById(R.id.news_pager);
        headersPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
        headersPager.setAdapter(headersAdapter);
        headersPager.setCurrentItem(INITIAL_PAGE);
        // The tab strip's listener comes later and misses this first page.
        mCurrentCategory = INITIAL_PAGE;
    }

    private void setupTabs() {
        slidingTabs = findViewById(R.id.sliding_tabs);
        slidingTabs.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        // Binds to headersPager, so setupHeaders must have run first.
        slidingTabs.setViewPager(headersPager);
        slidingTabs.setSelectedIndicatorColors(getResources().getColor(R.color.tab_selected_strip));
        slidingTabs.setDistributeEvenly(true);
        slidingTabs.setOnPageChangeListener(new StoryOnPageChangeListener());
    }

    @Override
    protected int getSelfNavigationItemID() {
        if (isDeshPradesh()) {
            return NEWS_DESH_PRADESH_NAVIGATION_ITEM_ID;
        }
        return NEWS_NAVIGATION_ITEM_ID;
    }

    @Override
    public boolean isDeshPradesh() {
        // Any non-null value counts, including an empty string; only a missing extra selects the
        // general news mode.
        return getIntent().getStringExtra("desh_pradesh") != null;
    }

    @Override
    public void onContentClicked(NewsCollection newsCollection, int position) {
        try {
            // UjyaaloNewsDetailActivity reads this static field in its onCreate, so it must be
            // assigned before startActivity.
            UjyaaloNewsDetailActivity.mNewsCollection = newsCollection;

            Story story = newsCollection.getItems().get(position);

            // mCurrentCategory starts at INITIAL_PAGE and follows onPageSelected, so it is the tab
            // that is showing.
            String activeCategory = isDeshPradesh() ? DeshPradeshStoriesPagerAdapter.getCategoryName(mCurrentCategory) :
                    NewsStoriesPagerAdapter.getCategoryName(mCurrentCategory);
            String categoryId = isDeshPradesh() ? DeshPradeshStoriesPagerAdapter.getCategoryId(mCurrentCategory) :
                    NewsStoriesPagerAdapter.getCategoryId(mCurrentCategory);
            Intent intent;
            // Stories in this one category open their own link with ACTION_VIEW instead of the
            // in-app detail pager; the category and position extras are attached either way.
            if ("deshparadesh-upayogi".equals(categoryId)) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(story.getLink()));
            } else {
                intent = new Intent(this, UjyaaloNewsDetailActivity.class);
            }

            intent.putExtra("category", activeCategory);
            intent.putExtra("position", position);
            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        setupNavigationDrawer();
        // Order matters: the tabs bind to the pager built by setupHeaders, and
        // setupCurrentCategory needs headersAdapter to map the category name to a position.
        setupHeaders();
        setupTabs();
        setupAppBar();
        setupAds((AdView) findViewById(R.id.adView));
        setupCurrentCategory();
    }

    @Override
    public void onLowMemory() {
        // Drops all cached news when the system reports low memory.
        NewsCache.getInstance().evictAll();
    }

    @Override
    public void onQuickReturnVisibilityChangeHint(boolean shouldBeVisible) {
        if (shouldBeVisible) {
            getAppBarContainer().showAppBar();
        } else {
            getAppBarContainer().hideAppBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private class StoryOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        private HNewsFragment getStoryFragmentAt(int position) {
            // Finds the fragment through the adapter's tag for that position; the result is null
            // when no fragment with that tag is in the fragment manager.
            String fragmentTag = headersAdapter.getTag(position);
            return (HNewsFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
        }


        private void scrollFeedsAccordingToAppBarVisibility() {
            Fragment visibleFragment = headersAdapter.getPrimaryItem();

            // The target offset is 0 while the app bar is visible and the hideable height while it
            // is hidden, so the other feeds line up with the current app bar state.
            final int appBarScrollTarget = getAppBarContainer()
                    .isAppBarShowing() ? 0 /*top*/ : getAppBarContainer().getHideableHeightPx();

            // for each story, scroll to top if it should be scrolled to top.
            for (int i = 0; i < headersAdapter.getCount(); i++) {
                HNewsFragment fragment = getStoryFragmentAt(i);
                if (fragment == null) continue;

                // The visible page is skipped; only the other feeds that report
                // shouldBeScrolledToTop are moved.
                if (fragment != visibleFragment && fragment.shouldBeScrolledToTop()) {
                    fragment.scrollToTopWithOffset(appBarScrollTarget);
                }

            }

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // An offset of exactly 0 means the pager is resting on a page, so the feeds are
            // adjusted only while a swipe is in progress.
            if (positionOffset == 0.0) return;

            scrollFeedsAccordingToAppBarVisibility();
        }

        @Override
        public void onPageSelected(int position) {
            mCurrentCategory = position;
        }
    }

}
