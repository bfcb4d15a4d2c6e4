/*
 * Shows one news story, opened from a link passed in the Intent, inside a reader fragment under a
 * transparent toolbar. onCreate reads the position, category and link extras, with saved position
 * and category taking precedence after recreation. It builds a Story holding only the link, hands
 * it and the Intent extras to the fragment, and adds the fragment only on first creation.
 * onSaveInstanceState writes position and category back, while the Up button closes the activity.
 */
package com.sellavel.ui;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.FacebookSdk;
import com.norvofen.common.news.model.Story;
import com.norvofen.common.ui.fragment.NewsDetailFragment;
import com.norvofen.common.user.HamroUserManager;
import com.norvofen.common.util.LogUtils;
import com.sellavel.R;

public class UjyaaloStandAloneNewsDetailActivity extends AppCompatActivity implements NewsDetailFragment.ScrollCallback {


    /**
     * Tag passed to every LogUtils debug call in this class.
     */
    private static final String TAG = LogUtils.makeLogTag(UjyaaloStandAloneNewsDetailActivity.class);
    private Toolbar mToolbar;
    private int mFlexibleSpaceImageHeight;
    private int mActionBarSize;
    private int mToolbarColor;
    private static final boolean TOOLBAR_IS_STICKY = true;
    private String newsCategory;
    private int newsPosition;
    private String currentNewsId;
    private String link;


    /**
     * Reads the actionBarSize attribute through a one-entry attribute array, so its value sits at
     * index 0; -1 is returned when no dimension resolves, and the TypedArray is recycled before
     * returning.
     */
    public int getActionBarSize() {
        TypedValue typedValue = new TypedValue();
        int[] actionBarSizeAttr = new int[]{R.attr.actionBarSize};
        int indexOfAttrActionBarSize = 0;
        TypedArray typedArray = obtainStyledAttributes(typedValue.data, actionBarSizeAttr);
        int actionBarSize = typedArray.getDimensionPixelSize(indexOfAttrActionBarSize, -1);
        typedArray.recycle();
        return actionBarSize;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both initializations run before super.onCreate, which is where a saved fragment is
        // re-created and attached.
        FacebookSdk.sdkInitialize(getApplicationContext());
        HamroUserManager.init(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stand_alone_news_detail);
        Intent intent = getIntent();
        // Retrieve the data from intent
        newsPosition = intent.getIntExtra("position", 0);
        // Null when the extra is absent; the title step below checks for that.
        newsCategory = intent.getStringExtra("category");
        link = getIntent().getStringExtra("link"); // url of the news
        // Saved position and category replace the Intent values, but the link is never saved, so
        // it always comes from the Intent.
        if (savedInstanceState != null) {
            newsPosition = savedInstanceState.getInt("position");
            newsCategory = savedInstanceState.getString("category");
        }
        LogUtils.LOGD(TAG, newsCategory + " " + newsPosition);
        mFlexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        mActionBarSize = getActionBarSize();
        mToolbarColor = getResources().getColor(R.color.theme_primary);
        mToolbar = findViewById(R.id.toolbar_actionbar);

        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
            // Transparent, so the toolbar shows whatever the fragment draws underneath it.
            mToolbar.setBackgroundColor(Color.TRANSPARENT);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Without a category the activity keeps its default title.
            if (newsCategory != null)
                setTitle(newsCategory);
        }
        // Create a new Fragment to be placed in the activity layout
        UjyaaloStoryReaderFragment newsDetailFragment = new UjyaaloStoryReaderFragment();

        // In case this activity was started with special instructions from an
        // Intent, pass the Intent's extras to the fragment as arguments
        newsDetailFragment.setArguments(getIntent().getExtras());

        // Only the link carries data; title, summary and content are empty strings rather than
        // null, so the fragment starts with no text.
        Story story = new Story();
        story.setTitle("");
        story.setSummary("");
        story.setCompleteContent("");
        story.setLink(link);

        // After recreation the restored reader stays, and no second one is added.
        newsDetailFragment.setItem(story);
        // Add the fragment to the 'fragment_container' FrameLayout
        if (savedInstanceState == null) {
            // The fragment goes into fragment_container; on recreation the newly built fragment
            // above is discarded.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, newsDetailFragment)
                    .commit();
        }
        LogUtils.LOGD(TAG, "onCreate end");

    }


    @Override
    public void onScrollChanged(int scrollY, String item, boolean recordToHistory) {
        // Scroll events are ignored, so the toolbar never changes with scrolling.
        return;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The Up arrow closes this activity rather than navigating to a parent screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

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
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Calling super first keeps the framework's own view and fragment state in the bundle.
        super.onSaveInstanceState(savedInstanceState);
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        savedInstanceState.putBoolean("MyBoolean", true);
        // These keys match the ones onCreate reads back from savedInstanceState.
        savedInstanceState.putString("category", newsCategory);
        savedInstanceState.putInt("position", newsPosition);
    }

}
