/*
 * Home screen activity that fills in the shared home screen's hooks. It feeds the slideshow from
 * news events, starts a sync of the radio stream URL key on each resume, and turns each home tile
 * into an Intent for another screen. Two Otto subscribers receive news, one from the network and
 * one from the key-value store. Both drop events whose request ID differs from getRequestKey(),
 * and both hand setSlideShowItems a non-null collection plus a flag that tells the two sources
 * apart. Most tiles open UjyaaloNewsActivity with "desh_pradesh" and "active_category" extras,
 * which pick its mode and its first tab.
 */
package com.sellavel.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.norvofen.common.model.Pair;
import com.norvofen.common.news.event.NewsListLoadEvent;
import com.norvofen.common.news.model.NewsCollection;
import com.norvofen.common.news.model.Story;
import com.norvofen.common.sync.KeyValueSyncTracker;
import com.norvofen.common.sync.event.KeyValueDBLoadEvent;
import com.norvofen.common.ui.activity.HomeActivity;
import com.norvofen.common.util.LogUtils;
import com.squareup.otto.Subscribe;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.summary.ElectionQuickLinkView;
import com.sellavel.media.RadioStreamUrl;
import com.sellavel.quiz.ui.QuizActivity;

import java.util.LinkedList;

public class UjyaaloHomeActivity extends HomeActivity {
    private static final String TAG = "UjyaaloHomeActivity";

    /**
     * Assigned only in createElectionViews and used by setupElectionQuickLinks, so
     * createElectionViews must run before setupElectionQuickLinks.
     */
    private ElectionQuickLinkView mQuickLinkView;

    private void createElectionViews() {
        mQuickLinkView = new ElectionQuickLinkView(getElectionQuickLinkContainer(),
                R.layout.layout_election_quick_links, true);
        mQuickLinkView.createView();
        // The container is emptied before the new view is added, so a second call replaces the
        // earlier quick links instead of stacking another copy.
        getElectionQuickLinkContainer().removeAllViews();
        getElectionQuickLinkContainer().addView(mQuickLinkView.getView());
    }

    @Override
    protected int getSelfNavigationItemID() {
        return UjyaaloAppNavigationDrawer.NAVDRAWER_ITEM_HOME;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupAds((AdView) findViewById(R.id.adView));
    }

    /* Receives news loaded from the internet */
    @Subscribe
    public void onDataLoaded(NewsListLoadEvent event) {
        // Events posted for other requests on the shared bus are ignored; getRequestId() must not
        // be null, or equals throws NullPointerException.
        if (!event.getRequestId().equals(getRequestKey())) {
            return;
        }

        NewsCollection newsCollection = event.getNewsCollection();

        // A missing collection becomes an empty one backed by an empty LinkedList, so
        // setSlideShowItems always gets a list to iterate rather than null.
        if (newsCollection == null) {
            newsCollection = new NewsCollection();
            newsCollection.setItems(new LinkedList<Story>());
        }

        LogUtils.LOGD(TAG, "Loaded From Internet");

        // Serializes the whole collection with Gson on every load only to write it to the debug
        // log.
        LogUtils.LOGD(TAG, new Gson().toJson(newsCollection));

        // false marks this collection as coming from the network; the DB handler passes true for
        // the same call.
        setSlideShowItems(newsCollection, false);
    }

    @Subscribe
    public void onNewsLoadedFromDB(KeyValueDBLoadEvent event) {
        LogUtils.LOGD(TAG, "event Key=" + event.getRequestId() + " request key=" + getRequestKey());
        if (!event.getRequestId().equals(getRequestKey())) {
            return;
        }

        // A null or empty result list still calls setSlideShowItems, with an empty collection and
        // the DB flag, so the slideshow is updated even when nothing is stored.
        if (event.getData() == null || event.getData().isEmpty()) {
            NewsCollection newsCollection = new NewsCollection();
            newsCollection.setItems(new LinkedList<Story>());
            setSlideShowItems(newsCollection, true);
            return;
        }

        // Only the first entry is read, and its second element is cast to NewsCollection; a stored
        // value of another type throws ClassCastException here.
        Pair pair = (Pair) event.getData().get(0);
        NewsCollection newsCollection = (NewsCollection) pair.getSecond();
        if (newsCollection == null) {
            newsCollection = new NewsCollection();
            newsCollection.setItems(new LinkedList<Story>());
        }

        LogUtils.LOGD(TAG, "Loaded From DB");
        LogUtils.LOGD(TAG, new Gson().toJson(newsCollection));

        setSlideShowItems(newsCollection, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only on first creation, so the stored radio
        // stream URL key is synced again each time.
        KeyValueSyncTracker.getInstance().autoSyncKeys(this, new String[]{RadioStreamUrl.KEY});
    }

    @Override
    public void openDailyQuiz() {
        LogUtils.LOGD(TAG, "Open Election");

        LogUtils.LOGD(TAG, "Open Daily Quiz");
        startActivity(new Intent(this, QuizActivity.class));
    }

    @Override
    public void openDeshPradesh() {
        LogUtils.LOGD(TAG, "Open DeshPradesh");
        Intent intent = new Intent(this, UjyaaloNewsActivity.class);
        // UjyaaloNewsActivity.isDeshPradesh only tests that this extra is non-null, so the value
        // "y" itself is never read there.
        intent.putExtra("desh_pradesh", "y");
        startActivity(intent);
    }

    @Override
    public void openEntertainment() {
        Intent intent = new Intent(this, UjyaaloNewsActivity.class);
        // UjyaaloNewsActivity looks this name up among its tab categories and selects the matching
        // tab; a name it does not know leaves the initial tab showing.
        intent.putExtra("active_category", "मनोरञ्जन");
        startActivity(intent);
    }

    @Override
    public void openForeignExperience() {
        Intent intent = new Intent(this, UjyaaloNewsActivity.class);
        // Both extras are set: the desh_pradesh extra selects the Desh Pradesh tab list, and the
        // category name is then looked up in that list.
        intent.putExtra("desh_pradesh", "y");
        intent.putExtra("active_category", "अनुभव/समस्या");
        startActivity(intent);
    }

    @Override
    public void openForeignQA() {
        Intent intent = new Intent(this, UjyaaloNewsActivity.class);
        intent.putExtra("desh_pradesh", "y");
        intent.putExtra("active_category", "प्रश्न उत्तर");
        startActivity(intent);
    }

    @Override
    public void openLiterature() {
        LogUtils.LOGD(TAG, "Open Literature");
        Intent intent = new Intent(this, UjyaaloNewsActivity.class);
        intent.putExtra("active_category", "साहित्य-कला");
        startActivity(intent);
    }

    @Override
    public void openMusic() {
        LogUtils.LOGD(TAG, "Open Music");
        Intent intent = new Intent(this, RadioProgramActivity.class);
        // The static options field is cleared before launch, so a value left by an earlier launch
        // of RadioProgramActivity is not picked up.
        RadioProgramActivity.opts = null;
        startActivity(intent);
    }

    @Override
    public void openMyStory() {
        LogUtils.LOGD(TAG, "Open My Story");
        Intent intent = new Intent(this, UjyaaloNewsActivity.class);
        intent.putExtra("desh_pradesh", "y");
        intent.putExtra("active_category", "मेरो कथा मेरो भोगाई");
        startActivity(intent);
    }

    @Override
    public void openMyThought() {
        Intent intent = new Intent(this, UjyaaloNewsActivity.class);
        intent.putExtra("active_category", "मेरो पनि भन्नु छ");
        startActivity(intent);
    }

    @Override
    public void openNews() {
        LogUtils.LOGD(TAG, "Open News");
        Intent intent = new Intent(this, UjyaaloNewsActivity.class);
        startActivity(intent);
    }

    @Override
    public void openRadio(boolean shouldAutoplay) {
        LogUtils.LOGD(TAG, "Open Radio");
        Intent intent = new Intent(this, LiveRadioActivity.class);
        // Writes the static autoplay flag on LiveRadioFragment before the activity starts, so the
        // flag is already set when that fragment reads it.
        LiveRadioFragment.SHOULD_AUTOPLAY = true;
        startActivity(intent);
    }

    @Override
    public void openSettings() {
        LogUtils.LOGD(TAG, "Open settings");
        Intent intent = new Intent(this, AppPreferences.class);
        startActivity(intent);
    }

    @Override
    public void openSponsored() {
        Intent intent = new Intent(this, UjyaaloNewsActivity.class);
        intent.putExtra("active_category", "प्रवर्धित सामग्री");
        startActivity(intent);
    }

    @Override
    public void openSports() {
        Intent intent = new Intent(this, UjyaaloNewsActivity.class);
        intent.putExtra("active_category", "खेल");
        startActivity(intent);
    }

    @Override
    public void openStory(Story story) {
        LogUtils.LOGD(TAG, "Open story " + story);

        String link = story.getLink();
        if (!TextUtils.isEmpty(story.getType())) {
            link = "featured/" + story.getType() + "/" + link;
            LogUtils.LOGD(TAG, "Adding type " + story.getType());
        }

        String uri = "ujyaalo://app/link/" + link;

        // ParseDeepLinkActivity receives the built URI as the intent data rather than as an extra.
        Intent intent = new Intent(this, ParseDeepLinkActivity.class);
        intent.setData(Uri.parse(uri));
        startActivity(intent);

    }

    @Override
    public void openTV() {
        // ACTION_VIEW on a web URL lets the system pick an app to show the page; startActivity
        // throws ActivityNotFoundException if no app can handle it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/ujyaalotv"));
        startActivity(intent);

    }

    @Override
    public void openThought() {
        LogUtils.LOGD(TAG, "Open Thought");
        Intent intent = new Intent(this, UjyaaloNewsActivity.class);
        intent.putExtra("active_category", "विचार/अनुभूति");
        startActivity(intent);
    }

    protected void setupElectionQuickLinks() {
        mQuickLinkView.renderView();
    }

    @Override
    public void showSocialMedia() {
        LogUtils.LOGD(TAG, "Open Social Media");
        startActivity(new Intent(this, FollowUSActivity.class));
    }

}
