package com.sellavel.election.nepalelection2074.search;

import com.sellavel.election.nepalelection2074.models.SearchableContent;

import java.util.List;

/**
 * Notifies when a search finishes, is aborted or fails.
 */
public interface SearchListener {
    /**
     * This is invoked when a search finishes
     * @param keywordEntered Keyword which was searched for
     * @param results Search results obtained for keywordEntered
     */
    void onSearchResultObtained(String keywordEntered, List<SearchableContent> results);

    /**
     * Invoked when a search is aborted
     * @param keywordEntered  Keyword which was searched for
     */
    void onSearchAborted(String keywordEntered);

    /**
     * Invoked when a search fails
     * @param keywordEntered Keyword which was searched for
     * @param message  Error message
     */
    void onSearchError(String keywordEntered, String message);
}
