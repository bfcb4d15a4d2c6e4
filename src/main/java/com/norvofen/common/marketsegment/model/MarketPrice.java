/*
 * Mutable holder for one named price of an item: a current DateAndPrice and a history of
 * DateAndPrice points. The helper base formats the current value for display and collects the
 * history dates as chart positions.
 */
package com.norvofen.common.marketsegment.model;

import java.util.List;

public class MarketPrice {
    
    private List<DateAndPrice> history;
    private String name;
    private DateAndPrice price;
    
    public MarketPrice(){}

    public List<DateAndPrice> getHistory() {
        return history;
    }

    public String getName() {
        return name;
    }

    public DateAndPrice getPrice() {
        return price;
    }

    public void setHistory(List<DateAndPrice> history) {
        this.history = history;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(DateAndPrice price) {
        this.price = price;
    }
    
}
