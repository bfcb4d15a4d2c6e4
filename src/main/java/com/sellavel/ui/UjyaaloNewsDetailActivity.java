/*
 * Story reader that pages through the stories of one NewsCollection, with one
 * UjyaaloStoryReaderFragment per story. The collection arrives through the static mNewsCollection
 * field set by the caller, while the start position and category title come from intent extras or,
 * after recreation, from the saved state. A page listener keeps newsPosition and currentNewsId on
 * the story being shown. Fragments report their scrolling through onScrollChanged, and only
 * reports for currentNewsId switch the toolbar between transparent and the opaque theme color.
 */
package com.sellavel.ui;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.norvofen.common.news.model.NewsCollection;
import com.norvofen.common.news.model.Story;
import com.norvofen.common.ui.fragment.NewsDetailFragment;
import com.norvofen.common.ui.widget.TaggedFragmentStatePagerAdapter;
import com.norvofen.common.util.LogUtils;
import com.norvofen.common.util.ScrollUtils;
import com.sellavel.R;

public class UjyaaloNewsDetailActivity extends AppCompatActivity
        implements NewsDetailFragment.ScrollCallback {

    /**
     * Shared with the launching activity, which assigns it before startActivity; being static, it
     * is read again by onCreate when the activity is recreated.
     */
    public static NewsCollection mNewsCollection;
    private static final String TAG = LogUtils
            .makeLogTag(UjyaaloNewsDetailActivity.class);
    private static final boolean TOOLBAR_IS_STICKY = true;
    private ViewPager mViewPager;
    private OurViewPagerAdapter mViewPagerAdapter;
    private int mFlexibleSpaceImageHeight;
    private int mActionBarSize;
    private int mToolbarColor;
    private Toolbar mToolbar;
    private String currentNewsId;
    private int newsPosition;
    private String newsCategory;
    /**
     * Keeps newsPosition, which onSaveInstanceState stores, and currentNewsId, which
     * onScrollChanged compares against, on the selected page; positions index mNewsCollection
     * directly, so they must be within its items.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            newsPosition = position;
            currentNewsId = mNewsCollection.getItems().get(position).getId();
            LogUtils.LOGD(TAG, "On Page Selected #" + position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {

        }
    };

    private void decorateActionBar(int index) {
        Story story = mNewsCollection.getItems().get(index);

        TextUtils.isEmpty(story.getImage_url());
    }

    /**
     * Shows the given news collection in the view pager.
     */
    private void onNewsLoaded(NewsCollection newsCollection) {
        // A null collection leaves the pager without an adapter.
        if (newsCollection == null) return;


        if (mViewPager != null) {

            mNewsCollection = newsCollection;
            // A new adapter wraps the whole collection; setCurrentItem then moves to the requested
            // or restored position, which must be below the item count.
            mViewPagerAdapter = new OurViewPagerAdapter(getSupportFragmentManager(), mNewsCollection);
            mViewPager.setAdapter(mViewPagerAdapter);
            mViewPager.setCurrentItem(newsPosition);
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset,
                                           int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    /**
     * @return The actionbar height in pixels.
     */
    public int getActionBarSize() {
        TypedValue typedValue = new TypedValue();
        int[] actionBarSizeAttr = {R.attr.actionBarSize};
        int indexOfAttrActionBarSize = 0;
        // Reads the action bar size attribute from the theme; -1 is returned when it has no value,
        // and recycle must follow the read to hand the TypedArray back.
        TypedArray a = obtainStyledAttributes(typedValue.data, actionBarSizeAttr);
        int actionBarSize = a.getDimensionPixelSize(indexOfAttrActionBarSize, -1);
        a.recycle();
        return actionBarSize;
    }

    /**
     * @return The toolbar object associated with this activity.
     */
    public Toolbar getToolbar() {
        return mToolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_detail);

        // read news position and category from intent
        newsPosition = getIntent()
                .getIntExtra(
                        "position", 0);

        newsCategory = getIntent()
                .getStringExtra(
                        "category");

        if (savedInstanceState != null) {
            newsPosition = savedInstanceState.getInt(
                    "position");

            newsCategory = savedInstanceState.getString(
                    "category");

        }

        LogUtils.LOGD(TAG, newsCategory + " " + newsPosition);

        mFlexibleSpaceImageHeight = getResources().getDimensionPixelSize(
                R.dimen.flexible_space_image_height);

        mActionBarSize = getActionBarSize();

        mToolbarColor = getResources().getColor(R.color.theme_primary);

        mToolbar = findViewById(R.id.toolbar_actionbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);

            // The toolbar starts transparent; onScrollChanged makes it opaque once the story has
            // scrolled far enough.
            mToolbar.setBackgroundColor(Color.TRANSPARENT);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            if (newsCategory != null) {
                setTitle(newsCategory);
            }
            LogUtils.LOGD("title", newsCategory);
        }

        // Set up ViewPager
        mViewPager = findViewById(R.id.view_pager);
        // Added before onNewsLoaded sets the adapter, so a selection made there by setCurrentItem
        // reaches this listener.
        mViewPager.addOnPageChangeListener(mPageChangeListener);

        LogUtils.LOGD(TAG, "onCreate end");
        // Runs last, once mViewPager has been found, because onNewsLoaded does nothing without it.
        onNewsLoaded(mNewsCollection);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes this activity, which returns to the screen that launched
        // it.
        if (item.getItemId() == android.R.id.home) {
            // act as a back button by finishing the activity
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        LogUtils.LOGD(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        LogUtils.LOGD(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("MyBoolean", true);
        // newsPosition follows the selected page, so a recreated activity reopens the story being
        // read rather than the one first tapped.
        outState.putString("category", newsCategory);
        outState.putInt("position", newsPosition);
    }

    @Override
    public void onScrollChanged(int scrollY, String newsId, boolean userInput) {
        // The offset is negated, so scrolling down by N pixels subtracts N from the range computed
        // below.
        scrollY = -scrollY;

        // Reports from neighbouring story fragments are dropped; currentNewsId is null until a
        // page has been selected, and until then every report is dropped.
        if (currentNewsId == null || !currentNewsId.equals(newsId)) {
            return;
        }

        // Example with a 56 px action bar and a 300 px image area: a user scroll of 260 gives 300
        // - 260 = 40, which is under 56, so the toolbar turns opaque, while a scroll of 100 gives
        // 200 and it stays transparent; without user input the range starts at 55, so any scroll
        // of zero or more makes it opaque.
        int flexibleRange = userInput ? mFlexibleSpaceImageHeight : mActionBarSize - 1;

        flexibleRange += scrollY;

        // toolbar becomes opaque once the remaining range is below the action bar height
        boolean isHeadlineNoImage = flexibleRange < mActionBarSize;
        if (isHeadlineNoImage) {
            mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(1f, mToolbarColor));
        } else {
            mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(0f, mToolbarColor));
        }
    }

    private class OurViewPagerAdapter extends TaggedFragmentStatePagerAdapter {
        /**
         * Tags look like "FEED_FRAGMENT#3", one per position, so each page's fragment can be found
         * by its index.
         */
        private static final String TAG_TEMPLATE = "FEED_FRAGMENT#";
        protected NewsCollection mCollection;

        public OurViewPagerAdapter(FragmentManager fm, NewsCollection collection) {
            super(fm);
            mCollection = collection;
        }

        @Override
        public int getCount() {
            // Sizes the pager from the collection passed to the constructor, not from the static
            // field.
            return mCollection.getItems().size();
        }

        @Override
        public Fragment getItem(int position) {
            LogUtils.LOGD(TAG, "Creating fragment #" + position);
            UjyaaloStoryReaderFragment fragment = new UjyaaloStoryReaderFragment();
            // Each page gets a new fragment bound to the story at that index.
            fragment.setItem(mCollection.getItems().get(position));
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pages have no titles.
            return "";
        }

        @Override
        public String getTag(int position) {
            return TAG_TEMPLATE + position;
        }
    }

}
