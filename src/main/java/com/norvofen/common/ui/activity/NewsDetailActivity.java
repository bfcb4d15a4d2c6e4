/*
 * Shows the stories of a statically held collection as swipeable pages, one StoryReaderFragment
 * per item, starting at the position from the intent or from saved state. onCreate sets up the
 * toolbar and pager and then calls onNewsLoaded, which attaches the adapter and moves to the start
 * page. Meanwhile mPageChangeListener keeps newsPosition and currentNewsId in step with the
 * selected page. Reader fragments report scrolling through onScrollChanged, and only reports
 * carrying currentNewsId switch the alpha of the toolbar background. mNewsCollection must be set
 * before the activity starts, or onCreate finishes it at once.
 */
package com.norvofen.common.ui.activity;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.norvofen.common.R;
import com.norvofen.common.news.model.NewsCollection;
import com.norvofen.common.news.model.Story;
import com.norvofen.common.ui.fragment.NewsDetailFragment;
import com.norvofen.common.ui.fragment.StoryReaderFragment;
import com.norvofen.common.ui.widget.TaggedFragmentStatePagerAdapter;
import com.norvofen.common.util.LogUtils;
import com.norvofen.common.util.ScrollUtils;

public class NewsDetailActivity extends AppCompatActivity implements NewsDetailFragment.ScrollCallback {

    private int newsPosition;
    private String newsCategory;
    /**
     * Stays null until the first page selection, and while it is null onScrollChanged ignores
     * every report.
     */
    private String currentNewsId;
    @SuppressWarnings("FieldCanBeLocal")

    public static NewsCollection mNewsCollection;
    private ViewPager mViewPager;
    private OurViewPagerAdapter mViewPagerAdapter;

    private static final boolean TOOLBAR_IS_STICKY = true;
    private Toolbar mToolbar;
    private int mActionBarSize;
    private int mToolbarColor;
    private int mFlexibleSpaceImageHeight;

    private static final String TAG = LogUtils.makeLogTag(NewsDetailActivity.class);

    private void decorateActionBar(int pagerPosition){
        TextUtils.isEmpty(mNewsCollection.getItems().get(pagerPosition).getImage_url());
    }

    /**
     * Does nothing when the pager view is missing; the adapter is set before setCurrentItem
     * because the pager ignores moves while it has no adapter.
     */
    private void onNewsLoaded(NewsCollection newsCollection){
        LogUtils.LOGD(TAG, newsCollection.getItems() +" loaded");
        if(mViewPager != null) {
            mNewsCollection = newsCollection;
            mViewPagerAdapter = new OurViewPagerAdapter(getSupportFragmentManager(), mNewsCollection);
            mViewPager.setAdapter(mViewPagerAdapter);
            mViewPager.setCurrentItem(newsPosition);
            // The pager reports no selection for the page it already shows, the first one.
            if (mViewPagerAdapter.getCount() > 0) {
                mPageChangeListener.onPageSelected(mViewPager.getCurrentItem());
            }
            mViewPager.addOnPageChangeListener(
                    new ViewPager.OnPageChangeListener(){

                        @Override
                        public void onPageSelected(int position) {

                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                        @Override
                        public void onPageScrollStateChanged(int state) {}

                    }
            );
        }
    }
    /**
     * The data of a fresh TypedValue is 0, so no extra style applies and the activity's theme
     * alone supplies actionBarSize in pixels, with -1 when the theme has none; the TypedArray is
     * recycled before returning, as the API requires.
     */
    public int getActionBarSize() {
        TypedValue typedValue = new TypedValue();
        int [] actionBarSizeAttr = new int[] {R.attr.actionBarSize};
        int indexOfAttrActionBarSize = 0;
        TypedArray a = obtainStyledAttributes(typedValue.data, actionBarSizeAttr);
        int actionBarSize = a.getDimensionPixelSize(indexOfAttrActionBarSize, -1);
        a.recycle();
        return actionBarSize;
    }
    public Toolbar getToolbar(){
        return mToolbar;
    }

    /**
     * Builds one StoryReaderFragment per item of the collection given to the constructor and hands
     * it its Story directly; page 3 is tagged "FEED_FRAGMENT#3", and every page title is empty.
     */
    private class OurViewPagerAdapter extends TaggedFragmentStatePagerAdapter {
       protected NewsCollection mCollection;
        private static final String TAG_TEMPLATE = "FEED_FRAGMENT#";

        public OurViewPagerAdapter(FragmentManager fm,NewsCollection collection){
            super(fm);
            this.mCollection = collection;
        }
        @Override
        public int getCount() {
            return mCollection.getItems().size();
        }
        @Override
        public Fragment getItem(int position) {
            LogUtils.LOGD(TAG, "Creating fragment #"+position);
            StoryReaderFragment fragment = new StoryReaderFragment();
            fragment.setItem(mCollection.getItems().get(position));
            return fragment;
        }
        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public String getTag(int position) {
            return TAG_TEMPLATE+position;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static collection is gone when the process was restarted; there is nothing to show.
        if (mNewsCollection == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_news_detail);

        // Saved state, when present, overrides both intent extras, and a missing "position" key
        // there reads as 0.
        newsPosition = getIntent().getIntExtra("position", 0);
        newsCategory = getIntent().getStringExtra("category");

        if(savedInstanceState != null){
            newsPosition = savedInstanceState.getInt("position");
            newsCategory = savedInstanceState.getString("category");
        }
        LogUtils.LOGD(TAG, newsCategory + " "+newsPosition);
        mFlexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        mActionBarSize = getActionBarSize();
        mToolbarColor = getResources().getColor(R.color.theme_primary);
        mToolbar = findViewById(R.id.toolbar_actionbar);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            // Color 0 makes the background fully transparent until onScrollChanged sets it.
            mToolbar.setBackgroundColor(0);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (newsCategory != null) {
                setTitle(newsCategory);
            }
            LogUtils.LOGD("title", newsCategory);
        }

        mViewPager = findViewById(R.id.view_pager);
        // Registered before the adapter is set so the initial setCurrentItem can reach
        // onPageSelected and record currentNewsId; onNewsLoaded records the first page itself.
        mViewPager.addOnPageChangeListener(mPageChangeListener);

        LogUtils.LOGD(TAG, "onCreate end");
        onNewsLoaded(mNewsCollection);
    }

    /**
     * Created as a field initializer, so it exists before onCreate registers it. Each selection
     * records the index for onSaveInstanceState and the story id for onScrollChanged, reading
     * mNewsCollection at that position.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener(){

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            newsPosition = position;
            currentNewsId = mNewsCollection.getItems().get(position).getId();
            LogUtils.LOGD(TAG, "On Page Selected #"+position);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow closes this activity rather than navigating to a declared parent.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        LogUtils.LOGD(TAG,"onPause");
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
        outState.putString("category", newsCategory);
        outState.putInt("position",newsPosition);
    }

    /**
     * Scrolling on neighbouring pages that the pager keeps alive leaves the toolbar alone. With an
     * image, the first branch is taken once scrollY exceeds mFlexibleSpaceImageHeight -
     * mActionBarSize; for example, 240 and 56 give scrollY > 184. Without an image the test
     * reduces to scrollY > -1, so any non-negative scroll takes the first branch.
     */
    @Override
    public void onScrollChanged(int scrollY, String newsId, boolean hasImage) {
        if(currentNewsId != null && currentNewsId.equals(newsId)) {
            // Change alpha of toolbar background
            if (-scrollY + (hasImage ? mFlexibleSpaceImageHeight : mActionBarSize - 1) < mActionBarSize) {
                mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(1, mToolbarColor));
            } else {
                mToolbar.setBackgroundColor(ScrollUtils.getColorWithAlpha(0, mToolbarColor));
            }
        }
    }
}
