/*
 * Runs a small page-loading sequence for one feed. initContentLoad starts a KeyValueMultiLoader
 * for the stored first page and at the same time asks NewsFetcher for page "1". Replies arrive on
 * the UI bus as events and are matched by request key. mLoadingPage is the single page in flight:
 * loadPage sets it, a reply or error clears it, and while it is set no further page is requested.
 * A server first page replaces mNews, later pages are appended to it, and the stored copy is used
 * only while mNews is still null. The bus is registered in onActivityCreated and unregistered in
 * onDestroyView.
 */
package com.norvofen.common.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvofen.common.R;
import com.norvofen.common.news.NewsFetcher;
import com.norvofen.common.news.event.NewsListErrorEvent;
import com.norvofen.common.news.event.NewsListLoadEvent;
import com.norvofen.common.news.model.NewsCollection;
import com.norvofen.common.news.model.Story;
import com.norvofen.common.sync.KeyValueMultiLoader;
import com.norvofen.common.sync.event.KeyValueDBLoadEvent;
import com.norvofen.common.ui.activity.ContentClickListener;
import com.norvofen.common.ui.widget.DelegatedSwipeRefreshLayout;
import com.norvofen.common.ui.widget.ViewDelegate;
import com.norvofen.common.ui.widget.quickreturn.QuickReturnListener;
import com.norvofen.common.ui.widget.quickreturn.RecyclerViewQuickReturnHinter;
import com.norvofen.common.util.BusProvider;
import com.norvofen.common.util.ImageURLGenerator;
import com.norvofen.common.util.LogUtils;
import com.norvofen.common.util.UIUtils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * One feed of stories (a news type, optionally a category) in a list with pull-to-refresh. The
 * stored first page shows at once, then the server's first page replaces it; further pages are
 * loaded as the list nears its end. A tap hands the list and the position to the host, a
 * ContentClickListener.
 */
public class StoryListFragment extends HNewsFragment implements SwipeRefreshLayout.OnRefreshListener, ViewDelegate {
    private static final String TAG = LogUtils.makeLogTag(StoryListFragment.class);
    private static final String ARG_NEWS_TYPE = "newsType";
    private static final String ARG_CATEGORY = "category";
    private static final String ARG_PARENT_NEWS = "parentNews";
    /**
     * The next page is asked for when fewer stories than this are left below the screen.
     */
    private static final int LOAD_MORE_THRESHOLD = 3;

    /**
     * mNews survives onDestroyView. A recreated view refills from it in onCreateView, and
     * onActivityCreated then skips loading.
     */
    protected NewsCollection mNews;
    protected StoriesListAdapter mAdapter;

    private String mNewsType;
    private String mCategoryId;
    private RecyclerView mStoriesList;
    private LinearLayoutManager mLayoutManager;
    private DelegatedSwipeRefreshLayout mRefreshLayout;
    private KeyValueMultiLoader mDBLoadTask;
    /**
     * The page asked for last, while it has not arrived; null when no page is loading.
     */
    private String mLoadingPage;
    /**
     * -1 means no offset has been requested yet. updateProgressViewOffset stores the value so that
     * a view created later still applies it.
     */
    private int mProgressViewOffset = -1;

    // Otto finds only the @Subscribe methods of the registered object's own class, so subclasses
    // keep receiving these through this object.
    private final Object mSubscriber = new Object() {
        @Subscribe
        public void onNewsListLoaded(NewsListLoadEvent event) {
            // Replies for any page other than the one in flight are dropped. For example, when a
            // pull-to-refresh replaces a pending page "2" with "1", the late reply for page "2" no
            // longer matches.
            if (isOwnRequest(event.getRequestId())) {
                handleNewsLoadedFromServer(event.getNewsCollection());
            }
        }

        @Subscribe
        public void onNewsListError(NewsListErrorEvent event) {
            if (isOwnRequest(event.getRequestId())) {
                // Clearing the page lets the next scroll or pull ask again. Stories already shown
                // stay in the list.
                mLoadingPage = null;
                stopRefreshing();
            }
        }

        @Subscribe
        public void onNewsLoadedFromDB(KeyValueDBLoadEvent event) {
            // Matched on the first-page key alone, not on mLoadingPage, because the stored copy is
            // wanted whether or not a server page is pending.
            if (getRequestKey().equals(event.getRequestId())) {
                handleNewsLoadedFromDB(event);
            }
        }
    };

    /**
     * The key combines category and type. For example, from("latest-news", null) leads to the
     * request key "NEWS-LISTnull.latest-news.1".
     */
    public static StoryListFragment from(String newsType, String categoryId) {
        Bundle args = new Bundle();
        args.putString(ARG_NEWS_TYPE, newsType);
        args.putString(ARG_CATEGORY, categoryId);
        StoryListFragment fragment = new StoryListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Whether the list sits in a news screen whose app bar it hides and shows while scrolling
     * (the default), rather than inside another screen's page.
     */
    public void setParentNews(boolean parentNews) {
        // Reuses any existing arguments so that the news type and category set by from are kept.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        args.putBoolean(ARG_PARENT_NEWS, parentNews);
        setArguments(args);
    }

    private boolean isParentNews() {
        // Missing arguments, or a missing flag, both count as true.
        return getArguments() == null || getArguments().getBoolean(ARG_PARENT_NEWS, true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, and each appears as "null" in the request key.
        if (getArguments() != null) {
            mNewsType = getArguments().getString(ARG_NEWS_TYPE);
            mCategoryId = getArguments().getString(ARG_CATEGORY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_story_list, container, false);
        mRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        mRefreshLayout.setColorSchemeResources(R.color.theme_accent_1, R.color.theme_accent_2);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setViewDelegate(this);
        // Applies an offset that was requested before this view existed.
        if (mProgressViewOffset >= 0) {
            mRefreshLayout.setProgressViewOffset(false, 0, mProgressViewOffset);
        }
        mStoriesList = rootView.findViewById(R.id.list_news);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mStoriesList.setLayoutManager(mLayoutManager);
        mAdapter = new StoriesListAdapter();
        mStoriesList.setAdapter(mAdapter);
        mStoriesList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls count. With 20 items, reaching visible position 17 (20 -
                // 3) or beyond asks for the next page. Repeated calls while a page loads are
                // ignored by loadNextPage.
                if (dy > 0 && mLayoutManager.findLastVisibleItemPosition() >= mAdapter.getItemCount() - LOAD_MORE_THRESHOLD) {
                    loadNextPage();
                }
            }
        });
        // Attached only when the list is a news screen's own list and the activity implements
        // QuickReturnListener. The hinter is given the touch slop and half of it.
        if (isParentNews() && getActivity() instanceof QuickReturnListener) {
            int slop = ViewConfiguration.get(getActivity()).getScaledTouchSlop();
            mStoriesList.addOnScrollListener(new RecyclerViewQuickReturnHinter(slop, slop / 2, (QuickReturnListener) getActivity()));
        }
        // A rebuilt view shows the stories that were already loaded.
        if (mNews != null) {
            mAdapter.setItems(mNews.getItems());
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered before the first load starts, so reply events for that load reach
        // mSubscriber.
        BusProvider.getUIBusInstance().register(mSubscriber);
        if (mNews == null) {
            initContentLoad();
        }
    }

    @Override
    public void onDestroyView() {
        BusProvider.getUIBusInstance().unregister(mSubscriber);
        // Cancelling the loader stops a stored read from finishing after the view is gone.
        if (mDBLoadTask != null) {
            mDBLoadTask.cancel(true);
            mDBLoadTask = null;
        }
        super.onDestroyView();
    }

    /**
     * The key the first page is stored and requested under, e.g. "NEWS-LIST25.categories.1".
     */
    protected String getRequestKey() {
        // The category comes first, then the type. Every server page and the stored copy derive
        // their keys from this string.
        return "NEWS-LIST" + mCategoryId + "." + mNewsType + ".1";
    }

    private String getRequestKey(String page) {
        // Page "1" uses the plain key, which is also the stored key. Any other page appends "#"
        // and the page. For example, page "2" gives "NEWS-LIST25.categories.1#2".
        return "1".equals(page) ? getRequestKey() : getRequestKey() + "#" + page;
    }

    private boolean isOwnRequest(String requestId) {
        // A null mLoadingPage means nothing is awaited, so every server event is ignored.
        return mLoadingPage != null && getRequestKey(mLoadingPage).equals(requestId);
    }

    /**
     * Shows the stored first page, then asks the server for the fresh one.
     */
    protected void initContentLoad() {
        // Cancelling the previous loader keeps two stored reads from both delivering.
        if (mDBLoadTask != null) {
            mDBLoadTask.cancel(true);
        }
        // The loader gets NewsCollection.class and the first-page key as its request id.
        // handleNewsLoadedFromDB casts the value of the first pair to NewsCollection.
        mDBLoadTask = new KeyValueMultiLoader(getActivity().getApplicationContext(), new Class[]{NewsCollection.class}, getRequestKey());
        mDBLoadTask.execute(getRequestKey());
        // The server request starts immediately, without waiting for the stored read to finish.
        subscribeToStories();
    }

    protected void handleNewsLoadedFromDB(KeyValueDBLoadEvent result) {
        // The server's page, once here, is not replaced by the stored copy.
        if (mNews != null || result.getData() == null || result.getData().isEmpty()) {
            return;
        }
        // Only the first pair is read, because the loader was given a single key.
        NewsCollection stored = (NewsCollection) result.getData().get(0).getSecond();
        if (stored != null && stored.getItems() != null) {
            LogUtils.LOGD(TAG, "Loaded from DB " + getRequestKey());
            onNewsLoaded(stored);
            // The fresh first page may still be on its way.
            mRefreshLayout.setRefreshing(mLoadingPage != null);
        }
    }

    /**
     * Asks the server for the first page.
     */
    protected void subscribeToStories() {
        // Shared by the first load and pull-to-refresh. A refresh therefore replaces any pending
        // next page as the page in flight.
        loadPage("1");
    }

    private void loadNextPage() {
        // Nothing happens before the first page arrives, while any page is loading, or when
        // next_href is null or empty.
        if (mNews == null || mLoadingPage != null || TextUtils.isEmpty(mNews.getNext_href())) {
            return;
        }
        loadPage(mNews.getNext_href());
    }

    private void loadPage(String page) {
        // Set before the fetch starts, so any reply already finds this page in flight.
        mLoadingPage = page;
        // Guarded because this method can run when the fragment has no view.
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(true);
        }
        NewsFetcher.getInstance().loadNews(getRequestKey(page), mNewsType, mCategoryId, page);
    }

    private void handleNewsLoadedFromServer(NewsCollection news) {
        // The page is read and cleared before branching. A page "1" reply, or any reply while
        // nothing is held, replaces the list. For example, when 10 stories are held, a page "2"
        // reply with 10 more gives 20, and next_href is taken from that reply.
        String page = mLoadingPage;
        mLoadingPage = null;
        if ("1".equals(page) || mNews == null || mNews.getItems() == null) {
            onNewsLoaded(news);
        } else {
            stopRefreshing();
            if (news.getItems() != null) {
                // Added in place to the same list the adapter holds, because setItems stored that
                // list object, so notifyDataSetChanged is enough to show the new rows.
                mNews.getItems().addAll(news.getItems());
            }
            // A null or empty next_href from the reply ends paging.
            mNews.setNext_href(news.getNext_href());
            mAdapter.notifyDataSetChanged();
        }
    }

    protected void onNewsLoaded(NewsCollection news) {
        // Also called for the stored copy. handleNewsLoadedFromDB then turns the spinner back on
        // if a server page is still pending.
        stopRefreshing();
        mNews = news;
        // A null item list becomes an empty list in the adapter only; mNews keeps its null list.
        mAdapter.setItems(mNews.getItems());
        mAdapter.notifyDataSetChanged();
    }

    protected void stopRefreshing() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        subscribeToStories();
    }

    @Override
    public boolean isReadyForPull() {
        // The refresh gesture can start only when the list cannot scroll further up, that is, when
        // it is at its top.
        return mStoriesList != null && !mStoriesList.canScrollVertically(-1);
    }

    public void updateProgressViewOffset(int offset) {
        // Stored so that onCreateView applies it to a view created later.
        mProgressViewOffset = offset;
        if (mRefreshLayout != null) {
            mRefreshLayout.setProgressViewOffset(false, 0, offset);
        }
    }

    @Override
    public void scrollToTopWithOffset(int offset) {
        if (mLayoutManager != null) {
            // The negative offset puts the top of item 0 that many pixels above the list's top.
            // For example, an offset of 56 hides its first 56 pixels.
            mLayoutManager.scrollToPositionWithOffset(0, -offset);
        }
    }

    public class StoriesListAdapter extends RecyclerView.Adapter<StoryViewHolder> {
        /**
         * Starts empty, so getItemCount is 0 before any load.
         */
        private List<Story> mItems = new ArrayList<>();

        public void setItems(List<Story> items) {
            mItems = items != null ? items : new ArrayList<Story>();
        }

        @Override
        public StoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_story, parent, false);
            return new StoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(StoryViewHolder holder, final int position) {
            Story story = mItems.get(position);
            holder.title.setText(story.getTitle());
            holder.summary.setText(story.getSummary());
            holder.date.setText(UIUtils.getFormatedDateInNepali(story.getPublishedDate()));
            // The thumbnail is used when present, otherwise the full image. ImageURLGenerator is
            // called with 100 and 75.
            String imageUrl = ImageURLGenerator.getImageURL(
                    TextUtils.isEmpty(story.getThumbnail_image_url()) ? story.getImage_url() : story.getThumbnail_image_url(), 100, 75);
            // Visibility is set on both branches because recycled holders keep the previous row's
            // visibility.
            if (imageUrl.isEmpty()) {
                holder.image.setVisibility(View.GONE);
            } else {
                holder.image.setVisibility(View.VISIBLE);
                Picasso.with(getActivity()).load(imageUrl).into(holder.image);
            }
            // The listener captures the bound position and passes along the whole collection. The
            // host activity must implement ContentClickListener, or the cast throws
            // ClassCastException.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ContentClickListener) getActivity()).onContentClicked(mNews, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mItems.size();
        }
    }

    static class StoryViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView summary;
        final TextView date;
        final ImageView image;

        StoryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            // The layout's R.id.description view holds the story summary.
            summary = itemView.findViewById(R.id.description);
            date = itemView.findViewById(R.id.date);
            image = itemView.findViewById(R.id.image);
        }
    }
}
