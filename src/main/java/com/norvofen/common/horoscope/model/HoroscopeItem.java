/*
 * Mutable holder for one horoscope entry with four string fields, set and read through plain
 * accessors. No field is validated or defaulted, so any field that is never set stays null.
 */
package com.norvofen.common.horoscope.model;

public class HoroscopeItem {
    private String desc;
    private String imageURL;
    private String initials;
    private String rashi;
    public String getDesc() {
        return desc;
    }
    public String getImageURL() {
        return imageURL;
    }
    public String getInitials() {
        return initials;
    }
    public String getRashi() {
        return rashi;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }
    public void setInitials(String initials) {
        this.initials = initials;
    }
    public void setRashi(String rashi) {
        this.rashi = rashi;
    }
}
