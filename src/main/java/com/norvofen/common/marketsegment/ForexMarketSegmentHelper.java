/*
 * Segment helper that keeps all base behaviour but recommends "USD" as the default chart.
 */
package com.norvofen.common.marketsegment;

public class ForexMarketSegmentHelper extends MarketSegmentHelperBase {

    @Override
    public String getRecommendedDefaultChart() {
        return "USD";
    }

}
