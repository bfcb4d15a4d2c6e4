/*
 * Segment helper that keeps all base behaviour but recommends "HALMARK" as the default chart.
 */
package com.norvofen.common.marketsegment;

public class GoldMarketSegmentHelper extends MarketSegmentHelperBase {

    @Override
    public String getRecommendedDefaultChart() {
        return "HALMARK";
    }

}
