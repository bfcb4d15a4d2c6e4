/*
 * Mutable holder for a market segment: its name, an update date string in yyyy-MM-dd form as the
 * helper base parses it, and its items.
 */
package com.norvofen.common.marketsegment.model;

import java.util.List;

public class MarketSegment {
    private String date;
    private List<MarketItem> items;
    private String name;
    
    public MarketSegment(){}

    public String getDate() {
        return date;
    }

    public List<MarketItem> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setItems(List<MarketItem> items) {
        this.items = items;
    }

    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Reads the item count, so items must be set first; e.g. name Gold with two items prints "Gold
     * with 2 items".
     */
    public String toString(){
        return name + " with " + items.size() + " items";
    }
}
