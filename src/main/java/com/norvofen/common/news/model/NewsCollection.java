/*
 * Mutable page of Story items with next and previous href strings and a lastUpdated long. Fields
 * start as null or zero until their setters are called.
 */
package com.norvofen.common.news.model;

import java.util.LinkedList;
import java.util.List;

public class NewsCollection {
    private long lastUpdated;
    private String next_href;
    private LinkedList<Story> items;
    private String previous_href;

    /**
     * Returns the stored LinkedList itself, not a copy, so callers that change the list change
     * this collection. Returns null until setItems is called.
     */
    public List<Story> getItems() {
        return items;
    }

    public long getLastUpdated() {
        return lastUpdated;
    }

    /**
     * No unit is enforced here; the value is whatever the caller stores.
     */
    public void setLastUpdated(long lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public String getNext_href() {
        return next_href;
    }

    public String getPrevious_href() {
        return previous_href;
    }

    public void setItems(LinkedList<Story> items) {
        this.items = items;
    }

    public void setNext_href(String next_href) {
        this.next_href = next_href;
    }

    public void setPrevious_href(String previous_href) {
        this.previous_href = previous_href;
    }

    @Override
    public String toString() {
        // lastUpdated is not printed.
        return "ClassPojo [next_href = " + next_href + ", items = " + items + ", previous_href = " + previous_href + "]";
    }
}
