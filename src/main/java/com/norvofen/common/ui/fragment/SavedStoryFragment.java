/*
 * Lists bookmarked stories read from the key-value store under the saved_news kind.
 * subscribeToStories starts a KeyValueListByKindLoader, and its results arrive in
 * handleNewsLoadedFromDB. There they are cast to Story, sorted by Story's natural order and pushed
 * into the adapter. The static CHANGED_BOOKMARKS flag is only cleared here; if it is found true on
 * resume, the list is emptied and reloaded.
 */
package com.norvofen.common.ui.fragment;

import com.norvofen.common.model.Pair;
import com.norvofen.common.news.model.NewsCollection;
import com.norvofen.common.news.model.Story;
import com.norvofen.common.sync.KeyValueListByKindLoader;
import com.norvofen.common.sync.event.KeyValueDBLoadEvent;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SavedStoryFragment extends StoryListFragment {

    public static final String SAVED_NEWS_KEY = "saved_news";
    private KeyValueListByKindLoader mDBLoadTask;
    public static boolean CHANGED_BOOKMARKS = false;

    @Override
    protected String getRequestKey() {
        return SAVED_NEWS_KEY;
    }

    @Override
    protected void handleNewsLoadedFromDB(KeyValueDBLoadEvent result) {
        // An empty result returns at once, leaving the current list and the flag unchanged.
        if(result.getData().size()<1) return;
        CHANGED_BOOKMARKS = false;
        List<Pair<String, Object>> data = result.getData();
        if (data != null) {
            NewsCollection news = new NewsCollection();
            LinkedList<Story> newsList = new LinkedList<>();
            for (Pair<String, Object> record : data) {
                // Each record's second value must be a Story, or the cast throws.
                newsList.add((Story) record.getSecond());
            }
            Collections.sort(newsList);
            news.setItems(newsList);
            news.setLastUpdated(System.currentTimeMillis());
            onNewsLoaded(news);
        }
    }

    @Override
    protected void initContentLoad() {
        subscribeToStories();
    }

    @Override
    protected void onNewsLoaded(NewsCollection news) {
        stopRefreshing();
        mNews = news;
        mAdapter.setItems(mNews.getItems());
        // Notifies over the new list's size, from position 0.
        mAdapter.notifyItemRangeChanged(0, mNews.getItems().size());

    }

    @Override
    public void onResume() {
        super.onResume();
        // Empties the visible list first, so stale bookmarks are not shown while the reload runs.
        if(CHANGED_BOOKMARKS) {
            mNews = new NewsCollection();
            mNews.setItems(new LinkedList<Story>());
            mAdapter.setItems(mNews.getItems());
            mAdapter.notifyDataSetChanged();

            subscribeToStories();
        }
    }



    @Override
    protected void subscribeToStories() {
            CHANGED_BOOKMARKS = false;
            // Cancels any loader still running, so only the latest load delivers results.
            if (mDBLoadTask != null) {
                mDBLoadTask.cancel(true);
                mDBLoadTask = null;
            }
            // Uses the application context, so the background load holds no reference to the
            // activity.
            mDBLoadTask = new KeyValueListByKindLoader(getActivity().getApplicationContext(), Story.class, getRequestKey());
            mDBLoadTask.execute(getRequestKey());
    }
}
