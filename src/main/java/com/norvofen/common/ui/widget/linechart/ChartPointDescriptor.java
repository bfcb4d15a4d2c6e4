/*
 * Holds one chart point, made of an integer x position, a double y value and a label, and orders
 * points by x so that Collections.sort can arrange a list of them.
 */
package com.norvofen.common.ui.widget.linechart;

public class ChartPointDescriptor implements Comparable {
    private double value;
    // Position along the x axis; points are ordered by it
    private int distance;

    private String label;

    public ChartPointDescriptor(int distance, double value, String label) {
        this.value = value;
        this.distance = distance;
        this.label = label;
    }

    public ChartPointDescriptor(int distance, double value) {
        this(distance, value, "");
    }

    @Override
    public int compareTo(Object other) {
        ChartPointDescriptor otherChartPointDescriptor = (ChartPointDescriptor) other;
        // Returns -1, 0 or 1 from the sign of the x difference; for example, x 3 against x 7 gives
        // signum(-4), which is -1.
        return (int) Math.signum(distance - otherChartPointDescriptor.getDistance());
    }

    public int getDistance() {
        return distance;
    }

    public String getLabel() {
        return label;
    }

    public double getValue() {
        return value;
    }
}
