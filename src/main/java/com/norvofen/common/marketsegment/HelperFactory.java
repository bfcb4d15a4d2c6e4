/*
 * Picks a segment helper by substring match on the segment name.
 */
package com.norvofen.common.marketsegment;

public class HelperFactory {
    
    public static MarketSegmentHelper getHelper(String segmentName){
        MarketSegmentHelper helper = null;
        // The forex check runs first, so a name containing both keys gets the forex helper. A name
        // matching neither key yields null, and the caller must still call init on any helper
        // returned.
        if(segmentName.contains("market_segment_forex")){
            helper = new ForexMarketSegmentHelper();
        }
        else if(segmentName.contains("market_segment_gold")){
            helper = new GoldMarketSegmentHelper();
        }
        return helper;
    }
}
