/*
 * Mutable holder for a horoscope listing: a name, an author and a date kept as plain strings, plus
 * a list of HoroscopeItem entries.
 */
package com.norvofen.common.horoscope.model;

import java.util.List;

public class Horoscope {
    private String author;
    /**
     * The date stays an unparsed string, and no format is checked here.
     */
    private String date;
    private List<HoroscopeItem> items;
    private String name;
    public String getAuthor() {
        return author;
    }
    public String getDate() {
        return date;
    }
    public List<HoroscopeItem> getItems() {
        return items;
    }
    public String getName() {
        return name;
    }
    public void setAuthor(String author) {
        this.author = author;
    }
    public void setDate(String date) {
        this.date = date;
    }
    /**
     * The list is stored as given and returned by getItems without a copy.
     */
    public void setItems(List<HoroscopeItem> items) {
        this.items = items;
    }
    public void setName(String name) {
        this.name = name;
    }
}
