/*
 * Shows news categories as swipeable tabs in one of two modes, chosen by whether the intent
 * carries a "desh_pradesh" extra; the mode picks the pager adapter, the title, the navigation item
 * and the category names passed on. onCreate sets up the pager before the tabs, since the tab
 * strip attaches to that pager. A page listener tracks the selected category and, during swipes,
 * lines up neighbouring story lists with the app bar's state. A clicked story opens
 * NewsDetailActivity, with the collection handed over through a static field.
 */
package com.norvofen.common.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.norvofen.common.R;
import com.norvofen.common.news.model.NewsCache;
import com.norvofen.common.news.model.NewsCollection;
import com.norvofen.common.ui.fragment.StoryListFragment;
import com.norvofen.common.ui.widget.SlidingTabLayout;
import com.norvofen.common.ui.widget.TaggedFragmentStatePagerAdapter;
import com.norvofen.common.ui.widget.quickreturn.QuickReturnListener;
import com.norvofen.common.util.LogUtils;

public class NewsActivity extends HPBaseActivity implements QuickReturnListener, ContentClickListener {
    private static final String TAG = "NewsActivity";

    public static final int NEWS_NAVIGATION_ITEM_ID = 3;
    public static final int NEWS_DESH_PRADESH_NAVIGATION_ITEM_ID = 1;
    /**
     * Keeps one page on each side of the current one, so neighbouring StoryListFragments stay
     * attached and can be found by tag.
     */
    private static final int OFFSCREEN_PAGE_LIMIT = 1;
    public static final int INITIAL_PAGE = 1;

    private ViewPager headersPager;
    private TaggedFragmentStatePagerAdapter headersAdapter;
    private static final CharSequence SHARE_DIALOG_DEFAULT_TITLE = null;
    private SlidingTabLayout slidingTabs;

    /**
     * Index of the currently selected category page
     */
    private int mCurrentCategory;

    @Override
    protected int getSelfNavigationItemID() {
        return isDeshPradesh() ? NEWS_DESH_PRADESH_NAVIGATION_ITEM_ID : NEWS_NAVIGATION_ITEM_ID;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        setupNavigationDrawer();
        setupHeaders();
        setupTabs();
        setupAppBar();
    }

    @Override
    public void onQuickReturnVisibilityChangeHint(boolean shouldBeVisible) {
        if (shouldBeVisible)
            getAppBarContainer().showAppBar();
        else
            getAppBarContainer().hideAppBar();
    }

    public boolean isDeshPradesh() {
        // Only presence matters: any non-null value, even an empty string, selects this mode.
        return getIntent().getStringExtra("desh_pradesh") != null;
    }

    private void setupAppBar() {
        setTitle(isDeshPradesh() ? "Ujyaalo - Desh Pradesh" : "Ujyaalo - News");
    }

    private void setupTabs() {
        slidingTabs = findViewById(R.id.sliding_tabs);
        slidingTabs.setCustomTabView(R.layout.tab_indicator, android.R.id.text1);
        slidingTabs.setViewPager(headersPager);
        slidingTabs.setSelectedIndicatorColors(getResources().getColor(R.color.tab_selected_strip));
        slidingTabs.setDistributeEvenly(true);
        slidingTabs.setOnPageChangeListener(new StoryOnPageChangeListener());
    }

    /**
     * Registered through the tab strip, which forwards page events; getStoryFragmentAt returns
     * null for pages whose fragment the fragment manager does not currently hold.
     */
    private class StoryOnPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

        private StoryListFragment getStoryFragmentAt(int position) {
            String tag = headersAdapter.getTag(position);
            return (StoryListFragment) getSupportFragmentManager().findFragmentByTag(tag);
        }

        private void scrollFeedsAccordingToAppBarVisibility() {
            Fragment activeFragment = headersAdapter.getPrimaryItem();
            // The offset is 0 when the app bar is showing and its hideable height otherwise, so a
            // list swiped into view lines up with the active list.
            int fixedOffsetPx = getAppBarContainer().isAppBarShowing() ? 0 : getAppBarContainer().getHideableHeightPx();
            for (int i = 0; i < headersAdapter.getCount(); i++) {
                StoryListFragment feedView = getStoryFragmentAt(i);
                if (feedView != null && feedView != activeFragment) {
                    if (feedView.shouldBeScrolledToTop()) {
                        feedView.scrollToTopWithOffset(fixedOffsetPx);
                    }
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // A zero offset means the pager is at rest on a page, so no alignment is needed until
            // a swipe is actually in progress.
            if (positionOffset == 0F)
                return; //already settled

            scrollFeedsAccordingToAppBarVisibility();
        }

        @Override
        public void onPageSelected(int position) {
            mCurrentCategory = position;
        }
    }

    @Override
    public void onContentClicked(NewsCollection newsCollection, int selected) {
        // The collection is passed through a static field rather than the intent; the detail
        // screen gets the category and position as extras.
        NewsDetailActivity.mNewsCollection = newsCollection;
        LogUtils.LOGD(TAG, "Clicked on news");
        Intent detailViewIntent = new Intent(this, NewsDetailActivity.class);
        // The category name comes from the adapter class for the current mode, looked up by the
        // tracked page index.
        detailViewIntent.putExtra("category", isDeshPradesh() ? DeshPradeshStoriesPagerAdapter.getCategoryName(mCurrentCategory) : NewsStoriesPagerAdapter.getCategoryName(mCurrentCategory));
        detailViewIntent.putExtra("position", selected);
        startActivity(detailViewIntent);
    }

    @Override
    public void onLowMemory() {
        // Drops all cached news when the system reports low memory.
        NewsCache.getInstance().evictAll();
    }

    private void setupHeaders() {
        headersAdapter = isDeshPradesh() ? new DeshPradeshStoriesPagerAdapter(getSupportFragmentManager())
                : new NewsStoriesPagerAdapter(getSupportFragmentManager());
        headersPager = findViewById(R.id.news_pager);
        headersPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
        headersPager.setAdapter(headersAdapter);
        headersPager.setCurrentItem(INITIAL_PAGE);
        // The tab strip's listener comes later and misses this first page, in both modes.
        mCurrentCategory = NewsActivity.INITIAL_PAGE;
    }

}
