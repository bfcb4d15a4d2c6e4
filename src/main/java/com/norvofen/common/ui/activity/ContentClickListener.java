package com.norvofen.common.ui.activity;

import com.norvofen.common.news.model.NewsCollection;

/**
 * The host of a story list: told which story of the list was tapped.
 */
public interface ContentClickListener {
    /**
     * position indexes newsCollection's items in the order the list shows them.
     */
    void onContentClicked(NewsCollection newsCollection, int position);
}
