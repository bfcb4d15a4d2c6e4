/*
 * Mutable holder for one item in a market segment: its display name, symbol, icon location and
 * list of prices. The helper base reads the prices by position and takes the first item's price
 * order as the comparison column order.
 */
package com.norvofen.common.marketsegment.model;

import java.util.List;

public class MarketItem {

    private String iconURL;
    private String name;
    private List<MarketPrice> prices;
    private String symbol;
    
    public MarketItem(){}
    
    public String getIconURL() {
        return iconURL;
    }
    public String getName() {
        return name;
    }
    public List<MarketPrice> getPrices() {
        return prices;
    }
    public String getSymbol() {
        return symbol;
    }
    public void setIconURL(String iconURL) {
        this.iconURL = iconURL;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setPrices(List<MarketPrice> prices) {
        this.prices = prices;
    }
    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
    
    
}
