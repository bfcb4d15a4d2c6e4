/*
 * Shows a tweet timeline for one fixed screen name in a pull-to-refresh list, with an optional
 * banner ad above or beside it. onCreateView builds the timeline and its adapter and wires the
 * swipe gesture to refreshTweets. onViewCreated then creates the ad manager, but only if the
 * layout has an ad container. pause, resume and destroyView are passed on to that manager.
 * setRetainInstance keeps the fields across configuration changes, while the views, timeline and
 * adapter are rebuilt on each onCreateView. As a SharableGenerator it also supplies share content
 * pointing at the Twitter tab.
 */
package com.sellavel.election.nepalelection2074.feed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvofen.common.ad.AdConfig;
import com.norvofen.common.ad.BannerAdManager;
import com.norvofen.common.util.LogUtils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.TimelineResult;
import com.twitter.sdk.android.tweetui.TweetTimelineRecyclerViewAdapter;
import com.twitter.sdk.android.tweetui.UserTimeline;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.models.Sharable;
import com.sellavel.election.nepalelection2074.models.SharableGenerator;

public class ElectionFeedTwitterBasedFragment extends Fragment implements SharableGenerator {
    private static final String TAG = "ElectionFeedTickerBasedFragment";
    /**
     * The inflated root is also the refresh spinner's owner, so both refresh callbacks reach back
     * through this field to stop the spinner.
     */
    private SwipeRefreshLayout mRootView;
    private UserTimeline mUserTimeline;
    private RecyclerView mTwitterList;
    private TweetTimelineRecyclerViewAdapter mAdapter;
    private RelativeLayout mAdContainer;
    /**
     * Stays null when the layout has no ad container or no config is produced, which is why every
     * lifecycle forwarder checks for null first.
     */
    private BannerAdManager mAdManager;

    public static ElectionFeedTwitterBasedFragment newInstance() {
        Bundle args = new Bundle();
        ElectionFeedTwitterBasedFragment fragment = new ElectionFeedTwitterBasedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Turns the spinner on, then asks the adapter to reload the timeline; success and failure both
     * turn it off, so it stops once the request returns either way.
     */
    private void refreshTweets() {
        LogUtils.LOGD(TAG, "Loading tweets");
        mRootView.setRefreshing(true);
        mAdapter.refresh(new Callback<TimelineResult<Tweet>>() {
            @Override
            public void failure(TwitterException exception) {
                LogUtils.LOGD(TAG, "Tweets load failed with exception");
                exception.printStackTrace();
                mRootView.setRefreshing(false);
            }

            @Override
            public void success(Result<TimelineResult<Tweet>> result) {
                LogUtils.LOGD(TAG, result.data.items.size() + " tweets loaded");
                mRootView.setRefreshing(false);
            }
        });
    }

    /**
     * Reads its ad unit ids from string resources, so it needs the fragment to be attached;
     * onViewCreated calls it after the view exists.
     */
    public AdConfig getAdConfig() {
        return new AdConfig(
                "ElectionFeedTwitterBasedFragment",
                getString(R.string.ad_unit_election_home_admob),
                getString(R.string.ad_unit_election_home_fb),
                getString(R.string.ad_unit_home_screen_mopub),
                getString(R.string.ad_unit_home_screen_admob_fallback)
        );
    }

    @Override
    public Sharable getSharableContent() {
        String summary = "प्रतिनिधिसभा तथा प्रदेशसभाको ताजा अपडेटकालागि हामीसंग ट्विटरमा जुट्नुहोस्";
        // The generic sharable is aimed at the news screen's Twitter tab, with a fixed Nepali
        // summary as its description.
        return ElectionDetails.generateGenericSharable("news?tab=twitter").setDescription(summary);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance and its fields survive rotation, but onCreateView still runs again,
        // replacing the timeline and adapter with new ones.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_election_v3_list, container, false);
        mTwitterList = mRootView.findViewById(R.id.list);
        UserTimeline.Builder builder = new UserTimeline.Builder();
        builder.screenName("ujyaalo");
        // Each page requested from the timeline holds at most 20 tweets.
        builder.maxItemsPerRequest(20);
        mUserTimeline = builder.build();
        TweetTimelineRecyclerViewAdapter.Builder tweetAdapterBuilder = new TweetTimelineRecyclerViewAdapter.Builder(getActivity());
        tweetAdapterBuilder.setTimeline(mUserTimeline);
        tweetAdapterBuilder.setViewStyle(R.style.tw__TweetLightStyle);
        mAdapter = tweetAdapterBuilder.build();
        mRootView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshTweets();
            }
        });
        mTwitterList.setAdapter(mAdapter);
        mTwitterList.setLayoutManager(new LinearLayoutManager(getContext()));

        RecyclerView.ItemDecoration itemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        mTwitterList.addItemDecoration(itemDecoration);

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mAdManager != null) {
            mAdManager.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdManager != null) {
            mAdManager.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdManager != null) {
            mAdManager.onResume();
        }
    }

    /**
     * Ads are set up here rather than in onCreateView so they can look up the container in the
     * finished view; without an ad_container the banner is skipped.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdContainer = view.findViewById(R.id.ad_container);
        AdConfig config = getAdConfig();
        if (mAdContainer != null && config != null) {
            mAdContainer.setVisibility(View.VISIBLE);
            mAdManager = new BannerAdManager(mAdContainer);
            mAdManager.showBannerAds(config);
        }
    }
}
