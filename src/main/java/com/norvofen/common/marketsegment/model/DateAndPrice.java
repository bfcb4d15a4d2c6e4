package com.norvofen.common.marketsegment.model;

/**
 * One price point: the day, as yyyy-MM-dd, and the price on it.
 */
public class DateAndPrice {
    /**
     * Kept as text. Text in yyyy-MM-dd form sorts in the same order as the days it names.
     */
    private String date;
    private double price;

    /**
     * Fields start as null and 0.0 until set.
     */
    public DateAndPrice() {
    }

    public String getDate() {
        return date;
    }

    public double getPrice() {
        return price;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
