/*
 * Holds a labelled, coloured series of chart points and finds the points at its x and y extremes.
 * setChartPoints must be called before any extreme query, because chartPoints starts out null. It
 * sorts the list by x, so the min and max x points are the two ends of the list, while the min and
 * max y points need a linear scan. Every extreme query throws a RuntimeException naming the series
 * when the list is empty.
 */
package com.norvofen.common.ui.widget.linechart;

import java.util.Collections;
import java.util.List;

public class ChartSeries {
    private List<ChartPointDescriptor> chartPoints;
    private int color;
    private String label;

    public ChartSeries(String label) {
        this.label = label;
    }

    public List<ChartPointDescriptor> getChartPoints() {
        return chartPoints;
    }

    public int getColor() {
        return color;
    }

    public String getLabel() {
        return label;
    }

    // Assumes that there is at least one point in series
    public ChartPointDescriptor getMaxXPoint() {
        if (chartPoints.size() == 0) {
            throw new RuntimeException(label + " has no points");
        }
        return chartPoints.get(chartPoints.size() - 1);
    }

    public ChartPointDescriptor getMaxYPoint() {
        if (chartPoints.size() == 0) {
            throw new RuntimeException(label + " has no points");
        }

        // A point replaces the current max only when its value is strictly greater, so ties keep
        // the earliest point by x; for example, values 2, 5, 5 return the first 5.
        ChartPointDescriptor max = chartPoints.get(0);
        for (ChartPointDescriptor chartPoint : chartPoints) {
            if (chartPoint.getValue() > max.getValue()) {
                max = chartPoint;
            }
        }
        return max;
    }

    // Assumes that there is at least one point in series
    public ChartPointDescriptor getMinXPoint() {
        if (chartPoints.size() == 0) {
            throw new RuntimeException(label + " has no points");
        }
        return chartPoints.get(0);
    }

    public ChartPointDescriptor getMinYPoint() {
        if (chartPoints.size() == 0) {
            throw new RuntimeException(label + " has no points");
        }

        ChartPointDescriptor min = chartPoints.get(0);
        for (ChartPointDescriptor chartPoint : chartPoints) {
            if (chartPoint.getValue() < min.getValue()) {
                min = chartPoint;
            }
        }
        return min;
    }

    public void setChartPoints(List<ChartPointDescriptor> chartPoints) {
        // The series keeps the caller's own list and sorts it in place, so the caller sees the new
        // order and later changes to that list show up here.
        this.chartPoints = chartPoints;
        // Keep points ordered by distance so min/max x are the ends of the list
        Collections.sort(chartPoints);
    }

    public void setColor(int color) {
        this.color = color;
    }
}
