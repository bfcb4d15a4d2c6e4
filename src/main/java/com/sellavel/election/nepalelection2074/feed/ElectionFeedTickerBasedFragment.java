/*
 * Shows a paged list of election result tickers with pull-to-refresh and a banner ad.
 * requestTickerData downloads JSON on a background task and then posts the result to the UI
 * thread, where it replaces or extends the adapter's items and stores the next-page cursor.
 * Further pages are requested when the adapter's loading row fires a bus event or the adapter asks
 * for new items. The isWaitingForContent flag lets only one download run at a time.
 */
package com.sellavel.election.nepalelection2074.feed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.norvofen.common.ad.AdConfig;
import com.norvofen.common.ad.BannerAdManager;
import com.norvofen.common.sync.DownloadUtil;
import com.norvofen.common.util.BusProvider;
import com.norvofen.common.util.LogUtils;
import com.norvofen.common.util.Tasks;
import com.squareup.otto.Subscribe;
import com.sellavel.R;
import com.sellavel.election.nepalelection2074.ElectionDetails;
import com.sellavel.election.nepalelection2074.models.ElectionTicker;
import com.sellavel.election.nepalelection2074.models.Sharable;
import com.sellavel.election.nepalelection2074.models.SharableGenerator;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ElectionFeedTickerBasedFragment extends Fragment implements SharableGenerator, ElectionTickerBasedAdapter.TickerAdapterListener {

    private final static String TAG = "ElectionFeedTickerBasedFragment";
    /**
     * mCursor holds the "nextPageToken" from the last response; null means there is no further
     * page to ask for.
     */
    private String mCursor;
    /**
     * Set just before a background fetch starts and cleared in its finally block; while it is
     * true, new fetches and swipe reloads are skipped.
     */
    private boolean isWaitingForContent = false;
    private static final int TICKER_LOAD_COUNT = 20;
    private RecyclerView mTickerList;
    private ElectionTickerBasedAdapter mAdapter;
    private MenuItem mRefreshMenu;
    private BannerAdManager mAdManager;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RelativeLayout mAdContainer;

    /**
     * Appends a page of tickers, used for cursor-based loads, while setItems replaces the whole
     * list on a refresh.
     */
    private void addItems(List<ElectionTicker> tickers) {
        mAdapter.addItems(tickers);
    }

    private void handleUiRefreshStarted() {
        if (mRefreshMenu != null) {
            MenuItemCompat.setActionView(mRefreshMenu, R.layout.indeterminate_progress_action);
        }
        mSwipeRefreshLayout.setRefreshing(true);
    }

    private void handleUiRefreshStopped() {
        if (mRefreshMenu != null) {
            MenuItemCompat.setActionView(mRefreshMenu, null);
        }
        mSwipeRefreshLayout.setRefreshing(false);
    }

    public static ElectionFeedTickerBasedFragment newInstance() {
        Bundle args = new Bundle();
        ElectionFeedTickerBasedFragment fragment = new ElectionFeedTickerBasedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void reloadData() {
        // A reload fetches from the start as many items as are shown now. For example, after three
        // pages of 20 it asks for 60 with no cursor and replaces the list with the result.
        requestTickerData(mAdapter.getTotalItems(), null, true);
    }

    private void setCursor(String cursor) {
        this.mCursor = cursor;
    }

    private void setItems(List<ElectionTicker> tickers) {
        mAdapter.setItems(tickers);
    }

    /**
     * Blocks on the network, so it is called only from the background task in requestTickerData.
     */
    public DownloadUtil.WebResult fetchTickerData(int count, String cursor) throws IOException {
        String url = ElectionDetails.generateTickerFetchUrl(count, cursor);
        return DownloadUtil.downloadUrl(url);
    }

    public AdConfig getAdConfig() {
        return new AdConfig(
                TAG,
                this.getString(R.string.ad_unit_election_home_admob),
                this.getString(R.string.ad_unit_election_home_fb),
                this.getString(R.string.ad_unit_home_screen_mopub),
                this.getString(R.string.ad_unit_home_screen_admob_fallback));
    }

    @Override
    public Sharable getSharableContent() {
        String nepTitle = "प्रतिनिधिसभा तथा प्रदेशसभाको ताजा नतिजाहरू";
        return ElectionDetails.generateGenericSharable("news?tab=ticker")
                .setDescription(nepTitle);
    }

    public void initAds(View rootView) {
        mAdContainer = rootView.findViewById(R.id.ad_container);
        AdConfig adConfig = getAdConfig();
        // The banner is shown only if the inflated layout contains an ad container; getAdConfig
        // here always returns a config.
        if (mAdContainer != null && adConfig != null) {
            mAdContainer.setVisibility(View.VISIBLE);
            mAdManager = new BannerAdManager(mAdContainer);
            mAdManager.showBannerAds(adConfig);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the adapter, cursor and flag across configuration changes.
        // onViewCreated still issues a fresh first-page request each time the view is rebuilt.
        setRetainInstance(true);
        mAdapter = new ElectionTickerBasedAdapter();
        mAdapter.setListener(this);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mSwipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_election_v3_list, container, false);
        mTickerList = mSwipeRefreshLayout.findViewById(R.id.list);
        mTickerList.setLayoutManager(new LinearLayoutManager(getContext()));
        mTickerList.setAdapter(mAdapter);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LogUtils.LOGD(TAG, "IsRefreshShowing: " + mSwipeRefreshLayout.isRefreshing());
                // A swipe during an in-flight fetch does nothing itself; that fetch's UI callback
                // clears the spinner.
                if (!isWaitingForContent) {
                    reloadData();
                }
            }
        });
        return mSwipeRefreshLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The ad manager is tied to the view, so it is destroyed together with the view.
        if (mAdManager != null) {
            mAdManager.onDestroy();
        }
    }

    @Subscribe
    public void onLoadingItemAttached(ElectionTickerBasedAdapter.LoadingViewAttachedEvent event) {
        // Without a cursor there is no next page, so an attached loading row starts no request.
        if (mCursor != null) {
            requestTickerData(TICKER_LOAD_COUNT, mCursor, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // mRefreshMenu is null unless assigned elsewhere, and then this branch never matches.
        if (mRefreshMenu != null && menuItem.getItemId() == mRefreshMenu.getItemId()) {
            reloadData();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mAdManager != null) {
            mAdManager.onPause();
        }
        BusProvider.getUIBusInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdManager != null) {
            mAdManager.onResume();
        }
        BusProvider.getUIBusInstance().register(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first load asks for 20 items with no cursor as a refresh, so it replaces whatever
        // the retained adapter held.
        requestTickerData(TICKER_LOAD_COUNT, null, true);
        initAds(view);
    }

    @Override
    public void requestNewItems() {
        // When a cursor exists, the adapter is told more items are available and the next 20 are
        // fetched; without one it is told no more exist.
        if (mCursor != null) {
            mAdapter.setNewItemsAvailable(true);
            requestTickerData(TICKER_LOAD_COUNT, mCursor, false);
        } else {
            mAdapter.setNewItemsAvailable(false);
        }
    }

    public void requestTickerData(final int count, final String cursor, final boolean refresh) {
        LogUtils.LOGD(TAG, String.format(Locale.getDefault(), "Requesting %d new items with cursor %s", count, cursor));
        // The spinner and, for page loads, the adapter's waiting state are set even when the fetch
        // below is skipped. The running fetch's success callback clears both; its failure callback
        // clears only the spinner.
        handleUiRefreshStarted();
        if (!refresh) {
            mAdapter.setWaiting(true);
        }
        // Skip the fetch while a previous request is still in flight
        if (!isWaitingForContent) {
            // The flag is set here, before the worker starts, so a second call cannot start
            // another fetch.
            isWaitingForContent = true;
            Tasks.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        DownloadUtil.WebResult webResult = fetchTickerData(count, cursor);
                        // The response must hold "electionTickers"; if it is missing, getString
                        // throws and the exception path only stops the spinner.
                        JSONObject response = new JSONObject(webResult.getContent());
                        String tickersJson = response.getString("electionTickers");
                        // isNull is true both for a JSON null and for a missing key, so either
                        // ends paging by leaving the cursor null.
                        final String responseCursor = response.isNull("nextPageToken") ? null : response.getString("nextPageToken");
                        final List<ElectionTicker> tickers = new Gson().fromJson(tickersJson, ElectionTicker.LIST_TYPE_TOKEN);
                        LogUtils.LOGD(TAG, String.format(Locale.getDefault(), "%d items received", tickers.size()));
                        // If the fragment is detached when the download finishes, the results are
                        // dropped; the finally block still clears the flag.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // An empty page marks no new items as available, whatever
                                    // cursor came back.
                                    mAdapter.setNewItemsAvailable(!tickers.isEmpty());
                                    if (refresh) {
                                        setItems(tickers);
                                    } else {
                                        addItems(tickers);
                                    }
                                    // The cursor is replaced on refresh too, so after a reload
                                    // paging continues from the end of the refreshed items.
                                    setCursor(responseCursor);
                                    handleUiRefreshStopped();
                                    mAdapter.setWaiting(false);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    handleUiRefreshStopped();
                                }
                            });
                        }
                    } finally {
                        // The flag is cleared on the worker thread, possibly before the posted UI
                        // runnable has applied the results, so a new request can start before the
                        // previous page appears.
                        isWaitingForContent = false;
                    }
                }
            });
        }
    }
}
