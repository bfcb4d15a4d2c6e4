/*
 * Builds chart and list display data for one MarketSegment. init must run first: it stores the
 * context and segment, caches the sorted distinct history dates as x-axis positions, caches the
 * first item's price names as comparison columns, and reads the current language. The other
 * methods format values and dates from that cached state, and when the language is "ne" they
 * switch to the Nepali calendar and Devanagari digits.
 */
package com.norvofen.common.marketsegment;

import android.content.Context;
import android.graphics.Color;

import com.norvofen.common.R;
import com.norvofen.common.marketsegment.model.DateAndPrice;
import com.norvofen.common.marketsegment.model.MarketItem;
import com.norvofen.common.marketsegment.model.MarketPrice;
import com.norvofen.common.marketsegment.model.MarketSegment;
import com.norvofen.common.nepcal.NepaliDate;
import com.norvofen.common.util.LanguageUtility;
import com.norvofen.common.util.Utils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 
 * Default helper base class. Provides basic required functionalities for a single
 * MarketSegment. 
 * 
 */
public class MarketSegmentHelperBase implements MarketSegmentHelper {

    /**
     * The index of a date in this list is its x-axis position.
     */
    private List<Date> dateToDistance;
    /**
     * Comparison column names, in the first item's price order.
     */
    private LinkedList<String> comparePriceNames;
    private MarketSegment mSegment;
    private String locale;
    private Context context;
    
    private SimpleDateFormat formatter = new SimpleDateFormat(
            "yyyy-MM-dd");
    private SimpleDateFormat xLabelFormatter = new SimpleDateFormat("MMM dd");
    /**
     * Uses grouping and exactly two decimals, e.g. 1234.5 becomes "1,234.50" and 0.5 becomes
     * ".50".
     */
    private DecimalFormat yLabelFormatter = new DecimalFormat("#,###.00");

    
    /**
     * Default Constructor
     */
    public MarketSegmentHelperBase() {
    }

    /**
     * Truncates toward zero: 129600000 ms (36 hours) gives 1, and anything under 24 hours gives 0.
     */
    private int getDaysDifference(long millis) {
        // milliseconds per day
        return (int) (millis / 86400000L);
    }

    /**
     * Provides list of all available dates in the specified MarketSegment.
     * Used internally for providing X-Label at a certain index.
     * 
     * @param segment
     * @return list of sorted and distinct list of dates 
     */
    private List<Date> getListOfAllDates(MarketSegment segment) {
        // Dates that fail to parse are skipped. Duplicates are found through Date.equals, so they
        // collapse only when the parsed instants are equal.
        List<Date> dates = new ArrayList<Date>();
        for(MarketItem marketItem : segment.getItems()){
            for(MarketPrice marketPrice : marketItem.getPrices()){
                for(DateAndPrice dateAndPrice : marketPrice.getHistory()){
                    try {
                        Date d = stringToDate(dateAndPrice.getDate());
                        if(!dates.contains(d)){
                            dates.add(d);
                        }
                    } catch (ParseException e) { }
                }
            }
        }
        Collections.sort(dates);
        // Now the list is sorted.
        return dates;
    }

    /**
     * provides list of Price Names. 
     * Uses the first available MarketItem to retrieve MarketPrice names.
     * Used internally for providing trend information only.
     * 
     * @param segment
     * @return price names of the first MarketItem
     */
    private LinkedList<String> getMarketItemCompareNames(MarketSegment segment) {
        LinkedList<String> items = new LinkedList<String>();
        for(MarketItem marketItem : segment.getItems()){
            for(MarketPrice marketPrice : marketItem.getPrices()){
                items.add(marketPrice.getName());
            }
            // Only the first item is read. An empty item list gives no names and so zero
            // comparison columns.
            break;
        }
        return items;
    }

    @Override
    public String getChartHeader(MarketItem marketItem) {
        return marketItem.getName() + " " + LanguageUtility.getLocalizedString(context,R.string.trend,locale);
    }
    
    @Override
    public int getColor(int index) {
        // Index 0 gives #EC5E58 and index 1 gives #71C043. Every other index, negatives included,
        // gives black with alpha 0x8a.
        String colorString = "#000000";
        if(index == 0){
            colorString = "#EC5E58";
        }
        else if(index == 1){
            colorString = "#71C043";
        }
        else{
            colorString = "#8a000000";
        }
        return Color.parseColor(colorString);
    }
    
    @Override
    public String getCurrentValueAsString(MarketItem marketItem) {
        // Pairs each column name with the value at the same position and skips "---" placeholders.
        // For example, [Buy, Sell] with ["1,200.00", "---"] gives "Buy : 1,200.00" followed by
        // four spaces.
        List<String> values = getMarketItemListCompareValues(marketItem);
        StringBuffer buff = new StringBuffer();
        for(int i = 0; i < comparePriceNames.size(); i++){
            String h = comparePriceNames.get(i);
            String val = values.get(i);
            if(!"---".equals(val))
             buff.append(h + " : " + val + "    ");
        }
        return buff.toString();
    }

    @Override
    public String getLastUpdatedTime() {
    	String result = "";
        try {
        	// The Nepali branch counts days through reference-day numbers and builds weekday,
        	// month and Devanagari day, then a today or yesterday note, then the update phrase.
        	if(locale.equals("ne")){
            	NepaliDate nd = stringToNepaliDate(mSegment.getDate());
        		int daysDiff = NepaliDate.getToday().getDaysSinceReferenceDate() - nd.getDaysSinceReferenceDate();
                result = nd.getDayOfWeekString() + ", " + nd.getMonthString() + " " + NepaliDate.toDevnagariLipi(nd.getDay());
                if(daysDiff==0) result += "(" + LanguageUtility.getLocalizedString(context,R.string.today,locale) + ")";
                else if(daysDiff==1) result += "(" + LanguageUtility.getLocalizedString(context,R.string.yesterday,locale) + ")";
                result += " " + LanguageUtility.getLocalizedString(context,R.string.on) + " " + LanguageUtility.getLocalizedString(context,R.string.updated,locale);
        	}
        	else{
            	Date d = stringToDate(mSegment.getDate());
        		// The elapsed time is truncated to whole days, so both 30 and 47 hours since the
        		// update count as 1, which shows as yesterday.
        		int daysDiff = getDaysDifference(new Date().getTime() - d.getTime());
        		result = xLabelFormatter.format(d);
                if(daysDiff==0) result += " (" + LanguageUtility.getLocalizedString(context,R.string.today,locale) + ")";
                else if(daysDiff==1) result += " (" + LanguageUtility.getLocalizedString(context,R.string.yesterday,locale) + ")";
        		result = LanguageUtility.getLocalizedString(context,R.string.updated,locale) + " " + LanguageUtility.getLocalizedString(context,R.string.on) + " " + result;
        	}
        } catch (ParseException e) {
            // Only the non-Nepali branch can reach here, and it then returns an empty string.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getMarketItemListCompareCount() {
        return comparePriceNames.size();
    }

    @Override
    public LinkedList<String> getMarketItemListCompareHeaders() {
        // Returns the cached list itself, so any change a caller makes alters the columns that
        // every other method uses.
        return comparePriceNames;
    }

    @Override
    public LinkedList<String> getMarketItemListCompareValues(MarketItem marketItem) {
        LinkedList<String> result = new LinkedList<String>();
        Map<String,String> compare = new HashMap<String, String>();
        // Prices are taken by position up to the column count and then emitted by name in column
        // order. For example, columns [Buy, Sell] with item prices [Sell 5] give ["---", "5.00"].
        // When two prices share a name, the later one wins.
        for(int i=0; i<getMarketItemListCompareCount(); i++){
            if(marketItem.getPrices().size()>i){
                MarketPrice mPrice = marketItem.getPrices().get(i);
                String value = locale.equals("ne") ? Utils.toDevnagariLipi(mPrice.getPrice().getPrice()) : yLabelFormatter.format(mPrice.getPrice().getPrice());
                compare.put(mPrice.getName(),value + "");
            }
        }
        for(String c : comparePriceNames){
            result.add(compare.containsKey(c) ? compare.get(c)+"" : "---");
        }
        return result;
    }

    @Override
    public String getRecommendedDefaultChart() {
        return "";
    }

    @Override
    public int getRelativeDistance(DateAndPrice dateAndPrice) {
        try{
            Date d = stringToDate(dateAndPrice.getDate());
            // Gives the date's index in the sorted list, e.g. 0 for the earliest. An unknown or
            // unparseable date gives -1.
            if(dateToDistance.contains(d)){
                return dateToDistance.indexOf(d);
            }
        }
        catch(ParseException ex){
            // Do nothing
        }
        return -1;
    }

    @Override
    public String getSegmentName() {
        return mSegment.getName();
    }

    @Override
    public String getXLabel(DateAndPrice dateAndPrice) {
        try {
        	// A date that fails to parse is labelled "x" in the non-Nepali branch. In the Nepali
        	// branch it becomes today's date.
        	if(locale.equals("ne")){
                NepaliDate nd = stringToNepaliDate(dateAndPrice.getDate());
                return nd.getMonthString() + " " + NepaliDate.toDevnagariLipi(nd.getDay());
        	}
        	else{
                Date d = stringToDate(dateAndPrice.getDate());
                return xLabelFormatter.format(d);
        	}
        } catch (ParseException e) {
            return "x";
        }
    }

    @Override
    public MarketSegmentHelper init(Context context, MarketSegment segment) {
        // Returns this so creation and initialisation can be chained.
        this.context = context;
    	mSegment = segment;
        dateToDistance = getListOfAllDates(segment);
        comparePriceNames = getMarketItemCompareNames(segment);
        locale = LanguageUtility.getCurrentLanguage(context);
        return this;
    }

    /**
     * Both the date list and the distance lookup parse through this method, so positions stay
     * consistent if a subclass overrides it.
     */
    protected Date stringToDate(String date) throws ParseException {
        return formatter.parse(date);
    }

    protected NepaliDate stringToNepaliDate(String date) {
        // Expects three dash-separated numbers. Any other shape, a bad number or an exception from
        // the NepaliDate constructor falls back to today's Nepali date.
        String[] parts = date.split("-");
        try {
            if (parts.length == 3) {
                int year = Integer.parseInt(parts[0]);
                int month = Integer.parseInt(parts[1]);
                int day = Integer.parseInt(parts[2]);
                return new NepaliDate(year, month, day);
            }
        } catch (Exception e) {

        }
        return NepaliDate.getToday();
    }
}
