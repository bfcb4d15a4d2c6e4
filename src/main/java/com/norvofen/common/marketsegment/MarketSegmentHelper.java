/*
 * Contract for per-segment helpers that turn a MarketSegment into chart and list display data:
 * headers, colours, formatted current values, localized update text, x-axis labels and positions.
 * init binds a context and a segment and returns the helper. The base implementation needs init
 * called before any method that reads the segment, the locale or the price names.
 */
package com.norvofen.common.marketsegment;

import android.content.Context;

import com.norvofen.common.marketsegment.model.DateAndPrice;
import com.norvofen.common.marketsegment.model.MarketItem;
import com.norvofen.common.marketsegment.model.MarketSegment;

import java.util.LinkedList;

public interface MarketSegmentHelper {

    public String getChartHeader(MarketItem marketItem);
    public String getRecommendedDefaultChart();

    public int getColor(int index);
    public String getCurrentValueAsString(MarketItem marketItem);
    public String getLastUpdatedTime();

    public int getMarketItemListCompareCount();
    public LinkedList<String> getMarketItemListCompareHeaders();
    public LinkedList<String> getMarketItemListCompareValues(MarketItem marketItem);
    public String getSegmentName();
    public int getRelativeDistance(DateAndPrice dateAndPrice);
    public String getXLabel(DateAndPrice dateAndPrice);
    public MarketSegmentHelper init(Context context, MarketSegment mSegment);
}
