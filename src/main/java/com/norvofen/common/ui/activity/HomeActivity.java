/*
 * Builds the home screen: a grid of fifteen clickable tiles and an auto-advancing slideshow of up
 * to seven featured stories. onCreate fills the tiles in a fixed order (views, titles, icons,
 * actions, click listeners) and then sets up the slideshow, which asks the database loader for
 * stories under one fixed request key. Results come back through setSlideShowItems. A database
 * result also starts a network fetch, and once server data has arrived, later database results are
 * dropped. A shared Handler drives the slideshow timer, which is restarted on every page change,
 * started in onResume and cancelled in onPause.
 */
package com.norvofen.common.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.norvofen.common.R;
import com.norvofen.common.news.NewsFetcher;
import com.norvofen.common.news.model.NewsCollection;
import com.norvofen.common.news.model.Story;
import com.norvofen.common.sync.KeyValueMultiLoader;
import com.norvofen.common.ui.widget.CirclePageIndicator;
import com.norvofen.common.util.BusProvider;
import com.norvofen.common.util.LogUtils;
import com.norvofen.common.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends HPBaseActivity implements SlideFragment.SlideFragmentListener {
    private static final String TAG = "HomeActivity";
    /**
     * Tile views in tile_1 to tile_15 order; the indexes 0 to 14 used by setTileName, setTileIcon
     * and setTileAction are positions in this list.
     */
    private List<View> mHomeTiles;
    /**
     * Click action for each tile, matched to mHomeTiles by index; it is read at click time, so
     * replacing an entry with setTileAction changes the behaviour without re-binding listeners.
     */
    private List<Runnable> mTileActions;
    private SlideShowAdapter mAdapter;
    private ViewPager mSlideShow;
    /**
     * Created in assignAdapter; the page listener, the lifecycle methods and
     * SlideShowAdapter.setData all post to it, so it must exist before the first page change or
     * onResume.
     */
    private Handler mSlideChangeHandler;

    /**
     * Delay in milliseconds between automatic slide advances.
     */
    private long mSlideChangeDuration = 8500;
    private ViewPager.OnPageChangeListener mSlideChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Clears every pending callback on this handler, so a manual swipe restarts the full
            // delay instead of letting an older timer advance the slide early.
            mSlideChangeHandler.removeCallbacksAndMessages(null);
            mSlideChangeHandler.postDelayed(mSlideChangeAction, mSlideChangeDuration);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
    /**
     * Advances the slideshow one page and wraps to the start; it does not re-post itself, because
     * the next run is scheduled by onPageSelected when the page actually changes.
     */
    private Runnable mSlideChangeAction = new Runnable() {
        @Override
        public void run() {
            int position = mSlideShow.getCurrentItem();
            int count = mAdapter.getCount();
            if (count > 1) {
                // Last page reached: count 7 at position 6 gives 1, so it animates back to 0,
                // while position 2 goes to 3; with a single slide nothing moves.
                if (count - position == 1) {
                    mSlideShow.setCurrentItem(0, true);
                } else {
                    mSlideShow.setCurrentItem(position + 1, true);
                }
            }

        }
    };

    private void assignAdapter() {
        mSlideShow.setAdapter(mAdapter);
        CirclePageIndicator titleIndicator = findViewById(R.id.indicators);
        titleIndicator.setViewPager(mSlideShow);
        mSlideChangeHandler = new Handler();
    }

    private String getNewsType() {
        return "featured-stories";
    }

    /**
     * Set when server data arrives; while true, database results passed to setSlideShowItems are
     * ignored so cached stories don't replace fresher ones. The retry path clears it.
     */
    private boolean loadedFromInternet = false;

    private void initPager() {
        mSlideShow = findViewById(R.id.slideshow);
        mAdapter = new SlideShowAdapter(getSupportFragmentManager());
        //set the height of the view pager's parent to a 16:9 ratio
        int width = UIUtils.getScreenWidth(this);
        ViewGroup parent = ((ViewGroup) mSlideShow.getParent());
        // Integer math: a 1080 px wide screen gives 9 * 1080 / 16 = 607 px.
        parent.getLayoutParams().height = 9 * width / 16;
        //when pager changes, reset the timeout
        mSlideShow.addOnPageChangeListener(mSlideChangeListener);
    }

    private KeyValueMultiLoader mDBLoadTask;

    private ViewGroup mElectionQuickLinkContainer;

    private void initTiles() {
        mHomeTiles = new ArrayList<>();
        mHomeTiles.add(findViewById(R.id.tile_1));
        mHomeTiles.add(findViewById(R.id.tile_2));
        mHomeTiles.add(findViewById(R.id.tile_3));
        mHomeTiles.add(findViewById(R.id.tile_4));
        mHomeTiles.add(findViewById(R.id.tile_5));
        mHomeTiles.add(findViewById(R.id.tile_6));
        mHomeTiles.add(findViewById(R.id.tile_7));
        mHomeTiles.add(findViewById(R.id.tile_8));
        mHomeTiles.add(findViewById(R.id.tile_9));
        mHomeTiles.add(findViewById(R.id.tile_10));
        mHomeTiles.add(findViewById(R.id.tile_11));
        mHomeTiles.add(findViewById(R.id.tile_12));
        mHomeTiles.add(findViewById(R.id.tile_13));
        mHomeTiles.add(findViewById(R.id.tile_14));
        mHomeTiles.add(findViewById(R.id.tile_15));

        // Only capacity is reserved; the list stays empty until setTilesAction adds one Runnable
        // per tile, so setTileAction, which uses set, throws an index error before that.
        mTileActions = new ArrayList<>(mHomeTiles.size());
    }

    /**
     * Starts a background database load of a NewsCollection under getRequestKey; each call
     * replaces mDBLoadTask with a new loader, and it runs from setupSlideShow, onResume and the
     * retry path.
     */
    private void requestNewsLoading() {
        LogUtils.LOGD(TAG, "Requesting news fetch from db with key " + getRequestKey());
        mDBLoadTask = new KeyValueMultiLoader(getApplicationContext(), new Class[]{NewsCollection.class}, getRequestKey());
        mDBLoadTask.execute(getRequestKey());
    }

    public void openMusic() {
    }

    public void openTV() {
    }

    public void openRadio(boolean play) {
    }

    public void openThought() {
    }

    public void openNews() {
    }

    public void openMyStory() {
    }

    public void openDeshPradesh() {
    }

    public void openForeignQA() {
    }

    public void openForeignExperience() {
    }

    public void openMyThought() {
    }

    public void openDailyQuiz() {
    }

    public void openLiterature() {
    }

    public void openSports() {
    }

    public void openEntertainment() {
    }

    public void openSponsored() {
    }

    public void openStory(Story story) {
    }

    public void showSocialMedia() {
    }

    /**
     * Actions are added in list order, so the nth add becomes tile n's action and must match the
     * title and icon given the same index; the fifteen entries fill indexes 0 to 14.
     */
    private void setTilesAction() {
        mTileActions.add(new Runnable() { //News
            @Override
            public void run() {
                openNews();
            }
        });
        mTileActions.add(new Runnable() { //quiz
            @Override
            public void run() {
                openDailyQuiz();
            }
        });
        mTileActions.add(new Runnable() { //deshpradesh
            @Override
            public void run() {
                openDeshPradesh();
            }
        });
        mTileActions.add(new Runnable() { //mero katha
            @Override
            public void run() {
                openMyStory();
            }
        });
        mTileActions.add(new Runnable() { //vaideshik rojgar prasna
            @Override
            public void run() {
                openForeignQA();
            }
        });
        mTileActions.add(new Runnable() { //vaideshik rojgar anubhav
            @Override
            public void run() {
                openForeignExperience();
            }
        });
        mTileActions.add(new Runnable() { //ujyalo TV
            @Override
            public void run() {
                openTV();
            }
        });
        mTileActions.add(new Runnable() { //ujyalo radio
            @Override
            public void run() {
                openRadio(false);
            }
        });
        mTileActions.add(new Runnable() { //downloads
            @Override
            public void run() {
                openMusic();
            }
        });
        mTileActions.add(new Runnable() { //khelkud
            @Override
            public void run() {
                openSports();
            }
        });
        mTileActions.add(new Runnable() { //mero bichar
            @Override
            public void run() {
                openThought();
            }
        });
        mTileActions.add(new Runnable() { //sponsored
            @Override
            public void run() {
                openSponsored();
            }
        });
        mTileActions.add(new Runnable() { //samaajik sanjaal
            @Override
            public void run() {
                showSocialMedia();
            }
        });
        mTileActions.add(new Runnable() { //manoranjan
            @Override
            public void run() {
                openEntertainment();
            }
        });
        mTileActions.add(new Runnable() { //mero paani bhannu xa
            @Override
            public void run() {
                openMyThought();
            }
        });
    }

    /**
     * The calls are grouped, not sorted, but each index from 0 to 14 is set once and lines up with
     * the titles and the action order.
     */
    private void setTilesIcon() {
        setTileIcon(0, R.drawable.ic_home_news);
        setTileIcon(2, R.drawable.ic_home_people);
        setTileIcon(3, R.drawable.ic_home_mero_katha);
        setTileIcon(4, R.drawable.ic_home_question_answer);
        setTileIcon(5, R.drawable.ic_home_anubhav_samasya);
        setTileIcon(6, R.drawable.ic_home_tv);

        setTileIcon(1, R.drawable.ic_home_quiz);
        setTileIcon(7, R.drawable.ic_home_radio);
        setTileIcon(8, R.drawable.ic_home_file_download);
        setTileIcon(9, R.drawable.ic_home_sports);

        setTileIcon(10, R.drawable.ic_home_bichar);
        setTileIcon(11, R.drawable.ic_home_prabardhit_samagri);
        setTileIcon(12, R.drawable.ic_home_samajik);
        setTileIcon(13, R.drawable.ic_home_manoranjan);
        setTileIcon(14, R.drawable.ic_home_mero_pani);
    }

    private void setTilesTitle() {
        setTileName(0, "समाचार");
        setTileName(2, "देश परदेश");
        setTileName(3, "मेरो कथा मेरो भोगाई");
        setTileName(4, "वैदेशिक रोजगार प्रश्न उत्तर");
        setTileName(5, "वैदेशिक रोजगार अनुभव - समस्या");
        setTileName(6, "उज्यालो टिभी");


        setTileName(1, "उज्यालो क्वीज");
        setTileName(7, "रेडियो लाइभ");
        setTileName(8, "डाउनलोड पोडकाष्ट");
        setTileName(9, "खेलकुद");

        setTileName(10, "विचार / अनुभूति");
        setTileName(11, "प्रवर्धित सामग्री");
        setTileName(12, "सामाजिक संजाल");
        setTileName(13, "मनोरञ्जन");
        setTileName(14, "मेरो पनि भन्नु छ");
    }


    /**
     * Assumes every tile is a ViewGroup whose child 1 is a TextView; a different layout makes the
     * casts fail.
     */
    public void setTileName(int index, String name) {
        ViewGroup tile = (ViewGroup) mHomeTiles.get(index);
        TextView title = (TextView) tile.getChildAt(1);
        title.setText(name);
    }

    /**
     * Child 0 of the tile must be the ImageView.
     */
    public void setTileIcon(int index, int resId) {
        ViewGroup tile = (ViewGroup) mHomeTiles.get(index);
        ImageView icon = (ImageView) tile.getChildAt(0);
        icon.setImageResource(resId);
    }

    public void setTileAction(int index, Runnable action) {
        mTileActions.set(index, action);
    }

    /**
     * Order matters: tiles must be looked up before titles and icons are set, and actions must be
     * added before any setTileAction call.
     */
    private void setupHomeTiles() {
        initTiles();
        setTilesTitle();
        setTilesIcon();
        setTilesAction();
        assignActions();
    }

    /**
     * The database load is requested before the pager and adapter exist; the slide handler is
     * created only in assignAdapter.
     */
    private void setupSlideShow() {
        LogUtils.LOGD(TAG, "Settings up slideshow");
        requestNewsLoading();
        initPager();
        assignAdapter();
        findViewById(R.id.live_radio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playRadio();
            }
        });
    }

    public void playRadio() {
        openRadio(true);
    }

    /**
     * Replaces the name, icon and action of one existing tile; the index must be 0 to 14, and
     * setupHomeTiles must already have run.
     */
    public final void setTile(int iconIndex, String text, int resId, Runnable action) {
        setTileName(iconIndex, text);
        setTileIcon(iconIndex, resId);
        setTileAction(iconIndex, action);
    }

    public final void assignActions() {
        for (int i = 0; i < mHomeTiles.size(); i++) {
            final int index = i;
            mHomeTiles.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Runnable action = mTileActions.get(index);
                    if (action != null) {
                        // Each click posts the action 100 ms later on a new main-thread Handler;
                        // the index is copied into a final local so every listener keeps its own
                        // tile position.
                        new Handler().postDelayed(action, 100);
                    }

                }
            });
        }
    }

    /**
     * Fixed key shared by the database loader and the network fetch started in setSlideShowItems.
     */
    public String getRequestKey() {
        return "NEWS-LISTnull.featured-stories.null";
    }

    public void openSettings() {

    }

    private SwipeRefreshLayout mRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        setupNavigationDrawer();

        mElectionQuickLinkContainer = findViewById(R.id.quick_link_container);
        LogUtils.LOGD(TAG, "Settings up home screen");
        // Tiles are set up first; setupSlideShow then requests the stored news.
        setupHomeTiles();
        setupSlideShow();
    }

    public SwipeRefreshLayout getRefreshLayout() {
        return mRefreshLayout;
    }

    public ViewGroup getElectionQuickLinkContainer() {
        return mElectionQuickLinkContainer;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_home_settings) {
            openSettings();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A null story comes from the retry slide shown when no stories are loaded; it clears
     * loadedFromInternet so the next database result is shown again, then reloads.
     */
    @Override
    public void onNewsStoryClicked(Story story) {
        if (story == null) {
            //request retry
            loadedFromInternet = false;
            requestNewsLoading();
        } else {
            openStory(story);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getUIBusInstance().unregister(this);
        // Cancels the pending slide advance so the pager isn't moved while paused; onResume posts
        // it again.
        mSlideChangeHandler.removeCallbacks(mSlideChangeAction);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getUIBusInstance().register(this);
        // Restarts the slide timer and refreshes stories each time the screen returns; onCreate
        // has already created the handler.
        mSlideChangeHandler.postDelayed(mSlideChangeAction, mSlideChangeDuration);

        requestNewsLoading();
    }

    @Override
    protected int getSelfNavigationItemID() {
        return 16;
    }

    private class SlideShowAdapter extends FragmentStatePagerAdapter {
        /**
         * The adapter's own list; setData replaces its contents instead of keeping a reference to
         * the caller's list.
         */
        private List<Story> mNewsStories = new ArrayList<>();

        public SlideShowAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions past the end of the list get a null story, which is the retry slide; with an
         * empty list getCount still returns 1, so position 0 shows it.
         */
        private Fragment getFragment(int position) {
            //a null story shows the retry slide
            Story story = null;
            if (position < mNewsStories.size())
                story = mNewsStories.get(position);
            LogUtils.LOGD(TAG, "Position: " + position + " Story: " + story);
            SlideFragment fragment = SlideFragment.newInstance(story);
            fragment.setListener(HomeActivity.this);
            return fragment;
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        @Override
        public int getCount() {
            // Never zero, so the pager always shows at least the retry slide.
            return Math.max(mNewsStories.size(), 1);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager discard and rebuild every slide on
            // notifyDataSetChanged, so existing fragments never keep showing old stories.
            return POSITION_NONE;
        }

        public void setData(List<Story> newsStories) {
            mNewsStories.clear();
            mNewsStories.addAll(newsStories);
            notifyDataSetChanged();
            // Starts the timer for the new data; onPageSelected clears and re-posts it on each
            // page change.
            mSlideChangeHandler.postDelayed(mSlideChangeAction, mSlideChangeDuration);
        }

        public void addData(Story story) {
            mNewsStories.add(story);
            // Appends one story and rebuilds the slides but does not restart the timer.
            notifyDataSetChanged();
        }
    }

    public void setSlideShowItems(NewsCollection newsColl, boolean fromDB) {
        // A database result also starts a network load for the same key and type; its result is
        // expected to come back here with fromDB false.
        if (fromDB) {
            LogUtils.LOGD(TAG, "Data obtained from database");
            //try loading from internet
            NewsFetcher.getInstance().loadNews(getRequestKey(), getNewsType(), null, null);
        } else {
            LogUtils.LOGD(TAG, "Data obtained from server");
            loadedFromInternet = true;
        }
        // If server data is already shown and a database result then arrives, the method returns
        // after starting another fetch and leaves the slides as they are.
        if (fromDB && loadedFromInternet) {
            //don't use data from db if using data from internet
            return;
        }

        final List<Story> items = newsColl.getItems();
        // Shows at most seven stories: 10 items give a subList covering indexes 0 to 6, and 3
        // items give all 3.
        mAdapter.setData(items.subList(0, Math.min(7, items.size())));

        LogUtils.LOGD(TAG, new Gson().toJson(items));
    }
}
