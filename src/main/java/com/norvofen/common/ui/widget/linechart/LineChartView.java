package com.norvofen.common.ui.widget.linechart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;

import com.norvofen.common.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Line Chart View for Android.
 */
public class LineChartView extends View {

    private static final String TAG = LineChartView.class.getSimpleName();

    // Colors
    private int bgColor = Color.WHITE;
    private int legendColor = Color.BLACK;

    // Settings
    private boolean enableLabelX = true, enableLabelY = true;
    private DecimalFormat yLabelFormatter = new DecimalFormat("#,###.00");

    // Draw related
    private float dpToPixel = 1;
    private double MIN_UNIT_GRID_INCREMENT = 40;
    private double MIN_GAP_BETWEEN_LABELS = 45;
    private double UNIT_GRID_INCREMENT_Y = 0.0;

    private double XSCALE = 1.0;
    private int LEGEND_FONT_SIZE = 15;
    private int CALLOUT_FONT_SIZE = 12;
    private int MIN_CHART_PADDING = 10;
    private int LABEL_CHART_SEPARATION = 15;
    private int LABEL_FONT_SIZE = 11;

    // Chart Start coordinates
    private int CHART_START_X;
    // Chart Start coordinates
    private int CHART_START_Y;
    // Chart width
    private int CHART_WIDTH;
    // Chart height
    private int CHART_HEIGHT;
    // The top Y coord of the x Labels
    private int LABEL_X_POSITION;
    // The top X coord of the y labels
    private int LABEL_Y_POSITION;

    // The maximum Y value in all the series.
    private double maxY = -Double.MAX_VALUE;
    // The minimum Y value in all the series.
    private double minY = Double.MAX_VALUE;
    // The maximum X value in all the series.
    private double maxX = -Double.MAX_VALUE;
    // The minimum X value in all the series.
    private double minX = Double.MAX_VALUE;
    private int maxPointsToRender = 0;

    // Callout stuff.
    private boolean showSelectedValue = false;
    private boolean touchSlider = true;
    private int selectedValueIndex;
    private Path selectedValuePath;

    // the chart series.
    private List<ChartSeries> mSeries;
    private ChartSeries longestSeries;

    // Paints
    private Paint graphPaint, circlePaint, labelPaint, gridPaint, calloutBoxPaint, calloutBoxTextPaint, legendPaint;

    // The different paths.
    private Path[] paths;
    // the path containing the little circles for points.
    private Path filledCircles;
    // The lines for the grid
    private Path gridPath;
    // The axis lines.
    private Path gridAxisPath;
    // the last shown x label.
    private float[] lastLabelShownInX;

    // Flag to redraw the grid
    private boolean redraw;
    float textHeight = 0f;

    public LineChartView(Context context) {
        super(context);
        init();
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.LineChartView,
                0, 0);

        try {
            // The attribute default is transparent, while the field's default is white. A view
            // built in code without attributes keeps the white.
            bgColor = typedArray.getInteger(R.styleable.LineChartView_bgColor, Color.TRANSPARENT);
        } finally {
            typedArray.recycle();
        }

        init();
    }

    /**
     * Adds a new point to the path and performs checks for label setting
     *
     * @param seriesIndex
     * @param pointIndex
     */
    private void addNewPointToPath(int seriesIndex, ChartPointDescriptor point, int pointIndex, boolean isLast) {
        // get the series path
        Path path = paths[seriesIndex];
        // compute the X,Y position
        float scaledDistance = (float) (point.getDistance() * XSCALE);
        // X follows the same mapping as drawXLabels and makeSelectedValuePath, so points, labels
        // and the callout line share one column. With CHART_START_X 40, padding 10, XSCALE 20 and
        // distance 3, x = 40 + 10 + 10 + 60 = 120.
        float x = (float) (CHART_START_X + (MIN_CHART_PADDING + XSCALE / 2.0) + scaledDistance);
        // Y is flipped so that maxY lands at the top padding and minY at the bottom. With
        // CHART_START_Y 50, padding 10, CHART_HEIGHT 200, maxY 100, minY 0 and value 25, y = 60 +
        // 0.75 * 180 = 195. A flat series (maxY equal to minY) sits halfway.
        float y = (float) (CHART_START_Y + MIN_CHART_PADDING + ((maxY == minY ? 0.5 : ((point.getValue()) - maxY) / (minY - maxY)) * (CHART_HEIGHT - (MIN_CHART_PADDING * 2))));
        // if this is the first point bring the path to the point
        if (pointIndex == 0) {
            path.moveTo(x, y);
            // The 10 px stroked ring in the series path and the 8 px fill in filledCircles
            // together draw a hollow-looking marker in the background colour.
            path.addCircle(x, y, 10, Path.Direction.CW);
            filledCircles.addCircle(x, y, 8, Path.Direction.CW);
        } else {
            path.lineTo(x, y);

            // A marker circle is added only once the series has moved more than
            // MIN_GAP_BETWEEN_LABELS pixels past the last marked point, so dense series don't turn
            // into a row of circles. The last point is always marked.
            if ((scaledDistance - lastLabelShownInX[seriesIndex] > MIN_GAP_BETWEEN_LABELS) || isLast) {
                lastLabelShownInX[seriesIndex] = scaledDistance;
                path.addCircle(x, y, 10, Path.Direction.CW);
                filledCircles.addCircle(x, y, 8, Path.Direction.CW);
            }
            // moveTo after the circle puts the pen back on the point. addCircle leaves the current
            // contour at the circle, and the next lineTo would otherwise start from there.
            path.moveTo(x, y);
        }
    }

    /**
     * Performs callout for the selected Motion event.
     *
     * @param event
     * @return true if we could handle the event. false otherwise.
     */
    private boolean callout(MotionEvent event) {
        // check if we have any series, if not, we cant do any callout
        if (mSeries.size() > 0) {
            // get the event x in pixels
            float eventX = event.getX();
            // keep the position within the plotted points
            float locX = (float) (eventX - CHART_START_X - MIN_CHART_PADDING - XSCALE / 2.0);
            // Clamping keeps the index between 0 and one column past the longest series.
            // getHeaderForCallout and getLabelForCallout return null for an index past a series'
            // end, so shorter series simply show no line.
            if (locX < 0) locX = 0;
            else if (locX > (longestSeries.getChartPoints().size() * XSCALE) - (XSCALE / 2.0)) {
                locX = (float) ((longestSeries.getChartPoints().size() * XSCALE) - (XSCALE / 2.0));
            }
            //set the selected value index
            this.selectedValueIndex = (int) Math.ceil(Math.round(locX / XSCALE));
            this.showSelectedValue = true;
            invalidate();
            return true;
        } else {
            // no series. Do nothing.
            return false;
        }
    }

    /**
     * Define how many pixels to add to match
     * the pixels values that the Y axis must match
     */
    private void computeGridSpaces() {
        // special check for no series at all.
        if (mSeries.size() == 0) {
            UNIT_GRID_INCREMENT_Y = MIN_UNIT_GRID_INCREMENT;
            return;
        }

        int widthForChart = CHART_WIDTH - (MIN_CHART_PADDING * 2);

        UNIT_GRID_INCREMENT_Y = MIN_UNIT_GRID_INCREMENT;
        double width = maxX - minX;
        // XSCALE is pixels per unit of distance across the usable width. A width of 300 with
        // padding 10 gives 280, and a span of 14 gives 20 px per unit. It depends on minX and
        // maxX, so evaluateMaxMinPoints must have run first. With a span of 0 (one point, or all
        // at the same distance d) the width holds the d + 1 columns up to that point.
        XSCALE = widthForChart / (width > 0 ? width : maxX + 1);
    }

    /**
     * Computes the various parameters based on the measuring of the container view size
     * and the chart series and labels.
     */
    private void computeSpaces() {
        // globals
        int debugSceenWidth = getWidth();
        int debugScreenHeight = getHeight();
        // Rectangular boxes to get the dimensions of the various predefined labels
        Rect daysOfWeekBounds = new Rect();
        Rect yBounds = new Rect();
        Rect seriesLabelBounds = new Rect();
        // the Y label space is measured from the max Y value
        if (enableLabelY) {
            // The Y label gutter is sized from maxY's text, and CHART_START_X depends on that
            // width.
            String text = maxY + "";
            char[] charArray = text.toCharArray();
            labelPaint.getTextBounds(charArray, 0, charArray.length, yBounds);
        }
        //if it has X labels, we find the dimensions for "January"
        // any chart with x labels if it is a time series chart, will probably have
        // the labels as MMM and or the day.
        if (enableLabelX) {
            // The fixed word "January" gives the reserved height for X labels. It does not measure
            // the real labels.
            String text = "January";
            char[] charArray = text.toCharArray();
            labelPaint.getTextBounds(charArray, 0, charArray.length, daysOfWeekBounds);
        }

        // and the series label
        if (mSeries.size() > 0) {

            // Only the first series' label sets the legend row height above the chart.
            String text = mSeries.get(0).getLabel();
            char[] charArray = text.toCharArray();
            legendPaint.getTextBounds(charArray, 0, charArray.length, seriesLabelBounds);
        }

        //top x position of the x labels
        int xpos = Math.abs(seriesLabelBounds.height());

        // the x start should be the label space + left padding + chart separation
        int xstart = Math.abs(yBounds.width()) + LABEL_CHART_SEPARATION + getPaddingLeft();
        int ystart = Math.abs(seriesLabelBounds.height()) + LABEL_CHART_SEPARATION + getPaddingTop();
        int width = debugSceenWidth - xstart - getPaddingRight();
        int height = debugScreenHeight - ystart - Math.abs(daysOfWeekBounds.height()) - LABEL_CHART_SEPARATION - getPaddingBottom();

        // save the globals
        CHART_START_X = xstart;
        CHART_START_Y = ystart;
        CHART_WIDTH = width;
        CHART_HEIGHT = height;
        // 25 is a fixed pixel offset below the chart for the X label baseline. Unlike the other
        // spacings, it is not scaled by density.
        LABEL_X_POSITION = xpos + CHART_HEIGHT + LABEL_CHART_SEPARATION * 2 + 25;

        LABEL_Y_POSITION = getPaddingLeft();
    }

    private void drawGridPath(Canvas c) {
        c.drawPath(gridPath, gridPaint);
        c.drawPath(gridAxisPath, calloutBoxPaint);
    }

    /**
     * Draw the labels.
     *
     * @param c the canvas to draw the labels to.
     */
    private void drawLabels(Canvas c) {
        if (enableLabelX) {
            drawXLabels(c);
        }
        if (enableLabelY) {
            drawYLabels(c);
        }
    }

    /**
     * Draws the legends to the top right corner of the graph
     *
     * @param canvas the canvas to draw the legends to
     */
    private void drawLegends(Canvas canvas) {
        //start point for drawing
        labelPaint.setTextAlign(Paint.Align.LEFT);
        Rect legendTextBounds = new Rect();
        float legendRemainderLength = 0f;
        //we iterate over the series and draw legends.
        for (ChartSeries series : mSeries) {
            legendPaint.setColor(series.getColor());
            labelPaint.getTextBounds(series.getLabel(), 0, series.getLabel().length(), legendTextBounds);
            //find the length of the bounds and draw legends accordingly from right to left
            if (legendRemainderLength > 0) {
                // Legends are placed right to left. The first entry reserves 18 dp for its icon,
                // and later entries add 32 dp of spacing plus the icon. legendRemainderLength is
                // the distance back from the chart's right edge.
                legendRemainderLength += dpToPixel * 32f;
            } else {
                legendRemainderLength += dpToPixel * 18f;
            }
            legendRemainderLength += Math.abs(legendTextBounds.width());
            Path iconPath = legendIconPath((CHART_START_X + CHART_WIDTH - legendRemainderLength), CHART_START_Y - LABEL_CHART_SEPARATION + legendTextBounds.centerY());
            canvas.drawPath(iconPath, legendPaint);
            canvas.drawText(
                    series.getLabel(),
                    CHART_START_X + CHART_WIDTH + (dpToPixel * 18f) - legendRemainderLength, CHART_START_Y - LABEL_CHART_SEPARATION,
                    labelPaint);
        }

    }

    /**
     * Draws the selected value on screen.
     *
     * @param c
     */
    private void drawSelectedValue(Canvas c) {
        if (this.showSelectedValue) {
            // safety measure
            if (this.selectedValuePath == null) {
                return;
            }
            // draw the line
            c.drawPath(this.selectedValuePath, calloutBoxPaint);
            //draw the box
            RectF calloutRectF = getCallOutBoxRect(selectedValueIndex, calloutBoxTextPaint);
            // x centres the box on the selected column. The clamp below then pulls it left so the
            // box stays inside the view's right edge.
            float x = (float) (CHART_START_X + MIN_CHART_PADDING - Math.abs(calloutRectF.width()) / 2f + (0.5 * XSCALE) + (selectedValueIndex * XSCALE));
            float y = (float) (MIN_CHART_PADDING + (0.5 * XSCALE));

            // we move the text X to the left for some distance so that it does not go outside the visible area.
            float rightxLimit = getWidth() - MIN_CHART_PADDING - Math.abs(calloutRectF.width());
            if (x > rightxLimit) {
                x = rightxLimit;
            }
            //translate it accordingly to the limit again
            calloutRectF.set(
                    x + (calloutRectF.left) - 5f,
                    y + (calloutRectF.top) - 5f,
                    x + (calloutRectF.right) + 10f,
                    y + (calloutRectF.bottom) + 5f);

            // draw the callout box
            c.drawRoundRect(calloutRectF, 5, 5, calloutBoxPaint);
            c.drawRoundRect(calloutRectF, 5, 5, circlePaint);

            // Text is centred because calloutBoxTextPaint uses Align.CENTER, so x moves to the
            // box's middle.
            x = x + Math.abs(calloutRectF.width() / 2f);
            y = y + 5;

            // Draw header
            boolean needToDrawHeader = true;
            for (int i = 0; i < mSeries.size(); i++) {
                ChartSeries series = mSeries.get(i);
                y = y + textHeight + 5;

                // Only the first series that has a point at this index supplies the header. Every
                // series may still add its own value line.
                if (needToDrawHeader) {
                    String heading = getHeaderForCallout(series, selectedValueIndex);
                    if (null != heading) {
                        c.drawText(
                                heading,
                                x,
                                y,
                                calloutBoxTextPaint);
                        needToDrawHeader = false;

                        y = y + textHeight + 5 + 10;
                    }
                }

                // Draw points in each line
                String text = getLabelForCallout(series, selectedValueIndex);
                if (null != text) {
                    c.drawText(
                            text,
                            x,
                            y,
                            calloutBoxTextPaint);
                }
            }
        }
    }

    /**
     * Draws the paths of each series.
     *
     * @param c canvas to draw the the series to.
     */
    private void drawSeriesPath(Canvas c) {
        for (int i = 0; i < paths.length; i++) {
            Path path = paths[i];
            // fill the series color.
            ChartSeries series = mSeries.get(i);
            graphPaint.setColor(series.getColor());
            // AND DRAW!!!.
            c.drawPath(path, graphPaint);
        }

        //draw all the filled circles
        c.drawPath(filledCircles, circlePaint);
    }

    /**
     * Draws the labels on the bottom to mark the x values.
     *
     * @param canvas the canvas to draw to.
     */
    private void drawXLabels(Canvas canvas) {
        //start point for drawing
        labelPaint.setTextAlign(Paint.Align.CENTER);
        // draw from start to end.
        float lastX = -1, scaledDistance, x;
        for (ChartPointDescriptor point : longestSeries.getChartPoints()) {
            scaledDistance = (float) (point.getDistance() * XSCALE);
            x = (float) (CHART_START_X + (MIN_CHART_PADDING + XSCALE / 2.0) + scaledDistance);
            if (lastX == -1 || ((scaledDistance - lastX) > MIN_GAP_BETWEEN_LABELS)) {
                canvas.drawText(point.getLabel(), x, LABEL_X_POSITION + (dpToPixel * 4f), labelPaint);
                lastX = scaledDistance;
            }
        }
    }

    /**
     * Draws the Y label on the left side of the graph.
     *
     * @param canvas
     */
    private void drawYLabels(Canvas canvas) {
        //start point for drawing
        labelPaint.setTextAlign(Paint.Align.LEFT);
        double linesBelowX = CHART_START_Y + CHART_HEIGHT;
        while (linesBelowX >= CHART_START_Y) {
            //calculate the y value.
            double yPos = maxY - (((maxY - minY) * (linesBelowX - CHART_START_Y)) / CHART_HEIGHT);
            // round it to two decimals
            yPos = Math.round((yPos * 100));
            yPos = yPos / 100;
            // draw it on canvass
            canvas.drawText(yLabelFormatter.format(yPos) + "", LABEL_Y_POSITION + 2, (float) linesBelowX, labelPaint);
            // move up.
            linesBelowX -= UNIT_GRID_INCREMENT_Y;
        }
    }

    /**
     * Evaluates all the required values for the chart
     */
    private void evaluateMaxMinPoints() {
        //Re init the values
        maxY = -Double.MAX_VALUE;
        minY = Double.MAX_VALUE;
        maxX = -Double.MAX_VALUE;
        minX = Double.MAX_VALUE;
        maxPointsToRender = Integer.MIN_VALUE;
        // Bounds are gathered across all series. The longest series becomes the reference for X
        // labels and callout clamping. On a tie, the first series stays the longest.
        for (ChartSeries series : mSeries) {
            try {
                ChartPointDescriptor maxYPoint = series.getMaxYPoint();
                ChartPointDescriptor minYPoint = series.getMinYPoint();

                if (maxY < maxYPoint.getValue()) {
                    maxY = maxYPoint.getValue();
                }

                if (minY > minYPoint.getValue()) {
                    minY = minYPoint.getValue();
                }

                if (maxPointsToRender < series.getChartPoints().size()) {
                    maxPointsToRender = series.getChartPoints().size();
                    this.longestSeries = series;
                }
                ChartPointDescriptor minXPoint = series.getMinXPoint();
                ChartPointDescriptor maxXPoint = series.getMaxXPoint();
                if (maxX < maxXPoint.getDistance()) {
                    maxX = maxXPoint.getDistance();
                }

                if (minX > minXPoint.getDistance()) {
                    minX = minXPoint.getDistance();
                }

            } catch (Exception e) {

            }
        }
    }

    private RectF getCallOutBoxRect(int idx, Paint paint) {
        RectF rectF = new RectF();
        boolean needToDrawHeader = true;
        for (ChartSeries series : mSeries) {
            if (needToDrawHeader) {
                String heading = getHeaderForCallout(series, idx);
                if (null != heading) {
                    char[] headingChars = heading.toCharArray();
                    Rect headingCharBounds = new Rect();
                    paint.getTextBounds(headingChars, 0, headingChars.length, headingCharBounds);
                    // textHeight is a side effect that drawSelectedValue uses for line spacing.
                    // This method must run before that spacing is applied, and it holds the height
                    // of the last measured string.
                    textHeight = Math.abs(headingCharBounds.height());
                    if (Math.abs(rectF.width()) < Math.abs(headingCharBounds.width())) {
                        // The box is widened only when a string is wider than any measured so far,
                        // so it ends as wide as the widest line.
                        rectF.set(headingCharBounds.left, rectF.top, headingCharBounds.right, rectF.bottom);
                    }
                    rectF.set(
                            rectF.left,
                            rectF.top,
                            rectF.right,
                            rectF.bottom + (Math.abs(headingCharBounds.height())) + 20f
                    );
                    needToDrawHeader = false;
                }
            }

            // Draw Points in each series.
            String text = getLabelForCallout(series, idx);
            if (null != text) {
                char[] charArray = text.toCharArray();
                Rect bounds = new Rect();
                paint.getTextBounds(charArray, 0, charArray.length, bounds);
                textHeight = Math.abs(bounds.height());
                if (Math.abs(rectF.width()) < Math.abs(bounds.width())) {
                    rectF.set(bounds.left, rectF.top, bounds.right, rectF.bottom);
                }
                rectF.set(
                        rectF.left,
                        rectF.top,
                        rectF.right,
                        rectF.bottom + (Math.abs(bounds.height())) + 10f
                );
            }
        }

        return rectF;
    }

    /**
     * This function gets the header for callout based on the series and the index.
     *
     * @param series The series to get the label for
     * @param index  The index of the value to look for.
     * @return the label of the point at the index, or null if there is none.
     */
    private String getHeaderForCallout(ChartSeries series, int index) {
        // Index bounds are checked here, so callers may pass any index and get null when the
        // series has no point there.
        if (series.getChartPoints().size() > index && index >= 0) {
            return series.getChartPoints().get(index).getLabel();
        }
        return null;
    }

    /**
     * This function gets the label for callout based on the series and the index.
     *
     * @param series The series to get the label for
     * @param index  The index of the value to look for.
     * @return the series label with the formatted value at the index, or null if there is none.
     */
    private String getLabelForCallout(ChartSeries series, int index) {
        if (series.getChartPoints().size() > index && index >= 0) {
            ChartPointDescriptor point = series.getChartPoints().get(index);
            // The value uses the same "#,###.00" formatter as the Y labels, so callout and axis
            // agree.
            return series.getLabel() + ": " + yLabelFormatter.format(point.getValue());
        }
        return null;
    }

    /**
     * Set up the chart view with default initial parameters.
     */
    private void init() {

        mSeries = new ArrayList<>();
        dpToPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics());
        // Compound assignment scales these int fields and truncates. For example, 15 * 2.75
        // becomes 41. init must run only once per instance, or the values are scaled twice.
        LABEL_CHART_SEPARATION *= dpToPixel;
        MIN_CHART_PADDING *= dpToPixel;

        // The grid step and label gap are doubles, so they keep their fractional pixels.
        MIN_UNIT_GRID_INCREMENT *= dpToPixel;
        MIN_GAP_BETWEEN_LABELS *= dpToPixel;

        initGraphicsTools();

        redraw = true;
    }

    private void initGraphicsTools() {
        //defaults
        legendColor = getResources().getColor(R.color.body_text_2);
        // series path color
        graphPaint = new Paint();
        graphPaint.setStrokeWidth(dpToPixel * 4f);
        graphPaint.setColor(Color.RED);
        graphPaint.setDither(true);
        graphPaint.setStyle(Style.STROKE);
        graphPaint.setStrokeJoin(Join.ROUND);
        graphPaint.setStrokeCap(Paint.Cap.ROUND);
        graphPaint.setPathEffect(new CornerPathEffect(dpToPixel * 5f));
        graphPaint.setAntiAlias(true);
        // circle drawing paint
        circlePaint = new Paint();
        circlePaint.setStyle(Style.FILL);
        circlePaint.setStrokeWidth(dpToPixel * 5f);
        // Circle fills use the background colour, so markers read as holes in the line. bgColor
        // must already be set when this runs, which is why the attrs constructor reads it before
        // init.
        circlePaint.setColor(bgColor);
        circlePaint.setAntiAlias(true);
        //label position
        labelPaint = new Paint();
        labelPaint.setStyle(Style.FILL);
        labelPaint.setColor(legendColor);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(dpToPixel * LABEL_FONT_SIZE);
        labelPaint.setTypeface(Typeface.DEFAULT);
        labelPaint.setTextAlign(Align.LEFT);
        //
        legendPaint = new Paint();
        legendPaint.setStyle(Style.STROKE);
        legendPaint.setColor(legendColor);
        legendPaint.setStrokeWidth(dpToPixel * 1.5f);
        legendPaint.setAntiAlias(true);
        //grid position
        gridPaint = new Paint();
        gridPaint.setStyle(Style.STROKE);
        gridPaint.setColor(Color.GRAY);
        gridPaint.setAntiAlias(true);
        gridPaint.setStrokeWidth(2);
        gridPaint.setPathEffect(new DashPathEffect(new float[]{8, 5}, 0));
        //grid position
        calloutBoxPaint = new Paint();
        calloutBoxPaint.setStyle(Style.STROKE);
        calloutBoxPaint.setColor(legendColor);
        calloutBoxPaint.setStrokeWidth(3);
        calloutBoxPaint.setAntiAlias(true);
        // callout Text position
        calloutBoxTextPaint = new Paint();
        calloutBoxTextPaint.setStyle(Style.FILL);
        calloutBoxTextPaint.setColor(legendColor);
        calloutBoxTextPaint.setAntiAlias(true);
        calloutBoxTextPaint.setTextSize(dpToPixel * CALLOUT_FONT_SIZE);
        calloutBoxTextPaint.setTypeface(Typeface.DEFAULT);
        calloutBoxTextPaint.setTextAlign(Align.CENTER);
    }

    /**
     * Create the path for a line segment with the given x,y values
     *
     * @param x
     * @param y
     * @return Path the Legend icon path.
     */
    private Path legendIconPath(float x, float y) {
        Path path = new Path();

        // The icon is a short line, a 3 dp circle centred 7 dp in, and another short line.
        // Together they mimic a series segment with a marker.
        path.moveTo(x, y);
        path.lineTo(x + (dpToPixel * 4f), y);
        path.addCircle(x + (dpToPixel * 7f), y, dpToPixel * 3f, Direction.CW);
        path.moveTo(x + (dpToPixel * 10f), y);
        path.lineTo(x + (dpToPixel * 14f), y);

        return path;
    }

    /**
     * Generate the grid paths to be drawn to the screen.
     */
    private void makeGrid() {

        // make our paths for the grid.
        gridPath = new Path();
        gridAxisPath = new Path();
        double gridIncrement = UNIT_GRID_INCREMENT_Y;

        float startX = CHART_START_X;
        float endX = startX + CHART_WIDTH;


        // Lines are laid from the bottom of the chart upward at a fixed pixel step. A partial band
        // may be left at the top.
        for (float startY = (CHART_START_Y + CHART_HEIGHT); startY >= CHART_START_Y; startY -= gridIncrement) {
            //New Axis color
            if (startY == (CHART_START_Y + CHART_HEIGHT)) {
                gridAxisPath.moveTo(startX, startY);
                gridAxisPath.lineTo(endX, startY);
            }
            // move to point
            gridPath.moveTo(startX, startY);
            // draw a line
            gridPath.lineTo(endX, startY);
        }
    }

    /**
     * Constructs the series and x,y coord paths from the series point data.
     */
    private void makePaths() {
        // paths and lastLabelShownInX are indexed like mSeries. drawSeriesPath relies on this to
        // pick each path's colour.
        paths = new Path[mSeries.size()];
        lastLabelShownInX = new float[mSeries.size()];
        filledCircles = new Path();
        for (int i = 0; i < mSeries.size(); i++) {
            ChartSeries series = mSeries.get(i);
            paths[i] = new Path();
            // Starting at 0 measures the first marker gap from distance zero. The first point
            // itself is always marked by the pointIndex == 0 branch.
            lastLabelShownInX[i] = 0f;
            List<ChartPointDescriptor> chartPoints = series.getChartPoints();
            for (int pointIndex = 0; pointIndex < chartPoints.size(); pointIndex++) {
                addNewPointToPath(i, chartPoints.get(pointIndex), pointIndex, pointIndex == (chartPoints.size() - 1));
            }
        }
    }

    /**
     * Creates the path for the selected value or point in the series.
     */
    private void makeSelectedValuePath() {
        if (this.showSelectedValue) {
            selectedValuePath = new Path();

            // This is the same column formula as callout and drawSelectedValue, so the line passes
            // through the selected points.
            float x = (float) (CHART_START_X + MIN_CHART_PADDING + (0.5 * XSCALE) + (selectedValueIndex * XSCALE));

            selectedValuePath.moveTo(x, CHART_START_Y);
            selectedValuePath.lineTo(x, CHART_START_Y + CHART_HEIGHT);
        }

    }

    /**
     * Rebuild the series, Axis grid and other grid related items paths to refresh the UI
     */
    private void remakePaths() {
        // redo the layout numbers
        computeSpaces();
        // Redo grid calculations
        computeGridSpaces();
        // remake the grid lines
        makeGrid();
        // remake the series
        makePaths();
    }

    /**
     * Adds the given chart series to the chart.
     *
     * @param series
     */
    public void addChartSeries(List<ChartSeries> series) {
        // Series are appended to any already present. Call clearSeries first to replace them.
        mSeries.addAll(series);
        evaluateMaxMinPoints();
        redraw = true;
        this.showSelectedValue = false;
        invalidate();
        // requestLayout together with redraw makes the next draw recompute spaces from the current
        // size.
        requestLayout();
    }

    /**
     * Removes all the current series.
     */
    public void clearSeries() {
        // No invalidate is issued here. The change shows on the next draw, which the caller
        // triggers.
        mSeries.clear();
        this.showSelectedValue = false;
        redraw = true;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The background is set on each draw so the view always shows bgColor.
        super.setBackgroundColor(bgColor);
        // Paths are rebuilt lazily on draw because they depend on the view size and the series.
        // redraw stays true until a draw with series finishes.
        if (redraw) {
            remakePaths();
        }
        // draw the grid and labels.
        drawGridPath(canvas);
        // With no series, only the grid is drawn, and redraw is not cleared, so paths are rebuilt
        // on every draw.
        if (mSeries.size() == 0) {
            return;
        }
        // draw the labels
        drawLabels(canvas);
        // draw the paths
        drawSeriesPath(canvas);
        // draw the little box for Legends
        drawLegends(canvas);

        if (this.showSelectedValue) {
            // The selection line is rebuilt on every draw, since the index changes with each touch
            // without a full path rebuild.
            makeSelectedValuePath();
            drawSelectedValue(canvas);
        }
        redraw = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // the drawing fits whatever spec is passed, so the specs are used as they are
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With the slider disabled, touches go to the default View handling and no callout
        // appears.
        if (!touchSlider) {
            return super.onTouchEvent(event);
        }
        final int action = MotionEventCompat.getActionMasked(event);
        float eventX = event.getX();
        float eventY = event.getY();
        // if the even is outside the chart area
        if (
                eventX < CHART_START_X ||
                        eventX > (CHART_START_X + CHART_WIDTH) ||
                        eventY < CHART_START_Y ||
                        eventY > (CHART_START_Y + CHART_HEIGHT)) {

            this.showSelectedValue = false;
            invalidate();
            return true;
        }

        // Down and move both update the selection, so dragging slides the callout. Lifting the
        // finger hides it.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                return callout(event);
            case MotionEvent.ACTION_MOVE:
                return callout(event);
            case MotionEvent.ACTION_UP:
                this.showSelectedValue = false;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    public void setTouchSliderEnabled(boolean enable) {
        this.touchSlider = enable;
    }
}
