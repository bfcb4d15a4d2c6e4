/*
 * Tests the market segment helpers. HelperFactory picks a helper by segment key and init binds it
 * to a segment parsed with Gson. The helper then supplies chart positions, labels, colors, headers
 * and formatted values. Further tests check the Nepali last-updated text and NepaliDigitUtil's
 * Devanagari number formatting.
 */
package com.norvofen.common.marketsegment;

import android.app.Application;

import com.google.gson.Gson;
import com.norvofen.common.marketsegment.model.DateAndPrice;
import com.norvofen.common.marketsegment.model.MarketItem;
import com.norvofen.common.marketsegment.model.MarketPrice;
import com.norvofen.common.marketsegment.model.MarketSegment;
import com.norvofen.common.nepcal.NepaliDate;
import com.norvofen.common.ui.widget.linechart.ChartPointDescriptor;
import com.norvofen.common.ui.widget.linechart.ChartSeries;
import com.norvofen.common.util.LanguageUtility;
import com.norvofen.common.util.NepaliDigitUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class MarketSegmentHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The first test switches the app-wide language to English, so Nepali is restored after
        // each test to keep the other tests' expected strings valid.
        LanguageUtility.setCurrentLanaguage(app, "ne");
    }

    @Test
    public void forexChartPointsSitAtTheirDayAmongAllTheSegmentsDays() {
        LanguageUtility.setCurrentLanaguage(app, "en");
        MarketSegment segment = new Gson().fromJson("{\"date\":\"2019-05-03\",\"name\":\"Forex\",\"items\":["
                + "{\"name\":\"US Dollar\",\"symbol\":\"USD\",\"prices\":["
                + "{\"name\":\"Buying\",\"price\":{\"date\":\"2019-05-03\",\"price\":111.5},\"history\":[{\"date\":\"2019-05-03\",\"price\":111.5},{\"date\":\"2019-05-01\",\"price\":110.25}]},"
                + "{\"name\":\"Selling\",\"price\":{\"date\":\"2019-05-03\",\"price\":112.1},\"history\":[{\"date\":\"2019-05-03\",\"price\":112.1}]}]},"
                + "{\"name\":\"Euro\",\"symbol\":\"EUR\",\"prices\":["
                + "{\"name\":\"Buying\",\"price\":{\"date\":\"2019-05-02\",\"price\":124},\"history\":[{\"date\":\"2019-05-02\",\"price\":124}]}]}]}", MarketSegment.class);

        // The forex helper recommends its first item's symbol as the default chart. The gold
        // helper answers without init, and a key with no helper gives null.
        MarketSegmentHelper helper = HelperFactory.getHelper("ujyaalo_market_segment_forex").init(app, segment);
        assertEquals("USD", helper.getRecommendedDefaultChart());
        assertEquals("HALMARK", HelperFactory.getHelper("market_segment_gold").getRecommendedDefaultChart());
        assertNull(HelperFactory.getHelper("market_segment_oil"));

        // The chart of one item: a series per price, each point placed by its day's rank.
        MarketItem usd = segment.getItems().get(0);
        List<ChartSeries> chart = new ArrayList<>();
        for (int i = 0; i < usd.getPrices().size(); i++) {
            MarketPrice price = usd.getPrices().get(i);
            ChartSeries series = new ChartSeries(price.getName());
            List<ChartPointDescriptor> points = new ArrayList<>();
            for (DateAndPrice point : price.getHistory()) {
                // getRelativeDistance ranks a point's day among all the days in the segment. Three
                // distinct days give 0, 1 and 2: the earlier USD day sits at 0, the day only the
                // Euro item has sits at 1, and the segment's own day sits at 2.
                points.add(new ChartPointDescriptor(helper.getRelativeDistance(point), point.getPrice(), helper.getXLabel(point)));
            }
            series.setChartPoints(points);
            // Colors come from the helper by series index, so Buying gets the first color and
            // Selling the second.
            series.setColor(helper.getColor(i));
            chart.add(series);
        }
        ChartSeries buying = chart.get(0);
        assertEquals(0, buying.getMinXPoint().getDistance());
        assertEquals("May 01", buying.getMinXPoint().getLabel());
        assertEquals(2, buying.getMaxXPoint().getDistance());
        // The maximum Y is the higher of the two Buying prices.
        assertEquals(111.5, buying.getMaxYPoint().getValue(), 0);
        assertEquals(0xFFEC5E58, buying.getColor());
        // Selling has a single point on the latest day, so its minimum X is 2, not 0.
        assertEquals(2, chart.get(1).getMinXPoint().getDistance());
        assertEquals(0xFF71C043, chart.get(1).getColor());

        assertEquals("US Dollar Trend", helper.getChartHeader(usd));
        assertEquals(Arrays.asList("Buying", "Selling"), helper.getMarketItemListCompareHeaders());
        // The Euro item has only a Buying price, so the Selling column shows "---". Values print
        // with two decimals, so 124 becomes "124.00".
        assertEquals(Arrays.asList("124.00", "---"), helper.getMarketItemListCompareValues(segment.getItems().get(1)));
        // The current-value string joins the price name and its two-decimal value with " : " and
        // ends in trailing spaces.
        assertEquals("Buying : 124.00    ", helper.getCurrentValueAsString(segment.getItems().get(1)));
    }

    @Test
    public void nepaliLastUpdatedTextOfASegmentDatedYesterdaySaysYesterday() {
        NepaliDate yesterday = NepaliDate.getToday();
        yesterday.substractSingleDay();
        // The date JSON is built from yesterday's year, month and day without zero padding.
        MarketSegment segment = new Gson().fromJson("{\"date\":\"" + yesterday.getYear() + "-" + yesterday.getMonth() + "-"
                + yesterday.getDay() + "\",\"name\":\"Forex\",\"items\":[]}", MarketSegment.class);
        String text = HelperFactory.getHelper("ujyaalo_market_segment_forex").init(app, segment).getLastUpdatedTime();
        // The expected text is the weekday string, a comma, the month string, then the day in
        // Devanagari digits, followed by the helper's fixed suffix for this case.
        assertEquals(yesterday.getDayOfWeekString() + ", " + yesterday.getMonthString() + " "
                + NepaliDate.toDevnagariLipi(yesterday.getDay()) + "(हिजो) मा अद्यावधिक", text);
    }

    @Test
    public void nepaliAmountsKeepTheFractionsZerosAndLargeValues() {
        // Both conversions keep the zero right after the decimal point.
        assertEquals("१०.०५", NepaliDigitUtil.convertCurrency(10.05));
        assertEquals("१.०५", NepaliDigitUtil.convert(1.05));
        // Ten million and more, and a sum with a long fraction, print as plain digits.
        assertEquals("१२,३४५,६७८.५", NepaliDigitUtil.convertCurrency(12345678.5));
        // In double arithmetic the sum is 0.30000000000000004, not 0.3, and the converter keeps
        // every one of those digits.
        assertEquals("०.३०००००००००००००००४", NepaliDigitUtil.convertCurrency(0.1 + 0.2));
    }
}
