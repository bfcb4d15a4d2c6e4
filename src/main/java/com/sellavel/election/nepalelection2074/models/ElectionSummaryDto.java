package com.sellavel.election.nepalelection2074.models;

/**
 * The election summary as the server sends it: the results by seat type and the breaking news.
 */
public class ElectionSummaryDto extends ElectionSummary {
    private News news;

    public ElectionSummaryDto() {
    }

    /**
     * There is no setter; this is null unless the server data carried news.
     */
    public News getNews() {
        return news;
    }
}
