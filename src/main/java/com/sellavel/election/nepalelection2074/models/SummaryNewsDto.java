/*
 * Title and link of one summary news item.
 */
package com.sellavel.election.nepalelection2074.models;

public class SummaryNewsDto {
    public String title;
    public String link;

    public SummaryNewsDto() {
    }
}
